/*
 * Receives the stored path of a downloaded audio file and resumes the AnnotationSync loop through
 * the task's callback in both outcomes; on failure nothing is saved.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.sync.callback.AudioFileCallback;

final class AudioPathListener implements AudioFileCallback {
    final AudioDownloadTask task;

    AudioPathListener(AudioDownloadTask audioDownloadTask) {
        this.task = audioDownloadTask;
    }

    @Override
    public final void onFailure() {
        this.task.syncer.continueSync(this.task.callback);
    }

    @Override
    public final void onFileReady(String str) {
        // The path is set on the web annotation before conversion, so the saved local annotation
        // carries it.
        this.task.syncer.webAnnotations.get(this.task.syncer.index).setAudioPath(str);
        // The web annotation at syncer.index is saved locally, keyed by the syncer's book, user
        // and current entity id.
        ServiceLocator.getAnnotationRepository().save(ServiceLocator.getAnnotationRepository().toAnnotation(this.task.syncer.webAnnotations.get(this.task.syncer.index), this.task.syncer.bookId, this.task.syncer.userId, this.task.syncer.currentEntity.getId()));
        this.task.syncer.continueSync(this.task.callback);
    }
}
