package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import fr.pelnodex.pubreader.domain.model.Annotation;

/**
 * Contrat d'une dialog d'annotation.
 */
public abstract class BaseAnnotationDialog extends DialogFragment {

    private static final String TAG = "d";

    /**
     * Starts as a no-op so onDismiss can call it without a null check; passing null to setListener
     * would break that.
     */
    protected AnnotationDismissListener listener = new NoOpDismissListener();

    /**
     * When true, AnnotationDialog keeps the default dimmed, centered window and does not focus
     * empty text.
     */
    private boolean dismissDisabled;

    /**
     * Construit un intent pour créer une fragment d'annonation.
     * 
     * @param annotation
     *            Annotation cible.
     * @param isNew
     *            Vrai si c'est une creation.
     * @return L'intent pour appeler la fragment.
     */
    public static Intent buildAnnotationIntent(final Annotation annotation, final boolean isNew) {

        Intent intent = new Intent();

        // These keys must match the ones AnnotationDialog.onCreate reads.
        intent.putExtra("com.samirediteur.isamir.extra.EXTRA_ANNOTATION_ID", annotation.getId());
        intent.putExtra("com.samirediteur.isamir.extra.EXTRA_IS_NEW", isNew);

        return intent;
    }

    /**
     * Define the listener of annotation dismissal. The listener is not wrapped
     * by a {@link java.lang.ref.WeakReference} so be careful about leaks.
     * 
     * @param listener
     *            listener to invoke once annotation is dismissed
     */
    public void setListener(final AnnotationDismissListener listener) {

        this.listener = listener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Stops the framework from closing the dialog on an outside touch. TouchOutsideListener
        // calls cancel() instead, so the annotation is saved or deleted first.
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().getWindow().getDecorView().setOnTouchListener(new TouchOutsideListener(this));

        // The back key also no longer closes the dialog by itself; it goes to BackKeyListener.
        getDialog().setCancelable(false);
        getDialog().setOnKeyListener(new BackKeyListener(this));
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {

        // Runs on every dismissal, including after save, delete and cancel.
        listener.onDismissed();

        super.onDismiss(dialog);
    }

    // -----------------------------------------------------------------------------------------
    // Méthodes internes
    // -----------------------------------------------------------------------------------------

    /**
     * Vrai si l'utilisateur ne peut pas fermer la boite.
     * 
     * @return Vrai si l'utilisateur ne peut pas fermer la boite.
     */
    public final boolean isDismissDisabled() {

        return dismissDisabled;
    }

    /**
     * Save the user modifications and close the panel, typically when the user hits the save button.
     */
    abstract void save();

    /**
     * Ask user to confirm deletion, then delete the annotation.
     */
    abstract void confirmDelete();

    /**
     * Handles a touch outside the dialog, by saving or deleting the annotation.
     */
    abstract void cancel();

    /**
     * Returns {@code true} if {@code event} is a DOWN event occurring outside the receiver's bounds.
     * 
     * @param context
     *            The context
     * @param event
     *            The event to be examined
     * @return {@code true} if {@code event} is a DOWN event occurring outside the receiver's bounds.
     */
    public final boolean isTouchOutside(final Context context, final MotionEvent event) {

        // Only ACTION_DOWN counts, so a drag that leaves the window does not trigger a cancel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // use slop to determine touches outside of the window's bounds
            final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();

            // the dialog is outside if AT LEAST one of the following is true :
            // touch is to the left of decorview
            // OR
            // touch is to the right of decorview
            // OR
            // touch is above the top of decorview
            // OR
            // touch is below the bottom of the decorview
            final View view = getDialog().getWindow().peekDecorView();
            // Coordinates are relative to the decor view. With slop 16 and width 400, x = -10 is
            // inside and x = 420 is outside.
            final boolean isOutside = x < -slop || y < -slop || x > view.getWidth() + slop || y > view.getHeight() + slop;

            return isOutside && ((getDialog().getWindow().peekDecorView() != null));
        } else {

            return false;
        }
    }

    /**
     * No-op implementation of {@link AnnotationDismissListener}.
     */
    private final class NoOpDismissListener implements AnnotationDismissListener {

        private NoOpDismissListener() {

            // No-op constructor.
        }

        @Override
        public final void onDismissed() {

            // No-op method.
        }
    }

    /**
     * Listener for annotation disappearing.
     */
    public interface AnnotationDismissListener {
        /**
         * Called from onDismiss on every dismissal.
         */
        void onDismissed();
    }
}
