/*
 * Slide entry for a hyperlink that carries only an id, set through create(id). Its title is always
 * the empty string, its type is 3, and it is never selectable.
 */
package fr.pelnodex.pubreader.presentation.view.slideshow.item;

public final class UrlItem implements SlideItem {

    private int id;

    /**
     * Constructor
     */
    private UrlItem() {
    }

    public static UrlItem create(int id) {
        UrlItem item = new UrlItem();

        item.id = id;

        return (item);
    }

    @Override
    public final int getId() {
        return (this.id);
    }

    @Override
    public final String getTitle() {
        return ("");
    }

    @Override
    public final int getType() {
        return (3);
    }

    @Override
    public final boolean isSelectable() {
        return (false);
    }

}
