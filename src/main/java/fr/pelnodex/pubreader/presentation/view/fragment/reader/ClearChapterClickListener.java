/*
 * Asks the resource fragment's chapter spinner to clear its selection when the clear-chapter
 * button is clicked.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

final class ClearChapterClickListener implements View.OnClickListener {
	final ResourceTableFragment fragment;

	ClearChapterClickListener(final ResourceTableFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.chapterSpinner.clearSelection();
	}
}
