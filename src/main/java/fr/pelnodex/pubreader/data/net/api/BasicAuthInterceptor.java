/*
 * Adds an Authorization header built from a fixed user and password to every Retrofit request. The
 * service's current authEnabled flag is read on each request and passed to
 * WebService.buildBasicAuth with them.
 */
package fr.pelnodex.pubreader.data.net.api;

import retrofit.RequestInterceptor;

final class BasicAuthInterceptor implements RequestInterceptor {

  final WebService service;
  final String     user;
  final String     password;

  BasicAuthInterceptor(final WebService service, final String user, final String password) {
    this.service  = service;
    this.user     = user;
    this.password = password;
  }

  @Override
  public void intercept(final RequestFacade request) {
    request.addHeader("Authorization", WebService.buildBasicAuth(this.user,
        this.password,
        this.service.config.authEnabled));
  }
}
