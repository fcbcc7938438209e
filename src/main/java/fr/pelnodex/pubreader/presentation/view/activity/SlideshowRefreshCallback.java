/*
 * Rebuilds the personal space's slideshow and annotation list fragments once a sync completes,
 * replacing both with fresh instances made from the activity's intent. It records which list was
 * showing, removes the old fragments, adds the new ones to their containers, then shows the list
 * that was visible before and hides the other.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.AnnotationListFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

final class SlideshowRefreshCallback implements CompletionCallback {
    final ShelfSyncClickListener listener;

    SlideshowRefreshCallback(ShelfSyncClickListener shelfSyncClickListener) {
        this.listener = shelfSyncClickListener;
    }

    @Override // fr.pelnodex.pubreader.business.callback.CompletionCallback
    public final void onComplete() {
        // Visibility must be read before the old fragments are removed; a missing slideshow
        // fragment counts as not visible, so the annotation list ends up shown.
        boolean isVisible = this.listener.activity.slideshowListFragment != null ? this.listener.activity.slideshowListFragment.isVisible() : false;
        // The transactions are committed one by one and run in commit order, so removal precedes
        // the adds and the final show and hide.
        this.listener.activity.getSupportFragmentManager().beginTransaction().remove(this.listener.activity.slideshowListFragment).remove(this.listener.activity.annotationListFragment).commit();
        // The activity's fields are pointed at the new instances before they are added, so the
        // transactions below and later code use them.
        this.listener.activity.slideshowListFragment = SlideshowListFragment.newInstance(this.listener.activity.getIntent());
        this.listener.activity.annotationListFragment = AnnotationListFragment.newInstance(this.listener.activity.getIntent());
        this.listener.activity.getSupportFragmentManager().beginTransaction().add(R.id.slideshow_list_container, this.listener.activity.slideshowListFragment).add(R.id.annotation_list_container, this.listener.activity.annotationListFragment).commit();
        // Restore whichever list was visible before the refresh
        if (isVisible) {
            this.listener.activity.getSupportFragmentManager().beginTransaction().show(this.listener.activity.slideshowListFragment).hide(this.listener.activity.annotationListFragment).commit();
        } else {
            this.listener.activity.getSupportFragmentManager().beginTransaction().show(this.listener.activity.annotationListFragment).hide(this.listener.activity.slideshowListFragment).commit();
        }
    }
}
