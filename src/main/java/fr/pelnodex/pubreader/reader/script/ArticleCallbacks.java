/*
 * Receives calls from page script and routes them into Android code. Article, page, resource and
 * zoom events go to the ArticleFragment given at construction. Graphical-annotation and opacity
 * results go to listeners installed later by the two setters. Methods marked @JavascriptInterface
 * are invoked by the WebView on a background thread, so every forward reaches the fragment or a
 * listener off the main thread. onIsZoom, onGraphicalData and onOpacity match the
 * window.LauncherUI calls that ArticleBridge builds in checkZoom, saveGraphicalData and
 * requestOpacity.
 */
package fr.pelnodex.pubreader.reader.script;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import fr.pelnodex.pubreader.presentation.view.fragment.reader.ArticleFragment;
import fr.pelnodex.pubreader.reader.script.callback.GraphicalCallbacks;
import fr.pelnodex.pubreader.reader.script.callback.PdfCallbacks;
import fr.pelnodex.pubreader.reader.script.callback.ResourceCallbacks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks from ReadiumSDK.article
 * */
public class ArticleCallbacks
        implements GraphicalCallbacks.GraphicalListener, GraphicalCallbacks.OpacityListener, PdfCallbacks.PdfListener, ResourceCallbacks.ResourceListener {

    /**
     * Target of every article and page event; assigned only by the constructor.
     */
    private final ArticleFragment readerFragment;
    private final static String ARTICLE_CALLBACKS_TAG = ArticleCallbacks.class.getSimpleName();
    /**
     * Both listeners start out null. A callback that arrives before its setter has run is
     * discarded, not queued.
     */
    private GraphicalCallbacks.GraphicalListener graphicalListener;
    private GraphicalCallbacks.OpacityListener opacityListener;

    public ArticleCallbacks(ArticleFragment fragment) {

        this.readerFragment = fragment;
    }

    public final void setGraphicalListener(GraphicalCallbacks.GraphicalListener graphicalListener) {
        this.graphicalListener = graphicalListener;
    }

    @JavascriptInterface
    public void onArticleLoaded(String idRef) {
        Log.d(ARTICLE_CALLBACKS_TAG, "<-- onArticleLoaded(" + idRef + ")");

        this.readerFragment.articleLoaded(idRef);
    }

    @JavascriptInterface
    public void onOpenPage(String jsonData) {
        Log.d(ARTICLE_CALLBACKS_TAG, "<-- onOpenPage(" + jsonData + ")");

        this.readerFragment.openPage(jsonData);
    }

    @JavascriptInterface
    public void onOpenArticle(String jsonData) {
        Log.d(ARTICLE_CALLBACKS_TAG, "<-- openArticle(" + jsonData + ")");

        // A null or empty payload is ignored entirely.
        if (!TextUtils.isEmpty(jsonData)) {

            String idRef = "";
            String article_type = "";
            ArrayList<String> navigation = new ArrayList<String>();

            try {
                JSONObject obj = new JSONObject(jsonData);
                // optString returns "" for a missing key, so idRef and article_type are never
                // null.
                idRef = obj.optString("idref");
                obj.optString("media_type");
                article_type = obj.optString("article_type");
                JSONArray navigationArray = obj.optJSONArray("navigation");
                if (navigationArray != null) {
                    int len = navigationArray.length();
                    for (int i = 0; i < len; i++) {
                        // Each element is turned into text with toString, so a numeric entry 3
                        // becomes "3".
                        navigation.add(navigationArray.get(i).toString());
                    }
                }
            } catch (JSONException e) {
                // When the JSON is malformed, the error is printed and navigation stays empty, so
                // the raw string goes to openArticle below.
                e.printStackTrace();
            }

            // With navigation entries, the parsed fields are passed on; otherwise the fragment
            // gets the raw JSON. For example, {"idref":"c2","navigation":["p1"]} calls
            // openArticleWithNavigation("c2", ["p1"], "").
            if (navigation.size() > 0) {
                this.readerFragment.openArticleWithNavigation(idRef, navigation, article_type);
            } else {
                this.readerFragment.openArticle(jsonData);
            }


        }
    }

    @Override
    @JavascriptInterface
    public void onOpenPdf(String url) {
        this.readerFragment.openPdf(url);
    }

    @Override
    @JavascriptInterface
    public void onOpenResource(String href, String reference) {
        Log.d(ARTICLE_CALLBACKS_TAG, "<-- onOpenResource(" + href + ", " + reference + ")");

        if (this.readerFragment != null) {
            this.readerFragment.onOpenResource(href, reference);
        }
    }

    @Override
    @JavascriptInterface
    public void onOpenExternalResource(String content) {
        Log.d(ARTICLE_CALLBACKS_TAG, "<-- onOpenExternalResource(" + content + ")");

        if (this.readerFragment != null) {
            this.readerFragment.onOpenExternalResource(content);
        }
    }

    @Override
    @JavascriptInterface
    public void onOpenAudio(String iframe_ref, boolean autoPlay, String media_type, String article_id) {
        Log.d(ARTICLE_CALLBACKS_TAG, "<-- onOpenAudio(" + autoPlay + ", " + media_type + ")");

        if (this.readerFragment != null) {
            this.readerFragment.onOpenAudio(iframe_ref, autoPlay, media_type, article_id);
        }
    }

    @JavascriptInterface
    public void onContentLoaded() {
    }

    @JavascriptInterface
    public void onSettingsApplied() {
    }

    @JavascriptInterface
    public void onIsZoom(boolean isZoom) {
        Log.d(ARTICLE_CALLBACKS_TAG, "<-- onIsZoom: " + isZoom);

        // Receives the boolean computed by the script in ArticleBridge.checkZoom.
        this.readerFragment.onZoomChanged(isZoom);
    }

    public final void setOpacityListener(GraphicalCallbacks.OpacityListener opacityListener) {
        this.opacityListener = opacityListener;
    }

    // GraphicalCallbacks

    @Override
    @JavascriptInterface
    public void onGraphicalData(final String jsonData) {
        // Forwards the JSON produced by saveGraphicalData unchanged.
        if (this.graphicalListener != null) {
            this.graphicalListener.onGraphicalData(jsonData);
        }
    }

    @Override
    @JavascriptInterface
    public void onGraphicalSelection(String[] rectF) {
        if (this.graphicalListener != null) {
            this.graphicalListener.onGraphicalSelection(rectF);
        }
    }

    @Override
    @JavascriptInterface
    public void onCanvasCreated(String canvasID) {
        if (this.graphicalListener != null) {
            this.graphicalListener.onCanvasCreated(canvasID);
        }
    }

    @Override
    @JavascriptInterface
    public void onOpacity(final String jsData) {
        // Carries the page's getOpacity() value, as requested by requestOpacity, unchanged.
        if (this.opacityListener != null) {
            this.opacityListener.onOpacity(jsData);
        }

    }


}
