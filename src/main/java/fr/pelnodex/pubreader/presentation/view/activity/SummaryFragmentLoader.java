/*
 * Puts the summary fragment into the left drawer container on the UI thread, reusing one already
 * registered under the summary tag or creating it from the activity intent. The fragment is kept
 * in activity.drawerFragment and set as the drawer listener; setDrawerListener holds a single
 * listener and replaces any set before.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.support.v4.app.FragmentTransaction;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.presentation.view.fragment.reader.ReaderDrawerFragment;

/**
 * Loads summary fragment on UI thread.
 */
final class SummaryFragmentLoader implements Runnable {

    final ReaderActivity activity;

    SummaryFragmentLoader(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Search existing fragment
        activity.drawerFragment = (ReaderDrawerFragment) activity.getSupportFragmentManager().findFragmentByTag("summary_fragment_tag");
        // Or create a new fragment
        if (activity.drawerFragment == null) {
            activity.drawerFragment = ReaderDrawerFragment.newInstance(activity.getIntent());
        }

        // The summary fragment listens to the drawer
        activity.drawerLayout.setDrawerListener(activity.drawerFragment);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Replacing under the tag lets the lookup above find this same fragment on the next run.
        transaction.replace(R.id.left_drawer, activity.drawerFragment, "summary_fragment_tag");
        transaction.commit();
    }
}
