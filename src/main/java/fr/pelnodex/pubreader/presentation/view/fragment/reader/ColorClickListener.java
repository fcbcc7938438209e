/*
 * Opens and closes the color chooser next to the panel's color button. The chooser is inflated on
 * demand and placed left of the button. Every swatch reports to one shared ColorChoiceListener,
 * and the chooser is recorded in the panel's popupView slot, which holds at most one open chooser.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.samirediteur.isamir.R;

final class ColorClickListener implements View.OnClickListener {

    final DrawingOptionsPanel owner;

    ColorClickListener(DrawingOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Color Chooser
        if (owner.popupView == null) {
            LayoutInflater inflater = LayoutInflater.from(owner.context);
            View popupView = inflater.inflate(R.layout.graphical_color_chooser, null, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // LEFT_OF plus ALIGN_TOP and ALIGN_BOTTOM on the button's generated id give the
            // chooser the button's height, just left of it. These rules work only because the
            // container is a RelativeLayout.
            params.addRule(RelativeLayout.LEFT_OF, owner.colorButton.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, owner.colorButton.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, owner.colorButton.getId());
            popupView.setLayoutParams(params);

            ColorChoiceListener clistener = new ColorChoiceListener(this);
            popupView.findViewById(R.id.drawing_button_black).setOnClickListener(clistener);
            popupView.findViewById(R.id.drawing_button_white).setOnClickListener(clistener);
            popupView.findViewById(R.id.drawing_button_red).setOnClickListener(clistener);
            popupView.findViewById(R.id.drawing_button_green).setOnClickListener(clistener);
            popupView.findViewById(R.id.drawing_button_blue).setOnClickListener(clistener);
            popupView.findViewById(R.id.drawing_button_yellow).setOnClickListener(clistener);

            // popupView must be set so that a swatch, the next tap on any option button, or
            // DismissTouchListener can close this chooser through hidePopup.
            owner.popupView = popupView;
            owner.container.addView(popupView);
        } else {
            // This closes any open chooser, including another option's, instead of opening the
            // colors, so switching options takes two taps.
            owner.hidePopup();
        }
    }

}
