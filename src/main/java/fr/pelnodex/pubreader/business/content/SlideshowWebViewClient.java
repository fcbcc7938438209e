package fr.pelnodex.pubreader.business.content;

import android.app.Activity;
import android.webkit.WebView;

import fr.pelnodex.pubreader.reader.ReaderWebViewClient;

/**
 * Loads slideshow content once the layout page finishes, and can reload it on every later finish.
 */
final class SlideshowWebViewClient extends ReaderWebViewClient
{

	final ReaderManager.ReaderBridge	owner;

	public boolean 		pageLoaded;

	SlideshowWebViewClient(final ReaderManager.ReaderBridge readerBridge, final Activity activity, final WebView webView, final fr.pelnodex.pubreader.reader.BookData publication)
	{
		super(activity, webView, publication);
		owner = readerBridge;
	}

	@Override
	public final void onPageFinished(final WebView webView, final String url)
	{
		// pageLoaded makes openBook run only on the first finish of the layout URL.
		if (!pageLoaded && url.equals(ReaderManager.READER_URL))
		{
			pageLoaded = true;

			owner.getReaderView().openBook(owner.owner.getPublication().getPackage(), owner.getLayout(), ReaderManager.ReaderBridge.getStartPage(owner));

		}

		// Runs on every finish event while includeAssets is set, including the one just after
		// openBook above.
		if (owner.includeAssets)
		{
			owner.disableLinks();
		}
	}
}
