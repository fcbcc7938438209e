/*
 * Two-way conversion between data-layer entities and domain models, for one item or for a list.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import java.util.List;

/**
 * Maps entities of the data layer (E) to models of the domain layer (M) and back.
 */
public interface DataMapper<M, E> {

    M transform(E entity);

    List<M> transform(List<E> entities);

    E transformToEntity(M model);

    List<E> transformToEntities(List<M> models);
}
