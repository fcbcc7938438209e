/*
 * Orders File objects by size in bytes, smallest first; Long.compare avoids the overflow that
 * subtracting lengths could cause, and a file that doesn't exist reports length 0.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import java.io.File;
import java.util.Comparator;

final class FileSizeComparator implements Comparator {
    final ImportActivity activity;

    FileSizeComparator(ImportActivity importActivity) {
        this.activity = importActivity;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        return Long.compare(((File) first).length(), ((File) second).length());
    }
}
