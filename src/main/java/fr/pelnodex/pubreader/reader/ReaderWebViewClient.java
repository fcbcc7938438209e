/*
 * Stores the activity, web view and open book given to the constructor in final protected fields,
 * so subclasses of this WebViewClient share one fixed set of collaborators for the client's whole
 * life; it adds no page handling of its own.
 */
package fr.pelnodex.pubreader.reader;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base client of the reader and article web views, bound to the activity, the view and the open
 * book.
 */
public class ReaderWebViewClient extends WebViewClient {

    protected final Activity activity;
    protected final WebView webView;
    protected final BookData publication;

    public ReaderWebViewClient(Activity activity, WebView webView, BookData publication) {
        this.activity = activity;
        this.webView = webView;
        this.publication = publication;
    }
}
