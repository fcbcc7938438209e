/*
 * Routes a tap on the audio note's delete button to the fragment's confirmDelete method; the
 * tapped view is not read.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

/**
 * Delete button: goes through confirmDelete, so nothing is removed without confirmation.
 */
final class AudioDeleteClickListener implements View.OnClickListener {
    /**
     * Set once by the constructor; every tap reaches this same fragment.
     */
    final AnnotationDialogFragment fragment;

    AudioDeleteClickListener(AnnotationDialogFragment annotationdialogfragment) {
        fragment = annotationdialogfragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.confirmDelete();
    }
}
