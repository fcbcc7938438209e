/*
 * Recorder listener attached to each recorder the dialog creates; only onStop acts. When a stop
 * reports a non-empty output file, that path becomes the annotation's label, the dialog is marked
 * edited and it switches to playback of the new take.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.text.TextUtils;

import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorder;

final class AnnotationRecorderListener implements AudioRecorder.Listener {
    final AnnotationDialogFragment fragment;

    AnnotationRecorderListener(AnnotationDialogFragment annotationdialogfragment) {
        fragment = annotationdialogfragment;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
        // An empty output path means nothing was recorded, so the label, edited flag and state are
        // left unchanged.
        if (!TextUtils.isEmpty(fragment.recorder.getOutputFile())) {
            fragment.annotation.setLabel(fragment.recorder.getOutputFile());
            fragment.edited = true;
            fragment.setState(AnnotationDialogFragment.STATE_VISUALISER);
            // getDialog can return null here, so the outside-tap cancel is only set when a dialog
            // exists.
            if (fragment.getDialog() != null) {
                fragment.getDialog().setCanceledOnTouchOutside(true);
            }
        }
    }

    @Override
    public final void onPrepared() {
    }

    @Override
    public final void onError(String s) {
    }
}
