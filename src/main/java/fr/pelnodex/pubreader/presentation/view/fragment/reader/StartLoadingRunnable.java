package fr.pelnodex.pubreader.presentation.view.fragment.reader;

final class StartLoadingRunnable
  implements Runnable
{
  final ArticleFragment fragment;
  
  StartLoadingRunnable(ArticleFragment fragment)
  {
    this.fragment = fragment;
  }
  
  /**
   * Posted by nextPage; calls the bridge's openArticleRight on the UI thread.
   */
  @Override
  public final void run() {
    fragment.loader.openArticleRight();
  }
}
