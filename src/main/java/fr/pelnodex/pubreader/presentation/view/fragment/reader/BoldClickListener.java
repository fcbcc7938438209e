/*
 * Toggles bold on the annotation controller when tapped, then closes any chooser the panel has
 * open; bold applies at once and has no chooser of its own.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

final class BoldClickListener implements View.OnClickListener {

    final DrawingOptionsPanel owner;

    BoldClickListener(DrawingOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.controller.toggleBold();
        if (owner.popupView != null) {
            owner.hidePopup();
        }
    }
}
