// Stand-in back office (test class path only): an account with its books and its synced data.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class User {
    public final String username;
    public String password;
    public String email;
    public final Map<String, UserBook> books = new LinkedHashMap<>();
    /** Annotations of the books (not of slides) by epub id, then by server id; tombstones keep "deleted": true. */
    public final Map<String, Map<String, JsonObject>> bookAnnotations = new LinkedHashMap<>();
    public final Map<String, Slideshow> slideshows = new LinkedHashMap<>();

    User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public static class UserBook {
        public final Book book;
        public int downloadLimit = 3;
        /** Download slots taken (PUT /user/books/download-counter). */
        public int downloadCount;
        /** Null: the book does not expire. */
        public Date expirationDate;
        public boolean isAssociated = true;

        UserBook(Book book) {
            this.book = book;
        }
    }

    public static class Slideshow {
        public final String epubId;
        public final JsonObject json;
        public final Map<String, Slide> slides = new LinkedHashMap<>();
        /** Server ids of the live slides in their order. */
        public final List<String> order = new java.util.ArrayList<>();

        Slideshow(String epubId, JsonObject json) {
            this.epubId = epubId;
            this.json = json;
        }
    }

    public static class Slide {
        public final JsonObject json;
        public final Map<String, JsonObject> annotations = new LinkedHashMap<>();

        Slide(JsonObject json) {
            this.json = json;
        }
    }
}
