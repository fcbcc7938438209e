/*
 * Commands for the drawing tools on a page: choosing the selection, free, highlight, shape or text
 * mode, setting colour, stroke, dash, fill, alpha and text styles, loading drawings from JSON,
 * deleting drawings, and reporting opacity to a listener. Colours and widths are passed as
 * strings, and alpha as a float.
 */
package fr.pelnodex.pubreader.business.content;

import fr.pelnodex.pubreader.reader.script.callback.GraphicalCallbacks;

/**
 * Drawing tools on a reader or article page (ReadiumSDK.graphicalAnnotations).
 */
public interface GraphicalAnnotationController {

  void setOpacityListener(GraphicalCallbacks.OpacityListener listener);

  void setOpacityListener();

  void setEditionMode(boolean on);

  void toggleCanvasVisibility();

  void loadGraphicalData(String sid, String json);

  void deleteAll();

  void deleteSelection();

  void setSelectionMode();

  void setFreeMode();

  void setHighlightMode();

  void setRectangleMode();

  void setCircleMode();

  void setLineMode();

  void setTextMode();

  void setColor(String color);

  void setStrokeWidth(String width);

  void setDash(boolean dash);

  void setAlpha(float alpha);

  void setArrowMode(String mode);

  void setFill(boolean fill);

  void setTextWidth(String width);

  void toggleBold();

  void toggleItalic();

  void toggleUnderline();

  void requestOpacity();

  void clearSelection();
}
