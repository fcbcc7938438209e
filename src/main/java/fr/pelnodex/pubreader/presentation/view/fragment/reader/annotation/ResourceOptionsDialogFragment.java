/*
 * Shows a three-button dialog for one bookmark, which is found by the id carried in the fragment
 * arguments. onCreate reads that id and the new-bookmark flag, and onResume loads the annotation.
 * The buttons pass their clicks to listener classes that are given this fragment. save and
 * clearAll both go through persist, which records the deleted flag and stamps the modification
 * time; persist also saves a bookmark that is kept. The deleted flag is set by persist or by a
 * bookmark that is missing on resume, and it stops cancel from asking before it drops a new
 * bookmark.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.storage.IntentFactory;

import java.util.Date;

/**
 * The dialog of a bookmark annotation: OK keeps the bookmark, delete removes it, and cancel drops
 * a bookmark that was just created.
 */
public class ResourceOptionsDialogFragment extends BaseAnnotationDialog {

    /**
     * Loaded again on every onResume and null before that; persist needs it to be non-null.
     */
    Annotation annotation;
    private String annotationId;
    /**
     * Taken from EXTRA_IS_NEW and false when the extra is absent. It decides whether the cancel
     * button gets a listener and whether cancel asks for confirmation.
     */
    private boolean isNew;
    private boolean deleted;

    /**
     * The intent comes from BaseAnnotationDialog.buildAnnotationIntent.
     */
    public static ResourceOptionsDialogFragment newInstance(final Intent intent) {
        ResourceOptionsDialogFragment dialog = new ResourceOptionsDialogFragment();
        // The arguments carry the intent as a bundle, and onCreate turns that bundle back into an
        // intent.
        dialog.setArguments(IntentFactory.toBundle(intent));
        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = BaseActivity.toIntent(getArguments());
        isNew = intent.getBooleanExtra("com.samirediteur.isamir.extra.EXTRA_IS_NEW", false);
        annotationId = intent.getStringExtra("com.samirediteur.isamir.extra.EXTRA_ANNOTATION_ID");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reader_bookmark_dialog_title)
                .setPositiveButton(R.string.ok, new ResetConfirmListener(this))
                .setNeutralButton(R.string.delete, new PersistConfirmListener(this))
                .setNegativeButton(R.string.cancel, isNew ? new ClearListener(this) : null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume; a bookmark deleted meanwhile closes the dialog.
        annotation = AnnotationSet.getAnnotationById(annotationId);
        if (annotation == null) {
            deleted = true;
            dismiss();
        }
    }

    @Override
    final void save() {
        // reset runs before dismiss, so the bookmark is stamped and saved while the dialog is
        // still showing.
        reset();
        dismiss();
    }

    /**
     * A touch outside keeps an existing bookmark, and asks before dropping a new one.
     */
    @Override
    final void cancel() {
        if (isNew && !deleted) {
            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.reader_annotation_dialog_confirm_cancel_creation)
                    .setPositiveButton(R.string.yes, new DismissClearListener(this))
                    .setNegativeButton(R.string.no, null).show();
        } else {
            // An existing bookmark, or one already marked deleted, closes without any question.
            dismiss();
        }
    }

    @Override
    final void confirmDelete() {
        // Only the delete button of this prompt acts; its cancel button has no listener and only
        // closes the prompt.
        new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.reader_annotation_dialog_confirm_delete_annotation)
                .setPositiveButton(R.string.delete, new PersistConfirmListener(this))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Stamps the bookmark; a kept bookmark is saved, a deleted one is left for the caller to
     * remove from the annotation set.
     */
    final void persist(final boolean delete) {
        deleted = delete;
        // The stamp is set in both cases, in milliseconds from the device clock.
        annotation.setModifiedAt(new Date().getTime());
        if (!delete) {
            // A deletion skips the save; clearAll removes the bookmark right after this.
            ServiceLocator.getReaderManager().getAnnotationSet().saveAnnotation(annotation);
        }
    }

    /**
     * Keeps the bookmark as it stands.
     */
    final void reset() {
        persist(false);
    }

    /**
     * Removes the bookmark.
     */
    final void clearAll() {
        persist(true);
        // persist(true) runs first, so deleteAnnotation receives the object with its new
        // modification time and the deleted flag is already set.
        ServiceLocator.getReaderManager().getAnnotationSet().deleteAnnotation(annotation);
    }
}
