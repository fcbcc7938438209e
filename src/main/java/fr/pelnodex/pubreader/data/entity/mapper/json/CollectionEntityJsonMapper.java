/*
 * Deserializes JSON text into CollectionEntity objects, singly or as a collection, using one Gson
 * instance built in the constructor and reused by both methods.
 */
package fr.pelnodex.pubreader.data.entity.mapper.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.pelnodex.pubreader.data.entity.CollectionEntity;

import java.lang.reflect.Type;
import java.util.Collection;

public class CollectionEntityJsonMapper implements JsonMapper<CollectionEntity>
{
    private final Gson gson;

    public CollectionEntityJsonMapper()
    {
        GsonBuilder builder = new GsonBuilder();
        // Date fields must follow this SimpleDateFormat pattern, with the time-zone text directly
        // after the seconds, or Gson cannot parse them.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        this.gson = builder.create();
    }

    @Override
    public CollectionEntity transform(String pJson)
    {
        Type type = new TypeToken<CollectionEntity>() {
        }.getType();
        return this.gson.fromJson(pJson, type);
    }

    @Override
    public Collection<CollectionEntity> transformCollection(String pJson)
    {
        Type type = new TypeToken<Collection<CollectionEntity>>() {
        }.getType();
        return this.gson.fromJson(pJson, type);
    }
}
