/*
 * Writes each Retrofit log message to Android's debug log, tagged with WebService.TAG.
 */
package fr.pelnodex.pubreader.data.net.api;

import android.util.Log;

import retrofit.RestAdapter;

final class TagLoggerAlt implements RestAdapter.Log {

  final WebService service;

  TagLoggerAlt(final WebService service) {
    this.service = service;
  }

  @Override
  public void log(final String message) {
    Log.d(WebService.TAG, message);
  }
}
