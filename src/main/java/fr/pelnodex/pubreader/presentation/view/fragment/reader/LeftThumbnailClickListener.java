/*
 * Opens the left page of a tapped thumbnail row. It finds the row entity from the position tag on
 * the clicked view, then asks the fragment's drawer callbacks to open that page through a request
 * built from its idref.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import fr.pelnodex.pubreader.data.entity.ThumbnailEntity;
import fr.pelnodex.pubreader.reader.OpenPageRequest;

final class LeftThumbnailClickListener implements View.OnClickListener {
    private final ThumbnailListFragment.ThumbnailAdapter adapter;

    LeftThumbnailClickListener(ThumbnailListFragment.ThumbnailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override public void onClick(View view) {
        ThumbnailListFragment fragment = adapter.getFragment();
        // The Integer tag is the row position that getView sets on every bind, so a recycled row
        // view still points at the row it now shows.
        ThumbnailEntity pageEntity = fragment.adapter.getEntity(((Integer) view.getTag()).intValue());
        if (pageEntity != null) {
            fragment.listener.onPageSelected(OpenPageRequest.fromIdRef(pageEntity.getLeftPage().getIdRef()));
        }
    }
}
