/*
 * Script host for the article bridge that hands every script string to loadUrl on the EpubWebView
 * given at construction, so it runs in that view.
 */
package fr.pelnodex.pubreader.business.content;

import fr.pelnodex.pubreader.reader.script.ArticleBridge;
import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;

final class EpubUrlLoader implements ArticleBridge.ScriptHost
{
	final ReaderManager.ArticleBridge		owner;
	final EpubWebView	view;

	EpubUrlLoader(final ReaderManager.ArticleBridge articleBridge, final EpubWebView epubWebView)
	{
		owner = articleBridge;
		view = epubWebView;
	}

	@Override
	public final void evaluateScript(final String url)
	{
		view.loadUrl(url);
	}
}
