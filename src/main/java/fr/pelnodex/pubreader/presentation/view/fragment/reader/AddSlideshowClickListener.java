/*
 * Click handler that passes the clicked view to the slideshow list fragment's addSlideshowClick.
 * As a ButterKnife DebouncingOnClickListener, it runs doClick for the first click only, and
 * ignores further clicks until its re-enable task runs on the main thread.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class AddSlideshowClickListener extends DebouncingOnClickListener {
  private final SlideshowListFragment$$ViewBinder viewBinder;
  private final SlideshowListFragment fragment;

  AddSlideshowClickListener(SlideshowListFragment$$ViewBinder viewBinder, SlideshowListFragment fragment) {
    this.viewBinder = viewBinder;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.addSlideshowClick(view);
  }
}
