package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.text.TextUtils;

import fr.pelnodex.pubreader.path.ReaderSettings;

/**
 * Applies a new title, then reapplies the reader settings.
 */
final class UpdateTitleRunnable implements Runnable {
    final ArticleFragment fragment;
    final String title;

    UpdateTitleRunnable(ArticleFragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public final void run() {
        // A null or empty title clears currentTitle and leaves the activity title as it was.
        if (!TextUtils.isEmpty(title)) {
            fragment.currentTitle = title;
            // The fragment may be detached when this runs; the activity title is skipped then.
            if (fragment.getActivity() != null) {
                fragment.getActivity().setTitle(title);
            }
        } else {
            fragment.currentTitle = "";
        }
        // Settings are reapplied and the renderer refreshed on every run, whatever the title.
        ReaderSettings readerSettings = fragment.settingsProvider.getSettings();
        fragment.renderer.applySettings(readerSettings);
        fragment.renderer.refresh();
    }
}
