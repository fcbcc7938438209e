package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

/**
 * Listener de confirmation d'annulation de création de l'annotation.
 */
final class ConfirmCancelCreationListener implements android.content.DialogInterface.OnClickListener {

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
    ConfirmCancelCreationListener(final AnnotationDialog dialog) {
        this.dialog = dialog;

    }

    /**
     * Discarding a new annotation deletes it, since it already exists in storage under its id.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        this.dialog.deleteAnnotation();
        this.dialog.dismiss();
    }
}
