/*
 * Declares the listener through which page script reports media-overlay availability and status as
 * JSON strings.
 */
package fr.pelnodex.pubreader.reader.script.callback;

/**
 * Callbacks about media overlays
 * */
public interface MediaOverlayCallbacks {

    interface MediaOverlayListener {
        void onIsMediaOverlayAvailable(String jsonError);
        void onMediaOverlayStatusChanged(String jsonStatus);
    }
}
