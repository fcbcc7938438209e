package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType.SlideSubType;
import fr.pelnodex.pubreader.storage.NavigationUtils;

import java.util.Date;

/**
 * Listener de création de slideshow.
 */
final class CreateSlideshowClickListener implements android.view.View.OnClickListener {

    /**
     * Référence vers la fragment parente.
     */
    final AddSlideshowSlideFragment owner;

    /**
     * Mode ajout/création ?
     */
    final boolean addMode;

    /**
     * Champ de saisie du nom du slideshow.
     */
    final EditText nameEdit;

    /**
     * Spinner avec la liste des slidehsows existants.
     */
    final Spinner slideSpinner;

    /**
     * Champ de saisie du slide.
     */
    final EditText titleEdit;

    /**
     * Identifiant du slide à lier au slideshow.
     */
    final String slideId;

    /**
     * URL du slide à lier au slideshow.
     */
    final String slideUri;

    /**
     * Chemin relatif du slide dans le packaging.
     */
    final String slideHref;

    /**
     * Constructeur par défaut.
     * 
     * @param owner
     *            Référence vers la fragment parente.
     * @param addMode
     *            Mode ajout/création ?
     * @param nameEdit
     *            Champ de saisie du nom du slideshow.
     * @param slideSpinner
     *            Spinner avec la liste des slidehsows existants.
     * @param titleEdit
     *            Champ de saisie du slide.
     * @param slideId
     *            Identifiant du slide à lier au slideshow.
     * @param slideUri
     *            URL du slide à lier au slideshow.
     * @param slideHref
     *            Chemin relatif du slide dans le packaging.
     */
    CreateSlideshowClickListener(final AddSlideshowSlideFragment owner, final boolean addMode, final EditText nameEdit,
            final Spinner slideSpinner, final EditText titleEdit, final String slideId, final String slideUri,
            final String slideHref) {
        this.owner = owner;
        this.addMode = addMode;
        this.nameEdit = nameEdit;
        this.slideSpinner = slideSpinner;
        this.titleEdit = titleEdit;
        this.slideId = slideId;
        this.slideUri = slideUri;
        this.slideHref = slideHref;
    }

    /**
     * Créé un slide à partir des informations saisies dans le formulaire.
     * 
     * @return Le slide créé.
     */
    private Slide buildSlide() {

        Slide slide = new Slide();

        // Type comes from "current_type"; a subtype is read only for RESOURCE slides.
        Slide.SlideType slideType = SlideType.parse(owner.getArguments().getString("current_type"));
        slide.setType(slideType);

        slide.setIdRef(slideId);
        slide.setUrl(slideUri);

        // Position 0 fits a new slideshow where this is the only slide. onClick overwrites it when
        // appending to an existing one.
        slide.setPosition(0);

        if (slideType == SlideType.RESOURCE) {

            slide.setSubType(SlideSubType.parse(owner.getArguments().getString("current_subtype")));
        }

        // The spine item's href, when present, wins over the slideHref passed in.
        if (owner.spineItem != null) {

            slide.setHref(owner.spineItem.getHref());
        } else {

            slide.setHref(slideHref);
        }

        // le titre est obligatoirement renseigné.
        if (TextUtils.isEmpty(titleEdit.getText())) {

            // Fallback when the title field is empty. A page slide (spine item set, no
            // "current_title") gets a name built from the page label plus the page-list and TOC
            // titles; otherwise "current_title" is used as is.
            String title;

            // si c'est un mediaSlide,
            if ((owner.spineItem != null) && (owner.getArguments().getString("current_title") == null)) {

                // il prend le titre de la page ou de la TOC.
                String pageListTitle = NavigationUtils.getPageListTitle(owner.spineItem);
                String TocTitle = NavigationUtils.getTocTitle(owner.spineItem);

                if (owner.getArguments().getString("current_title") != null) {

                    title = owner.getArguments().getString("current_title");

                } else if (!TextUtils.isEmpty(pageListTitle) && !TextUtils.isEmpty(TocTitle)) {

                    // Label "Page", page "12", TOC "Chapter 3" gives "Page 12 - Chapter 3".
                    title = String.format("%s %s - %s", owner.getString(R.string.slideshow_title_page_label), pageListTitle,
                            TocTitle);
                } else if (!TextUtils.isEmpty(pageListTitle)) {

                    // Label "Page", page "12" gives "Page 12".
                    title = String.format("%s %s", owner.getString(R.string.slideshow_title_page_label), pageListTitle);
                } else if (!TextUtils.isEmpty(TocTitle)) {

                    // Label "Page", TOC "Chapter 3" gives "Page - Chapter 3".
                    title = String.format("%s - %s", owner.getString(R.string.slideshow_title_page_label), TocTitle);
                } else {
                    title = owner.getString(R.string.slideshow_title_page_label);
                }
            } else {

                title = owner.getArguments().getString("current_title");
            }

            slide.setName(title);

        } else {

            slide.setName(titleEdit.getText().toString());
        }

        return slide;
    }

    /**
     * In add mode with an empty name field, the slide is appended to the slideshow chosen in the
     * spinner. Otherwise a new slideshow named from nameEdit is created with this slide as its
     * only one.
     */
    @Override
    public void onClick(final View v) {

        if (addMode && TextUtils.isEmpty(nameEdit.getText())) {

            Presentation slideshow = (Presentation) slideSpinner.getSelectedItem();

            Slide slide = buildSlide();
            // Appended at the end: a slideshow with 3 slides gives the new one position 3.
            slide.setPosition(slideshow.getSlides().size());

            // fait un appel pour l'ajout du slide.
            if (ServiceLocator.getReaderManager().getSlideshowStore().addItemToSlideshow(slide, slideshow)) {

                Toast.makeText(owner.getActivity(), owner.getString(R.string.reader_slideshow_add_success), Toast.LENGTH_SHORT)
                        .show();
            }

            // Closes whether or not addSlide succeeded; only the success toast depends on the
            // result.
            owner.dismiss();

        } else {

            // on s'assure que tous les champs sont renseignés.
            boolean error = false;

            // Both fields are checked before deciding, so both errors show at once, and errors
            // left on now-valid fields are cleared.
            if (TextUtils.isEmpty(nameEdit.getText())) {

                nameEdit.setError(owner.getString(R.string.reader_slideshow_edit_empty_name_error));
                error = true;

            } else {

                nameEdit.setError(null);
            }

            if (TextUtils.isEmpty(titleEdit.getText())) {

                titleEdit.setError(owner.getString(R.string.reader_slideshow_edit_empty_name_error));
                error = true;

            } else {

                titleEdit.setError(null);
            }

            // On error the dialog stays open for correction.
            if (!error) {

                // créé le showcast.
                Presentation slideshow = new Presentation();
                slideshow.setTitle(nameEdit.getText().toString());
                slideshow.setDate(new Date());
                // Owned by the signed-in user and filed under the book being read.
                slideshow.setUserId(ServiceLocator.getAuthManager().getLogin());
                slideshow.setBookId(ServiceLocator.getReaderManager().getBook().getId());

                // créé le slide.
                slideshow.getSlides().add(buildSlide());

                // fait un appel pour sauvegarder.
                // Closes whether or not the insert succeeded; only the toast depends on the
                // result.
                if (SlideshowStore.addSlideshow(slideshow)) {

                    Toast.makeText(owner.getActivity(), owner.getString(R.string.reader_slideshow_add_success), Toast.LENGTH_SHORT)
                            .show();
                }

                owner.dismiss();
            }
        }

        if (owner.listener != null) {
        }
    }
}
