/*
 * Answers three yes/no questions from a preference flag and from the .jdp listings of the two
 * import folders in StorageUtils.
 */
package fr.pelnodex.pubreader.storage;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Tells the splash screen where to import from.
 */
public class StorageHelper {

	/**
	 * True when the user chose the removable volume for imports (the storage question at start,
	 * or the settings).
	 */
	public static boolean usesAppStorage(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("storage_use_sdcard_for_import", false);
	}

	public static boolean hasAppStorageBooks(Context context) {
		// getImportJdpDir returns null when the removable volume is unreadable, and listJdpFiles
		// turns that into null, so the result is then false.
		return StorageUtils.hasJdpFiles(StorageUtils.getImportJdpDir(context));
	}

	public static boolean hasSdCardBooks() {
		// The public import_jdp folder on primary storage, checked without any context.
		return StorageUtils.hasJdpFiles(StorageUtils.getPublicImportDir());
	}
}
