/*
 * Fans each download event for an identifier out to the listeners that DownloadBookManager keeps
 * for it in manager.listeners. Every callback follows the same path: stop quietly when the map or
 * the identifier's entry is null, copy the entry, then call the same method on each listener in
 * the copy. Copying lets a listener remove itself from the manager during its own callback, as
 * StatusUpdateDownloadListener does on a final event, without touching the collection being looped
 * over.
 */
package fr.pelnodex.pubreader.business;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class ListenerBroadcaster implements DownloadBookManager.DownloadListener {

    final DownloadBookManager manager;

    ListenerBroadcaster(DownloadBookManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onDownloadStart(String identifier) {
        // Holding this broadcaster's lock keeps two events sent through it from interleaving their
        // listener calls. Listener code therefore runs while the lock is held.
        synchronized (this) {
            // A null map and an identifier with no listeners both mean there is nothing to notify,
            // not an error.
            if (manager.listeners == null)
                return;
            // Lookup uses the exact identifier string, so an event reaches only the listeners
            // registered for that download.
            Collection<DownloadBookManager.DownloadListener> identifierListeners = manager.listeners.get(identifier);
            if (identifierListeners == null)
                return;

            // The loop walks this snapshot, so listeners added or removed during dispatch take
            // effect only from the next event.
            List<DownloadBookManager.DownloadListener> listenersCopy = new ArrayList<>(identifierListeners);

            for (DownloadBookManager.DownloadListener listener : listenersCopy) {
                listener.onDownloadStart(identifier);
            }
        }
    }

    /**
     * Progress values are neither checked nor rescaled: each listener gets exactly the numbers
     * passed in here.
     */
    @Override
    public final void onDownloadProgress(String identifier, long bytesDownloaded, long setDataTotalBytes, int percents) {
        synchronized (this) {
            if (manager.listeners == null)
                return;
            Collection<DownloadBookManager.DownloadListener> identifierListeners = manager.listeners.get(identifier);
            if (identifierListeners == null)
                return;

            List<DownloadBookManager.DownloadListener> listenersCopy = new ArrayList<>(identifierListeners);

            for (DownloadBookManager.DownloadListener listener : listenersCopy) {
                listener.onDownloadProgress(identifier, bytesDownloaded, setDataTotalBytes, percents);
            }
        }
    }

    @Override
    public final void onDownloadCancel(String identifier) {
        synchronized (this) {
            if (manager.listeners == null)
                return;
            Collection<DownloadBookManager.DownloadListener> identifierListeners = manager.listeners.get(identifier);
            if (identifierListeners == null)
                return;

            List<DownloadBookManager.DownloadListener> listenersCopy = new ArrayList<>(identifierListeners);

            for (DownloadBookManager.DownloadListener listener : listenersCopy) {
                listener.onDownloadCancel(identifier);
            }
        }
    }

    @Override
    public final void onDownloadSuccess(String identifier) {
        synchronized (this) {
            if (manager.listeners == null)
                return;
            Collection<DownloadBookManager.DownloadListener> identifierListeners = manager.listeners.get(identifier);
            if (identifierListeners == null)
                return;

            List<DownloadBookManager.DownloadListener> listenersCopy = new ArrayList<>(identifierListeners);

            for (DownloadBookManager.DownloadListener listener : listenersCopy) {
                listener.onDownloadSuccess(identifier);
            }
        }
    }

    @Override
    public final void onDownloadFailure(String identifier) {
        synchronized (this) {
            if (manager.listeners == null)
                return;
            Collection<DownloadBookManager.DownloadListener> identifierListeners = manager.listeners.get(identifier);
            if (identifierListeners == null)
                return;

            List<DownloadBookManager.DownloadListener> listenersCopy = new ArrayList<>(identifierListeners);

            for (DownloadBookManager.DownloadListener listener : listenersCopy) {
                listener.onDownloadFailure(identifier);
            }
        }
    }

    /**
     * This callback does the same lookup and copy as the others, but without the synchronized
     * block, so it can run while another event is being dispatched.
     */
    @Override
    public final void onInsufficientStorage(String identifier) {

        if (manager.listeners == null)
            return;
        Collection<DownloadBookManager.DownloadListener> identifierListeners = manager.listeners.get(identifier);
        if (identifierListeners == null)
            return;

        List<DownloadBookManager.DownloadListener> listenersCopy = new ArrayList<>(identifierListeners);

        for (DownloadBookManager.DownloadListener listener : listenersCopy) {
            listener.onInsufficientStorage(identifier);
        }
    }
}
