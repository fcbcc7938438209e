/*
 * Second step of sign-in: it passes the user from GET /user to onUserAuthenticated together with
 * the form's password, or passes an error code to fail.
 */
package fr.pelnodex.pubreader.auth;

import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.net.api.ApiService;

final class UserResultListener implements ApiService.ResultListener<UserEntity> {
    final AuthManager manager;
    /**
     * Kept from the form because onUserAuthenticated stores it in the Android account.
     */
    final String password;
    final AuthManager.AuthCallback callback;

    UserResultListener(AuthManager manager, String password, AuthManager.AuthCallback callback) {
        this.manager = manager;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(UserEntity user) {
        this.manager.onUserAuthenticated(user, this.password, this.callback);
    }

    @Override
    public final void onError(int error, String msg) {
        this.manager.fail(error, this.callback);
    }
}
