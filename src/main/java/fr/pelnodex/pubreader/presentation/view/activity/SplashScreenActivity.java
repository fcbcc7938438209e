/*
 * Entry screen that logs a launch event, then sends the user to a book import or to the shelf. An
 * intent whose data host is importSD goes straight to the import check; any other start runs a
 * SplashThread on this activity. startImportOrShelf and postSplashCallback are static helpers for
 * that flow, the second posting a StorageDialogRunnable to the UI thread. launchShelf finishes
 * this activity and opens the shelf with the same intent data.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.analytics.Analytics;
import fr.pelnodex.pubreader.storage.StorageHelper;

/**
 * A class to handle splash screen view
 */
public class SplashScreenActivity extends FragmentActivity {

	private static final String LOG_TAG = "SplashScreenActivity";

	SharedPreferences preferences;


	// Handles splash screen callback
	interface SplashCallback {
		void onSplashFinished();
	}

	protected int splashDelay = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);

		Analytics.logEvent("application", "launch_application");

		// Get SharedPreferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Uri data = getIntent().getData();
		// TextUtils.equals accepts a null host, so a data URI with no host simply takes the splash
		// path.
		if (data != null && TextUtils.equals(data.getHost(), "importSD")) {
			// Books in app storage are checked before the SD card, and when neither has books the
			// shelf opens at once.
			if (StorageHelper.hasAppStorageBooks(this.getApplicationContext())) {
				ImportActivity.startImportFromAppStorage(this);
			} else if (StorageHelper.hasSdCardBooks()) {
				ImportActivity.startImportFromSdCard(this);
			} else {
				launchShelf();
			}
		} else {
			SplashThread splashThread = new SplashThread(this);
			splashThread.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Any result for request code 100 opens the shelf, whatever the result code; other
			// request codes are ignored.
			case 100:
				launchShelf();
				break;
		}
	}

	/**
	 * Launch shelf activity and finish splash activity
	 */
	final void launchShelf() {
		// finish() only marks the activity to close after this method returns, so the shelf is
		// still started below.
		finish();

		Log.d(LOG_TAG, "Intent data : " + getIntent().getData());
		Uri data = getIntent().getData();

		Intent intent = ShelfActivity.createIntent(this);
		if (data != null) {
			// Forwarding the launch URI hands the same link on to the shelf.
			intent.setData(data);
		}

		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reinflating the layout picks resources for the new configuration, since the activity is
		// not recreated when this callback is called.
		setContentView(R.layout.activity_splash_screen);
	}

	/**
	 * Starts the matching import, or the shelf when there is nothing to import.
	 */
	static void startImportOrShelf(SplashScreenActivity activity) {
		// Unlike the importSD path in onCreate, the app-storage setting decides first, and when
		// the app uses its own storage the SD card is never checked.
		if (StorageHelper.usesAppStorage(activity.getApplicationContext())) {
			if (StorageHelper.hasAppStorageBooks(activity.getApplicationContext())) {
				ImportActivity.startImportFromAppStorage(activity);
			} else {
				activity.launchShelf();
			}
		} else if (StorageHelper.hasSdCardBooks()) {
			ImportActivity.startImportFromSdCard(activity);
		} else {
			activity.launchShelf();
		}
	}

	/**
	 * runOnUiThread runs the runnable at once when already on the UI thread and queues it
	 * otherwise, so this can be called from a background thread.
	 */
	static void postSplashCallback(SplashScreenActivity activity, SplashCallback callback) {
		activity.runOnUiThread(new StorageDialogRunnable(activity, callback));
	}
}
