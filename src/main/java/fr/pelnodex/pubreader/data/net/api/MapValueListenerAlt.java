/*
 * Same adapter as MapValueListener: takes an id-to-Boolean map, forwards the value stored under
 * one key, and passes errors straight through.
 */
package fr.pelnodex.pubreader.data.net.api;

import java.util.HashMap;

final class MapValueListenerAlt implements ApiService.ResultListener {

  final WebService service;
  final ApiService.ResultListener callback;
  final String key;

  MapValueListenerAlt(final WebService service, final ApiService.ResultListener callback,
      final String key)
  {
    this.service  = service;
    this.callback = callback;
    this.key      = key;
  }

  @Override
  public void onSuccess(Object o) {
    HashMap<String, Boolean> map = (HashMap<String, Boolean>) o;
    // An absent key is not an error here; the wrapped listener gets a null value.
    this.callback.onSuccess(map.get(this.key));
  }

  @Override
  public void onError(int code, String msg) {
    this.callback.onError(code, msg);
  }
}
