/*
 * A touch listener tied to an AnnotationListFragment. Both return paths give true, so every touch
 * event on its view is consumed, whatever the action or the fragment's selection mode.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.MotionEvent;
import android.view.View;

final class ReleaseTouchListener implements View.OnTouchListener {

    final AnnotationListFragment owner;

    ReleaseTouchListener(AnnotationListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_UP) && owner.isSelectionMode()) {
            final AnnotationListFragment.AnnotationListener listener = owner.listener;
            return true;
        }
        return true;
    }

}
