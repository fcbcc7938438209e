/*
 * Same mapping as KeyedStatusMapCallback: reads the boolean status of each listed id from a JSON
 * reply keyed by id and passes the resulting map on.
 */
package fr.pelnodex.pubreader.data.net.api;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class KeyedStatusMapCallbackAlt implements Callback {

  final WebService service;
  final ApiService.ResultListener callback;
  final List ids;

  KeyedStatusMapCallbackAlt(final WebService service, final List ids,
      final ApiService.ResultListener callback)
  {
    this.service  = service;
    this.ids      = ids;
    this.callback = callback;
  }

  @Override
  public void success(Object o, Response response) {
    JsonObject object = ((JsonObject) o);
    HashMap<String, Boolean> result = new HashMap<>();

    // Each entry that is present must be an object with a boolean status field. Ids absent from
    // the reply produce no entry, and ids that appear in the reply but not in the list are
    // ignored.
    for (Object x : this.ids) {
      String key = (String) x;
      if (object.has(key)) {
        result.put(key, object.get(key).getAsJsonObject().get("status").getAsBoolean());
      }
    }

    this.callback.onSuccess(result);
  }

  @Override
  public void failure(RetrofitError error) {
    WebService.handleFailure(this.service, error, this.callback);
  }
}
