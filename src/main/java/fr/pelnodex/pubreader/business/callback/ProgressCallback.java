/*
 * Callback that reports either success or failure, with a textual reason.
 */
package fr.pelnodex.pubreader.business.callback;

public interface ProgressCallback {
    void onSuccess();
    void onError(String reason);
} // ProgressCallback
