/*
 * Downloads an audio annotation file for AnnotationSync. When the download ends, the file goes to
 * saveDownloadedAudio, keyed by the current entity's id, and AudioPathListener records the path
 * and resumes the sync.
 */
package fr.pelnodex.pubreader.business.sync;

import android.content.Context;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.business.task.DownloadTask;

import java.io.File;

final class AudioDownloadTask extends DownloadTask {
    final AnnotationSync syncer;
    final CompletionCallback callback;

    AudioDownloadTask(AnnotationSync syncer, Context context, CompletionCallback callback) {
        super(context);
        this.syncer = syncer;
        this.callback = callback;
    }

    @Override
    protected final void onPostExecute(File file) {
        // The base class's post-execution step runs before the sync goes on.
        super.onPostExecute(file);
        // Only a downloaded file is uploaded. On null the sync continues with the next item.
        if (file != null) {
            AnnotationSync.saveDownloadedAudio(this.syncer, file, this.syncer.currentEntity.getId(), new AudioPathListener(this));
        } else {
            this.syncer.continueSync(this.callback);
        }
    }
}
