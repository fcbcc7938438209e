// Stand-in for the app's back office, sync host and book file host (test class path only): a JDK HTTP server on 127.0.0.1.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The REST API under /api/1.7 (users, user books and their download counter, annotations with
 * audio, slideshows, slides and slide orders, with tombstones for deletions), the sign-up page
 * (/fr/account/new) and the book files (/files/books/{bookId}/...), all kept in memory.
 * Requests of a user carry "Authorization: Basic " + URL-safe Base64 of
 * Base64(AES(login)) + ":" + Base64(AES(password)), with the key the app builds from the editor id
 * (GET /editorId) and its reader key; anything else gets 401 Unauthorized.
 */
public class BackOfficeServer {
    public static final String API = "/api/1.7";
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";
    /** The reader key built into the app (ReaderKeys). */
    public static final String READER_KEY = "READER_KEY_PLACEHOLDER";
    /** The credentials the app sends while nobody is signed in (ServiceLocator's token and API key). */
    public static final String APP_TOKEN = "<API_TOKEN>";
    public static final String APP_KEY = "<API_KEY>";

    public final String editorId;
    private final ServerKeys keys;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private BookFiles bookFiles = new BookFiles();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Book> books = new LinkedHashMap<>();
    /** Sign-up tokens (GET /token/{t}) to the user they stand for. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> audio = new HashMap<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<JsonObject> ads = new ArrayList<>();
    private final Map<String, String> metadataLabels = new LinkedHashMap<>();
    private int nextId;

    private interface Handler {
        void handle(HttpExchange exchange, String[] params, byte[] body) throws IOException;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.substring(1).split("/");
            this.handler = handler;
        }
    }

    private BackOfficeServer(String editorId) throws IOException {
        this.editorId = editorId;
        this.keys = new ServerKeys(editorId, READER_KEY);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::dispatch);
        metadataLabels.put("author", "Author");
        metadataLabels.put("publisher", "Publisher");

        route("GET", API + "/editorId", (ex, p, b) -> json(ex, 200, new JsonPrimitive(this.editorId)));
        route("GET", API + "/token/{t}", this::token);
        route("GET", API + "/user", this::user);
        route("GET", API + "/forgot-password/{email}", this::forgotPassword);
        route("GET", API + "/config", this::config);
        route("GET", API + "/metadatas", this::metadatas);
        route("GET", API + "/ads", this::ads);
        route("PUT", API + "/user/books/download-counter", this::downloadCounter);
        route("GET", API + "/epubs/{b}/deep-updated-at", this::deepUpdatedAt);
        route("GET", API + "/epubs/{b}/annotations", this::listAnnotations);
        route("POST", API + "/epubs/{b}/annotations", this::createAnnotation);
        route("PUT", API + "/epubs/{b}/annotations/{a}", (ex, p, b) -> updateAnnotation(ex, p, b, false));
        route("DELETE", API + "/epubs/{b}/annotations/{a}", (ex, p, b) -> updateAnnotation(ex, p, b, true));
        route("PUT", API + "/annotations/{a}/audio", this::uploadAudio);
        route("GET", API + "/annotations/{a}/audio", this::downloadAudio);
        route("GET", API + "/epubs/{b}/slideshows", this::listSlideshows);
        route("POST", API + "/epubs/{b}/slideshows", this::createSlideshow);
        route("PUT", API + "/epubs/{b}/slideshows/{s}", (ex, p, b) -> updateSlideshow(ex, p, b, false));
        route("DELETE", API + "/epubs/{b}/slideshows/{s}", (ex, p, b) -> updateSlideshow(ex, p, b, true));
        route("GET", API + "/epubs/{b}/slideshows/{s}/slides", this::listSlides);
        route("POST", API + "/epubs/{b}/slideshows/{s}/slides", this::createSlide);
        route("PUT", API + "/epubs/{b}/slideshows/{s}/slides", this::orderSlides);
        route("PUT", API + "/epubs/{b}/slideshows/{s}/slides/{sl}", (ex, p, b) -> updateSlide(ex, p, b, false));
        route("DELETE", API + "/epubs/{b}/slideshows/{s}/slides/{sl}", (ex, p, b) -> updateSlide(ex, p, b, true));
        route("GET", API + "/epubs/{b}/slideshows/{s}/annotations", this::listSlideAnnotations);
        route("POST", API + "/epubs/{b}/slideshows/{s}/slides/{sl}/annotations", this::createSlideAnnotation);
        route("PUT", API + "/epubs/{b}/slideshows/{s}/slides/{sl}/annotations/{a}", (ex, p, b) -> updateSlideAnnotation(ex, p, b, false));
        route("DELETE", API + "/epubs/{b}/slideshows/{s}/slides/{sl}/annotations/{a}", (ex, p, b) -> updateSlideAnnotation(ex, p, b, true));
        route("GET", "/fr/account/new", this::signUpPage);
        route("POST", "/fr/account/new", this::signUp);
        route("GET", "/redirect/login", (ex, p, b) -> send(ex, 200, "text/html; charset=UTF-8", page("<p>Account created.</p>")));
        route("GET", "/files/books/{b}/{name}", this::file);
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static BackOfficeServer start() throws IOException {
        BackOfficeServer server = new BackOfficeServer("editor-" + UUID.randomUUID().toString().substring(0, 8));
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The back office's base URL (ServiceConfig.baseUrl). */
    public String apiUrl() {
        return url() + API;
    }

    /** The host prefix AnnotationSync puts before the audio path. */
    public String audioHost() {
        return url() + "/api/";
    }

    /** The account page CreateAccountActivity shows. */
    public String signUpUrl() {
        return url() + "/fr/account/new";
    }

    public synchronized void setBookFiles(BookFiles bookFiles) {
        this.bookFiles = bookFiles;
    }

    public synchronized User addUser(String username, String password) {
        User user = new User(username, password);
        users.put(username, user);
        return user;
    }

    public synchronized User user(String username) {
        return users.get(username);
    }

    public synchronized Book addBook(String bookId, String title) {
        Book book = new Book(bookId, title);
        books.put(bookId, book);
        return book;
    }

    /** Gives the user the book (it then lists it in GET /user), with a limit of 3 downloads. */
    public synchronized User.UserBook giveBook(String username, String bookId) {
        User.UserBook userBook = new User.UserBook(books.get(bookId));
        userBook.expirationDate = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365));
        users.get(username).books.put(bookId, userBook);
        return userBook;
    }

    /** A token that GET /token/{t} turns into the user's encrypted credentials. */
    public synchronized String issueToken(String username) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return token;
    }

    public synchronized void addAd(JsonObject ad) {
        ads.add(ad);
    }

    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** "METHOD path" of every request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized byte[] audio(String annotationId) {
        return audio.get(annotationId);
    }

    /** The annotations of a user's book as the server holds them, tombstones included. */
    public synchronized List<JsonObject> annotations(String username, String epubId) {
        return new ArrayList<>(epubAnnotations(users.get(username), epubId).values());
    }

    /** Encrypts a value as the app's credentials are (Base64 of AES with the shared key). */
    public String encrypt(String value) {
        return keys.encrypt(value);
    }

    // --- dispatching

    private void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private synchronized void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            requests.add(ex.getRequestMethod() + " " + path);
            String[] segments = path.substring(1).split("/");
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean pathFound = false;
            for (Route route : routes) {
                String[] params = match(route.pattern, segments);
                if (params != null) {
                    pathFound = true;
                    if (route.method.equals(ex.getRequestMethod())) {
                        route.handler.handle(ex, params, body);
                        return;
                    }
                }
            }
            send(ex, pathFound ? 405 : 404, null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, null, null);
        }
    }

    private static String[] match(String[] pattern, String[] segments) {
        if (pattern.length != segments.length) {
            return null;
        }
        List<String> params = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) {
                params.add(segments[i]);
            } else if (!pattern[i].equals(segments[i])) {
                return null;
            }
        }
        return params.toArray(new String[0]);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean empty = body == null || body.length == 0;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static void json(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject id(String id) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        return reply;
    }

    private static JsonObject parse(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private String newId(String prefix) {
        return prefix + (++nextId);
    }

    // --- credentials

    /** {login, password} from the Authorization header, or null. */
    private String[] credentials(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        try {
            String pair = new String(Base64.getUrlDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            if (colon < 0) {
                return null;
            }
            String login = keys.decrypt(pair.substring(0, colon));
            String password = keys.decrypt(pair.substring(colon + 1));
            return login == null || password == null ? null : new String[]{login, password};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The signed-in user (by username or email), or null after answering 401. */
    private User authorized(HttpExchange ex) throws IOException {
        String[] credentials = credentials(ex);
        if (credentials != null) {
            for (User user : users.values()) {
                if ((user.username.equals(credentials[0]) || credentials[0].equals(user.email))
                        && user.password.equals(credentials[1])) {
                    return user;
                }
            }
        }
        send(ex, 401, null, null);
        return null;
    }

    /** A user's or the app's own credentials; false after answering 401. */
    private boolean authorizedApp(HttpExchange ex) throws IOException {
        String[] credentials = credentials(ex);
        if (credentials != null && APP_TOKEN.equals(credentials[0]) && APP_KEY.equals(credentials[1])) {
            return true;
        }
        return authorized(ex) != null;
    }

    // --- users, books and their download counter

    private void token(HttpExchange ex, String[] p, byte[] body) throws IOException {
        String token = new String(decodeUrlSafe(p[0]), StandardCharsets.UTF_8);
        User user = users.get(tokens.get(token));
        if (user == null) {
            send(ex, 404, null, null);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("login", keys.encrypt(user.username));
        reply.addProperty("password", keys.encrypt(user.password));
        json(ex, 200, reply);
    }

    private void user(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        if (user == null) {
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", user.username);
        reply.addProperty("username", user.username);
        JsonArray list = new JsonArray();
        for (User.UserBook userBook : user.books.values()) {
            list.add(userBookJson(user, userBook));
        }
        reply.add("books", list);
        json(ex, 200, reply);
    }

    private JsonObject userBookJson(User user, User.UserBook userBook) throws IOException {
        Book book = userBook.book;
        String folder = url() + "/files/books/" + book.bookId + "/";
        JsonObject json = new JsonObject();
        json.addProperty("bookId", book.bookId);
        json.addProperty("isbn", book.isbn);
        json.addProperty("title", book.title);
        json.addProperty("creationDate", BookFiles.format(book.creationDate, DATE_FORMAT));
        json.addProperty("lastServerUpdateDate", BookFiles.format(book.lastServerUpdateDate, DATE_FORMAT));
        json.addProperty("lastServerIndexDate", BookFiles.format(book.lastServerIndexDate, DATE_FORMAT));
        JsonArray metadatas = new JsonArray();
        for (Map.Entry<String, String> entry : book.metadata.entrySet()) {
            JsonObject metadata = new JsonObject();
            metadata.addProperty("bookId", book.bookId);
            metadata.addProperty("key", entry.getKey());
            metadata.addProperty("value", entry.getValue());
            metadatas.add(metadata);
        }
        json.add("metadatas", metadatas);
        json.addProperty("epubUrl", folder + BookFiles.EPUB);
        json.addProperty("epubLocalUrl", folder + BookFiles.jdpName(book));
        json.addProperty("size", file(book, BookFiles.EPUB).length);
        json.addProperty("isPublic", book.isPublic);
        json.addProperty("userId", user.username);
        if (userBook.expirationDate != null) {
            json.addProperty("expirationDate", BookFiles.format(userBook.expirationDate, DATE_FORMAT));
        }
        json.addProperty("isAssociated", userBook.isAssociated);
        json.addProperty("downloadLimit", userBook.downloadLimit);
        json.addProperty("downloadCount", userBook.downloadCount);
        return json;
    }

    /** The app sends the email as URL-safe Base64; no credentials are needed to ask for a reset. */
    private void forgotPassword(HttpExchange ex, String[] p, byte[] body) throws IOException {
        String email = new String(decodeUrlSafe(p[0]), StandardCharsets.UTF_8);
        passwordResets.add(email);
        for (User user : users.values()) {
            if (email.equals(user.email) || email.equals(user.username)) {
                send(ex, 200, null, null);
                return;
            }
        }
        send(ex, 404, null, null);
    }

    private void config(HttpExchange ex, String[] p, byte[] body) throws IOException {
        if (!authorizedApp(ex)) {
            return;
        }
        JsonArray ids = new JsonArray();
        metadataLabels.keySet().forEach(ids::add);
        JsonObject book = new JsonObject();
        book.add("displayMetadata", ids);
        JsonObject reply = new JsonObject();
        reply.add("book", book);
        json(ex, 200, reply);
    }

    private void metadatas(HttpExchange ex, String[] p, byte[] body) throws IOException {
        if (!authorizedApp(ex)) {
            return;
        }
        JsonArray reply = new JsonArray();
        for (Map.Entry<String, String> entry : metadataLabels.entrySet()) {
            JsonObject metadata = new JsonObject();
            metadata.addProperty("id", entry.getKey());
            metadata.addProperty("label", entry.getValue());
            reply.add(metadata);
        }
        json(ex, 200, reply);
    }

    private void ads(HttpExchange ex, String[] p, byte[] body) throws IOException {
        JsonObject reply = new JsonObject();
        JsonArray list = new JsonArray();
        long lastModified = 0;
        for (JsonObject ad : ads) {
            list.add(ad);
            lastModified = Math.max(lastModified, ad.has("modified") ? ad.get("modified").getAsLong() : 0);
        }
        reply.add("ads", list);
        reply.addProperty("last_modified", lastModified);
        json(ex, 200, reply);
    }

    /**
     * {"counter": 1 or -1, "books": [ids]}: +1 takes a download slot of each book while its count is
     * under its limit and it has not expired, -1 gives one back. Each id gets {"status": done}.
     */
    private void downloadCounter(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        if (user == null) {
            return;
        }
        JsonObject request = parse(body);
        int counter = request.get("counter").getAsInt();
        JsonObject reply = new JsonObject();
        for (JsonElement id : request.getAsJsonArray("books")) {
            User.UserBook userBook = user.books.get(id.getAsString());
            int count = userBook == null ? -1 : userBook.downloadCount + counter;
            boolean done = userBook != null && count >= 0 && (counter < 0 || (count <= userBook.downloadLimit
                    && (userBook.expirationDate == null || userBook.expirationDate.after(new Date()))));
            if (done) {
                userBook.downloadCount = count;
            }
            JsonObject status = new JsonObject();
            status.addProperty("status", done);
            reply.add(id.getAsString(), status);
        }
        json(ex, 200, reply);
    }

    // --- annotations

    private static Map<String, JsonObject> epubAnnotations(User user, String epubId) {
        return user.bookAnnotations.computeIfAbsent(epubId, k -> new LinkedHashMap<>());
    }

    /** The latest modificationDate of the book's annotations and slideshows, deletions included. */
    private void deepUpdatedAt(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        if (user == null) {
            return;
        }
        long latest = 0;
        for (JsonObject annotation : epubAnnotations(user, p[0]).values()) {
            latest = Math.max(latest, modificationDate(annotation));
        }
        for (User.Slideshow slideshow : user.slideshows.values()) {
            if (slideshow.epubId.equals(p[0])) {
                latest = Math.max(latest, modificationDate(slideshow.json));
                for (User.Slide slide : slideshow.slides.values()) {
                    for (JsonObject annotation : slide.annotations.values()) {
                        latest = Math.max(latest, modificationDate(annotation));
                    }
                }
            }
        }
        json(ex, 200, new JsonPrimitive(String.valueOf(latest)));
    }

    private static long modificationDate(JsonObject json) {
        return json.has("modificationDate") ? json.get("modificationDate").getAsLong() : 0;
    }

    private void listAnnotations(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        if (user == null) {
            return;
        }
        json(ex, 200, list("annotations", epubAnnotations(user, p[0]).values()));
    }

    private static JsonObject list(String name, Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject reply = new JsonObject();
        reply.add(name, array);
        return reply;
    }

    /** multipart/form-data: "annotation" (JSON) and, for an audio annotation, "file" (the recording). */
    private void createAnnotation(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        if (user == null) {
            return;
        }
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        JsonObject annotation = parse(parts.get("annotation"));
        String id = newId("a");
        annotation.addProperty("id", id);
        if (parts.containsKey("file")) {
            audio.put(id, parts.get("file"));
            annotation.addProperty("audioUri", API + "/annotations/" + id + "/audio");
        }
        epubAnnotations(user, p[0]).put(id, annotation);
        json(ex, 200, id(id));
    }

    /** PUT replaces the annotation's fields; DELETE leaves a tombstone ("deleted": true). */
    private void updateAnnotation(HttpExchange ex, String[] p, byte[] body, boolean delete) throws IOException {
        User user = authorized(ex);
        if (user == null) {
            return;
        }
        Map<String, JsonObject> annotations = epubAnnotations(user, p[0]);
        if (!annotations.containsKey(p[1])) {
            send(ex, 404, null, null);
            return;
        }
        annotations.put(p[1], update(annotations.get(p[1]), body, delete));
        if (delete) {
            send(ex, 204, null, null);
        } else {
            json(ex, 200, new JsonObject());
        }
    }

    /** The sent fields over the stored ones, the id kept; a deletion without a date gets the time now. */
    private static JsonObject update(JsonObject stored, byte[] body, boolean delete) {
        JsonObject updated = stored.deepCopy();
        if (body.length > 0) {
            for (Map.Entry<String, JsonElement> entry : parse(body).entrySet()) {
                updated.add(entry.getKey(), entry.getValue());
            }
        }
        updated.add("id", stored.get("id"));
        if (delete) {
            updated.addProperty("deleted", true);
            if (modificationDate(updated) <= modificationDate(stored)) {
                updated.addProperty("modificationDate", System.currentTimeMillis());
            }
        }
        return updated;
    }

    private static void replace(JsonObject target, JsonObject updated) {
        target.entrySet().clear();
        updated.entrySet().forEach(e -> target.add(e.getKey(), e.getValue()));
    }

    private void uploadAudio(HttpExchange ex, String[] p, byte[] body) throws IOException {
        if (authorized(ex) == null) {
            return;
        }
        audio.put(p[0], body);
        send(ex, 200, null, null);
    }

    private void downloadAudio(HttpExchange ex, String[] p, byte[] body) throws IOException {
        if (authorized(ex) == null) {
            return;
        }
        byte[] bytes = audio.get(p[0]);
        if (bytes == null) {
            send(ex, 404, null, null);
        } else {
            send(ex, 200, "audio/mp4", bytes);
        }
    }

    // --- slideshows, slides and their annotations

    private void listSlideshows(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        if (user == null) {
            return;
        }
        List<JsonObject> list = new ArrayList<>();
        for (User.Slideshow slideshow : user.slideshows.values()) {
            if (slideshow.epubId.equals(p[0])) {
                list.add(slideshow.json);
            }
        }
        json(ex, 200, list("slideshows", list));
    }

    private void createSlideshow(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        if (user == null) {
            return;
        }
        JsonObject json = parse(body);
        String id = newId("s");
        json.addProperty("id", id);
        user.slideshows.put(id, new User.Slideshow(p[0], json));
        json(ex, 200, id(id));
    }

    /** Slideshows, slides and slide annotations are found by their server id alone. */
    private User.Slideshow slideshow(HttpExchange ex, User user, String id) throws IOException {
        User.Slideshow slideshow = user.slideshows.get(id);
        if (slideshow == null) {
            send(ex, 404, null, null);
        }
        return slideshow;
    }

    private void updateSlideshow(HttpExchange ex, String[] p, byte[] body, boolean delete) throws IOException {
        User user = authorized(ex);
        User.Slideshow slideshow = user == null ? null : slideshow(ex, user, p[1]);
        if (slideshow == null) {
            return;
        }
        replace(slideshow.json, update(slideshow.json, body, delete));
        if (delete) {
            send(ex, 204, null, null);
        } else {
            json(ex, 200, new JsonObject());
        }
    }

    /** Each live slide's "order" is its position in the slideshow's order, from 0. */
    private void listSlides(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        User.Slideshow slideshow = user == null ? null : slideshow(ex, user, p[1]);
        if (slideshow == null) {
            return;
        }
        List<JsonObject> list = new ArrayList<>();
        for (User.Slide slide : slideshow.slides.values()) {
            int position = slideshow.order.indexOf(slide.json.get("id").getAsString());
            if (position >= 0) {
                slide.json.addProperty("order", String.valueOf(position));
            }
            list.add(slide.json);
        }
        json(ex, 200, list("slides", list));
    }

    /** A new slide goes at the position its "order" names, else last. */
    private void createSlide(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        User.Slideshow slideshow = user == null ? null : slideshow(ex, user, p[1]);
        if (slideshow == null) {
            return;
        }
        JsonObject json = parse(body);
        String id = newId("p");
        json.addProperty("id", id);
        slideshow.slides.put(id, new User.Slide(json));
        int position = slideshow.order.size();
        try {
            position = Math.max(0, Math.min(position, Integer.parseInt(json.get("order").getAsString())));
        } catch (RuntimeException e) {
            // no usable order: last
        }
        slideshow.order.add(position, id);
        json(ex, 200, id(id));
    }

    /** {"modificationDate": ms, "order": [slide ids]}: the live slides in that order. */
    private void orderSlides(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        User.Slideshow slideshow = user == null ? null : slideshow(ex, user, p[1]);
        if (slideshow == null) {
            return;
        }
        JsonObject request = parse(body);
        List<String> order = new ArrayList<>();
        for (JsonElement id : request.getAsJsonArray("order")) {
            User.Slide slide = slideshow.slides.get(id.getAsString());
            if (slide != null && !isDeleted(slide.json) && !order.contains(id.getAsString())) {
                order.add(id.getAsString());
            }
        }
        for (String id : slideshow.order) {
            if (!order.contains(id)) {
                order.add(id);
            }
        }
        slideshow.order.clear();
        slideshow.order.addAll(order);
        if (request.has("modificationDate")) {
            slideshow.json.addProperty("modificationDate", Math.max(modificationDate(slideshow.json), modificationDate(request)));
        }
        json(ex, 200, new JsonObject());
    }

    private static boolean isDeleted(JsonObject json) {
        return json.has("deleted") && json.get("deleted").getAsBoolean();
    }

    private User.Slide slide(HttpExchange ex, User.Slideshow slideshow, String id) throws IOException {
        User.Slide slide = slideshow.slides.get(id);
        if (slide == null) {
            send(ex, 404, null, null);
        }
        return slide;
    }

    private void updateSlide(HttpExchange ex, String[] p, byte[] body, boolean delete) throws IOException {
        User user = authorized(ex);
        User.Slideshow slideshow = user == null ? null : slideshow(ex, user, p[1]);
        User.Slide slide = slideshow == null ? null : slide(ex, slideshow, p[2]);
        if (slide == null) {
            return;
        }
        replace(slide.json, update(slide.json, body, delete));
        if (delete) {
            slideshow.order.remove(p[2]);
            send(ex, 204, null, null);
        } else {
            json(ex, 200, new JsonObject());
        }
    }

    /** {"slides": [{"id": slide id, "annotations": [...]}...]} */
    private void listSlideAnnotations(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        User.Slideshow slideshow = user == null ? null : slideshow(ex, user, p[1]);
        if (slideshow == null) {
            return;
        }
        List<JsonObject> groups = new ArrayList<>();
        for (Map.Entry<String, User.Slide> slide : slideshow.slides.entrySet()) {
            JsonObject group = list("annotations", slide.getValue().annotations.values());
            group.addProperty("id", slide.getKey());
            groups.add(group);
        }
        json(ex, 200, list("slides", groups));
    }

    private void createSlideAnnotation(HttpExchange ex, String[] p, byte[] body) throws IOException {
        User user = authorized(ex);
        User.Slideshow slideshow = user == null ? null : slideshow(ex, user, p[1]);
        User.Slide slide = slideshow == null ? null : slide(ex, slideshow, p[2]);
        if (slide == null) {
            return;
        }
        JsonObject annotation = parse(body);
        String id = newId("a");
        annotation.addProperty("id", id);
        annotation.addProperty("slideId", p[2]);
        slide.annotations.put(id, annotation);
        json(ex, 200, id(id));
    }

    private void updateSlideAnnotation(HttpExchange ex, String[] p, byte[] body, boolean delete) throws IOException {
        User user = authorized(ex);
        User.Slideshow slideshow = user == null ? null : slideshow(ex, user, p[1]);
        User.Slide slide = slideshow == null ? null : slide(ex, slideshow, p[2]);
        if (slide == null) {
            return;
        }
        JsonObject annotation = slide.annotations.get(p[3]);
        if (annotation == null) {
            send(ex, 404, null, null);
            return;
        }
        slide.annotations.put(p[3], update(annotation, body, delete));
        if (delete) {
            send(ex, 204, null, null);
        } else {
            json(ex, 200, new JsonObject());
        }
    }

    // --- sign-up page and book files

    private void signUpPage(HttpExchange ex, String[] p, byte[] body) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", page("<form method=\"post\" action=\"/fr/account/new\">"
                + "<input name=\"username\"/><input name=\"email\"/><input name=\"password\" type=\"password\"/>"
                + "<button type=\"submit\">OK</button></form>"));
    }

    /**
     * Creates the account and redirects to /redirect/login with the new credentials encrypted
     * with the shared key, and a token for GET /token/{t}.
     */
    private void signUp(HttpExchange ex, String[] p, byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String username = form.get("username");
        String password = form.get("password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty() || users.containsKey(username)) {
            send(ex, 400, "text/html; charset=UTF-8", page("<p>This account cannot be created.</p>"));
            return;
        }
        addUser(username, password).email = form.get("email");
        ex.getResponseHeaders().set("Location", url() + "/redirect/login?username="
                + URLEncoder.encode(keys.encrypt(username), StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(keys.encrypt(password), StandardCharsets.UTF_8)
                + "&token=" + issueToken(username));
        send(ex, 302, null, null);
    }

    private static byte[] page(String body) {
        return ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private void file(HttpExchange ex, String[] p, byte[] body) throws IOException {
        Book book = books.get(p[0]);
        byte[] bytes = book == null ? null : file(book, URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        if (bytes == null) {
            send(ex, 404, null, null);
        } else {
            send(ex, 200, p[1].endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", bytes);
        }
    }

    private byte[] file(Book book, String name) throws IOException {
        if (!book.files.containsKey(name)) {
            byte[] bytes = bookFiles.build(book, name);
            if (bytes == null) {
                return null;
            }
            book.files.put(name, bytes);
        }
        return book.files.get(name);
    }

    // --- helpers

    /** URL-safe Base64 as the app sends it in a path: padded, maybe ending in a line break. */
    private static byte[] decodeUrlSafe(String segment) {
        return Base64.getUrlDecoder().decode(URLDecoder.decode(segment, StandardCharsets.UTF_8).replaceAll("\\s", ""));
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
