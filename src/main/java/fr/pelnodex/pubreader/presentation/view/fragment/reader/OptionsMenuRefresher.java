/*
 * On each position change, asks the host activity to rebuild its options menu.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.business.content.PositionTracker;

final class OptionsMenuRefresher implements PositionTracker.PositionListener {
    final EpubReaderFragment fragment;

    OptionsMenuRefresher(EpubReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        // isAdded guards the getActivity call, which returns null once the fragment is detached.
        if (this.fragment.isAdded()) {
            this.fragment.getActivity().supportInvalidateOptionsMenu();
        }
    }
}
