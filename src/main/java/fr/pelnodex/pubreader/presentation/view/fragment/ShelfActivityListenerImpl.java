/*
 * Ties the activity's sync events to the shelf screen: start turns on the refresh spinner and
 * redraws all rows, stop turns it off and reloads the shelf through the manager, and failure only
 * turns the spinner off, leaving shelf data as it was.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import fr.pelnodex.pubreader.business.ads.AdSlideshow;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

final class ShelfActivityListenerImpl implements ShelfActivity.SyncListener {
    final ShelfFragment owner;

    ShelfActivityListenerImpl(ShelfFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onSyncStart() {
        this.owner.swipeRefresh.setRefreshing(true);

        this.owner.shelfAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onSyncStop() {
        this.owner.swipeRefresh.setRefreshing(false);
        this.owner.bookCollection.reloadShelf();

        AdSlideshow.isEnabled();
    }

    @Override
    public final void onSyncFail() {
        this.owner.swipeRefresh.setRefreshing(false);
    }
}
