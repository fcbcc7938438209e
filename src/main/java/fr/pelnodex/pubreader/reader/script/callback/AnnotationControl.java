/*
 * Declares the requests Android code sends to the page's ReadiumSDK.annotations and, in
 * AnnotationListener, the answers the page sends back. Requests return nothing; any result arrives
 * later as a listener call.
 */
package fr.pelnodex.pubreader.reader.script.callback;

import android.webkit.WebView;

import fr.pelnodex.pubreader.domain.model.Annotation;

/**
 * Control (from Android code) of Annotation methods in ReadiumSDK.annotations
 * */
public interface AnnotationControl {

    // Methods
    void requestAnnotationAt(WebView webView, int x, int y, String annotationId);
    void requestSelectionAnnotation(String annotationId);
    /**
     * ReaderScriptController answers this through onNewAnnotationData, with the HIGHLIGHT type's
     * text in the annotationId position.
     */
    void requestHighlightAnnotation();
    void addAnnotation(Annotation annotation);
    void removeAllAnnotations();
    void openAnnotation(String annotationId);
    void closeAnnotation(String annotationId);

    // Callbacks
    interface AnnotationListener {
        void onNewAnnotationData(String jsonData, String annotationId); // Callback after calling requestHighlightAnnotation OR requestSelectionAnnotation
        void onSelectionCfi(String cfi);
        void onSelectionHighlightCfi(String cfi);
        void onOpenAnnotation(String cfi);
        void onCloseAnnotation(String cfi);
        @Deprecated
        void onEditAnnotation(String cfi);
        @Deprecated
        void onDeleteAnnotation(String cfi);
    }
}
