/*
 * Toggles the text width chooser beside the panel's text width button, which is enabled for the
 * text tool and for selected "i-text" shapes. When no chooser is open, it inflates one and anchors
 * it left of the button. It sends the four size buttons to one shared TextWidthChoiceListener and
 * records the chooser in popupView.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.samirediteur.isamir.R;

final class TextWidthClickListener implements View.OnClickListener {

    final DrawingOptionsPanel owner;

    TextWidthClickListener(DrawingOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Text width chooser
        if (owner.popupView == null) {
            LayoutInflater inflater = LayoutInflater.from(owner.context);
            View popupView = inflater.inflate(R.layout.graphical_text_width_chooser, null, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These rules place the chooser left of textWidthButton at the button's height, using
            // its generated id.
            params.addRule(RelativeLayout.LEFT_OF, owner.textWidthButton.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, owner.textWidthButton.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, owner.textWidthButton.getId());
            popupView.setLayoutParams(params);

            TextWidthChoiceListener cListener = new TextWidthChoiceListener(this);
            popupView.findViewById(R.id.drawing_text_very_small).setOnClickListener(cListener);
            popupView.findViewById(R.id.drawing_text_small).setOnClickListener(cListener);
            popupView.findViewById(R.id.drawing_text_normal).setOnClickListener(cListener);
            popupView.findViewById(R.id.drawing_text_big).setOnClickListener(cListener);

            owner.popupView = popupView;
            owner.container.addView(popupView);
        } else {
            // Any open chooser is closed here, including one from another option, so a second tap
            // is needed to open this one.
            owner.hidePopup();
        }
    }

}
