/*
 * Pairs a left and a right Readium SpineItem, each with an int position, as one thumbnail entry;
 * it has no JSON mapping and only holds the four values set through the constructor or setters.
 */
package fr.pelnodex.pubreader.data.entity;

import org.readium.sdk.android.SpineItem;

public class ThumbnailEntity {
    private SpineItem leftPage;
    private int leftPostion;
    private SpineItem rightPage;
    private int rightPosition;

    //region Constructor
    public ThumbnailEntity() {}

    /**
     * Takes its arguments in left-then-right order: page, position, page, position.
     */
    public ThumbnailEntity(SpineItem leftPage, int leftPostion, SpineItem rightPage, int rightPosition) {
        this.leftPage = leftPage;
        this.leftPostion = leftPostion;
        this.rightPage = rightPage;
        this.rightPosition = rightPosition;
    }
    //endregion

    //region Getter & Setter
    public SpineItem getLeftPage() {
        return leftPage;
    }

    public void setLeftPage(SpineItem leftPage) {
        this.leftPage = leftPage;
    }

    public int getLeftPostion() {
        return leftPostion;
    }

    public void setLeftPostion(int leftPostion) {
        this.leftPostion = leftPostion;
    }

    public SpineItem getRightPage() {
        return rightPage;
    }

    public void setRightPage(SpineItem rightPage) {
        this.rightPage = rightPage;
    }

    public int getRightPosition() {
        return rightPosition;
    }

    public void setRightPosition(int rightPosition) {
        this.rightPosition = rightPosition;
    }
    //endregion
}
