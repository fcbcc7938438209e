/*
 * Combines the six DAO interfaces into the single contract that SqliteLibraryDao implements.
 */
package fr.pelnodex.pubreader.data.dao;

public interface LibraryDao extends AnnotationDao, BookDao, SlideDao, SlideshowDao, UserBookDao, UserDao {

}
