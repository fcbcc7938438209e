/*
 * Opens the add-slide dialog for the video shown in a VideoReaderFragment. The dialog request is
 * built from the fragment's videoPath and its current name text. The dialog is shown with the
 * fragment's manager and tagged with the dialog's simple class name.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.AddSlideshowSlideFragment;

final class AddToSlideshowClickListener implements View.OnClickListener {
    private final VideoReaderFragment fragment;

    AddToSlideshowClickListener(VideoReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        AddSlideshowSlideFragment.newInstance(AddSlideshowSlideFragment.createVideoIntent(fragment.videoPath, fragment.nameText.getText().toString()))
        .show(fragment.getFragmentManager(),
                AddSlideshowSlideFragment.class.getSimpleName());
    }
}
