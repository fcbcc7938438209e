/*
 * Consumes a long click only while the reader fragment has an action mode; otherwise it returns
 * false and the view's default long-press handling runs.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

final class AnnotationLongClickListener implements View.OnLongClickListener {
    final EpubReaderFragment fragment;

    AnnotationLongClickListener(EpubReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        return this.fragment.actionMode != null;
    }
}
