package fr.pelnodex.pubreader.storage;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Utility class for access to Network.
 */
public final class NetworkUtils {

	/**
	 * Determines if there is an active internet connection.
	 * 
	 * @param context
	 *            the current context
	 * @return the online state
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connecting counts as online. With no active network, getActiveNetworkInfo returns null,
		// which reads as offline.
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
				.isConnectedOrConnecting());
	}

}
