/*
 * Retrofit error handler that replaces each RetrofitError with a plain Exception before callbacks
 * see it, so they get a message but not the response. Network failures become short fixed
 * messages, and an HTTP 401 also sends an app-wide broadcast.
 */
package fr.pelnodex.pubreader.data.net.api;

import android.content.Context;
import android.content.Intent;

import java.net.SocketTimeoutException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class WebServiceErrorHandler implements ErrorHandler {

    final WebService webService;
    final Context context;

    WebServiceErrorHandler(WebService webService, Context context) {

        this.webService = webService;
        this.context = context;

    }

    @Override
    public final Throwable handleError(RetrofitError cause) {

        new StringBuilder("ERROR : ").append(cause.getKind().name());

        // NETWORK covers I/O failures with no response; a SocketTimeoutException cause means the
        // connection or read timed out.
        if (cause.getKind() == RetrofitError.Kind.NETWORK) {

            if (cause.getCause() instanceof SocketTimeoutException)
                return new Exception("Connection timeout.");
            return new Exception("No connection.");

        }

        // NETWORK errors have already returned, but the other kinds may still lack a response, so
        // it is checked for null.
        final Response r = cause.getResponse();

        if (r != null && r.getStatus() == 401) {
            // Error code 401: Authentication is required.
            // Let's anounce that authentication error happens.
            context.sendBroadcast(new Intent("com.samirediteur.isamir.broadcast.BROADCAST_WEBSERVICE_UNAUTHORIZED"));
        }

        // Wrapping keeps the original error as cause, and the message becomes its toString. The
        // HTTP status and reason therefore stay in the text that failure callbacks search for
        // "Unauthorized".
        return new Exception(cause);
    }
}
