package fr.pelnodex.pubreader.storage;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;

// Class that contains and plays multiple audio tracks simultaneously.

public class MultiTrackPlayer {
	
	private static final String TAG = "m";

	

	/**
	 * Each track is its own MediaPlayer, given its file at construction, so it starts in the
	 * Initialized state and needs prepare before start.
	 */
	private static final class TrackPlayer extends MediaPlayer {

		/** {@code true} if this track is enabled and will play; {@code false} if it is disabled. */
		public boolean enabled = true;

		public TrackPlayer(Context context, File audioFile) throws IOException {
			super();
			Uri uri = Uri.fromFile(audioFile);
			setDataSource(context, uri);
		}
	}

	
	
	public interface CompletionListener {
		void onComplete();
	}

	public interface SeekListener {
		void onSeek();
	}

	CompletionListener completionListener;

	SeekListener seekListener;

	private final Context context;

	private SparseArray<TrackPlayer> tracks;

	public MultiTrackPlayer(Context context) {
		super();
		this.context = context;
		this.tracks = new SparseArray<TrackPlayer>();
	}

	public void addTrack(int trackId, File audioFile) throws IOException {
		// Reusing an id releases the old player first, so its native resources are freed before
		// the reference is lost.
		if (tracks.get(trackId) != null) {
			tracks.get(trackId).release();
			tracks.remove(trackId);
		}
		TrackPlayer trackPlayer = new TrackPlayer(context, audioFile);
		// Each track gets its own forwarders, but both check the state of the whole player, not
		// just this track.
		trackPlayer.setOnCompletionListener(new CompletionForwarder(this));
		trackPlayer.setOnSeekCompleteListener(new SeekForwarder(this));
		tracks.put(trackId, trackPlayer);
	}

	public boolean[] getEnabledStates() {
		boolean[] enabled = new boolean[tracks.size()];
		for (int i = 0; i < tracks.size(); i++) {
			// The order follows SparseArray key order, which is ascending track id, not insertion
			// order.
			enabled[i] = tracks.get(tracks.keyAt(i)).enabled;
		}
		return enabled;
	}

	public void enableTrack(int trackId) {
		// The id must already have been added; an unknown id makes get return null here.
		TrackPlayer trackPlayer = tracks.get(trackId);
		trackPlayer.enabled = true;
		trackPlayer.setVolume(1.f, 1.f);
	}

	public void disableTrack(int trackId) {
		TrackPlayer trackPlayer = tracks.get(trackId);
		trackPlayer.enabled = false;
		// Muting rather than pausing keeps the track running with the others, so it stays in sync
		// and still counts in isPlaying.
		trackPlayer.setVolume(0, 0);
	}

	// Mirror all State API methods of Media Player

	public void prepare() throws IOException {
		for (int i = 0; i < tracks.size(); i++) {
			tracks.get(tracks.keyAt(i)).prepare();
		}
	}

	public void start() {
		for (int i = 0; i < tracks.size(); i++) {
			tracks.get(tracks.keyAt(i)).start();
		}
	}

	public void pause() {
		for (int i = 0; i < tracks.size(); i++) {
			tracks.get(tracks.keyAt(i)).pause();
		}
	}

	public void stop() {
		for (int i = 0; i < tracks.size(); i++) {
			tracks.get(tracks.keyAt(i)).stop();
		}
	}

	public void reset() {
		for (int i = 0; i < tracks.size(); i++) {
			tracks.get(tracks.keyAt(i)).reset();
		}
	}

	public void release() {
		for (int i = 0; i < tracks.size(); i++) {
			tracks.get(tracks.keyAt(i)).release();
		}
		// Released players cannot be reused, so they are dropped; tracks can be added again
		// afterwards.
		tracks.clear();
	}

	public int getCurrentPosition() {
		// This is the furthest position of any track; it is 0 when there are no tracks.
		int maxPosition = 0;
		for (int i = 0; i < tracks.size(); i++) {
			maxPosition = Math.max(maxPosition, tracks
					.get(tracks.keyAt(i)).getCurrentPosition());
		}
		return maxPosition;
	}

	public int getDuration() {
		int maxDuration = 0;
		for (int i = 0; i < tracks.size(); i++) {
			maxDuration = Math.max(maxDuration, tracks.get(tracks.keyAt(i))
					.getDuration());
		}
		return maxDuration;
	}

	public boolean isPlaying() {
		boolean isPlaying = false;
		for (int i = 0; i < tracks.size(); i++) {
			// This is true if any track is playing, including muted ones, and false with no
			// tracks.
			isPlaying = isPlaying || tracks.get(tracks.keyAt(i)).isPlaying();
		}
		return isPlaying;
	}

	public void seekTo(int millisec) {
		for (int i = 0; i < tracks.size(); i++) {
			tracks.get(tracks.keyAt(i)).seekTo(millisec);
		}
	}

	// Listeners called back once no track is playing any more after a completion or a seek.

	public final void setCompletionListener(CompletionListener listener) {
		completionListener = listener;
	}

	public final void setSeekListener(SeekListener listener) {
		seekListener = listener;
	}

}
