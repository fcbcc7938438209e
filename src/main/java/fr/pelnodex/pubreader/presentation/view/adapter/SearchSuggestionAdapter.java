/*
 * String autocomplete adapter that only fixes the row layout; all other behaviour is inherited
 * from AutocompleteAdapter.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.content.Context;

import com.samirediteur.isamir.R;

public class SearchSuggestionAdapter extends AutocompleteAdapter<String> {

    private static final String TAG = "f";

    public SearchSuggestionAdapter(Context context) {
        super(context, R.layout.search_autocomplete_list_item);
    }
}
