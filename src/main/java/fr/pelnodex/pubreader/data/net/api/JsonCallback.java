/*
 * Passes a Retrofit reply, already parsed to a JsonObject, unchanged to a ResultListener. Failures
 * are routed through WebService.handleFailure so the listener gets the shared error treatment.
 */
package fr.pelnodex.pubreader.data.net.api;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class JsonCallback implements Callback {

  final WebService service;
  final ApiService.ResultListener callback;

  JsonCallback(final WebService service, final ApiService.ResultListener callback) {
    this.service = service;
    this.callback = callback;
  }

  @Override
  public void success(Object o, Response response) {
    JsonObject object = (JsonObject) o;
    response.getStatus();
    this.callback.onSuccess(object);
  }

  @Override
  public void failure(RetrofitError error) {
    WebService.handleFailure(this.service, error, this.callback);
  }
}
