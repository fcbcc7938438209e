/*
 * Sync completion callback that starts a new thread running a CompletionRunnable, which hands the
 * page reload back to the UI thread; the listener field is the chain back to the activity.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class ActionCompletionCallback implements CompletionCallback {

    final ActionClickListener clickListener;

    ActionCompletionCallback(ActionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onComplete() {
        Thread refreshThread = new Thread(new CompletionRunnable(this));
        refreshThread.start();
    }
}
