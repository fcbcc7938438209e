/*
 * Maps between adapter positions and annotation ids so the SelectionTracker can key selection by
 * id.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import androidx.recyclerview.selection.ItemKeyProvider;

public final class AnnotationKeyProvider extends ItemKeyProvider<String> {

    private AnnotationAdapter adapter;

    public AnnotationKeyProvider(AnnotationAdapter adapter) {
        // Scope 0 is SCOPE_MAPPED, meaning a key can be requested for any position, not only the
        // ones on screen.
        super(0);
        this.adapter = adapter;
    }

    @Override
    public final String getKey(int position) {
        return adapter.getAnnotationIdAt(position);
    }

    @Override
    public final int getPosition(String id) {
        // Returns NO_POSITION for ids no longer in the filtered list.
        return adapter.indexOfAnnotationId(id);
    }
}
