/*
 * Extends VideoWebChromeClient, handing the main content, video layout, loading view and web view
 * to its constructor, and overrides onProgressChanged with an empty body so progress reports
 * trigger nothing here.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import fr.pelnodex.pubreader.presentation.view.component.webview.VideoWebChromeClient;
import fr.pelnodex.pubreader.presentation.view.component.webview.video.VideoEnabledWebView;

final class ProgressChromeClient
  extends VideoWebChromeClient
{
  final ArticleFragment fragment;
  
  ProgressChromeClient(ArticleFragment fragment, View mainContent, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView)
  {
    super(mainContent, videoLayout, loadingView, webView);
    this.fragment = fragment;
  }

  @Override
  public final void onProgressChanged(WebView view, int newProgress) {
  }
}
