/*
 * Records every URL loaded into a WebView in order while still passing each to Robolectric's own
 * handling. Tests read the log or ask whether a javascript: URL with some text was sent.
 */
package fr.pelnodex.pubreader.testing;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * A WebView shadow that keeps every URL loaded, so a test reads each javascript: call the app sent
 * (ShadowWebView keeps only the last). Use with {@code @Config(shadows = ScriptLog.class)}.
 */
@Implements(WebView.class)
public class ScriptLog extends ShadowWebView {

    /**
     * Per WebView, since each WebView gets its own shadow.
     */
    private final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        // The parent still handles the URL, so its last-loaded URL is updated as before.
        super.loadUrl(url);
    }

    /** The URLs the web view has loaded, oldest first. */
    public static List<String> of(WebView webView) {
        // Returns the live list, not a copy; the cast fails unless the test runs with this shadow
        // configured.
        return ((ScriptLog) Shadow.extract(webView)).urls;
    }

    /** Whether a javascript: URL holding the given text was loaded, and forgets what was loaded so far. */
    public static boolean sent(WebView webView, String text) {
        List<String> urls = of(webView);
        boolean found = false;
        for (String url : urls) {
            // The whole list is scanned, with no early return, before it is cleared.
            found |= url.startsWith("javascript:") && url.contains(text);
        }
        // Cleared whether or not a match was found, so a later call sees only URLs loaded after
        // this one.
        urls.clear();
        return found;
    }
}
