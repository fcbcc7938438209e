/*
 * Forwards a tap on the audio note's save button to the fragment's save method; the tapped view is
 * not read.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

/**
 * Save button: follows the same save() path as the back key.
 */
final class AudioSaveClickListener implements View.OnClickListener {
    /**
     * Set once by the constructor and used for every tap.
     */
    final AnnotationDialogFragment fragment;

    AudioSaveClickListener(AnnotationDialogFragment annotationdialogfragment) {
        fragment = annotationdialogfragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.save();
    }
}
