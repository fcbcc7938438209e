/*
 * Video-capable chrome client for the reader's web view; it keeps a reference to the reader
 * fragment and passes the views unchanged to its parent.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import fr.pelnodex.pubreader.presentation.view.component.webview.VideoWebChromeClient;
import fr.pelnodex.pubreader.presentation.view.component.webview.video.VideoEnabledWebView;

final class ProgressWebChromeClient extends VideoWebChromeClient {
    final EpubReaderFragment fragment;

    ProgressWebChromeClient(EpubReaderFragment fragment, View activityNonVideoView, ViewGroup activityVideoView, View loadingVideoView, VideoEnabledWebView webView) {
        super(activityNonVideoView, activityVideoView, loadingVideoView, webView);
        this.fragment = fragment;
    }

    /**
     * The empty override drops every page-load progress update and does not call the parent's
     * version, so progress changes have no visible effect here.
     */
    @Override
    public void onProgressChanged(WebView webView, int progress) {
    }
}
