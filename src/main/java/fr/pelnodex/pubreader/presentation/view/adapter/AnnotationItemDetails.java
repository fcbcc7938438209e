/*
 * Describes the annotation row under a touch for the selection library, reading its adapter
 * position and annotation id from the holder each time they are asked for.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import androidx.recyclerview.selection.ItemDetailsLookup;

final class AnnotationItemDetails extends ItemDetailsLookup.ItemDetails<String> {
    final AnnotationAdapter.AnnotationHolder holder;

    AnnotationItemDetails(AnnotationAdapter.AnnotationHolder annotationHolder) {
        super();
        this.holder = annotationHolder;
    }

    @Override
    public final int getPosition() {
        // Can be RecyclerView.NO_POSITION while the holder has no current adapter position.
        return holder.getAdapterPosition();
    }

    @Override
    public final String getSelectionKey() {
        return holder.annotationId;
    }
}
