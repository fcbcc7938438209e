/*
 * Adapts a Retrofit callback that yields a plain string into an ApiService.ResultListener. A
 * successful body goes straight to onSuccess, and each failure is reduced to a status code and a
 * message for onError.
 */
package fr.pelnodex.pubreader.data.net.api;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class CryptoKeyCallback implements Callback<String> {

    final WebService webService;
    final ApiService.ResultListener callback;

    CryptoKeyCallback(WebService webService, ApiService.ResultListener cb) {

        this.webService = webService;
        this.callback = cb;
    }

    @Override
    public final void success(String editorId, Response response) {
        callback.onSuccess(editorId);
    }

    @Override
    public final void failure(RetrofitError error) {

        // Status mapping: a null error gives -1 with "unknown". An error with a response gives its
        // HTTP status and reason. Without a response, the code is 401 if the message contains
        // "Unauthorized" and 520 otherwise.
        if (error == null) {

            this.callback.onError(-1, "unknown");

        } else {

            if (error.getResponse() == null) {

                if (error.getMessage() != null && error.getMessage().contains("Unauthorized")) {
                    callback.onError(401, error.getMessage());
                } else {
                    this.callback.onError(520, error.getMessage());
                }

            } else {
                this.callback.onError(error.getResponse().getStatus(), error.getResponse().getReason());
            }

        }

    }

}
