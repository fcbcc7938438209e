/*
 * Keeps the drawer's three tab buttons in step with the view pager. When page 0, 1 or 2 is
 * selected, the matching contents, page-list or media button is checked and the other two are
 * unchecked. Scrolling and scroll-state changes are ignored, and any other position leaves the
 * buttons as they are.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.support.v4.view.ViewPager;

import fr.pelnodex.pubreader.presentation.view.component.checkableimagebutton.CheckableButton;

final class DrawerPageChangeListener implements ViewPager.OnPageChangeListener {
	final ReaderDrawerFragment drawer;
	final CheckableButton tocButton;
	final CheckableButton pageListButton;
	final CheckableButton mediaButton;

	DrawerPageChangeListener(ReaderDrawerFragment drawer, CheckableButton tocButton, CheckableButton pageListButton, CheckableButton mediaButton) {
		this.drawer = drawer;
		this.tocButton = tocButton;
		this.pageListButton = pageListButton;
		this.mediaButton = mediaButton;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Do nothing
	}

	@Override
	public final void onPageSelected(int position) {
		// Positions follow the drawer's pager adapter, where page 1 is the annotation page that
		// the page-list button stands for.
		if (position == 0) {
			tocButton.setChecked(true);
			pageListButton.setChecked(false);
			mediaButton.setChecked(false);
		}
		if (position == 1) {
			tocButton.setChecked(false);
			pageListButton.setChecked(true);
			mediaButton.setChecked(false);
		}
		if (position == 2) {
			tocButton.setChecked(false);
			pageListButton.setChecked(false);
			mediaButton.setChecked(true);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Do nothing
	}
}
