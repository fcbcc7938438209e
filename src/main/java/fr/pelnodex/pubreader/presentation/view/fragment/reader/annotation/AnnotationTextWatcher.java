package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listener de changement de texte.
 */
final class AnnotationTextWatcher implements TextWatcher {

    /**
     * Référence vers la fragment parente.
     */
    final AnnotationDialog dialog;

    /**
     * Constructeur par défaut.
     * 
     * @param dialog
     *            Référence la dialog principale.
     */
    AnnotationTextWatcher(final AnnotationDialog dialog) {
        this.dialog = dialog;

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // aucune action.
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // aucune action.
    }

    @Override
    public void afterTextChanged(final Editable s) {

        // Only edits after onResume count, because text set while loading arrives with resumed
        // still false. modified drives the onPause autosave and the requestCancel confirmations.
        if (dialog.resumed) {

            dialog.modified = true;
        }

        s.length();
    }
}
