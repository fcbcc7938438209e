/*
 * When the multi-select spinner's dropdown popup closes, rebuilds the single summary entry shown
 * in the collapsed spinner and notifies the spinner's selection listener, if one is set and its
 * reference still holds it.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {

    final MultiSelectSpinner spinner;

    PopupDismissListener(MultiSelectSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public final void onDismiss() {
        spinner.summaries.clear();
        spinner.summaries.add(spinner.buildSummary());
        // Position 0 is the rebuilt summary, since summaries holds only that one entry.
        spinner.setSelection(0);

        if (spinner.listenerRef != null) {
            MultiSelectSpinner.OnSelectionChangedListener listener = spinner.listenerRef.get();
            if (listener != null) {
                listener.onSelectionChanged();
            }
        }
    }
}
