/*
 * Dialog button handler that calls clearAll on the resource options dialog and then dismisses that
 * dialog, in that order.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

final class ClearListener implements DialogInterface.OnClickListener {
    final ResourceOptionsDialogFragment fragment;

    ClearListener(ResourceOptionsDialogFragment resourceOptionsDialogFragment) {
        this.fragment = resourceOptionsDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.clearAll();
        this.fragment.dismiss();
    }
}
