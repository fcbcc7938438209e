package fr.pelnodex.pubreader.business.content;

import android.text.TextUtils;

import fr.pelnodex.pubreader.reader.OpenPageRequest;

/**
 * The current item trails the pending one by one change. A new request becomes pending, and the
 * previous pending request becomes current.
 */
public class PositionTracker {
    
    private static final String TAG = "e";
    
    public interface PositionListener {

        void onChanged();

    }
    
    private OpenPageRequest pendingItem;
    
    private OpenPageRequest currentItem;

    private PositionListener listener;

    public final void setListener(PositionListener listener) {
        this.listener = listener;
    }

    public final boolean hasCurrentItem() {
        return currentItem != null;
    }
    
    /**
     * item must be non-null. A request repeating the pending spine item and page index causes no
     * notification.
     */
    public final void updateItem(OpenPageRequest item) {
        boolean isPageEqual = pendingItem != null
                && (TextUtils.equals(pendingItem.idRef, item.idRef) && pendingItem.pageIndex == item.pageIndex);
        swapItem(item, !isPageEqual);
    }

    // When the request changes, the previously pending item becomes the current one.
    private void swapItem(OpenPageRequest item, boolean isChanged) {
        if (isChanged) {
            // On the first change pendingItem is null, so current becomes null but the listener
            // still fires.
            notifyItemChanged(pendingItem);
        }
        pendingItem = item;
    }

    private void notifyItemChanged(OpenPageRequest item) {
        currentItem = item;
        if (listener != null) {
            listener.onChanged();
        }

    }

    public final OpenPageRequest getCurrentItem() {
        return currentItem;
    }
}
