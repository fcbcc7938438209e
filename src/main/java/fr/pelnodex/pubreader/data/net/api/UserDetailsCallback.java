/*
 * Turns the JSON user document from an asynchronous /user request into a UserEntity for an
 * ApiService.ResultListener. The entity carries a hash of the password given at construction.
 * Failures become status codes in the same way as the other callbacks in this package.
 */
package fr.pelnodex.pubreader.data.net.api;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.entity.mapper.json.UserEntityJsonMapper;
import fr.pelnodex.pubreader.domain.model.UserAccount;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class UserDetailsCallback implements Callback<JsonObject> {

    final WebService webService;
    final ApiService.ResultListener callback;

    /**
     * Plain password supplied by the caller; only its hash is put on the entity.
     */
    final String password;

    UserDetailsCallback(WebService webService, String password, ApiService.ResultListener cb) {

        this.webService = webService;
        this.password = password;
        callback = cb;
    }

    @Override
    public final void success(JsonObject jo, Response response) {

        // The JsonObject is turned back into text because the mapper works on JSON strings.
        UserEntityJsonMapper userEntityJsonMapper = new UserEntityJsonMapper();
        UserEntity entity = userEntityJsonMapper.transform(jo.toString());
        // If hashing throws, the entity is still delivered, but without a password set by this
        // step.
        try {
            entity.setPassword(UserAccount.hashPassword(this.password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onSuccess(entity);

    }

    @Override
    public final void failure(RetrofitError error) {

        // -1 with "unknown" when no error object arrives. Otherwise the response's status and
        // reason are used, or, when there is no response, 401 or 520 depending on whether the
        // message mentions "Unauthorized".
        if (error == null) {

            this.callback.onError(-1, "unknown");

        } else if (error.getResponse() == null) {

            if (error.getMessage().contains("Unauthorized")) {
                callback.onError(401, error.getMessage());
            } else {
                this.callback.onError(520, error.getMessage());
            }

        } else {
            this.callback.onError(error.getResponse().getStatus(), error.getResponse().getReason());
        }

    }
}
