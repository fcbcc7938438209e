package fr.pelnodex.pubreader.dao;

import java.util.List;

public interface Folder {

    /**
     * Find all users.
     *
     * @return list of users.
     */
    List<fr.pelnodex.pubreader.domain.model.UserAccount> getAllChapters();

    fr.pelnodex.pubreader.domain.model.UserAccount getUserByLogin(String login);
}
