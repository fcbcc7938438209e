/*
 * Toggles underline on the annotation controller when tapped and closes any chooser the panel has
 * open, since underline has no chooser of its own.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

final class UnderlineClickListener implements View.OnClickListener {

    final DrawingOptionsPanel owner;

    UnderlineClickListener(DrawingOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.controller.toggleUnderline();
        if (owner.popupView != null) {
            owner.hidePopup();
        }
    }

}
