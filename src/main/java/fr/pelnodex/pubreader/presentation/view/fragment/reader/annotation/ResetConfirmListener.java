/*
 * Confirmation handler that calls reset on the resource options dialog and then dismisses it, both
 * within the same button click.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
    final ResourceOptionsDialogFragment fragment;

    ResetConfirmListener(ResourceOptionsDialogFragment resourceOptionsDialogFragment) {
        this.fragment = resourceOptionsDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.reset();
        this.fragment.dismiss();
    }
}
