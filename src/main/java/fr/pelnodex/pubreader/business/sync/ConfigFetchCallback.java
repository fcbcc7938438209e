package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * First step of a two-step chain. On success the current entity is sent for the book. On failure
 * the sync continues directly.
 */
final class ConfigFetchCallback implements Callback {
    final AnnotationSync syncer;
    final CompletionCallback callback;

    ConfigFetchCallback(AnnotationSync syncer, CompletionCallback callback) {
        this.syncer = syncer;
        this.callback = callback;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        this.syncer.continueSync(this.callback);
    }

    @Override
    public final void success(Object obj, Response response) {
        // ConfigFetchDone resumes the sync whatever the send result is.
        ServiceLocator.getWebService().updateAnnotation(this.syncer.bookId, this.syncer.currentEntity, new ConfigFetchDone(this));
    }
}
