/*
 * Makes a RecyclerView wrap its content. When measured, it measures every adapter item itself,
 * sums the item sizes along the scroll orientation and takes the first item's size across it. An
 * EXACTLY spec from the parent overrides the computed size on that axis. Each item view is taken
 * from the recycler, measured and handed back in the same loop.
 */
package fr.pelnodex.pubreader.presentation.view.component.layoutmanager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Custom layout manager
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

  /**
   * Scratch array reused for every item and every measure pass. Index 0 holds the item width plus
   * left and right margins, and index 1 holds the height plus top and bottom margins and
   * decoration insets. If an item cannot be measured, the previous item's values stay in place.
   */
  private int[]   measuredSizes = new int[2];

  public CustomLinearLayoutManager(Context context) {
    super(context);
  }

  @Override
  public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
    // The MeasureSpecs provided from the parent
    final int widthMode = View.MeasureSpec.getMode(widthSpec);
    final int heightMode = View.MeasureSpec.getMode(heightSpec);
    final int widthSize = View.MeasureSpec.getSize(widthSpec);
    final int heightSize = View.MeasureSpec.getSize(heightSpec);
    // Sum the sizes along the orientation, take the first item's size across it
    int width = 0;
    int height = 0;
    int count = getItemCount();

    for (int i = 0; i < count; i++) {
      final int wSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
      final int hSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);

      int[] measuredDimension = measuredSizes;
      try {
        View view = recycler.getViewForPosition(i);
        if (view != null) {
          // The recycler's views carry RecyclerView.LayoutParams, so margins can be read here; the
          // child specs subtract this manager's padding.
          RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
          int childWidthSpec = ViewGroup.getChildMeasureSpec(wSpec,
                                                             getPaddingLeft() + getPaddingRight(),
                                                             p.width);
          int childHeightSpec = ViewGroup.getChildMeasureSpec(hSpec,
                                                              getPaddingTop() + getPaddingBottom(),
                                                              p.height);
          view.measure(childWidthSpec, childHeightSpec);
          // Only the top and bottom decoration insets are added below, so left and right
          // decorations do not count toward the width.
          Rect decorRect = new Rect();
          calculateItemDecorationsForChild(view, decorRect);
          measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
          measuredDimension[1] =
              view.getMeasuredHeight() + p.bottomMargin + p.topMargin + decorRect.bottom
                  + decorRect.top;
          // Hands the view back so the next position or the real layout pass can reuse it.
          recycler.recycleView(view);
        }
      } catch (Exception e) {
      }

      // Example, vertical: items measuring 40, 50 and 60 high give height 150, and width is the
      // first item's width, say 100. Horizontal sums the widths and keeps the first item's height.
      if (getOrientation() == HORIZONTAL) {
        width = width + measuredDimension[0];
        if (i == 0) {
          height = measuredDimension[1];
        }
      } else {
        height = height + measuredDimension[1];
        if (i == 0) {
          width = measuredDimension[0];
        }
      }
    }

    // EXACTLY falls through into empty cases, so it only replaces the width; AT_MOST and
    // UNSPECIFIED keep the summed content size.
    switch (widthMode) {
      case View.MeasureSpec.EXACTLY:
        width = widthSize;
      case View.MeasureSpec.AT_MOST:
      case View.MeasureSpec.UNSPECIFIED:
    }

    switch (heightMode) {
      case View.MeasureSpec.EXACTLY:
        height = heightSize;
      case View.MeasureSpec.AT_MOST:
      case View.MeasureSpec.UNSPECIFIED:
    }

    setMeasuredDimension(width, height);
  }
}
