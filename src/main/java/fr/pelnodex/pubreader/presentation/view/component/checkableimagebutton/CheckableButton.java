/*
 * A RadioButton that reports the checked state to its drawable while it is checked, so state-list
 * backgrounds can draw a checked look.
 */
package fr.pelnodex.pubreader.presentation.view.component.checkableimagebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CheckableButton extends RadioButton {

	public CheckableButton(Context context) {
		super(context);
	}

	public CheckableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static final int[] CHECKED_STATE_SET = {
	    android.R.attr.state_checked,
	};

	@Override
	public int[] onCreateDrawableState(final int extraSpace) {
		// One extra slot is requested so that mergeDrawableStates has room for state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
