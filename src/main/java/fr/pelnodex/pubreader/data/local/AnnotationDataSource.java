/*
 * Keeps a DaoFactory in a singleton that is created on the first getInstance call.
 */
package fr.pelnodex.pubreader.data.local;

import fr.pelnodex.pubreader.dao.AnnotationSource;
import fr.pelnodex.pubreader.data.dao.DaoFactory;

public final class AnnotationDataSource implements AnnotationSource {
    private static AnnotationDataSource instance = null;
    private final DaoFactory database;

    /**
     * Singleton
     */
    public static synchronized AnnotationDataSource getInstance(final DaoFactory database) {
        // Only the first call's factory is used. A null factory throws in the constructor and
        // leaves instance null, so a later call can retry.
        if (instance == null)
            instance = new AnnotationDataSource(database);
        return instance;
    }

    /**
     * Private Constructor (Singleton)
     */
    private AnnotationDataSource(DaoFactory database) {
        if (database == null)
            throw new IllegalArgumentException("Invalid null parameters in constructor!!!");
        this.database = database;
    }
}
