/*
 * Wraps one MediaPlayer behind a prepared flag and reports results and misuse to registered
 * PlaybackListener objects instead of through return values. The expected order is setDataSource,
 * prepare, then play, with pause and stop only while playing; out-of-order calls send onError and
 * change nothing. Events flow through the listener field, a PlaybackListenerBroadcaster that loops
 * over listeners, and MediaPlayer's completion and seek callbacks join the same path through
 * CompletionListener and SeekCompletionListener. reset returns the player to the unprepared state
 * for reuse, while release frees the MediaPlayer.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayer {

    static final String TAG = AudioPlayer.class.getSimpleName();

    public interface PlaybackListener {
        public void onPrepared();

        public void onStart();

        public void onPause();

        public void onSeekComplete();

        public void onCompletion();

        public void onError(String message);
    }

    private MediaPlayer mediaPlayer;

    private String dataSource;
    private boolean prepared;
    private boolean paused;

    /**
     * Every notification goes through this broadcaster, which forwards it to each entry of
     * listeners; with no listener registered, events and errors are silently dropped.
     */
    PlaybackListener listener = new PlaybackListenerBroadcaster(this);

    List<PlaybackListener> listeners = new ArrayList<>();

    public AudioPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        mediaPlayer.setOnSeekCompleteListener(new SeekCompletionListener(this));

        // reset runs last so a new player starts with both flags false and the MediaPlayer in its
        // Idle state.
        reset();
    }

    /**
     * Ajout d'un observateur sur le lecteur.
     */
    public final void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    /**
     * Reinitialise le lecteur.
     */
    public final void reset() {
        if (isPlaying()) {
            stop();
        }
        this.prepared = false;
        this.paused = false;
        mediaPlayer.reset();
    }

    /**
     * Release the player.
     */
    public final void release() {
        if (isPlaying()) {
            stop();
        }
        this.prepared = false;
        this.paused = false;
        mediaPlayer.release();
    }

    //
    //---------------------------------------------------------------
    // Configuration du player
    //---------------------------------------------------------------
    //

    public final void setDataSource(final String dataSource) {
        // The path is only stored here and reaches MediaPlayer in prepare, which MediaPlayer
        // accepts only from its Idle state, so switching media needs reset before the next
        // prepare.
        if (!isPlaying()) {
            this.dataSource = dataSource;
        }
        else {
            listener.onError("Can't set the data source while playing.");
        }
    }

    //
    //---------------------------------------------------------------
    // Methode de lecture
    //---------------------------------------------------------------
    //

    public final void prepare() {
        try {
            mediaPlayer.setDataSource(dataSource);
            // This prepare is synchronous and blocks the calling thread until the media is ready;
            // prepared becomes true only once it returns.
            mediaPlayer.prepare();
            prepared = true;
            listener.onPrepared();
        } catch (IOException exception) {
            listener.onError(exception.getMessage());
            prepared = false;
        }
    }

    public final void play() {
        if (isPrepared()) {
            mediaPlayer.start();
            listener.onStart();
        } else {
            listener.onError("MediaPlayer can not be started if it is not prepared.");
        }
    }

    public final void pause() {
        if (isPrepared() && isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            listener.onPause();
        } else {
            listener.onError("MediaPlayer can not be paused if not prepared or started.");
        }
    }

    public final void stop() {
        if (isPrepared() && isPlaying()) {
            mediaPlayer.stop();
            // A stopped MediaPlayer must be prepared again before it can start, so prepared is
            // cleared and play reports an error until reset and prepare run again.
            prepared = false;
        } else {
            listener.onError("MediaPlayer can not be stopped if it is not prepared or started.");
        }
    }

    //
    //---------------------------------------------------------------
    // Informations sur la lecture
    //---------------------------------------------------------------
    //

    public final boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public final boolean isPrepared() {
        return prepared;
    }

    public final int getDuration() {
        return mediaPlayer.getDuration();
    }

    public final int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    //
    //---------------------------------------------------------------
    // media cursor navigation
    //---------------------------------------------------------------
    //

    public final void seekTo(final int milliseconds) {
        // Seeking completes asynchronously; the end is signalled by SeekCompletionListener as
        // onSeekComplete to every listener.
        mediaPlayer.seekTo(milliseconds);
    }
}
