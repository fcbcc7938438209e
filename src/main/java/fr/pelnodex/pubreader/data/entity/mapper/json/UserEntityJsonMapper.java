/*
 * Deserializes JSON text into UserEntity objects, singly or as a collection, with one shared Gson
 * instance; single results also get their user id copied from the username.
 */
package fr.pelnodex.pubreader.data.entity.mapper.json;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.pelnodex.pubreader.data.entity.UserEntity;

import java.lang.reflect.Type;
import java.util.Collection;

public class UserEntityJsonMapper implements JsonMapper<UserEntity>
{
    private static final String TAG = UserEntityJsonMapper.class.getSimpleName();

    private final Gson gson;

    public UserEntityJsonMapper()
    {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        this.gson = builder.create();
    }

    @Override
    public UserEntity transform(String pJson)
    {
        try
        {
            Type type = new TypeToken<UserEntity>() {
            }.getType();
            UserEntity userEntity = this.gson.fromJson(pJson, type);
            // After this call the user id always equals the username, replacing any id the JSON
            // supplied; transformCollection skips this step, so its ids stay as parsed.
            userEntity.setUserId(userEntity.getUsername());
            return userEntity;
        } catch (JsonParseException e)
        {
            // Rethrowing unchanged means parse errors still reach the caller as
            // JsonParseException.
            throw e;
        }
    }

    @Override
    public Collection<UserEntity> transformCollection(String pJson)
    {
        try
        {
            Type type = new TypeToken<Collection<UserEntity>>() {
            }.getType();
            return this.gson.fromJson(pJson, type);
        } catch (JsonParseException e)
        {
            throw e;
        }
    }
}
