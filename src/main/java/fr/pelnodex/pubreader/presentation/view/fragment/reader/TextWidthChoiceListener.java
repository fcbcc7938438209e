/*
 * Maps a tap in the text width chooser to a width string for the controller, then closes the
 * chooser.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import com.samirediteur.isamir.R;

final class TextWidthChoiceListener implements View.OnClickListener {

    final TextWidthClickListener owner;

    TextWidthChoiceListener(TextWidthClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String width;
        // Very small gives "20", small gives "40" and big gives "80". The normal button and any
        // unlisted id fall to the default "60".
        switch (v.getId()) {
            case R.id.drawing_text_very_small:
                width = "20";
                break;
            case R.id.drawing_text_small:
                width = "40";
                break;
            case R.id.drawing_text_big:
                width = "80";
                break;
            default:
                width = "60";
                break;
        }
        owner.owner.controller.setTextWidth(width);
        owner.owner.hidePopup();
    }

}
