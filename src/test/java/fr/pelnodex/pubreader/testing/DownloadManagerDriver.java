/*
 * Stands in for the device's download service during tests: it reads the requests Robolectric's
 * ShadowDownloadManager stores, fetches each over HTTP into its destination, and writes the status
 * and sizes back on the request. startPending and completePending are meant to be passed to
 * Await.until as host steps, so each polling round moves downloads along. The finished set makes
 * each request fetched at most once across rounds.
 */
package fr.pelnodex.pubreader.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the device's part of android.app.DownloadManager under Robolectric, whose shadow only
 * records requests: fetches each held request's URI (with its request headers) into its
 * destination file and reports the final status (SUCCESSFUL, or FAILED on an HTTP error).
 */
public final class DownloadManagerDriver {

    /**
     * Ids already fetched; kept per driver, so a new driver would fetch held requests again.
     */
    private final Set<Long> finished = new HashSet<>();

    /**
     * Only called for its side effect; the shadow itself is not kept.
     */
    public DownloadManagerDriver(Context context) {
        // Makes sure the system service (and so its shadow) exists.
        shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Ids of the requests the download manager holds (enqueued and not removed). */
    public List<Long> heldIds() {
        // requestMap is a static field read by reflection; the same class lock is held here and in
        // setStatus, and the key set is copied so callers iterate after the lock is released.
        synchronized (ShadowDownloadManager.class) {
            Map<Long, DownloadManager.Request> requests =
                    ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
            return new ArrayList<>(requests.keySet());
        }
    }

    /** The held request of that id, or null once it is removed. */
    public ShadowDownloadManager.ShadowRequest request(long id) {
        synchronized (ShadowDownloadManager.class) {
            Map<Long, DownloadManager.Request> requests =
                    ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
            DownloadManager.Request request = requests.get(id);
            // A removed id yields null rather than an exception, so callers skip it.
            return request == null ? null : shadowOf(request);
        }
    }

    /** Marks every held request not yet finished as running, without fetching anything. */
    public void startPending() {
        // Sets every held, unfinished request to RUNNING with 0 bytes; it may run every round and
        // never touches finished requests.
        for (long id : heldIds()) {
            ShadowDownloadManager.ShadowRequest request = request(id);
            if (request != null && !finished.contains(id)) {
                setStatus(request, DownloadManager.STATUS_RUNNING, 0);
            }
        }
    }

    /** Fetches every held request not yet finished; returns how many it finished. */
    public int completePending() {
        int count = 0;
        for (long id : heldIds()) {
            ShadowDownloadManager.ShadowRequest request = request(id);
            // A removed request is skipped before it is added to finished; add returns false for
            // an id fetched earlier, so each id is fetched once.
            if (request == null || !finished.add(id)) {
                continue;
            }
            long size = fetch(request.getUri(), request.getDestination(), request.getRequestHeaders());
            // A fetch of 1234 bytes gives SUCCESSFUL with 1234 total and so far; -1 gives FAILED
            // with both sizes clamped to 0.
            setStatus(request, size >= 0 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED,
                    Math.max(size, 0));
            count++;
        }
        return count;
    }

    private static void setStatus(ShadowDownloadManager.ShadowRequest request, int status, long size) {
        synchronized (ShadowDownloadManager.class) {
            // Total and so far are set equal, so a reader of progress sees the download as
            // complete.
            request.setTotalSize(size);
            request.setBytesSoFar(size);
            request.setStatus(status);
        }
    }

    /** Returns the byte count written, or -1 when the source answers with an error. */
    private static long fetch(Uri source, Uri destination, List<Pair<String, String>> headers) {
        try {
            // The request's own headers are copied onto the connection, so authorized downloads
            // send what the app set.
            HttpURLConnection connection = (HttpURLConnection) new URL(source.toString()).openConnection();
            for (Pair<String, String> header : headers) {
                connection.setRequestProperty(header.first, header.second);
            }
            // Integer division keeps the status class: 200 and 206 pass, 304 gives 3 and 404 gives
            // 4, both failures.
            if (connection.getResponseCode() / 100 != 2) {
                return -1;
            }
            // The destination is a file URI; its path is used directly and missing parent folders
            // are created.
            File file = new File(destination.getPath());
            file.getParentFile().mkdirs();
            long size = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks, adding each chunk's length to size until read returns -1
                // at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; size += n) {
                    out.write(buffer, 0, n);
                }
            }
            return size;
        } catch (IOException e) {
            // Any I/O failure, such as a refused connection, gives -1 and so FAILED.
            return -1;
        }
    }
}
