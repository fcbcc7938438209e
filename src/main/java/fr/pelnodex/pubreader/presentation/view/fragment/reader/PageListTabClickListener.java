/*
 * Switches the drawer's pager without animation to page 1, the annotation thumbnail page in the
 * drawer's adapter, when the page-list tab button is clicked.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import fr.pelnodex.pubreader.presentation.view.component.CustomViewPager;

final class PageListTabClickListener implements View.OnClickListener {
	final ReaderDrawerFragment drawer;
	final CustomViewPager pager;

	PageListTabClickListener(ReaderDrawerFragment drawer, CustomViewPager pager) {
		this.drawer = drawer;
		this.pager = pager;
	}

	@Override
	public final void onClick(View v) {
		pager.setCurrentItem(1, false);
	}
}
