/*
 * Runnable that onOpenArticle posts to the UI thread so the fragment's current action mode ends
 * before an article opens.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

/**
 * Ends any open selection action mode. Does nothing when none is open.
 */
final class ArticleActionModeFinishRunnable implements Runnable {
    final EpubReaderFragment.PageLoader pageLoader;

    ArticleActionModeFinishRunnable(EpubReaderFragment.PageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public void run() {
        // actionMode is read when run() executes, not when the runnable is built, so a mode opened
        // in between is finished too.
        if (this.pageLoader.fragment.actionMode != null) {
            this.pageLoader.fragment.actionMode.finish();
        }
    }
}
