/*
 * Turns the type spinner's multi-selection into the resource fragment's type filter and rebuilds
 * the list. A selection that holds the localized all-types label or an empty string collapses to a
 * single empty-string entry and hides the clear button. Any other selection shows the clear
 * button.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.presentation.view.component.MultiSelectSpinner;

import java.util.List;

final class TypeFilterListener implements MultiSelectSpinner.OnSelectionChangedListener {
	final ResourceTableFragment fragment;

	TypeFilterListener(final ResourceTableFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSelectionChanged() {
		final String AllTypes = fragment.getActivity().getString((R.string.resource_list_all_types));

		List<String> selectedTypes = fragment.typeSpinner.getSelectedItems();
		// An empty selection keeps the previous type filter, yet the list is still rebuilt below.
		if (selectedTypes.size() > 0) {
			fragment.selectedTypes = selectedTypes;
			if (fragment.selectedTypes.contains(AllTypes) || fragment.selectedTypes.contains("")) {
				fragment.selectedTypes.clear();
				fragment.selectedTypes.add("");
				fragment.clearTypeButton.setVisibility(View.GONE);
			} else {
				fragment.clearTypeButton.setVisibility(View.VISIBLE);
			}
		}

		fragment.populateList();
	}
}
