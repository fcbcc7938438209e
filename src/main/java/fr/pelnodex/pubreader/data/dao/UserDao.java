/*
 * Declares reads of users: all of them, or one by id.
 */
package fr.pelnodex.pubreader.data.dao;

import fr.pelnodex.pubreader.data.entity.UserEntity;

import java.util.List;

public interface UserDao {

    List<UserEntity> listUsers();

    UserEntity getUser(String userId);

}
