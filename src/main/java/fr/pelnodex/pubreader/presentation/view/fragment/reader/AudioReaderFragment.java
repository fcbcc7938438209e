package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.reader.LocalServer;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.PlaylistPlayer;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.Track;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.presentation.view.task.AudioPreparationTask;
import fr.pelnodex.pubreader.presentation.view.task.AudioStreamTask;
import fr.pelnodex.pubreader.storage.IntentFactory;

import java.util.List;

/**
 * Fragment playing the audio of a slide.
 */
public class AudioReaderFragment extends NavigableFragment implements AudioPreparationTask.AudioPreparationListener,
                                                                      AudioStreamTask.AudioStreamListener {
    static final String TAG2 = AudioReaderFragment.class.getSimpleName();
    /**
     * Container for audio player control
     */
    private MultiTracksAudioPlayerView audioPlayerView;
    /**
     * The controller for multi tracks audio player
     */
    private PlaylistPlayer playerController;

    /**
     * Static constructor for this Fragment.
     * @param slideId  slide id
     * @param audioTitle the audio title
     * @return this fragment for this slide and the audio title
     */
    public static AudioReaderFragment newInstance(final String slideId, final String audioTitle) {
        // The slide id is parsed as a URI and kept as the intent data. onCreateView later appends
        // its path to the local server address.
        final Intent intent = new Intent();

        // The data attribute holds the path of the audio slide
        intent.setData(Uri.parse(slideId));
        intent.putExtra("audio_title", audioTitle);
        final AudioReaderFragment f = new AudioReaderFragment();
        // Arguments hold a bundle built from the intent, so IntentFactory.fromBundle can rebuild
        // the intent and its data.
        f.setArguments(IntentFactory.toBundle(intent));
        return f;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment is paused.
        playerController.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is paused before it is released. playerController is assigned in
        // onCreateView.
        playerController.pause();
        playerController.release();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_reader_audio, container, false);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.noAnnotationMessage);

        // The add to slideshow button is not shown here
        rootView.findViewById(R.id.media_add_to_slideshow).setVisibility(View.GONE);
        // Also the close button is also not shown
        rootView.findViewById(R.id.media_close_button).setVisibility(View.GONE);

        audioPlayerView = (MultiTracksAudioPlayerView) rootView.findViewById(R.id.media_multi_tracks_audio_player);
        playerController = new PlaylistPlayer(getActivity());
        audioPlayerView.setController(playerController);

        // The controller is reset and emptied before any tracks arrive, because onAudioPreparationFinished appends
        // to the existing list.
        playerController.reset();
        playerController.clearTracks();
        playerController.setTitle(getArguments().getString("audio_title"));

        // Launch the AsyncTask that reads the slide from the local HTTP server
        new AudioStreamTask(this).execute("http://127.0.0.1:" + LocalServer.PORT + "/" + IntentFactory.fromBundle
        (getArguments()).getData().getPath());

        // Track swipes over the audio component
        final GestureDetector gd = new GestureDetector(getActivity(), new AudioGestureListener(this));
        // Touches on the content frame go through the gesture detector, so swipes can move between
        // slides.
        rootView.findViewById(R.id.content_frame).setOnTouchListener(new AudioTouchListener(this, gd));

        return rootView;
    }

    @Override
    public final void onAudioPreparationStarted() {
        // The controls stay disabled until onAudioPreparationFinished enables them again.
        audioPlayerView.setEnabled(false);
    }

    @Override
    public final void onAudioPreparationFinished(final List<Track> tracks) {
        // Tracks are appended, then the player is prepared before the controls are enabled.
        playerController.addTracks(tracks);
        playerController.prepare();
        audioPlayerView.setEnabled(true);
    }

    @Override
    public final void onOpenAudio(final String id, final boolean willHideOtherSlides, final List<String>
    resources, final String actionId) {
        // Only the resources list is used here; the list becomes the array of task parameters.
        new AudioPreparationTask(getActivity(), this).execute(resources.toArray(new String[resources.size()]));
    }
}
