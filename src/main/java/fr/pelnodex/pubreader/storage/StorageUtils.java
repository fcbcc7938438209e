package fr.pelnodex.pubreader.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers on top of the book paths of StorageUtils3: free space, lookups inside an
 * unzipped book, copy and delete.
 */
public class StorageUtils extends StorageUtils3 {

	/**
	 * True when the app's external files volume has at least the given number of bytes free.
	 */
	public static boolean hasFreeSpace(Context context, long bytes) {
		File dir = context.getExternalFilesDir(null);
		return dir != null && dir.getUsableSpace() >= bytes;
	}

	/**
	 * Same as hasFreeSpace, with the size in KiB.
	 */
	public static boolean hasEnoughSpace(Context context, long kib) {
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
		File file = new File(rootDir, decode ? Uri.decode(path) : path);
		return file.exists() ? file : null;
	}

	public static boolean copyFile(File src, File dst) {
		try {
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
			return false;
		}
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}
}
