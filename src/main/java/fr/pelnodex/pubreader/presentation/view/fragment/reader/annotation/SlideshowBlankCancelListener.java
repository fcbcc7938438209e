/*
 * Closes the add-blank-slide dialog without adding anything.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

final class SlideshowBlankCancelListener implements View.OnClickListener {

    final SlideshowAddBlankDialogFragment fragment;

    SlideshowBlankCancelListener(SlideshowAddBlankDialogFragment slideshowaddblankdialogfragment) {
        fragment = slideshowaddblankdialogfragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismiss();
    }
}
