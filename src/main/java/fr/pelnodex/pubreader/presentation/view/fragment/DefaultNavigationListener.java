/*
 * Serves as NavigableFragment's first navigation listener. Both callbacks do nothing, so next and
 * previous events are ignored until another listener is set.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

final class DefaultNavigationListener implements NavigableFragment.NavigationListener {
    final NavigableFragment fragment;

    DefaultNavigationListener(NavigableFragment navigableFragment) {
        this.fragment = navigableFragment;
    }

    @Override
    public final void onNext() {
    }

    @Override
    public final void onPrevious() {
    }
}
