package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

/**
 * Listener d'annulation.
 */
final class SlideshowCancelClickListener implements android.view.View.OnClickListener {

    /**
     * Référence vers la fragment parente.
     */
    final AddSlideshowSlideFragment dialog;

    /**
     * Constructeur par défaut.
     * 
     * @param dialog
     *            Référence la dialog principale.
     */
    SlideshowCancelClickListener(final AddSlideshowSlideFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Closes the add dialog; nothing is created or saved.
     */
    @Override
    public void onClick(final View v) {

        dialog.dismiss();
    }
}
