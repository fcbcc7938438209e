/*
 * Declares the remote operations the reader relies on: signing in, loading and editing
 * annotations, slideshows and their slides, flags and statuses, book lists, file upload and
 * credential requests. Most methods are asynchronous and report in one of two ways. Retrofit's
 * Callback receives the raw JsonObject or String reply. The package's own ResultListener receives
 * a value already mapped by helper callbacks such as BooksCallback or LoginCallback, or an error
 * code and message. A few getters return their value directly, and clearCredentials changes the
 * authorization that later requests carry.
 */
package fr.pelnodex.pubreader.data.net.api;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.data.entity.CredentialsEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowSlideOrderWeb;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Presentation;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;

public interface ApiService {

  /**
   * Contract for results that have already been turned into domain values. The wrapper listeners
   * in this package implement it and forward onError to the listener they wrap without changing
   * it.
   */
  interface ResultListener<T> {
    void onSuccess(T object);
    void onError(int error, String msg);
  }

  // Authentication

  UserEntity authenticate(String username, String password);


  void loadAnnotations(String bookId, Callback<JsonObject> listener);

  void loadSlideshows(String bookId, Callback<JsonObject> listener);

  /**
   * getDisplayedMetadataIds, getMetadataLabels, getBooks and getAuthorization give their result
   * to the caller directly, not through a listener.
   */
  List<String> getDisplayedMetadataIds();

  /**
   * The result is a map keyed by id. KeyedStatusMapCallback builds maps of this shape from a JSON
   * reply and leaves out any id the reply does not contain.
   */
  void fetchStatuses(List<String> ids, ResultListener<HashMap<String, Boolean>> listener);


  void setFlag(String id, String key, String val, ResultListener<Boolean> listener);

  void fetchBookModificationDate(String bookId, Callback<String> listener);

  void deleteSlideshow(String path, Presentation object, Callback<String> listener);

  void updateAnnotation(String path, Annotation object, Callback<JsonObject> listener);

  void toggleFlag(String path, ResultListener<Boolean> listener);

  void requestPasswordReset(String email, ResultListener<Boolean> listener);

  void hasFlag(String path, ResultListener<Boolean> listener);

  void sendSlideshowSlide(String id, String key, Presentation.Slide slide, Callback<JsonObject> listener);

  void deleteSlideshowSlideAnnotation(String key, String id, Annotation object, Callback<String> listener);

  void deleteSlideshowSlide(String id, String key, Presentation.Slide slide, Callback<String> listener);

  void updateSlideshow(String path, Presentation object, Callback<JsonObject> listener);

  void reorderSlides(String oldId, String key, SlideshowSlideOrderWeb order, Callback<JsonObject> listener);

  void updateSlideshowSlide(String id, String key, Presentation.Slide slide, Callback<JsonObject> listener);

  void sendSlideshow(Presentation object, Callback<JsonObject> listener);

  void sendAnnotation(Annotation object, Callback<JsonObject> listener);

  void uploadFile(String path, File file, Callback<String> listener);

  void fetchUserDetails(String username, String password, ResultListener<UserEntity> listener);

  void fetchEditorKey(ResultListener<String> listener);

  void fetchStatusMap(List<String> ids, ResultListener<HashMap<String, Boolean>> listener);

  void loadSlideshowSlides(String bookId, String slideshowId, Callback<JsonObject> listener);

  void requestCredentials(String path, ResultListener<CredentialsEntity> listener);

  HashMap<String, String> getMetadataLabels();

  void fetchBooks(ResultListener<Collection<UserBookEntity>> listener);

  Collection<UserBookEntity> getBooks();

  /**
   * HttpTask reads this value and puts it in the Authorization header of each connection it opens
   * itself.
   */
  String getAuthorization();

  /**
   * Forgets the user's credentials (logout): later requests carry the default ones again.
   */
  void clearCredentials();

  void loadSlideshowAnnotations(String bookId, String slideshowId, Callback<JsonObject> listener);

  void deleteAnnotation(String path, Annotation object, Callback<String> listener);

  void sendSlideshowSlideAnnotation(String id, String key, Annotation object, Callback<JsonObject> listener);
}
