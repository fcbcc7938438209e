/*
 * ViewPager for PDF pages that only stores its creation context; paging and page views come from
 * ViewPager and whatever adapter is set on it.
 */
package fr.pelnodex.pubreader.presentation.view.component.pdfview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * PDF Viewer
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PdfView extends ViewPager {

  private Context context;

  public PdfView(Context context) {
    super(context);
    this.context = context;
  }

  public PdfView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }
}
