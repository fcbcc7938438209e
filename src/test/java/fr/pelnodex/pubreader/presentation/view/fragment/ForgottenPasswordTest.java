/*
 * Tests the forgotten-password dialog against the back-office server, which holds one user with an
 * email address. Each send() opens a fresh dialog in a new activity, enters an address, taps
 * validate and waits for a toast. The known address must show the success message and the unknown
 * one the error message. The server must have received both requests, in order.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.samirediteur.isamir.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import stubserver.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordTest {

    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.start(RuntimeEnvironment.getApplication());
        // The email is set on the user addUser returns; it is the address the server will
        // recognise.
        server.addUser("lea", "mot-de-passe").email = "lea@example.org";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theResetRequestIsSentAndItsAnswerShown() {
        send("lea@example.org");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.shelf_dialog_reset_password_ok), ShadowToast.getTextOfLatestToast());

        send("personne@example.org");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.shelf_dialog_reset_password_error), ShadowToast.getTextOfLatestToast());
        // Both requests reach the server, in the order they were sent, whichever answer each one
        // got.
        assertEquals(List.of("lea@example.org", "personne@example.org"), server.passwordResets());
    }

    private void send(String email) {
        // Clearing the toasts first makes the wait below see only this send's answer; otherwise
        // the second send would find the first toast at once.
        ShadowToast.reset();
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ForgottenPasswordDialog dialog = ForgottenPasswordDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "forgotten");
        // Running the pending transactions makes the dialog's view exist before its fields are
        // looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        ((EditText) dialog.getView().findViewById(R.id.email_edt)).setText(email);
        dialog.getView().findViewById(R.id.validate_button).performClick();
        Await.until("the answer", 10000, () -> ShadowToast.getLatestToast() != null);
    }
}
