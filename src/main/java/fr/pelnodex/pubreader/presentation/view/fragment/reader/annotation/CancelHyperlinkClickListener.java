/*
 * Closes the add-hyperlink dialog on Cancel, so no slide is created and the listener is not
 * called.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

final class CancelHyperlinkClickListener implements View.OnClickListener {
    final AddHyperlinkDialogFragment dialog;

    CancelHyperlinkClickListener(AddHyperlinkDialogFragment addHyperlinkDialogFragment) {
        this.dialog = addHyperlinkDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
