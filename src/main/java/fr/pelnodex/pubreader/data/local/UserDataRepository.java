package fr.pelnodex.pubreader.data.local;

import fr.pelnodex.pubreader.dao.UserRepository;
import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.entity.mapper.data.UserEntityDataMapper;
import fr.pelnodex.pubreader.domain.model.UserAccount;

import java.util.List;

/**
 * Singleton reading user records. Both query methods map DAO user entities to UserAccount.
 */
public final class UserDataRepository implements UserRepository {
    //region Variables
    private static UserDataRepository instance = null;
    private final DaoFactory database;
    private final UserEntityDataMapper mapper;
    //endregion

    //region Constructor

    /**
     * Singleton
     */
    public static synchronized UserDataRepository getInstance(final DaoFactory database,
                                                              final UserEntityDataMapper mapper) {
        // The factory and mapper from the first call are kept. A null on the first call throws and
        // leaves instance unset.
        if (instance == null)
            instance = new UserDataRepository(database, mapper);
        return instance;
    }

    /**
     * Private Constructor (Singleton)
     */
    private UserDataRepository(DaoFactory database, UserEntityDataMapper mapper) {
        if (database == null || mapper == null)
            throw new IllegalArgumentException("Invalid null parameters in constructor!!!");
        this.database = database;
        this.mapper = mapper;
    }

    //endregion

    //region UserRepository Implements

    @Override
    public List<UserAccount> getAllUsers() {
        fr.pelnodex.pubreader.data.dao.UserDao dao = this.database.create();
        // Returns every user the DAO lists, each mapped to UserAccount.
        return mapper.transform(dao.listUsers());
    }

    @Override
    public UserAccount getUserByLogin(String login) {
        fr.pelnodex.pubreader.data.dao.UserDao dao = this.database.create();
        // login is passed to getUser as the key of the user record to load.
        return mapper.transform(dao.getUser(login));
    }

    //endregion
}
