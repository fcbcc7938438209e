/*
 * Parses JSON text into a single entity or into a collection of entities.
 */
package fr.pelnodex.pubreader.data.entity.mapper.json;

import java.util.Collection;

/**
 * Parses the JSON text of one entity or of an array of them.
 */
public interface JsonMapper<T>
{
    T transform(String json);

    Collection<T> transformCollection(String json);
}
