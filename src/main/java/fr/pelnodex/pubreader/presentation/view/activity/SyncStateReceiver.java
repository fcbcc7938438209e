/*
 * Receives the sync start, stop and fail actions that ShelfActivity registers it for, and calls
 * the matching SyncListener method. The listener is read from the activity on each broadcast, so
 * the receiver follows whatever registerSyncListener last set.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.pelnodex.pubreader.business.ServiceLocator;

/**
 * Relays the sync adapter's start, stop and fail broadcasts to the shelf's sync listener.
 */
final class SyncStateReceiver extends BroadcastReceiver {
    final ShelfActivity activity;

    SyncStateReceiver(ShelfActivity shelfActivity) {
        this.activity = shelfActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Read once into a local, so the same listener is checked and called; once
        // unregisterSyncListener has cleared it, broadcasts are dropped.
        ShelfActivity.SyncListener listener = activity.syncListener;
        if (listener == null) {
            return;
        }
        // Any other action matches no branch and is ignored.
        if ("com.samirediteur.isamir.sync.start".equals(intent.getAction())) {
            listener.onSyncStart();
        } else if ("com.samirediteur.isamir.sync.stop".equals(intent.getAction())) {
            // A login made from the shelf's form names the shelf's user only once its books are
            // synced.
            if (ServiceLocator.getAuthManager().isLoggedIn()) {
                // Runs before onSyncStop, so the listener sees the new user's books already in the
                // controller.
                activity.shelfController.switchUser(ServiceLocator.getAuthManager().getLogin());
            }
            listener.onSyncStop();
        } else if ("com.samirediteur.isamir.sync.fail".equals(intent.getAction())) {
            listener.onSyncFail();
        }
    }
}
