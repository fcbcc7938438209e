/*
 * Shows a sign-up web page in a WebView with JavaScript enabled and hands the page's navigation to
 * a CreateAccountWebViewClient bound to this activity. The static login helper passes credentials
 * to AuthManager with a CreateAccountAuthListener for the given activity, and Up closes the
 * screen.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.auth.AuthManager;

public class CreateAccountActivity extends AppCompatActivity {

    static final String TAG = CreateAccountActivity.class.getSimpleName();

    private WebView webView;
    static String redirectPath = "redirect/login";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");

        // Activate Up navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //replace the back icon
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bar_back_book);

        setContentView(R.layout.activity_create_account);

        webView = (WebView) findViewById(R.id.create_account_webview);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new CreateAccountWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // The page's redirect carries the new credentials encrypted with the editor key.
        AuthManager.getInstance(this).fetchEditorKey();
        // The address comes from the pubreader.signup.url system property, falling back to the
        // built-in default; the editor key fetch is started before the page begins loading.
        webView.loadUrl(System.getProperty("pubreader.signup.url", "https://backoffice.example/fr/account/new"));
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Package-level static so other classes in this package can start a login for a given screen;
     * it uses the no-argument AuthManager.getInstance().
     */
    static void login(CreateAccountActivity activity, String username, String password) {
        AuthManager.getInstance().login(username, password, new CreateAccountAuthListener(activity));
    }
}
