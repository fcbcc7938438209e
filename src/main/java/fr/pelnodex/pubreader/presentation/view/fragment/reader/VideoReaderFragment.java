/*
 * Plays one video file served by the local HTTP server, under a control bar that fades out. The
 * file path comes from the data URI in the arguments, and onResume starts a RemoteMediaLoadTask
 * for it while currentSrc is empty. Two handlers keep time: hideHandler reposts
 * ProgressUpdateRunnable every 100 ms to follow playback, and handler runs the hide task 3 seconds
 * after the latest showControls. The seek bar callbacks stop the progress loop during a drag and
 * restart it on release. The position and playing flag are saved and read back across recreation.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.reader.LocalServer;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.storage.ContentLoader;
import fr.pelnodex.pubreader.storage.IntentFactory;

public class VideoReaderFragment extends NavigableFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    static final String TAG = "eq";
    VideoView videoView;
    ImageView overlayImage;
    String videoPath;
    Toolbar toolbar;
    TextView nameText;
    TextView timeText;
    SeekBar seekBar;
    /**
     * Empty until the media is loaded; while it is empty, onResume starts a load and the play
     * button does nothing.
     */
    String currentSrc = "";
    /**
     * Position in milliseconds, read back from saved state in onActivityCreated.
     */
    int seekTime = 0;
    boolean playing = false;
    /**
     * hideHandler carries the 100 ms progress loop; handler carries the delayed hide-controls
     * task.
     */
    Handler hideHandler = new Handler();
    Handler handler = new Handler();
    Runnable hideControlsRunnable;
    GestureDetector gestureDetector;
    View.OnTouchListener touchListener;
    private View resourceContainer;
    private ImageView playButton;
    private ImageView closeButton;
    private ImageView addToSlideshowButton;
    private Runnable progressRunnable = new ProgressUpdateRunnable(this);

    /**
     * The fragment is not attached yet, so getActivity() returns null here and the gesture
     * detector is built with a null context.
     */
    public VideoReaderFragment() {
        hideControlsRunnable = new HideControlsRunnable(this);
        gestureDetector = new GestureDetector(getActivity(), new VideoGestureListener(this));
        touchListener = new VideoTouchListener(this);
    }

    public static VideoReaderFragment newInstance(Intent intent) {

        VideoReaderFragment videoReaderFragment = new VideoReaderFragment();
        videoReaderFragment.setArguments(IntentFactory.toBundle(intent));
        return videoReaderFragment;
    }

    /**
     * Marks the instance as part of a slideshow. onCreateView then hides the add-to-slideshow and
     * close buttons and skips the first auto-hide.
     */
    public static VideoReaderFragment newSlideshowInstance(String videoPath) {

        Intent i = new Intent();
        i.setData(Uri.parse(videoPath));
        i.putExtra("is_in_slideshow", true);

        VideoReaderFragment videoReaderFragment = new VideoReaderFragment();
        videoReaderFragment.setArguments(IntentFactory.toBundle(i));
        return videoReaderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = IntentFactory.toIntent(getArguments());

        Uri data = intent.getData();
        // Only the path part of the URI is kept; onResume appends it to the local server address.
        videoPath = data.getPath();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View videoView = inflater.inflate(R.layout.fragment_reader_video, container, false);

        resourceContainer = videoView.findViewById(R.id.resourceViewContainer);
        this.videoView = (VideoView) videoView.findViewById(R.id.resourceViewView);
        overlayImage = (ImageView) videoView.findViewById(R.id.ivVideoOverlayImage);
        contentLayout = (RelativeLayout) videoView.findViewById(R.id.noAnnotationMessage);
        toolbar = (Toolbar) videoView.findViewById(R.id.rlVideoControls);
        playButton = (ImageView) videoView.findViewById(R.id.ivVideoPlay);
        closeButton = (ImageView) videoView.findViewById(R.id.ivVideoClose);
        addToSlideshowButton = (ImageView) videoView.findViewById(R.id.addToSlideshow);
        nameText = (TextView) videoView.findViewById(R.id.tvVideoName);
        timeText = (TextView) videoView.findViewById(R.id.tvVideoTime);
        seekBar = (SeekBar) videoView.findViewById(R.id.sbVideoSeekbar);

        // Click
        resourceContainer.setOnTouchListener(touchListener);
        playButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);


        boolean isInSlideshowMode = getArguments() != null && getArguments().getBoolean("is_in_slideshow", false);

        ServiceLocator.getReaderManager().isTeacherEdition();
        if (!isInSlideshowMode){
            addToSlideshowButton.setVisibility(View.VISIBLE);
            addToSlideshowButton.setOnClickListener(new AddToSlideshowClickListener(VideoReaderFragment.this));
        } else {
            addToSlideshowButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
        this.seekBar.setOnSeekBarChangeListener(this);
        // The seek bar uses a 0 to 100 range until restored state or the progress loop sets the
        // duration in milliseconds as its max.
        this.seekBar.setProgress(0);
        this.seekBar.setMax(100);
        // Outside slideshows, the bar hides 3 seconds after the view is built.
        if (!isInSlideshowMode)
        handler.postDelayed(hideControlsRunnable, 3000);

        return videoView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.videoView != null) {
            int seekTime = this.videoView.getCurrentPosition();
            int maxTime = this.videoView.getDuration();
            // A video saved at its end, where the position equals the duration, is stored as 0 so
            // it restarts from the beginning.
            if (seekTime == maxTime) {
                outState.putInt("seektime", 0);
            } else {
                outState.putInt("seektime", seekTime);
            }
            outState.putInt("maxtime", maxTime);
            outState.putBoolean("isplaying", playing);
        }

        // Runs after playing was saved, so the saved flag keeps the state from before this pause.
        onVideoPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore the media state
        if (savedInstanceState != null) {
            // Restored values go only into the fields and the seek bar; onCreateView has already
            // run, so seekBar is set.
            this.seekTime = savedInstanceState.getInt("seektime");
            int maxTime = savedInstanceState.getInt("maxtime");
            this.playing = savedInstanceState.getBoolean("isplaying");

            this.seekBar.setMax(maxTime);
            this.seekBar.setProgress(this.seekTime);
        }
    }

    final void scheduleProgressUpdate() {

        this.hideHandler.postDelayed(this.progressRunnable, 100);
    }

    /**
     * Cancels any pending hide. An invisible bar fades back in, and FadeAnimationListener handles
     * the end of the fade. A bar already showing has its hide pushed to 3 seconds after this call,
     * so each interaction keeps it up longer.
     */
    final void showControls() {

        this.handler.removeCallbacks(this.hideControlsRunnable);

        if (this.toolbar != null && this.toolbar.getVisibility() == View.INVISIBLE) {
            this.toolbar.animate().alpha(1).setListener(new FadeAnimationListener(this));
        } else {
            this.handler.postDelayed(this.hideControlsRunnable, 3000);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags seek the video. The progress loop's own setProgress calls arrive with
        // fromUser false, so the loop's ticks never seek.
        if (fromUser) {

            this.hideHandler.removeCallbacks(this.progressRunnable);


            this.videoView.seekTo(progress);
            // The loop was just removed, so the bar and the time are refreshed here from the new
            // position.
            this.seekBar.setProgress(this.videoView.getCurrentPosition());
            this.seekBar.setMax(this.videoView.getDuration());
            this.timeText.setText(ContentLoader.formatProgress(this.videoView));


            this.showControls();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Stops the loop while the thumb is held, so ticks do not move it under the finger.
        this.hideHandler.removeCallbacks(this.progressRunnable);
        this.showControls();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restart calling runnable
        this.hideHandler.removeCallbacks(this.progressRunnable);
        this.videoView.seekTo(this.seekBar.getProgress());

        // The removal above leaves only one copy of the loop queued when it is posted again.
        scheduleProgressUpdate();
        this.showControls();
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        if (currentSrc.equals("")) {
            // The stored path is appended, after a slash, to the loopback address at
            // LocalServer.PORT.
            String src = "http://127.0.0.1:" + LocalServer.PORT + "/" + videoPath;

            new RemoteMediaLoadTask(this, src).execute(src);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The action bar hidden in onResume comes back once the video leaves the screen.
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both tasks touch this layout's views, so they are cancelled when the view is destroyed.
        this.hideHandler.removeCallbacks(this.progressRunnable);
        this.handler.removeCallbacks(this.hideControlsRunnable);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.ivVideoPlay) {
            // Play and pause act only once currentSrc is set. Pausing also pauses the VideoView,
            // and starting begins playback and restarts the progress loop.
            if (!this.currentSrc.equals("")) {
                if (this.playing) {
                    this.onVideoPause();
                    this.videoView.pause();
                } else {
                    this.onPlay();
                    this.videoView.start();
                    this.scheduleProgressUpdate();
                }
            }
        } else if (view.getId() == R.id.ivVideoClose) {
            // Close finishes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }

    /**
     * Records the playing state and swaps the icon; this and onVideoPause both call showControls,
     * which restarts the hide timer.
     */
    final void onPlay() {
        this.playing = true;
        this.playButton.setImageResource(R.drawable.bar_video_pause);
        this.overlayImage.setVisibility(View.GONE);
        this.showControls();
    }

    final void onVideoPause() {
        this.playing = false;
        this.playButton.setImageResource(R.drawable.bar_video_play);
        this.showControls();
    }

    /**
     * Fades the bar to full transparency, and HideControlsAnimationListener handles the end of the
     * fade. Nothing happens when the toolbar has not been bound.
     */
    static void hideControls(VideoReaderFragment fragment) {
        Toolbar toolbar = fragment.toolbar;
        if (toolbar != null) {
            toolbar.animate().alpha(0.0F).setListener(new HideControlsAnimationListener(fragment));
        }
    }

    /**
     * The listener carries the replay flag; a VideoView keeps a single completion listener, so
     * each call replaces the previous one.
     */
    static void listenForCompletion(VideoReaderFragment fragment, boolean replay) {
        fragment.videoView.setOnCompletionListener(new MediaCompletionListener(fragment, replay));
    }
}
