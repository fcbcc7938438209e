/*
 * Switches the drawer's pager without animation to page 0, the contents page in the drawer's
 * adapter, when the contents tab button is clicked.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import fr.pelnodex.pubreader.presentation.view.component.CustomViewPager;

final class TocTabClickListener implements View.OnClickListener {
	final ReaderDrawerFragment drawer;
	final CustomViewPager pager;

	TocTabClickListener(ReaderDrawerFragment drawer, CustomViewPager pager) {
		this.drawer = drawer;
		this.pager = pager;
	}

	@Override
	public final void onClick(View v) {
		pager.setCurrentItem(0, false);
	}
}
