/*
 * Shows and hides the soft keyboard through the activity's InputMethodManager. Hiding needs a
 * window token, taken from the focused view or from the decor view; showing needs a focused view
 * and otherwise does nothing.
 */
package fr.pelnodex.pubreader.storage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	/**
	 * Hides the soft keyboard shown for the focused view of the activity.
	 */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// The decor view is used when nothing has focus, so a window token is always available for
		// hiding.
		hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard whether it was opened explicitly or implicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows the soft keyboard for the focused view of the activity.
	 */
	public static void showKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without focus there is no view to show input for, so the call does nothing.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
