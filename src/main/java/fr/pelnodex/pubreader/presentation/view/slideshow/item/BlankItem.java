/*
 * Slide entry that reports type 0 and is not selectable. Its only constructor is private and
 * nothing in the class assigns id or title, so they keep their defaults of 0 and null.
 */
package fr.pelnodex.pubreader.presentation.view.slideshow.item;

public final class BlankItem implements SlideItem {

    private int id;

    private String title;

    /**
     * Constructor
     */
    private BlankItem() {
    }

    @Override
    public final int getId() {
        return (this.id);
    }

    @Override
    public final String getTitle() {
        return (this.title);
    }

    @Override
    public final int getType() {
        return (0);
    }

    @Override
    public final boolean isSelectable() {
        return (false);
    }

}
