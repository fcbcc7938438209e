/*
 * Turns a tap on an annotation row into a call to the fragment's AnnotationListener, passing the
 * Annotation captured when the row was bound.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.view.View;

import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.AnnotationListFragment;

final class AnnotationClickListener implements View.OnClickListener {
    final AnnotationAdapter.AnnotationHolder holder;

    final AnnotationListFragment.AnnotationListener callback;

    final Annotation annotation;

    AnnotationClickListener(AnnotationAdapter.AnnotationHolder holder, AnnotationListFragment.AnnotationListener listener, Annotation annotation) {
        this.holder = holder;
        callback = listener;
        this.annotation = annotation;
    }

    @Override
    public final void onClick(View view) {
        // No null check here, so the listener given to AnnotationAdapter must not be null.
        callback.onAnnotationSelected(annotation);
    }
}
