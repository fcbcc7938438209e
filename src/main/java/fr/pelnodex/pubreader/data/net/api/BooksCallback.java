/*
 * Turns a Retrofit JSON reply into a collection of user books and passes it to a ResultListener.
 * Failures go through WebService.handleFailure, so the listener sees the same error path as with
 * the other callbacks.
 */
package fr.pelnodex.pubreader.data.net.api;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.mapper.json.UserBookEntityJsonMapper;

import java.util.Collection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class BooksCallback implements Callback {
  final WebService service;
  final ApiService.ResultListener callback;

  BooksCallback(WebService service, ApiService.ResultListener callback) {
    this.service = service;
    this.callback = callback;
  }

  @Override
  public void success(Object o, Response response) {
    JsonObject object = (JsonObject) o;

    UserBookEntityJsonMapper mapper = new UserBookEntityJsonMapper();
    // The reply is expected to hold a books array. It is written back to a JSON string because the
    // mapper parses the whole collection from text.
    Collection<UserBookEntity> books = mapper.transformCollection(object.getAsJsonArray("books").toString());

    this.callback.onSuccess(books);
  }

  @Override
  public void failure(RetrofitError error) {
    WebService.handleFailure(this.service, error, this.callback);
  }
}
