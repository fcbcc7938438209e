/*
 * Mutable settings; baseUrl and authEnabled are read on every request.
 */
package fr.pelnodex.pubreader.data.net.api;

public final class ServiceConfig {

  public String token;
  public String baseUrl;
  public String apiKey;
  public boolean authEnabled;
}
