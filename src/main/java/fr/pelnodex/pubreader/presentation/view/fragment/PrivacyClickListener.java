/*
 * Opens the privacy statement address from string resources through a browser intent built by
 * IntentFactory, started from the about fragment.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.content.Intent;
import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.storage.IntentFactory;

final class PrivacyClickListener implements View.OnClickListener {
    final AboutFragment fragment;

    PrivacyClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = IntentFactory.createBrowserIntent(fragment.getResources().getString(R.string.privacy_statement_url));
        fragment.startActivity(intent);
    }
}
