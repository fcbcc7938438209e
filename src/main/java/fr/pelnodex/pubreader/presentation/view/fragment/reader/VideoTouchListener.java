/*
 * Attaches the video reader fragment's gesture detector to a view, sending each touch to it.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.MotionEvent;
import android.view.View;

/** Implementation of a custom {@link View.OnTouchListener} to manage the gesture and display control elements.*/
final class VideoTouchListener implements View.OnTouchListener {
  final VideoReaderFragment fragment;

  /**
   * The fragment's gestureDetector is read on every touch, so it must exist before the first
   * event.
   */
  VideoTouchListener(VideoReaderFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    // Every touch goes to the gesture detector, and its result decides whether the view consumes
    // the event.
    return fragment.gestureDetector.onTouchEvent(event);
  }
}
