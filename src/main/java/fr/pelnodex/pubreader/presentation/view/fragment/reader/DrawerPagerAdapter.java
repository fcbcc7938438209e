package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fixed set of three drawer pages taken from the drawer's lazy getters. FragmentPagerAdapter calls
 * getItem only when a page's fragment is not already in the manager.
 */
final class DrawerPagerAdapter extends FragmentPagerAdapter {
	final ReaderDrawerFragment drawer;

	/**
	 * Creates the adapter for the drawer pages.
	 *
	 * @param fm Fragment manager that will interact with this adapter.
	 */
	DrawerPagerAdapter(ReaderDrawerFragment drawer, FragmentManager fm) {
		super(fm);
		this.drawer = drawer;
	}

	@Override
	public final Fragment getItem(int position) {
		switch (position) {
			case 0:
				return drawer.getContentFragment();
			case 1:
				return drawer.getAnnotationFragment();
			case 2:
				return drawer.getResourceFragment();
			default:
				// Never requested while getCount returns 3.
				return TocWebFragment.newInstance(drawer.intent);
		}
	}

	@Override
	public final int getCount() {
		return 3;
	}
}
