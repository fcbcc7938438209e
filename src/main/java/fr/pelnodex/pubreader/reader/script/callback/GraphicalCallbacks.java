/*
 * Groups two listener types through which graphical-annotation results from page script reach
 * Android code. ArticleCallbacks implements both and hands each call on to a registered listener.
 */
package fr.pelnodex.pubreader.reader.script.callback;

import android.webkit.JavascriptInterface;

/**
 * Callbacks from ReadiumSDK.graphicalAnnotations
 * */
public interface GraphicalCallbacks {

    interface GraphicalListener {
        @JavascriptInterface
        void onGraphicalSelection(String[] rectF);
        @JavascriptInterface
        void onCanvasCreated(String canvasID);
        @JavascriptInterface
        void onGraphicalData(String jsonData);
    }

    interface OpacityListener {
        void onOpacity(String jsData);
    }

}
