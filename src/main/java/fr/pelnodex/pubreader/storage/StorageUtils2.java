package fr.pelnodex.pubreader.storage;

import android.content.Context;

import java.io.File;

/**
 * Lists the .jdp packages waiting in the import folders.
 */
public class StorageUtils2 {

	/**
	 * True when a removable volume is mounted, so the user can be asked which storage to import from.
	 */
	public static boolean hasSecondaryStorage(Context context) {
		return StorageUtils3.findExternalStorageRoot(context) != null;
	}

	/**
	 * The .jdp files of the public import_jdp folder, or null when it cannot be read.
	 */
	public static File[] listSdCardFiles() {
		return StorageUtils3.listJdpFiles(StorageUtils3.getPublicImportDir());
	}

	/**
	 * The .jdp files of the import_jdp folder on the removable volume, or null when there is none.
	 */
	public static File[] listAppStorageFiles(Context context) {
		return StorageUtils3.listJdpFiles(StorageUtils3.getImportJdpDir(context));
	}
}
