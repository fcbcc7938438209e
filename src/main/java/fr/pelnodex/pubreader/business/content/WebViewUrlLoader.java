/*
 * Reader script host that runs each script by passing the string to loadUrl on the WebView stored
 * by the constructor.
 */
package fr.pelnodex.pubreader.business.content;

import android.webkit.WebView;

import fr.pelnodex.pubreader.reader.script.callback.ReaderScriptController;

final class WebViewUrlLoader implements ReaderScriptController.ReaderHost
{
	final ReaderManager.ReaderBridge	owner;
	final WebView		view;

	WebViewUrlLoader(final ReaderManager.ReaderBridge readerBridge, final WebView webView)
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
