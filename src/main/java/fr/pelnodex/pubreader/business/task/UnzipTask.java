/*
 * Unpacks a zip archive into a destination folder, either by calling unzip directly or by running
 * as an AsyncTask, which removes the output if cancelled.
 */
package fr.pelnodex.pubreader.business.task;

import android.content.Context;
import android.os.AsyncTask;

import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;

import org.zeroturnaround.zip.ZipUtil;

public class UnzipTask extends AsyncTask<File, Void, File> {
    private static final String TAG = "d";

    private final Context context;
    private File sourceFile;
    private File destFile;

    public UnzipTask(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(File... files) {
        return unzip(files);
    }

    public final File unzip(File... files) {
        try {
            // Needs a source archive and a destination. It returns null when fewer than two files
            // are given or when any exception occurs.
            if (files.length < 2) {
                return null;
            }

            sourceFile = files[0];
            destFile = files[1];
            destFile.getParentFile().mkdirs();

            if (sourceFile.exists()) {
                ZipUtil.unpack(sourceFile, destFile);

            }
            // The destination is returned even when the source was missing and nothing was
            // unpacked, so callers check that it exists.
            return destFile;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onCancelled(File file) {
        deleteOutput(file);
    }

    protected void deleteOutput(File file) {
        if (file != null) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    // Contents are cleared first because File.delete cannot remove a non-empty
                    // directory.
                    StorageUtils.deleteContentsRecursively(file);
                }
                file.delete();
            }
        }
    }
}
