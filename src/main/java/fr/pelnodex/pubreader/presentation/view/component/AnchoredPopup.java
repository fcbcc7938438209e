/*
 * Wraps a PopupWindow around a given content view and shows it beside an anchor view, picking the
 * corner from which half of the visible window frame the anchor's top and right edges fall in. The
 * constructor sets up the window once. show measures the content, reads the anchor's on-screen
 * rectangle and places the popup there. dismiss closes it. Call show after the anchor has been
 * laid out, because its rectangle is read at the time of the call.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public final class AnchoredPopup {

    private Context context;
    private View anchor;

    private PopupWindow popup;

    public AnchoredPopup(View container, View view) {
        context = container.getContext();
        anchor = view;

        popup = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup dismiss it; on older
        // platform versions setOutsideTouchable has no effect without one.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    // places the popup in the quarter of the screen facing away from the anchor
    public final void show() {
        // Measuring with 0, 0 (UNSPECIFIED) lets the content report its natural size, which is
        // used below to shift the popup left or up by its own width or height.
        popup.getContentView().measure(0, 0);

        Rect screenRect = new Rect();
        anchor.getWindowVisibleDisplayFrame(screenRect);
        final int screenWidth = screenRect.width();
        final int screenHeight = screenRect.height();
        Rect viewRect = new Rect();
        anchor.getGlobalVisibleRect(viewRect);

        // Example: with a 1080x1920 frame and an anchor at left 800, top 100, right 1000, bottom
        // 200, top 100 < 960 and right 1000 >= 540, so a popup 300 wide appears at x 500, y 200,
        // just below the anchor and ending at its left edge.
        if (viewRect.top < screenHeight / 2) {

            if (viewRect.right < screenWidth / 2) {

                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, viewRect.right, viewRect.bottom);

            } else {

                int marginRight = viewRect.left - popup.getContentView().getMeasuredWidth();
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, marginRight, viewRect.bottom);

            }

        } else {

            if (viewRect.right < screenWidth / 2) {

                int marginTop = viewRect.top - popup.getContentView().getMeasuredHeight();
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, viewRect.right, marginTop);

            } else {

                int marginRight = viewRect.left - popup.getContentView().getMeasuredWidth();
                int marginTop = viewRect.top - popup.getContentView().getMeasuredHeight();
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, marginRight, marginTop);
            }
        }
    }

    public final void dismiss() {
        popup.dismiss();
    }
}
