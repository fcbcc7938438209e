/*
 * Handles the server reply that lists annotations. It parses the JSON into web annotation
 * entities, loads the reader's own local annotations and sorts both on the shared AnnotationSync,
 * then starts the push pass. The push pass ends in AnnotationListDone, which starts the pull pass.
 * A failed request skips both passes and completes the caller at once.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.data.entity.AnnotationEntityWebResponse;
import fr.pelnodex.pubreader.domain.model.Annotation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class AnnotationListCallback implements Callback {
    final AnnotationSync syncer;
    final CompletionCallback callback;

    AnnotationListCallback(AnnotationSync syncer, CompletionCallback callback) {
        this.syncer = syncer;
        this.callback = callback;
    }

    @Override
    public final void success(Object obj, Response response) {
        com.google.gson.JsonObject json = (com.google.gson.JsonObject) obj;
        this.syncer.webAnnotations = this.syncer.gson.fromJson(json, AnnotationEntityWebResponse.class).getAnnotationEntityWebList();
        this.syncer.annotations = ServiceLocator.getReaderManager().getAnnotationSet().getAnnotationsByOrigin(Annotation.AnnotationOrigin.READER);
        this.syncer.sortLists();
        // The push pass starts at the last local annotation and walks downward, so with no local
        // annotations the index is -1.
        this.syncer.index = this.syncer.annotations.size() - 1;
        this.syncer.pushAnnotation(new AnnotationListDone(this));
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        this.callback.onComplete();
    }
}
