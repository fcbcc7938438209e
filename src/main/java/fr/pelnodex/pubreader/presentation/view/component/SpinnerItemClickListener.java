/*
 * Toggles the selection of one dropdown row in the multi-select spinner, whether the row or its
 * checkbox was clicked. It then rebuilds the spinner's summary and notifies its selection listener
 * the same way the popup dismiss listener does.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.view.View;
import android.widget.CheckBox;

import com.samirediteur.isamir.R;

final class SpinnerItemClickListener implements View.OnClickListener {

    final SpinnerItemAdapter adapter;
    final CheckBox checkBox;
    final int position;

    SpinnerItemClickListener(SpinnerItemAdapter adapter, CheckBox checkBox, int position) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // Clicks from any other view id are ignored.
        if (v.getId() != R.id.llPopupItem && v.getId() != R.id.cbPopupCheckBox) {
            return;
        }

        boolean newValue;

        // the checkbox has already toggled itself; a click on the row toggles it here
        if (v.getId() == R.id.cbPopupCheckBox) {
            newValue = checkBox.isChecked();
        } else {
            // Example: tapping an unchecked row outside its checkbox gives true. Tapping the
            // checkbox itself, which has already flipped from false to true, also gives true.
            newValue = !checkBox.isChecked();
        }

        // The checkbox state is needed for row clicks. The spinner's selected array keeps the
        // choice when rows are rebound.
        checkBox.setChecked(newValue);
        adapter.spinner.selected[position] = newValue;

        adapter.spinner.summaries.clear();
        adapter.spinner.summaries.add(adapter.spinner.buildSummary());
        adapter.spinner.setSelection(0);

        if (adapter.spinner.listenerRef != null) {
            MultiSelectSpinner.OnSelectionChangedListener listener = adapter.spinner.listenerRef.get();
            if (listener != null) {
                listener.onSelectionChanged();
            }
        }
    }
}
