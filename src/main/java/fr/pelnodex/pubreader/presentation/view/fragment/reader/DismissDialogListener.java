package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.DialogInterface;

/**
 * Dialog button callback whose onClick takes no action, so pressing the button runs no code of its
 * own.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    private final SlideshowListFragment fragment;

    DismissDialogListener(SlideshowListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
    }
}
