/*
 * Runs ApiService calls from ServiceLocator against a local BackOfficeServer and checks both the
 * replies and the server's stored state. Both answer adapters, Results for the service's own
 * listener and Replies for Retrofit callbacks, push every reply or error into one shared list.
 * next() waits on that list, so each call is followed by exactly one next() that takes its answer
 * in arrival order.
 */
package fr.pelnodex.pubreader.data.net.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private BackOfficeServer server;
    /**
     * The list is shared by both callback styles; it holds success payloads, integer error codes
     * or RetrofitError objects.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The book is given to "lea" with a download limit of 1, which is what the download
        // counter test works against.
        server = BackOffice.start(app);
        server.addUser("lea", "mot-de-passe");
        server.addBook("livre-1", "Livre");
        server.giveBook("lea", "livre-1").downloadLimit = 1;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDownloadCounterKeepsToTheLimit() {
        BackOffice.signIn("lea", "mot-de-passe");
        ApiService webService = ServiceLocator.getWebService();

        // With a limit of 1, the first toggle answers true and the server counts one download.
        webService.toggleFlag("livre-1", new Results());
        assertEquals(true, next());
        assertEquals(1, server.user("lea").books.get("livre-1").downloadCount);
        // The second toggle answers false.
        webService.toggleFlag("livre-1", new Results());
        assertEquals(false, next());
        // A later hasFlag answers true, and the server's count is back to 0.
        webService.hasFlag("livre-1", new Results());
        assertEquals(true, next());
        assertEquals(0, server.user("lea").books.get("livre-1").downloadCount);
    }

    @Test
    public void aDeletedAnnotationReachesTheServerWithItsText() {
        BackOffice.signIn("lea", "mot-de-passe");
        Annotation annotation = new Annotation("livre-1");
        annotation.setId("local-1");
        annotation.setType(Annotation.AnnotationType.TEXT);
        annotation.setContent("Très bien, à revoir");
        ServiceLocator.getWebService().sendAnnotation(annotation, new Replies());
        // The id the server assigned is read from the JSON reply and set on the annotation, so the
        // delete carries it.
        annotation.setServerId(((JsonObject) next()).get("id").getAsString());

        ServiceLocator.getWebService().deleteAnnotation("livre-1", annotation, new Replies());
        next();

        // The server keeps the record with deleted set to true instead of removing it, and the
        // text still has to match, accented characters included.
        JsonObject stored = server.annotations("lea", "livre-1").get(0);
        assertEquals(true, stored.get("deleted").getAsBoolean());
        assertEquals("Très bien, à revoir", stored.get("content").getAsString());
    }

    /**
     * Waits up to 10000 ms for any answer, then removes the oldest one. An error lands in the same
     * list, so a failed call fails the caller's assertion instead of hanging.
     */
    private Object next() {
        Await.until("the answer", 10000, () -> !results.isEmpty());
        return results.remove(0);
    }

    @SuppressWarnings("rawtypes")
    private final class Results implements ApiService.ResultListener {
        @Override
        public void onSuccess(Object object) {
            results.add(object);
        }

        @Override
        public void onError(int error, String msg) {
            results.add(error);
        }
    }

    @SuppressWarnings("rawtypes")
    private final class Replies implements Callback {
        @Override
        public void success(Object o, Response response) {
            results.add(o);
        }

        @Override
        public void failure(RetrofitError error) {
            results.add(error);
        }
    }
}
