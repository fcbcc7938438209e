package fr.pelnodex.pubreader.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for an autocomplete drop-down. Each row shows the item's toString() in the
 * search_autocomplete_list_item layout. Filtering works on a snapshot of the items (allItems) and
 * replaces objects with the matches.
 */
public class AutocompleteAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Guards allItems while it is copied, appended to or cleared, because performFiltering runs on
     * the Filter's worker thread.
     */
    private final Object lock = new Object();

    private LayoutInflater inflater;

    private int textViewResourceId = 0;
    private int dropDownResource;

    /**
     * The resource indicating what views to inflate to display the content of this
     * array adapter.
     */
    private int resource;


    /**
     * Contains the list of objects that represent the data of this
     * ArrayAdapter. The content of this list is referred to as "the array" in
     * the documentation.
     */
    private List<T> objects;


    /**
     * add and clear check this before notifying, and notifyDataSetChanged sets it back to true
     * each time.
     */
    private boolean notifyOnChange = true;

    private Context context;

    // A copy of the original objects list, initialized from and then used instead as soon as
    // the filter is used. objects will then only contain the filtered values.
    private ArrayList<T> allItems;

    private AutocompleteFilter filter;

    /**
     * Constructor
     *
     * @param context The current context.
     * @param resource Unused; the autocomplete list item layout is always used.
     */
    public AutocompleteAdapter(Context context, int resource) {
        // Starts empty, so getCount is 0 until add is called or a filter publishes results.
        objects = new ArrayList<>();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

        // the resource defines the views to inflate.
        this.resource = R.layout.search_autocomplete_list_item;
        dropDownResource = R.layout.search_autocomplete_list_item;
        // Zero makes bindView treat the whole inflated row as the TextView.
        this.textViewResourceId = 0;
    }


    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public final void add(T object) {
        // Once a filter has run, objects holds only the last matches. New items go to the snapshot
        // and appear at the next filtering.
        if (allItems != null) {
            synchronized (lock) {
                allItems.add(object);
                if (notifyOnChange) notifyDataSetChanged();
            }
        } else {
            objects.add(object);
            if (notifyOnChange) notifyDataSetChanged();
        }
    }


    /**
     * Remove all elements from the list.
     */
    public final void clear() {
        // Same split as add: after filtering, only the snapshot is emptied, and the shown matches
        // stay until the next filtering publishes.
        if (allItems != null) {
            synchronized (lock) {
                allItems.clear();
            }
        } else {
            objects.clear();
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    @Override public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override public int getCount() {
        // objects is replaced wholesale by publishResults, hence the null check.
        return objects != null ? objects.size() : 0;
    }

    @Override public T getItem(int position) {
        // Indexes the current list, which is the filtered one after a filter has run.
        return objects.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override public long getItemId(int position) {
        // The row position doubles as the id, so ids change whenever filtering reorders or drops
        // rows.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, resource);
    }

    /**
     * Shared by getView and getDropDownView, which pass the same layout. Because
     * textViewResourceId is 0, the layout root must itself be a TextView.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;

        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            if (textViewResourceId == 0) {
                // If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                // Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(textViewResourceId);
            }
        } catch (ClassCastException e) {
            // Rewraps the cast failure so that a layout mismatch is reported with an explicit
            // message.
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
        }

        // toString() is both the displayed text and the text the filter matches, so the two always
        // agree.
        text.setText(getItem(position).toString());

        return view;
    }

    /**
     * @see ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, dropDownResource);
    }
    /**
     * Created lazily once and then reused for every call.
     */
    @Override public Filter getFilter() {
        if (filter == null) {
            filter = new AutocompleteFilter();
        }
        return filter;
    }


    /**
     * <p>An array filter constrains the content of the array adapter with
     * a prefix. Each item that does not start with the supplied prefix
     * is removed from the list.</p>
     */
    private final class AutocompleteFilter extends Filter {
        /**
         * Keeps items whose lowercased text, or its accent-folded form, starts with the prefix, or
         * that have a space-separated word starting with it. For example, "ecole" matches "École
         * normale" by folding, and "rue" matches "la rue" by the word check, which compares
         * without folding.
         */
        @SuppressWarnings("unchecked")

        @Override protected final FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filtering copies objects into allItems. From then on allItems is the
            // master list and objects only receives published results.
            if (allItems == null) {
                synchronized (lock) {
                    allItems = new ArrayList<>(objects);
                }
            }

            // A null or empty prefix returns a copy of every item, so later changes to allItems do
            // not alter the published list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<T> list = new ArrayList<>(allItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Lowercased with the default locale, like the item text below, so case never
                // prevents a match.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<T> values;
                synchronized (lock) {
                    values = new ArrayList<>(allItems);
                }
                int count = values.size();

                ArrayList<T> newValues = new ArrayList<>(count);
                ArrayList<String> strings = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    T value = values.get(i);
                    String valueAsString = value.toString().toLowerCase();
                    String simplifiedString2 = normalizeAccents(valueAsString);
                    String simplifiedPrefix2 = normalizeAccents(prefixString);

                    // First match against the whole, non-splitted value
                    if (valueAsString.startsWith(prefixString) || simplifiedString2.startsWith(simplifiedPrefix2)) {
                        newValues.add(value);
                    } else {
                        final String[] words = valueAsString.split(" ");

                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                // break keeps each item in the result at most once, even when
                                // several words match.
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * Swaps in the match list. An empty result invalidates the view rather than reporting a
         * change.
         */
        @Override protected final void publishResults(CharSequence prefix, FilterResults results) {
            objects = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        /**
         * Maps the listed accented letters, in both cases, to plain ones. The ligatures become two
         * letters ("œuvre" → "oeuvre"), so the result can be longer than the input. Letters not
         * listed stay unchanged.
         */
        private String normalizeAccents(String sourceStr) {
            String normalizedString = sourceStr;
            normalizedString = normalizedString.replace("À", "A");
            normalizedString = normalizedString.replace("à", "a");
            normalizedString = normalizedString.replace("Â", "A");
            normalizedString = normalizedString.replace("â", "a");
            normalizedString = normalizedString.replace("Æ", "AE");
            normalizedString = normalizedString.replace("æ", "ae");
            normalizedString = normalizedString.replace("Ç", "C");
            normalizedString = normalizedString.replace("ç", "c");
            normalizedString = normalizedString.replace("È", "E");
            normalizedString = normalizedString.replace("è", "e");
            normalizedString = normalizedString.replace("É", "E");
            normalizedString = normalizedString.replace("é", "e");
            normalizedString = normalizedString.replace("Ê", "E");
            normalizedString = normalizedString.replace("ê", "e");
            normalizedString = normalizedString.replace("Ë", "E");
            normalizedString = normalizedString.replace("ë", "e");
            normalizedString = normalizedString.replace("Î", "I");
            normalizedString = normalizedString.replace("î", "i");
            normalizedString = normalizedString.replace("Ï", "I");
            normalizedString = normalizedString.replace("ï", "i");
            normalizedString = normalizedString.replace("Ô", "O");
            normalizedString = normalizedString.replace("ô", "o");
            normalizedString = normalizedString.replace("Œ", "OE");
            normalizedString = normalizedString.replace("œ", "oe");
            normalizedString = normalizedString.replace("Ù", "U");
            normalizedString = normalizedString.replace("ù", "u");
            normalizedString = normalizedString.replace("Û", "U");
            normalizedString = normalizedString.replace("û", "u");
            normalizedString = normalizedString.replace("Ü", "U");
            normalizedString = normalizedString.replace("ü", "u");
            return normalizedString;
        }
    }

}
