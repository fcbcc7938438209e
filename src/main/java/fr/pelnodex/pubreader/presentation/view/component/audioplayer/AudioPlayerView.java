/*
 * Shows a single AudioPlayer as a play/pause button, a seek bar measured in thousandths of the
 * duration and an elapsed/total time label. setController registers ViewPlaybackListener on the
 * player, and its callbacks redraw the view and start or stop ProgressHandler's ticks, each of
 * which calls updateProgress. The button and the play/pause, headset and space keys go through
 * togglePlayback, while SeekBarListener seeks during drags and the userSeeking flag suspends
 * automatic updates. refresh is the common redraw of button and progress.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import java.util.Formatter;
import java.util.Locale;

public class AudioPlayerView extends FrameLayout {

    static final String TAG = AudioPlayerView.class.getSimpleName();

    private Context context;

    AudioPlayer player;

    private View rootView;
    private ImageButton playPauseButton;
    private ProgressBar seekBar;
    private StringBuilder formatBuilder;
    private Formatter formatter;

    TextView timeView;

    /**
     * True while the user drags the seek bar; updateProgress then returns 0 without touching the
     * bar or the time text.
     */
    boolean userSeeking;

    /**
     * Carries the what-1 ticks that redraw progress while playing; ViewPlaybackListener starts
     * them and the seek bar listener removes and restarts them around a drag.
     */
    Handler progressHandler = new ProgressHandler(this);

    private View.OnClickListener playPauseClickListener = new PlayPauseClickListener(this);
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);
    private AudioPlayer.PlaybackListener playerListener = new ViewPlaybackListener(this);

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rootView = this;
        this.context = context;

        initViews();
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = this;
        this.context = context;

        initViews();
    }

    public AudioPlayerView(Context context) {
        super(context);
        rootView = this;
        this.context = context;

        initViews();
    }

    /**
     * Must run before the view is driven, because refresh, updatePlayButton and the media key
     * branches use player without a null check.
     */
    public void setController(AudioPlayer player) {
        this.player = player;
        this.player.addListener(playerListener);

        refresh();
    }

    /**
     * Initialise l'affichage de la vue des controle de la lecture
     */
    private void initViews() {
        // Inflated without a parent and then added as the single child of this FrameLayout.
        View view = inflate(context, R.layout.audio_player, null);

        playPauseButton = (ImageButton) view.findViewById(R.id.media_play_pause_button);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(playPauseClickListener);
        }

        seekBar = (SeekBar) view.findViewById(R.id.media_seekbar);
        if (seekBar != null) {
            if (seekBar instanceof SeekBar) {
                SeekBar bar = (SeekBar) seekBar;
                bar.setOnSeekBarChangeListener(seekListener);
            }
            // A range of 0 to 1000 makes progress a thousandth of the duration, the unit
            // updateProgress and SeekBarListener both use.
            seekBar.setMax(1000);
        }
        timeView = (TextView) view.findViewById(R.id.media_playback_time);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        addView(view);
    }

    final void refresh() {
        updatePlayButton();
        updateProgress();
    }

    // ---------------------------------------
    // Gestion du play pause
    // ---------------------------------------

    final void updatePlayButton() {
        if (rootView != null && playPauseButton != null) {
            if (player.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.book_pause_button);
            } else {
                playPauseButton.setImageResource(R.drawable.book_play_button);
            }
        }
    }

    final void togglePlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else if (player.isPrepared()) {
                player.play();
            }

            // Rafraichir l'UI
            refresh();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    final String formatTime(int duration) {
        // Milliseconds are truncated to whole seconds: 3725000 gives 3725 s, so 1 h, 62 % 60 = 2
        // min and 5 s, printed 1:02:05; 125000 gives 02:05 with no hour field.
        int totalSeconds = duration / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to the shared builder, so it is emptied first; otherwise each
        // result would also contain every earlier one.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    // ---------------------------------------
    // SeekBar
    // ---------------------------------------
    final int updateProgress() {
        if (player != null && !userSeeking) {
            int position = 0;
            int duration = 0;

            if (player.isPrepared()) {
                position = player.getCurrentPosition();
                duration = player.getDuration();
                if (seekBar != null && duration > 0) {
                    // Both bars use thousandths: position 30000 of 120000 gives 1000 * 30000 /
                    // 120000 = 250, and percent 25 times 10 also gives 250, only at whole-percent
                    // precision.
                    long pos = 1000L * position / duration;
                    int percent = 100 * position / duration;
                    seekBar.setProgress((int) pos);
                    seekBar.setSecondaryProgress(percent * 10);
                }
            }

            if (timeView != null) {
                // Before preparation position and duration stay 0, so the label reads 00:00 /
                // 00:00.
                timeView.setText(String.format(formatTime(position) + " / " + formatTime(duration)));
            }
            // The position returned lets ProgressHandler align its next tick.
            return position;
        } else {
            return 0;
        }
    }

    // ---------------------------------------
    // Gestion de la touche play pause
    // ---------------------------------------

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN acts, so key repeats and the matching ACTION_UP are consumed
        // without toggling again.
        boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayback();
                if (playPauseButton != null) {
                    playPauseButton.requestFocus();
                }
            }
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !player.isPlaying()) {
                player.play();
                updatePlayButton();
            }
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && player.isPlaying()) {
                player.pause();
                updatePlayButton();
            }
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // don't handle these
            handled = super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and menu return true without any action, so they count as handled by this view.
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Child controls are set one by one because enabling a FrameLayout does not cascade to its
        // children.
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

}
