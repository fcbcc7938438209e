/*
 * Maps a tapped row position into the resource fragment's flattened navigation list. When the
 * element at that position is a resource entity, the listener hands it to the drawer callbacks as
 * the selected resource.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;
import android.widget.AdapterView;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;

import org.readium.sdk.android.components.navigation.NavigationElement;

final class NavigationItemClickListener implements AdapterView.OnItemClickListener {
	final ResourceTableFragment fragment;

	NavigationItemClickListener(final ResourceTableFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NavigationElement currentNavElement = fragment.navigationElements.get(position);

		// Elements of any other type are ignored, so tapping them does nothing.
		if (currentNavElement instanceof ResourceEntity) {
			ResourceEntity resource = (ResourceEntity) currentNavElement;
			fragment.callbacks.onResourceSelected(resource);
		}
	}
}
