/*
 * Reads a login and password from a JSON reply, decodes each from Base64, decrypts it with the key
 * from ReaderKeys.buildKey, and hands both to the listener as a CredentialsEntity.
 */
package fr.pelnodex.pubreader.data.net.api;

import android.util.Base64;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.core.crypto.ReaderKeys;
import fr.pelnodex.pubreader.data.entity.CredentialsEntity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class LoginCallback implements Callback {

  final WebService service;
  final ApiService.ResultListener callback;

  LoginCallback(final WebService service, final ApiService.ResultListener callback) {
    this.service = service;
    this.callback = callback;
  }

  @Override
  public void success(Object o, Response response) {
    JsonObject object = (JsonObject) o;

    String key = ReaderKeys.buildKey();
    String username = object.get("login").getAsString();
    String password = object.get("password").getAsString();

    final CredentialsEntity result = new CredentialsEntity();
    // If decoding or decrypting fails, the exception is wrapped as an unexpected RetrofitError for
    // the reply's URL and sent through handleFailure. It therefore takes the same error path as a
    // transport failure, and onSuccess is not called.
    try {
      // new String turns the decrypted bytes into text with the platform's default charset.
      result.username = new String(ReaderKeys.decrypt(key, Base64.decode(username,Base64.DEFAULT)));
      result.password = new String(ReaderKeys.decrypt(key, Base64.decode(password,Base64.DEFAULT)));
      this.callback.onSuccess(result);
    }
    catch (final Exception e) {
      e.printStackTrace();
      WebService.handleFailure(this.service, RetrofitError.unexpectedError(response.getUrl(), e), this.callback);
    }
  }

  @Override
  public void failure(RetrofitError error) {
    WebService.handleFailure(this.service, error, this.callback);
  }
}
