/*
 * Once the player is prepared, seeks the fragment's video to its saved seekTime and, if the
 * fragment was playing, resumes playback and progress updates.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.media.MediaPlayer;

/** Implementation of an {@link MediaPlayer.OnPreparedListener} to start the player.*/
final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
  final RemoteMediaLoadTask task;

  MediaPreparedListener(RemoteMediaLoadTask task) {
    this.task = task;
  }

  @Override
  public final void onPrepared(MediaPlayer mediaPlayer) {
    // RemoteMediaLoadTask installs this listener only when seekTime is non-zero.
    task.fragment.videoView.seekTo(task.fragment.seekTime);
    if (task.fragment.playing) {
      task.fragment.onPlay();
      task.fragment.videoView.start();
      task.fragment.scheduleProgressUpdate();
    }
  }
}
