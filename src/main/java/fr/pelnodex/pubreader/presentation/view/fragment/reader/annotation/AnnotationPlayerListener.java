/*
 * Playback listener attached to each player the dialog creates. Every callback is empty, so
 * playback events change nothing in the dialog.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import fr.pelnodex.pubreader.presentation.view.component.audioplayer.AudioPlayer;

final class AnnotationPlayerListener implements AudioPlayer.PlaybackListener {

    /**
     * Kept for the dialog the listener belongs to; none of the empty callbacks read it.
     */
    final AnnotationDialogFragment fragment;

    AnnotationPlayerListener(AnnotationDialogFragment annotationdialogfragment) {
        fragment = annotationdialogfragment;
    }

    @Override
    public final void onPrepared() {
    }

    @Override
    public final void onError(String s) {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onSeekComplete() {
    }

    @Override
    public final void onCompletion() {
    }
}
