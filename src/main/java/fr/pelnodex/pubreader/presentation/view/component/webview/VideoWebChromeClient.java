package fr.pelnodex.pubreader.presentation.view.component.webview;

import android.view.View;
import android.view.ViewGroup;

import fr.pelnodex.pubreader.presentation.view.component.webview.video.VideoEnabledWebChromeClient;
import fr.pelnodex.pubreader.presentation.view.component.webview.video.VideoEnabledWebView;

/**
 * Adds no behaviour. Each constructor passes its arguments on unchanged to
 * VideoEnabledWebChromeClient.
 */
public class VideoWebChromeClient extends VideoEnabledWebChromeClient {

    /**
     * Creates a new instance.
     */
    public VideoWebChromeClient() {
    }

    /**
     * Creates a new instance.
     *
     * @param activityNonDecorViewNonVideo the view passed on to the parent client
     * @param nonVideoViewLayoutParams     the view group passed on to the parent client
     */
    public VideoWebChromeClient(final View activityNonDecorViewNonVideo, final ViewGroup nonVideoViewLayoutParams) {
        // Both views are handed to the parent client as given.
        super(activityNonDecorViewNonVideo, nonVideoViewLayoutParams);
    }

    /**
     * Creates a new instance.
     *
     * @param activityNonDecorViewNonVideo the view passed on to the parent client
     * @param nonVideoViewLayoutParams     the view group passed on to the parent client
     * @param videoLayout                  the video layout passed on to the parent client
     * @param videoEnabledWebView          the owner VideoEnabledWebView
     */
    public VideoWebChromeClient(final View activityNonDecorViewNonVideo, final ViewGroup nonVideoViewLayoutParams, final View videoLayout, final VideoEnabledWebView videoEnabledWebView) {
        // The web view given here is the one whose video the parent client handles.
        super(activityNonDecorViewNonVideo, nonVideoViewLayoutParams, videoLayout, videoEnabledWebView);
    }
}
