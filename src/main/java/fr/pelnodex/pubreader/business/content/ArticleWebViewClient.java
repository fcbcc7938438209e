/*
 * WebView client for the article view that, once the article layout page has finished loading,
 * resolves the bridge's start page to a spine item and asks the reader view to open that article
 * with the pending ids.
 */
package fr.pelnodex.pubreader.business.content;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import fr.pelnodex.pubreader.reader.ReaderWebViewClient;
import fr.pelnodex.pubreader.storage.SpineMatcher;

import java.util.List;

import org.readium.sdk.android.SpineItem;

final class ArticleWebViewClient extends ReaderWebViewClient
{
	final ReaderManager.ArticleBridge	owner;
	final List							pendingIds;
	
	/**
	 * Set on the first finish of the article layout URL, so openArticle is requested once even if
	 * that page reports finishing again.
	 */
	public boolean 								pageLoaded;

	ArticleWebViewClient(final ReaderManager.ArticleBridge articleBridge, final Activity activity, final WebView webView, final fr.pelnodex.pubreader.reader.BookData publication, final List foundIds)
	{
		super(activity, webView, publication);
		owner = articleBridge;
		pendingIds = foundIds;
	}

	@Override
	public final void onPageFinished(final WebView webView, final String url)
	{
		if (!pageLoaded && url.equals("file:///android_asset/pubreader-html/pelnodex_pubreader_article.html"))
		{
			pageLoaded = true;

			if (ReaderManager.ArticleBridge.getStartPage(owner) != null)
			{
				// The pending request is matched by idref or href against the package spine items.
				SpineItem spineItem = SpineMatcher.findByIdRefOrHref(ReaderManager.ArticleBridge.getStartPage(owner), owner.getOwner().getPublication().getPackage().getSpineItems());

				// No article opens when the start page matches no spine item or the matched item
				// has an empty idref.
				if (spineItem != null && !TextUtils.isEmpty(spineItem.getIdRef()))
				{
					owner.readerView.openArticle(owner.getOwner().getPublication().getPackage(), owner.getLayout(), spineItem.getIdRef(), pendingIds);
				}
			}
		}
	}
}
