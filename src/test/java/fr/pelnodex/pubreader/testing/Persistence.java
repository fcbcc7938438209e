/*
 * Clears the static instance field of each listed class by reflection, closing the object first
 * when it is an SQLiteOpenHelper.
 */
package fr.pelnodex.pubreader.testing;

import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

/**
 * The shelf database helper and the repositories are process-wide singletons, and Robolectric keeps
 * static fields from one test to the next while giving each test a new data folder. Resetting them
 * makes the next use open the shelf.db of the running test.
 */
public final class Persistence {

    /**
     * Names are loaded by reflection; each class must exist with a static field named instance, or
     * reset fails with IllegalStateException.
     */
    private static final String[] SINGLETONS = {
            "fr.pelnodex.pubreader.data.database.ShelfDatabase",
            "fr.pelnodex.pubreader.data.local.UserDataRepository",
            "fr.pelnodex.pubreader.data.local.BookDataRepository",
            "fr.pelnodex.pubreader.data.local.UserBookDataRepository",
            "fr.pelnodex.pubreader.data.local.CollectionDataRepository",
            "fr.pelnodex.pubreader.data.local.AnnotationDataRepository",
            "fr.pelnodex.pubreader.data.local.AnnotationDataSource",
            "fr.pelnodex.pubreader.data.local.SlideshowDataRepository",
    };

    private Persistence() {
    }

    public static void reset() {
        for (String name : SINGLETONS) {
            try {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                Object instance = field.get(null);
                // The open helper is closed before being dropped, so the previous test's database
                // handle is released.
                if (instance instanceof SQLiteOpenHelper) {
                    ((SQLiteOpenHelper) instance).close();
                }
                // The first null is the receiver, as the field is static; the second is the value
                // stored.
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
