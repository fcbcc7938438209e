/*
 * Downloads a list of audio URLs on a background thread into the app's cache folder, one temporary
 * file per URL, and builds a Track for each copy that succeeds. The listener gets
 * onAudioPreparationStarted on the UI thread before any work starts. It receives the track list on
 * the UI thread at the end. That list is empty when no source was given or when no copy succeeded.
 */
package fr.pelnodex.pubreader.presentation.view.task;

import android.content.Context;
import android.os.AsyncTask;

import fr.pelnodex.pubreader.presentation.view.component.audioplayer.Track;
import fr.pelnodex.pubreader.storage.PathUtils;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies each audio source URL into a cache file and hands the resulting tracks, in source order,
 * to the listener. A source that cannot be read is left out.
 */
public final class AudioPreparationTask extends AsyncTask<String, Void, List<Track>> {

    public interface AudioPreparationListener {
        void onAudioPreparationStarted();

        void onAudioPreparationFinished(List<Track> tracks);
    }

    private final Context context;
    private final AudioPreparationListener listener;

    public AudioPreparationTask(Context context, AudioPreparationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onAudioPreparationStarted();
    }

    @Override
    protected List<Track> doInBackground(String... sources) {
        List<Track> tracks = new ArrayList<>();
        for (String source : sources) {
            String name = PathUtils.lastSegment(source, "/");
            try {
                // The name becomes the file suffix, so a name of a.mp3 gives a file such as
                // track<random>-a.mp3, which keeps the extension.
                File file = File.createTempFile("track", "-" + name, context.getCacheDir());
                // Removal is only requested for when the runtime exits normally.
                file.deleteOnExit();
                if (StorageUtils.copy(new URL(source).openConnection().getInputStream(), file)) {
                    // A copy that reports failure adds no track, so the list can hold fewer tracks
                    // than there were sources.
                    tracks.add(new Track(name, file, source));
                }
            } catch (IOException e) {
                // A failure here, including a malformed URL, skips only this source and the loop
                // goes on.
                e.printStackTrace();
            }
        }
        return tracks;
    }

    @Override
    protected void onPostExecute(List<Track> tracks) {
        listener.onAudioPreparationFinished(tracks);
    }
}
