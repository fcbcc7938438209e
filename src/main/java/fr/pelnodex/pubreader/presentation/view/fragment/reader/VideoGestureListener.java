/*
 * Gesture callbacks for the video reader. A single tap toggles the playback controls, and a
 * horizontal single-pointer fling moves to the previous or next item. Both read or call members of
 * the owning VideoReaderFragment, and hideControls is reached through a static call that takes the
 * fragment.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Implementation of a custom {@link GestureDetector.SimpleOnGestureListener} to manage the fling.*/
final class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
  /**
   * Owner whose toolbar visibility and navigation methods are used.
   */
  final VideoReaderFragment fragment;

  VideoGestureListener(VideoReaderFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onDown(MotionEvent e) {
    // Returning true from onDown is needed for the detector to keep reporting the taps and flings
    // of this gesture.
    return true;
  }

  @Override
  public final boolean onSingleTapUp(MotionEvent e) {
    // A single tap toggles the controls, with toolbar visibility standing for the shown state.
    if (fragment.toolbar.getVisibility() == View.VISIBLE) {
      // Any visibility other than VISIBLE counts as hidden, so once a fade leaves the toolbar
      // INVISIBLE, the next tap shows the controls.
      VideoReaderFragment.hideControls(fragment);
    } else {
      fragment.showControls();
    }
    // The tap is always reported as consumed.
    return true;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Flings with more than one pointer skip these checks and go to the default handling.
    if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
      // Swipes need at least 120 px of travel and a velocity above 200 px/s
      if (e1.getX() - e2.getX() > 120.0F
          && Math.abs(velocityX) > 200.0F) {
        // A horizontal swipe needs over 120 px of travel and over 200 px/s of speed. For example,
        // a finger going from x=400 to x=250 moves 150 px left and calls firePrevious; the reverse
        // direction calls fireNext.
        fragment.firePrevious();
        return true;

      } else if (e2.getX() - e1.getX() > 120.0F
          && Math.abs(velocityX) > 200.0F) {
        fragment.fireNext();
        return true;
      } else if (e1.getY() - e2.getY() > 120.0F
          && Math.abs(velocityY) > 200.0F) {
        // Vertical swipes are recognised but left unconsumed by returning false.
        return false;
      } else if (e2.getY() - e1.getY() > 120.0F
          && Math.abs(velocityY) > 200.0F) {
        return false;
      }
    }
    // Multi-touch flings, and flings below the thresholds on both axes, get the default result of
    // false.
    return super.onFling(e1, e2, velocityX, velocityY);
  }
}
