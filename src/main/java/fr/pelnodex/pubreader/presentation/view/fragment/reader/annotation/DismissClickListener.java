package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

/**
 * Listener d'annulation.
 */
final class DismissClickListener implements android.view.View.OnClickListener {

    /**
     * Référence vers la fragment parente.
     */
    final SlideshowEditDialog dialog;

    /**
     * Constructeur par défaut.
     * 
     * @param dialog
     *            Référence la dialog principale.
     */
    DismissClickListener(final SlideshowEditDialog dialog) {

        this.dialog = dialog;
    }

    /**
     * Closes without saving. The typed name is dropped and onEditFinished is not called.
     */
    @Override
    public void onClick(final View v) {

        dialog.dismiss();
    }
}
