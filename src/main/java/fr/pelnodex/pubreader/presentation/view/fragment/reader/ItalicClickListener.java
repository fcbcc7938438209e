/*
 * Toggles italic on the annotation controller when tapped and closes any chooser the panel has
 * open; italic has no chooser of its own.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

final class ItalicClickListener implements View.OnClickListener {

    final DrawingOptionsPanel owner;

    ItalicClickListener(DrawingOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.controller.toggleItalic();
        if (owner.popupView != null) {
            owner.hidePopup();
        }
    }

}
