/*
 * Turns a click on one of the arrow popup's choices into an arrow mode for the drawing controller,
 * then hides the popup.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import com.samirediteur.isamir.R;

final class ArrowOptionListener implements View.OnClickListener {
    final ArrowChooserOpener parent;

    ArrowOptionListener(ArrowChooserOpener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        String arrows;
        // The begin choice maps to "start", not "begin". Any id not listed falls through to
        // "none", like the none choice.
        switch (v.getId()) {
            case R.id.drawing_arrow_begin:
                arrows = "start";
                break;
            case R.id.drawing_arrow_both:
                arrows = "both";
                break;
            case R.id.drawing_arrow_end:
                arrows = "end";
                break;
            case R.id.drawing_arrow_none:
            default:
                arrows = "none";
        }
        parent.drawingFragment.controller.setArrowMode(arrows);
        parent.drawingFragment.hidePopup();
    }
}
