/*
 * Switches the drawer's pager to page 2, the resource page in the drawer's adapter, without a
 * scroll animation, when the media tab button is clicked.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import fr.pelnodex.pubreader.presentation.view.component.CustomViewPager;

final class MediaTabClickListener implements View.OnClickListener {
	final ReaderDrawerFragment drawer;
	final CustomViewPager pager;

	MediaTabClickListener(ReaderDrawerFragment drawer, CustomViewPager pager) {
		this.drawer = drawer;
		this.pager = pager;
	}

	@Override
	public final void onClick(View v) {
		pager.setCurrentItem(2, false);
	}
}
