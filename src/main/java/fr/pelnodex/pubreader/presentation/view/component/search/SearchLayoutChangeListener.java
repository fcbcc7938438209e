package fr.pelnodex.pubreader.presentation.view.component.search;

import android.text.TextUtils;
import android.view.View;

/**
 * Refreshes the result popup when the layout changes while the drop down is
 * showing and the view is expanded
 *
 */
final class SearchLayoutChangeListener implements View.OnLayoutChangeListener {

    /**
     * The search view to hold
     */
    final SearchView searchView;

    SearchLayoutChangeListener(final SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {

        // Only acts while the drop down is showing and the view is expanded; other layout passes
        // are ignored.
        if (this.searchView.dropDownShowing && this.searchView.expanded) {

            // The popup is hidden before it is shown again so it is rebuilt against the new
            // layout.
            this.searchView.updateViewsVisibility(false);
            this.searchView.hideResultPopup();
            // Results are shown again only if the text still matches the query that produced them,
            // so stale results never come back.
            if (TextUtils.equals(this.searchView.queryEditText.getText(), this.searchView.resultQuery)) {
                this.searchView.showResultPopup();
            }

        }

    }

}
