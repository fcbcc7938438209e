package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

/**
 * Listener de confirmation d'effacement de l'annotation s'il n'y pas de texte.
 */
final class ConfirmDeleteEmptyListener implements android.content.DialogInterface.OnClickListener {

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
    ConfirmDeleteEmptyListener(final AnnotationDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Delete confirmed for empty text. deleteAnnotation sets deleted, so the onPause after dismiss
     * does not save.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        this.dialog.deleteAnnotation();
        this.dialog.dismiss();
    }
}
