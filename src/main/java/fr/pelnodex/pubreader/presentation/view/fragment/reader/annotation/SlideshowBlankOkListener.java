/*
 * Ok handler of the add-blank-slide dialog. A non-empty name becomes a BLANK slide with an empty
 * id reference, which is placed after the existing items and added to the slideshow; the listener
 * is then notified and the dialog closes. An empty name shows an error on the field and keeps the
 * dialog open.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Presentation;

final class SlideshowBlankOkListener implements View.OnClickListener {

    final SlideshowAddBlankDialogFragment fragment;

    SlideshowBlankOkListener(SlideshowAddBlankDialogFragment slideshowaddblankdialogfragment) {
        fragment = slideshowaddblankdialogfragment;
    }

    @Override
    public final void onClick(View view) {
        EditText editText = (EditText) fragment.getView().findViewById(R.id.slideshow_blank_name);
        String slideName = editText.getText().toString();
        if (!TextUtils.isEmpty(slideName)) {
            Presentation.Slide newSlide = new Presentation.Slide();
            newSlide.setType(Presentation.Slide.SlideType.BLANK);
            newSlide.setName(slideName);
            newSlide.setIdRef("");
            SlideshowStore slideshowStore = ServiceLocator.getReaderManager().getSlideshowStore();
            // The position is the item count before adding: with three items, the new slide gets
            // position 3.
            newSlide.setPosition(SlideshowStore.getItemCount(fragment.slideshowId));
            slideshowStore.addItemToSlideshow(newSlide, SlideshowStore.getSlideshowById(fragment.slideshowId));

            // The listener has no null check, so it must have been set through setListener.
            fragment.listener.onBlankSlideAdded();
            fragment.dismiss();
        } else {
            editText.setError(fragment.getString(R.string.slide_empty_name_error));
        }
    }

}
