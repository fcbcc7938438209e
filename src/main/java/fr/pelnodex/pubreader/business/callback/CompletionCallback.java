/*
 * Declares a single no-argument callback for signalling that work has finished.
 */
package fr.pelnodex.pubreader.business.callback;

public interface CompletionCallback {
    void onComplete();
} // CompletionCallback
