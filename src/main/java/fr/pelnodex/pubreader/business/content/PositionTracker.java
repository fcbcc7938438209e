package fr.pelnodex.pubreader.business.content;

import android.text.TextUtils;

/**
 * The current item trails the pending one by one change. A new request becomes pending, and the
 * previous pending request becomes current.
 */
public class PositionTracker {
    
    private static final String TAG = "e";
    
    public interface PositionListener {

        void onChanged();

    }
    
    private fr.pelnodex.pubreader.path.OpenPageRequest pendingItem;
    
    private fr.pelnodex.pubreader.path.OpenPageRequest currentItem;

    private PositionListener listener;

    public final void setListener(PositionListener listener) {
        this.listener = listener;
    }

    public final boolean hasCurrentItem() {
        return currentItem != null;
    }
    
    /**
     * item must be non-null. The pending item's location must be non-null, because equals is
     * called on it. A request repeating the pending href and location causes no notification.
     */
    public final void updateItem(fr.pelnodex.pubreader.path.OpenPageRequest item) {
        boolean isPageEqual = pendingItem != null
                && (TextUtils.equals(pendingItem.href, item.href) && pendingItem.location
                        .equals(item.location));
        swapItem(item, !isPageEqual);
    }

    // When the request changes, the previously pending item becomes the current one.
    private void swapItem(fr.pelnodex.pubreader.path.OpenPageRequest item, boolean isChanged) {
        if (isChanged) {
            // On the first change pendingItem is null, so current becomes null but the listener
            // still fires.
            notifyItemChanged(pendingItem);
        }
        pendingItem = item;
    }

    private void notifyItemChanged(fr.pelnodex.pubreader.path.OpenPageRequest item) {
        currentItem = item;
        if (listener != null) {
            listener.onChanged();
        }

    }

    public final fr.pelnodex.pubreader.path.OpenPageRequest getCurrentItem() {
        return currentItem;
    }
}
