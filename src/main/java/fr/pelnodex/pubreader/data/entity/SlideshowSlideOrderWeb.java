/*
 * Body that sends a slideshow's slide order: the time of the change and the slide server ids, with
 * index 0 being the first slide.
 */
package fr.pelnodex.pubreader.data.entity;

/**
 * The order of a slideshow's slides sent to the server: the slide server ids by position.
 */
public class SlideshowSlideOrderWeb {

    private long modificationDate;
    /**
     * The getter returns the array itself, so changes made to it show in this object.
     */
    private String[] order;

    public long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String[] getOrder() {
        return order;
    }

    public void setOrder(String[] order) {
        this.order = order;
    }
}
