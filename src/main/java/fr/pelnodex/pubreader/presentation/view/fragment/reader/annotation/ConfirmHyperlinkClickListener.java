/*
 * Forwards the OK click to addHyperlink, which either saves the slide and dismisses the dialog or
 * flags an empty URL.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

final class ConfirmHyperlinkClickListener implements View.OnClickListener {
    final AddHyperlinkDialogFragment dialog;

    ConfirmHyperlinkClickListener(AddHyperlinkDialogFragment addHyperlinkDialogFragment) {
        this.dialog = addHyperlinkDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.addHyperlink();
    }
}
