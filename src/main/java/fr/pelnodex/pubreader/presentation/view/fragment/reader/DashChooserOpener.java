/*
 * Toggles the dash-style popup the same way the arrow chooser does. With no popupView it builds
 * the popup on the dashed button, wires the dashed and solid choices to a DashOptionListener and
 * records it. Otherwise it hides the open popup, whichever chooser opened it.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import com.samirediteur.isamir.R;

final class DashChooserOpener implements View.OnClickListener {

    final DrawingOptionsPanel drawingFragment;

    DashChooserOpener(DrawingOptionsPanel drawingFragment) {
        this.drawingFragment = drawingFragment;
    }

    @Override
    public final void onClick(View v) {
        if (drawingFragment.popupView == null) {
            View view = DrawingOptionsPanel.createPopupView(drawingFragment, R.layout.graphical_dash_chooser,
                    drawingFragment.dashedButton);
            View.OnClickListener listener = new DashOptionListener(this);
            view.findViewById(R.id.drawing_dash_dash).setOnClickListener(listener);
            view.findViewById(R.id.drawing_dash_line).setOnClickListener(listener);
            drawingFragment.popupView = view;
            drawingFragment.container.addView(view);
        } else {
            drawingFragment.hidePopup();
        }
    }
}
