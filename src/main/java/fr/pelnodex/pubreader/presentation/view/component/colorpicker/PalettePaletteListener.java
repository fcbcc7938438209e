/*
 * A do-nothing default that the palette installs, so setSelectedColor can call its listener
 * without a null check. setOnColorSelectedListener replaces it.
 */
package fr.pelnodex.pubreader.presentation.view.component.colorpicker;

final class PalettePaletteListener implements ColorPickerPalette.OnColorSelectedListener {

	final ColorPickerPalette palette;

	PalettePaletteListener(ColorPickerPalette colorPickerPalette) {
		palette = colorPickerPalette;
	}

	@Override
	public final void onColorSelected(int color) {
		// Default listener: nothing to do
	}
}
