/*
 * Gson-based JsonMapper for user books. One Gson instance, built once in the constructor with a
 * fixed date pattern, parses both single objects and collections.
 */
package fr.pelnodex.pubreader.data.entity.mapper.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.pelnodex.pubreader.data.entity.UserBookEntity;

import java.lang.reflect.Type;
import java.util.Collection;

public class UserBookEntityJsonMapper implements JsonMapper<UserBookEntity>
{
    private final Gson gson;

    public UserBookEntityJsonMapper()
    {
        GsonBuilder builder = new GsonBuilder();
        // Date strings that do not match this pattern make parsing throw a JsonSyntaxException.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        this.gson = builder.create();
    }

    @Override
    public UserBookEntity transform(String pJson)
    {
        Type type = new TypeToken<UserBookEntity>() {
        }.getType();
        // A null input gives null rather than an exception, as Gson.fromJson does for null text.
        return this.gson.fromJson(pJson, type);
    }

    @Override
    public Collection<UserBookEntity> transformCollection(String pJson)
    {
        // The anonymous TypeToken subclass keeps the element type at runtime, which erasure would
        // otherwise lose, so Gson builds UserBookEntity objects instead of maps.
        Type type = new TypeToken<Collection<UserBookEntity>>() {
        }.getType();
        return this.gson.fromJson(pJson, type);
    }
}
