/*
 * Shows the soft keyboard when the drawer's go-to field gains focus. Losing focus does nothing
 * here, and the drawer itself hides the keyboard when it closes.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import fr.pelnodex.pubreader.storage.KeyboardUtils;

final class GotoFocusChangeListener implements View.OnFocusChangeListener {
	final ReaderDrawerFragment fragment;

	GotoFocusChangeListener(final ReaderDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			KeyboardUtils.showKeyboard(fragment.getActivity());
		}
	}
}
