/*
 * Receives audio focus change callbacks on behalf of an ArticleFragment and takes no action on any
 * focus change.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final ArticleFragment fragment;

    AudioFocusListener(ArticleFragment articleFragment) {
        this.fragment = articleFragment;
    }

    @Override
    public final void onAudioFocusChange(int i) {
    }
}
