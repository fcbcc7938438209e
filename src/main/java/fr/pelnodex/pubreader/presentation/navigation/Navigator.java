package fr.pelnodex.pubreader.presentation.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;

public class Navigator {
	private static final String TAG = "a";

	// The callers (ShelfManager) pass the book id first, then the user id.
	public static void openBookReader(String bookId, String userId, Context context) {
		if (context != null) {
			LocalBook userBook = ServiceLocator.getUserBookRepository().getUserBook(bookId, userId);

			File targetFile = StorageUtils.getBookEpubFile(context, userBook.getId());

			String lastOpenPageData = userBook.getLastOpenPageData();
			String idRef = "";
			String cfi = "";
			// Non-empty last open page data is parsed as JSON for the start position. On a parse
			// error the book opens with empty idRef and cfi.
			if (!TextUtils.isEmpty(lastOpenPageData)) {
				try {
					OpenPageRequest request = OpenPageRequest.fromJson(lastOpenPageData);
					idRef = request.idRef;
					cfi = request.cfi;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Intent i = ReaderActivity.createIntent(context, bookId, userId, targetFile.getPath(), idRef, cfi, "");
			// Reuses a ReaderActivity already on top instead of stacking another. setFlags also
			// replaces any flags createIntent set.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(i);
		}
	}

	/**
	 * Same as openBookReader, except the caller supplies the position (idref, folio, cfi) directly.
	 */
	public static void openBookReaderWithTitles(String bookId, String userId, String idRef, String folio, String cfi, Context context) {
		if (context != null) {
			LocalBook userBook = ServiceLocator.getUserBookRepository().getUserBook(bookId, userId);

			File targetFile = StorageUtils.getBookEpubFile(context, userBook.getId());
			// createIntent takes the cfi before the folio (ShelfManager.openBookById passes folio, cfi).
			Intent i = ReaderActivity.createIntent(context, bookId, userId, targetFile.getPath(), idRef, cfi, folio);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(i);
		}
	}

	public static void openWebsite(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);

			// Ensure scheme is set
			if (TextUtils.isEmpty(uri.getScheme())) {
				url = "http://" + url;
			}

			Intent settingsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(settingsIntent);
		} catch (ActivityNotFoundException exception) {
			// When no app can view the URL, nothing happens.
		}
	}

	public static boolean isMarketAvailable(Activity activity) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=" + Uri.encode("test")));

		PackageManager manager = activity.getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
		return infos.size() > 0;
	}

	public static void openMarketSearch(Context context, String query) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=" + Uri.encode(query)));
		// Throws ActivityNotFoundException when no app handles market links; isMarketAvailable can
		// be checked first.
		context.startActivity(intent);
	}
}
