/*
 * Maps playlist player events onto the view. Start kicks off the progress loop. Stop and reset
 * cancel it, and reset also rewinds to 0. Prepared enables and redraws the view, and errors are
 * logged and redrawn.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.util.Log;

final class ViewPlayerListener implements PlaylistPlayer.PlayerListener {

    final MultiTracksAudioPlayerView owner;

    ViewPlayerListener(MultiTracksAudioPlayerView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onPrepared() {
        owner.setEnabled(true);
        owner.refresh();
    }

    @Override
    public void onStarted() {
        owner.updatePlayButton();
        owner.progressHandler.sendEmptyMessage(1);
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onStopped() {
        owner.refresh();
        owner.progressHandler.removeMessages(1);
    }

    @Override
    public void onReset() {
        owner.controller.seekTo(0);
        owner.refresh();
        owner.progressHandler.removeMessages(1);
    }

    @Override
    public void onError(final String message) {
        Log.d(MultiTracksAudioPlayerView.TAG, "Error : " + message);
        owner.refresh();
    }
}
