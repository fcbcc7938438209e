/*
 * Plain holder for one collection row: its owner, collection id and label, with no checks in the
 * setters.
 */
package fr.pelnodex.pubreader.data.entity;

/**
 * A user's collection of books, as the collections table stores it.
 */
public class CollectionEntity {

    private String ownerId;
    private String collectionId;
    /**
     * The display name; it is null until set.
     */
    private String label;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
