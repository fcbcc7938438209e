/*
 * Calls VideoReaderFragment.hideControls on the given fragment when run.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

/** Implementation of Runnable to call the method {@link VideoReaderFragment#hideControls}.*/
final class HideControlsRunnable implements Runnable {
  final VideoReaderFragment fragment;

  HideControlsRunnable(VideoReaderFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    // Any exception is printed and swallowed, so a failure inside hideControls never propagates
    // out of the posted callback.
    try {
      VideoReaderFragment.hideControls(fragment);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
