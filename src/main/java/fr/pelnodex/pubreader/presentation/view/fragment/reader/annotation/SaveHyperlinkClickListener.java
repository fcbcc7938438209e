/*
 * Checks and saves the changes made in the hyperlink edit dialog. On success it updates the slide
 * in place, writes it to the SlideshowStore, notifies the optional listener and dismisses.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;

final class SaveHyperlinkClickListener implements View.OnClickListener {
    final EditHyperlinkDialogFragment dialog;
    final EditText nameField;
    final EditText urlField;

    SaveHyperlinkClickListener(EditHyperlinkDialogFragment editHyperlinkDialogFragment, EditText editText, EditText editText2) {
        this.dialog = editHyperlinkDialogFragment;
        this.nameField = editText;
        this.urlField = editText2;
    }

    @Override
    public final void onClick(View view) {
        String name = this.nameField.getText().toString();
        String url = this.urlField.getText().toString();
        boolean isEmpty = TextUtils.isEmpty(name);
        boolean isValidUrl = URLUtil.isValidUrl(url);
        // Both checks run before returning, so an empty name and a bad URL show their errors
        // together and the dialog stays open.
        if (isEmpty || !isValidUrl) {
            if (isEmpty) {
                this.nameField.setError(this.dialog.getString(R.string.reader_slideshow_edit_empty_name_error));
            }
            if (!isValidUrl) {
                this.urlField.setError(this.dialog.getString(R.string.reader_slideshow_add_hyperlink_no_url_error));
                return;
            }
            return;
        }
        this.dialog.slide.setName(name);
        this.dialog.slide.setUrl(url);
        ServiceLocator.getReaderManager().getSlideshowStore().updateItem(this.dialog.slide);
        if (this.dialog.listener != null) {
            this.dialog.listener.onSlideEdited();
        }
        this.dialog.dismiss();
    }
}
