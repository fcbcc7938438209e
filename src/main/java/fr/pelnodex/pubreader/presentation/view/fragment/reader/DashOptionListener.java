/*
 * Sets the drawing controller's dash flag from the chosen option and hides the popup. Only the
 * dash choice gives true, so the line choice or any other id gives false.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import com.samirediteur.isamir.R;

final class DashOptionListener implements View.OnClickListener {

    final DashChooserOpener parent;

    DashOptionListener(DashChooserOpener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        boolean status = (v.getId() == R.id.drawing_dash_dash);
        parent.drawingFragment.controller.setDash(status);
        parent.drawingFragment.hidePopup();
    }
}
