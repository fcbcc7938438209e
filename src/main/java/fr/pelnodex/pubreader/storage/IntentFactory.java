/*
 * Converts between an Intent and a Bundle by laying the extras flat and storing the data URI under
 * one reserved key, so toBundle followed by toIntent gives back the data and extras. The aliases
 * toArguments, fromBundle and createBrowserIntent only forward. It also builds view and email
 * intents.
 */
package fr.pelnodex.pubreader.storage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the app's outgoing intents, and turns an Intent into fragment arguments and back: the
 * extras lie flat in the Bundle and the data URI under "_uri", as DrawerMenuActivity writes them.
 */
public class IntentFactory {

	private static final String KEY_URI = "_uri";

	public static Bundle toBundle(Intent intent) {
		Bundle bundle = new Bundle();
		if (intent != null) {
			if (intent.getData() != null) {
				bundle.putParcelable(KEY_URI, intent.getData());
			}
			if (intent.getExtras() != null) {
				// Copied after the URI, so an extra that uses the reserved key itself overwrites
				// the data URI.
				bundle.putAll(intent.getExtras());
			}
		}
		return bundle;
	}

	public static Bundle toArguments(Intent intent) {
		return toBundle(intent);
	}

	/**
	 * The Intent that toBundle turned into arguments; an empty Intent for null arguments.
	 */
	public static Intent toIntent(Bundle bundle) {
		Intent intent = new Intent();
		if (bundle != null) {
			// Works on a copy, so removing the reserved key does not change the caller's
			// arguments.
			Bundle extras = new Bundle(bundle);
			Uri data = extras.getParcelable(KEY_URI);
			if (data != null) {
				intent.setData(data);
			}
			// Removed so the URI is not also passed on as an extra.
			extras.remove(KEY_URI);
			intent.putExtras(extras);
		}
		return intent;
	}

	public static Intent fromBundle(Bundle bundle) {
		return toIntent(bundle);
	}

	public static Intent createViewIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	public static Intent createBrowserIntent(String url) {
		return createViewIntent(url);
	}

	public static Intent createEmailIntent(String to, String subject, String body) {
		// An ACTION_SENDTO with a bare "mailto:" URI limits the choice to email apps; the
		// recipient goes in EXTRA_EMAIL as an array.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}
}
