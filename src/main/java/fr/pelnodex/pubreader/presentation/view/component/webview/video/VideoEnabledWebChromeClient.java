/*
 * Swaps a page's full-screen video in and out of a given layout. onShowCustomView hides the
 * non-video view, adds the video view to the layout and keeps the WebView's callback.
 * onHideCustomView undoes each step, calls that callback and clears the stored view. The optional
 * listener hears true and false at those two points, and getVideoLoadingProgressView supplies the
 * optional loading view.
 */
package fr.pelnodex.pubreader.presentation.view.component.webview.video;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that plays a page's video full screen: the video view replaces the page's
 * non-video view inside the video layout until the video is closed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    /**
     * Made invisible while a video is shown, then visible again.
     */
    private View nonVideoView;
    private ViewGroup videoLayout;
    private View loadingView;
    /**
     * Non-null exactly while a video is shown; onHideCustomView uses it to tell whether there is
     * anything to hide.
     */
    private View videoView;
    /**
     * Stored with videoView and cleared with it.
     */
    private CustomViewCallback videoViewCallback;
    private FullscreenListener fullscreenListener;

    /**
     * With no layout, every video request is refused at once in onShowCustomView.
     */
    public VideoEnabledWebChromeClient() {
    }

    public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoLayout) {
        this.nonVideoView = nonVideoView;
        this.videoLayout = videoLayout;
    }

    public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this(nonVideoView, videoLayout);
        this.loadingView = loadingView;
    }

    public void setFullscreenToggleListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Without a layout the callback is told right away that the view is hidden, so the video
        // is not left waiting to be shown.
        if (videoLayout == null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        if (nonVideoView != null) {
            // INVISIBLE, not GONE, so the page keeps its layout size behind the video.
            nonVideoView.setVisibility(View.INVISIBLE);
        }
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Returns when no video is shown, so an extra call does nothing.
        if (videoView == null) {
            return;
        }
        videoLayout.removeView(videoView);
        videoLayout.setVisibility(View.GONE);
        if (nonVideoView != null) {
            nonVideoView.setVisibility(View.VISIBLE);
        }
        // The WebView is told only after the video view is taken out and the page is shown again.
        videoViewCallback.onCustomViewHidden();
        // Cleared so a second hide call returns early.
        videoView = null;
        videoViewCallback = null;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(false);
        }
    }

    /**
     * Shown while a full-screen video loads.
     */
    @Override
    public View getVideoLoadingProgressView() {
        // Without a loading view, the WebChromeClient default is used.
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }
}
