/*
 * Deserializes JSON text into AnnotationEntity objects, singly or as a collection, using one Gson
 * instance built in the constructor and reused by both methods.
 */
package fr.pelnodex.pubreader.data.entity.mapper.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.pelnodex.pubreader.data.entity.AnnotationEntity;

import java.lang.reflect.Type;
import java.util.Collection;

public class AnnotationEntityJsonMapper implements JsonMapper<AnnotationEntity>
{
    private final Gson gson;

    public AnnotationEntityJsonMapper()
    {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        this.gson = builder.create();
    }

    @Override
    public AnnotationEntity transform(String pJson)
    {
        Type type = new TypeToken<AnnotationEntity>() {
        }.getType();
        return this.gson.fromJson(pJson, type);
    }

    @Override
    public Collection<AnnotationEntity> transformCollection(String pJson)
    {
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds AnnotationEntity elements rather than generic maps.
        Type type = new TypeToken<Collection<AnnotationEntity>>() {
        }.getType();
        return this.gson.fromJson(pJson, type);
    }
}
