/*
 * Checks which import folders and .jdp packages StorageUtils lists and StorageHelper reports. The
 * first test uses the public import folder, where only visible .jdp files count. The second test
 * marks the app's external files folder as removable, creates the import_jdp folder next to its
 * Android path, and turns on the "storage_use_sdcard_for_import" preference.
 */
package fr.pelnodex.pubreader.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ImportFoldersTest {

	@Test
	public void publicFolderListsOnlyJdpPackages() throws IOException {
		File dir = StorageUtils.getPublicImportDir();
		assertFalse(StorageHelper.hasSdCardBooks());

		dir.mkdirs();
		File book = new File(dir, "42.jdp");
		book.createNewFile();
		new File(dir, "notes.txt").createNewFile();
		// Neither notes.txt, which has another extension, nor .hidden.jdp, which starts with a
		// dot, is listed.
		new File(dir, ".hidden.jdp").createNewFile();

		assertArrayEquals(new File[] {book}, StorageUtils.listSdCardFiles());
		assertTrue(StorageHelper.hasSdCardBooks());
	}

	@Test
	public void removableVolumeIsUsedOnlyWhenPresentAndChosen() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(StorageUtils.hasSecondaryStorage(context));
		// With no secondary storage the list is null, not an empty array.
		assertNull(StorageUtils.listAppStorageFiles(context));
		assertFalse(StorageHelper.usesAppStorage(context));

		File appDir = context.getExternalFilesDirs(null)[0];
		ShadowEnvironment.setExternalStorageRemovable(appDir, true);
		// The import folder sits at the volume's root: the app folder's path is cut before
		// "/Android" and "import_jdp" is added.
		File dir = new File(appDir.getPath().split("/Android")[0], "import_jdp");
		dir.mkdirs();
		new File(dir, "7.jdp").createNewFile();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("storage_use_sdcard_for_import", true).commit();

		assertTrue(StorageUtils.hasSecondaryStorage(context));
		assertEquals(1, StorageUtils.listAppStorageFiles(context).length);
		assertTrue(StorageHelper.hasAppStorageBooks(context));
		assertTrue(StorageHelper.usesAppStorage(context));
	}
}
