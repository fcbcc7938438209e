/*
 * Ends the reader fragment's action mode, reached through the chapter loader, when one is set;
 * with no action mode, running it does nothing.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

final class ActivityFinishRunnable implements Runnable {
    final EpubReaderFragment.ChapterLoader chapterLoader;

    ActivityFinishRunnable(EpubReaderFragment.ChapterLoader chapterLoader) {
        this.chapterLoader = chapterLoader;
    }

    @Override
    public void run() {
        if (this.chapterLoader.fragment.actionMode != null) {
            this.chapterLoader.fragment.actionMode.finish();
        }
    }
}
