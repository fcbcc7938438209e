/*
 * Formats dates with a given pattern, and turns metadata values into the user's date format when
 * one of two strict patterns matches the whole value. Parsers are created on each call, never
 * shared.
 */
package fr.pelnodex.pubreader.storage;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

	/**
	 * Date forms found in book metadata: the back office's, then a plain date.
	 */
	private static final String[] METADATA_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ssz", "yyyy-MM-dd"};

	public static String format(String pattern, Date date) {
		// A new SimpleDateFormat on each call, because instances are not safe to share between
		// threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * A metadata value that is a date is shown in the user's date format; any other value is
	 * returned as it is.
	 */
	public static String format(Context context, String value) {
		for (int i = 0; value != null && i < METADATA_PATTERNS.length; i++) {
			// Locale.US makes the zone text read by "z" parse the same way whatever the device
			// language is.
			SimpleDateFormat parser = new SimpleDateFormat(METADATA_PATTERNS[i], Locale.US);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// over into the next year.
			parser.setLenient(false);
			// The whole value must be the date, not only its start.
			ParsePosition position = new ParsePosition(0);
			Date date = parser.parse(value, position);
			if (date != null && position.getIndex() == value.length()) {
				// The output uses the system's short date format for the user's locale and
				// settings.
				return android.text.format.DateFormat.getDateFormat(context).format(date);
			}
		}
		// Reached when no pattern matched, and also for a null value, which the loop condition
		// skips.
		return value;
	}
}
