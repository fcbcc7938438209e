/*
 * Dialog for renaming a web-link slide or changing its URL. createIntent and newInstance pass the
 * slide id as an argument. onCreateView loads that slide from the SlideshowStore, fills both
 * fields and hands them to SaveHyperlinkClickListener. That listener checks the input, updates the
 * slide and calls the listener given to setListener.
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
import fr.pelnodex.pubreader.domain.model.Presentation.Slide;
import fr.pelnodex.pubreader.storage.IntentFactory;

public class EditHyperlinkDialogFragment extends DialogFragment {
    /**
     * Loaded in onCreateView, then changed in place by the save handler before being written back.
     */
    Slide slide;
    /**
     * Optional: the save handler checks it for null before calling onSlideEdited.
     */
    OnPropertiesSavedListener listener;

    public interface OnPropertiesSavedListener {
        void onSlideEdited();
    }

    public static Intent createIntent(String str) {
        Intent intent = new Intent();
        intent.putExtra("modified_slide_id", str);
        return intent;
    }

    public static EditHyperlinkDialogFragment newInstance(Intent intent) {
        EditHyperlinkDialogFragment editHyperlinkDialogFragment = new EditHyperlinkDialogFragment();
        editHyperlinkDialogFragment.setArguments(IntentFactory.toBundle(intent));
        return editHyperlinkDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.slideshow_edit_url, viewGroup, false);
        EditText editText = (EditText) inflate.findViewById(R.id.slideshow_url_name);
        EditText editText2 = (EditText) inflate.findViewById(R.id.slideshow_url_link);
        // The id must match a stored slide, because its name and URL are read right away.
        this.slide = SlideshowStore.getSlideshowItem(getArguments().getString("modified_slide_id"));
        editText.setText(this.slide.getName());
        editText2.setText(this.slide.getUrl());
        // getDialog() is used here without a null check, so this fragment has to be shown as a
        // dialog.
        getDialog().setTitle(R.string.reader_slideshow_edit_slide_dialog_title);
        inflate.findViewById(R.id.slideshow_url_ok).setOnClickListener(new SaveHyperlinkClickListener(this, editText, editText2));
        inflate.findViewById(R.id.slideshow_url_cancel).setOnClickListener(new CancelEditHyperlinkListener(this));
        return inflate;
    }

    public final void setListener(OnPropertiesSavedListener onPropertiesSavedListener) {
        this.listener = onPropertiesSavedListener;
    }
}
