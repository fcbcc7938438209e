/*
 * Acts as the bridge's script host by loading each script string into the web view with loadUrl,
 * so the string must be a URL loadUrl accepts, such as a javascript: URL.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;
import fr.pelnodex.pubreader.reader.script.ArticleBridge;

final class WebLoadCallback
  implements ArticleBridge.ScriptHost
{
  final ArticleFragment fragment;
  final EpubWebView webView;

  WebLoadCallback(ArticleFragment articleFragment, EpubWebView webView)
  {
    fragment = articleFragment;
    this.webView = webView;
  }

  @Override
  public final void evaluateScript(String paramString) {
    webView.loadUrl(paramString);
  }
}
