/*
 * Wraps the search engine's index for one book and offers search, result paging and word
 * suggestions, each in a synchronous form and an AsyncTask form that reports to a callback. create
 * opens the book's index file. Each synchronous query method checks ready first and returns an
 * empty list or 0 when it is false, except search, which returns null. search stores its result
 * set in currentQuery, and fetchResults pages through that stored set, so paging must follow a
 * search. Engine errors are printed and not rethrown.
 */
package fr.pelnodex.pubreader.business;

import android.content.Context;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.SearchHit;
import fr.pelnodex.pubreader.search.ResultItem;
import fr.pelnodex.pubreader.search.SearchException;
import fr.pelnodex.pubreader.search.SearchResultSet;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchIndex
{
    fr.pelnodex.pubreader.search.SearchIndex searchIndex;
    private String indexPath;
    /**
     * Set true only when the engine opens without error. A missing file sets it false, and an
     * engine error while opening leaves it unchanged.
     */
    private boolean ready;
    /**
     * Result set of the last search, which fetchResults reads for every further page. A missing
     * index file clears it.
     */
    private SearchResultSet currentQuery;
    private static final String TAG = "m";

    /**
     * The returned index is not ready when the book's search index file is missing or fails to open.
     */
    public static SearchIndex create(Context context, Book book)
    {
        SearchIndex index = new SearchIndex();
        index.open(StorageUtils.getSearchIndexFile(context, book.getIsbn()).getPath());
        return index;
    }

    private SearchIndex()
    {
    }

    public final boolean isReady()
    {
        return this.ready;
    }

    public final void open(String path)
    {
        this.indexPath = path;
        // A missing file makes the wrapper unready and closes any engine still held, so queries
        // stop reaching a deleted index. Errors from closing are only printed.
        if(!(new File(this.indexPath)).exists())
        {
            this.ready = false;
            this.currentQuery = null;
            if(this.searchIndex != null)
            {
                try
                {
                    this.searchIndex.close();
                }
                catch(SearchException closeException)
                {
                    closeException.printStackTrace();
                }
                return;
            }
        }
        else
        {
            try
            {
                // On success, the new engine replaces the field and ready becomes true. If the
                // constructor throws, both ready and searchIndex keep their previous values.
                this.searchIndex = new fr.pelnodex.pubreader
                        .search.SearchIndex(this.indexPath);
                this.ready = true;
                return;
            }
            catch(SearchException openException)
            {
                openException.printStackTrace();
            }
        }
    }

    @Override
    protected void finalize()
    {
        // Runs when the wrapper is finalized: it closes the engine and clears the state. Errors
        // from close or from the superclass finalize are printed and not rethrown.
        try
        {
            if(this.searchIndex != null)
            {
                this.searchIndex.close();
            }
            this.ready = false;
            this.currentQuery = null;
            super.finalize();
        }
        catch(SearchException searchException)
        {
            searchException.printStackTrace();
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Runs the query, keeps its result set in currentQuery for later paging, and returns the first
     * page of at most 10 hits through fetchResults. Returns null when not ready and an empty list
     * when the engine throws.
     */
    public final List<SearchHit> search(String query)
    {
        List results = null;
        if(this.ready)
        {
            ArrayList emptyResults = new ArrayList();
            try
            {
                this.currentQuery = this.searchIndex.search(query);
                SearchResultSet resultSet = this.currentQuery;
                results = this.fetchResults(10);
            }
            catch(SearchException searchException)
            {
                searchException.printStackTrace();
                results = emptyResults;
            }
        }


        return results;
    }

    /**
     * Returns up to pageSize items of the next page of currentQuery, with hits wrapped in bold and
     * italic tags. Each ResultItem becomes a SearchHit carrying its identifier, title and snippets.
     * The list is empty when not ready or on error.
     */
    public final List<SearchHit> fetchResults(int pageSize)
    {
        ArrayList results = new ArrayList();
        if(this.ready)
        {
            try
            {
                List items = this.searchIndex.nextPage(this.currentQuery, "<b><em>", "</em></b>",
                        pageSize, 50, 20);
                // A null page from the engine is treated as having no items, so the list stays
                // empty.
                if(items != null)
                {
                    Iterator itemIterator = items.iterator();

                    while(true)
                    {
                        if(itemIterator.hasNext())
                        {
                            ResultItem item = (ResultItem)itemIterator.next();
                            SearchHit hit = new SearchHit();
                            hit.setIdentifier(item.getIdentifier());
                            hit.setTitle(item.getTitle());
                            hit.setItems(item.getSnippets());
                            results.add(hit);
                            continue;
                        }
                        break;
                    }
                }
            }
            catch(SearchException searchException)
            {
                searchException.printStackTrace();
            }
        }


        return results;
    }

    /**
     * Returns the engine's resultCount, or 0 when not ready. The search tasks pass this number as
     * the count to their callbacks.
     */
    public final int countDocuments()
    {
        if(this.ready)
        {
            return this.searchIndex.resultCount();
        }

        return 0;
    }

    /**
     * Copies the engine's answer into a new list, so the caller always gets a fresh list. It is
     * empty when not ready or when the engine throws.
     */
    public final List<String> suggest(String word)
    {
        ArrayList suggestions = new ArrayList();
        if(this.ready)
        {
            try
            {
                List found = this.searchIndex.suggest(word, 10, false);
                suggestions.addAll(found);
            }
            catch(SearchException searchException)
            {
                searchException.printStackTrace();
            }
        }


        return suggestions;
    }

    /**
     * Each call starts a new SuggestTask and passes the whole text as its only parameter; the task
     * splits it into words.
     */
    public final void suggestAsync(String text, SearchIndex.SuggestionCallback callback)
    {
        (new SuggestTask(this, callback)).execute(new String[]{text});
    }

    public final void searchAsync(String query, SearchIndex.ResultsCallback callback)
    {
        (new SearchTask(this, query, callback)).execute(new Void[0]);
    }

    /**
     * The task is built with a page size of 10, so each async page holds at most 10 hits.
     */
    public final void fetchResultsAsync(int pageSize, SearchIndex.ResultsCallback callback)
    {
        (new FetchResultsTask(this, 10, callback)).execute(new Integer[]{Integer.valueOf(10)});
    }


    /**
     * Receives one page of hits and countDocuments. The tasks call it from onPostExecute, on the
     * main thread.
     */
    public interface ResultsCallback
    {
        void onResults(List<SearchHit> results, int count);
    }

    public interface SuggestionCallback
    {
        void onSuggestions(List<String> suggestions);
    }

    public static String indexName()
    {
        return "search-1.db";
    }



}
