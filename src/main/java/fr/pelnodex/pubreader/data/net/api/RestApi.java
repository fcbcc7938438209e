/*
 * Declares the Retrofit endpoints of the remote server for users and their book collections.
 * Methods that return a value run synchronously and hand back the decoded response, while void
 * methods taking a Callback run asynchronously and deliver the result or error to that callback.
 * The declared return, body and callback types decide what each request and response is converted
 * to and from.
 */
package fr.pelnodex.pubreader.data.net.api;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.data.entity.CollectionEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Braced placeholders are filled from the matching Path arguments, so authenticate with username a
 * and password b requests /users/a/b; authenticate and getUserBooks use the same path and differ
 * only in the type the response is decoded into.
 */
public interface RestApi
{

    /**
     * Authenticates with the server
     */
    @GET("/users/{username}/{password}")
    public UserEntity authenticate(@retrofit.http.Path("username") String pUsername,
            @retrofit.http.Path("password") String pPassword);

    /**
     * Gets the user's books
     */
    @GET("/users/{username}/{password}")
    public JsonObject getUserBooks(@retrofit.http.Path("username") String pUsername,
            @retrofit.http.Path("password") String pPassword);

    /**
     * Get user
     */
    @GET("/user/{user_id}")
    public void getUserById(@retrofit.http.Path("user_id") String pUserId, Callback<UserEntity> pCallback);

    /**
     * Create user collection
     */
    @POST("/user/{user_id}/collections")
    public void createUserCollection(@retrofit.http.Path("user_id") String userId, @Body CollectionEntity collection,
            Callback<CollectionEntity> callback);

    /**
     * Update user collection
     */
    @PUT("/user/{user_id}/collections/{collection_id}")
    public void updateUserCollection(@retrofit.http.Path("user_id") String userId,
            @retrofit.http.Path("collection_id") String collectionId, @Body CollectionEntity collection,
            Callback<CollectionEntity> callback);

    /**
     * Update user collection list
     */
    @PUT("/user/{user_id}/collections")
    public void updateUserCollectionList(@retrofit.http.Path("user_id") String userId,
            @Body List<CollectionEntity> collections, Callback<CollectionEntity> callback);

    /**
     * List collections linked to this userId
     */
    @GET("/user/{user_id}/collections")
    public void getUserCollections(@retrofit.http.Path("user_id") String userId, Callback<List<CollectionEntity>> callback);

    /**
     * Called synchronously with no arguments; the response body from /editorId is returned as a
     * String.
     */
    @GET("/editorId")
    public String cryptoKey();

}
