/*
 * Reports each completion from the multi-track player as a reset to all listeners registered on
 * the playlist player.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import fr.pelnodex.pubreader.storage.MultiTrackPlayer;

final class PreparedForwarder implements MultiTrackPlayer.CompletionListener {

    final PlaylistPlayer owner;

    PreparedForwarder(PlaylistPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        // reset
        owner.listener.onReset();
    }
}
