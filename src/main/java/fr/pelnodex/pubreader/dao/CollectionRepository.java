/*
 * Marker type for collection storage; it declares no methods.
 */
package fr.pelnodex.pubreader.dao;

public interface CollectionRepository {
}
