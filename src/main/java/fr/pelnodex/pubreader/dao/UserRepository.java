/*
 * Read access to stored users. AuthManager's offline sign-in treats a null result from
 * getUserByLogin as an unknown username.
 */
package fr.pelnodex.pubreader.dao;

import java.util.List;

public interface UserRepository {

    /**
     * Find all users.
     *
     * @return list of users.
     */
    List<fr.pelnodex.pubreader.domain.model.UserAccount> getAllUsers();

    fr.pelnodex.pubreader.domain.model.UserAccount getUserByLogin(String login);
}
