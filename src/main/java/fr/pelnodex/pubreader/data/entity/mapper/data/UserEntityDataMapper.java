/*
 * Converts stored user entities into domain user accounts, singly or by list, and the list form
 * calls the single form for each element. The reverse-direction methods return null.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.domain.model.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Data mapper for User entities.
 */
public class UserEntityDataMapper implements DataMapper<UserAccount, UserEntity> {

    @Override
    public UserAccount transform(UserEntity entity) {
        // Stays null when the entity is null, so a null input yields a null account instead of an
        // exception.
        UserAccount account = null;
        if (entity != null) {
            account = new UserAccount(entity.getUserId());
            // The entity's username becomes the account email, and its password value goes into
            // the password hash field unchanged.
            account.setEmail(entity.getUsername());
            account.setPasswordHash(entity.getPassword());
        }
        return account;
    }

    @Override
    public List<UserAccount> transform(List<UserEntity> collection) {
        // The capacity of 20 is only an initial size, and the list grows past it. A null
        // collection throws on the loop below.
        List<UserAccount> list = new ArrayList<>(20);
        for (UserEntity e : collection) {
            UserAccount a = transform(e);
            // Null results come only from null elements, so the output can be shorter than the
            // input: three entities with one null give two accounts.
            if (a != null) {
                list.add(a);
            }
        }
        return list;
    }

    @Override
    public UserEntity transformToEntity(UserAccount entity) {
        return null;
    }

    @Override
    public List<UserEntity> transformToEntities(List<UserAccount> collection) {
        return null;
    }
}
