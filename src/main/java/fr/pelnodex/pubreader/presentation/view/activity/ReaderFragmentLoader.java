/*
 * Puts the EPUB reader fragment in the main container and closes the drawers, for running on the
 * UI thread. It reuses a fragment already registered under the reader tag and otherwise creates
 * one from the activity intent and the page request, storing the result in activity.readerFragment
 * where other handlers reach it.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.support.v4.app.FragmentTransaction;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.EpubReaderFragment;

/**
 * Performs reader fragment handling on UI thread.
 */
final class ReaderFragmentLoader implements Runnable {
    final ReaderActivity activity;
    final OpenPageRequest openPageRequest;

    ReaderFragmentLoader(ReaderActivity activity, OpenPageRequest openPageRequest) {
        this.activity = activity;
        this.openPageRequest = openPageRequest;
    }

    @Override
    public final void run() {
        // Search existing fragment
        activity.readerFragment = (EpubReaderFragment) activity.getSupportFragmentManager().findFragmentByTag("reader_fragment_tag");
        // Or create a new fragment
        if (activity.readerFragment == null) {
            // The page request is passed only when no tagged fragment exists; a fragment found by
            // tag is used as it is.
            activity.readerFragment = EpubReaderFragment.newInstance(activity, activity.getIntent(), openPageRequest);
        }
        // Replace current fragment
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Replacing under the same tag lets the lookup above find this fragment on the next run.
        transaction.replace(R.id.fragment_container, activity.readerFragment, "reader_fragment_tag");
        transaction.commit();
        // Close drawers
        activity.drawerLayout.closeDrawers();
    }
}
