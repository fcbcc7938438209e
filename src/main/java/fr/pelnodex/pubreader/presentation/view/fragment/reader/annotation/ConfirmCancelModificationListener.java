package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

import fr.pelnodex.pubreader.business.ServiceLocator;

/**
 * Listener de confirmation d'annulation de modification de l'annotation.
 */
final class ConfirmCancelModificationListener implements android.content.DialogInterface.OnClickListener {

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
    ConfirmCancelModificationListener(final AnnotationDialog dialog) {
        this.dialog = dialog;

    }

    /**
     * Puts back text, content and color read at the first resume, saves, then closes. cancelling
     * is already true, so onPause does not overwrite this.
     */
    @Override
    public void onClick(final DialogInterface dial, final int which) {

        dialog.annotation.setAnnotatedText(dialog.originalAnnotation.getAnnotatedText());
        dialog.annotation.setContent(dialog.originalAnnotation.getContent());
        dialog.annotation.setColor(dialog.originalAnnotation.getColor());

        ServiceLocator.getReaderManager().getAnnotationSet().saveAnnotation(dialog.annotation);

        dialog.dismiss();

    }
}
