/*
 * Dialog button handler that, like ClearListener, calls clearAll on the resource options dialog
 * and then dismisses it.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

final class DismissClearListener implements DialogInterface.OnClickListener {
    final ResourceOptionsDialogFragment fragment;

    DismissClearListener(ResourceOptionsDialogFragment resourceOptionsDialogFragment) {
        this.fragment = resourceOptionsDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.clearAll();
        this.fragment.dismiss();
    }
}
