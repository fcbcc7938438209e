package fr.pelnodex.pubreader.presentation.view.adapter;

import androidx.a.a.p;

final class AnnotationItemDetails extends p.a_2 {
    final AnnotationAdapter.AnnotationHolder holder;

    AnnotationItemDetails(AnnotationAdapter.AnnotationHolder annotationHolder) {
        super();
        this.holder = annotationHolder;
    }

    @Override
    public final int a() {
        // RecyclerView.NO_POSITION while a layout update is pending.
        return holder.getAdapterPosition();
    }

    @Override
    public final Object b() {
        // The id set by the last bind.
        return holder.annotationId;
    }
}
