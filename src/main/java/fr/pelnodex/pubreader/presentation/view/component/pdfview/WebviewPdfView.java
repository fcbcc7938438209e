package fr.pelnodex.pubreader.presentation.view.component.pdfview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for a PDF renderer: a zoomable web view handed the downloaded file. A device's web view
 * renders no PDF, so the page stays blank there.
 */
public class WebviewPdfView extends WebView {

  public WebviewPdfView(Context context) {
    super(context);
    init();
  }

  public WebviewPdfView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    getSettings().setAllowFileAccess(true);
    getSettings().setBuiltInZoomControls(true);
    getSettings().setDisplayZoomControls(false);
  }

  /**
   * The file must be readable: a failed download gives no file to show.
   */
  public void loadPdf(File file) throws IOException {
    if (file == null || !file.canRead()) {
      throw new IOException("No PDF file to show: " + file);
    }
    loadUrl(Uri.fromFile(file).toString());
  }

  /**
   * True while the page is zoomed in, so that swipes move inside it instead of turning the slide.
   */
  public boolean isZoomed() {
    return canZoomOut();
  }
}
