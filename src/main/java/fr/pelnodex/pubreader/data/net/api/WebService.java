/*
 * Client for the backend's REST API, implementing ApiService over two Retrofit adapters that share
 * one OkHttp client and one Gson instance. restApi handles user, annotation, slideshow and
 * download-counter calls, and publicApi handles the editor key and the token exchange. Credentials
 * live in mutable fields: authenticate and fetchUserDetails set them, and clearCredentials drops
 * them. While none are set, buildAuthHeader falls back to the configured token and API key.
 * Deletions with a JSON body go through HttpTask, and setFlag builds a one-off adapter with
 * credentials supplied by the caller.
 */
package fr.pelnodex.pubreader.data.net.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.ads.AdConfig;
import fr.pelnodex.pubreader.core.crypto.ReaderKeys;
import fr.pelnodex.pubreader.data.entity.CredentialsEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowSlideOrderWeb;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.entity.mapper.json.UserBookEntityJsonMapper;
import fr.pelnodex.pubreader.data.entity.mapper.json.UserEntityJsonMapper;
import fr.pelnodex.pubreader.domain.model.UserAccount;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

public class WebService implements ApiService {
    static final String TAG = WebService.class.getSimpleName();
    private final Context context;
    private final com.google.gson.Gson gson;
    private final OkHttpClient httpClient;

    private final RestApi restApi;
    /**
     * Served by the second adapter, whose interceptor, logger and error handler differ from
     * restApi's.
     */
    private final PublicAPi publicApi;

    final ServiceConfig config;

    /**
     * Fallback credentials from the configuration: config.token as user name and config.apiKey as
     * password. They are used whenever username is empty.
     */
    private String defaultUsername;
    private String defaultPassword;

    /**
     * Set by authenticate and fetchUserDetails and cleared by clearCredentials. The password is
     * kept as given; only hashed copies go onto UserEntity.
     */
    private String username;
    private String password;
    private final boolean useEncryption;

    public WebService(final Context context, final ServiceConfig config) {
        super();

        this.context = context;
        this.config = config;

        // Date fields are read and written as date and time to the second followed by a
        // SimpleDateFormat general time zone (z), with no fractional seconds.
        gson = new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssz").create();

        defaultUsername = config.token;
        defaultPassword = config.apiKey;

        httpClient = new OkHttpClient();
        // Only the connect timeout is set, to 30 seconds. On restApi calls a timeout reaches
        // callers as the "Connection timeout." exception from WebServiceErrorHandler.
        httpClient.setConnectTimeout(30, TimeUnit.SECONDS);

        // Adapter for the account calls. Every request passes through AuthHeaderInterceptor, and
        // every error passes through WebServiceErrorHandler, which shortens network failures and
        // broadcasts on HTTP 401.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(httpClient))
                .setEndpoint(config.baseUrl)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setLog(new TagLoggerAlt(this))
                .setRequestInterceptor(new AuthHeaderInterceptor(this, config))
                .setErrorHandler(new WebServiceErrorHandler(this, context))
                .build();

        useEncryption = config.authEnabled;
        restApi = restAdapter.create(RestApi.class);

        // Second adapter on the same endpoint and HTTP client, with its own logger, interceptor
        // and error handler; only the PublicAPi calls use it.
        RestAdapter publicRestAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(httpClient))
                .setEndpoint(config.baseUrl)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setLog(new TagLoggerSecond(this))
                .setRequestInterceptor(new NoOpInterceptor(this))
                .setErrorHandler(new PassThroughErrorHandler(this))
                .build();

        publicApi = publicRestAdapter.create(PublicAPi.class);
    }

    /**
     * Retrofit 1 declarations. A method taking a Callback runs asynchronously and returns at once;
     * a method returning a value blocks the calling thread until the response is parsed. Path
     * values use encode = false, so they are inserted verbatim and callers must pass path-safe
     * text. This is why the email and token are Base64 URL-safe encoded first.
     */
    public interface RestApi {

        @GET("/config")
        void getConfig(Callback<JsonObject> cb);

        @GET("/config")
        JsonObject getConfig();

        @GET("/ads")
        void ads(Callback<AdConfig> cb);

        @GET("/ads")
        AdConfig ads();

        @GET("/user")
        void getUserDetails(Callback<JsonObject> callback);

        @GET("/user")
        JsonObject getUserDetails();

        @GET("/metadatas")
        void getMetadataInfo(Callback<com.google.gson.JsonArray> callback);

        @GET("/metadatas")
        com.google.gson.JsonArray getMetadataInfo();

        @GET("/forgot-password/{email}")
        void forgotPassword(@Path(value ="email", encode = false) String email);

        @GET("/forgot-password/{email}")
        void forgotPassword(@Path(value ="email", encode = false) String email, Callback<java.lang.Void> cb);

        @GET("/epubs/{bookId}/deep-updated-at")
        void checkBookModificationDate(@Path(value ="bookId", encode = false)String bookId, Callback<String> cb);

        @GET("/epubs/{bookId}/annotations")
        void loadAnnotations(@Path(value ="bookId", encode = false)String bookId, Callback<JsonObject> cb);

        @POST("/epubs/{bookId}/annotations")
        void sendAnnotation(@Body MultipartTypedOutput annotation2, @Path(value ="bookId", encode = false)String bookId, Callback<JsonObject> cb);

        @POST("/epubs/{bookId}/annotations")
        void sendAnnotation(@Path(value ="bookId", encode = false)String bookId, @Field("annotation") String annotation, Callback<JsonObject> cb);

        @DELETE("/epubs/{bookId}/annotations/{annotationId}")
        void deleteAnnotation(@Path(value ="bookId", encode = false)String bookId, @Path(value ="annotationId", encode = false)String serverId, @Field("modificationDate") String date, Callback<JsonObject> cb);

        @PUT("/epubs/{bookId}/annotations/{annotationId}")
        void updateAnnotation(@Path(value ="bookId", encode = false)String bookId, @Path(value ="annotationId", encode = false)String serverId, @Body TypedInput body, Callback<JsonObject> cb);

        @PUT("/annotations/{annotationId}/audio")
        void updateAudioAnnotation(@Path(value ="annotationId", encode = false)String annotationId, @Body TypedFile audio, Callback<java.lang.String> cb);

        @GET("/epubs/{bookId}/slideshows")
        void loadSlideshows(@Path(value ="bookId", encode = false)String bookId, Callback<JsonObject> cb);

        @DELETE("/epubs/{bookId}/slideshows/{slideshowId}")
        void deleteSlideshow(@Path(value ="bookId", encode = false)String bookId, @Path(value ="slideshowId", encode = false)String slideShowServerId, @Body TypedInput body, Callback<JsonObject> cb);

        @PUT("/epubs/{bookId}/slideshows/{slideshowId}")
        void updateSlideshow(@Path(value ="bookId", encode = false)String bookId, @Path(value ="slideshowId", encode = false)String slideShowServerId, @Body TypedInput body, Callback<JsonObject> cb);

        @POST("/epubs/{bookId}/slideshows")
        void sendSlideshow(@Path(value ="bookId", encode = false)String bookId, @Body TypedInput body, Callback<JsonObject> cb);

        @GET("/epubs/{bookId}/slideshows/{slideShowId}/slides")
        void loadSlideshowsSlides(@Path(value ="bookId", encode = false)String bookId, @Path(value ="slideShowId", encode = false)String slideShowServerId, Callback<JsonObject> cb);

        @DELETE("/epubs/{bookId}/slideshows/{slideShowId}/slides/{slideId}")
        void deleteSlideshowSlide(@Path(value ="bookId", encode = false)String bookId, @Path(value ="slideShowId", encode = false)String slideShowServerId, @Path(value ="slideId", encode = false) String slideServerId, @Body TypedInput body, Callback<JsonObject> cb);

        @PUT("/epubs/{bookId}/slideshows/{slideShowId}/slides/{slideId}")
        void updateSlideshowSlide(@Path(value ="bookId", encode = false)String bookId, @Path(value ="slideShowId", encode = false)String slideShowServerId, @Path(value ="slideId", encode = false) String slideServerId, @Body TypedInput body, Callback<JsonObject> cb);

        @POST("/epubs/{bookId}/slideshows/{slideShowId}/slides")
        void sendSlideshowSlide(@Path(value ="bookId", encode = false)String bookId, @Path(value ="slideShowId",encode = false) String slideShowServerId, @Body TypedInput body, Callback<JsonObject> cb);

        @GET("/epubs/{bookId}/slideshows/{slideShowId}/annotations")
        void loadSlideshowsAnnotations(@Path(value ="bookId", encode = false)String bookId, @Path(value ="slideShowId", encode = false)String slideShowServerId, Callback<JsonObject> cb);

        @PUT("/epubs/{bookId}/slideshows/{slideShowId}/slides/{slideId}/annotations/{annotationId}")
        void updateSlideshowSlideAnnotations(@Path(value ="bookId", encode = false)String bookId, @Path(value ="slideShowId", encode = false)String slideShowServerId, @Path(value ="slideId", encode = false) String slideServerId, @Path(value ="annotationId", encode = false) String serverId, @Body TypedInput body, Callback<JsonObject> cb);

        @POST("/epubs/{bookId}/slideshows/{slideShowId}/slides/{slideId}/annotations")
        void sendSlideshowSlideAnnotation(@Path(value ="bookId", encode = false)String bookId, @Path(value ="slideShowId", encode = false)String slideShowServerId, @Path(value ="slideId", encode = false) String slideServerId, @Body TypedInput body, Callback<JsonObject> cb);

        @DELETE("/epubs/{bookId}/slideshows/{slideShowId}/slides/{slideId}/annotations/{annotationId}")
        void deleteSlideshowSlideAnnotation(@Path(value ="bookId", encode = false)String bookId, @Path(value ="slideShowId", encode = false)String slideShowServerId, @Path(value ="slideId", encode = false) String slideServerId, @Path(value ="annotationId", encode = false) String serverId, @Body TypedInput body, Callback<JsonObject> cb);

        @PUT("/epubs/{bookId}/slideshows/{slideShowId}/slides")
        void updateSlideshowSlideOrder(@Path(value ="bookId", encode = false)String bookId, @Path(value ="slideShowId", encode = false)String slideShowServerId, @Body TypedInput body, Callback<JsonObject> cb);

        /**
         * Takes a typed body that the shared Gson serializes; see DownloadCounterBody for the JSON
         * shape.
         */
        @PUT("/user/books/download-counter")
        @Headers({"Content-Type: application/json"})
        void downloadCounter(@Body DownloadCounterBody body, Callback<JsonObject> cb);

    }

    /**
     * Calls built on the second adapter: fetching the editor key and exchanging a token for
     * credentials.
     */
    public interface PublicAPi {

        @GET("/editorId")
        void cryptoKey(Callback<java.lang.String> cb);

        @GET("/editorId")
        java.lang.String cryptoKey();

        @GET("/token/{token}")
        void token(@Path(value = "token", encode = false) String token, Callback<JsonObject> cb);

        @GET("/token/{token}")
        JsonObject token(@Path(value = "token", encode = false) String token);
    }

    /**
     * Same download-counter endpoint as in RestApi, declared separately so setFlag can create it
     * on an adapter built with the caller's credentials.
     */
    public interface DownloadCounterApi {

        @PUT("/user/books/download-counter")
        @Headers({"Content-Type: application/json"})
        void downloadCounter(@Body DownloadCounterBody body, Callback<JsonObject> cb);

    }

        /**
         * Blocking call that fetches /config and reads book.displayMetadata as strings, in server
         * order. Any failure is swallowed, such as no network, a missing key or a non-string
         * element. The list may then be empty or hold only the ids read before the failure.
         */
        @Override
    public final List<String> getDisplayedMetadataIds() {
        final List<String> metadataIds = new ArrayList<String>();
        try {
            final com.google.gson.JsonArray displayMetadata = restApi.getConfig().getAsJsonObject("book").getAsJsonArray("displayMetadata");
            for (int i = 0; i < displayMetadata.size(); i++) {
                metadataIds.add(displayMetadata.get(i).getAsString());
            }
        } catch (Exception ex) {
        }
        return metadataIds;
    }

    /**
     * Blocking call that maps each metadata id to a label. For each entry it looks up "label_"
     * plus the device language, for example "label_fr" on a French device, and uses it when
     * present and not JSON null; otherwise it takes "label". An exception on any entry ends the
     * loop, keeping the entries mapped so far.
     */
    @Override
    public final HashMap<String, String> getMetadataLabels() {
        final HashMap<String, String> metadataInfos = new HashMap<String, String>();
        try {
            final com.google.gson.JsonArray metadataArray = restApi.getMetadataInfo();
            for (int i = 0; i < metadataArray.size(); i++) {
                final JsonObject metadata = metadataArray.get(i).getAsJsonObject();
                // Prefer the label in the device language, else the default label.
                metadataInfos.put(metadata.get("id").getAsString(), (metadata.get("label_" + Locale.getDefault().getLanguage().toLowerCase()) != null && !(metadata.get("label_" + Locale.getDefault().getLanguage().toLowerCase()) instanceof JsonNull)) ? metadata.get("label_" + Locale.getDefault().getLanguage()).getAsString() : metadata.get("label").getAsString());

            }
        } catch (Exception ex) {
        }
        return metadataInfos;
    }



    /**
     * Asks publicApi for the editor key; CryptoKeyCallback passes the string on or maps the
     * failure.
     */
    @Override
    public final void fetchEditorKey(final ApiService.ResultListener<String> cb) {
        publicApi.cryptoKey(new CryptoKeyCallback(this, cb));
    }

    /**
     * Stores the credentials first, so that buildAuthHeader uses them from now on. It then maps
     * the blocking /user reply to a UserEntity carrying a hash of the password. Returns null on
     * any failure, and the credentials stay stored either way.
     */
    @Override
    public final UserEntity authenticate(final String user, final String password) {
        username = user;
        this.password = password;


            final UserEntityJsonMapper userEntityJsonMapper = new UserEntityJsonMapper();
            try {
                UserEntity userEntity = userEntityJsonMapper.transform(restApi.getUserDetails().toString());
                userEntity.setPassword(UserAccount.hashPassword(this.password));
                return userEntity;

            } catch (Exception ex) {
            }


        return null;
    }

    /**
     * Asynchronous form of authenticate. The credentials are stored before the request, and
     * UserDetailsCallback maps the reply and hashes the same password.
     */
    @Override
    public final void fetchUserDetails(final String username, final String password, final ApiService.ResultListener<UserEntity> cb) {
        this.username = username;
        this.password = password;
        UserDetailsCallback callback = new UserDetailsCallback(this, password, cb);
        restApi.getUserDetails(callback);
    }

    @Override
    public final void requestCredentials(final String token, final ApiService.ResultListener<CredentialsEntity> cb) {
        LoginCallback loginCallback = new LoginCallback(this, cb);
        // URL-safe Base64 avoids '+' and '/' in the raw, unencoded path segment; LoginCallback
        // receives the result.
        publicApi.token(Base64.encodeToString(token.getBytes(), Base64.URL_SAFE), loginCallback);
    }

    /**
     * Header value built from the stored or fallback credentials, encrypted when
     * config.authEnabled is set.
     */
    @Override
    public final String getAuthorization() {
        return buildAuthHeader(config.authEnabled);
    }

    /**
     * After this call, buildAuthHeader goes back to the configured token and API key.
     */
    @Override
    public final void clearCredentials() {
        username = null;
        password = null;
    }

    /**
     * The email is Base64 URL-safe encoded into the path; StatusCallback reports the outcome as a
     * Boolean.
     */
    @Override
    public final void requestPasswordReset(final java.lang.String email, final ApiService.ResultListener<Boolean> cb) {
        restApi.forgotPassword(Base64.encodeToString(email.getBytes(), Base64.URL_SAFE), new StatusCallback(this, cb));
    }

    /**
     * Sends the ids with a counter of 1 to the download-counter endpoint. KeyedStatusMapCallback
     * receives the same ids and reports a map to the listener.
     */
    @Override
    public final void fetchStatuses(List<String> bookServerIds, ResultListener<HashMap<java.lang.String, Boolean>> callback) {

        final JSONArray json = new JSONArray(bookServerIds);
        DownloadCounterBody body = new DownloadCounterBody(1, bookServerIds);
        restApi.downloadCounter(body, new KeyedStatusMapCallback(this, bookServerIds, callback));
    }

    /**
     * Same request as fetchStatuses but with a counter of -1, answered through
     * KeyedStatusMapCallbackAlt.
     */
    @Override
    public final void fetchStatusMap(final List<java.lang.String> bookServerIds, final ApiService.ResultListener<java.util.HashMap<java.lang.String, Boolean>> cb) {

        final JSONArray json = new JSONArray(bookServerIds);
        final DownloadCounterBody body = new DownloadCounterBody(-1,
                bookServerIds);
        restApi.downloadCounter(body, new KeyedStatusMapCallbackAlt(this, bookServerIds, cb));
    }

    /**
     * Single-id wrapper over fetchStatuses, so it sends a counter of 1. MapValueListener receives
     * the map together with serverId and answers callback.
     */
    @Override
    public final void toggleFlag(final java.lang.String serverId,
                                 final ApiService.ResultListener<Boolean> callback) {
        List<String> ids = new ArrayList<>();
        ids.add(serverId);
        fetchStatuses(ids,
                new MapValueListener(this, callback, serverId));
    }

    /**
     * Single-id wrapper over fetchStatusMap, so it sends a counter of -1, answered through
     * MapValueListenerAlt.
     */
    @Override
    public final void hasFlag(final java.lang.String serverId, final ApiService.ResultListener<Boolean> cb) {
        List<String> ids = new ArrayList<>();
        ids.add(serverId);
        fetchStatusMap(ids,
                new MapValueListenerAlt(this, cb, serverId));

    }

    /**
     * Blocking call that reads the books array of /user and maps it. Returns null, not an empty
     * collection, on any failure, including a missing array.
     */
    @Override
    public final Collection<UserBookEntity> getBooks() {
        final UserBookEntityJsonMapper userBookEntityJsonMapper = new UserBookEntityJsonMapper();
        try {
            return userBookEntityJsonMapper.transformCollection(restApi.getUserDetails().getAsJsonArray("books").toString());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Asynchronous counterpart of getBooks; BooksCallback does the mapping of the /user reply.
     */
    @Override
    public final void fetchBooks(ResultListener<Collection<UserBookEntity>> callback) {
        restApi.getUserDetails(new BooksCallback(this, callback));
    }

    /**
     * Sends a counter of -1 for one book using explicit credentials instead of the stored ones.
     * Each call builds a fresh adapter on the shared HTTP client and Gson, with
     * BasicAuthInterceptor and ErrorMessageHandler in place of the service-wide interceptor and
     * error handler. JsonCallback feeds the reply to StatusValueListener, which answers callback
     * for serverId.
     */
    @Override
    public final void setFlag(final String userIdentifier,
                              final String userPassword, final String serverId,
                              final ApiService.ResultListener<Boolean> callback) {
        final List<String> bookServerIds = new ArrayList<>();
        bookServerIds.add(serverId);
        final ResultListener<HashMap<java.lang.String, Boolean>> mapCallback = new StatusValueListener(this, serverId, callback);
        final DownloadCounterApi api = new RestAdapter.Builder()
                .setClient(new OkClient(httpClient))
                .setEndpoint(config.baseUrl)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setLog(new TagLogger(this))
                .setRequestInterceptor(new BasicAuthInterceptor(this, userIdentifier, userPassword))
                .setErrorHandler(new ErrorMessageHandler(this))
                .build().create(DownloadCounterApi.class);


        final JSONArray json = new JSONArray(bookServerIds);
        final DownloadCounterBody body = new DownloadCounterBody(-1, bookServerIds);
        api.downloadCounter(body, new JsonCallback(this, mapCallback));

    }


    /**
     * Builds a Basic Authentication string.
     *
     * @return A Basic authorization string value.
     */
    String buildAuthHeader(boolean useEncryption) {
        // The stored user name and password are used only as a pair. If username is empty, both
        // values come from the configuration, even when password is set.
        return buildBasicAuth(TextUtils.isEmpty(username) ? defaultUsername : username, TextUtils.isEmpty(username) ? defaultPassword : password, useEncryption);
    }

    /**
     * Without encryption, user "u" and password "p" give "u:p", which encodes to "dTpw", so the
     * result is "Basic dTpw". With encryption, each part is encrypted with a key from
     * ReaderKeys.buildKey and Base64 encoded without line breaks, then the two are joined by a
     * colon. If any encryption step throws, the plain "user:password" text is used.
     */
    static String buildBasicAuth(final String username, final String password, boolean useEncryption) {

        String encode = username + ":" + password;
        if (useEncryption) {
            try {
                final String key = ReaderKeys.buildKey();

                new StringBuilder().append(username).append(" = ").append(ReaderKeys.encryptString(key, username));

                encode = Base64.encodeToString(ReaderKeys.encrypt(key, username.getBytes()), Base64.NO_WRAP) + ":" + Base64.encodeToString(ReaderKeys.encrypt(key, password.getBytes()), Base64.NO_WRAP);
            } catch (Exception ex) {
            }
        }
        // NO_WRAP keeps the header on one line, and URL_SAFE writes '-' and '_' instead of '+' and
        // '/' in the encoded text.
        encode = "Basic " + Base64.encodeToString(encode.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        return encode;
    }

        /**
         * Straight pass-through to restApi; the callback receives the raw Retrofit result.
         */
        @Override
     public final void loadAnnotations(String bookId, Callback<JsonObject> callback) {
        restApi.loadAnnotations(bookId, callback);
    }

    @Override
    public final void fetchBookModificationDate(String bookId, Callback<String> callback) {
        restApi.checkBookModificationDate(bookId, callback);
    }

    /**
     * Posts a multipart body with an "annotation" part holding the repository's web form as JSON.
     * Audio annotations also get a "file" part with the .m4a recording stored under the annotation
     * id.
     */
    @Override
    public final void sendAnnotation(Annotation annotation, Callback<JsonObject> callback) {

        RestApi api = this.restApi;

        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("annotation", new TypedString(gson.toJson(ServiceLocator.getAnnotationRepository().toWebAnnotation(annotation))));
        // Audio annotations also carry their recording.
        if (annotation.getType().equals(Annotation.AnnotationType.AUDIO)) {


            final Uri fileUri = Uri.parse(StorageUtils.getAnnotationPath(context, annotation.getId(), ".m4a"));
            if (fileUri != null) {
                final String filePath = fileUri.toString();
                File audioFile = new File(filePath);
                multipartTypedOutput.addPart("file", new TypedFile("audio/mp4", audioFile));
            }
        }
        api.sendAnnotation(multipartTypedOutput, annotation.getBookId(), callback);

    }

    @Override
    public final void deleteAnnotation(String bookId, Annotation annotation, Callback<String> callback) {

        // Deletions with a JSON body use sendDeleteRequest with a relative path, the method and
        // the serialized annotation, instead of restApi.
        this.sendDeleteRequest("/epubs/" + bookId + "/annotations/" + annotation.getServerId(), "DELETE", gson.toJson(ServiceLocator.getAnnotationRepository().toWebAnnotation(annotation)), callback);

    }

    @Override
    public final void updateAnnotation(String bookId, Annotation annotation, Callback<JsonObject> callback) {

        // Same web JSON as sendAnnotation, sent as a plain string body with no audio part.
        restApi.updateAnnotation(bookId, annotation.getServerId(), new TypedString(gson.toJson(ServiceLocator.getAnnotationRepository().toWebAnnotation(annotation))), callback);

    }

    /**
     * PUTs the file as audio/mp4 to the annotation's audio path; the reply is delivered as a
     * String.
     */
    @Override
    public final void uploadFile(String annotationId, File file, Callback<String> callback) {

        TypedFile typedFile = new TypedFile("audio/mp4", file);

        restApi.updateAudioAnnotation(annotationId, typedFile, callback);

    }

    /**
     * Shared failure mapping that uses the same codes as the per-request callbacks. A null error
     * gives -1 and "unknown", and a response gives its HTTP status and reason. Otherwise the code
     * comes from the message.
     */
    static void handleFailure(final WebService service, final retrofit.RetrofitError error, final ApiService.ResultListener callback) {
        if (error == null) {
            callback.onError(-1, "unknown");
        } else if (error.getResponse() == null) {
            // The error handlers wrap the error, so a 401 is only seen in the message.
            callback.onError(error.getMessage() != null && error.getMessage().contains("Unauthorized") ? 401 : 520, error.getMessage());
        } else {
            callback.onError(error.getResponse().getStatus(), error.getResponse().getReason());
        }
    }

    /**
     * Gives the url, method and body to a new HttpTask for each call, and also passes the body to
     * the task's constructor.
     */
    private void sendDeleteRequest(final String url, final String method, final String data, final Callback<String> callback) {

            new HttpTask(this, data, callback).execute(url, method, data);

    }

    @Override
    public final void loadSlideshows(String bookId, Callback<JsonObject> callback) {
        restApi.loadSlideshows(bookId, callback);
    }

    @Override
    public final void sendSlideshow(Presentation presentation, Callback<JsonObject> callback) {

        // Slideshow create and update send the repository's web JSON as a plain string body.
        restApi.sendSlideshow(presentation.getBookId(), new TypedString(gson.toJson(ServiceLocator.getSlideshowRepository().toWebSlideshow(presentation))), callback);

    }

    @Override
    public final void deleteSlideshow(String bookId, Presentation presentation, Callback<String> callback) {

        // The slideshow's web JSON travels as the DELETE body through HttpTask.
        this.sendDeleteRequest("/epubs/" + bookId + "/slideshows/" + presentation.getServerId(), "DELETE", gson.toJson(ServiceLocator.getSlideshowRepository().toWebSlideshow(presentation)), callback);

    }

    @Override
    public final void updateSlideshow(String bookId, Presentation presentation, Callback<JsonObject> callback) {
        restApi.updateSlideshow(bookId, presentation.getServerId(), new TypedString(gson.toJson(ServiceLocator.getSlideshowRepository().toWebSlideshow(presentation))), callback);
    }

    @Override
    public final void loadSlideshowSlides(String bookId, String target, Callback<JsonObject> callback) {
        restApi.loadSlideshowsSlides(bookId, target, callback);
    }

    @Override
    public final void sendSlideshowSlide(String bookId, String target, Presentation.Slide slide, Callback<JsonObject> callback) {

        // toWebSlide also takes the Android context, unlike the annotation conversion.
        restApi.sendSlideshowSlide(bookId, target, new TypedString(gson.toJson(ServiceLocator.getSlideshowRepository().toWebSlide(slide, context))), callback);

    }

    @Override
    public final void deleteSlideshowSlide(String bookId, String slideShowServerId, Presentation.Slide slide, Callback<String> callback) {

        // serializeNulls makes null fields of the web slide appear as null in the DELETE body; the
        // shared gson leaves them out.
        final com.google.gson.Gson slideGson = new com.google.gson.GsonBuilder().serializeNulls().create();

        this.sendDeleteRequest("/epubs/" + bookId + "/slideshows/" + slideShowServerId + "/slides/" + slide.getServerId(), "DELETE", slideGson.toJson(ServiceLocator.getSlideshowRepository().toWebSlide(slide, context)), callback);

    }

    @Override
    public final void updateSlideshowSlide(String bookId, String slideShowServerId, Presentation.Slide slide, Callback<JsonObject> callback) {
        restApi.updateSlideshowSlide(bookId, slideShowServerId, slide.getServerId(), new TypedString(gson.toJson(ServiceLocator.getSlideshowRepository().toWebSlide(slide, context))), callback);
    }

    @Override
    public final void loadSlideshowAnnotations(String bookId, String slideShowServerId, Callback<JsonObject> callback) {
        restApi.loadSlideshowsAnnotations(bookId, slideShowServerId, callback);
    }

    @Override
    public final void sendSlideshowSlideAnnotation(String slideShowServerId, String slideId, Annotation annotation, Callback<JsonObject> callback) {

        // The book id comes from the annotation itself, not from a parameter.
        restApi.sendSlideshowSlideAnnotation(annotation.getBookId(), slideShowServerId, slideId, new TypedString(gson.toJson(ServiceLocator.getAnnotationRepository().toWebAnnotation(annotation))), callback);

    }

    @Override
    public final void deleteSlideshowSlideAnnotation(String slideShowServerId, String slideId, Annotation annotation, Callback<String> callback) {

        // Path built from the annotation's book id and server id plus the slideshow and slide ids,
        // with the annotation JSON as body.
        this.sendDeleteRequest("/epubs/" + annotation.getBookId() + "/slideshows/" + slideShowServerId + "/slides/" + slideId + "/annotations/" + annotation.getServerId(), "DELETE", gson.toJson(ServiceLocator.getAnnotationRepository().toWebAnnotation(annotation)), callback);

    }

    @Override
    public final void reorderSlides(String bookId, String slideShowId, SlideshowSlideOrderWeb objectToSendFilled, Callback<JsonObject> callback) {

        // The order object is serialized as-is with the shared gson and PUT to the slides
        // collection of the slideshow.
        restApi.updateSlideshowSlideOrder(bookId, slideShowId, new TypedString(gson.toJson(objectToSendFilled)), callback);

    }

    /**
     * JSON body for the download-counter endpoint. With a counter of -1 and the id "42" it
     * serializes as {"counter":-1,"books":["42"]}. The constructor stores the given list reference
     * in books.
     */
    private static final class DownloadCounterBody {

        @com.google.gson.annotations.SerializedName("counter")
        public int count = 0;

        @com.google.gson.annotations.SerializedName("books")
        public List<String> books = new ArrayList<String>();

        public DownloadCounterBody(int count, List<String> books) {
            this.count = count;
            this.books = books;
        }
    }
}
