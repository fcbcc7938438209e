/*
 * Converts between CollectionEntity rows and Shelf domain objects, pairing the collection id with
 * the shelf name and the label with the description. Single-item methods return null for null
 * input, and the list overloads skip those nulls.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import fr.pelnodex.pubreader.domain.model.Shelf;
import fr.pelnodex.pubreader.data.entity.CollectionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapper class used to transform {@link CollectionEntity) in the data layer to {@link Shelf} model in the
 * model layer.
 */
public class CollectionEntityDataMapper implements DataMapper<Shelf, CollectionEntity> {

    @Override
    public Shelf transform(CollectionEntity collectionEntity) {
        Shelf shelf = null;
        if(collectionEntity != null) {
            // transformToEntity reads the id back with getName, so the round trip keeps the id
            // only if the Shelf constructor argument is what getName returns.
            shelf = new Shelf(collectionEntity.getCollectionId());
            shelf.setDescription(collectionEntity.getLabel());
        }
        return shelf;
    }

    @Override
    public List<Shelf> transform(List<CollectionEntity> entities) {
        List<Shelf> shelves = new ArrayList<>(20);
        for (CollectionEntity collectionEntity : entities) {
            Shelf shelf = transform(collectionEntity);
            // Only null elements produce a null shelf, so those are the only ones dropped.
            if(shelf != null) {
                shelves.add(shelf);
            }
        }
        return shelves;
    }

    @Override
    public CollectionEntity transformToEntity(Shelf object) {
        CollectionEntity collectionEntity = null;
        if(object != null) {
            collectionEntity = new CollectionEntity();
            collectionEntity.setCollectionId(object.getName());
            collectionEntity.setLabel(object.getDescription());
        }

        return collectionEntity;
    }

    @Override
    public List<CollectionEntity> transformToEntities(List<Shelf> shelves) {
        List<CollectionEntity> entities = new ArrayList<>();
        for (Shelf shelf : shelves) {
            // Null shelves are skipped; a null list throws NullPointerException in the for-each.
            CollectionEntity collectionEntity = transformToEntity(shelf);
            if(collectionEntity != null) {
                entities.add(collectionEntity);
            }
        }
        return entities;
    }
}
