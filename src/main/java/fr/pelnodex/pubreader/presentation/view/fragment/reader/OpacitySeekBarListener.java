/*
 * Turns each seek bar change into the controller's alpha and keeps the panel's stored opacity in
 * step.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.widget.SeekBar;

final class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final OpacityClickListener owner;

    OpacitySeekBarListener(OpacityClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        owner.owner.opacity = progress;
        // Progress is transparency: 75 gives alpha 1 - 0.75 = 0.25, and 0 gives alpha 1. fromUser
        // is ignored, so changes set from code are sent too.
        owner.owner.controller.setAlpha(1 - progress / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
