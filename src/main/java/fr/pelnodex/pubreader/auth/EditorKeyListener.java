/*
 * First step of sign-in. It stores the editor key globally and, only when a login was given,
 * chains to the user request with a UserResultListener. Without a login, both success and error
 * stop here.
 */
package fr.pelnodex.pubreader.auth;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.core.crypto.ReaderKeys;
import fr.pelnodex.pubreader.data.net.api.ApiService;

/**
 * Takes the editor key (GET /editorId), which the credentials are encrypted with, then, given a
 * login, checks the credentials with GET /user.
 */
final class EditorKeyListener implements ApiService.ResultListener<String> {
    final AuthManager manager;
    final String login;
    final String password;
    final AuthManager.AuthCallback callback;

    EditorKeyListener(AuthManager manager, String login, String password, AuthManager.AuthCallback callback) {
        this.manager = manager;
        this.login = login;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String editorKey) {
        // Stored before the user request starts, so that request's credentials can be encrypted
        // with the new key.
        ReaderKeys.setEditorKey(editorKey);
        if (this.login != null) {
            ServiceLocator.getWebService().fetchUserDetails(this.login, this.password, new UserResultListener(this.manager, this.password, this.callback));
        }
    }

    @Override
    public final void onError(int error, String msg) {
        // A key-only fetch has no caller waiting for it, so its error is dropped.
        if (this.login != null) {
            this.manager.fail(error, this.callback);
        }
    }
}
