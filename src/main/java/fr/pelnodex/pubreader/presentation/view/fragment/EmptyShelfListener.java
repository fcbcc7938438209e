/*
 * Implements ShelfFragment.ShelfListener with bodies that all do nothing, so it can be assigned
 * wherever such a listener is required but no callback should have an effect.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

final class EmptyShelfListener implements ShelfFragment.ShelfListener {
    EmptyShelfListener() {
    }

    @Override
    public final void registerSyncListener(ShelfActivity.SyncListener listener) {
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onForwardClicked() {
    }

    @Override
    public final void unregisterSyncListener() {
    }
}
