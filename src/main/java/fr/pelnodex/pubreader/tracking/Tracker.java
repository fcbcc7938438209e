/*
 * Writes one info line to the Android log, tagged Tracker, with the type and id ref of each opened
 * article.
 */
package fr.pelnodex.pubreader.tracking;

import android.util.Log;

/**
 * Logs the articles opened from a page. Nothing is sent anywhere.
 */
public class Tracker {

	private static final String TAG = "Tracker";

	public static void trackArticle(String articleType, String idRef) {
		Log.i(TAG, "article opened " + articleType + " " + idRef);
	}
}
