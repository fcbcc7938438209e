package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

/**
 * Listener d'effacement.
 */
final class DeleteClickListener implements android.view.View.OnClickListener {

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
    DeleteClickListener(final AnnotationDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Nothing is deleted here; confirmDelete asks first.
     */
    @Override
    public void onClick(final View v) {
        dialog.confirmDelete();
    }
}
