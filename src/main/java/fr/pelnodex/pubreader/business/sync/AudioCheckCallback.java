package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.storage.StorageUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the server answer for the current entity. A failure skips straight to the next item.
 */
final class AudioCheckCallback implements Callback {
    final AnnotationSync syncer;
    final CompletionCallback callback;

    AudioCheckCallback(AnnotationSync syncer, CompletionCallback callback) {
        this.syncer = syncer;
        this.callback = callback;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        this.syncer.continueSync(this.callback);
    }

    @Override
    public final void success(Object obj, Response response) {
        // The local entity is deleted only if it is not audio or a file exists at its label path.
        // The sync continues either way.
        if (!this.syncer.currentEntity.getType().equals(Annotation.AnnotationType.AUDIO) || StorageUtils.fileExists(this.syncer.currentEntity.getLabel())) {
            ServiceLocator.getAnnotationRepository().delete(this.syncer.currentEntity);
        }
        this.syncer.continueSync(this.callback);
    }
}
