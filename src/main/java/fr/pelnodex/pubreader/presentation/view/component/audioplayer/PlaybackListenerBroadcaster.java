/*
 * Fans each playback event out, in registration order, to every listener in the player's listeners
 * list. AudioPlayer reaches it through its listener field, so registered components never receive
 * MediaPlayer callbacks directly. The list is read afresh on each event, so listeners added later
 * get the events that follow, and with an empty list events are dropped. Error messages are passed
 * on unchanged.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

/**
 * Notifie tous les ecouteurs attaches au lecteur.
 *
 */
final class PlaybackListenerBroadcaster implements AudioPlayer.PlaybackListener {

    final AudioPlayer player;

    /**
     * Constructeur
     */
    PlaybackListenerBroadcaster(final AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onPrepared() {
        for (AudioPlayer.PlaybackListener listener : player.listeners) {
            listener.onPrepared();
        }
    }

    @Override
    public final void onStart() {
        for (AudioPlayer.PlaybackListener listener : player.listeners) {
            listener.onStart();
        }
    }

    @Override
    public final void onPause() {
        for (AudioPlayer.PlaybackListener listener : player.listeners) {
            listener.onPause();
        }
    }

    @Override
    public final void onSeekComplete() {
        for (AudioPlayer.PlaybackListener listener : player.listeners) {
            listener.onSeekComplete();
        }
    }

    @Override
    public final void onCompletion() {
        for (AudioPlayer.PlaybackListener listener : player.listeners) {
            listener.onCompletion();
        }
    }

    @Override
    public final void onError(String what) {
        for (AudioPlayer.PlaybackListener listener : player.listeners) {
            listener.onError(what);
        }
    }
}
