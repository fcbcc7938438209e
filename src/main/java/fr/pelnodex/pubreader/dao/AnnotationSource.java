/*
 * Marker type for annotation sources; it declares no methods.
 */
package fr.pelnodex.pubreader.dao;

public interface AnnotationSource {
}
