/*
 * Opens the resource fragment's type spinner by simulating a click on it, so the separate open
 * button acts like tapping the spinner.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

final class OpenTypeClickListener implements View.OnClickListener {
	final ResourceTableFragment fragment;

	OpenTypeClickListener(final ResourceTableFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.typeSpinner.performClick();
	}
}
