/*
 * Locates a spine item for an open request, matching first on idRef and otherwise on the request
 * href resolved against its base href.
 */
package fr.pelnodex.pubreader.storage;

import android.text.TextUtils;

import java.util.List;

import fr.pelnodex.pubreader.reader.OpenPageRequest;

import org.readium.sdk.android.SpineItem;

/**
 * Utility class to match spine items.
 */
public class SpineMatcher {

	private static final String TAG = "t";

	/**
	 * Checks each spine item in order: an equal idRef wins, otherwise the href, resolved against
	 * the folder of baseHref, must equal the item's href. For example, baseHref "text/ch1.xhtml"
	 * with href "../img/p.xhtml" gives "img/p.xhtml". With an empty baseHref the href is compared
	 * as given.
	 */
	public static SpineItem findByIdRefOrHref(OpenPageRequest openPageRequest, List<SpineItem> spineItems) {
		for (SpineItem spineItem : spineItems) {
			if (TextUtils.equals(openPageRequest.idRef, spineItem.getIdRef())) {
				return spineItem;
			} else {
				String href = openPageRequest.href;
				String baseHref = openPageRequest.baseHref;
				if (!TextUtils.isEmpty(baseHref)) {
					// Resolve the relative href against the directory of the base href
					List<String> baseHrefChunks = ListUtils.toList(baseHref.split("/"));
					baseHrefChunks.remove(baseHrefChunks.size() - 1);
					List<String> hrefChunks = ListUtils.toList(href.split("/"));
					// Each leading ".." drops one base folder, stopping once no folder is left.
					while (baseHrefChunks.size() > 0 && hrefChunks.get(0).equals("..")) {
						baseHrefChunks.remove(baseHrefChunks.size() - 1);
						hrefChunks.remove(0);
					}
					baseHrefChunks.addAll(hrefChunks);
					href = TextUtils.join("/", baseHrefChunks);
				}
				if (TextUtils.equals(href, spineItem.getHref())) {
					return spineItem;
				}
			}
		}
		return null;
	}

    public static SpineItem findByHref(String href, List<SpineItem> spineItems) {
        for (SpineItem spineItem : spineItems) {
            if (TextUtils.equals(href, spineItem.getHref())) {
                return spineItem;
            }
        }
        return null;
    }
}
