package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.DialogInterface;

/**
 * Listener that clears all the graphical annotations once the deletion is confirmed.
 */
final class DeleteDialogListener implements DialogInterface.OnClickListener {
    
    final DeleteConfirmListener listener;

    DeleteDialogListener(final DeleteConfirmListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Clears every annotation whatever the button index is; this listener is only registered
        // on the positive button.
        listener.callback.fragment.presenter.deleteAll();
    }
}
