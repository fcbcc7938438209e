/*
 * Asks the resource fragment's type spinner to clear its selection when the clear-type button is
 * clicked.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

final class ClearTypeClickListener implements View.OnClickListener {
	final ResourceTableFragment fragment;

	ClearTypeClickListener(final ResourceTableFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.typeSpinner.clearSelection();
	}
}
