/*
 * Writes usage events as info-level logcat lines under one tag. Each method only joins its
 * arguments into a message, and no state is kept between calls.
 */
package fr.pelnodex.pubreader.analytics;

import android.util.Log;

/**
 * The app's event log. No analytics service is part of the app, so events go to logcat only.
 */
public class Analytics {

	private static final String TAG = "Analytics";

	public static void logEvent(String category, String action) {
		// Null arguments appear as the word null, since string concatenation never throws on them.
		Log.i(TAG, "event " + category + " " + action);
	}

	public static void logBook(String bookId) {
		Log.i(TAG, "book opened " + bookId);
	}

	public static void trackBookClosed(String bookId) {
		Log.i(TAG, "book closed " + bookId);
	}

	public static void trackResourceOpened(String type, String href) {
		Log.i(TAG, "resource opened " + type + " " + href);
	}

	public static void trackPage(String title, String idRef) {
		Log.i(TAG, "page " + title + " " + idRef);
	}
}
