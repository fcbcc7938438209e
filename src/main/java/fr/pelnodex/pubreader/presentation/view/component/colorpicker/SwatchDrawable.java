/*
 * A LayerDrawable that tints its layers with one color using SRC_ATOP, recomputing the tint on
 * every state change. The tint is darkened while the view is pressed or focused and paler
 * otherwise. isStateful returns true so the framework keeps passing state changes.
 */
package fr.pelnodex.pubreader.presentation.view.component.colorpicker;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class SwatchDrawable extends LayerDrawable {

	private int color;

	public SwatchDrawable(Drawable[] layers, int color) {
		super(layers);
		this.color = color;
	}

	@Override
	protected final boolean onStateChange(int[] states) {

		boolean pressedOrFocused = false;
		for (int state : states) {
			if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
				pressedOrFocused = true;
				break;
			}
		}
		if (pressedOrFocused) {
			int color = this.color;
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			// Brightness is scaled to 70%, so for example V = 1.0 becomes 0.7.
			hsv[2] *= 0.7f; // value component
			color = Color.HSVToColor(hsv);
			super.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		} else {
			int color = this.color;
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			// Saturation is halved, so for example S = 0.8 becomes 0.4.
			hsv[1] *= 0.5f; // saturation component
			color = Color.HSVToColor(hsv);
			super.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
		return super.onStateChange(states);
	}

	@Override
	public final boolean isStateful() {
		return true;
	}
}
