/*
 * Fetches an HTML page over HTTP on a background thread, parses it with ContentLoader.parseAudio
 * and resolves each audio source against the page URL. The href is stored in doInBackground and
 * read back in onPostExecute on the UI thread, which calls the listener with autoplay set to
 * false. When the page cannot be read or parsed, the listener is never called.
 */
package fr.pelnodex.pubreader.presentation.view.task;

import android.os.AsyncTask;

import fr.pelnodex.pubreader.storage.ContentLoader;
import fr.pelnodex.pubreader.storage.ContentLoader.AudioInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an audio page from the local server and hands its title and audio sources to the listener.
 * params[0] is the page URL; the optional params[1] is the href of the resource, given back as is.
 */
public final class AudioStreamTask extends AsyncTask<String, Void, AudioInfo> {

    public interface AudioStreamListener {
        void onOpenAudio(String title, boolean autoplay, List<String> sources, String href);
    }

    private final AudioStreamListener listener;
    private String href;

    public AudioStreamTask(AudioStreamListener listener) {
        this.listener = listener;
    }

    @Override
    protected AudioInfo doInBackground(String... params) {
        String pageUrl = params[0];
        // Without a second parameter, the page URL itself is given back as the href. params must
        // hold at least the page URL, or this throws ArrayIndexOutOfBoundsException.
        href = params.length > 1 ? params[1] : pageUrl;
        InputStream input = null;
        try {
            input = new URL(pageUrl).openConnection().getInputStream();
            // The whole body is buffered before decoding, so a UTF-8 character split across two
            // 1024-byte reads is still decoded correctly.
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                html.write(buffer, 0, bytesRead);
            }
            AudioInfo audio = ContentLoader.parseAudio(html.toString("UTF-8"));
            if (audio != null) {
                // The sources are relative to the page, e.g. "../audio/a.mp3".
                List<String> sources = new ArrayList<>();
                for (String source : audio.getSources()) {
                    sources.add(ContentLoader.resolvePath(pageUrl, source));
                }
                // The resolved list replaces the parsed one, so getSources returns the resolved
                // URLs from here on.
                audio.setSources(sources);
            }
            return audio;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Errors on close are dropped, so they cannot replace the result already returned.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    @Override
    protected void onPostExecute(AudioInfo audio) {
        if (audio != null) {
            listener.onOpenAudio(audio.getTitle(), false, audio.getSources(), href);
        }
    }
}
