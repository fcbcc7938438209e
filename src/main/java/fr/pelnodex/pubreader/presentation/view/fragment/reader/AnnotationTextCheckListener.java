/*
 * Switches the annotation list to text annotations when its button becomes checked, the same way
 * the audio listener does but with the TEXT type and its own empty message; unchecking does
 * nothing.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;
import android.widget.CompoundButton;

import com.samirediteur.isamir.R;
import fr.pelnodex.pubreader.domain.model.Annotation;

final class AnnotationTextCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AnnotationListFragment fragment;

    AnnotationTextCheckListener(AnnotationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        if (checked) {
            AnnotationListFragment annotationListFragment = this.fragment;
            // The list is stored on the fragment before the adapter gets it, so both reference the
            // text-only result.
            annotationListFragment.annotations = annotationListFragment.annotationManager.getAnnotationByType(Annotation.AnnotationType.TEXT);
            this.fragment.adapter.setAnnotations(this.fragment.annotations);
            this.fragment.adapter.notifyDataSetChanged();
            this.fragment.emptyTextView.setText(R.string.reader_annotation_list_no_text_annotation_message);
            // An adapter count of 0 shows the empty view with the text message set just above; any
            // positive count hides it with GONE.
            this.fragment.emptyView.setVisibility(this.fragment.adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
