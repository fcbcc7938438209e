/*
 * Fans each playlist player event out to every listener registered on the owning player, in the
 * order they were added. The owning player sends all its own events through one instance of this
 * class, so listeners added later still receive them. With no listeners registered, events are
 * dropped, except that errors are still logged. Each method only loops over the owner's live list
 * and adds no state of its own.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.util.Log;

final class ListenerForwarder implements PlaylistPlayer.PlayerListener {

    final PlaylistPlayer owner;

    ListenerForwarder(PlaylistPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared() {
        for (PlaylistPlayer.PlayerListener listener : owner.listeners) listener.onPrepared();
    }

    @Override
    public void onStarted() {
        for (PlaylistPlayer.PlayerListener listener : owner.listeners) listener.onStarted();
    }

    @Override
    public void onPaused() {
        for (PlaylistPlayer.PlayerListener listener : owner.listeners) listener.onPaused();
    }

    @Override
    public void onStopped() {
        for (PlaylistPlayer.PlayerListener listener : owner.listeners) listener.onStopped();
    }

    @Override
    public void onReset() {
        for (PlaylistPlayer.PlayerListener listener : owner.listeners) listener.onReset();
    }

    @Override
    public void onError(final String message) {
        // Logged before dispatch, so the message appears even when no listener is registered.
        Log.d(PlaylistPlayer.TAG, "onError(" + message + ")");
        for (PlaylistPlayer.PlayerListener listener : owner.listeners) listener.onError(message);
    }
}
