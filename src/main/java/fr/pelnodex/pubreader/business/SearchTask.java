/*
 * A one-shot AsyncTask built by SearchIndex.searchAsync, with its query fixed at construction.
 * doInBackground gathers the first page of hits, and onPostExecute passes that page with
 * countDocuments to the callback.
 */
package fr.pelnodex.pubreader.business;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs search off the main thread and reports the results together with the index's result count.
 */
final class SearchTask extends AsyncTask
{
    final SearchIndex searchIndex;
    final String query;
    final SearchIndex.ResultsCallback callback;

    SearchTask(SearchIndex searchIndex, String query, SearchIndex.ResultsCallback callback)
    {
        this.searchIndex = searchIndex;
        this.query = query;
        this.callback = callback;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        List results = (List)result;
        this.callback.onResults(results, this.searchIndex.countDocuments());
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        ArrayList results = new ArrayList();
        Object found = new ArrayList();
        if(this.searchIndex.isReady())
        {
            // search returns null when the index is not ready, so it is called only when ready;
            // otherwise found stays an empty list, and addAll never receives null.
            found = this.searchIndex.search(this.query);
        }

        results.addAll((Collection)found);
        return results;
    }
}
