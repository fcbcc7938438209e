package fr.pelnodex.pubreader.data.entity.mapper.data;

import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.domain.model.Account2;

import java.util.ArrayList;
import java.util.List;

/**
 * Data mapper for User entities.
 */
public class UserEntityDataMapper implements DataMapper<Account2, UserEntity> {

    @Override
    public Account2 transform(UserEntity entity) {
        // A null entity maps to a null account rather than throwing.
        Account2 account = null;
        if (entity != null) {
            account = new Account2(entity.getUserId());
            account.setEmail(entity.getUsername());
            account.setPasswordHash(entity.getPassword());
        }
        return account;
    }

    @Override
    public List<Account2> transform(List<UserEntity> collection) {
        // 20 is only the starting capacity; the list grows past it.
        List<Account2> list = new ArrayList<>(20);
        // Null elements are skipped, so the result can be shorter than the input. A null list
        // throws NullPointerException.
        for (UserEntity e : collection) {
            Account2 a = transform(e);
            if (a != null) {
                list.add(a);
            }
        }
        return list;
    }

    @Override
    public UserEntity transformToEntity(Account2 entity) {
        return null;
    }

    @Override
    public List<UserEntity> transformToEntities(List<Account2> collection) {
        return null;
    }
}
