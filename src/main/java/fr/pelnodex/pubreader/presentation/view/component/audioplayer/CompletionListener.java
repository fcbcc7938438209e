package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.media.MediaPlayer;

/**
 * L'ecouteur de la fin d'un enregistrement.
 *
 */
final class CompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioPlayer player;

    /**
     * Constructeur.
     *
     * @param player
     *            le lecteur associe a cet ecouteur
     */
    CompletionListener(final AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        player.listener.onCompletion();
    }
}
