/*
 * Click handler that starts a sync through a new SyncLauncher bound to the reader activity,
 * passing a completion callback that holds this listener as its way back to the activity.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.View;

import fr.pelnodex.pubreader.business.sync.SyncLauncher;

/**
 * Starts a sync on click.
 */
final class ActionClickListener implements View.OnClickListener {

    final ReaderActivity activity;

    ActionClickListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SyncLauncher syncLauncher = new SyncLauncher(activity);
        syncLauncher.startSync(new ActionCompletionCallback(this));
    }
}
