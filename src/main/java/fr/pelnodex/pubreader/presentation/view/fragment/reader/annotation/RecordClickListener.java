/*
 * Record button handler. From either state it gets a fresh prepared temp file through setState and
 * starts recording. From playback it first resets the player; from recording it resets the
 * recorder and deletes the file the label names.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

import fr.pelnodex.pubreader.storage.StorageUtils;

final class RecordClickListener implements View.OnClickListener {
    final AnnotationDialogFragment fragment;

    RecordClickListener(AnnotationDialogFragment annotationdialogfragment) {
        fragment = annotationdialogfragment;
    }

    @Override
    public final void onClick(View view) {
        switch (fragment.getState()) {
            case AnnotationDialogFragment.STATE_VISUALISER:
                fragment.player.reset();
                fragment.setState(AnnotationDialogFragment.STATE_ENREGISTREMENT);
                // start comes after setState, which has already set the output file and prepared
                // the recorder.
                fragment.recorder.start();
                break;

            case AnnotationDialogFragment.STATE_ENREGISTREMENT:
                // Discard the previous recording before recording again
                fragment.recorder.reset();
                StorageUtils.deleteFile(fragment.annotation.getLabel());
                fragment.setState(AnnotationDialogFragment.STATE_ENREGISTREMENT);
                fragment.recorder.start();
                break;
        }
    }
}
