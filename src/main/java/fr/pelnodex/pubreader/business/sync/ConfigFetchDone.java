/*
 * Ends the second request of ConfigFetchCallback's chain: success and failure both resume
 * AnnotationSync with the original callback, so a failed update does not stop the loop.
 */
package fr.pelnodex.pubreader.business.sync;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ConfigFetchDone implements Callback {
    final ConfigFetchCallback parent;

    ConfigFetchDone(ConfigFetchCallback configFetchCallback) {
        this.parent = configFetchCallback;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        this.parent.syncer.continueSync(this.parent.callback);
    }

    @Override
    public final void success(Object obj, Response response) {
        this.parent.syncer.continueSync(this.parent.callback);
    }
}
