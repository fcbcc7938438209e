/*
 * Polls a condition in rounds until it holds or a deadline passes, failing the test with the given
 * description on timeout.
 */
package fr.pelnodex.pubreader.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work the app does on its own threads, doing the host's part meanwhile: each round runs
 * the given host steps (e.g. a DownloadManagerDriver, StartedServices) and idles the main looper,
 * where AsyncTask results and broadcasts arrive.
 */
public final class Await {

    private Await() {
    }

    public static void until(String what, long timeoutMillis, BooleanSupplier done, Runnable... hostSteps) {
        // The deadline is absolute, so time spent in host steps and looper idling counts toward
        // the timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Runnable step : hostSteps) {
                step.run();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is tested after each round's steps, so work they finish counts before
            // the deadline check; a condition met just past the deadline still passes.
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The 50 ms pause gives the app's background threads time to progress between
                // rounds; an interrupt becomes a test failure.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
