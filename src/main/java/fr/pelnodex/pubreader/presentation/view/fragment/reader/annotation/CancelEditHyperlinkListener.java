/*
 * Closes the hyperlink edit dialog when Cancel is clicked, without writing the edited name or URL
 * to the slide.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

final class CancelEditHyperlinkListener implements View.OnClickListener {
    final EditHyperlinkDialogFragment dialog;

    CancelEditHyperlinkListener(EditHyperlinkDialogFragment editHyperlinkDialogFragment) {
        this.dialog = editHyperlinkDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
