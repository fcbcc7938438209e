/*
 * Maps the chosen thickness to a stroke width, which is passed to the drawing controller as a
 * string, then hides the popup.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import com.samirediteur.isamir.R;

final class LineThicknessOptionListener implements View.OnClickListener {

    final LineThicknessChooserOpener parent;

    LineThicknessOptionListener(LineThicknessChooserOpener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        String lineWidth;
        // Widths are thin 5, small 10, normal 20 and big 40. An id not listed also gets 20,
        // because the normal case shares the default.
        switch (v.getId()) {
            case R.id.drawing_line_thin:
                lineWidth = "5";
                break;
            case R.id.drawing_line_small:
                lineWidth = "10";
                break;
            case R.id.drawing_line_big:
                lineWidth = "40";
                break;
            case R.id.drawing_line_normal:
            default:
                lineWidth = "20";
        }
        parent.drawingFragment.controller.setStrokeWidth(lineWidth);
        parent.drawingFragment.hidePopup();
    }
}
