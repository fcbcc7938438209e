/*
 * Turns slider movement into a stored integer setting for a SeekBarPreference. Each progress
 * change is shifted by the preference's minimum, then clamped or snapped to its interval. The
 * result is offered to the preference's change listener and then either written into the
 * preference and its label or undone. The listener reads and writes the preference's
 * package-visible fields directly, so it follows the same range rules as onBindView.
 */
package fr.pelnodex.pubreader.core.preferences;

import android.widget.SeekBar;
import android.widget.TextView;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SeekBarPreference preference;
    final TextView valueView;

    //~--- constructors -------------------------------------------------------

    SeekBarChangeListener(SeekBarPreference preference, TextView valueView) {
        this.preference = preference;
        this.valueView = valueView;
    }

    //~--- methods ------------------------------------------------------------

    @Override
    public final void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // The bar's progress always starts at zero, so adding the minimum maps it back to the
        // setting's scale: progress 5 with minimum 10 gives 15.
        int newValue = value + this.preference.minValue;

        if (newValue > this.preference.maxValue) {
            newValue = this.preference.maxValue;
        } else if (newValue < this.preference.minValue) {
            newValue = this.preference.minValue;
        } else if ((this.preference.interval != 1) && (newValue % this.preference.interval != 0)) {
            // Rounds to the nearest multiple of the interval: with interval 5, 17 becomes 20 and
            // 12 becomes 10.
            newValue = Math.round((float) newValue / this.preference.interval) * this.preference.interval;
        }

        if (!this.preference.callChangeListener(Integer.valueOf(newValue))) {
            // A rejected value moves the bar back to the last accepted value, converted back to
            // progress by subtracting the minimum.
            seek.setProgress(this.preference.value - this.preference.minValue);
        } else {
            this.preference.value = newValue;
            this.valueView.setText(String.valueOf(newValue));
            this.preference.persistInt(newValue);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seek) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seek) {
        // The row is refreshed only when the finger lifts, so while dragging just the label and
        // the stored value change.
        this.preference.notifyChanged();
    }
}
