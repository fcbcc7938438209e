package fr.pelnodex.pubreader.storage;

import android.media.MediaPlayer;

// Gets called back on any media file completion, but only forwards to the listener if every track is done playing.

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
	
	final MultiTrackPlayer player;

	CompletionForwarder(MultiTrackPlayer player) {
		this.player = player;
	}

	public final void onCompletion(MediaPlayer mp) {
		// Completions are ignored while another track still plays, so normally only the last track
		// to finish reaches the listener.
		if (!player.isPlaying() && player.completionListener != null) {
			player.completionListener.onComplete();
		}
	}

}
