/*
 * Reports each seek event from the multi-track player as a stop, through the playlist player's
 * forwarding listener, to all registered listeners.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import fr.pelnodex.pubreader.storage.MultiTrackPlayer;

final class CompletionForwarder implements MultiTrackPlayer.SeekListener {

    final PlaylistPlayer owner;

    CompletionForwarder(PlaylistPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onSeek() {
        owner.listener.onStopped();
    }
}
