package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

/**
 * Listener de confirmation d'effacement de l'annotation.
 */
final class ConfirmDeleteListener implements android.content.DialogInterface.OnClickListener {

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
    ConfirmDeleteListener(final AnnotationDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Delete confirmed. deleteAnnotation sets deleted, so the onPause after dismiss does not save.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        this.dialog.deleteAnnotation();
        this.dialog.dismiss();
    }
}
