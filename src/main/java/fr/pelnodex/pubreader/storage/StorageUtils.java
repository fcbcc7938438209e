/*
 * Builds a fixed layout under the app's external files directory: each book lives in
 * epubs/<masterBookId>/ with its .jdp, .epub, search index, thumbnails and unzipped resources,
 * while annotations, downloads and tmp sit in sibling folders. getExternalFilesDir creates these
 * top-level folders, but the per-book paths are only built, not created. Imports come either from
 * the public import_jdp folder or from import_jdp on a removable volume found by
 * findExternalStorageRoot; listJdpFiles returns null for an unusable folder and an empty array for
 * an empty one, and the has* helpers rely on that difference.
 */
package fr.pelnodex.pubreader.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import fr.pelnodex.pubreader.business.SearchIndex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Path helpers for book, annotation, download, cache and import files, mostly under the
 * app-specific directories on primary external storage.
 * <p>
 * Lists the .jdp packages waiting in the import folders.
 * <p>
 * File helpers on top of the book paths: free space, lookups inside an
 * unzipped book, copy and delete.
 */
public class StorageUtils {

	private static final String TAG = "u";

	/**
	 * Returns the root of a removable storage (or of one listed in SECONDARY_STORAGE),
	 * or null if none is found.
	 */
	public static File findExternalStorageRoot(Context context) {

		// May be unset, in which case only the removable test below can match.
		String secondaryStoragesVariable = System.getenv("SECONDARY_STORAGE");

		// Entries can be null for volumes that are currently unavailable, so they are skipped.
		for (File root : context.getExternalFilesDirs(null)) {
			if (root == null) {
				continue;
			}

			// Cuts the app-specific suffix to get the volume root, e.g.
			// "/storage/sdcard1/Android/data/x/files" gives "/storage/sdcard1".
			String path = root.getPath().split("/Android")[0];

			// The removable test only runs on API 21 and up; older releases rely on the variable
			// alone. That check is a substring match against the whole variable.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(root)) || !(secondaryStoragesVariable == null) && secondaryStoragesVariable.contains(path)) {
				// The first matching volume wins, in the order the system lists them.
				return new File(path);
			}
		}

		// No volume was removable or named in the variable.
		return null;
	}

	private static boolean isStorageReadable(Context context) {
		File storageRoot = findExternalStorageRoot(context);
		// Only the volume root is checked for existence and read access.
		return (storageRoot != null && storageRoot.exists() && storageRoot.canRead());
	}

	/**
	 * Runs the volume search again on each call; it is not cached.
	 */
	private static File getStorageRoot(Context context) {
		return findExternalStorageRoot(context);
	}

	/**
	 * getExternalFilesDir creates the directory if needed and may return null when shared storage
	 * is unavailable.
	 */
	private static File getExternalFilesSubdir(Context context, String subdir) {
		PreferenceManager.getDefaultSharedPreferences(context);
		return context.getExternalFilesDir(subdir);
	}

	/**
	 * Returns the directory root that holds the .jdp, the .epub, thumbnails.zip
	 * and other subfolders.
	 *
	 * @param context context
	 * @param masterBookId masterBookId
	 * @return directory root
	 */
	public static File getEpubDir(Context context, String masterBookId) {
		// Not created here. For masterBookId "42" this is ".../files/epubs/42".
		return new File(getExternalFilesSubdir(context, "epubs").getAbsolutePath() + "/" + masterBookId);
	}

	public static File getBookJdpFile(Context context, String masterBookId) {
		// The file name repeats the id, e.g. ".../epubs/42/42.jdp".
		return new File(getEpubDir(context, masterBookId).getAbsolutePath() + "/" + masterBookId + ".jdp");
	}

	public static File getBookEpubFile(Context context, String masterBookId) {
		return new File(getEpubDir(context, masterBookId).getAbsolutePath() + "/" + masterBookId + ".epub");
	}

	/**
	 * The file name comes from SearchIndex.indexName and sits beside the book's .jdp and .epub.
	 */
	public static File getSearchIndexFile(Context context, String masterBookId) {
		return new File(getEpubDir(context, masterBookId).getAbsolutePath() + "/" + SearchIndex.indexName());
	}

	/**
	 * The zip file and the thumbnails folder are separate paths in the same book folder.
	 */
	public static File getThumbnailsZipFile(Context context, String masterBookId) {
		return new File(getEpubDir(context, masterBookId).getAbsolutePath() + "/thumbnails.zip");
	}

	public static File getThumbnailsDir(Context context, String masterBookId) {
		return new File(getEpubDir(context, masterBookId).getAbsolutePath() + "/thumbnails");
	}

	public static File getResourcesDir(Context context, String masterBookId) {
		return new File(getEpubDir(context, masterBookId).getAbsolutePath() + "/resources");
	}

	/**
	 * ext is appended as given, so it must carry its own dot, e.g. ".m4a".
	 */
	public static File getAnnotationFile(Context context, String id, String ext) {
		return new File(getExternalFilesSubdir(context, "annotations").getAbsolutePath() + "/" + id + ext);
	}

	/**
	 * The same path as getAnnotationFile, returned as a string.
	 */
	public static String getAnnotationPath(Context context, String id, String ext) {
		return getExternalFilesSubdir(context, "annotations").getAbsolutePath() + "/" + id + ext;
	}

	/**
	 * Shared by all callers and only read or written inside the synchronized newDownloadFile.
	 */
	private static long lastDownloadTimestamp;

	public static synchronized File newDownloadFile(Context context) {
		File downloadsDir = getExternalFilesSubdir(context, "downloads");
		// Named after the current time in milliseconds, or one past the last name given, so that
		// downloads started in the same millisecond (several books at once) get their own files.
		// Nothing is created.
		final long timestamp = lastDownloadTimestamp = Math.max(System.currentTimeMillis(), lastDownloadTimestamp + 1);
		// For example, with the clock at 1000 and the last name 1000, the new name is 1001.
		return new File(downloadsDir.getAbsolutePath() + "/" + timestamp);
	}

	public static File getTmpDir(Context context) {
		// The tmp folder is created by getExternalFilesDir; createHeaderEpub still calls mkdirs on
		// it.
		return getExternalFilesSubdir(context, "tmp");
	}

	/**
	 * Empties the directory but keeps it. Does nothing when dir is not a directory.
	 */
	public static void deleteContentsRecursively(File dir) {
		if (dir.isDirectory()) {
			for (File f : dir.listFiles()) {
				deleteRecursively(f);
			}
		}
	}

	/**
	 * Children go first because deleting a non-empty directory fails. Failed deletes are not
	 * reported.
	 */
	private static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				deleteRecursively(f);
			}
		}
		file.delete();
	}

	/**
	 *
	 * @return /sdcard_root_folder/import_jdp
	 */
	public static File getPublicImportDir() {
		// This is a public directory, not an app-specific one, and it is not created here.
		return Environment.getExternalStoragePublicDirectory("import_jdp");
	}

	/**
	 *
	 * @param context context
	 * @return import_jdp folder on the removable storage, or null if it cannot be read
	 */
	public static File getImportJdpDir(Context context) {
		// Only the volume root is checked. The returned import_jdp folder may not exist.
		if (isStorageReadable(context)) {
			File dir = new File(getStorageRoot(context), "import_jdp");
			return dir;
		} else {
			return null;
		}
	}

	public static File getCacheSubdir(Context context, String name) {
		// From API 21 on this is internal cache storage, so the folder does not depend on shared
		// storage being mounted.
		File cacheDir = null;
		// From API 21 the internal cache is used. Before that the external cache is used, which
		// can be null when storage is unavailable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cacheDir = context.getCacheDir();
		} else {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir != null) {
			File subCacheDir = new File(cacheDir, name);
			// The mkdirs result is not checked, so the directory is returned even if creation
			// failed.
			subCacheDir.mkdirs();
			return subCacheDir;
		} else {
			return null;
		}
	}

	public static void clearCacheSubdir(Context context, String name) {
		// getCacheSubdir creates the folder, so exists() is normally true and the folder is then
		// removed.
		File subDir = getCacheSubdir(context, name);
		if (subDir != null && subDir.exists()) {
			// Removes the subdirectory itself, unlike deleteContentsRecursively.
			deleteRecursively(subDir);
		}
	}

	public static File[] listJdpFiles(File dir) {
		// null means the directory is unusable; an empty array means it was readable but held no
		// .jdp file.
		if (dir != null && dir.exists() && dir.isDirectory() && dir.canRead()) {
			// JdpFileFilter chooses which entries count as import packages.
			return dir.listFiles(new JdpFileFilter());
		} else {
			return null;
		}
	}

	public static boolean hasJdpFiles(File dir) {
		File[] files = listJdpFiles(dir);
		// A null listing and an empty one both give false.
		return (files != null && files.length > 0);
	}

	/**
	 * True when the app's external files volume has at least the given number of bytes free.
	 */
	public static boolean hasFreeSpace(Context context, long bytes) {
		// getUsableSpace counts only the bytes this app can actually use on that volume.
		File dir = context.getExternalFilesDir(null);
		return dir != null && dir.getUsableSpace() >= bytes;
	}

	/**
	 * Same as hasFreeSpace, with the size in KiB.
	 */
	public static boolean hasEnoughSpace(Context context, long kib) {
		// 2048 KiB is checked as 2097152 bytes.
		return hasFreeSpace(context, kib * 1024);
	}

	/**
	 * The file at path under rootDir, or null when it does not exist. Paths taken from hrefs are
	 * URL-encoded ("a%20b.xhtml"), so they are decoded first.
	 */
	public static File findFile(String rootDir, String path) {
		return findFile(rootDir, path, true);
	}

	public static File findFile(String rootDir, String path, boolean decode) {
		// Uri.decode turns "a%20b.xhtml" into "a b.xhtml" before the file is resolved under
		// rootDir.
		File file = new File(rootDir, decode ? Uri.decode(path) : path);
		return file.exists() ? file : null;
	}

	public static boolean copyFile(File src, File dst) {
		try {
			// A missing source throws FileNotFoundException, which is caught here and returned as
			// false.
			return copy(new FileInputStream(src), dst);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes what in holds into dst, then closes in. False when reading or writing fails.
	 */
	public static boolean copy(InputStream in, File dst) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			// Copies in 8 KiB chunks, so the whole file is never held in memory.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// The input stream is closed on failure as well, so callers hand over ownership of
				// it.
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when no file is left at path afterwards, including when there was none.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			// A null path counts as failure, not as "nothing left".
			return false;
		}
		File file = new File(path);
		// Returns true for a path that never existed, and false only when delete fails.
		return !file.exists() || file.delete();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * True when a removable volume is mounted, so the user can be asked which storage to import from.
	 */
	public static boolean hasSecondaryStorage(Context context) {
		// Runs the full volume search each time it is called.
		return findExternalStorageRoot(context) != null;
	}

	/**
	 * The .jdp files of the public import_jdp folder, or null when it cannot be read.
	 */
	public static File[] listSdCardFiles() {
		// Same as listJdpFiles on getPublicImportDir, including the null-versus-empty distinction.
		return listJdpFiles(getPublicImportDir());
	}

	/**
	 * The .jdp files of the import_jdp folder on the removable volume, or null when there is none.
	 */
	public static File[] listAppStorageFiles(Context context) {
		// getImportJdpDir gives null when the volume is unreadable, which listJdpFiles passes
		// through as null.
		return listJdpFiles(getImportJdpDir(context));
	}
}
