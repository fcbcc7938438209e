/*
 * Watches the sign-up page's navigation. When a URL holds the redirect path, its username and
 * password query parameters are Base64-decoded, decrypted with a key from ReaderKeys and passed to
 * the activity's login.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.pelnodex.pubreader.core.crypto.ReaderKeys;

final class CreateAccountWebViewClient extends WebViewClient {
    final CreateAccountActivity activity;

    CreateAccountWebViewClient(CreateAccountActivity createAccountActivity) {
        this.activity = createAccountActivity;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // The sign-up page redirects with the new account's encrypted credentials
        if (str.contains(CreateAccountActivity.redirectPath)) {
            Uri uri = Uri.parse(str);
            // Any failure here, such as a missing parameter, bad Base64 or a failed decryption,
            // ends the activity instead of logging in.
            try {
                String usernameParameter = uri.getQueryParameter("username");
                String passwordParameter = uri.getQueryParameter("password");
                String key = ReaderKeys.buildKey();
                // Flag 0 is Base64.DEFAULT, and the decrypted bytes become text in the platform's
                // default charset.
                String username = new String(ReaderKeys.decrypt(key, Base64.decode(usernameParameter, 0)));
                String password = new String(ReaderKeys.decrypt(key, Base64.decode(passwordParameter, 0)));
                CreateAccountActivity.login(this.activity, username, password);
            } catch (Exception e) {
                this.activity.finish();
            }
            // Returning false lets the WebView go on loading the redirect URL itself.
            return false;
        }
        // Any other URL containing "/fr" also closes the activity, while loading still proceeds
        // through the default handling below.
        if (str.contains("/fr")) {
            this.activity.finish();
        }
        return super.shouldOverrideUrlLoading(webView, str);
    }
}
