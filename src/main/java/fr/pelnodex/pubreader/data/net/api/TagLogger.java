/*
 * Sends every line Retrofit logs to Android's debug log under the shared WebService.TAG.
 */
package fr.pelnodex.pubreader.data.net.api;

import android.util.Log;

import retrofit.RestAdapter;

final class TagLogger implements RestAdapter.Log {

  final WebService service;

  TagLogger(final WebService service) {
    this.service = service;
  }

  @Override
  public void log(String message) {
    Log.d(WebService.TAG, message);
  }
}
