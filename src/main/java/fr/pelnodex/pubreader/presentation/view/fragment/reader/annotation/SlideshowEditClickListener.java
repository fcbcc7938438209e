package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.Date;

/**
 * Listener sur le clic du bouton Ok.
 */
final class SlideshowEditClickListener implements android.view.View.OnClickListener {

    /**
     * Référence vers la fragment parente.
     */
    final SlideshowEditDialog dialog;

    /**
     * Champs de saisie du nouveau nom du slide / slideshow.
     */
    final EditText nameEdit;

    /**
     * Modification d'un slideshow ou d'un slide ?
     */
    final boolean isSlideshow;

    /**
     * Constructeur par défaut.
     * 
     * @param dialog
     *            Référence la dialog principale.
     * @param nameEdit
     *            Champs de saisie du nouveau nom du slide / slideshow.
     * @param isSlideshow
     *            Modification d'un slideshow ou d'un slide ?
     */
    SlideshowEditClickListener(final SlideshowEditDialog dialog, final EditText nameEdit, final boolean isSlideshow) {

        this.dialog = dialog;
        this.nameEdit = nameEdit;
        this.isSlideshow = isSlideshow;

    }

    /**
     * An empty name puts an error on the field and keeps the dialog open. Any other name is saved,
     * then the listener is told and the dialog closes.
     */
    @Override
    public void onClick(final View v) {

        String inputValue = nameEdit.getText().toString();
        if (TextUtils.isEmpty(inputValue)) {

            nameEdit.setError(dialog.getString(R.string.reader_slideshow_edit_empty_name_error));

        } else {

            if (isSlideshow) {

                // The date is set before the save so the stored slideshow carries it.
                dialog.slideshow.setDate(new Date());
                dialog.slideshow.setTitle(inputValue);

                ServiceLocator.getReaderManager().getSlideshowStore();
                Presentation slideshow = dialog.slideshow;

                // sans identifiant, le slideshow n'a jamais été enregistré.
                if (TextUtils.isEmpty(slideshow.getId())) {
                    SlideshowStore.addSlideshow(slideshow);
                } else {
                    SlideshowStore.updateSlideshow(slideshow);
                }
            } else {

                // Slides are saved through the slideshow manager, while slideshows go straight to
                // SlideshowStore.
                dialog.slide.setName(inputValue);

                ServiceLocator.getReaderManager().getSlideshowStore().updateItem(dialog.slide);
            }

            dialog.listener.onEditFinished();
            dialog.dismiss();
        }
    }
}
