/*
 * Points the app at a freshly started back-office server through system properties. It then drops
 * the database and AuthManager singletons and the receivers the application registered, and runs
 * ServiceLocator.init again. start must run before any test code touches those singletons; signIn
 * needs start first.
 */
package fr.pelnodex.pubreader.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.IOException;
import java.lang.reflect.Field;

import fr.pelnodex.pubreader.auth.AuthManager;
import fr.pelnodex.pubreader.business.ServiceLocator;
import stubserver.BackOfficeServer;

/**
 * Starts the stand-in back office (stubs/server) and points the app at it: the settings read for
 * the back office's base URL (ServiceLocator.init), the audio host (AnnotationSync) and the
 * sign-up page (CreateAccountActivity), then ServiceLocator.init again for the running test's
 * application, with fresh database and AuthManager singletons.
 */
public final class BackOffice {

    private BackOffice() {
    }

    public static BackOfficeServer start(Application application) throws IOException {
        BackOfficeServer server = BackOfficeServer.start();
        // The properties are set before the init below, which reads them.
        System.setProperty("pubreader.backoffice.url", server.apiUrl());
        System.setProperty("pubreader.audio.host", server.audioHost());
        System.setProperty("pubreader.signup.url", server.signUpUrl());
        // Closes and clears the database singletons so the init opens the running test's own
        // database.
        Persistence.reset();
        try {
            // The static field is cleared with a null receiver, as Persistence does for the
            // repositories; a renamed field fails here as IllegalStateException.
            Field instance = AuthManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The Application's own ServiceLocator.init registered the app's receivers already; drop
        // them so that the init below does not leave each registered twice.
        shadowOf(application).clearRegisteredReceivers();
        ServiceLocator.init(application);
        return server;
    }

    /** Signs the user in as the app does (AuthManager), for tests that need the user's requests. */
    public static void signIn(String login, String password) {
        // No callback is passed; success is seen only by polling isAuthenticated, for up to 10 s
        // with the main looper idling.
        AuthManager.getInstance().authenticate(login, password, null);
        Await.until("the sign-in of " + login, 10000, () -> AuthManager.getInstance().isAuthenticated());
    }
}
