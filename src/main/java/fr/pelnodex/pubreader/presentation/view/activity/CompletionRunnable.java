/*
 * Runs on the background thread started by ActionCompletionCallback and only posts a
 * UiRefreshRunnable to the UI thread, where the reader pages are reloaded.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

final class CompletionRunnable implements Runnable {

    final ActionCompletionCallback callback;

    CompletionRunnable(ActionCompletionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.clickListener.activity.runOnUiThread(new UiRefreshRunnable(this));
    }
}
