package fr.pelnodex.pubreader.business.sync;

import android.content.Context;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.business.task.DownloadTask;

import java.io.File;

/**
 * When the task finishes, uploads the returned file under a new name built from bookId and the
 * current time.
 */
final class AudioUploadTask extends DownloadTask {
    final AnnotationSync manager;
    final CompletionCallback callback;

    AudioUploadTask(AnnotationSync manager, Context context, CompletionCallback callback) {
        super(context);
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    protected final void onPostExecute(File file) {
        super.onPostExecute(file);
        // A null result uploads nothing, and the pull steps back.
        if(file != null) {
            // For example, bookId "b1" at time 1000 gives "b11000".
            String newPath = this.manager.bookId + System.currentTimeMillis();
            AnnotationSync.saveDownloadedAudio(this.manager, file, newPath, new AudioUploadListener(this, newPath));
        } else {
            this.manager.stepBackPull(this.callback);
        }

    }
}
