package fr.pelnodex.pubreader.core.sync;

import android.util.Log;

/**
 * Receives exceptions from any thread that has no handler of its own, and logs them.
 */
final class SyncExceptionHandler implements Thread.UncaughtExceptionHandler {
    final SyncAdapter adapter;

    //~--- constructors -------------------------------------------------------

    SyncExceptionHandler(SyncAdapter adapter) {
        this.adapter = adapter;
    }

    //~--- methods ------------------------------------------------------------

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        String tag = SyncAdapter.TAG;
        Log.e(tag, "Uncaught exception in thread " + thread.getName(), e);
    }
}
