/*
 * Finds the annotation row under a touch so the selection library can start or extend a selection
 * from it.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.selection.ItemDetailsLookup;

public final class AnnotationLookup extends ItemDetailsLookup<String> {

    private RecyclerView recyclerView;

    public AnnotationLookup(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final ItemDetailsLookup.ItemDetails<String> getItemDetails(MotionEvent motionEvent) {
        // Coordinates are taken from the event as given, in the RecyclerView's own coordinate
        // space.
        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if (child != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            // The cast holds because AnnotationAdapter creates only AnnotationHolder subclasses.
            return new AnnotationItemDetails((AnnotationAdapter.AnnotationHolder) holder);
        }
        // Null tells the selection library that no item is under the touch.
        return null;
    }
}
