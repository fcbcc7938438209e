/*
 * Collects word suggestions on a background thread for the text passed to execute and hands them
 * to a SuggestionCallback on the main thread.
 */
package fr.pelnodex.pubreader.business;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

final class SuggestTask extends AsyncTask
{
    final SearchIndex searchIndex;
    final SearchIndex.SuggestionCallback callback;

    SuggestTask(SearchIndex searchIndex, SearchIndex.SuggestionCallback callback)
    {
        this.searchIndex = searchIndex;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        ArrayList results = new ArrayList();
        ArrayList suggestions = new ArrayList();
        if(this.searchIndex.isReady())
        {
            // The text is split on single spaces, and each word's suggestions are appended in
            // order with no duplicates removed. For "ab  cd", the split gives "ab", "" and "cd",
            // so the empty word is looked up too.
            String[] words = ((String[])params)[0].split(" ");
            int wordCount = words.length;

            for(int index = 0; index < wordCount; ++index)
            {
                String word = words[index];
                suggestions.addAll(this.searchIndex.suggest(word));
            }
        }

        results.addAll(suggestions);
        return results;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        List suggestions = (List)result;
        this.callback.onSuggestions(suggestions);
    }
}
