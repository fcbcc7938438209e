/*
 * Passes a click on the forward control to the owning ShelfFragment's listener through its
 * onForwardClicked callback.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener {
    final ShelfFragment fragment;

    ForwardClickListener(ShelfFragment shelfFragment) {
        this.fragment = shelfFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.listener.onForwardClicked();
    }
}
