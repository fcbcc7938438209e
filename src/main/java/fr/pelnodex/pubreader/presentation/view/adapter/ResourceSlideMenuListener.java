/*
 * Handles the resource entry of the add-slide menu by making the parent's presentation current and
 * showing the resource picker that AddSlideClickListener stored on the owner.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.view.MenuItem;

import fr.pelnodex.pubreader.presentation.view.fragment.reader.ResourceTableFragment;

final class ResourceSlideMenuListener implements MenuItem.OnMenuItemClickListener {

    final AddSlideClickListener parent;

    ResourceSlideMenuListener(AddSlideClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        this.parent.owner.fragment.setCurrentSlideshow(this.parent.item);
        // This entry is added only after a non-null picker with resources was stored, so the
        // picker shown is the one last stored on the owner, tagged with the fragment class's
        // canonical name.
        this.parent.owner.resourcePickerDialog.show(this.parent.owner.fragment.getFragmentManager(), ResourceTableFragment.class.getCanonicalName());
        return (true);
    }

}
