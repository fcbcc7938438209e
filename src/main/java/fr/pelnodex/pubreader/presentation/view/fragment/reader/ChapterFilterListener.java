/*
 * Turns the chapter spinner's multi-selection into the resource fragment's chapter filter and
 * rebuilds the list. A selection that holds the localized all-chapters label or an empty string
 * collapses to a single empty-string entry and hides the clear button. Any other selection shows
 * the clear button.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.presentation.view.component.MultiSelectSpinner;

import java.util.List;

final class ChapterFilterListener implements MultiSelectSpinner.OnSelectionChangedListener {
	final ResourceTableFragment fragment;

	ChapterFilterListener(final ResourceTableFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSelectionChanged() {
		final String AllChapters = fragment.getActivity().getString((R.string.resource_list_all_chapters));

		List<String> selectedChapters = fragment.chapterSpinner.getSelectedItems();
		// An empty selection keeps the previous filter, yet the list is still rebuilt below.
		if (selectedChapters.size() > 0) {
			fragment.selectedChapters = selectedChapters;
			if (fragment.selectedChapters.contains(AllChapters) || fragment.selectedChapters.contains("")) {
				fragment.selectedChapters.clear();
				fragment.selectedChapters.add("");
				fragment.clearChapterButton.setVisibility(View.GONE);
			} else {
				fragment.clearChapterButton.setVisibility(View.VISIBLE);
			}
		}

		fragment.populateList();
	}
}
