/*
 * Receives callbacks from the reader's JavaScript through @JavascriptInterface methods and
 * forwards each one to the listener registered for its category: lifecycle, navigation,
 * annotation, bookmark, copy, PDF, resource, widget, graphical, opacity, form or media overlay.
 * Each listener is held in its own field and replaced by its setter. Every callback first checks
 * its listener for null, so calls that arrive before a listener is set are dropped rather than
 * queued. onOpenArticle is the only method that inspects its payload: it parses the JSON, resolves
 * the spine item and sends video media to the resource listener instead of the navigation
 * listener.
 */
package fr.pelnodex.pubreader.reader.script.callback;

import android.webkit.JavascriptInterface;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.storage.ContentLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.SpineItem;

/**
 * JavaScript interface of the reader, forwarding each callback to the registered listener.
 */
public class ReaderBridge implements
    AnnotationControl.AnnotationListener, BookmarkControl.BookmarkListener, CopyTextControl.CopyTextListener,
    WidgetFormControl.WidgetFormListener, GraphicalCallbacks.GraphicalListener, GraphicalCallbacks.OpacityListener,
    MediaOverlayCallbacks.MediaOverlayListener, ReaderNavigation.ReaderListener, PdfCallbacks.PdfListener,
    BookOpener.ReaderStateListener, ResourceCallbacks.ResourceListener, WidgetCallbacks.WidgetToggleListener {
    private static final String TAG = ReaderBridge.class.getSimpleName();

    /**
     * Receives the five lifecycle callbacks: initialized, settings applied, content load start,
     * content loaded and page loaded.
     */
    private BookOpener.ReaderStateListener lifecycleListener;

    /**
     * Receives media overlay availability and status callbacks; while it is null both are ignored.
     */
    private MediaOverlayCallbacks.MediaOverlayListener mediaOverlayListener;
    private AnnotationControl.AnnotationListener annotationListener;
    private BookmarkControl.BookmarkListener bookmarkListener;
    private CopyTextControl.CopyTextListener copyListener;
    private PdfCallbacks.PdfListener pdfListener;
    /**
     * Receives direct resource, external resource and audio requests, and also the video links
     * detected in onOpenArticle.
     */
    private ResourceCallbacks.ResourceListener resourceListener;
    private WidgetCallbacks.WidgetToggleListener widgetListener;

    /**
     * Receives pagination, nearest href or anchor, page and article callbacks, each as the raw
     * string from JavaScript.
     */
    private ReaderNavigation.ReaderListener navigationListener;
    private WidgetFormControl.WidgetFormListener formListener;
    private GraphicalCallbacks.GraphicalListener graphicalListener;
    private GraphicalCallbacks.OpacityListener opacityListener;

    // Setters
    public final void setLifecycleListener(BookOpener.ReaderStateListener lifecycleListener) {
        // One listener per category, so a later call replaces the previous listener, and passing
        // null silences that category.
        this.lifecycleListener = lifecycleListener;
    }

    public final void setBookmarkListener(BookmarkControl.BookmarkListener listener) {
        bookmarkListener = listener;
    }

    public final void setGraphicalListener(GraphicalCallbacks.GraphicalListener listener) {
        graphicalListener = listener;
    }

    public final void setOpacityListener(GraphicalCallbacks.OpacityListener listener) {
        opacityListener = listener;
    }

    public final void setNavigationListener(ReaderNavigation.ReaderListener listener) {
        navigationListener = listener;
    }

    public final void setAnnotationListener(AnnotationControl.AnnotationListener listener) {
        annotationListener = listener;
    }

    public final void setCopyListener(CopyTextControl.CopyTextListener listener) {
        copyListener = listener;
    }

    public final void setPdfListener(PdfCallbacks.PdfListener listener) {
        pdfListener = listener;
    }

    public final void setResourceListener(ResourceCallbacks.ResourceListener listener) {
        resourceListener = listener;
    }

    public final void setWidgetListener(WidgetCallbacks.WidgetToggleListener listener) {
        widgetListener = listener;
    }

    public final void setFormListener(WidgetFormControl.WidgetFormListener listener) {
        formListener = listener;
    }

    // Callback implementations
    @Override
    @JavascriptInterface
    public void onReaderInitialized() {
        // Skipping the call when no listener is set means JavaScript never sees an exception from
        // a callback made too early.
        if (lifecycleListener != null) {
            lifecycleListener.onReaderInitialized();
        }
    }

    /**
     * The bridge applied new settings and notifies the callback.
     */
    @Override
    @JavascriptInterface
    public void onSettingsApplied() {
        if (lifecycleListener != null) {
            lifecycleListener.onSettingsApplied();
        }
    }

    @Override
    @JavascriptInterface
    public void onContentLoadStart() {
        if (lifecycleListener != null) {
            lifecycleListener.onContentLoadStart();
        }
    }

    @Override
    @JavascriptInterface
    public void onContentLoaded() {
        if (lifecycleListener != null) {
            lifecycleListener.onContentLoaded();
        }
    }

    @Override
    @JavascriptInterface
    public void onPageLoaded() {
        if (lifecycleListener != null) {
            lifecycleListener.onPageLoaded();
        }
    }

    @Override
    @JavascriptInterface
    public void onLastOpenPageBookmark(String data) {
        // The payload is passed through unparsed; decoding it is left to the listener.
        if (navigationListener != null) {
            navigationListener.onLastOpenPageBookmark(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onPaginationChanged(String data) {
        if (navigationListener != null) {
            navigationListener.onPaginationChanged(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onNearestSrcHrefFound(String data) {
        if (navigationListener != null) {
            navigationListener.onNearestSrcHrefFound(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onNearestAnchorFound(String data) {
        if (navigationListener != null) {
            navigationListener.onNearestAnchorFound(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onOpenPage(String data) {
        if (navigationListener != null) {
            navigationListener.onOpenPage(data);
        }
    }

    /**
     * Notifies on new HTML page to load from javascript.
     *
     * @param data contains idref and media type
     */
    @Override
    @JavascriptInterface
    public void onOpenArticle(String data) {
        // These defaults matter when parsing fails: spineItem stays null, so the video branch
        // below cannot be taken and the raw data goes to the navigation listener.
        String mediaType = "";
        String idRef = "";
        SpineItem spineItem = null;
        // Try resolve the position to a spine item from idref
        try {
            // The JSONObject constructor throws JSONException on malformed input, and optString
            // returns an empty string for a missing key instead of throwing.
            JSONObject resourceData = new JSONObject(data);
            idRef = resourceData.optString("idref");
            // Only JSONException is caught, so any other failure in this lookup through the
            // service locator's current publication propagates to the JavaScript caller.
            spineItem = ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItem(idRef);
            mediaType = resourceData.optString("media_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Open a media file locally in a viewer, otherwise open an article in the reader
        if (ContentLoader.isVideoLink(mediaType) && spineItem != null && idRef != null) {
            // If this is a video but no resource listener is set, the call is dropped; it does not
            // fall through to the navigation listener.
            if (resourceListener != null) {
                resourceListener.onOpenResource(spineItem.getHref(), mediaType);
            }
        }
        // Open article
        else if (navigationListener != null) {
            // Non-video or unresolved items forward the original JSON string, not the parsed
            // fields.
            navigationListener.onOpenArticle(data);
        }
    }

    /**
     * Forwards the annotation data as a text annotation.
     */
    @JavascriptInterface
    public void onNewAnnotationData(String data) {
        // This overload belongs to no listener interface; it lets JavaScript omit the type, which
        // defaults to the string form of the TEXT annotation type.
        onNewAnnotationData(data, Annotation.AnnotationType.TEXT.toString());
    }

    @Override
    @JavascriptInterface
    public void onNewAnnotationData(String data, String type) {
        // Both overloads end here, so the listener always receives a type string.
        if (annotationListener != null) {
            annotationListener.onNewAnnotationData(data, type);
        }
    }

    @Override
    @JavascriptInterface
    public void onSelectionCfi(String data) {
        if (annotationListener != null) {
            annotationListener.onSelectionCfi(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onSelectionHighlightCfi(String data) {
        if (annotationListener != null) {
            annotationListener.onSelectionHighlightCfi(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onOpenAnnotation(String data) {
        if (annotationListener != null) {
            annotationListener.onOpenAnnotation(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onCloseAnnotation(String data) {
        if (annotationListener != null) {
            annotationListener.onCloseAnnotation(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onEditAnnotation(String data) {
        if (annotationListener != null) {
            annotationListener.onEditAnnotation(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onDeleteAnnotation(String data) {
        if (annotationListener != null) {
            annotationListener.onDeleteAnnotation(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onIsMediaOverlayAvailable(String data) {
        // Availability data is forwarded as the raw string from JavaScript.
        if (mediaOverlayListener != null) {
            mediaOverlayListener.onIsMediaOverlayAvailable(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onMediaOverlayStatusChanged(String data) {
        if (mediaOverlayListener != null) {
            mediaOverlayListener.onMediaOverlayStatusChanged(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onBookmarkData(String data) {
        if (bookmarkListener != null) {
            bookmarkListener.onBookmarkData(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onCopyText(String data) {
        if (copyListener != null) {
            copyListener.onCopyText(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onOpenPdf(String data) {
        if (pdfListener != null) {
            pdfListener.onOpenPdf(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onOpenResource(String absolutePath, String mimeType) {
        // JavaScript can call this directly, and onOpenArticle also reaches the same listener for
        // video links.
        if (resourceListener != null) {
            resourceListener.onOpenResource(absolutePath, mimeType);
        }
    }

    @Override
    @JavascriptInterface
    public void onOpenExternalResource(String data) {
        if (resourceListener != null) {
            resourceListener.onOpenExternalResource(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onOpenAudio(String mimetype, boolean play, String absolutePath, String parameters) {
        // Arguments are forwarded by position; the listener interface names its parameters
        // differently, so match them by order, not by name.
        if (resourceListener != null) {
            resourceListener.onOpenAudio(mimetype, play, absolutePath, parameters);
        }
    }

    @Override
    @JavascriptInterface
    public void onWidgetToggled(boolean interactive) {
        if (widgetListener != null) {
            widgetListener.onWidgetToggled(interactive);
        }
    }

    @Override
    @JavascriptInterface
    public void onGraphicalData(String filePath) {
        if (graphicalListener != null) {
            graphicalListener.onGraphicalData(filePath);
        }
    }

    @Override
    @JavascriptInterface
    public void onGraphicalSelection(String[] data) {
        if (graphicalListener != null) {
            graphicalListener.onGraphicalSelection(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onCanvasCreated(String pageId) {
        if (graphicalListener != null) {
            graphicalListener.onCanvasCreated(pageId);
        }
    }

    @Override
    @JavascriptInterface
    public void onOpacity(String opacity) {
        // The opacity arrives as a string and is forwarded without conversion.
        if (opacityListener != null) {
            opacityListener.onOpacity(opacity);
        }
    }

    @Override
    @JavascriptInterface
    public void onSaveWidgetForm(String data) {
        // Form data is forwarded unparsed to the form listener.
        if (formListener != null) {
            formListener.onSaveWidgetForm(data);
        }
    }
}
