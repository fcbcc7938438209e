/*
 * Stops the pull-to-refresh gesture while any listed child is shown and can still scroll up.
 * canChildScrollUp looks up each id given to setSwipeableChildren and asks that view; with no ids
 * set, a pull always refreshes.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout around several scrolling children: the pull starts a refresh only when the
 * visible one among them is scrolled to its top.
 */
public class CustomSwipeToRefreshLayout extends SwipeRefreshLayout {

    /**
     * Starts empty, so canChildScrollUp returns false until ids are set.
     */
    private int[] swipeableChildren = new int[0];

    public CustomSwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setSwipeableChildren(int... ids) {
        // The array is stored as given; a later call replaces it.
        swipeableChildren = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        for (int id : swipeableChildren) {
            View child = findViewById(id);
            // -1 asks about upward scrolling; hidden children and ids not found are skipped.
            if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
