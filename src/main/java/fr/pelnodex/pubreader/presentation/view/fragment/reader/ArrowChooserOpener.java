/*
 * Toggles the arrow-style popup of the drawing options panel. A click when no popup is recorded
 * builds one anchored on the arrow button and wires its four choices to a single
 * ArrowOptionListener. A click while popupView is set hides the popup instead.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import com.samirediteur.isamir.R;

final class ArrowChooserOpener implements View.OnClickListener {

    final DrawingOptionsPanel drawingFragment;

    ArrowChooserOpener(DrawingOptionsPanel drawingFragment) {
        this.drawingFragment = drawingFragment;
    }

    @Override
    public final void onClick(View v) {
        if (drawingFragment.popupView == null) {
            View view = DrawingOptionsPanel.createPopupView(drawingFragment, R.layout.graphical_arrow_chooser,
                    drawingFragment.arrowButton);
            View.OnClickListener listener = new ArrowOptionListener(this);
            view.findViewById(R.id.drawing_arrow_both).setOnClickListener(listener);
            view.findViewById(R.id.drawing_arrow_begin).setOnClickListener(listener);
            view.findViewById(R.id.drawing_arrow_end).setOnClickListener(listener);
            view.findViewById(R.id.drawing_arrow_none).setOnClickListener(listener);
            // popupView is shared with the dash and thickness openers, so while it is set, any of
            // their buttons hides this popup rather than opening another.
            drawingFragment.popupView = view;
            drawingFragment.container.addView(view);
        } else {
            drawingFragment.hidePopup();
        }
    }
}
