/*
 * Opens or closes one slideshow group through the adapter's RecyclerViewExpandableItemManager when
 * its row is clicked. The group position is captured when the row is bound. The click is ignored
 * when the view is no longer inside a RecyclerView or its holder has no adapter position.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Toggle expand
 */
final class ToggleExpandListener implements View.OnClickListener {
    final SlideshowAdapter adapter;
    final int position;
    ToggleExpandListener(SlideshowAdapter adapter, int groupPosition) {
        this.adapter = adapter;
        this.position = groupPosition;
    }

    @Override public final void onClick(View v) {
        RecyclerView recyclerView = com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getParentRecyclerView(v);
        RecyclerView.ViewHolder vh = recyclerView == null ? null : recyclerView.findContainingViewHolder(v);
        // -1 is RecyclerView.NO_POSITION, which a holder reports while it is being removed or
        // before a layout pass.
        if (vh == null || vh.getAdapterPosition() == -1) {
            return;
        }
        final boolean expanded = this.adapter.expandManager.isGroupExpanded(this.position);
        if (expanded) {
            this.adapter.expandManager.collapseGroup(this.position);
        } else {
            this.adapter.expandManager.expandGroup(this.position);
        }

    }
}
