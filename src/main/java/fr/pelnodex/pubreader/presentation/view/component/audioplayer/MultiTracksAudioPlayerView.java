/*
 * Shows and drives a playlist player: title, play/pause button, seek bar in thousandths of the
 * duration, elapsed/total time, close button, add-to-slideshow button and a popup track list shown
 * by showTrackSelector. setController registers ViewPlayerListener on the controller and
 * refreshes; refresh, updatePlayButton and updateProgress redraw from the controller's state,
 * while togglePlayback and the media keys change it. The popup is built once in initViews, bound
 * to the controller each time it opens, and dismissed on close or when the view is detached. close
 * pauses and releases the controller and then calls the CloseListener given to setOnCloseListener.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.presentation.view.adapter.TrackSelectorAdapter;

import java.util.Formatter;
import java.util.Locale;

public class MultiTracksAudioPlayerView extends FrameLayout {

    static final String TAG = MultiTracksAudioPlayerView.class.getSimpleName();

    Context context;

    /**
     * Null until setController; while null, refresh blanks the title and disables the track and
     * play controls.
     */
    PlaylistPlayer controller;

    private View rootView = this;
    private ImageButton playPauseButton;
    private ProgressBar seekBar;
    private StringBuilder formatBuilder;
    private Formatter formatter;

    ImageButton showTracksButton;
    private ImageButton closeButton;

    PopupWindow tracksPopup;
    private ListView trackList;
    TrackSelectorAdapter trackAdapter;

    private TextView titleView;
    TextView timeView;

    /**
     * When true, updateProgress returns 0 without touching the bar or the time text.
     */
    boolean userSeeking;

    Handler progressHandler = new MultiTrackProgressHandler(this);

    private OnClickListener showTracksClickListener = new ToggleClickListener(this);
    private OnClickListener playPauseClickListener = new PlayClickListener(this);
    private OnClickListener closeClickListener = new SkipClickListener(this);
    private SeekBar.OnSeekBarChangeListener seekListener = new MultiTrackSeekBarListener(this);
    private PlaylistPlayer.PlayerListener controllerListener = new ViewPlayerListener(this);

    public interface CloseListener {
        public void onClose();
    }

    String href;

    /**
     * Must be set before close runs, which calls it without a null check.
     */
    CloseListener closeListener;

    public MultiTracksAudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initViews();
    }

    public MultiTracksAudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    public MultiTracksAudioPlayerView(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * Definit le gestionnaire appele lors du click de fermeture.
     */
    public void setOnCloseListener(CloseListener l) {
        closeListener = l;
    }

    /**
     * Registers the view's listener on the controller, then redraws title, buttons, progress and
     * track button from it.
     */
    public void setController(PlaylistPlayer controller) {
        this.controller = controller;
        this.controller.addListener(controllerListener);

        refresh();
    }

    private void initViews() {
        // Two layouts are inflated: the bar itself, added as this view's child, and the track
        // selector, used only as the popup's content.
        View view = inflate(context, R.layout.multi_track_audio_player, null);

        showTracksButton = (ImageButton) view.findViewById(R.id.show_list_of_track);
        if (showTracksButton != null) {
            showTracksButton.setOnClickListener(showTracksClickListener);
        }

        View popup = inflate(getContext(), R.layout.multi_track_selector, null);

        // Create the pop up window
        tracksPopup = new PopupWindow(getContext());
        tracksPopup.setContentView(popup);

        // Set content width and height
        tracksPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        tracksPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Closes the pop window when touch outside of it - when looses focus
        tracksPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        tracksPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        tracksPopup.setOutsideTouchable(true);
        tracksPopup.setFocusable(true);
        tracksPopup.setBackgroundDrawable(new BitmapDrawable());

        trackList = (ListView) popup.findViewById(R.id.track_list);
        trackAdapter = new TrackSelectorAdapter(getContext());
        trackList.setAdapter(trackAdapter);
        // Rows are bound to a controller later, in showTrackSelector, since none exists while the
        // views are built.
        trackList.setOnItemClickListener(new TrackClickListener(this));

        playPauseButton = (ImageButton) view.findViewById(R.id.media_play_pause_button);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(playPauseClickListener);
        }

        closeButton = (ImageButton) view.findViewById(R.id.media_close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(closeClickListener);
        }

        ImageButton addToSlideshowButton = (ImageButton) view.findViewById(R.id.media_add_to_slideshow);
        if (addToSlideshowButton != null) {
            // The reader manager is asked to open embedded resources only when this layout
            // provides the button, which is then made visible and wired.
            ServiceLocator.getReaderManager().openEmbeddedResources();
            addToSlideshowButton.setVisibility(View.VISIBLE);
            addToSlideshowButton.setOnClickListener(new PlaylistClickListener(this));
        }

        seekBar = (SeekBar) view.findViewById(R.id.media_seekbar);
        if (seekBar != null) {
            if (seekBar instanceof SeekBar) {
                SeekBar bar = (SeekBar) seekBar;
                bar.setOnSeekBarChangeListener(seekListener);
            }
            // A range of 0 to 1000 makes progress a thousandth of the duration, as updateProgress
            // computes it.
            seekBar.setMax(1000);
        }
        timeView = (TextView) view.findViewById(R.id.media_playback_time);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        titleView = (TextView) view.findViewById(R.id.media_title_textview);
        // The layout must contain this title view, used here and in refresh without a null check.
        titleView.setText("");

        addView(view);
    }

    final void refresh() {
        if (controller != null) {
            titleView.setText(controller.getTitle());

            updatePlayButton();
            updateProgress();

            showTracksButton.setClickable(true);
            showTracksButton.setEnabled(true);
            // The track button is shown only for two or more tracks; with one track or none it is
            // GONE, though still clickable and enabled.
            if (controller.getTracks().size() > 1) {
                showTracksButton.setVisibility(VISIBLE);
            } else {
                showTracksButton.setVisibility(GONE);
            }
        } else {
            // Without a controller the title is blanked and the track button hidden and disabled,
            // so the selector cannot be opened.
            titleView.setText("");
            showTracksButton.setClickable(false);
            showTracksButton.setEnabled(false);
            showTracksButton.setVisibility(GONE);
        }
    }

    // ---------------------------------------
    // Gestion du play pause
    // ---------------------------------------

    final void updatePlayButton() {
        if (rootView != null && playPauseButton != null) {
            // Without a controller the button shows the play image and is disabled, so it ignores
            // clicks.
            if (controller != null) {
                if (controller.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.media_pause_button);
                } else {
                    playPauseButton.setImageResource(R.drawable.media_play_button);
                }
                playPauseButton.setEnabled(true);
            } else {
                playPauseButton.setImageResource(R.drawable.media_play_button);
                playPauseButton.setEnabled(false);
            }
        }
    }

    final void togglePlayback() {
        if (controller != null) {
            if (controller.isPlaying()) {
                controller.pause();
            } else if (controller.isPrepared()) {
                controller.start();
            }

            // Rafraichir l'UI
            refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The popup is dismissed when the view leaves its window so it does not stay on screen
        // anchored to a detached button.
        if (tracksPopup != null && tracksPopup.isShowing()) {
            tracksPopup.dismiss();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    final String formatTime(int duration) {
        // Milliseconds are truncated to whole seconds: 59999 prints 00:59 and 3600000 prints
        // 1:00:00; the shared builder is emptied first so results do not pile up.
        int totalSeconds = duration / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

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
        if (controller != null && !userSeeking) {
            int position = 0;
            int duration = 0;

            if (controller.isPrepared()) {
                position = controller.getCurrentPosition();
                duration = controller.getDuration();
                if (seekBar != null && duration > 0) {
                    // Both bars use thousandths: position 45000 of 180000 gives 1000 * 45000 /
                    // 180000 = 250, and percent 25 times 10 also gives 250.
                    long pos = 1000L * position / duration;
                    int percent = 100 * position / duration;
                    seekBar.setProgress((int) pos);
                    seekBar.setSecondaryProgress(percent * 10);
                }
            }

            if (timeView != null) {
                // An unprepared controller leaves both values at 0, shown as 00:00 / 00:00.
                timeView.setText(String.format(formatTime(position) + " / " + formatTime(duration)));
            }
            // The returned position can serve to align the next progress tick.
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
            // The play, stop and pause branches use controller directly, so setController must
            // have run before key events reach this view.
            if (uniqueDown && !controller.isPlaying()) {
                controller.start();
                updatePlayButton();
            }
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            // Stop is handled like pause: the controller is paused, not released.
            if (uniqueDown && controller.isPlaying()) {
                controller.pause();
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
        // Each child control is set on its own, as the enabled state of the layout does not reach
        // its children.
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (showTracksButton != null) {
            showTracksButton.setEnabled(enabled);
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

    /**
     * Affiche la liste des pistes sous le bouton de selection.
     */
    final void showTrackSelector() {
        // The adapter gets the current controller each time the list opens, so its rows follow the
        // latest setController.
        trackAdapter.setPlayer(controller);
        tracksPopup.showAsDropDown(showTracksButton);
        showTracksButton.setActivated(false);
        tracksPopup.setOnDismissListener(new DismissListener(this));
    }

    /**
     * Ferme la liste des pistes, arrete la lecture et previent le gestionnaire de fermeture.
     */
    final void close() {
        // The popup goes first, playback is paused before release, and the close listener is told
        // last, once the controller is released.
        if (tracksPopup != null && tracksPopup.isShowing()) {
            tracksPopup.dismiss();
        }
        if (controller != null) {
            if (controller.isPlaying()) {
                controller.pause();
            }
            controller.release();
        }
        closeListener.onClose();
    }
}
