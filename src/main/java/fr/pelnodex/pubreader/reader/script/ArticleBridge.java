/*
 * Turns Android calls into JavaScript for the page's ReadiumSDK.article and
 * ReadiumSDK.graphicalAnnotations objects and hands the text to a ScriptHost. Each public method
 * builds one statement and sends it through runScript, which wraps it in an immediately invoked
 * function behind a javascript: prefix. updateSettings and openArticle first pass through
 * runWhenReady, so their statement waits for jQuery's document ready. Strings are embedded with
 * jsString, and numbers and booleans as bare literals. Requests that need an answer, such as
 * checkZoom, get it back only when the page calls a window.LauncherUI method.
 */
package fr.pelnodex.pubreader.reader.script;

import android.text.TextUtils;
import android.util.Log;

import fr.pelnodex.pubreader.reader.ReaderSettings;
import fr.pelnodex.pubreader.reader.script.callback.GraphicalCallbacks;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Package;

/**
 * Bridge to ReadiumSDK.article
 * */
public class ArticleBridge implements GraphicalCallbacks {

    private static final String ARTICLE_BRIDGE_TAG = ArticleBridge.class.getSimpleName();

    public interface ScriptHost {
        void evaluateScript(String script);
    }

    private ScriptHost scriptHost;

    public ArticleBridge(ScriptHost scriptExecutor) {
        this.scriptHost = scriptExecutor;
    }

    // Private

    private void runWhenReady(String script) {
        // Defers the statement to jQuery's ready handler, which also runs it at once if the
        // document is already ready. For example "a();" becomes
        // javascript:(function(){$(document).ready(function () {a();});})().
        runScript("$(document).ready(function () {" + script + "});");
    }

    private void runScript(String script) {
        String s = "javascript:(function(){" + script + "})()";
        scriptHost.evaluateScript(s);
    }

    private static String jsString(Object value) {
        // Produces a double-quoted JSON string literal with quotes, backslashes and control
        // characters escaped, so a"b stays one JS string. A null value turns into the quoted text
        // "null", not the JS null value.
        return JSONObject.quote(String.valueOf(value));
    }

    // Article

    public final void updateSettings(ReaderSettings settings) {
        Log.d(ARTICLE_BRIDGE_TAG, "--> updateSettings(" + settings + ")");
        try {
            // settings.toJson() is inlined as an object literal. If it throws, the stack trace is
            // printed and no script is sent.
            runWhenReady("ReadiumSDK.article.updateSettings(" + settings.toJson().toString() + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void openArticle(Package pkg, ReaderSettings settings, String idRef, List<String> navigation) {
        Log.d(ARTICLE_BRIDGE_TAG, "--> openArticle " + idRef + " (" + navigation + ")");

        // package and settings are always put, idref only when non-empty, and navigation only when
        // non-null. For idRef "c1" and navigation ["p1","p2"], init gets
        // {"package":…,"settings":…,"idref":"c1","navigation":["p1","p2"]}, with key order free.
        // pkg and settings must not be null, because their toJSON calls have no null check.
        JSONObject options = new JSONObject();
        try {
            options.put("package", pkg.toJSON());
            options.put("settings", settings.toJson());
            if (!TextUtils.isEmpty(idRef)) {
                options.put("idref", idRef);
            }
            if (navigation != null) {
                options.put("navigation", new JSONArray(navigation));
            }
        } catch (JSONException e) {
            // A JSONException is only logged, so init still runs with whatever keys were put
            // before the failure.
            Log.d(ARTICLE_BRIDGE_TAG, e.getMessage());
        }

        runWhenReady("ReadiumSDK.article.init(" + options.toString() + ");");
    }

    public final void openArticleRight() {
        runScript("ReadiumSDK.article.openArticleRight();");
    }

    public final void openArticleLeft() {
        runScript("ReadiumSDK.article.openArticleLeft();");
    }

    public final void checkZoom() {
        // The page yields true only when the iframe contains at least one element of each of the
        // two classes. It reports the result through window.LauncherUI.onIsZoom, a method
        // ArticleCallbacks implements.
        String script = "window.LauncherUI.onIsZoom(($('iframe').contents().find('.pelnodex-resizable-img').length > 0 && $('iframe').contents().find('.pelnodex-img').length > 0))";
        runScript(script);
    }

    // Graphical Control

    public final void saveGraphicalData(String userId) {
        // The saved JSON does not come back as a return value. The page passes it to
        // window.LauncherUI.onGraphicalData.
        runScript("window.LauncherUI.onGraphicalData(ReadiumSDK.graphicalAnnotations.saveToJSONForAndroid(" + jsString(userId) + "));");
    }

    public final void setupAnnotations(String userId) {
        runScript("ReadiumSDK.graphicalAnnotations.setupManForArticle(" + jsString(userId) + ");");
    }

    public final void loadGraphicalData(String userId, String JsonData) {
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
        // width is sent as a string and Number() converts it in the page, so "2.5" becomes 2.5 and
        // "abc" becomes NaN.
        runScript("ReadiumSDK.graphicalAnnotations.setStrokeWidth(Number(" + jsString(width) + "));");
    }

    public final void setDash(boolean isDash) {
        runScript("ReadiumSDK.graphicalAnnotations.setDash(" + isDash + ");");
    }

    public final void setAlpha(float alpha) {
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
        // The page's getOpacity() value comes back through window.LauncherUI.onOpacity, which
        // ArticleCallbacks hands to its opacity listener.
        runScript("window.LauncherUI.onOpacity(ReadiumSDK.graphicalAnnotations.getOpacity());");
    }

    public final void toggleCanvasVisibility() {
        runScript("ReadiumSDK.graphicalAnnotations.toggleCanvasVisibility();");
    }

    public final void clearSelection() {
        runScript("ReadiumSDK.graphicalAnnotations.clearSelection();");
    }

}
