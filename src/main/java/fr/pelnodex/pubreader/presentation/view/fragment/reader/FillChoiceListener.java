/*
 * Sets the controller's fill from the fill chooser, then closes it: the empty button gives false,
 * and the full button or any other id gives true.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import com.samirediteur.isamir.R;

final class FillChoiceListener implements View.OnClickListener {

    final FillClickListener owner;

    FillChoiceListener(FillClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        boolean fill = (v.getId() != R.id.drawing_fill_empty);
        owner.owner.controller.setFill(fill);
        owner.owner.hidePopup();
    }

}
