/*
 * Reader script host that forwards each script string to loadUrl on the WebView given at
 * construction, the same way WebViewUrlLoader does.
 */
package fr.pelnodex.pubreader.business.content;

import android.webkit.WebView;

import fr.pelnodex.pubreader.reader.script.callback.ReaderScriptController;

final class SecondaryWebViewUrlLoader implements ReaderScriptController.ReaderHost
{
	final ReaderManager.ReaderBridge	owner;
	final WebView		view;

	SecondaryWebViewUrlLoader(final ReaderManager.ReaderBridge readerBridge, final WebView webView)
	{
		owner = readerBridge;
		view = webView;
	}

	@Override
	public final void evaluateScript(final String url)
	{
		view.loadUrl(url);
	}
}
