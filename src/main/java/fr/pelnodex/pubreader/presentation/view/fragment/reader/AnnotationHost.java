package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import fr.pelnodex.pubreader.business.content.GraphicalAnnotationController;
import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;

import java.util.List;
import java.util.UUID;

/**
 * Listener managing graphical events within a fragment.
 */
public interface AnnotationHost {
    /**
     * Sets up a touch listener over the main view.
     *
     * @param listener listener used to trap all the touch events.
     */
    void setTouchListener(View.OnTouchListener listener);

    /**
     * Hands the comparator activity to the annotation tools.
     *
     * @param activity Activity that behaves as the comparator.
     */
    void showComparator(ComparatorActivity activity);

    /**
     * Refreshes the content on this fragment.
     */
    void refreshSlide();

    /**
     * Gets the controller of the graphical annotations of this fragment.
     *
     * @return the annotation controller.
     */
    GraphicalAnnotationController getPresenterModel();

    /**
     * Gets the annotations that have been previously selected by the user.
     *
     * @return selected annotations
     */
    List<String> getSelectedAnnotations();

    /**
     * Removes the touch listener set over the main view.
     */
    void clearTouchListener();

    /**
     * Gets the identifier of the graphical annotation.
     *
     * @return the annotation identifier
     */
    UUID getAnnotationId();
}
