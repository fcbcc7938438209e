/*
 * Builds DownloadManager requests and reads one row per download id. Each read opens a cursor
 * filtered by that id, takes the first row if there is one, and closes the cursor before
 * returning, so a download id that is unknown or was removed gives the default value (0 or -1)
 * rather than an error. getStatus and getReason share getInt; getProgress reads two byte counts.
 */
package fr.pelnodex.pubreader.storage;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * DownloadManager requests and queries, as DownloadService makes them.
 */
public class DownloadUtils {

	/**
	 * A request over mobile or Wi-Fi from src into the file dst.
	 */
	public static DownloadManager.Request createRequest(Uri src, Uri dst, boolean allowRoaming, boolean visible) {
		DownloadManager.Request request = new DownloadManager.Request(src);
		// The network flags are ORed together, so the download may use either network.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(allowRoaming);
		request.setVisibleInDownloadsUi(visible);
		// The notification follows the same flag as the Downloads UI entry: both shown or both
		// hidden.
		request.setNotificationVisibility(visible ? DownloadManager.Request.VISIBILITY_VISIBLE
				: DownloadManager.Request.VISIBILITY_HIDDEN);
		request.setDestinationUri(dst);
		return request;
	}

	/**
	 * Percent downloaded, 0 when the id has no row.
	 */
	public static float getProgress(DownloadManager downloadManager, long downloadId) {
		float progress = 0;
		Cursor cursor = query(downloadManager, downloadId);
		if (cursor.moveToFirst()) {
			long downloadedSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			// The division is done in float before scaling, so 512 of 2048 bytes gives 25.0 rather
			// than 0.
			progress = (float) downloadedSoFar / totalSize * 100;
		}
		// Closed whether or not a row was found.
		cursor.close();
		return progress;
	}

	/**
	 * A DownloadManager.STATUS_* value, -1 when the id has no row.
	 */
	public static int getStatus(DownloadManager downloadManager, long downloadId) {
		return getInt(downloadManager, downloadId, DownloadManager.COLUMN_STATUS);
	}

	/**
	 * A DownloadManager.ERROR_* or PAUSED_* value, -1 when the id has no row.
	 */
	public static int getReason(DownloadManager downloadManager, long downloadId) {
		return getInt(downloadManager, downloadId, DownloadManager.COLUMN_REASON);
	}

	private static int getInt(DownloadManager downloadManager, long downloadId, String column) {
		// -1 is returned when the cursor has no row.
		int value = -1;
		Cursor cursor = query(downloadManager, downloadId);
		if (cursor.moveToFirst()) {
			value = cursor.getInt(cursor.getColumnIndex(column));
		}
		cursor.close();
		return value;
	}

	private static Cursor query(DownloadManager downloadManager, long downloadId) {
		DownloadManager.Query query = new DownloadManager.Query();
		// Filtering by id yields at most one row.
		query.setFilterById(downloadId);
		return downloadManager.query(query);
	}
}
