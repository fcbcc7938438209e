package fr.pelnodex.pubreader.presentation.view.adapter;

import androidx.a.a.q;

/**
 * Maps between positions and annotation ids through the adapter's current filtered list.
 */
public final class AnnotationKeyProvider extends q {

    private AnnotationAdapter adapter;

    public AnnotationKeyProvider(AnnotationAdapter adapter) {
        super(0);
        this.adapter = adapter;
    }

    @Override
    public final Object b(int position) {
        return adapter.getAnnotationIdAt(position);
    }

    @Override
    public final int a(Object key) {
        String id = (String) key;
        // An unknown id yields RecyclerView.NO_POSITION.
        return adapter.indexOfAnnotationId(id);
    }
}
