/*
 * Turns a tap on a swatch in the color chooser into a color string for the annotation controller,
 * then closes the chooser. It reaches the panel through its ColorClickListener owner.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import com.samirediteur.isamir.R;

final class ColorChoiceListener implements View.OnClickListener {

    final ColorClickListener owner;

    ColorChoiceListener(ColorClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String color;
        // The view id picks the string. The black swatch and any unlisted id fall to the default
        // "black", so a new swatch without its own case would draw black.
        switch (v.getId()) {
            case R.id.drawing_button_white:
                color = "white";
                break;
            case R.id.drawing_button_red:
                color = "#FE0002";
                break;
            case R.id.drawing_button_green:
                color = "#18AF0A";
                break;
            case R.id.drawing_button_blue:
                color = "#0265FF";
                break;
            case R.id.drawing_button_yellow:
                color = "#FFFF01";
                break;
            default:
                color = "black";
                break;
        }
        owner.owner.controller.setColor(color);
        owner.owner.hidePopup();
    }

}
