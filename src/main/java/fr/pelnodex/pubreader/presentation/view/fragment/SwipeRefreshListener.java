/*
 * Turns a pull-to-refresh gesture into onLoadingChanged(true) on the fragment's listener; it does
 * not change the spinner itself.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ShelfFragment owner;

    SwipeRefreshListener(ShelfFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {
        owner.listener.onLoadingChanged(true);
    }
}
