/*
 * Handles the result of storing a downloaded audio file during the pull. On success it records the
 * file path on the web annotation at the manager's index, saves a local annotation built from it
 * with fileName, and then steps the pull back. On failure it only steps the pull back.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.sync.callback.AudioFileCallback;

final class AudioUploadListener implements AudioFileCallback {
    final AudioUploadTask task;
    final String fileName;

    AudioUploadListener(AudioUploadTask task, String fileName) {
        this.task = task;
        this.fileName = fileName;
    }

    @Override
    public final void onFileReady(String p) {
        // Reads the annotation at the manager's current index, so the pull must not move its index
        // until this callback has run.
        this.task.manager.webAnnotations.get(this.task.manager.index).setAudioPath(p);
        ServiceLocator.getAnnotationRepository().save(ServiceLocator.getAnnotationRepository().fromWeb(this.task.manager.webAnnotations.get(this.task.manager.index), this.task.manager.bookId, this.task.manager.userId, this.fileName));
        this.task.manager.stepBackPull(this.task.callback);
    }

    @Override
    public final void onFailure() {
        // A failed copy only steps back the pull; no local save happens on this path.
        this.task.manager.stepBackPull(this.task.callback);
    }
}
