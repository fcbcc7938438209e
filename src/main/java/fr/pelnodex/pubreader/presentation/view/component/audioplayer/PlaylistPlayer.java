/*
 * Wraps a multi-track player with a track list, a title, prepared and paused flags and an
 * auto-play switch. The expected order is to add tracks, call prepare, then start or pause, and
 * finally reset or release. Prepare hands each track's file to the player by index and reports
 * success or an I/O failure. Every event goes through one forwarding listener to all added
 * listeners. The wrapped player's completion is reported as a reset and its seek as a stop.
 * Misuse, such as starting before prepare, is reported to listeners as an error message and never
 * thrown.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.content.Context;
import android.util.Log;

import fr.pelnodex.pubreader.storage.MultiTrackPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PlaylistPlayer {

    public interface PlayerListener {
        void onPrepared();

        void onStarted();

        void onPaused();

        void onStopped();

        void onReset();

        void onError(String message);
    }

    static final String TAG = AudioPlayer.class.getSimpleName();

    private MultiTrackPlayer player;
    private boolean prepared;
    private boolean paused;
    private String title = "";
    private boolean autoPlay = false;
    private List<Track> tracks = new ArrayList<>();
    /**
     * Single entry point for events: it loops over the listeners list at dispatch time.
     */
    PlayerListener listener = new ListenerForwarder(this);
    List<PlayerListener> listeners = new ArrayList<>();

    public PlaylistPlayer(Context context) {
        if (null == player) {
            player = new MultiTrackPlayer(context);
        }
        player.setCompletionListener(new PreparedForwarder(this));
        player.setSeekListener(new CompletionForwarder(this));
        // Leaves the new instance unprepared and unpaused, with an empty track list and a reset
        // player.
        reset();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addListener(PlayerListener listener) {
        this.listeners.add(listener);
    }

    public void clearTracks() {
        this.tracks.clear();
    }

    public List<Track> getTracks() {
        // Returns the live list, so changes by callers affect which tracks the next prepare adds.
        return tracks;
    }

    public boolean[] getSelection() {
        return player.getEnabledStates();
    }

    public void selectTrack(int position) {
        player.enableTrack(position);
    }

    public void deselectTrack(int position) {
        player.disableTrack(position);
    }

    public void prepare() {
        try {
            // Track i goes to player index i, so selection positions match positions in the track
            // list.
            for (int i = 0; i< tracks.size(); i++) {
                player.addTrack(i, tracks.get(i).file);
            }
            player.prepare();
            prepared = true;
            listener.onPrepared();
            // Auto-play is read only here, so changing it after prepare takes effect only at the
            // next prepare.
            if (autoPlay) {
                start();
            }
        } catch (IOException e) {
            // On failure the flag is cleared after the error event, so start will refuse until a
            // later prepare succeeds.
            listener.onError(e.getMessage());
            prepared = false;
        }
    }

    public void start() {
        if (isPrepared()) {
            player.start();
            listener.onStarted();
            return;
        }
        listener.onError("MediaPlayer can not be started if it is not prepared.");
    }

    public void pause() {
        if (isPrepared() && isPlaying()) {
            player.pause();
            paused = true;
            listener.onPaused();
        } else {
            listener.onError("MediaPlayer can not be paused if not prepared or started.");
        }
    }

    private void stopPlayback() {
        // Reset and release call this only while playing, so the error branch is reached there
        // only if the player plays while the prepared flag is false.
        if (isPrepared() && isPlaying()) {
            player.stop();
            return;
        }
        listener.onError("MediaPlayer can not be stopped if it is not prepared or started.");
    }

    public void reset() {
        // Unlike release, reset keeps the track list, so prepare can be called again with the same
        // tracks.
        if(isPlaying()) stopPlayback();
        prepared = false;
        paused = false;
        player.reset();
    }

    public void release() {
        if(isPlaying()) stopPlayback();
        prepared = false;
        paused = false;
        clearTracks();
        player.release();
    }

    public boolean isPlaying() {
        Log.d(TAG, "isPlaying() : " + player.isPlaying());
        return player.isPlaying();
    }

    public boolean isPrepared() {
        Log.d(TAG, "isPrepared() : " + prepared);
        return prepared;
    }

    public int getDuration() {
        Log.d(TAG, "getDuration() : " + player.getDuration());
        return player.getDuration();
    }

    public int getCurrentPosition() {
        Log.d(TAG, "getCurrentPosition() : " + player.getCurrentPosition());
        return player.getCurrentPosition();
    }

    /**
     * No prepared check is made here, unlike start and pause.
     */
    public void seekTo(int value) {
        Log.d(TAG, "seekTo(" + value + ")");
        player.seekTo(value);
    }

    public void addTracks(List<Track> tracks) {
        this.tracks.addAll(tracks);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
