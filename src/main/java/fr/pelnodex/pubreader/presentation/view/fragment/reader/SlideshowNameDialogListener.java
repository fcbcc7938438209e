package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;

final class SlideshowNameDialogListener implements DialogInterface.OnClickListener {
    private final SlideshowListFragment fragment;
    private final EditText nameInput;

    SlideshowNameDialogListener(SlideshowListFragment fragment, EditText nameInput) {
        this.fragment = fragment;
        this.nameInput = nameInput;
    }

    @Override public void onClick(DialogInterface dialog, int which) {

        // An empty name marks the field with an error and returns without creating anything.
        if (TextUtils.isEmpty(nameInput.getText())){
            nameInput.setError(fragment.getString(R.string.reader_slideshow_edit_empty_name_error));
            return;
        }

        // The slideshow is owned by the current user and filed under the open book (the sync posts
        // it to that book), named with the text as typed.
        fragment.slideshowAdapter.createSlideshow(ServiceLocator.getAuthManager().getLogin(),
                ServiceLocator.getReaderManager().getBook().getId(), nameInput.getText().toString());
    }
}
