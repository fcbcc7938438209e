/*
 * Fetches the next page of the current search off the main thread. When the background work ends,
 * it reports that page to a ResultsCallback on the main thread, together with
 * SearchIndex.countDocuments.
 */
package fr.pelnodex.pubreader.business;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class FetchResultsTask extends AsyncTask
{
    final SearchIndex searchIndex;
    final int pageSize;
    final SearchIndex.ResultsCallback callback;

    FetchResultsTask(SearchIndex searchIndex, int pageSize, SearchIndex.ResultsCallback callback)
    {
        this.searchIndex = searchIndex;
        this.pageSize = pageSize;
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
            found = this.searchIndex.fetchResults(this.pageSize);
        }

        // found starts as an empty list and is replaced only when the index is ready, so an
        // unready index gives the callback an empty list rather than null.
        results.addAll((Collection)found);
        return results;
    }
}
