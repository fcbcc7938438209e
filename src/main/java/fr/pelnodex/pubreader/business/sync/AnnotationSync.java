package fr.pelnodex.pubreader.business.sync;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.sync.callback.AudioFileCallback;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.business.task.DownloadTask;
import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.storage.NetworkUtils;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Annotation sync manager. <br>
 * Synchronizes local annotations with the web service.
 */
public class AnnotationSync {

	static final String TAG = "a";

	/** Android execution context. */
	Context context;

	/** The ID of the book being synced. */
	String bookId;

	/** The ID of the user owning the book, whose annotations are synced. */
	String userId;

	/** The current annotation in local storage. */
	Annotation currentEntity = null;

	/** GSON builder. */
	com.google.gson.Gson gson = new com.google.gson.Gson();

	/** Local annotations. */
	List<Annotation> annotations;

	/**
	 * The web version of the annotations.
	 */
	List<AnnotationEntityWeb> webAnnotations;

	/** Index of the item currently retrieved asynchronously by web service. */
	int index = 0;

	/**
	 * Asynchronous task object, only here so we can force-cancel it if user
	 * requests.
	 */
	private DownloadTask currentTask;

	/**
	 * If true, cancels sync gracefully. Method-to-method indexed loops should
	 * always check and break instead of calling the next step.
	 */
	private boolean cancelled = false;

	/**
	 * Annotation Sync Manager constructor.
	 *
	 * @param context
	 *            App content.
	 * @param bookId
	 *            The ID of the current book.
	 * @param userId
	 *            The ID of the user owning the book.
	 */
	public AnnotationSync(Context context, String bookId, String userId) {
		this.context = context;
		this.bookId = bookId;
		this.userId = userId;
	}

	/**
	 * Pushes the current item's annotation to web service.<br>
	 * This method handles the logic to send single entity to service or chain
	 * callbacks.
	 *
	 * @param cb
	 *            Callback method.
	 */
	public final void pushAnnotation(final CompletionCallback cb) {
		// Walks the list from index down to 0, so index must already point at a valid element when
		// the push starts. A null or empty list completes at once.
		if (annotations != null && annotations.size() > 0) {
			final Annotation annotation = annotations.get(index);

			// A non-empty server ID other than the literal text "null" means the annotation
			// already exists remotely, so it is skipped.
			if (!TextUtils.isEmpty(annotation.getServerId()) && !annotation.getServerId().equalsIgnoreCase("null")) {
				stepBackPush(cb);
				return;
			}
			// A graphical annotation deleted on the server only takes back its server ID
			boolean found = false;
			// Only graphical annotations try to take back a server ID. The web entry must match
			// idref, origin and type and be flagged deleted. Slide IDs must agree only when both
			// sides have one.
			if (annotation.getType().equals(Annotation.AnnotationType.GRAPHICAL)) {
				if (webAnnotations != null && webAnnotations.size() > 0) {
					for (AnnotationEntityWeb item : webAnnotations) {
						if (annotation.getIdRef().equalsIgnoreCase(item.getIdref()) && annotation.getOrigin().toString().equalsIgnoreCase(item.getOrigin())) {
							// The web type is upper-cased and passed to valueOf, which throws
							// IllegalArgumentException for a name the enum does not have.
							if (annotation.getType().equals(ServiceLocator.getAnnotationRepository().toAnnotationType(AnnotationEntityWeb.Type.valueOf(item.getType().toUpperCase())))) {
								if (item.isDeleted()) {
									if (annotation.getSlideId() != null && item.getSlideId() != null) {
										if (annotation.getSlideId().equalsIgnoreCase(item.getSlideId())) {
											annotation.setServerId(item.getId());
											ServiceLocator.getAnnotationRepository().updateAnnotation(annotation);
											found = true;
											break;
										}
									} else {
										annotation.setServerId(item.getId());
										ServiceLocator.getAnnotationRepository().updateAnnotation(annotation);
										found = true;
										break;
									}
								}
							}
						}
					}
				}
			}
			// A reclaimed ID counts as pushed, so no create request is sent for it.
			if (found) {
				stepBackPush(cb);
			} else {
				// ItemIdCallback carries the chain on from here, so this path returns without
				// completing.
				ServiceLocator.getWebService().sendAnnotation(annotation, new ItemIdCallback(this, annotation, cb));
			}

			return;
		}

		cb.onComplete();
	}

	/**
	 * Pulls the current item's annotation from web service.<br>
	 * This method handles the logic to fetch single entity or a list.
	 *
	 * @param cb
	 *            Callback method.
	 */
	public final void pullAnnotation(final CompletionCallback cb) {
		// The same descending walk runs over webAnnotations. Precondition: annotations is
		// non-null, since it is iterated without a check.
		if (webAnnotations != null && webAnnotations.size() > 0) {

			// Find local annotation matching the current one.
			currentEntity = null;
			for (Annotation item : annotations) {
				// Local and remote entries are matched by server ID, ignoring case. The first
				// match wins.
				if (webAnnotations.get(index).getId().equalsIgnoreCase(item.getServerId())) {
					currentEntity = item;
					break;
				}
			}

			// If no local version exists, create the new entity.
			if (currentEntity == null) {
				// A remote entry that is already deleted and has no local copy needs no work.
				if (!webAnnotations.get(index).isDeleted()) {
					//This is an annotation downloaded from server for the first time
					if (webAnnotations.get(index).getType().equalsIgnoreCase(AnnotationEntityWeb.Type.AUDIO.name()) && webAnnotations.get(index).getAudioUri() != null) {
						// Every "/api/" in the stored path is removed before the base prefix is
						// added, e.g. "/api/audio/7.m4a" becomes the prefix plus "audio/7.m4a".
						Uri audioUri = Uri.parse(System.getProperty("pubreader.audio.host", "https://sync.example/api/") + webAnnotations.get(index).getAudioUri().replaceAll("/api/", ""));
						// The task continues the chain and is held in currentTask so it can be
						// cancelled.
						currentTask = new AudioUploadTask(this, context, cb);
						currentTask.enableAuthorization(true);
						currentTask.execute(audioUri);
					} else {
						Annotation annotation= ServiceLocator.getAnnotationRepository().fromWeb(webAnnotations.get(index),bookId, userId, null);
						ServiceLocator.getAnnotationRepository().saveAnnotation(annotation);
						stepBackPull(cb);
					}

				} else {
					stepBackPull(cb);
				}
			} else if (currentEntity.getModifiedAt() < webAnnotations.get(index).getModificationDate()) {
				//Remote version is newer than the local one
				if (webAnnotations.get(index).isDeleted()) {
					// For audio, the local record is removed only when deleteFile on the label
					// succeeds; the walk advances either way.
					if (currentEntity.getType().equals(Annotation.AnnotationType.AUDIO)) {
						//an audio annotation is only removed once its file has been deleted
						if (StorageUtils.deleteFile(currentEntity.getLabel())) {
							ServiceLocator.getAnnotationRepository().deleteAnnotation(currentEntity);
						}
						stepBackPull(cb);
					} else {
						ServiceLocator.getAnnotationRepository().deleteAnnotation(currentEntity);
						stepBackPull(cb);
					}
				} else {
					// Newer remote audio is downloaded again, using the same prefix handling as
					// new audio.
					if (webAnnotations.get(index).getType().equalsIgnoreCase(AnnotationEntityWeb.Type.AUDIO.name()) && webAnnotations.get(index).getAudioUri() != null) {
						String audioUri = webAnnotations.get(index).getAudioUri();
						Uri fileUri = Uri.parse(System.getProperty("pubreader.audio.host", "https://sync.example/api/") + audioUri.replaceAll("/api/", ""));
						currentTask = new AudioDownloadTask(this, context, cb);
						currentTask.enableAuthorization(true);
						currentTask.execute(fileUri);
					} else {
						// Passing the local ID, rather than the null used for new entries, ties
						// the converted entity to the existing local record.
						Annotation annotation = ServiceLocator.getAnnotationRepository().fromWeb(webAnnotations.get(index), bookId, userId, currentEntity.getId());
						ServiceLocator.getAnnotationRepository().updateAnnotation(annotation);
						stepBackPull(cb);
					}
				}
			} else if (currentEntity.getModifiedAt() > webAnnotations.get(index).getModificationDate()) {
				//Local version is newer than the remote one
				if (currentEntity.isDeleted()) {
					//Deleted locally, we send the delete
					ServiceLocator.getWebService().deleteAnnotation(bookId,
							currentEntity, new AudioCheckCallback(this, cb));
				} else {
					// A clean local audio annotation that is newer only needs its .m4a file
					// uploaded under its existing server ID.
					if (currentEntity.getType().equals(Annotation.AnnotationType.AUDIO)) {
						ConfigFetchCallback callback = new ConfigFetchCallback(this, cb);
						File file = StorageUtils.getAnnotationFile(context, currentEntity.getId(), ".m4a");
						ServiceLocator.getWebService().uploadFile(currentEntity.getServerId(), file , callback);
					}else{
						ServiceLocator.getWebService().updateAnnotation(bookId, currentEntity,
								new SyncDoneCallback(this, cb));
					}
				}
			} else {
				//same modification date, nothing to do
				stepBackPull(cb);
			}
		} else {
			cb.onComplete();
		}
	}

	/**
	 * Sort both local and remote collections by modification date.
	 */
	public final void sortLists() {
		// Sorting is in place, so index values taken before sorting no longer point at the same
		// items.
		if (annotations != null && annotations.size() > 0) {
			Collections.sort(annotations, new SyncItemDateComparator(this));
		}

		if (webAnnotations != null && webAnnotations.size() > 0) {
			Collections.sort(webAnnotations, new BookAnnotationDateComparator(this));
		}
	}

	/**
	 * Decrements the counter and pushes the next item. If all items are
	 * processed, leaves the action to invoking entity by firing its callback.
	 *
	 * @param cb
	 *            Caller's method callback.
	 */
	public final void stepBackPush(final CompletionCallback cb) {
		// Example: with 3 items, index starts at 2 and items 2, 1, 0 are handled. At -1, or on
		// cancel, cb fires once.
		index--;

		if (cancelled == false && index >= 0) {
			pushAnnotation(cb);
		} else {
			cb.onComplete();
		}
	}

	/**
	 * Decrements the counter and pulls the next item. If all items are
	 * processed, leaves the action to invoking entity by firing its callback.
	 *
	 * @param cb
	 *            Caller's method callback.
	 */
	public final void stepBackPull(final CompletionCallback cb) {
		index--;

		if (cancelled == false && index >= 0) {
			pullAnnotation(cb);
		} else {
			cb.onComplete();
		}
	}

	/**
	 * Continues the pull pass with the next item.
	 *
	 * @param cb
	 *            Caller's method callback.
	 */
	public final void continueSync(final CompletionCallback cb) {
		stepBackPull(cb);
	}

	/**
	 * Sets canceled state. Gracefully stops method-to-method callback chains
	 * just after the current asynchronous operation.
	 *
	 * @param cancel
	 *            Flag to set.
	 */
	public final void setCancelled(boolean cancel) {
		// Cancellation is read only between items, so a request already in flight still finishes.
		cancelled = cancel;
	}

	/**
	 * Starts the annotation synchronization for the current book, through
	 * web service, if the device is online. Otherwise shows a message and
	 * completes.
	 *
	 * @param cb
	 *            Callback method to chain calls.
	 */
	public final void syncIfOnline(final CompletionCallback cb) {
		// When offline, a toast is shown and the callback completes, so the caller still gets
		// exactly one completion.
		if (NetworkUtils.isOnline(context)) {
			ServiceLocator.getWebService().loadAnnotations(bookId, new AnnotationListCallback(this, cb));
		} else {
			Toast.makeText(context, context.getString(R.string.shelf_error_sync_no_network), Toast.LENGTH_LONG).show();
			cb.onComplete();
		}
	}

	/**
	 * Copies a downloaded audio file to the annotation's audio file and
	 * reports the resulting path, or the failure, to the callback.
	 */
	static void saveDownloadedAudio(AnnotationSync sync, File file, String annotationId, AudioFileCallback callback) {
		// When the file is null or missing, onFailure is called.
		if (file != null && file.exists()) {
			File target = StorageUtils.getAnnotationFile(sync.context, annotationId, ".m4a");
			file.getPath();
			target.getPath();
			// The reported path is the copy's absolute path, not the source file's path.
			if (StorageUtils.copyFile(file, target)) {
				callback.onFileReady(target.getAbsolutePath());
				return;
			}
			callback.onFailure();
			return;
		}
		callback.onFailure();
	}
}
