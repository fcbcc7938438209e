/*
 * Converts a slideshow between the domain Presentation, the local SlideshowEntity row and the
 * SlideshowEntityWeb form exchanged with the server. The local row keeps the local slideshow id,
 * user id, book id and server id. The web form carries only the server id, name, deleted flag and
 * modification time as epoch milliseconds. Because of that, transformFromEntityWeb needs the local
 * book, user and slideshow ids as arguments to rebuild a complete Presentation.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.data.entity.SlideshowEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SlideshowEntityDataMapper implements DataMapper<Presentation, SlideshowEntity> {

    /**
     * Always returns a Presentation, which is empty for a null entity. transformToEntity and the
     * web methods map the same fields. The modification date must not be null, and it is copied
     * into a new Date.
     */
    @Override
    public Presentation transform(SlideshowEntity object) {
        Presentation presentation = new Presentation();
        if (object != null) {
            presentation.setUserId(object.getUserId());
            presentation.setBookId(object.getBookId());
            presentation.setServerId(object.getServerId());
            presentation.setId(object.getSlideshowId());
            presentation.setTitle(object.getName());
            presentation.setDeleted(object.isDeleted());
            presentation.setDate(new Date(object.getModificationDate().getTime()));
        }
        return presentation;
    }

    @Override
    public List<Presentation> transform(List<SlideshowEntity> entities) {
        List<Presentation> presentations = new ArrayList<>();
        // transform never returns null, so every element, including a null one, yields a
        // Presentation and the check below keeps all of them.
        for (SlideshowEntity entity : entities) {
            Presentation presentation = transform(entity);
            if (presentation != null) {
                presentations.add(presentation);
            }
        }
        return presentations;
    }

    @Override
    public SlideshowEntity transformToEntity(final Presentation object) {
        SlideshowEntity entity = null;
        if (object != null) {
            entity = new SlideshowEntity();
            // The Presentation id is the local slideshow id; the server id is kept in its own
            // field.
            entity.setSlideshowId(object.getId());
            entity.setUserId(object.getUserId());
            entity.setBookId(object.getBookId());
            entity.setServerId(object.getServerId());
            entity.setName(object.getTitle());
            entity.setDeleted(object.isDeleted());
            entity.setModificationDate(object.getDate());
        }
        return entity;
    }

    @Override
    public List<SlideshowEntity> transformToEntities(final List<Presentation> responses) {
        List<SlideshowEntity> entities = new ArrayList<>();

        for (Presentation presentation : responses) {
            // Null presentations are skipped; a null list throws NullPointerException in the
            // for-each.
            SlideshowEntity entity = transformToEntity(presentation);
            if (entity != null) {
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * Sends the date as epoch milliseconds and the server id as the id. The date must not be
     * null.
     */
    public SlideshowEntityWeb transformToEntityWeb(Presentation object) {
        SlideshowEntityWeb entityWeb = null;
        if (object != null) {
            entityWeb = new SlideshowEntityWeb();
            entityWeb.setModificationDate(object.getDate().getTime());
            entityWeb.setId(object.getServerId());
            entityWeb.setDeleted(object.isDeleted());
            entityWeb.setName(object.getTitle());
        }
        return entityWeb;
    }

    /**
     * Builds a Presentation from the server form, and null gives null. The local id comes from
     * slideShowId, while the web id becomes the server id.
     */
    public Presentation transformFromEntityWeb(SlideshowEntityWeb entityWeb, String bookId, String userId, String slideShowId) {
        Presentation presentation = null;
        if (entityWeb != null) {
            presentation = new Presentation();
            presentation.setUserId(userId);
            presentation.setBookId(bookId);
            presentation.setTitle(entityWeb.getName());
            presentation.setId(slideShowId);
            presentation.setServerId(entityWeb.getId());
            presentation.setDeleted(entityWeb.isDeleted());
            // Epoch milliseconds become a Date, the inverse of the getTime() call in
            // transformToEntityWeb, so the time survives the round trip to the millisecond.
            presentation.setDate(new Date(entityWeb.getModificationDate()));
        }
        return presentation;
    }
}
