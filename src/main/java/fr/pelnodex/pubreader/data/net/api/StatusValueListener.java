/*
 * Picks one entry out of a JSON object keyed by id and forwards that entry's boolean status field
 * to the wrapped listener. Errors pass through unchanged.
 */
package fr.pelnodex.pubreader.data.net.api;

import com.google.gson.JsonObject;

final class StatusValueListener implements ApiService.ResultListener {

  final WebService service;
  final String key;
  final ApiService.ResultListener callback;

  StatusValueListener(final WebService service, final String key,
      final ApiService.ResultListener callback)
  {
    this.service  = service;
    this.key      = key;
    this.callback = callback;
  }

  @Override
  public void onSuccess(Object object) {
    // The key must be present and map to an object with a status field, e.g.
    // {"k":{"status":false}} with key k gives false.
    JsonObject value = ((JsonObject) object).get(this.key).getAsJsonObject();
    this.callback.onSuccess(value.get("status").getAsBoolean());
  }

  @Override
  public void onError(int code, String msg) {
    this.callback.onError(code, msg);
  }
}
