/*
 * Runs on the UI thread and reloads the reader fragment's pages, reaching the activity through the
 * chain of runnable, callback and click listener; readerFragment must already be set.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

final class UiRefreshRunnable implements Runnable {
    final CompletionRunnable task;

    UiRefreshRunnable(CompletionRunnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.callback.clickListener.activity.readerFragment.reloadPages();
    }
}
