/*
 * Dialog that asks for a name and adds a blank slide to one slideshow. createIntent packs the
 * slideshow id into an Intent, newInstance turns that Intent into the fragment arguments, and
 * onCreateView reads the id back and wires the ok and cancel buttons. The ok listener calls the
 * registered listener without a null check, so setListener must be called before the dialog is
 * used.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.storage.IntentFactory;

public class SlideshowAddBlankDialogFragment extends DialogFragment {
    OnBlankSlideAddedListener listener;
    String slideshowId;

    /**
     * Pass the result to newInstance; the "slideshow_id" key must match the one onCreateView
     * reads.
     */
    public static Intent createIntent(String slideshowId) {
        Intent intent = new Intent();
        intent.putExtra("slideshow_id", slideshowId);
        return intent;
    }

    public static SlideshowAddBlankDialogFragment newInstance(Intent parameters) {
        SlideshowAddBlankDialogFragment frag = new SlideshowAddBlankDialogFragment();
        frag.setArguments(IntentFactory.toBundle(parameters));
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.slideshow_add_blank, container, false);

        v.findViewById(R.id.slideshow_blank_ok).setOnClickListener(new SlideshowBlankOkListener(this));
        v.findViewById(R.id.slideshow_blank_cancel).setOnClickListener(new SlideshowBlankCancelListener(this));

        // getDialog is null when the fragment is embedded rather than shown as a dialog, so the
        // title is set only when a dialog exists.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.reader_slideshow_add_blank_slide_dialog_title);
        }

        // Read here so the id is set before either button can be clicked.
        slideshowId = getArguments().getString("slideshow_id");

        return v;
    }

    public final void setListener(OnBlankSlideAddedListener listener) {
        this.listener = listener;
    }

    /**
     * Called after the slide has been added and before the dialog closes.
     */
    public interface OnBlankSlideAddedListener {
        void onBlankSlideAdded();
    }
}
