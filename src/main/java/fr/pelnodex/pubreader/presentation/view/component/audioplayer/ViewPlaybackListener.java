/*
 * Keeps an AudioPlayerView in step with player events: preparation enables and redraws it, start
 * begins the progress tick loop, seek completion and errors redraw it, and completion rewinds to
 * zero.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

final class ViewPlaybackListener implements AudioPlayer.PlaybackListener {

    final AudioPlayerView view;

    ViewPlaybackListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public final void onPrepared() {
        // Activer l'affichage
        view.setEnabled(true);
        view.refresh();
    }

    @Override
    public final void onStart() {
        // On lance l'update de la progression
        view.progressHandler.sendEmptyMessage(1);
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onSeekComplete() {
        view.refresh();
        // Pending ticks are dropped after a seek; the loop resumes on the next onStart or seek bar
        // release.
        view.progressHandler.removeMessages(1);
    }

    @Override
    public final void onCompletion() {
        // Remettre l'audio au debut
        view.player.seekTo(0);
        view.refresh();
        // Playback has ended, so the tick loop is stopped.
        view.progressHandler.removeMessages(1);
    }

    @Override
    public final void onError(String what) {
        // Rafraichir l'affichage
        view.refresh();
    }
}
