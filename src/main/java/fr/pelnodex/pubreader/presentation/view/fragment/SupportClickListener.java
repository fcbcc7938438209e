/*
 * Opens the support contact from the forgotten-password dialog, choosing email or browser based on
 * the form of the configured support_url string.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.content.Intent;
import android.net.MailTo;
import android.view.View;

import com.samirediteur.isamir.R;
import fr.pelnodex.pubreader.storage.IntentFactory;

final class SupportClickListener implements View.OnClickListener {
    final ForgottenPasswordDialog fragment;

    SupportClickListener(ForgottenPasswordDialog forgottenPasswordDialog) {
        this.fragment = forgottenPasswordDialog;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        String string = this.fragment.getResources().getString(R.string.support_url);
        // A mailto: URI is split into recipient, subject and body for an email intent. Any other
        // string is opened as a web address.
        if (MailTo.isMailTo(string)) {
            MailTo parse = MailTo.parse(string);
            intent = IntentFactory.createEmailIntent(parse.getTo(), parse.getSubject(), parse.getBody());
        } else {
            intent = IntentFactory.createBrowserIntent(string);
        }
        this.fragment.startActivity(intent);
    }
}
