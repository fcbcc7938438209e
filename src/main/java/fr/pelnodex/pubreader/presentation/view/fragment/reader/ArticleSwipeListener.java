/*
 * GestureDetector listener that turns single-finger flings over an article's EpubWebView into page
 * changes on the ArticleFragment. The horizontal tests run first and use velocityX (paramFloat1),
 * so a diagonal fling that passes both thresholds counts as horizontal; the vertical tests use
 * velocityY (paramFloat2). For example, x going from 300 to 500 at velocityX -1500 moves 200 px
 * and abs(-1500) exceeds 200, so fireNext runs.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;

/**
 * Turns one-finger horizontal flings into page changes: travel over 120 px and speed over 200
 * px/s. For example, x from 600 to 450 (150 px) at 900 px/s fires previous.
 */
final class ArticleSwipeListener
  extends GestureDetector.SimpleOnGestureListener
{
  final ArticleFragment fragment;
  final EpubWebView webView;
  
  ArticleSwipeListener(ArticleFragment fragment, EpubWebView webView)
  {
    this.fragment = fragment;
    this.webView = webView;
  }
  
  /**
   * A fling with two or more pointers, as in a pinch, skips every test and returns false, so zoom
   * gestures never turn pages.
   */
  @Override
  public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) { if ((paramMotionEvent1.getPointerCount() == 1) && (paramMotionEvent2.getPointerCount() == 1))
    {
      String str;
      if ((paramMotionEvent1.getX() - paramMotionEvent2.getX() > 120.0F) && (Math.abs(paramFloat1) > 200.0F))
      {
        str = ArticleFragment.TAG;
        // While the web view can still zoom out, no page change happens, but the fling is still
        // consumed.
        if (!this.webView.canZoomOut()) {
          this.fragment.firePrevious();
        }
        return true; }
      if ((paramMotionEvent2.getX() - paramMotionEvent1.getX() > 120.0F) && (Math.abs(paramFloat1) > 200.0F))
      {
        str = ArticleFragment.TAG;
        if (!this.webView.canZoomOut()) {
          this.fragment.fireNext();
        }
        return true; }
      // Vertical flings are never consumed.
      if ((paramMotionEvent1.getY() - paramMotionEvent2.getY() > 120.0F) && (Math.abs(paramFloat2) > 200.0F))
      {
        str = ArticleFragment.TAG;
        return false; }
      if ((paramMotionEvent2.getY() - paramMotionEvent1.getY() > 120.0F) && (Math.abs(paramFloat2) > 200.0F))
      {
        str = ArticleFragment.TAG;
      }
    }
    return false;
  }
}
