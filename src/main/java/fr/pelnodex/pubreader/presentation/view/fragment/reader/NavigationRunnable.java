/*
 * Forwards an article request to the fragment's host, passing the id reference and navigation list
 * unchanged, with an empty string as the article type in every case.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import java.util.List;

final class NavigationRunnable implements Runnable {
    final String idRef;
    final List navigation;
    final EpubReaderFragment fragment;

    NavigationRunnable(EpubReaderFragment fragment, String idRef, List navigation) {
        this.fragment = fragment;
        this.idRef = idRef;
        this.navigation = navigation;
    }

    @Override
    public void run() {
        fragment.host.onArticleRequested(idRef, navigation, "");
    }
}
