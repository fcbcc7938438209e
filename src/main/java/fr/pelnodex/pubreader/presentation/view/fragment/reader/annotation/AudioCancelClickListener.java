/*
 * Click listener that passes the cancel button's click to the annotation dialog fragment.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

/**
 * Cancel button: onCancelClicked sets cancelled before deciding what to do.
 */
final class AudioCancelClickListener implements View.OnClickListener {
    final AnnotationDialogFragment fragment;

    AudioCancelClickListener(AnnotationDialogFragment annotationdialogfragment) {
        fragment = annotationdialogfragment;
    }

    @Override
    public final void onClick(View view) {
        // All cancel logic lives in the fragment, so this listener holds no state.
        fragment.onCancelClicked();
    }
}
