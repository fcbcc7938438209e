/*
 * Parses href as a JSON page request and passes it to the article fragment's listener when run.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.reader.OpenPageRequest;

import org.json.JSONException;

final class OpenPageRunnable implements Runnable {
    final ArticleFragment fragment;
    final String href;

    OpenPageRunnable(ArticleFragment fragment, String href) {
        this.fragment = fragment;
        this.href = href;
    }

    @Override
    public final void run() {
        try {
            fragment.listener.onPageRequested(OpenPageRequest.fromJson(href));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
