/*
 * Base PagerAdapter whose pages are plain views. A subclass builds each page in createPageView and
 * supplies the count, and the view itself is the key the pager tracks: it is added and returned,
 * matched by identity, then removed.
 */
package fr.pelnodex.pubreader.presentation.view.component.pdfview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * pdf page adapter
 */
public abstract class PdfPageAdapter extends PagerAdapter {

  public abstract View createPageView(int pageIndex);

  @Override
  public boolean isViewFromObject(View v, Object o) {
    return v == o;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View pageView = createPageView(position);
    container.addView(pageView);
    return pageView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object item) {
    container.removeView((View) item);
  }
}
