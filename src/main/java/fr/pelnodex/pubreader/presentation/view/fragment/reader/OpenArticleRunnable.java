/*
 * Holds an href, navigation list and type, and when run hands them unchanged to the fragment
 * listener's onArticleRequested.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import java.util.ArrayList;

final class OpenArticleRunnable
  implements Runnable
{
  final ArticleFragment fragment;
  final String href;
  final ArrayList navigation;
  final String type;

  OpenArticleRunnable(ArticleFragment paramArticleFragment, String paramString1, ArrayList navigation, String s)
  {
    this.fragment = paramArticleFragment;
    this.href = paramString1;
      this.navigation = navigation;
      this.type = s;
  }

  @Override
  public final void run()
  {
    // The listener is read from the fragment at run time, not at construction, so it must be set
    // by then.
    fragment.listener.onArticleRequested(href, navigation, type);
  }
}
