/*
 * Checks account creation end to end against the stub back office. The activity loads a sign-up
 * page, and the test posts that page's form itself, then hands the resulting redirect to the
 * WebView's client. The client must let the redirect load and still sign the new account in. The
 * test proves this by the activity finishing, by one account of the app's type holding the posted
 * password, and by AuthManager reporting authentication. setUp starts a back-office server for
 * each test and tearDown stops it.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.webkit.WebView;

import com.samirediteur.isamir.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import fr.pelnodex.pubreader.auth.AuthManager;
import fr.pelnodex.pubreader.core.crypto.ReaderKeys;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import stubserver.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

    private Application app;
    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackOffice.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSignUpPageRedirectSignsTheNewAccountIn() throws Exception {
        String keyBefore = ReaderKeys.buildKey();
        CreateAccountActivity activity = Robolectric.setupActivity(CreateAccountActivity.class);
        // Reads ReaderKeys.buildKey() before the activity is built, then waits up to 10 s until it
        // returns something else, so the page is only read after that change.
        Await.until("the editor key", 10000, () -> !ReaderKeys.buildKey().equals(keyBefore));
        WebView webView = (WebView) activity.findViewById(R.id.create_account_webview);
        ShadowWebView page = shadowOf(webView);

        // The user fills in the page's form; its answer redirects with the new credentials.
        HttpURLConnection form = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 status and its Location header stay visible and
        // can be handed to the WebView client the way a browser would hand them.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write("username=noe&email=noe%40example.org&password=p%C3%A2ques".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, form.getResponseCode());
        String redirect = form.getHeaderField("Location");

        // false means the client does not take over the URL; the sign-in still has to happen as a
        // side effect, which the wait below checks.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        Await.until("the sign-in", 10000, activity::isFinishing);
        // The account name is the username posted in the form body above, and the account type
        // must match the one used in the lookup that follows.
        Account account = new Account("noe", "com.samirediteur.isamir");
        assertArrayEquals(new Account[]{account}, AccountManager.get(app).getAccountsByType("com.samirediteur.isamir"));
        // The password was posted as percent-encoded UTF-8, so the stored value coming back with
        // its accent shows that the form's answer was decoded correctly.
        assertEquals("pâques", AccountManager.get(app).getPassword(account));
        assertTrue(AuthManager.getInstance().isAuthenticated());
    }
}
