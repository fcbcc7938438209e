/*
 * Holds a DaoFactory and a CollectionEntityDataMapper in a lazily created singleton; both are
 * checked for null only when the first instance is built.
 */
package fr.pelnodex.pubreader.data.local;

import fr.pelnodex.pubreader.dao.CollectionRepository;
import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.entity.mapper.data.CollectionEntityDataMapper;

public final class CollectionDataRepository implements CollectionRepository {
    private static CollectionDataRepository instance = null;
    private final DaoFactory database;
    private final CollectionEntityDataMapper mapper;

    /**
     * Singleton
     */
    public static synchronized CollectionDataRepository getInstance(final DaoFactory database,
                                                                   final CollectionEntityDataMapper mapper) {
        // The instance is created once under the class lock. Arguments passed after that are
        // ignored, even null ones.
        if (instance == null)
            instance = new CollectionDataRepository(database, mapper);
        return instance;
    }

    /**
     * Private Constructor (Singleton)
     */
    private CollectionDataRepository(DaoFactory database, CollectionEntityDataMapper mapper) {
        // Either null stops construction, so instance stays null and the next getInstance call
        // tries again.
        if (database == null || mapper == null)
            throw new IllegalArgumentException("Invalid null parameters in constructor!!!");
        this.database = database;
        this.mapper = mapper;
    }
}
