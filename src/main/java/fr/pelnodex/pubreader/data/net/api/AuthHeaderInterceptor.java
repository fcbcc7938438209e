/*
 * Adds an Authorization header to each outgoing Retrofit request, built by
 * WebService.buildAuthHeader from the config's authEnabled flag as it stands when the request is
 * made.
 */
package fr.pelnodex.pubreader.data.net.api;

import retrofit.RequestInterceptor;

final class AuthHeaderInterceptor implements RequestInterceptor {

  final WebService   service;
  final ServiceConfig config;

  AuthHeaderInterceptor(final WebService service, final ServiceConfig config) {
    this.service = service;
    this.config  = config;
  }

  @Override
  public void intercept(final RequestFacade request) {
    request.addHeader("Authorization", this.service.buildAuthHeader(this.config.authEnabled));
  }
}
