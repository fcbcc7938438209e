package fr.pelnodex.pubreader.core.sync;

/**
 * Receives exceptions from any thread that has no handler of its own.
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
    }
}
