/*
 * Opens the add-slideshow-slide dialog for the view's audio, built from the view's href and the
 * controller's title, when the controller holds at least one track. The view's context must be a
 * FragmentActivity, because the dialog is shown through its support fragment manager.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.AddSlideshowSlideFragment;

final class PlaylistClickListener implements View.OnClickListener {

    final MultiTracksAudioPlayerView owner;

    PlaylistClickListener(final MultiTracksAudioPlayerView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // skip the leading tracks that are not selected
        int index = 0;
        // The loop stops at the end of whichever is shorter, the track list or the selection
        // array, so neither is indexed past its end.
        while (owner.controller.getTracks().size() > index
                && owner.controller.getSelection().length > index
                && !owner.controller.getSelection()[index]) index++;

        // With an empty track list, the click does nothing.
        if (!owner.controller.getTracks().isEmpty()) {
            AddSlideshowSlideFragment.newInstance(AddSlideshowSlideFragment.createAudioIntent(
                    owner.href,
                    owner.controller.getTitle())).show(((FragmentActivity) owner.context).getSupportFragmentManager(),
                    AddSlideshowSlideFragment.class.getSimpleName());
        }
    }
}
