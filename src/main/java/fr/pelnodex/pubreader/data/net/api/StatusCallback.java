/*
 * Reports a request's outcome as a Boolean: true for HTTP 200, and false for any other status
 * Retrofit treats as success, such as 204. Errors go through WebService.handleFailure.
 */
package fr.pelnodex.pubreader.data.net.api;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class StatusCallback implements Callback {

  final WebService service;
  final ApiService.ResultListener callback;

  StatusCallback(final WebService service, final ApiService.ResultListener callback) {
    this.service = service;
    this.callback = callback;
  }

  @Override
  public void success(Object o, Response response) {
    if (response.getStatus() == 200) {
      this.callback.onSuccess(true);
    }
    else this.callback.onSuccess(false);
  }

  @Override
  public void failure(RetrofitError error) {
    WebService.handleFailure(this.service, error, this.callback);
  }
}
