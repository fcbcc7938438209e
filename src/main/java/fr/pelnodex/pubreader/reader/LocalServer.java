/*
 * Runs a small blocking HTTP/1.1 server for the reader page, with one response per connection.
 * start binds the socket and puts an accept loop on a cached thread pool. Each accepted socket is
 * handled on another thread of that pool: the thread reads the request line and headers, serve
 * picks the content, and respond writes the reply. Only one instance listens at a time, because a
 * static reference lets start stop the previous server. stop closes the socket and shuts the pool
 * down. Book files come from the resources folder of the ISBN given to the constructor.
 */
package fr.pelnodex.pubreader.reader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import fr.pelnodex.pubreader.core.crypto.ReaderKeys;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.Package;

/**
 * The app's HTTP server on the loopback address. It serves the open book's files from its
 * resources folder (decrypted with the book's file key when they are encrypted, HTML and XHTML
 * through the preprocessor), the reader pages from the assets under /pubreader-html/, the
 * reading-system script the preprocessor injects, and byte ranges for media.
 */
public final class LocalServer {

    private static final String TAG = LocalServer.class.getSimpleName();

    /**
     * This is only a default; the constructor takes its own port, and that is the port bound.
     */
    public static final int PORT = 8080;

    /**
     * Matches a single range such as "bytes=0-99" or "bytes=-500". A list such as
     * "bytes=0-9,20-29" does not match, so the whole file is sent with 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    /**
     * Matched against the whole path without its leading slash, for example
     * "3/readium_epubReadingSystem_inject.js"; any number of digits before the slash is accepted.
     */
    private static final Pattern INJECT_SCRIPT = Pattern.compile("\\d+/readium_epubReadingSystem_inject\\.js");

    /**
     * Rewrites a book page before it is served. A null result means "unchanged".
     */
    public interface Preprocessor {
        /**
         * data is the file after decryption, mimeType is the manifest type or the guessed type,
         * and path is relative to the resources folder.
         */
        byte[] preprocess(byte[] data, String mimeType, String path);
    }

    private final Context context;
    private final String host;
    private final int port;
    private final File resourcesDir;
    private final Package pkg;
    private final boolean logRequests;
    private final Preprocessor preprocessor;
    /**
     * Null before start, after stop, or when binding failed.
     */
    private ServerSocket serverSocket;
    private ExecutorService workers;

    /** The server listening on the port; a reader opened before the last one closed still holds it. */
    private static LocalServer running;

    public LocalServer(Context context, String host, int port, String isbn, Package pkg, boolean logRequests,
                       Preprocessor preprocessor) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.resourcesDir = StorageUtils.getResourcesDir(context, isbn);
        this.pkg = pkg;
        this.logRequests = logRequests;
        this.preprocessor = preprocessor;
    }

    /**
     * Binds at once, so the server answers as soon as this returns; a failure to bind is logged.
     * A server of this app still listening is stopped first, since this one needs its port.
     */
    public void start() {
        synchronized (LocalServer.class) {
            if (running != null) {
                // The class lock orders two starts, so the later start stops the earlier server
                // and takes the slot.
                running.stop();
            }
            running = this;
        }
        try {
            serverSocket = new ServerSocket();
            // Set before bind, so the port can be bound again straight after a previous socket on
            // it was closed.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        } catch (IOException e) {
            Log.e(TAG, "Cannot listen on " + host + ":" + port, e);
            // Left null, so a later stop does nothing; this instance still stays recorded as
            // running.
            serverSocket = null;
            return;
        }
        workers = Executors.newCachedThreadPool();
        // The loop keeps its own reference, because stop sets the field to null while the loop may
        // still be checking isClosed.
        final ServerSocket socket = serverSocket;
        workers.execute(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        try {
                            // Each connection gets its own pool thread, so a slow client does not
                            // hold up accept.
                            workers.execute(new Runnable() {
                                @Override
                                public void run() {
                                    handle(client);
                                }
                            });
                        } catch (RejectedExecutionException e) {
                            // After stop has shut the pool down, a connection that still got
                            // through is closed without an answer.
                            client.close();
                        }
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
    }

    public void stop() {
        synchronized (LocalServer.class) {
            // An older server that a newer start stopped must not clear the newer server's slot.
            if (running == this) {
                running = null;
            }
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            workers.shutdown();
            serverSocket = null;
        }
    }

    private void handle(Socket client) {
        try {
            // ISO-8859-1 maps each byte to one char, so the header bytes are read unchanged.
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String requestLine = in.readLine();
            String range = null;
            // The headers end at the first empty line or at the end of the stream; any request
            // body is not read.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range:")) {
                    // "Range: bytes=0-99" gives "bytes=0-99": 6 is the length of "range:", and the
                    // match ignores case. A later Range header replaces an earlier one.
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = client.getOutputStream();
            String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
            if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
                respond(out, "405 Method Not Allowed", "text/plain", new byte[0], null, true);
            } else {
                // getPath drops the query and fragment and decodes percent escapes, so
                // "/OEBPS/a%20b.html?x=1" becomes "/OEBPS/a b.html".
                String path = Uri.parse(parts[1]).getPath();
                if (logRequests) {
                    Log.d(TAG, parts[0] + " " + path);
                }
                // HEAD gets the same status and headers as GET, but no body.
                serve(out, path.startsWith("/") ? path.substring(1) : path, range, parts[0].equals("GET"));
            }
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "Request failed", e);
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void serve(OutputStream out, String path, String range, boolean withBody) throws IOException {
        byte[] data;
        String mimeType;
        // The path, with its prefix, is used directly as the asset path.
        if (path.startsWith("pubreader-html/")) {
            try {
                data = readAll(context.getAssets().open(path));
            } catch (IOException e) {
                respond(out, "404 Not Found", "text/plain", new byte[0], null, withBody);
                return;
            }
            mimeType = guessMimeType(path);
        } else if (INJECT_SCRIPT.matcher(path).matches()) {
            data = ("if (window.readium_set_epubReadingSystem) { window.readium_set_epubReadingSystem("
                    + "{name: \"" + context.getPackageName() + "\", version: \"1.0\", layoutStyle: \"paginated\"}); }")
                    .getBytes(Charset.forName("UTF-8"));
            mimeType = "text/javascript";
        } else {
            File file = new File(resourcesDir, path);
            // Directories, missing files, and paths whose canonical form leaves the resources
            // folder, such as "../x", get 404.
            if (!file.isFile() || !file.getCanonicalPath().startsWith(resourcesDir.getCanonicalPath())) {
                respond(out, "404 Not Found", "text/plain", new byte[0], null, withBody);
                return;
            }
            // Decryption comes first, so the preprocessor and the range step see the plain bytes.
            data = decrypt(readAll(new FileInputStream(file)));
            // Manifest hrefs are relative to the package base path: with a base path of "OEBPS/",
            // the path "OEBPS/text/c1.xhtml" is looked up as "text/c1.xhtml". A file outside the
            // base path, or one not in the manifest, gets a type from its extension.
            ManifestItem item = path.startsWith(pkg.getBasePath())
                    ? pkg.getManifestItem(path.substring(pkg.getBasePath().length())) : null;
            mimeType = item != null ? item.getMediaType() : guessMimeType(path);
            if (preprocessor != null) {
                byte[] processed = preprocessor.preprocess(data, mimeType, path);
                if (processed != null) {
                    data = processed;
                }
            }
        }

        // Ranges apply to the final bytes after preprocessing, so offsets count in what the client
        // receives, not in the file on disk. "bytes=-" has neither bound and is served whole with
        // 200.
        Matcher matcher = range != null ? RANGE.matcher(range) : null;
        if (matcher != null && matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
            int total = data.length;
            int start;
            int end;
            if (matcher.group(1).isEmpty()) {
                // A suffix range means the last N bytes. With 1200 bytes, "bytes=-500" gives
                // 700-1199, and "bytes=-5000" starts at 0.
                start = Math.max(0, total - Integer.parseInt(matcher.group(2)));
                end = total - 1;
            } else {
                start = Integer.parseInt(matcher.group(1));
                // An open end, or one past the data, is clamped to the last byte, so
                // "bytes=100-99999" on 1200 bytes gives 100-1199.
                end = matcher.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Integer.parseInt(matcher.group(2)));
            }
            if (start >= total || start > end) {
                respond(out, "416 Range Not Satisfiable", mimeType, new byte[0], "bytes */" + total, withBody);
                return;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(data, start, part, 0, part.length);
            respond(out, "206 Partial Content", mimeType, part, "bytes " + start + "-" + end + "/" + total, withBody);
        } else {
            respond(out, "200 OK", mimeType, data, null, withBody);
        }
    }

    /**
     * Book files may be stored encrypted with the book's file key; those that are not are served
     * as they are.
     */
    private byte[] decrypt(byte[] data) {
        try {
            return ReaderKeys.decrypt(ReaderKeys.buildFileKey(pkg.getPackageID()), data);
        } catch (Exception e) {
            return data;
        }
    }

    private static String guessMimeType(String path) {
        // When the name table knows no type, the .js and .css endings are checked, and anything
        // still unknown is sent as application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(path);
        if (type == null && path.endsWith(".js")) {
            type = "text/javascript";
        } else if (type == null && path.endsWith(".css")) {
            type = "text/css";
        }
        return type != null ? type : "application/octet-stream";
    }

    private static void respond(OutputStream out, String status, String mimeType, byte[] body, String contentRange,
                                boolean withBody) throws IOException {
        // Content-Length is the length of the body even when withBody is false, so a HEAD reply
        // reports the size it would send. The wildcard origin lets pages from any origin fetch
        // these files, and Connection: close matches the one-request-per-socket handling.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: ").append(mimeType).append("\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Access-Control-Allow-Origin: *\r\n")
                .append("Connection: close\r\n");
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
        if (withBody) {
            out.write(body);
        }
    }

    /**
     * Closes the stream in every case, including when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }
}
