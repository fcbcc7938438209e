/*
 * Converts an annotation to and from a database row. toContentValues flattens every field into
 * named columns, and fromCursor reads the same columns back from the cursor's current row. Enum
 * fields travel as their constant names, booleans as 1 or 0, and the creation date as epoch
 * milliseconds, while the modification date is already a long on the entity. The two methods must
 * stay in step, since a column added to only one of them is lost on a round trip.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.AnnotationEntity;

import java.util.Date;

public class AnnotationEntityDatabaseMapper implements DatabaseMapper<AnnotationEntity> {

    @Override
    public ContentValues toContentValues(AnnotationEntity entity) {
        ContentValues values = new ContentValues();
        values.put("user_id", entity.getAuthorId());
        values.put("book_id", entity.getBookId());
        values.put("annotation_id", entity.getAnnotationId());
        values.put("annotation_server_id", entity.getServerId());
        values.put("idref", entity.getSpineItemIdRef());
        values.put("cfi", entity.getCfi());
        values.put("coord_x", entity.getPositionX());
        values.put("coord_y", entity.getPositionY());
        values.put("spine_item_index", entity.getSpineItemIndex());
        // Type, origin and widget type are stored by name(), so renaming an enum constant makes
        // older rows fail to load. All three must also be non-null here.
        values.put("annotation_type", entity.getType().name());
        values.put("color", entity.getColor());
        values.put("annotation_content", entity.getContent());
        values.put("annotated_text", entity.getAnnotatedText());
        // The creation date must be non-null. The modification date is passed through as a number
        // with no conversion.
        values.put("created_at", entity.getCreationDate().getTime());
        values.put("modified_at", entity.getModificationDate());
        // Deleted is written as 1 or 0 to match the equality test on read.
        values.put("deleted", entity.isDeleted() ? 1 : 0);
        values.put("slide_id", entity.getSlideId());
        values.put("origin", entity.getOrigin().name());
        values.put("widget_type", entity.getWidgetType().name());
        values.put("widget_id", entity.getWidgetId());
        values.put("widget_value", entity.getWidgetValue());
        values.put("audio_path", entity.getAudioPath());
        return values;
    }

    @Override
    public AnnotationEntity fromCursor(Cursor c) {
        AnnotationEntity entity = new AnnotationEntity();

        entity.setAuthorId(c.getString(c.getColumnIndex("user_id")));
        entity.setBookId(c.getString(c.getColumnIndex("book_id")));
        entity.setAnnotationId(c.getString(c.getColumnIndex("annotation_id")));
        entity.setServerId(c.getString(c.getColumnIndex("annotation_server_id")));
        entity.setSpineItemIdRef(c.getString(c.getColumnIndex("idref")));
        entity.setCfi(c.getString(c.getColumnIndex("cfi")));
        entity.setPositionX(c.getInt(c.getColumnIndex("coord_x")));
        entity.setPositionY(c.getInt(c.getColumnIndex("coord_y")));
        entity.setSpineItemIndex(c.getInt(c.getColumnIndex("spine_item_index")));
        // valueOf throws IllegalArgumentException if the stored text matches no Type constant, and
        // NullPointerException if the column holds null, so one bad row stops the whole read.
        entity.setType(AnnotationEntity.Type.valueOf(c.getString(c.getColumnIndex("annotation_type"))));
        entity.setColor(c.getString(c.getColumnIndex("color")));
        entity.setContent(c.getString(c.getColumnIndex("annotation_content")));
        entity.setAnnotatedText(c.getString(c.getColumnIndex("annotated_text")));
        entity.setCreationDate(new Date(c.getLong(c.getColumnIndex("created_at"))));
        entity.setModificationDate(c.getLong(c.getColumnIndex("modified_at")));
        // Only the value 1 counts as deleted, and any other number reads back as false.
        entity.setDeleted(c.getInt(c.getColumnIndex("deleted")) == 1);
        entity.setSlideId(c.getString(c.getColumnIndex("slide_id")));
        // Origin and widget type use the same name-based decoding as the type above, with the same
        // failure on unknown text.
        entity.setOrigin(AnnotationEntity.Origin.valueOf(c.getString(c.getColumnIndex("origin"))));
        entity.setWidgetType(AnnotationEntity.WidgetType.valueOf(c.getString(c.getColumnIndex("widget_type"))));
        entity.setWidgetId(c.getString(c.getColumnIndex("widget_id")));
        entity.setWidgetValue(c.getString(c.getColumnIndex("widget_value")));
        entity.setAudioPath(c.getString(c.getColumnIndex("audio_path")));

        return entity;
    }
}
