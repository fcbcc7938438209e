/*
 * Hosts the sync adapter for the system. The first service creation builds one shared SyncAdapter
 * under a static lock, and each bind returns that adapter's binder. All sync requests in the
 * process go through the same adapter and its SyncHelper.
 */
package fr.pelnodex.pubreader.core.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

//~--- classes ----------------------------------------------------------------

public class SyncService extends Service {
    private static final String TAG = "SyncService";
    private static final Object lock = new Object();
    private static SyncAdapter syncAdapter = null;

    //~--- methods ------------------------------------------------------------

    @Override
    public void onCreate() {
        // The static lock keeps concurrent onCreate calls from building two adapters. The adapter
        // gets the application context, not this service.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(this.getApplicationContext(), false);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding relies on onCreate having already built the adapter.
        return syncAdapter.getSyncAdapterBinder();
    }
}
