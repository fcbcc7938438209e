/*
 * Slide entry for an article, created only through create(id, title, index) and with no setters.
 * It reports type 2, is selectable, and, beyond the SlideItem contract, exposes its index.
 */
package fr.pelnodex.pubreader.presentation.view.slideshow.item;

public final class ArticleItem implements SlideItem {

    private int id;

    private String title;

    private int index;

    /**
     * Constructor
     */
    private ArticleItem() {
    }

    public static ArticleItem create(int id, String title, int index) {
        ArticleItem item = new ArticleItem();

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
        return (2);
    }

    @Override
    public final boolean isSelectable() {
        return (true);
    }

}
