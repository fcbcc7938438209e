/*
 * Sets the visibility of the two graphical annotation menu items from the activity's
 * hasGraphicalSlide flag. It reads activity.menu directly, so it can only run once the activity's
 * menu exists, and as a Runnable it can be posted to the UI thread.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import com.samirediteur.isamir.R;

/**
 * Shows or hides the {@link R.id#action_graphical_annotation} and
 * {@link R.id#action_toggle_graphical_annotation} MenuItems.
 */
final class AnnotationMenuUpdater implements Runnable {

    final ComparatorActivity activity;

    AnnotationMenuUpdater(ComparatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.menu.findItem(R.id.action_graphical_annotation).setVisible(activity.hasGraphicalSlide);
        activity.menu.findItem(R.id.action_toggle_graphical_annotation).setVisible(activity.hasGraphicalSlide);
    }
}
