/*
 * Shows the publication's table of contents in an EpubWebView and decides, link by link, which
 * loads stay in the view. The page is loaded from an asset URL built from the package base path
 * and the table of contents source href. ArticleWebViewClient strips the asset prefix, the local
 * server prefix and the base path from each URL to get a manifest href. Web and mail links leave
 * for other apps, and file requests are answered from the package's own input stream. The host
 * activity must implement OnArticleListener, and the reader manager must already hold an open
 * publication when the view is created.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.reader.LocalServer;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;
import fr.pelnodex.pubreader.presentation.view.component.webview.VideoWebChromeClient;
import fr.pelnodex.pubreader.storage.IntentFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.SpineItem;

/**
 * This Fragment displays the table of contents of the publication.
 */
public class TocWebFragment extends Fragment {
	private static final String TAG = TocWebFragment.class.getSimpleName();

	private OnArticleListener listener;

	/**
	 * Data URI of the creation intent, read back in onCreate.
	 */
	private Uri uri;

	// Views

	private EpubWebView webView;

	// newInstance constructor for creating fragment with arguments
	public static TocWebFragment newInstance(Intent intent) {
		// The intent is stored as arguments. onCreate later reads its data back as uri.
		TocWebFragment f = new TocWebFragment();
		f.setArguments(IntentFactory.toBundle(intent));
		return f;
	}

	// ACTIVITY CALLBACK

	/**
	 * Callback when the fragment is associated with its activity.<br />
	 * This is called before <code>onCreate(Bundle)</code>.
	 * 
	 * @see Fragment#onAttach(Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnArticleListener, otherwise attaching fails with a
			// ClassCastException that names the activity.
			listener = (OnArticleListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement fragment's "
				+ OnArticleListener.class.getSimpleName() + ".");
		}
	}

	// ALL LIFECYCLE

	/**
	 * Callback when fragment's creation.<br />
	 * This is called after <code>onAttach(Activity)</code> and before
	 * <code>onViewCreated(View, Bundle)</code>.
	 * 
	 * @see Fragment#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The instance is kept across configuration changes. onAttach still runs again with the
		// new activity and replaces listener.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		// getArguments() is converted without a check, so the fragment needs the arguments that
		// newInstance sets.
		uri = BaseActivity.toIntent(getArguments()).getData();
	}

	/**
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// This turns off the options menu requested in onCreate, since onCreateView runs after it.
		setHasOptionsMenu(false);
		final View view =
			inflater.inflate(R.layout.fragment_article, container, false);
		// The layout's R.id.webview must be an EpubWebView for this cast to succeed.
		webView = (EpubWebView) view.findViewById(R.id.webview);

		VideoWebChromeClient mWebChromeClient = new VideoWebChromeClient(null, null);
		// Both clients are set before loadUrl, so the table of contents page is already loaded
		// through them.
		webView.setWebChromeClient(mWebChromeClient);
		webView.setWebViewClient(new ArticleWebViewClient());

		String spineItemUrl = "file:///android_asset/pubreader-html/" + ServiceLocator.getReaderManager().getPublication().getPackage().getBasePath() + ServiceLocator.getReaderManager().getPublication().getPackage().getTableOfContents().getSourceHref();

		webView.loadUrl(spineItemUrl);

		return view;
	}

	/**
	 * @see Fragment#onActivityCreated(Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	/**
	 * @see Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * @see Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * @see Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * @see Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * @see Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * @see Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @see Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
	}

	// CONTEXT MENU

	/**
	 * Called when a context menu for a View is about to be shown. Unlike
	 * onCreateOptionsMenu(Menu, MenuInflater), this will be called every time a context
	 * menu is about to be shown for a particular View instance.
	 * 
	 * @see Fragment#onCreateContextMenu(ContextMenu, View, ContextMenu.ContextMenuInfo)
	 * @see Activity#onCreateContextMenu(ContextMenu, View, ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * @see Fragment#onCreateOptionsMenu(Menu, MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	/**
	 * @see Fragment#onOptionsItemSelected(MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// No item is handled here, so every selection goes to the base class.
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Callbacks management.
	 */
	public interface OnArticleListener {
		// none
	}
	/**
	 * Maps web view URLs back to package-relative hrefs, so that links and resources are matched
	 * against the current book's manifest and spine.
	 */
	public final class ArticleWebViewClient extends WebViewClient {

    private final String tag = ArticleWebViewClient.class.getSimpleName();

    private boolean loaded = false;

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      // The parsed scheme selects the mailto branch, while the http and https test below works on
      // the raw string.
      Uri uri = Uri.parse(url);

      // Web links are consumed here by returning true, so they never load inside this web view.
      if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {

        startActivity(IntentFactory.createViewIntent(url));
        return true;
      }

      // A mailto link is parsed into a send intent and consumed, so the current page stays.
      if (uri.getScheme().equals("mailto")) {

        // MailTo.parse splits out the to field, subject, body and cc, and each goes into the
        // matching send extra. The whole to field, which may list several addresses, becomes a
        // single element of EXTRA_EMAIL.
        MailTo mailTo = MailTo.parse(url);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.getSubject());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailTo.getBody());
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, mailTo.getCc());
        // The message/rfc822 type marks the send intent as an email for receiving apps.
        emailIntent.setType("message/rfc822");
        startActivity(emailIntent);

        return true; // no page change!
      }

      url = url.replace("file:///android_asset/pubreader-html/", "");
      url = url.replace("http://127.0.0.1:" + LocalServer.PORT + "/", "");

      // Only a leading base path is removed: OEBPS/ch1.xhtml#p2 with base OEBPS/ becomes
      // ch1.xhtml#p2. replaceFirst treats the base path as a regular expression.
      if (url.startsWith(ServiceLocator.getReaderManager().getPublication().getPackage().getBasePath())) {
        url = url.replaceFirst(ServiceLocator.getReaderManager().getPublication().getPackage().getBasePath(), "");
      }

      // The fragment is cut before the query, e.g. "a.xhtml?x=1#y" becomes "a.xhtml?x=1" and then
      // "a.xhtml".
      int indexOfHash = url.indexOf('#');
      if (indexOfHash >= 0) {
        url = url.substring(0, indexOfHash);
      }

      int indexOfQ = url.indexOf('?');
      if (indexOfQ >= 0) {
        url = url.substring(0, indexOfQ);
      }

      // The stripped href is looked up in the manifest of the open package.
      ManifestItem mi = ServiceLocator.getReaderManager().getPublication().getPackage().getManifestItem(url);

      // Targets missing from the manifest or not HTML return false, so the web view loads them
      // itself.
      if (mi == null || !mi.isHtml()) {
        return false;
      }

      // return true if the page is part of the Spine
      for (SpineItem spineItem : ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItems()) {
        // Spine membership is decided by comparing hrefs exactly.
        if (spineItem.getHref().equals(mi.getHref())) {
          OnArticleListener listener = TocWebFragment.this.listener;
          spineItem.getIdRef();
          // Returning true stops the web view from loading a spine page, so the table of contents
          // stays on screen.
          return true;
        }
      }
      // HTML manifest items that are not in the spine return false, and they load inside this web
      // view.
      return false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      // The scheme chooses between three branches: file, plain http, and everything else.
      Uri uri = Uri.parse(url);

      // File requests are served from the package stream after the same normalization as links.
      // The media type comes from the manifest and stays null for unlisted items.
      if (uri.getScheme().equals("file")) {

        url = url.replace("file:///android_asset/pubreader-html/", "");
        url = url.replace("http://127.0.0.1:" + LocalServer.PORT + "/", "");

        if (url.startsWith(ServiceLocator.getReaderManager().getPublication().getPackage().getBasePath())) {
          url = url.replaceFirst(ServiceLocator.getReaderManager().getPublication().getPackage().getBasePath(), "");
        }

        int indexOfHash = url.indexOf('#');
        if (indexOfHash >= 0) {
          url = url.substring(0, indexOfHash);
        }

        int indexOfQ = url.indexOf('?');
        if (indexOfQ >= 0) {
          url = url.substring(0, indexOfQ);
        }

        // The stream is opened before the manifest lookup, and it is served even when the item is
        // not in the manifest.
        InputStream content = ServiceLocator.getReaderManager().getPublication().getPackage().getInputStream(url, false);

        ManifestItem mi = ServiceLocator.getReaderManager().getPublication().getPackage().getManifestItem(url);

        boolean isHtml = false;

        String mediaType = null;
        if (mi != null) {
          isHtml = mi.isHtml();
          mediaType = mi.getMediaType();
        }

        // Every file response declares utf-8 as its encoding, images and other binary items
        // included.
        return new WebResourceResponse(mediaType, "utf-8", content);
      }

      // Plain http requests, including those to the local server, get the default handling.
      if (uri.getScheme().equals("http")) {
        return super.shouldInterceptRequest(view, url);
      }

      // Any other scheme, https included, is fetched directly through URLConnection.
      try {
        // A malformed URL or a failed connection leads to the empty response below instead of an
        // exception.
        URL urlObj = new URL(url);
        URLConnection connection = urlObj.openConnection();

        // No media type is given, so the web view gets only the raw stream of the remote resource.
        return new WebResourceResponse(null, "utf-8", connection.getInputStream());
      } catch (MalformedURLException e) {
        // falls back to an empty response
      } catch (IOException e) {
        // falls back to an empty response
      }
      // Requests that could not be fetched complete with an empty body.
      return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
    }

  }
}
