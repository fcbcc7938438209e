/*
 * Backs a list of search hits. setItems swaps in the hits, and getView recycles rows through a
 * ViewHolder kept in the view tag. selectedPosition chooses the one row drawn with the highlight
 * colour. Neither setItems nor the selection methods notify observers, so the list redraws only
 * after the caller calls notifyDataSetChanged.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.domain.model.SearchHit;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for search results. Each row renders a SearchHit title as HTML, and at most one row,
 * selectedPosition, is highlighted.
 */
public class SearchResultAdapter extends BaseAdapter {
    private static final String TAG = "i";
    private final Context context;
    private List<SearchHit> items = new ArrayList<>();
    /**
     * -1 means no row is selected. Every out-of-range request to setSelectedPosition falls back to
     * this value.
     */
    private int selectedPosition = -1;

    static final class ViewHolder {
        TextView snippetView;
    }

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public Object getItem(int position) {
        return getItemAt(position);
    }

    public final SearchHit getItemAt(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        ViewHolder holder;
        // A view passed back for recycling must have been inflated here, because its tag is cast
        // to ViewHolder without a check.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.search_result_list_item, parent, false);
            holder = new ViewHolder();
            holder.snippetView = (TextView) convertView.findViewById(R.id.search_result_snippet);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchHit hit = items.get(position);
        if (hit != null) {
            holder.snippetView.setText(Html.fromHtml(hit.getTitle()));
        }
        // Highlight selected item
        if (position == selectedPosition) {
            // Both branches set a colour because a recycled row may still carry the highlight from
            // the position it showed before.
            convertView.setBackgroundColor(context.getResources().getColor(R.color.search_result_selected_item_background));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        return convertView;
    }

    @Override public int getViewTypeCount() {
        return 4;
    }

    /**
     * The check uses the current count. With 3 hits, 2 is kept, while 3 or -5 become -1.
     */
    public final void setSelectedPosition(int position) {
        if (position >= 0 && position < getCount()) {
            selectedPosition = position;
        } else {
            selectedPosition = -1;
        }
    }

    public final void clearSelection() {
        selectedPosition = -1;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The list reference is kept as given, not copied. selectedPosition is not checked against the
     * new size.
     */
    public final void setItems(List<SearchHit> hits) {
        items = hits;
    }

    public final List<SearchHit> getItems() {
        return items;
    }
}
