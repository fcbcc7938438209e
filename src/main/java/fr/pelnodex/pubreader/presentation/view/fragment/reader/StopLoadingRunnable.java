package fr.pelnodex.pubreader.presentation.view.fragment.reader;

final class StopLoadingRunnable
  implements Runnable
{
  final ArticleFragment fragment;

  StopLoadingRunnable(ArticleFragment paramArticleFragment)
  {
    this.fragment = paramArticleFragment;
  }
  
  /**
   * Posted by previousPage; calls the bridge's openArticleLeft on the UI thread.
   */
  @Override
  public final void run() {
    fragment.loader.openArticleLeft();
  }
}
