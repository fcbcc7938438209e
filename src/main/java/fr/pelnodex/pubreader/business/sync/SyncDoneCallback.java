/*
 * Resumes the AnnotationSync loop after a request whose reply is ignored. Success and failure both
 * call continueSync with the same callback, so a failed request moves on to the next item.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SyncDoneCallback implements Callback {
    final AnnotationSync syncer;
    final CompletionCallback callback;

    SyncDoneCallback(AnnotationSync syncer, CompletionCallback callback) {
        this.syncer = syncer;
        this.callback = callback;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        this.syncer.continueSync(this.callback);
    }

    @Override
    public final void success(Object obj, Response response) {
        this.syncer.continueSync(this.callback);
    }
}
