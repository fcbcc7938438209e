/*
 * Handles a tap on one slide row, given the slide, the presentation it belongs to and the row
 * index. The tap either shows a short toast or forwards the presentation id together with that
 * index to the owner's fragment.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.view.View;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.domain.model.Presentation;

final class SlideClickListener implements View.OnClickListener {

    final SlideshowAdapter owner;
    final Presentation.Slide item;
    final Presentation slide;
    final int index;

    SlideClickListener(SlideshowAdapter owner, Presentation.Slide item, Presentation slide, int index) {
        this.owner = owner;
        this.item = item;
        this.slide = slide;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // When item.isVisible() is true, the tap only shows the invalid-slide toast and nothing is
        // forwarded.
        if (this.item.isVisible()) {
            Toast.makeText(owner.fragment.getContext(), owner.fragment.getString(R.string.reader_slideshow_invalid_slide), Toast.LENGTH_SHORT).show();
        } else {
            this.owner.fragment.forwardMessageWithCode(this.slide.getId(), this.index);
        }
    }

}
