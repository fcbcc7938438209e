/*
 * Converts annotations between the domain Annotation model and two storage shapes:
 * AnnotationEntity for local persistence and AnnotationEntityWeb for the server payload. Each
 * single-item conversion returns null for null input, and the list conversions leave those nulls
 * out. Private switch helpers translate the type, origin and widget enums in each direction,
 * falling back to UNKNOWN, or to READER for origin. The web conversions also look up the
 * annotation's slide through ServiceLocator's slideshow repository and may rewrite the idref from
 * it, so that repository must be reachable when they run. The class keeps no state between calls.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import android.text.TextUtils;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.data.entity.AnnotationEntity;
import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnnotationEntityDataMapper implements DataMapper<Annotation, AnnotationEntity> {

    /**
     * Builds a domain Annotation from a local entity, filling gaps so the result always has a
     * non-null color, annotated text and content. The entity's type, origin and widget type must
     * be non-null, since each is passed to a switch. Its creation date must also be non-null,
     * because getTime is read from it.
     */
    @Override
    public Annotation transform(AnnotationEntity annotationEntity) {
        Annotation annotation = null;
        if (annotationEntity != null) {
            annotation = new Annotation(annotationEntity.getBookId());
            annotation.setAuthor(annotationEntity.getAuthorId());
            annotation.setId(annotationEntity.getAnnotationId());
            annotation.setServerId(annotationEntity.getServerId());
            annotation.setType(convertType(annotationEntity.getType()));
            annotation.setOrigin(convertOrigin(annotationEntity.getOrigin()));
            // Copies the creation date into a new Date through its millisecond value, so the
            // domain object and the entity don't share one mutable Date. The modification date on
            // the next line is passed as the same reference.
            annotation.setCreatedAt(new Date(annotationEntity.getCreationDate().getTime()));
            annotation.setModifiedAt(annotationEntity.getModificationDate());
            // transformToEntity maps the deleted flag back the same way.
            annotation.setDeleted(annotationEntity.isDeleted());
            annotation.setIdRef(annotationEntity.getSpineItemIdRef());
            annotation.setPageNumber(annotationEntity.getSpineItemIndex());
            annotation.setCfi(annotationEntity.getCfi());
            annotation.setX(annotationEntity.getPositionX());
            annotation.setY(annotationEntity.getPositionY());
            // A missing color falls back to the fixed hex color string, so the domain object
            // always carries a color value.
            if (annotationEntity.getColor() != null) {
                annotation.setColor(annotationEntity.getColor());
            } else {
                annotation.setColor("#d01716");
            }
            // Null text and content become empty strings, so callers can read them without null
            // checks. transformToEntity writes these values back unchanged, so a round trip turns
            // a stored null into "".
            if (annotationEntity.getAnnotatedText() != null) {
                annotation.setAnnotatedText(annotationEntity.getAnnotatedText());
            } else {
                annotation.setAnnotatedText("");
            }
            if (annotationEntity.getContent() != null) {
                annotation.setContent(annotationEntity.getContent());
            } else {
                annotation.setContent("");
            }
            annotation.setSlideId(annotationEntity.getSlideId());
            // The widget type is always converted. The widget id and value are copied only when
            // the entity's widget type is not UNKNOWN; otherwise they keep whatever the Annotation
            // constructor leaves.
            annotation.setWidgetType(convertType(annotationEntity.getWidgetType()));
            if (annotationEntity.getWidgetType() != AnnotationEntity.WidgetType.UNKNOWN) {
                annotation.setWidgetId(annotationEntity.getWidgetId());
                annotation.setWidgetValue(annotationEntity.getWidgetValue());
            }
            // The entity's audio path is carried in the domain label field. transformToEntity and
            // both web methods map it back the same way.
            annotation.setLabel(annotationEntity.getAudioPath());
        }
        return annotation;
    }

    /**
     * Maps each entity in order and leaves out any that come back null, so null elements shorten
     * the result instead of appearing in it. The list itself must be non-null because the loop
     * iterates it. The capacity of 20 is only an initial size, and the list grows past it.
     */
    @Override
    public List<Annotation> transform(List<AnnotationEntity> annotationEntityList) {
        List<Annotation> annotationList = new ArrayList<>(20);
        Annotation annotation;

        for (AnnotationEntity annotationEntity : annotationEntityList) {
            annotation = transform(annotationEntity);
            if (annotation != null) {
                annotationList.add(annotation);
            }
        }

        return annotationList;
    }

    /**
     * Reverses transform for local persistence, with no defaults: a null color, text or content
     * stays null. The domain type, origin and widget type must be non-null for the switch helpers.
     * The creation date must be non-null because getTime is read from it.
     */
    @Override
    public AnnotationEntity transformToEntity(Annotation annotation) {
        AnnotationEntity annotationEntity = null;
        if (annotation != null) {
            annotationEntity = new AnnotationEntity();
            annotationEntity.setAnnotationId(annotation.getId());
            annotationEntity.setServerId(annotation.getServerId());
            annotationEntity.setBookId(annotation.getBookId());
            annotationEntity.setCreationDate(annotation.getCreatedAt());
            annotationEntity.setModificationDate(annotation.getModifiedAt());
            annotationEntity.setDeleted(annotation.isDeleted());
            annotationEntity.setAuthorId(annotation.getAuthor());
            annotationEntity.setBookId(annotation.getBookId());
            annotationEntity.setType(convertType(annotation.getType()));
            annotationEntity.setOrigin(convertOrigin(annotation.getOrigin()));
            // Overwrites the creation date set above with a fresh Date of the same millisecond
            // value, so the entity ends up with its own copy instead of the domain object's
            // instance.
            annotationEntity.setCreationDate(new Date(annotation.getCreatedAt().getTime()));
            annotationEntity.setSpineItemIdRef(annotation.getIdRef());
            annotationEntity.setSpineItemIndex(annotation.getPageNumber());
            annotationEntity.setCfi(annotation.getCfi());
            annotationEntity.setPositionX(annotation.getX());
            annotationEntity.setPositionY(annotation.getY());
            annotationEntity.setColor(annotation.getColor());
            annotationEntity.setAnnotatedText(annotation.getAnnotatedText());
            annotationEntity.setContent(annotation.getContent());
            annotationEntity.setSlideId(annotation.getSlideId());
            annotationEntity.setWidgetType(convertType(annotation.getWidgetType()));
            // Widget id and value are copied whatever the widget type is. transform, by contrast,
            // reads them back only for a widget type other than UNKNOWN.
            annotationEntity.setWidgetId(annotation.getWidgetId());
            annotationEntity.setWidgetValue(annotation.getWidgetValue());
            annotationEntity.setAudioPath(annotation.getLabel());
        }
        return annotationEntity;
    }

    /**
     * Builds the server payload. Type and origin go out as lowercase enum names; for example,
     * GRAPHICAL passes through convertTypeWeb to GRAPHIC and is sent as "graphic". The
     * annotation's type must be non-null because equals is called on it several times below.
     */
    public AnnotationEntityWeb transformToEntityWeb(Annotation annotation) {
        AnnotationEntityWeb annotationEntity = null;
        if (annotation != null) {
            annotationEntity = new AnnotationEntityWeb();
            annotationEntity.setModificationDate(annotation.getModifiedAt());
            annotationEntity.setType(convertTypeWeb(annotation.getType()).toString().toLowerCase());
            annotationEntity.setOrigin(convertOrigin(annotation.getOrigin()).toString().toLowerCase());
            annotationEntity.setIdref(annotation.getIdRef());
            annotationEntity.setCfi(annotation.getCfi());
            // Bookmark, graphical and widget annotations send an empty content field. Their
            // content still goes out as graphic data below, and for bookmarks also as annotated
            // text.
            if (annotation.getType().equals(Annotation.AnnotationType.BOOKMARK)
                    || annotation.getType().equals(Annotation.AnnotationType.GRAPHICAL)
                    || annotation.getType().equals(Annotation.AnnotationType.WIDGET)) {
                annotationEntity.setContent("");
            } else {
                annotationEntity.setContent(annotation.getContent());
            }
            annotationEntity.setSpineItemIndex(annotation.getPageNumber());
            annotationEntity.setPositionX(annotation.getX());
            annotationEntity.setPositionY(annotation.getY());

            // Audio annotations send empty graphic data. Every other type copies its content
            // there, so a text annotation sends its content in both the content and graphic data
            // fields.
            if (annotation.getType().equals(Annotation.AnnotationType.AUDIO)) {
                annotationEntity.setGraphicData("");
                // Audio links are built only when the server id is non-null, non-empty and not the
                // literal string "null". With server id "42" and book id "b1", this gives audio
                // URI "/api/1.7/annotations/42/audio", URI "/api/1.7/epubs/b1/annotations/42" and
                // id "42". Otherwise all three stay unset, as the id does for every non-audio
                // type.
                if (annotation.getServerId() != null && !annotation.getServerId().isEmpty() && !annotation.getServerId().equalsIgnoreCase("null")) {
                    annotationEntity.setAudioUri("/api/1.7/annotations/" + annotation.getServerId() + "/audio");
                    annotationEntity.setUri("/api/1.7/epubs/" + annotation.getBookId() + "/annotations/" + annotation.getServerId());
                    annotationEntity.setId(annotation.getServerId());
                }
            } else {
                annotationEntity.setGraphicData(annotation.getContent());
            }
            annotationEntity.setDeleted(annotation.isDeleted());
            annotationEntity.setColor(annotation.getColor());
            // For bookmarks, the annotated text field carries the content instead of the annotated
            // text; transformFromEntityWeb reads it back from there.
            if (annotation.getType().equals(Annotation.AnnotationType.BOOKMARK)) {
                annotationEntity.setAnnotatedText(annotation.getContent());
            } else {
                annotationEntity.setAnnotatedText(annotation.getAnnotatedText());
            }
            annotationEntity.setSlideId(annotation.getSlideId());

            // When the annotation sits on a slide, the slide's type decides the outgoing idref.
            // BLANK sends an empty idref, while ZOOM_CORRECTED, ZOOM and ARTICLE send the slide's
            // own idref. Any other type, a slide the repository doesn't return, or a slide with no
            // type keeps the idref set above.
            if (annotation.getSlideId() != null && !annotation.getSlideId().isEmpty()) {
                Presentation.Slide slide = ServiceLocator.getSlideshowRepository().getSlide(annotation.getSlideId());
                if (slide != null && slide.getType() != null) {
                    if (slide.getType().equals(Presentation.Slide.SlideType.BLANK)) {
                        annotationEntity.setIdref("");
                    } else if (slide.getType().equals(Presentation.Slide.SlideType.ZOOM_CORRECTED)
                            || slide.getType().equals(Presentation.Slide.SlideType.ZOOM)
                            || slide.getType().equals(Presentation.Slide.SlideType.ARTICLE)) {
                        annotationEntity.setIdref(slide.getIdRef());
                    }
                }
            }
            // Widget fields go out only for WIDGET annotations, with the widget type as its
            // lowercase name, such as CHECKBOX sent as "checkbox". In that case the widget type
            // must be non-null.
            if (annotation.getType().equals(Annotation.AnnotationType.WIDGET)) {
                annotationEntity.setWidgetType(annotation.getWidgetType().toString().toLowerCase());
                annotationEntity.setWidgetId(annotation.getWidgetId());
                annotationEntity.setWidgetValue(annotation.getWidgetValue());
            }
            annotationEntity.setAudioPath(annotation.getLabel());
        }
        return annotationEntity;
    }

    /**
     * Builds a domain annotation from a server payload for the given book and user. A non-null
     * idAnnotation keeps an existing local id. When it is null, a new id is made by appending the
     * current time in milliseconds to the book id; for example, book "b1" at 1234 ms gives
     * "b11234". The payload type must be non-null and must name an AnnotationEntityWeb.Type in any
     * letter case, because it is upper-cased and passed to valueOf, which throws
     * IllegalArgumentException otherwise.
     */
    public Annotation transformFromEntityWeb(AnnotationEntityWeb annotationEntityWeb, String bookId, String userId, String idAnnotation) {
        Annotation annotation = null;
        if (annotationEntityWeb != null) {
            annotation = new Annotation(bookId);
            annotation.setAuthor(userId);
            if (idAnnotation == null) {
                annotation.setId(annotation.getBookId() + System.currentTimeMillis());
            } else {
                annotation.setId(idAnnotation);
            }
            annotation.setServerId(annotationEntityWeb.getId());
            annotation.setType(convertTypeAnnotation(AnnotationEntityWeb.Type.valueOf(annotationEntityWeb.getType().toUpperCase())));
            // Origin is parsed from the raw string by AnnotationOrigin.parse, whereas the type
            // goes through the enum helpers.
            annotation.setOrigin(Annotation.AnnotationOrigin.parse(annotationEntityWeb.getOrigin()));
            annotation.setModifiedAt(annotationEntityWeb.getModificationDate());
            annotation.setDeleted(annotationEntityWeb.isDeleted());
            if (annotationEntityWeb.getIdref() != null && !annotationEntityWeb.getIdref().isEmpty()) {
                annotation.setIdRef(annotationEntityWeb.getIdref());
            } else {
                annotation.setIdRef("");
            }
            // A null cfi, or the literal string "null" in any letter case, becomes an empty
            // string.
            if (annotationEntityWeb.getCfi() != null && !annotationEntityWeb.getCfi().equalsIgnoreCase("null")) {
                annotation.setCfi(annotationEntityWeb.getCfi());
            } else {
                annotation.setCfi("");
            }
            // Content is read from the field transformToEntityWeb writes it to: graphic data for
            // GRAPHIC, annotated text for BOOKMARK, and the content field for every other type.
            // Type names are compared ignoring case.
            if (annotationEntityWeb.getType().equalsIgnoreCase(AnnotationEntityWeb.Type.GRAPHIC.name())) {
                annotation.setContent(annotationEntityWeb.getGraphicData());
            } else if (annotationEntityWeb.getType().equalsIgnoreCase(AnnotationEntityWeb.Type.BOOKMARK.name())) {
                annotation.setContent(annotationEntityWeb.getAnnotatedText());
            } else {
                annotation.setContent(annotationEntityWeb.getContent());
            }
            // The page number is set only when a spine index is present, so otherwise it keeps the
            // constructor's value. Missing positions, by contrast, become 0.
            if (annotationEntityWeb.getSpineItemIndex() != null) {
                annotation.setPageNumber(annotationEntityWeb.getSpineItemIndex().intValue());
            }
            annotation.setX(annotationEntityWeb.getPositionX() == null ? 0 : annotationEntityWeb.getPositionX().intValue());
            annotation.setY(annotationEntityWeb.getPositionY() == null ? 0 : annotationEntityWeb.getPositionY().intValue());
            annotation.setColor(annotationEntityWeb.getColor());
            annotation.setAnnotatedText(annotationEntityWeb.getAnnotatedText());
            annotation.setSlideId(annotationEntityWeb.getSlideId());

            // Because && binds tighter than ||, the test below means a non-null slide with a
            // non-null type that is BLANK, ZOOM_CORRECTED, ZOOM or ARTICLE. For any of those, the
            // local idref becomes the slide's id. This differs from the slide's idref, which is
            // what transformToEntityWeb sends.
            if (annotationEntityWeb.getSlideId() != null && !annotationEntityWeb.getSlideId().isEmpty()) {
                Presentation.Slide slide = ServiceLocator.getSlideshowRepository().getSlide(annotationEntityWeb.getSlideId());
                if (slide != null && slide.getType() != null && slide.getType().equals(Presentation.Slide.SlideType.BLANK) ||
                        slide != null && slide.getType() != null && (slide.getType().equals(Presentation.Slide.SlideType.ZOOM_CORRECTED)
                                || slide.getType().equals(Presentation.Slide.SlideType.ZOOM)
                                || slide.getType().equals(Presentation.Slide.SlideType.ARTICLE))) {
                    annotation.setIdRef(slide.getSlideId());
                }
            }
            // Widget fields are read only when the widget type string is not null, not empty and
            // not "unknown" in any letter case. The upper-cased string must then name an
            // Annotation.WidgetType, or valueOf throws IllegalArgumentException.
            if (!TextUtils.isEmpty(annotationEntityWeb.getWidgetType())
                    && !Annotation.WidgetType.UNKNOWN.toString().equalsIgnoreCase(annotationEntityWeb.getWidgetType())) {
                annotation.setWidgetType(Annotation.WidgetType.valueOf(annotationEntityWeb.getWidgetType().toUpperCase()));
                annotation.setWidgetId(annotationEntityWeb.getWidgetId());
                annotation.setWidgetValue(annotationEntityWeb.getWidgetValue());
            }
            annotation.setLabel(annotationEntityWeb.getAudioPath());
        }
        return annotation;
    }

    /**
     * Converts each annotation in order and leaves out any that come back null. The list itself
     * must be non-null.
     */
    @Override
    public List<AnnotationEntity> transformToEntities(List<Annotation> annotations) {
        List<AnnotationEntity> list = new ArrayList<>();
        AnnotationEntity annotationEntity;
        for (Annotation annotation : annotations) {
            annotationEntity = transformToEntity(annotation);
            if (annotationEntity != null) {
                list.add(annotationEntity);
            }
        }
        return list;
    }

    /**
     * Maps local entity types to domain types one-to-one by name, and any other constant to
     * UNKNOWN. A null type throws NullPointerException from the switch.
     */
    private Annotation.AnnotationType convertType(AnnotationEntity.Type type) {
        switch (type) {
            case TEXT:
                return Annotation.AnnotationType.TEXT;
            case AUDIO:
                return Annotation.AnnotationType.AUDIO;
            case BOOKMARK:
                return Annotation.AnnotationType.BOOKMARK;
            case HIGHLIGHT:
                return Annotation.AnnotationType.HIGHLIGHT;
            case UNDERLINE:
                return Annotation.AnnotationType.UNDERLINE;
            case GRAPHICAL:
                return Annotation.AnnotationType.GRAPHICAL;
            case WIDGET:
                return Annotation.AnnotationType.WIDGET;
            default:
                break;
        }
        return Annotation.AnnotationType.UNKNOWN;
    }

    /**
     * The inverse of the mapping above, with the same UNKNOWN fallback and the same
     * NullPointerException on a null type.
     */
    private AnnotationEntity.Type convertType(Annotation.AnnotationType type) {
        switch (type) {
            case TEXT:
                return AnnotationEntity.Type.TEXT;
            case AUDIO:
                return AnnotationEntity.Type.AUDIO;
            case BOOKMARK:
                return AnnotationEntity.Type.BOOKMARK;
            case HIGHLIGHT:
                return AnnotationEntity.Type.HIGHLIGHT;
            case UNDERLINE:
                return AnnotationEntity.Type.UNDERLINE;
            case GRAPHICAL:
                return AnnotationEntity.Type.GRAPHICAL;
            case WIDGET:
                return AnnotationEntity.Type.WIDGET;
            default:
                break;
        }
        return AnnotationEntity.Type.UNKNOWN;
    }


    /**
     * Origins other than READER, SLIDESHOW and COMPARATOR default to READER instead of an unknown
     * value, so an unexpected origin is treated as a reader annotation without any error.
     */
    private Annotation.AnnotationOrigin convertOrigin(AnnotationEntity.Origin origin) {
        switch (origin) {
            case READER:
                return Annotation.AnnotationOrigin.READER;
            case SLIDESHOW:
                return Annotation.AnnotationOrigin.SLIDESHOW;
            case COMPARATOR:
                return Annotation.AnnotationOrigin.COMPARATOR;
            default:
                break;
        }
        return Annotation.AnnotationOrigin.READER;
    }

    /**
     * Applies the same READER fallback in the domain-to-entity direction.
     */
    private AnnotationEntity.Origin convertOrigin(Annotation.AnnotationOrigin origin) {
        switch (origin) {
            case READER:
                return AnnotationEntity.Origin.READER;
            case SLIDESHOW:
                return AnnotationEntity.Origin.SLIDESHOW;
            case COMPARATOR:
                return AnnotationEntity.Origin.COMPARATOR;
            default:
                break;
        }
        return AnnotationEntity.Origin.READER;
    }

    /**
     * GRAPHICAL to GRAPHIC is the only name that changes between domain and web types.
     * transformToEntityWeb then lowercases the result for the payload.
     */
    private AnnotationEntityWeb.Type convertTypeWeb(Annotation.AnnotationType type) {
        switch (type) {
            case TEXT:
                return AnnotationEntityWeb.Type.TEXT;
            case AUDIO:
                return AnnotationEntityWeb.Type.AUDIO;
            case BOOKMARK:
                return AnnotationEntityWeb.Type.BOOKMARK;
            case HIGHLIGHT:
                return AnnotationEntityWeb.Type.HIGHLIGHT;
            case UNDERLINE:
                return AnnotationEntityWeb.Type.UNDERLINE;
            case GRAPHICAL:
                return AnnotationEntityWeb.Type.GRAPHIC;
            case WIDGET:
                return AnnotationEntityWeb.Type.WIDGET;
            default:
                break;
        }
        return AnnotationEntityWeb.Type.UNKNOWN;
    }

    /**
     * The public inverse of convertTypeWeb, mapping GRAPHIC back to GRAPHICAL and any unmatched
     * constant to UNKNOWN.
     */
    public Annotation.AnnotationType convertTypeAnnotation(AnnotationEntityWeb.Type type) {
        switch (type) {
            case TEXT:
                return Annotation.AnnotationType.TEXT;
            case AUDIO:
                return Annotation.AnnotationType.AUDIO;
            case BOOKMARK:
                return Annotation.AnnotationType.BOOKMARK;
            case HIGHLIGHT:
                return Annotation.AnnotationType.HIGHLIGHT;
            case UNDERLINE:
                return Annotation.AnnotationType.UNDERLINE;
            case GRAPHIC:
                return Annotation.AnnotationType.GRAPHICAL;
            case WIDGET:
                return Annotation.AnnotationType.WIDGET;
            default:
                break;
        }
        return Annotation.AnnotationType.UNKNOWN;
    }

    /**
     * Only CHECKBOX and TEXTAREA have counterparts; every other widget type, UNKNOWN included,
     * maps to UNKNOWN.
     */
    private Annotation.WidgetType convertType(AnnotationEntity.WidgetType widgetType) {
        switch (widgetType) {
            case CHECKBOX:
                return Annotation.WidgetType.CHECKBOX;
            case TEXTAREA:
                return Annotation.WidgetType.TEXTAREA;
            default:
                return Annotation.WidgetType.UNKNOWN;
        }
    }

    /**
     * Mirrors the converter above in the domain-to-entity direction, with the same UNKNOWN
     * fallback.
     */
    private AnnotationEntity.WidgetType convertType(Annotation.WidgetType widgetType) {
        switch (widgetType) {
            case CHECKBOX:
                return AnnotationEntity.WidgetType.CHECKBOX;
            case TEXTAREA:
                return AnnotationEntity.WidgetType.TEXTAREA;
            default:
                return AnnotationEntity.WidgetType.UNKNOWN;
        }
    }
}
