/*
 * Sends the highlight dialog's save button to save(), which writes the selected color, clears the
 * modified flag and dismisses.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

final class SaveAnnotationClickListener implements View.OnClickListener {
    final HighlightAnnotationDialogFragment dialog;

    SaveAnnotationClickListener(HighlightAnnotationDialogFragment highlightAnnotationDialogFragment) {
        this.dialog = highlightAnnotationDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.save();
    }
}
