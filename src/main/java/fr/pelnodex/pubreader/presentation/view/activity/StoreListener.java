/*
 * Dialog button handler that, when clicked, opens a store search built from the file's extension
 * followed by " reader".
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.DialogInterface;
import android.webkit.MimeTypeMap;

import fr.pelnodex.pubreader.presentation.navigation.Navigator;

import java.io.File;

/**
 * Looks in the store for an application that opens files of the given file's type.
 */
final class StoreListener implements DialogInterface.OnClickListener {

    final ReaderActivity activity;
    /**
     * Only its name is used, to find the extension.
     */
    final File file;

    StoreListener(ReaderActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    /**
     * Every button wired to this listener runs the same search; which is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // "report.pdf" searches for "pdf reader".
        Navigator.openMarketSearch(activity, MimeTypeMap.getFileExtensionFromUrl(file.getName()) + " reader");
    }
}
