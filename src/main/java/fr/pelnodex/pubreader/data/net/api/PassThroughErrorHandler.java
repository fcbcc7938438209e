/*
 * Logs the kind of each Retrofit error and, for network errors, whether it was a timeout. It then
 * returns the original RetrofitError, so failure methods receive it unchanged, unlike with
 * ErrorMessageHandler, which replaces it.
 */
package fr.pelnodex.pubreader.data.net.api;

import android.util.Log;

import java.net.SocketTimeoutException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Pass-through error handler
 */
final class PassThroughErrorHandler implements ErrorHandler {

  final WebService service;

  PassThroughErrorHandler(WebService service) {
    this.service = service;
  }

  @Override
  public Throwable handleError(RetrofitError cause) {
    Log.d(WebService.TAG, "ERROR : " + cause.getKind().name());

    if (cause.getKind() == RetrofitError.Kind.NETWORK) {
      if (cause.getCause() instanceof SocketTimeoutException) {
        Log.d(WebService.TAG, "Connection timeout.");
      } else {
        Log.d(WebService.TAG, "No connection.");
      }
    }

    return cause;
  }
}
