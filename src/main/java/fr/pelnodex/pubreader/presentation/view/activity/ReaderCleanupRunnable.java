/*
 * Tears down the audio player overlay, and only when the activity reports it as shown: it pauses
 * and releases the playlist player, empties the player container, detaches that container from the
 * window's root view and sets the drawer back to unlocked.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

/**
 * Removes the audio player and unlocks the drawer.
 */
final class ReaderCleanupRunnable implements Runnable {

    final ReaderActivity activity;

    ReaderCleanupRunnable(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isAudioPlayerShown()) {
            if (activity.audioPlayerView != null) {
                activity.playlistPlayer.pause();
                activity.playlistPlayer.release();
            }

            // Views are removed from the container before the container itself is detached from
            // the root view.
            activity.audioPlayerContainer.removeAllViews();
            ((ViewGroup) activity.getWindow().getDecorView().getRootView()).removeView(activity.audioPlayerContainer);
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }
}
