/*
 * Moves the checkmark to the clicked swatch, unchecks the previously selected one and stores the
 * clicked swatch on the palette. It then passes the color to setSelectedColor, which rebuilds the
 * palette's swatches and notifies the palette's color listener.
 */
package fr.pelnodex.pubreader.presentation.view.component.colorpicker;

final class SwatchSelectionListener implements ColorPickerSwatch.OnSwatchSelectedListener {

	final ColorPickerPalette palette;

	SwatchSelectionListener(ColorPickerPalette colorPickerPalette) {
		palette = colorPickerPalette;
	}

	@Override
	public final void onSwatchSelected(ColorPickerSwatch selectedSwatch) {
		selectedSwatch.setChecked(true);
		if (palette.selectedSwatch != null) {
			palette.selectedSwatch.setChecked(false);
		}
		palette.selectedSwatch = selectedSwatch;
		palette.setSelectedColor(selectedSwatch.getColor());
	}
}
