package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.business.content.PositionTracker;

final class OptionsMenuRefresher implements PositionTracker.PositionListener {
    final ReaderFragment3 fragment;

    OptionsMenuRefresher(ReaderFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        // Position changes can arrive after detachment, when getActivity() would be null.
        if (this.fragment.isAdded()) {
            this.fragment.getActivity().supportInvalidateOptionsMenu();
        }
    }
}
