/*
 * Decides what happens when the video reaches its end. With loop set, it restarts playback and
 * updates the play state; otherwise it pauses, rewinds to the start and shows the overlay image
 * again.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.media.MediaPlayer;
import android.view.View;

/** Implementation of an {@link MediaPlayer.OnCompletionListener} to handle the video loop option.*/
final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
  final VideoReaderFragment fragment;
  final boolean loop;

  MediaCompletionListener(VideoReaderFragment fragment, boolean loop) {
    this.fragment = fragment;
    this.loop = loop;
  }

  @Override
  public final void onCompletion(MediaPlayer mediaPlayer) {
    if (loop) {
      fragment.videoView.start();
      fragment.onPlay();
    } else {
      fragment.onVideoPause();
      fragment.videoView.seekTo(0);
      fragment.overlayImage.setVisibility(View.VISIBLE);
    }
  }
}
