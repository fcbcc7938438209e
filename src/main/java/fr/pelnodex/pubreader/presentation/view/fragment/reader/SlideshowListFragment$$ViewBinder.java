/*
 * ButterKnife binder for SlideshowListFragment. bind looks up three required views by id, casts
 * them into the target's fields and attaches the add button's click listener. unbind clears the
 * three fields.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import butterknife.ButterKnife;

import com.samirediteur.isamir.R;

public class SlideshowListFragment$$ViewBinder<T extends SlideshowListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the given description, when the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.slideshow_recyclerview, "field 'slideshowRecyclerView'");
    target.slideshowRecyclerView = finder.castView(view, R.id.slideshow_recyclerview, "field 'slideshowRecyclerView'");
    view = finder.findRequiredView(source, R.id.no_slideshow_tv, "field 'noSlideshowTv'");
    target.noSlideshowTv = finder.castView(view, R.id.no_slideshow_tv, "field 'noSlideshowTv'");
    view = finder.findRequiredView(source, R.id.no_slideshow_webview, "field 'noSlideshowWebview'");
    target.noSlideshowWebview = finder.castView(view, R.id.no_slideshow_webview, "field 'noSlideshowWebview'");
    view = finder.findRequiredView(source, R.id.add_slideshow_button, "method 'addSlideshowClick'");
    view.setOnClickListener(new AddSlideshowClickListener(this, target));
  }

  /**
   * The add button's click listener stays on its view.
   */
  @Override public void unbind(T target) {
    target.slideshowRecyclerView = null;
    target.noSlideshowTv = null;
    target.noSlideshowWebview = null;
  }
}
