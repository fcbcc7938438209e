/*
 * Hides the support action bar when web video enters fullscreen and shows it again when the video
 * leaves fullscreen.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.support.v7.app.ActionBar;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.component.webview.video.VideoEnabledWebChromeClient;

final class FullscreenToggleListener implements VideoEnabledWebChromeClient.FullscreenListener {
    final EpubReaderFragment fragment;

    FullscreenToggleListener(EpubReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        // The cast requires the host to be a ReaderActivity. A detached fragment yields null here
        // and the change is ignored, and so is an activity without an action bar.
        ReaderActivity activity = (ReaderActivity)this.fragment.getActivity();
        if (activity != null) {
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                if (fullscreen) {
                    supportActionBar.hide();
                } else {
                    supportActionBar.show();
                }
            }
        }
    }
}
