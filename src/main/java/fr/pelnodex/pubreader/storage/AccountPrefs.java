/*
 * Reads and writes a single string preference, the sync account name, in the default
 * SharedPreferences; getPrefix turns a missing name into an empty string so callers can always
 * concatenate it into keys.
 */
package fr.pelnodex.pubreader.storage;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The account chosen for sync, kept in the default preferences.
 */
public class AccountPrefs {

	private static final String KEY_ACCOUNT_NAME = "account_name";

	/**
	 * The name of the sync account, or null when none was stored.
	 */
	public static String getAccountName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_ACCOUNT_NAME, null);
	}

	public static void setAccountName(Context context, String accountName) {
		// apply updates the in-memory preferences at once and writes to disk in the background; a
		// null name removes the key, so getAccountName returns null again.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_ACCOUNT_NAME, accountName).apply();
	}

	/**
	 * Prefix of the keys that tie a record to the account: the account name, "" when none.
	 */
	public static String getPrefix(Context context) {
		String accountName = getAccountName(context);
		return accountName != null ? accountName : "";
	}
}
