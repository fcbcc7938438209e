/*
 * Opens the support address from resources: a mailto: value is split into recipient, subject and
 * body for an email intent, and any other value opens in a browser.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.content.Intent;
import android.net.MailTo;
import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.storage.IntentFactory;

final class SupportLinkClickListener implements View.OnClickListener {
    final AboutFragment fragment;

    SupportLinkClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String supportUrl = fragment.getResources().getString(R.string.support_url);
        Intent intent;
        if (MailTo.isMailTo(supportUrl)) {
            MailTo mailTo = MailTo.parse(supportUrl);
            intent = IntentFactory.createEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody());
            fragment.startActivity(intent);
            // Returning here keeps the browser intent from also being started for a mailto:
            // address.
            return;
        }

        intent = IntentFactory.createBrowserIntent(supportUrl);
        fragment.startActivity(intent);
    }
}
