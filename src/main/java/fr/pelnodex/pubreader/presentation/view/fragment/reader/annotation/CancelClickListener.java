package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

/**
 * Listener d'annulation.
 */
final class CancelClickListener implements android.view.View.OnClickListener {

    /**
     * Référence vers la fragment parente.
     */
    final AnnotationDialog dialog;

    /**
     * Constructeur par défaut.
     * 
     * @param dialog
     *            Référence la dialog principale.
     */
    CancelClickListener(final AnnotationDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * requestCancel decides between closing at once, asking for confirmation, or deleting a blank
     * new annotation.
     */
    @Override
    public void onClick(final View v) {
        dialog.requestCancel();

    }
}
