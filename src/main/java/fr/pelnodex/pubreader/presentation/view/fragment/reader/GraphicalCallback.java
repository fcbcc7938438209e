package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.business.content.GraphicalAnnotationController;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Annotation.AnnotationOrigin;
import fr.pelnodex.pubreader.domain.model.Annotation.AnnotationType;
import fr.pelnodex.pubreader.reader.Pagination;
import fr.pelnodex.pubreader.reader.script.callback.GraphicalCallbacks.GraphicalListener;

/**
 * Reçoit les données graphiques envoyées par JavaScript
 *
 */
public class GraphicalCallback implements GraphicalListener {

    public static final String TAG = "bp";
    GraphicalAnnotationController listener;
    private FragmentActivity activity;
    DrawingOptionsPanel optionsPanel;
    String slideId;
    /**
     * When slideId is set, mode picks the lookup: SLIDESHOW searches by origin, and any other
     * value searches by type.
     */
    AnnotationOrigin mode;

    private Pagination pageList;

    /**
     * Reader constructor. No slide id is set, so lookups use only user, book and idref.
     */
    public GraphicalCallback(FragmentActivity activity, GraphicalAnnotationController listener, DrawingOptionsPanel optionsPanel) {
        this.activity = activity;
        this.listener = listener;
        this.optionsPanel = optionsPanel;
        this.mode = AnnotationOrigin.READER;
    }

    /**
     * Slideshow constructor. The mode is fixed to SLIDESHOW.
     */
    public GraphicalCallback(FragmentActivity activity, GraphicalAnnotationController listener, DrawingOptionsPanel
            optionsPanel, String slideId) {
        this.activity = activity;
        this.listener = listener;
        this.optionsPanel = optionsPanel;
        this.slideId = slideId;
        this.mode = AnnotationOrigin.SLIDESHOW;
    }

    /**
     * The caller chooses the origin. With a slide id and a mode other than SLIDESHOW, lookups go
     * through findComparatorAnnotation.
     */
    public GraphicalCallback(FragmentActivity activity, GraphicalAnnotationController listener, DrawingOptionsPanel
            optionsPanel, String slideId, AnnotationOrigin amode) {
        this.activity = activity;
        this.listener = listener;
        this.optionsPanel = optionsPanel;
        this.slideId = slideId;
        this.mode = amode;
    }

    /**
     * Implementation de GraphicalListener-Processing des données envoyées par JavaScript pour la partie Graphiques
     *
     * @param response donnees envoyees par JavaScript sous cette forme {idref, content (svg)}
     */
    @Override
    public void onGraphicalData(String response) {
        // getString throws when a key is missing, so a response must carry both "idref" and
        // "content" or nothing is saved.
        try {
            // Recuperation de l'identifiant de la ressource et de son contenu à sauvegarder depuis
            // JavaScript
            JSONObject json = new JSONObject(response);
            String idRef = json.getString("idref");
            String content = json.getString("content");

            Annotation annotation = null;
            String bookId = ServiceLocator.getReaderManager().getBook().getId();
            String ownerId = ServiceLocator.getReaderManager().getBook().getOwner();
            if (TextUtils.isEmpty(slideId)) {
                annotation = AnnotationSet.findGraphicalAnnotation(bookId, ownerId, idRef);
            } else {
                if (this.mode == AnnotationOrigin.SLIDESHOW) {
                    annotation = AnnotationSet.findSlideshowAnnotation(bookId, ownerId, idRef, slideId);
                } else {
                    annotation = AnnotationSet.findComparatorAnnotation(bookId, ownerId, idRef, slideId);
                }
            }
            // When no stored annotation matches, a new GRAPHICAL one is created for this book with
            // the callback's origin. The idref is set only when it is non-empty.
            if (annotation == null) {
                annotation = new Annotation(bookId);
                if (pageList != null) {
                    annotation.setPageNumber(pageList.spineIndexOf(idRef));
                }
                if (!TextUtils.isEmpty(idRef)) {
                    annotation.setIdRef(idRef);
                }
                annotation.setType(AnnotationType.GRAPHICAL);
                annotation.setOrigin(mode);
            }
            // The content is replaced on both new and existing annotations.
            annotation.setContent(content);

            annotation.setModifiedAt(new Date().getTime());
            // Content that is null, empty or the text "null" marks the annotation deleted, and
            // anything else clears the flag. CanvasCreatedTask never restores deleted annotations.
            if (annotation.getContent() == null || annotation.getContent().isEmpty() || annotation.getContent().equalsIgnoreCase("null")) {
                annotation.setDeleted(true);
            } else {
                annotation.setDeleted(false);
            }
            // A slide id is set on every save when present, so the save task also refreshes that
            // slide.
            if (!TextUtils.isEmpty(slideId)) {
                annotation.setSlideId(slideId);
            }

            // An annotation found above is stored already (it has an id) and goes to
            // PageUpdatedTask. A new one goes to PageAddedTask, which gives it its id.
            if (!TextUtils.isEmpty(annotation.getId())) {
                // On lance la sauvegarde dans une nouvelle tache sur l'UI thread
                activity.runOnUiThread(new PageUpdatedTask(this, annotation));
            } else {
                activity.runOnUiThread(new PageAddedTask(this, annotation));
            }

        } catch (JSONException e) {
        }

    }

    /**
     * Implementation de GraphicalListener. Processing des données envoyées par JavaScript pour la partie sélection
     * Graphiques
     *
     * @param content liste des identifiants des objets graphiques
     */
    @Override
    public void onGraphicalSelection(String[] content) {
        // Appel de la méthode qui mettra à jour l'UI avec les données reçues depuis JavaScript
        activity.runOnUiThread(new SelectionTask(this, content));
    }

    /**
     * Implementation de GraphicalListener. Processing des données envoyées par JavaScript lors de la création
     * d'un canvas
     *
     * @param idRef identifiant de la ressource dont le canvas à été détecté
     */
    @Override
    public void onCanvasCreated(String idRef) {
        // Appel de la méthode qui mettra à jour l'UI avec les données reçues depuis JavaScript
        activity.runOnUiThread(new CanvasCreatedTask(this, idRef));
    }

    /**
     * @param pageList the pageList to set
     */
    public final void setPageList(Pagination pageList) {
        // Without a page list, newly created annotations get no page number.
        this.pageList = pageList;
    }
}
