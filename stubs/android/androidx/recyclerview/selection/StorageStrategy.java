// Stand-in for recyclerview-selection (not published for the support library): writes selected keys to a Bundle and reads them back.
package androidx.recyclerview.selection;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class StorageStrategy<K> {

    abstract Bundle asBundle(Selection<K> selection);

    abstract Selection<K> asSelection(Bundle state);

    public static StorageStrategy<String> createStringStorage() {
        return new StringStorage();
    }

    private static final class StringStorage extends StorageStrategy<String> {
        private static final String KEYS = "androidx.recyclerview.selection.entries";

        @Override
        Bundle asBundle(Selection<String> selection) {
            Bundle bundle = new Bundle();
            // Only the keys are stored; the library also stores their type and gives null on
            // reading a mismatched type.
            bundle.putStringArrayList(KEYS, new ArrayList<>(selection.keys));
            return bundle;
        }

        @Override
        Selection<String> asSelection(Bundle state) {
            ArrayList<String> keys = state.getStringArrayList(KEYS);
            if (keys == null) {
                return null;
            }
            Selection<String> selection = new Selection<>();
            selection.keys.addAll(keys);
            return selection;
        }
    }
}
