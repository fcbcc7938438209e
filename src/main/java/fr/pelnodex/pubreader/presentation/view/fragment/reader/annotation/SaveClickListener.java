package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

/**
 * Listener d'enregistrement.
 */
final class SaveClickListener implements android.view.View.OnClickListener {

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
    SaveClickListener(final AnnotationDialog dialog) {
        this.dialog = dialog;

    }

    /**
     * Empty text leads to a deletion confirmation instead of a save.
     */
    @Override
    public void onClick(final View v) {
        dialog.save();
    }
}
