/*
 * Turns single-finger horizontal flings on an HTML resource page into page turns, unless the web
 * view can still zoom out.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final HtmlResourceFragment fragment;

    SwipeGestureListener(HtmlResourceFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("UnusedAssignment")
	@Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // A fling counts only with more than 120 pixels of travel along an axis and more than 200
        // pixels per second on that axis, in either direction.
        final int SWIPE_MIN_DISTANCE = 120;
        final int SWIPE_THRESHOLD_VELOCITY = 200;

        // Nous ne voulons pas gérer les flings lors d'un mode multi-point
        if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
            // Gérer le mouvement à gauche
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) >
                    SWIPE_THRESHOLD_VELOCITY) {
                // Pas de changement de page tant que la page est zoomée

                String tagF = HtmlResourceFragment.TAG4;
                // When canZoomOut is true, the page can be zoomed out further, so the fling is
                // consumed without turning a page.
                boolean onScaleCheck = fragment.webView.canZoomOut();
                if (!onScaleCheck) {
                    fragment.firePrevious();

                }

                return true;
            }
            // For example, e1.x 500, e2.x 300 and velocityX -800 pass the leftward test above (200
            // > 120, 800 > 200) and call firePrevious, while the mirror case reaches here and
            // calls fireNext. Horizontal tests run first, so a diagonal fling passing both axes
            // turns a page.
            if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) >
                    SWIPE_THRESHOLD_VELOCITY) {
                // Gèrer le mouvement à droite
                String tagF = HtmlResourceFragment.TAG4;
                boolean onScaleCheck = fragment.webView.canZoomOut();
                if (!onScaleCheck) {
                    fragment.fireNext();
                }
                return true;
            }

            if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) >
                    SWIPE_THRESHOLD_VELOCITY) {
                // Gèrer le mouvement vers le haut

                String tagF = HtmlResourceFragment.TAG4;

                return false;
            } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) >
                    SWIPE_THRESHOLD_VELOCITY) {
                // Gèrer le mouvement vers le bas

                String tagF = HtmlResourceFragment.TAG4;

                return false;
            }

        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning false leaves the down event unconsumed, so the view's own touch handling still
        // receives it.
        return false;
    }
}
