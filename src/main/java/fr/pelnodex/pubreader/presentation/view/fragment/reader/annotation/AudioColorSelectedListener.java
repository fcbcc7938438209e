/*
 * Handles a color choice in the annotation dialog's palette. It records the color on the
 * annotation and saves the annotation through the reader manager right away.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.presentation.view.component.colorpicker.ColorPickerPalette;

final class AudioColorSelectedListener implements ColorPickerPalette.OnColorSelectedListener {
    /**
     * Dialog fragment whose resumed flag, color picker and annotation are read on each selection.
     */
    final AnnotationDialogFragment fragment;

    AudioColorSelectedListener(AnnotationDialogFragment annotationdialogfragment) {
        fragment = annotationdialogfragment;
    }

    @Override
    public final void onColorSelected(int color) {
        // Callbacks before the first resume are ignored, so loading the stored color does not mark
        // the note edited.
        if (fragment.resumed) {
            fragment.edited = true;
            // The color is read from the picker rather than the argument and masked as in
            // updateAnnotation, so 0xFF303F9F becomes "#303F9F". It is saved at once.
            String colorHex = String.format("#%06X", 0xFFFFFF & fragment.colorPicker.getSelectedColor());
            fragment.annotation.setColor(colorHex);
            // The whole annotation is saved through the reader manager's annotation set, not only
            // its color.
            ServiceLocator.getReaderManager().getAnnotationSet().saveAnnotation(fragment.annotation);
        }
    }
}
