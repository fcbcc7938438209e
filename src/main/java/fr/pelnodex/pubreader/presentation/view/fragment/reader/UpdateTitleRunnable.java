/*
 * Applies a new article title, then refreshes the reader's layout settings and zoom check.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.text.TextUtils;

import fr.pelnodex.pubreader.reader.ReaderSettings;

final class UpdateTitleRunnable implements Runnable {
    final ArticleFragment fragment;
    final String title;

    UpdateTitleRunnable(ArticleFragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public final void run() {
        // An empty or null title stores "" and leaves the activity title unchanged; the activity
        // is null-checked because the fragment may be detached.
        if (!TextUtils.isEmpty(title)) {
            fragment.title = title;
            if (fragment.getActivity() != null) {
                fragment.getActivity().setTitle(title);
            }
        } else {
            fragment.title = "";
        }
        // Runs whatever the title: the current layout settings reach the loader before the zoom
        // check.
        ReaderSettings readerSettings = fragment.readerController.getLayout();
        fragment.loader.updateSettings(readerSettings);
        fragment.loader.checkZoom();
    }
}
