/*
 * Toggles the fill chooser beside the panel's fill button. When no chooser is open, it inflates
 * one, anchors it left of the button, routes both fill buttons to a FillChoiceListener and records
 * the chooser in popupView. Otherwise it closes whichever chooser is open.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.samirediteur.isamir.R;

final class FillClickListener implements View.OnClickListener {

    final DrawingOptionsPanel owner;

    FillClickListener(DrawingOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.popupView == null) {
            LayoutInflater inflater = LayoutInflater.from(owner.context);
            View popupView = inflater.inflate(R.layout.graphical_fill_chooser, null, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These rules place the chooser left of fillButton and give it the button's height,
            // using the button's generated id.
            params.addRule(RelativeLayout.LEFT_OF, owner.fillButton.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, owner.fillButton.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, owner.fillButton.getId());
            popupView.setLayoutParams(params);

            FillChoiceListener cListener = new FillChoiceListener(this);
            popupView.findViewById(R.id.drawing_fill_empty).setOnClickListener(cListener);
            popupView.findViewById(R.id.drawing_fill_full).setOnClickListener(cListener);

            owner.popupView = popupView;
            owner.container.addView(popupView);
        } else {
            // This also closes another option's chooser, so opening the fill chooser then needs a
            // second tap.
            owner.hidePopup();
        }
    }

}
