/*
 * Edits one annotation's text and color in a dialog; the annotation id and a new-or-edit flag come
 * in through the fragment arguments. onCreate reads both flags, onCreateView wires the buttons,
 * palette and text watcher, and onResume loads the annotation from AnnotationSet and then sets
 * resumed. Once resumed is set, the watcher and color listener mark edits by setting modified. The
 * modified, deleted and cancelling flags decide whether onPause autosaves. The save button, the
 * cancel button and a touch outside lead to save(), requestCancel() and cancel(); each one saves,
 * deletes or opens an alert whose listener finishes the job.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.component.colorpicker.ColorPickerPalette;
import fr.pelnodex.pubreader.storage.IntentFactory;

import java.util.Date;

/**
 * A dialog displaying a text annotation.
 */
public class AnnotationDialog extends BaseAnnotationDialog {

    /**
     * Tag.
     */
    static final String TAG = "as";

    /**
     * Annonations.
     */
    Annotation annotation;

    /**
     * The annotation is new, otherwise it's an edit operation.
     */
    private boolean isNew;

    /**
     * Original annotation.
     */
    Annotation originalAnnotation;

    /**
     * URI of the annotation to modify.
     */
    private String annotationId;

    /**
     * Preview title EditText control.
     */
    private EditText contentEdit;

    /**
     * Original content field value, for comparison.
     */
    private String originalTitle;

    /**
     * Color picker pour l'annotation.
     */
    ColorPickerPalette colorPicker;

    /**
     * Fixera à "true" lorsau'une annotation sera supprimée.
     */
    private boolean deleted = false;

    /**
     * Fixera à "true" si une annonation a été modifiée.
     */
    boolean modified = false;

    /**
     * Fixera à vrai dès lorsqu'un annulation aura été demandée.
     */
    private boolean cancelling = false;

    /**
     * Vrai dès lors que la dialog aura repris.
     */
    boolean resumed = false;

    /**
     * The intent's extras become the fragment arguments, which onCreate turns back into an intent,
     * so the id and flag stay available when the fragment is recreated.
     */
    public static AnnotationDialog newInstance(final Intent i) {

        AnnotationDialog dlg = new AnnotationDialog();
        dlg.setArguments(IntentFactory.toBundle(i));

        return dlg;
    }

    @Override
    public final void setListener(final AnnotationDismissListener listener) {

        this.listener = listener;
    }

    @Override
    public void onAttach(final Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent i = BaseActivity.toIntent(getArguments());

        // A missing flag defaults to false, so the dialog treats the annotation as an existing one
        // being edited.
        isNew = i.getBooleanExtra("com.samirediteur.isamir.extra.EXTRA_IS_NEW", false);
        annotationId = i.getStringExtra("com.samirediteur.isamir.extra.EXTRA_ANNOTATION_ID");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // A window feature must be requested before the dialog's content is added, and that
        // happens only after onCreateView returns.
        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // When dismissal is allowed, the dialog sits at the bottom with no dimming, so the page
        // behind it stays visible.
        if (!isDismissDisabled()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.BOTTOM);
        }

        View view = inflater.inflate(R.layout.annotation_text_dialog_layout, container, false);

        view.findViewById(R.id.annotation_delete_button).setOnClickListener(new DeleteClickListener(this));

        view.findViewById(R.id.annotation_cancel_button).setOnClickListener(new CancelClickListener(this));

        view.findViewById(R.id.annotation_save_button).setOnClickListener(new SaveClickListener(this));

        colorPicker = (ColorPickerPalette) view.findViewById(R.id.color_picker);

        // These are the four palette colors; the first is preselected until onResume applies the
        // annotation's stored color.
        int[] colors = { Color.parseColor("#d01716"), Color.parseColor("#fbc02d"), Color.parseColor("#0a7e07"),
                Color.parseColor("#303f9f") };

        colorPicker.setColors(colors);
        colorPicker.setSelectedColor(Color.parseColor("#d01716"));
        // The column count comes from resources, so the palette layout can differ by
        // configuration.
        colorPicker.setColumnCount(getResources().getInteger(R.integer.color_palette_column_count));
        colorPicker.setOnColorSelectedListener(new ColorSelectedListener(this));

        contentEdit = (EditText) view.findViewById(R.id.annotation_content_edt);
        // The watcher sets modified only while resumed is true, so the setText in the first
        // onResume does not count as a user edit.
        contentEdit.addTextChangedListener(new AnnotationTextWatcher(this));

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {

        super.onResume();

        // on lit l'annotation demandée...
        // The cancel-modification path restores content and color from originalAnnotation, read
        // here on the first resume.
        if (originalAnnotation == null) {
            // The lookup happens only on the first resume, so later resumes cannot overwrite the
            // state that a cancelled modification restores.
            originalAnnotation = AnnotationSet.getAnnotationById(annotationId);
        }

        // The annotation is reloaded on every resume, so a deletion made elsewhere while paused is
        // detected.
        annotation = AnnotationSet.getAnnotationById(annotationId);

        // A null lookup means the annotation no longer exists; deleted is set before dismiss so
        // the onPause that follows saves nothing.
        if (annotation == null) {
            // ... si elle n'existe plus, la dialog a été déléguée.
            deleted = true;
            dismiss();
        } else {
            // ...sinon on met à disposition ses données.
            originalTitle = annotation.getContent();

            // puis on sélectionne le champ de texte pour l'édition.
            if (TextUtils.isEmpty(annotation.getContent())) {

                // Focus is given only to an annotation whose content is empty, and only when
                // dismissal is allowed.
                if (!isDismissDisabled()) {

                    contentEdit.requestFocus();
                }
            }
            // The field shows annotatedText and keeps its current text when that value is empty.
            if (!TextUtils.isEmpty(annotation.getAnnotatedText())) {
                contentEdit.setText(annotation.getAnnotatedText());
            }
            // Colors are stored as "#RRGGBB" strings, the format saveAnnotation writes;
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            colorPicker.setSelectedColor(Color.parseColor(annotation.getColor()));
        }

        resumed = true;
    }

    @Override
    public void onPause() {

        // Autosave applies only when an edit is pending, the annotation was not deleted, and no
        // cancel is in progress. For example, if the user types and leaves the app, the text is
        // saved.
        if (modified && !deleted && !cancelling) {

            // on enregistre une annotation résultat d'une modification.
            saveAnnotation();
        }

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {

        super.onDismiss(dialog);

    }

    @Override
    public void onCancel(final DialogInterface dialog) {

        super.onCancel(dialog);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    // -----------------------------------------------------------------------------------------
    // Méthodes internes
    // -----------------------------------------------------------------------------------------

    @Override
    final void save() {

        // Si aucun texte n'a été saisi, l'utilisateur est informé, que son
        // annotation sera supprimée.
        if (TextUtils.isEmpty(contentEdit.getText())) {

            // An empty field is never saved; the user must confirm deletion instead.
            confirmDeleteEmpty();
        } else {

            saveAnnotation();
            // modified is cleared before dismiss, so the onPause that dismissal triggers does not
            // save the same data again.
            modified = false;
            dismiss();
        }
    }

    public final void requestCancel() {

        // Set before any branch, so once cancel is pressed onPause no longer autosaves, until a
        // confirmation is refused.
        cancelling = true;

        String inputValue = contentEdit.getText().toString();

        // An unchanged existing annotation has nothing to undo and falls through to dismiss.
        if (modified || isNew) {

            // The text is trimmed here, so an input of "  " counts as empty.
            if (!TextUtils.isEmpty(inputValue.trim())) {

                // Trace for a new annotation with text "abc": an alert opens. Yes deletes the
                // annotation and closes the dialog; No resets cancelling so autosave works again.
                if (isNew) {

                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.reader_annotation_dialog_confirm_cancel_creation)
                            .setPositiveButton(R.string.yes, new ConfirmCancelCreationListener(this))
                            .setNegativeButton(R.string.no, keepEditingListener()).show();
                } else {

                    confirmCancelModification();
                }
                // The return keeps the dialog open until the alert is answered.
                return;
            } else {

                if (!isNew) {
                    // l'utilisateur a vidé le texte d'une annotation existante :
                    // on lui demande de confirmer l'annulation de ses modifications.
                    confirmCancelModification();
                    return;
                } else {

                    // A new annotation left blank is deleted without asking and then dismissed
                    // below.
                    deleteAnnotation();
                }
            }
        }

        dismiss();
    }

    @Override
    final void cancel() {

        // The touch-outside path trims the text, so whitespace alone counts as empty.
        String inputValue = contentEdit.getText().toString().trim();

        if (TextUtils.isEmpty(inputValue)) {

            if (isNew) {

                Toast.makeText(getActivity(), R.string.reader_annotation_dialog_info_delete_annotation, Toast.LENGTH_SHORT)
                        .show();

                // The toast tells the user that the blank new annotation is discarded.
                deleteAnnotation();
                dismiss();
            } else {

                // on informe l'utilisateur que son annotation va être
                // supprimée car son champ de contenu est vide.
                confirmDeleteEmpty();
            }
        } else {

            // Any non-empty text is saved, whether or not it changed.
            saveAnnotation();
            dismiss();
        }
    }

    final void deleteAnnotation() {

        // deleted is set first, so a later onPause skips the save.
        deleted = true;

        annotation.setModifiedAt(new Date().getTime());
        ServiceLocator.getReaderManager().getAnnotationSet().deleteAnnotation(annotation);
    }

    private void saveAnnotation() {

        // Masking drops the alpha byte and %06X pads to six uppercase hex digits. For example,
        // 0xFFD01716 becomes "#D01716", which onResume can parse back.
        String color = String.format("#%06X", (0xFFFFFF & colorPicker.getSelectedColor()));
        annotation.setColor(color);

        // The field's text is stored as annotatedText; content is left untouched.
        annotation.setAnnotatedText(contentEdit.getText().toString());
        annotation.setModifiedAt(new Date().getTime());

        ServiceLocator.getReaderManager().getAnnotationSet().saveAnnotation(annotation);

    }

    /**
     * Demande confirmation de la supression de l'annotation.
     */
    private void confirmDeleteEmpty() {

        // The negative button has no listener, so it just closes the alert and leaves the dialog
        // and its flags as they were.
        new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.reader_annotation_dialog_confirm_delete_empty_annotation)
                .setPositiveButton(R.string.delete, new ConfirmDeleteEmptyListener(this))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Demande confirmation de l'annulation l'annotation.
     */
    private void confirmCancelModification() {

        // Yes restores the first-loaded text, content and color through
        // ConfirmCancelModificationListener.
        new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.reader_annotation_dialog_confirm_cancel_modification)
                .setPositiveButton(R.string.yes, new ConfirmCancelModificationListener(this))
                .setNegativeButton(R.string.no, keepEditingListener()).show();
    }

    /**
     * Declining a cancel confirmation clears cancelling, so onPause can autosave pending edits
     * again.
     */
    private DialogInterface.OnClickListener keepEditingListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelling = false;
            }
        };
    }

    /**
     * Demande confirmation de la suppression de l'annotation.
     */
    @Override
    final void confirmDelete() {

        // Confirming deletes the annotation through ConfirmDeleteListener and then closes the
        // dialog.
        new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.reader_annotation_dialog_confirm_delete_annotation)
                .setPositiveButton(R.string.delete, new ConfirmDeleteListener(this)).setNegativeButton(R.string.cancel, null)
                .show();
    }

}
