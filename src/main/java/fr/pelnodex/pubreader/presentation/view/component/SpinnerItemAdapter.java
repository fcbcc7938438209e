/*
 * Builds each row of the multi-select spinner's dropdown: a label and a checkbox bound to the
 * spinner's items and selected arrays at that position. A new click listener is attached to both
 * the row and its checkbox on every bind, so a recycled row always acts on its current position.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samirediteur.isamir.R;

final class SpinnerItemAdapter extends ArrayAdapter<String> {

    final MultiSelectSpinner spinner;

    SpinnerItemAdapter(MultiSelectSpinner spinner, Context context, int textViewResourceId, String[] objects) {
        // The textViewResourceId argument is not used; the row layout is fixed.
        super(context, R.layout.popup_resource_dropdown_item, objects);
        this.spinner = spinner;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A row is inflated only when no recycled view is offered; a recycled row is reused and
        // fully rebound below.
        if (view == null) {
            view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.popup_resource_dropdown_item, null);
        }

        TextView textView = view.findViewById(R.id.tvPopupText);
        CheckBox checkBox = view.findViewById(R.id.cbPopupCheckBox);

        // items and selected must be at least as long as the adapter's array, or these lookups
        // throw.
        textView.setText(spinner.items[position]);
        checkBox.setChecked(spinner.selected[position]);

        SpinnerItemClickListener listener = new SpinnerItemClickListener(this, checkBox, position);
        view.setOnClickListener(listener);
        checkBox.setOnClickListener(listener);

        return view;
    }
}
