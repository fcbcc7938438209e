/*
 * Request interceptor that adds no headers or parameters, so each Retrofit request goes out as
 * built.
 */
package fr.pelnodex.pubreader.data.net.api;

import retrofit.RequestInterceptor;

/**
 * No-op interceptor
 */
final class NoOpInterceptor implements RequestInterceptor {

  final WebService service;

  NoOpInterceptor(final WebService service) {
    this.service = service;
  }

  @Override
  public void intercept(final RequestFacade request) {
    // Nothing
  }
}
