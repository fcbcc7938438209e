/*
 * Drains the start requests the application has recorded and runs each through a new service built
 * by Robolectric. It is meant to be passed to Await.until as a host step, so services the app
 * starts while a test waits get run.
 */
package fr.pelnodex.pubreader.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * Does the host's part for services the app starts with startService: Robolectric only records
 * the intents, so each recorded one is handed to a service built through Robolectric's service
 * controller (an IntentService then handles it on its own worker thread).
 */
public final class StartedServices {

    private StartedServices() {
    }

    /** Starts every service intent recorded so far; returns how many. */
    @SuppressWarnings("unchecked")
    public static int run(Application application) {
        int count = 0;
        // getNextStartedService takes one recorded intent at a time until none is left; count also
        // counts the loop's rounds.
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; count++) {
            try {
                // The intent must name an explicit component; its class is loaded by name, and an
                // unknown class fails the test.
                Class<? extends Service> type =
                        (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Each intent gets a new service instance; start ids run 1, 2, 3 in order within
                // one call.
                Robolectric.buildService(type, intent).create().startCommand(0, count + 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return count;
    }
}
