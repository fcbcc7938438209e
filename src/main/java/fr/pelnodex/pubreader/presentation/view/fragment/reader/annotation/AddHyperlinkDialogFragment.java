/*
 * Dialog that appends a web-link slide to a slideshow. The caller builds the arguments with
 * createIntent and newInstance, and onCreateView reads the slideshow id back and wires the OK and
 * Cancel buttons. OK runs addHyperlink, which checks the URL and saves the slide through the
 * SlideshowStore. It then notifies the listener given to setListener and dismisses the dialog.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide;
import fr.pelnodex.pubreader.storage.IntentFactory;

public class AddHyperlinkDialogFragment extends DialogFragment {
    String slideshowId;
    /**
     * Called after a slide is saved, with no null check, so it must be set before the user
     * confirms.
     */
    OnSlideshowPickedListener listener;

    public interface OnSlideshowPickedListener {
        void onUrlAdded();
    }

    public static Intent createIntent(String str) {
        Intent intent = new Intent();
        intent.putExtra("slideshow_id", str);
        return intent;
    }

    public static AddHyperlinkDialogFragment newInstance(Intent intent) {
        AddHyperlinkDialogFragment addHyperlinkDialogFragment = new AddHyperlinkDialogFragment();
        addHyperlinkDialogFragment.setArguments(IntentFactory.toBundle(intent));
        return addHyperlinkDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.slideshow_add_url, viewGroup, false);
        inflate.findViewById(R.id.slideshow_url_ok).setOnClickListener(new ConfirmHyperlinkClickListener(this));
        inflate.findViewById(R.id.slideshow_url_cancel).setOnClickListener(new CancelHyperlinkClickListener(this));
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // title is set only in dialog mode.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.reader_slideshow_add_hyperlink_slide_dialog_title);
        }
        this.slideshowId = getArguments().getString("slideshow_id");
        return inflate;
    }

    public final void setListener(OnSlideshowPickedListener onSlideshowPickedListener) {
        this.listener = onSlideshowPickedListener;
    }

    /**
     * An empty URL only puts an error on the link field and keeps the dialog open. The name is
     * optional and falls back to the final URL.
     */
    void addHyperlink() {
        EditText editText = (EditText) getView().findViewById(R.id.slideshow_url_link);
        String url = editText.getText().toString();
        String name = ((EditText) getView().findViewById(R.id.slideshow_url_name)).getText().toString();
        if (!TextUtils.isEmpty(url)) {
            Slide slide = new Slide();
            slide.setType(Slide.SlideType.URL);
            // Default to http when no scheme was given
            if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                url = "http://" + url;
            }
            slide.setUrl(url);
            if (TextUtils.isEmpty(name)) {
                slide.setName(url);
            } else {
                slide.setName(name);
            }
            slide.setIdRef("");
            SlideshowStore slideshowStore = ServiceLocator.getReaderManager().getSlideshowStore();
            // The position equals the current item count, so the slide goes last: with 3 items it
            // gets position 3.
            slide.setPosition(SlideshowStore.getItemCount(this.slideshowId));
            slideshowStore.addItemToSlideshow(slide, SlideshowStore.getSlideshowById(this.slideshowId));
            this.listener.onUrlAdded();
            dismiss();
            return;
        }
        editText.setError(getString(R.string.slide_empty_url_error));
    }
}
