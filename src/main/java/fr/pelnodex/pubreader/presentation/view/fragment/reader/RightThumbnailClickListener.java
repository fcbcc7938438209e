/*
 * Opens the right page of a tapped thumbnail row. It reads the row position from the clicked
 * view's tag, looks up that row's entity through the fragment's adapter, and sends the right
 * page's idref to the drawer callbacks.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import fr.pelnodex.pubreader.data.entity.ThumbnailEntity;
import fr.pelnodex.pubreader.reader.OpenPageRequest;

final class RightThumbnailClickListener implements View.OnClickListener {
    private final ThumbnailListFragment.ThumbnailAdapter adapter;

    RightThumbnailClickListener(ThumbnailListFragment.ThumbnailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override public void onClick(View view) {
        ThumbnailListFragment fragment = adapter.getFragment();
        // The tag is reset on every bind in getView, so a recycled row view reports the row it
        // currently shows.
        ThumbnailEntity pageEntity = fragment.adapter.getEntity(((Integer) view.getTag()).intValue());
        if (pageEntity != null) {
            fragment.listener.onPageSelected(OpenPageRequest.fromIdRef(pageEntity.getRightPage().getIdRef()));
        }
    }
}
