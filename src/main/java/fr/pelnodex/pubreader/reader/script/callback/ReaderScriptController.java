/*
 * Converts Android calls into JavaScript for the page's ReadiumSDK objects and hands the text to a
 * ReaderHost. Each method builds one statement and sends it through runScript, which wraps it in
 * an immediately invoked function with a javascript: prefix. Book opening, settings, page jumps,
 * TOC lookups, search and widget toggling also go through runWhenReady, so they wait for jQuery's
 * document ready. Results are never returned to the caller. The script passes them to a
 * window.LauncherUI method such as onBookmarkData or onNewAnnotationData. Strings are embedded
 * with jsString, and numbers and booleans as bare literals.
 */
package fr.pelnodex.pubreader.reader.script.callback;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Package;

import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.SearchHit;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.reader.ReaderSettings;

/**
 * Bridge to ReadiumSDK.reader
 * */
public class ReaderScriptController implements AnnotationControl, BookmarkControl, CopyTextControl, WidgetFormControl, GraphicalCallbacks, MediaOverlayCallbacks, ReaderNavigation, PdfCallbacks, BookOpener, ResourceCallbacks, SearchResultHighlighter, WidgetCallbacks {

    private static final String READER_SCRIPT_TAG = ReaderScriptController.class.getSimpleName();

    /**
     * Assigned once by the constructor and used by every call. A null host makes each call throw
     * NullPointerException.
     */
    private ReaderHost host;

    public ReaderScriptController(ReaderHost scriptExecutor) {
        this.host = scriptExecutor;
    }

    // Private

    private void runWhenReady(String script) {
        // jQuery's ready handler runs the statement once the DOM is ready, or at once if it
        // already is. For "a();" the host gets javascript:(function(){$(document).ready(function
        // () {a();});})().
        runScript("$(document).ready(function () {" + script + "});");
    }

    private void runScript(String script) {
        // The function wrapper keeps any var declared by the statement out of the page's globals.
        String s = "javascript:(function(){" + script + "})()";
        host.evaluateScript(s);
    }

    private static String jsString(Object value) {
        // Yields a double-quoted JSON string literal with quotes, backslashes and control
        // characters escaped. A null value turns into the quoted text "null", not the JS null
        // value.
        return JSONObject.quote(String.valueOf(value));
    }

    // Reader

    @Override
    public final void openBook(Package pack, ReaderSettings settings, OpenPageRequest request) {
        // package and styles are always put, and settings and openPageRequest only when non-null.
        // pack must not be null, because pack.toJSON() runs unchecked. A JSONException is only
        // logged, and openBook still runs with the keys put before it.
        JSONObject options = new JSONObject();

        try {
            Log.d(READER_SCRIPT_TAG, "--> openBook(" + pack + ", " + settings + ", " + request + ")");
            options.put("package", pack.toJSON());
            if (settings != null) {
                options.put("settings", settings.toJson());
            }
            if (request != null) {
                options.put("openPageRequest", request.toJson());
            }
            options.put("styles", "");

        } catch (JSONException e) {
            Log.d(READER_SCRIPT_TAG, e.getMessage());
        }
        runWhenReady("ReadiumSDK.reader.openBook(" + options.toString() + ");");
    }

    public final void updateSettings(ReaderSettings settings) {
        Log.d(READER_SCRIPT_TAG, "--> updateSettings(" + settings + ")");
        try {
            // settings must be non-null. If toJson throws, the error is logged and no script is
            // sent.
            runWhenReady("ReadiumSDK.reader.updateSettings(" + settings.toJson().toString() + ");");
        } catch (JSONException e) {
            Log.d(READER_SCRIPT_TAG, e.getMessage());
        }
    }

    @Override
    public final void requestCopyText() {
        // Parses the page's selection annotation JSON and sends only its annotatedText field back
        // through LauncherUI.onCopyText.
        String script = "window.LauncherUI.onCopyText(JSON.parse(ReadiumSDK.annotations.requestAnnotationForSelection()).annotatedText)";
        runScript(script);
    }

    @Override
    public final void requestBookmarkData() {
        // Makes the same page call as requestLastOpenPageBookmark; only the LauncherUI method that
        // receives the bookmark differs.
        String script = "window.LauncherUI.onBookmarkData(ReadiumSDK.reader.bookmarkCurrentPage());";
        runScript(script);
    }

    @Override
    public final void openPage(OpenPageRequest request) {
        // request must not be null. idRef takes precedence: with a cfi the element at that cfi is
        // opened, otherwise the page at pageIndex. href and baseHref are used only when idRef is
        // empty, and if either of them is empty too, nothing is sent. For example, idRef "c3" with
        // a null cfi and pageIndex 2 sends openSpineItemPage("c3", 2).
        if (!TextUtils.isEmpty(request.idRef)) {
            if (request.cfi != null) {
                String idref = request.idRef;
                String elementCfi = request.cfi;
                Log.d(READER_SCRIPT_TAG, "--> openSpineItemElementCfi(" + idref + ", " + elementCfi + ")");
                runWhenReady("ReadiumSDK.reader.openSpineItemElementCfi(" + jsString(idref) + "," + jsString(elementCfi) + ");");
            } else {
                String idref = request.idRef;
                int pageIndex = request.pageIndex;
                Log.d(READER_SCRIPT_TAG, "--> openSpineItemPage(" + idref + ", " + pageIndex + ")");
                runWhenReady("ReadiumSDK.reader.openSpineItemPage(" + jsString(idref) + ", " + pageIndex + ");");
            }
        } else if (!TextUtils.isEmpty(request.href)
                && !TextUtils.isEmpty(request.baseHref)) {
            String contentUrl = request.href;
            String rootUrl = request.baseHref;
            Log.d(READER_SCRIPT_TAG, "--> openContentUrl(" + contentUrl + ", " + rootUrl + ")");
            runWhenReady("ReadiumSDK.reader.openContentUrl(" + jsString(contentUrl) + ", " + jsString(rootUrl) + ");");
        }
    }

    @Override
    public final void previousPage() {
        // previousPage maps to the page's openPageLeft, and nextPage to openPageRight.
        String script = "ReadiumSDK.reader.openPageLeft();";
        runScript(script);
    }

    @Override
    public final void nextPage() {
        String script = "ReadiumSDK.reader.openPageRight();";
        runScript(script);
    }

    @Override
    public final void requestLastOpenPageBookmark() {
        String script = "window.LauncherUI.onLastOpenPageBookmark(ReadiumSDK.reader.bookmarkCurrentPage());";
        runScript(script);
    }

    @Override
    public final void findNearestSrcHref(List<String> srcHrefs) {
        Log.d(READER_SCRIPT_TAG, "--> requestNearestSrcHref(" + new JSONArray(srcHrefs) + ")");
        // The JSONArray text is inlined as an array literal, so ["a.html","b.html"] reaches
        // getClosestSrcHref as an array. The chosen href comes back through
        // LauncherUI.onNearestSrcHrefFound.
        String script = "window.LauncherUI.onNearestSrcHrefFound(ReadiumSDK.tocHighlighting.getClosestSrcHref(" + new JSONArray(srcHrefs) + "));";
        runWhenReady(script);
    }

    @Override
    public final void findNearestAnchor(List<String> anchors) {
        Log.d(READER_SCRIPT_TAG, "--> requestNearestAnchor(" + new JSONArray(anchors) + ")");
        // Follows the same pattern as findNearestSrcHref, using getClosestAnchorId and
        // onNearestAnchorFound.
        String script = "window.LauncherUI.onNearestAnchorFound(ReadiumSDK.tocHighlighting.getClosestAnchorId(" + new JSONArray(anchors) + "));";
        runWhenReady(script);
    }

    // Annotations

    @Override
    public final void requestAnnotationAt(WebView webView, int x, int y, String annotationId) {
        Log.d(READER_SCRIPT_TAG, "--> requestNewAnnotationAt(" + webView + ", " + x + ", " + y + ")");
        // x, y and the WebView's current width and height are inlined as numbers. A touch at
        // 120,40 on a 1080×1920 view sends requestAnnotationAt(120,40,1080,1920), and annotationId
        // is passed back alongside the result.
        String script = "window.LauncherUI.onNewAnnotationData(ReadiumSDK.annotations.requestAnnotationAt(" + x + "," + y + "," + webView.getWidth() + "," + webView.getHeight() + "), " + jsString(annotationId) + ");";
        runScript(script);
    }

    @Override
    public final void requestSelectionAnnotation(String annotationId) {
        String script = "window.LauncherUI.onNewAnnotationData(ReadiumSDK.annotations.requestAnnotationForSelection(), " + jsString(annotationId) + ");";
        runScript(script);
    }

    @Override
    public final void requestHighlightAnnotation() {
        // The string form of the HIGHLIGHT value, placed between literal quotes, takes the place
        // of the annotation id in onNewAnnotationData.
        String script = "window.LauncherUI.onNewAnnotationData(ReadiumSDK.annotations.requestAnnotationForSelection(), \"" + Annotation.AnnotationType.HIGHLIGHT + "\");";
        runScript(script);
    }

    @Override
    public final void addAnnotation(Annotation annotation) {
        Log.d(READER_SCRIPT_TAG, "--> addAnnotation(" + annotation.getCfi() + ")");
        // Argument order must match the page's addAnnotation parameters. x and y are inlined as
        // numbers. The content is HTML-encoded before quoting, so "a<b" arrives as "a&lt;b" and
        // markup shows as text.
        String script = "ReadiumSDK.annotations.addAnnotation("
                + jsString(annotation.getId()) + ", "
                + jsString(annotation.getIdRef()) + ", "
                + jsString(annotation.getCfi()) + ", "
                + annotation.getX() + ", "
                + annotation.getY() + ", "
                + jsString(TextUtils.htmlEncode(annotation.getContent())) + ", "
                + jsString(annotation.getColor()) + ", "
                + jsString(annotation.getType()) + ");";

        runScript(script);
    }

    @Override
    public final void removeAllAnnotations() {
        String script = "ReadiumSDK.annotations.removeAllAnnotations();";
        runScript(script);
    }

    @Override
    public final void openAnnotation(String cfi) {
        Log.d(READER_SCRIPT_TAG, "--> openAnnotation(" + cfi + ")");
        String script = "ReadiumSDK.annotations.openAnnotation(" + jsString(cfi) + ");";
        runScript(script);
    }

    @Override
    public final void closeAnnotation(String cfi) {
        Log.d(READER_SCRIPT_TAG, "--> closeAnnotation(" + cfi + ")");
        String script = "ReadiumSDK.annotations.closeAnnotation(" + jsString(cfi) + ");";
        runScript(script);
    }

    @Override
    public final void addSearchResult(SearchHit hit) {
        Log.d(READER_SCRIPT_TAG, "--> highlightSearchResult(" + hit + ")");
        // The hit's identifier is sent as a quoted string and its items as an inlined JSON array.
        runWhenReady("ReadiumSDK.search.addSearchResult(" + jsString(hit.getIdentifier()) + ", " + new JSONArray(hit.getItems()) + ");");
    }

    @Override
    public final void removeCurrentSearchResult(SearchHit hit) {
        Log.d(READER_SCRIPT_TAG, "--> removeSearchHighlight(" + hit + ")");
        // The hit is only logged. Whichever search result is current gets removed.
        runWhenReady("ReadiumSDK.search.removeCurrentSearchResult();");
    }

    // Widgets

    public final void toggleWidget() {
        runWhenReady("ReadiumSDK.widget.toggleWidgetSrc();");
    }

    // Graphical Control

    public final void disposeGraphicalAnnotations() {
        runScript("ReadiumSDK.graphicalAnnotations.dispose();");
    }

    public final void saveGraphicalData(String userId) {
        // The JSON comes back through LauncherUI.onGraphicalData rather than as a return value.
        runScript("window.LauncherUI.onGraphicalData(ReadiumSDK.graphicalAnnotations.saveToJSONForAndroid(" + jsString(userId) + "));");
    }

    public final void setupAnnotationMan(String idRef) {
        // Calls setupMan with a spine idRef, whereas ArticleBridge.setupAnnotations calls
        // setupManForArticle with a user id.
        runScript("ReadiumSDK.graphicalAnnotations.setupMan(" + jsString(idRef) + ");");
    }

    public final void loadGraphicalData(String userId, String JsonData) {
        // JsonData is embedded as a quoted string, so the page receives text, not an object.
        runScript("ReadiumSDK.graphicalAnnotations.loadFromJSON(" + jsString(userId) + ", " + jsString(JsonData) + ")");
    }

    public final void setEditionMode(boolean enabled) {
        runScript("ReadiumSDK.graphicalAnnotations.setEditionMode(" + Boolean.toString(enabled) + ");");
    }

    public final void setFreeMode() {
        runScript("ReadiumSDK.graphicalAnnotations.setFreeMode();");
    }

    public final void setHighlightMode() {
        runScript("ReadiumSDK.graphicalAnnotations.setHighlightMode();");
    }

    public final void setRectangleMode() {
        runScript("ReadiumSDK.graphicalAnnotations.setRectangleMode();");
    }

    public final void setCircleMode() {
        runScript("ReadiumSDK.graphicalAnnotations.setCircleMode();");
    }

    public final void setLineMode() {
        runScript("ReadiumSDK.graphicalAnnotations.setLineMode();");
    }

    public final void setTextMode() {
        runScript("ReadiumSDK.graphicalAnnotations.setTextMode();");
    }

    public final void setSelectionMode() {
        runScript("ReadiumSDK.graphicalAnnotations.setSelectionMode();");
    }

    public final void setColor(String color) {
        runScript("ReadiumSDK.graphicalAnnotations.setColor(" + jsString(color) + ");");
    }

    public final void setStrokeWidth(String width) {
        // width is sent as a string and Number() converts it in the page, so "3" gives 3 and "abc"
        // gives NaN.
        runScript("ReadiumSDK.graphicalAnnotations.setStrokeWidth(Number(" + jsString(width) + "));");
    }

    public final void setDash(boolean isDash) {
        // Booleans concatenate into the JS literals true and false.
        runScript("ReadiumSDK.graphicalAnnotations.setDash(" + isDash + ");");
    }

    public final void setAlpha(float alpha) {
        // Float.toString gives a valid JS number literal, for example 0.5f gives 0.5 and 1.0E-5f
        // gives 1.0E-5.
        runScript("ReadiumSDK.graphicalAnnotations.setAlpha(" + alpha + ");");
    }

    public final void setArrowMode(String arrowMode) {
        runScript("ReadiumSDK.graphicalAnnotations.setArrowMode(" + jsString(arrowMode) + ");");
    }

    public final void setFill(boolean isFill) {
        runScript("ReadiumSDK.graphicalAnnotations.setFill(" + isFill + ");");
    }

    public final void setTextWidth(String width) {
        runScript("ReadiumSDK.graphicalAnnotations.setTextWidth(Number(" + jsString(width) + "));");
    }

    public final void toggleBold() {
        runScript("ReadiumSDK.graphicalAnnotations.toggleBold();");
    }

    public final void toggleItalic() {
        runScript("ReadiumSDK.graphicalAnnotations.toggleItalic();");
    }

    public final void toggleUnderline() {
        runScript("ReadiumSDK.graphicalAnnotations.toggleUnderline();");
    }

    public final void deleteAll() {
        runScript("ReadiumSDK.graphicalAnnotations.deleteAll();");
    }

    public final void deleteSelection() {
        runScript("ReadiumSDK.graphicalAnnotations.deleteSelection();");
    }

    public final void requestOpacity() {
        // The page's getOpacity() value comes back through LauncherUI.onOpacity.
        runScript("window.LauncherUI.onOpacity(ReadiumSDK.graphicalAnnotations.getOpacity());");
    }

    public final void toggleCanvasVisibility() {
        runScript("ReadiumSDK.graphicalAnnotations.toggleCanvasVisibility();");
    }

    public final void clearSelection() {
        runScript("ReadiumSDK.graphicalAnnotations.clearSelection();");
    }

    public final void disableLinks() {
        runScript("ReadiumSDK.disableLinks.disableLinks();");
    }

    // Widget

    @Override
    public final void injectWidgetForm(Annotation annotation) {
        // The widget type is sent as its enum name in lower case, so a constant named TEXT_FIELD
        // becomes "text_field". The other four fields go through jsString.
        runScript("ReadiumSDK.form.injectWidgetAnnotation("
                + jsString(annotation.getId()) + ", "
                + jsString(annotation.getIdRef()) + ", "
                + jsString(annotation.getWidgetId()) + ", "
                + jsString(annotation.getWidgetType().name().toLowerCase()) + ", "
                + jsString(annotation.getWidgetValue()) + ");");
    }

    /**
     * Receives each finished script; nothing here reads a result back from it.
     */
    public interface ReaderHost {
        void evaluateScript(String script);
    }
}
