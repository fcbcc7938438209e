/*
 * Works on Readium navigation trees by flattening them depth-first and matching nav points to
 * spine items. flatten lists every descendant in document order, and each lookup scans that list.
 * findPointByTitle turns a titled point into an open request. getPageListTitle and getTocTitle use
 * findElement to find the page-list or TOC entry that covers a spine item, and return "" when none
 * does.
 */
package fr.pelnodex.pubreader.storage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.reader.OpenPageRequest;

import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class NavigationUtils {
	
	private static final String TAG = "p";

	/**
	 * Returns a request for the first nav point in document order whose title equals the argument,
	 * with its content resolved against the table's source href; null when none matches.
	 */
	public static OpenPageRequest findPointByTitle(String title, NavigationTable table) {
		List<NavigationElement> elements = flatten(table, new ArrayList<NavigationElement>());
		for (NavigationElement navigationElement : elements) {
			if (navigationElement instanceof NavigationPoint && TextUtils.equals(navigationElement.getTitle(), title)) {
				return OpenPageRequest.fromHref(((NavigationPoint)navigationElement).getContent(), table.getSourceHref());
			}
		}
		return null;
	}

    public static String getPageListTitle(SpineItem item) {
        List<NavigationElement> list = flatten(ServiceLocator.getReaderManager().getPublication().getPackage().getPageList(), new ArrayList<NavigationElement>());
        NavigationElement element = findElement(list, ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItems(), item.getHref(), "");
        if (element == null) return "";
        else return element.getTitle();
    }

    public static String getTocTitle(SpineItem item) {
        List<NavigationElement> list = flatten(ServiceLocator.getReaderManager().getPublication().getPackage().getTableOfContents(), new ArrayList<NavigationElement>());
        NavigationElement element = findElement(list, ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItems(), item.getHref(), "");
        if (element == null) return "";
        else return element.getTitle();
    }

	/**
	 * Appends descendants in pre-order, each parent before its children, leaving out the element
	 * itself: a tree A(B(C), D) gives B, C, D.
	 */
	public static List<NavigationElement> flatten(NavigationElement element, List<NavigationElement> result) {
		List<NavigationElement> children = element.getChildren();
		for (NavigationElement navigationElement : children) {
			result.add(navigationElement);
			flatten(navigationElement, result);
		}
		return result;
	}

    /**
     * Finds the spine item whose href, without fragment, equals source, then walks back through
     * the spine. For each item it scans the flattened list from the end, so the last matching
     * point in document order wins. A spine item with no nav point of its own therefore takes the
     * entry of the nearest earlier item that has one. An empty source, or one not in the spine,
     * gives null.
     */
    private static NavigationElement findElement(List<NavigationElement> elements, List<SpineItem> spineItems, String source, String fragment) {
        if (TextUtils.isEmpty(source)) return null;
        int spineIndex = -1;
        for (int i = 0; i < spineItems.size(); i++) {
            if (spineItems.get(i).getHref().split("#")[0].equals(source)) {
                spineIndex = i;
                break;
            }
        }
        while (spineIndex >= 0) {
            SpineItem spineItem = spineItems.get(spineIndex);
            String itemHref = spineItem.getHref();
            for (int i=elements.size()-1; i >= 0; i--) {
                NavigationElement element = elements.get(i);
                if (element instanceof NavigationPoint) {
                    NavigationPoint point = (NavigationPoint)element;
                    String pointHref = point.getContent().split("#")[0];
                    if (TextUtils.isEmpty(fragment)) {
                        if (pointHref.equals(itemHref)) {
                            return element;
                        }
                    } else if (point.getContent().equals(itemHref + "#" + fragment)) {
                        return element;
                    }
                }
            }
            spineIndex--;
        }

        return null;
    }
}
