/*
 * Reacts to a colour picked in the highlight dialog's palette by flagging the dialog as modified
 * and saving the highlight, through fields and a method the dialog exposes to this class.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import fr.pelnodex.pubreader.presentation.view.component.colorpicker.ColorPickerPalette;

final class HighlightColorSelectedListener implements ColorPickerPalette.OnColorSelectedListener {
    final HighlightAnnotationDialogFragment dialog;

    HighlightColorSelectedListener(HighlightAnnotationDialogFragment highlightAnnotationDialogFragment) {
        this.dialog = highlightAnnotationDialogFragment;
    }

    /**
     * The colour value i is not used here; only the dialog's own saveAnnotation runs.
     */
    @Override
    public final void onColorSelected(int i) {
        // Selections made before onResume finishes are ignored. After that, each choice is marked
        // modified and saved at once.
        if (this.dialog.resumed) {
            this.dialog.modified = true;
            this.dialog.saveAnnotation();
        }
    }
}
