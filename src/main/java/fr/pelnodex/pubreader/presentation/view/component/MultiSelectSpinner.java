/*
 * Keeps a choice list and a parallel selected-flag array, with index 0 always the default value,
 * and shows a one-line summary as the spinner's only row. Any change to items or flags goes
 * through updateSummary, which rebuilds that one row and calls setSelection to refresh it. A tap
 * opens a PopupWindow of check boxes instead of the usual drop-down; the row adapter and popup
 * listeners edit the arrays and tell the weakly held listener.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner whose drop-down is a list of check boxes. The first choice is the default value (for
 * example "all chapters"); the spinner shows the selected values, or the default value when none
 * is selected. The rows (SpinnerItemAdapter, SpinnerItemClickListener) and the popup
 * (PopupTouchListener, PopupDismissListener) tell the listener of each change.
 */
public class MultiSelectSpinner extends Spinner {

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    /** The one-line data of the spinner itself: the summary of the selection. */
    final List<String> summaries = new ArrayList<>();
    /**
     * Always the same length as selected; the first entry is the default value once one is set.
     */
    String[] items = new String[0];
    boolean[] selected = new boolean[0];
    /**
     * Null until setFilterListener is called; the referent may also be collected, so it is checked
     * before use.
     */
    WeakReference<OnSelectionChangedListener> listenerRef;

    private String defaultValue = "";
    private ArrayAdapter<String> summaryAdapter;

    public MultiSelectSpinner(Context context) {
        this(context, null);
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with the empty default, so the spinner has one row from the start.
        summaries.add(defaultValue);
        summaryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, summaries);
        setAdapter(summaryAdapter);
    }

    public void setDefaultValue(String value) {
        defaultValue = value;
        // No choices yet gives a one-choice list; otherwise only slot 0 is renamed and selections
        // are kept.
        if (items.length == 0) {
            items = new String[] { value };
            selected = new boolean[1];
        } else {
            items[0] = value;
        }
        updateSummary();
    }

    /**
     * The choices are the default value followed by the given values, none selected.
     */
    public void setItems(List<String> values) {
        List<String> choices = new ArrayList<>();
        choices.add(defaultValue);
        choices.addAll(values);
        // Default "All" and values Ch1, Ch2 give All, Ch1, Ch2, none selected, so the summary
        // shows "All".
        items = choices.toArray(new String[0]);
        selected = new boolean[items.length];
        // Earlier selections are lost, since the flag array is rebuilt.
        updateSummary();
    }

    /**
     * Selects the first choice alone, without telling the listener.
     */
    public void setFirstValue() {
        Arrays.fill(selected, false);
        // With no choices the array is empty and nothing is selected.
        if (selected.length > 0) {
            selected[0] = true;
        }
        updateSummary();
    }

    /** The listener is held weakly: the caller keeps it. */
    public void setFilterListener(OnSelectionChangedListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * A copy of the selected values, in choice order.
     */
    public List<String> getSelectedItems() {
        List<String> selectedItems = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                // The default can be selected too: flags true, false, true over All, Ch1, Ch2 give
                // All and Ch2.
                selectedItems.add(items[i]);
            }
        }
        return selectedItems;
    }

    /**
     * Goes back to the default value alone and tells the listener.
     */
    public void clearSelection() {
        setFirstValue();
        // Nothing is called if no listener was set or it has been collected.
        OnSelectionChangedListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /** The selected values joined by commas, or the default value when none is selected. */
    String buildSummary() {
        List<String> selectedItems = getSelectedItems();
        // For the example above the summary is "All, Ch2".
        return selectedItems.isEmpty() ? defaultValue : TextUtils.join(", ", selectedItems);
    }

    @Override
    public void setSelection(int position) {
        // The summary list changes in place, so the shown row is rebuilt.
        if (summaryAdapter != null) {
            // summaryAdapter is null until the constructor sets it, hence the check.
            summaryAdapter.notifyDataSetChanged();
        }
        super.setSelection(position);
    }

    @Override
    public boolean performClick() {
        // A new list and popup are built on every tap, from the current items.
        ListView list = new ListView(getContext());
        list.setAdapter(new SpinnerItemAdapter(this, getContext(), android.R.layout.simple_list_item_multiple_choice, items));
        // Takes the spinner's width once it is laid out, else wraps its content.
        PopupWindow popup = new PopupWindow(list, getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor(new PopupTouchListener(this, popup));
        popup.setOnDismissListener(new PopupDismissListener(this));
        popup.showAsDropDown(this);
        // Returns true without calling super, so the built-in drop-down never opens.
        return true;
    }

    private void updateSummary() {
        // The summary list always holds exactly one entry.
        summaries.clear();
        summaries.add(buildSummary());
        setSelection(0);
    }
}
