/*
 * Marks the view's show-tracks button as activated whenever the popup this listener is attached to
 * gets dismissed, however the dismissal happens.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.widget.PopupWindow;

final class DismissListener implements PopupWindow.OnDismissListener {

    final MultiTracksAudioPlayerView owner;

    DismissListener(MultiTracksAudioPlayerView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.showTracksButton.setActivated(true);
    }
}
