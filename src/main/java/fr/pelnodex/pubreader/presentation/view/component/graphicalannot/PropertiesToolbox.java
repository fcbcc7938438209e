/*
 * Empty RelativeLayout container with a list of buttons that starts out empty. Its three
 * constructors only pass their arguments to the matching RelativeLayout constructors, so it
 * inflates and lays out like its parent class.
 */
package fr.pelnodex.pubreader.presentation.view.component.graphicalannot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class PropertiesToolbox extends RelativeLayout {

  private List<Button>  mButtons = new ArrayList<>();

  public PropertiesToolbox(Context context) {
    super(context);
  }

  public PropertiesToolbox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public PropertiesToolbox(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
