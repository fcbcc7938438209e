/*
 * Renames either a slideshow or a single slide. The arguments carry the item id under
 * "modified_slide_id" and an "is_slideshow" flag. onCreateView loads the item from SlideshowStore,
 * pre-fills the name field and sets the dialog title. It wires OK to SlideshowEditClickListener,
 * which saves, calls the listener and dismisses, and wires cancel to DismissClickListener.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.storage.IntentFactory;

public class SlideshowEditDialog extends DialogFragment {

    /**
     * The OK handler calls this without a null check, so setListener must run before OK can be
     * pressed.
     */
    SlideshowEditListener listener;

    /**
     * onCreateView fills exactly one of these two fields, chosen by the is_slideshow flag.
     */
    Presentation slideshow;
    Presentation.Slide slide;

    /**
     * This intent has no is_slideshow extra, so the dialog reads false and edits a slide.
     */
    public static Intent buildIntent(final String slideId) {

        Intent intent = new Intent();

        intent.putExtra("modified_slide_id", slideId);

        return intent;
    }

    public static Intent buildSlideshowIntent(final String slideshowId, final boolean isSlideshow) {

        Intent intent = new Intent();

        intent.putExtra("modified_slide_id", slideshowId);
        // The stored flag is the constant true, so a dialog built from this intent always edits a
        // slideshow.
        intent.putExtra("is_slideshow", true);

        return intent;
    }

    public static SlideshowEditDialog newInstance(final Intent i) {

        SlideshowEditDialog dlg = new SlideshowEditDialog();
        dlg.setArguments(IntentFactory.toBundle(i));

        return dlg;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.slideshow_modify_name, container, false);

        EditText nameEdit = (EditText) rootView.findViewById(R.id.slideshow_modify_name);

        // A missing flag defaults to false, which means slide mode.
        boolean isSlideshow = getArguments().getBoolean("is_slideshow", false);
        String title;

        if (isSlideshow) {

            slideshow = SlideshowStore.getSlideshowById(getArguments().getString("modified_slide_id"));
            nameEdit.setText(slideshow.getTitle());
            title = getString(R.string.reader_slideshow_edit_slideshow);

        } else {

            slide = SlideshowStore.getSlideshowItem(getArguments().getString("modified_slide_id"));
            nameEdit.setText(slide.getName());
            title = getString(R.string.reader_slideshow_edit_slide);
        }

        // title, clic sur le bouton OK => on enregistre le nouveau nom
        getDialog().setTitle(title);
        // The same isSlideshow value is passed on, so OK saves the same kind of item that was
        // loaded.
        rootView.findViewById(R.id.slideshow_modify_ok).setOnClickListener(new SlideshowEditClickListener(this, nameEdit, isSlideshow));

        rootView.findViewById(R.id.slideshow_modify_cancel).setOnClickListener(new DismissClickListener(this));

        return rootView;
    }

    /**
     * Listener pour les événements de modification de slide showcast.
     */
    public interface SlideshowEditListener {

        /**
         * Fin de l'édition.
         */
        void onEditFinished();
    }

    public final void setListener(final SlideshowEditListener listener) {

        this.listener = listener;
    }
}
