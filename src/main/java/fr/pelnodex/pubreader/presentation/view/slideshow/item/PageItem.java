/*
 * Slide entry for a page, created only through create(id, title, index) and with no setters. It
 * reports type 1, is selectable, and, beyond the SlideItem contract, exposes its index.
 */
package fr.pelnodex.pubreader.presentation.view.slideshow.item;

public final class PageItem implements SlideItem {

    private int id;

    private String title;

    private int index;

    /**
     * Constructor
     */
    private PageItem() {
    }

    /**
     * The index is stored separately from the id and is read back only through getIndex.
     */
    public static PageItem create(int id, String title, int index) {
        PageItem item = new PageItem();

        item.id = id;
        item.title = title;
        item.index = index;

        return (item);
    }

    @Override
    public final int getId() {
        return (id);
    }

    @Override
    public final String getTitle() {
        return (title);
    }

    public final int getIndex() {
        return (this.index);
    }

    @Override
    public final int getType() {
        return (1);
    }

    @Override
    public final boolean isSelectable() {
        return (true);
    }

}
