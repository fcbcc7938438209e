// Stand-in for recyclerview-selection (not published for the support library): maps adapter positions to selection keys.
package androidx.recyclerview.selection;

/**
 * The constructor's scope is neither checked nor kept here, unlike the library, which rejects
 * unknown scopes and stores the one given.
 */
public abstract class ItemKeyProvider<K> {

    /** scope 0 (mapped): keys are looked up through the adapter on each call. */
    protected ItemKeyProvider(int scope) {
    }

    public abstract K getKey(int position);

    public abstract int getPosition(K key);
}
