/*
 * Declares the listener that opens local resources, external URLs and audio requested by the
 * bridge.
 */
package fr.pelnodex.pubreader.reader.script.callback;

public interface ResourceCallbacks {
    interface ResourceListener {
        void onOpenResource(String absolutePath, String mimetype);

        void onOpenExternalResource(String url);

        void onOpenAudio(String mediaType, boolean isPlaying, String mimeType, String config);
    }
}
