/*
 * Builds a header epub from an extracted book folder through PathUtils and moves it onto a target
 * file. It can be called directly or run as an AsyncTask.
 */
package fr.pelnodex.pubreader.business.task;

import android.content.Context;
import android.os.AsyncTask;

import fr.pelnodex.pubreader.storage.PathUtils;

import java.io.File;

public class HeaderEpubTask extends AsyncTask<File, Void, File> {
    private static final String TAG = "c";

    // Context
    private final Context context;

    public HeaderEpubTask(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(File... files) {
        return generateHeader(files);
    }

    public final File generateHeader(File... files) {
        File headerFile;
        try {
            if ( files.length > 0 ) {
                File extractedBook = files[0];
                // Expects the extracted folder, then the destination. With a single file, the
                // index throws and null is returned. The result of renameTo is ignored, so callers
                // must check that dstFile exists.
                File dstFile = files[1];
                // Create ePub header file
                headerFile = PathUtils.createHeaderEpub(context, extractedBook);

                headerFile.renameTo(dstFile);

                return dstFile;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onCancelled(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
} // HeaderEpubTask
