/*
 * Reports which spine items are on screen. Each pagination entry's id reference is looked up in
 * the open publication's package, and the items are collected in entry order and passed to the
 * host in one call.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import java.util.ArrayList;
import java.util.List;

import fr.pelnodex.pubreader.analytics.Analytics;
import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.reader.TocEntry;
import fr.pelnodex.pubreader.storage.NavigationUtils;
import org.readium.sdk.android.SpineItem;

final class SpineItemsRunnable implements Runnable {
    final EpubReaderFragment.PageLoader pageLoader;

    SpineItemsRunnable(EpubReaderFragment.PageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public void run() {
        List<SpineItem> visibleSpineItems = new ArrayList<>();
        for (TocEntry entry : this.pageLoader.fragment.pagination.getEntries()) {
            SpineItem container = ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItem(entry.getIdRef());
            visibleSpineItems.add(container);
            // Page analytics are sent only when the fragment is not loading, so items shown during
            // loading are still listed to the host but not tracked.
            if (!this.pageLoader.fragment.isLoading) {
                Analytics.trackPage(NavigationUtils.getPageListTitle(container), entry.getIdRef());
            }
        }
        this.pageLoader.fragment.host.onCurrentSpineItemsChanged(visibleSpineItems);
    }
}
