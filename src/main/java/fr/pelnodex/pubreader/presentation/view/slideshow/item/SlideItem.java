/*
 * Common contract for slide list entries: id, title, numeric type and selectability.
 */
package fr.pelnodex.pubreader.presentation.view.slideshow.item;

public interface SlideItem {

    int getId();

    String getTitle();

    int getType();

    boolean isSelectable();
}
