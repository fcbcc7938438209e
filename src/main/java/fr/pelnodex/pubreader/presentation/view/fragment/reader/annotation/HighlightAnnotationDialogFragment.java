/*
 * Bottom-anchored dialog for recoloring or deleting a highlight annotation. onCreate takes the
 * annotation id from the arguments, and every onResume reloads the annotation. The palette choice
 * is written back through the reader's AnnotationSet by save, cancel or onPause. The modified and
 * deleted flags decide whether onPause still saves. Deleting sets deleted, and so does a lookup
 * that finds nothing, so neither case leads to a save.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.component.colorpicker.ColorPickerPalette;
import fr.pelnodex.pubreader.storage.IntentFactory;

import java.util.Date;

public class HighlightAnnotationDialogFragment extends BaseAnnotationDialog {
    static final String TAG = "ah";
    private String annotationId;
    Annotation annotation;
    private ColorPickerPalette colorPalette;
    /**
     * Set when the annotation is removed or cannot be found; it stops onPause from saving.
     */
    boolean deleted = false;
    private boolean isNew;
    /**
     * While true, and nothing else blocks it, onPause saves; save() clears it after writing.
     */
    boolean modified = false;
    private Annotation savedAnnotation;
    private boolean suppressSave = false;
    boolean resumed = false;

    public static HighlightAnnotationDialogFragment newInstance(Intent intent) {
        HighlightAnnotationDialogFragment highlightAnnotationDialogFragment = new HighlightAnnotationDialogFragment();
        highlightAnnotationDialogFragment.setArguments(IntentFactory.toBundle(intent));
        return highlightAnnotationDialogFragment;
    }

    @Override
    public final void setListener(BaseAnnotationDialog.AnnotationDismissListener annotationDismissListener) {
        this.listener = annotationDismissListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The arguments are turned back into an intent so the caller's extras can be read by key.
        // A missing is-new flag reads as false.
        Intent intent = BaseActivity.toIntent(getArguments());
        this.isNew = intent.getBooleanExtra("com.samirediteur.isamir.extra.EXTRA_IS_NEW", false);
        this.annotationId = intent.getStringExtra("com.samirediteur.isamir.extra.EXTRA_ANNOTATION_ID");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Window window = getDialog().getWindow();
        // No title bar; unless dismissing is disabled, show undimmed at the bottom of the screen
        window.requestFeature(1);
        if (!isDismissDisabled()) {
            window.clearFlags(2);
            window.setGravity(80);
        }
        View inflate = layoutInflater.inflate(R.layout.annotation_highlight_dialog_layout, viewGroup, false);
        inflate.findViewById(R.id.annotation_delete_button).setOnClickListener(new DeleteAnnotationClickListener(this));
        inflate.findViewById(R.id.annotation_save_button).setOnClickListener(new SaveAnnotationClickListener(this));
        this.colorPalette = (ColorPickerPalette) inflate.findViewById(R.id.color_picker);
        // Four preset highlight colors. The first stays selected until onResume applies the stored
        // color.
        int[] iArr = {Color.parseColor("#d01716"), Color.parseColor("#fbc02d"), Color.parseColor("#0a7e07"), Color.parseColor("#303f9f")};
        this.colorPalette.setColors(iArr);
        this.colorPalette.setSelectedColor(Color.parseColor("#d01716"));
        this.colorPalette.setColumnCount(getResources().getInteger(R.integer.color_palette_column_count));
        this.colorPalette.setOnColorSelectedListener(new HighlightColorSelectedListener(this));
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up again on every resume, so a highlight removed while the dialog was in the
        // background closes the dialog instead of being saved.
        this.annotation = AnnotationSet.getAnnotationById(this.annotationId);
        this.savedAnnotation = AnnotationSet.getAnnotationById(this.annotationId);
        if (this.annotation == null) {
            this.deleted = true;
            dismiss();
        } else {
            // The stored color is the #RRGGBB string written by saveAnnotation.
            this.colorPalette.setSelectedColor(Color.parseColor(this.annotation.getColor()));
        }
        this.resumed = true;
    }

    @Override
    public void onPause() {
        // Saves only when all three hold: modified is true, deleted is false and suppressSave is
        // false.
        if (!(!this.modified || this.deleted || this.suppressSave)) {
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
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    final void cancel() {
        // cancel also writes the current palette color before closing, but it leaves the modified
        // flag as it was.
        saveAnnotation();
        dismiss();
    }

    @Override
    public final void save() {
        saveAnnotation();
        // Clearing the flag after writing keeps the onPause that follows dismiss from saving the
        // same color again.
        this.modified = false;
        dismiss();
    }

    final void saveAnnotation() {
        // Drop the alpha channel and store the color as #RRGGBB
        String format = String.format("#%06X", new Object[]{Integer.valueOf(this.colorPalette.getSelectedColor() & 0xffffff)});
        this.annotation.setColor(format);
        // The modification time is in milliseconds since the epoch.
        this.annotation.setModifiedAt(new Date().getTime());
        ServiceLocator.getReaderManager().getAnnotationSet().saveAnnotation(this.annotation);
    }

    @Override
    public final void confirmDelete() {
        // The negative button has no handler, so cancelling just closes the alert and leaves the
        // annotation and this dialog as they are.
        new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.reader_annotation_dialog_confirm_delete_annotation).setPositiveButton(R.string.delete, new HighlightConfirmDeleteListener(this)).setNegativeButton(R.string.cancel, null).show();
    }

    void deleteAnnotation() {
        // deleted is set first so the onPause that follows dismissal does not save the removed
        // annotation.
        this.deleted = true;
        this.annotation.setModifiedAt(new Date().getTime());
        ServiceLocator.getReaderManager().getAnnotationSet().deleteAnnotation(this.annotation);
    }
}
