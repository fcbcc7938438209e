package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.presentation.view.component.colorpicker.ColorPickerPalette;

/**
 * Listener de selection de couleur.
 */
final class ColorSelectedListener implements ColorPickerPalette.OnColorSelectedListener {

    /**
     * Référence vers la fragment parente.
     */
    final AnnotationDialog dialog;

    /**
     * Constructeur par défaut.
     * 
     * @param dialog
     *            Référence la dialog principale.
     */
    ColorSelectedListener(final AnnotationDialog dialog) {
        this.dialog = dialog;

    }

    @Override
    public void onColorSelected(final int color) {
        // Colors applied while onResume loads are ignored. A user choice is saved at once, and
        // modified also makes onPause save again.
        if (dialog.resumed) {
            dialog.modified = true;

            // on délègue l'enregistre la couleur sélectionnée.
            String hex = String.format("#%06X", (0xFFFFFF & dialog.colorPicker.getSelectedColor()));

            dialog.annotation.setColor(hex);

            ServiceLocator.getReaderManager().getAnnotationSet().saveAnnotation(dialog.annotation);
        }
    }
}
