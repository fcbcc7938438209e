/*
 * Starts a personal space sync when clicked; when the sync completes, SlideshowRefreshCallback
 * rebuilds the slideshow and annotation list fragments.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.View;

final class ShelfSyncClickListener implements View.OnClickListener {
    final PersonalSpaceActivity activity;

    ShelfSyncClickListener(PersonalSpaceActivity personalSpaceActivity) {
        this.activity = personalSpaceActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.personalSpaceManager.startSync(new SlideshowRefreshCallback(this));
    }
}
