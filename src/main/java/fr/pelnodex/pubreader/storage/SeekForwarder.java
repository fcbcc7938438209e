package fr.pelnodex.pubreader.storage;

import android.media.MediaPlayer;

// Gets called back on seek, but only forwards to the listener when no track is playing.

final class SeekForwarder implements MediaPlayer.OnSeekCompleteListener {
	
	final MultiTrackPlayer player;

	SeekForwarder(MultiTrackPlayer player) {
		this.player = player;
	}

	public final void onSeekComplete(MediaPlayer mp) {
		// Every track reports its own seek, so while paused the listener can fire once per track.
		if (!player.isPlaying() && player.seekListener != null) {
			player.seekListener.onSeek();
		}
	}

}
