/*
 * Relays MediaPlayer's seek-complete callback to the AudioPlayer's broadcasting listener, so every
 * registered PlaybackListener receives onSeekComplete.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.media.MediaPlayer;

final class SeekCompletionListener implements MediaPlayer.OnSeekCompleteListener {

    final AudioPlayer player;

    SeekCompletionListener(final AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onSeekComplete(final MediaPlayer mp) {
        player.listener.onSeekComplete();
    }
}
