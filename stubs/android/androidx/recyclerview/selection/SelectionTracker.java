// Stand-in for recyclerview-selection (not published for the support library): keeps the selected keys of a support RecyclerView; a long press selects, a tap toggles while a selection is active.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class SelectionTracker<K> {

    private final String selectionId;
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final ItemDetailsLookup<K> detailsLookup;
    private final StorageStrategy<K> storage;
    private final SelectionPredicate<K> predicate;
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();

    SelectionTracker(Builder<K> builder) {
        selectionId = builder.selectionId;
        recyclerView = builder.recyclerView;
        keyProvider = builder.keyProvider;
        detailsLookup = builder.detailsLookup;
        storage = builder.storage;
        predicate = builder.predicate;
        recyclerView.addOnItemTouchListener(new TouchHandler());
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(K key) {
        return selection.contains(key);
    }

    public boolean select(K key) {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) {
            return false;
        }
        if (!predicate.canSelectMultiple()) {
            for (K other : new ArrayList<>(selection.keys)) {
                selection.keys.remove(other);
                itemChanged(other, false);
            }
        }
        selection.keys.add(key);
        itemChanged(key, true);
        selectionChanged();
        return true;
    }

    public boolean deselect(K key) {
        if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) {
            return false;
        }
        selection.keys.remove(key);
        itemChanged(key, false);
        selectionChanged();
        return true;
    }

    public boolean clearSelection() {
        if (selection.isEmpty()) {
            return false;
        }
        List<K> cleared = new ArrayList<>(selection.keys);
        selection.keys.clear();
        for (K key : cleared) {
            itemChanged(key, false);
        }
        selectionChanged();
        return true;
    }

    public void onSaveInstanceState(Bundle state) {
        if (!selection.isEmpty()) {
            state.putBundle(stateKey(), storage.asBundle(selection));
        }
    }

    public void onRestoreInstanceState(Bundle state) {
        Bundle saved = state == null ? null : state.getBundle(stateKey());
        Selection<K> restored = saved == null ? null : storage.asSelection(saved);
        // Unlike the library, which reports each restored key and then onSelectionRestored to its
        // observers, this adds the keys without calling any observer.
        if (restored != null) {
            // The adapter may hold no items yet: rows show the keys when they are next bound.
            selection.keys.addAll(restored.keys);
        }
    }

    private String stateKey() {
        return "androidx.recyclerview.selection:" + selectionId;
    }

    private void itemChanged(K key, boolean selected) {
        int position = keyProvider.getPosition(key);
        if (position != RecyclerView.NO_POSITION && recyclerView.getAdapter() != null) {
            // Rows are refreshed here with no payload, where the library passes
            // SelectionTracker.SELECTION_CHANGED_MARKER as the notifyItemChanged payload.
            recyclerView.getAdapter().notifyItemChanged(position);
        }
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onItemStateChanged(key, selected);
        }
    }

    private void selectionChanged() {
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged();
        }
    }

    private K keyUnder(MotionEvent e) {
        ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
        return details == null ? null : details.getSelectionKey();
    }

    /** Long press selects the item under the finger and keeps the rest of that gesture from the rows; a tap toggles an item while a selection exists. */
    private final class TouchHandler extends GestureDetector.SimpleOnGestureListener
            implements RecyclerView.OnItemTouchListener {

        private final GestureDetector detector = new GestureDetector(recyclerView.getContext(), this);
        private boolean longPressed;

        @Override
        public void onLongPress(MotionEvent e) {
            K key = keyUnder(e);
            if (key != null) {
                select(key);
                longPressed = true;
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            K key = keyUnder(e);
            if (!hasSelection() || key == null) {
                return false;
            }
            if (isSelected(key)) {
                deselect(key);
            } else {
                select(key);
            }
            return true;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                longPressed = false;
            }
            boolean handled = detector.onTouchEvent(e);
            return handled || longPressed;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            detector.onTouchEvent(e);
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                longPressed = false;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
        }
    }

    public abstract static class SelectionObserver<K> {

        public void onItemStateChanged(K key, boolean selected) {
        }

        public void onSelectionChanged() {
        }
    }

    public abstract static class SelectionPredicate<K> {

        public abstract boolean canSetStateForKey(K key, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public static final class Builder<K> {

        final String selectionId;
        final RecyclerView recyclerView;
        final ItemKeyProvider<K> keyProvider;
        final ItemDetailsLookup<K> detailsLookup;
        final StorageStrategy<K> storage;
        SelectionPredicate<K> predicate = SelectionPredicates.createSelectAnything();

        /**
         * No argument is checked here; the library's Builder rejects a null or blank selection id
         * and a RecyclerView that has no adapter.
         */
        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            return new SelectionTracker<>(this);
        }
    }
}
