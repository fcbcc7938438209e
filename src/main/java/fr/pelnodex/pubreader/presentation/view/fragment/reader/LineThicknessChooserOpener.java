/*
 * Toggles the line-thickness popup on the thickness button, following the same shared popupView
 * rule as the other chooser openers. With no popup recorded, it builds one holding four width
 * choices, all served by a single LineThicknessOptionListener, stores it in popupView and adds it
 * to the panel's container. With any popup recorded, it only hides it.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import com.samirediteur.isamir.R;

final class LineThicknessChooserOpener implements View.OnClickListener {

    final DrawingOptionsPanel drawingFragment;

    LineThicknessChooserOpener(DrawingOptionsPanel drawingFragment) {
        this.drawingFragment = drawingFragment;
    }

    @Override
    public final void onClick(View v) {
        if (drawingFragment.popupView == null) {
            View view = DrawingOptionsPanel.createPopupView(drawingFragment, R.layout.graphical_line_thickness_chooser,
                    drawingFragment.thicknessButton);
            View.OnClickListener listener = new LineThicknessOptionListener(this);
            view.findViewById(R.id.drawing_line_thin).setOnClickListener(listener);
            view.findViewById(R.id.drawing_line_small).setOnClickListener(listener);
            view.findViewById(R.id.drawing_line_normal).setOnClickListener(listener);
            view.findViewById(R.id.drawing_line_big).setOnClickListener(listener);
            drawingFragment.popupView = view;
            drawingFragment.container.addView(view);
        } else {
            drawingFragment.hidePopup();
        }
    }
}
