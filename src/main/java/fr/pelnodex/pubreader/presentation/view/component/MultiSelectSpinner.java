package fr.pelnodex.pubreader.presentation.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner-like label that opens a multiple choice list on click. The first choice is the default
 * value (for example "all chapters"); the label shows the selected values, or the default value
 * when none is selected.
 */
public class MultiSelectSpinner extends TextView {

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    private String defaultValue = "";
    private final List<String> items = new ArrayList<>();
    private boolean[] selection = new boolean[0];
    private OnSelectionChangedListener filterListener;

    public MultiSelectSpinner(Context context) {
        super(context);
        setClickable(true);
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setDefaultValue(String value) {
        defaultValue = value;
        if (items.isEmpty()) {
            items.add(value);
            selection = new boolean[1];
        } else {
            items.set(0, value);
        }
        updateLabel();
    }

    /**
     * The choices are the default value followed by the given values, none selected.
     */
    public void setItems(List<String> values) {
        items.clear();
        items.add(defaultValue);
        items.addAll(values);
        selection = new boolean[items.size()];
        updateLabel();
    }

    /**
     * Selects the first choice alone, without telling the listener.
     */
    public void setFirstValue() {
        selectOnly(0);
    }

    public void setFilterListener(OnSelectionChangedListener listener) {
        this.filterListener = listener;
    }

    /**
     * A copy of the selected values, in choice order.
     */
    public List<String> getSelectedItems() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                selected.add(items.get(i));
            }
        }
        return selected;
    }

    /**
     * Goes back to the default value alone and tells the listener.
     */
    public void clearSelection() {
        selectOnly(0);
        fireSelectionChanged();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        final boolean[] checked = selection.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new String[0]), checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                checked[which] = isChecked;
                                // The default value and the other values exclude each other.
                                for (int i = 0; isChecked && i < checked.length; i++) {
                                    if ((i == 0) != (which == 0) && checked[i]) {
                                        checked[i] = false;
                                        ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                                    }
                                }
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selection = checked;
                        updateLabel();
                        fireSelectionChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private void selectOnly(int index) {
        selection = new boolean[items.size()];
        if (index < selection.length) {
            selection[index] = true;
        }
        updateLabel();
    }

    private void updateLabel() {
        List<String> selected = getSelectedItems();
        setText(selected.isEmpty() ? defaultValue : TextUtils.join(", ", selected));
    }

    private void fireSelectionChanged() {
        if (filterListener != null) {
            filterListener.onSelectionChanged();
        }
    }
}
