/*
 * Confirmation handler for the resource options dialog. It calls persist(true), removes the
 * dialog's annotation from the reader's AnnotationSet and then dismisses the dialog.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

import fr.pelnodex.pubreader.business.ServiceLocator;

final class PersistConfirmListener implements DialogInterface.OnClickListener {
    final ResourceOptionsDialogFragment fragment;

    PersistConfirmListener(ResourceOptionsDialogFragment resourceOptionsDialogFragment) {
        this.fragment = resourceOptionsDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // persist runs before the delete, while the fragment's annotation is still in the set.
        this.fragment.persist(true);
        ServiceLocator.getReaderManager().getAnnotationSet().deleteAnnotation(this.fragment.annotation);
        this.fragment.dismiss();
    }
}
