package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that notifies the presenter once the slide page has loaded.
 */
final class ReaderWebViewClient extends WebViewClient {
    /**
     * Owner fragment, which has created this client.
     */
    final ReaderFragment fragment;

    ReaderWebViewClient(final ReaderFragment fragment) {
	    super();
	    this.fragment = fragment;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        // Every finished page load sets up the graphical annotations of slideId, which is null for
        // a fragment built by newEmptyInstance.
        fragment.presenter.setupGraphicalAnnotations(fragment.slideId);
    }
}
