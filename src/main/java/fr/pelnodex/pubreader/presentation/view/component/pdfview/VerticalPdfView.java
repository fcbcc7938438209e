/*
 * Frame that holds a page list. Each constructor inflates the pdf_layout resource without a
 * parent, keeps a reference to its page ListView and adds the inflated root as this frame's child.
 */
package fr.pelnodex.pubreader.presentation.view.component.pdfview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.samirediteur.isamir.R;

/**
 * Vertical PDF viewer
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VerticalPdfView extends FrameLayout {

  private Context context;
  private ListView pageListView;

  public VerticalPdfView(Context context) {
    super(context);
    inflateLayout(context);
  }

  public VerticalPdfView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateLayout(context);
  }

  public VerticalPdfView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateLayout(context);
  }

  /**
   * Runs after the FrameLayout constructor in every path; calling it again would add a second copy
   * of the layout.
   */
  private void inflateLayout(Context context) {
    this.context = context;
    View root = inflate(this.context, R.layout.pdf_layout, null);
    pageListView = (ListView) root.findViewById(R.id.page_listview);
    addView(root);
  }
}
