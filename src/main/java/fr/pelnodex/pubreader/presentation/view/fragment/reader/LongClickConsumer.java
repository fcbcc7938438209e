/*
 * Consumes every long click by returning true, so the view treats it as handled and runs no
 * long-press handling of its own.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

final class LongClickConsumer
  implements View.OnLongClickListener
{
  final ArticleFragment fragment;
  
  LongClickConsumer(ArticleFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final boolean onLongClick(View paramView) {
    return true;
  }
}
