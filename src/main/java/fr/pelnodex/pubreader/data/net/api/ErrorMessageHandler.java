/*
 * Retrofit error handler that logs the error kind and replaces each network failure with a plain
 * exception whose message tells a timeout apart from having no connection. Errors of any other
 * kind are wrapped whole, so their cause stays reachable.
 */
package fr.pelnodex.pubreader.data.net.api;

import android.util.Log;

import java.net.SocketTimeoutException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Turns a RetrofitError into an exception with a readable message.
 */
final class ErrorMessageHandler implements ErrorHandler {

  final WebService service;

  ErrorMessageHandler(WebService service) {
    this.service = service;
  }

  @Override
  public Throwable handleError(RetrofitError cause) {
    Log.d(WebService.TAG, "ERROR : " + cause.getKind().name());

    if (cause.getKind() == RetrofitError.Kind.NETWORK) {
      if (cause.getCause() instanceof SocketTimeoutException) {
        return new Exception("Connection timeout.");
      }
      return new Exception("No connection.");
    }

    return new Exception(cause);
  }
}
