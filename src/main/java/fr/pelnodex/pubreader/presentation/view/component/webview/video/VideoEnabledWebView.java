/*
 * WebView subclass that exposes a JavaScript bridge named "_VideoEnabledWebView" to its pages and
 * remembers its video-capable chrome client. Page script calls notifyVideoEnd on the bridge. That
 * call is passed to the main thread as a HideCustomViewTask built from the handler, whose webView
 * field points back to this view and so to the stored chrome client.
 */
package fr.pelnodex.pubreader.presentation.view.component.webview.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView that keeps its VideoEnabledWebChromeClient, so that a page video played full screen is
 * closed again when it ends.
 */
public class VideoEnabledWebView extends WebView {

    /**
     * The chrome client set last, when it is a VideoEnabledWebChromeClient.
     */
    VideoEnabledWebChromeClient webChromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
        // Every constructor registers the bridge, so pages see it however the view was created,
        // and it is in place before any page loads into this instance.
        addJavascriptInterface(new VideoEndHandler(this), "_VideoEnabledWebView");
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new VideoEndHandler(this), "_VideoEnabledWebView");
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addJavascriptInterface(new VideoEndHandler(this), "_VideoEnabledWebView");
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Any other client, or null, clears the field, so it does not keep pointing at a client
        // that has been replaced.
        webChromeClient = client instanceof VideoEnabledWebChromeClient ? (VideoEnabledWebChromeClient) client : null;
        super.setWebChromeClient(client);
    }

    /**
     * Told by the page when its full-screen video ends; the custom view is hidden on the UI thread.
     */
    public static final class VideoEndHandler {

        final VideoEnabledWebView webView;

        VideoEndHandler(VideoEnabledWebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void notifyVideoEnd() {
            // JavascriptInterface methods are called on a WebView background thread, not the UI
            // thread, so the work is posted to the main looper; a new Handler is created on each
            // call.
            new Handler(Looper.getMainLooper()).post(new HideCustomViewTask(this));
        }
    }
}
