/*
 * Maps presentation slides between three shapes: the local SlideEntity row, the Presentation.Slide
 * domain object, and the SlideEntityWeb form exchanged with the server. The local mapping copies
 * fields directly and stores type and subtype as strings that are parsed back. The web mapping
 * rewrites types: URL slides go out as HYPERLINK, while zoom slides and image articles go out as
 * RESOURCE with an article type, and transformFromEntityWeb reverses those encodings. The web
 * methods also query PathUtils, ContentLoader and the reader manager's open publication to
 * translate PDF resource ids and hrefs.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import android.content.Context;
import android.text.TextUtils;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType;
import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.data.entity.SlideEntity;
import fr.pelnodex.pubreader.data.entity.SlideEntityWeb;
import fr.pelnodex.pubreader.storage.ContentLoader;
import fr.pelnodex.pubreader.storage.PathUtils;
import fr.pelnodex.pubreader.storage.SpineMatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.SpineItem;

import static fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType.ARTICLE;
import static fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType.ZOOM;
import static fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType.ZOOM_CORRECTED;
import static fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType.SlideSubType.PDF;
import static fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType.SlideSubType.UNKNOWN;

/**
 * transform never returns null, while transformToEntity and both web methods return null for a
 * null argument.
 */
public class SlideEntityDataMapper implements DataMapper<Presentation.Slide, SlideEntity> {

    /**
     * Always returns a Slide. A null entity yields an empty one rather than null, so the list
     * overload never drops entries.
     */
    @Override
    public Presentation.Slide transform(SlideEntity object) {
        Presentation.Slide slide = new Presentation.Slide();

        if (object != null) {
            slide.setSlideId(object.getSlideId());
            slide.setSlideShowId(object.getSlideshowId());
            slide.setServerId(object.getServerId());
            // Type and subtype are stored as strings and turned back into enums by their parse
            // methods; transformToEntity writes them with toString.
            slide.setType(Presentation.Slide.SlideType.parse(object.getType()));
            slide.setSubType(Presentation.Slide.SlideType.SlideSubType.parse(object.getSubType()));
            slide.setName(object.getName());
            slide.setIdRef(object.getIdref());
            slide.setHref(object.getHref());
            slide.setUrl(object.getUrl());
            slide.setTimestamp(object.getModificationDate());
            slide.setDeleted(object.isDeleted());
            slide.setPosition(object.getPosition());
        }

        return slide;
    }

    @Override
    public List<Presentation.Slide> transform(List<SlideEntity> entities) {
        List<Presentation.Slide> slides = new ArrayList<>();

        for (SlideEntity slide : entities) {
            Presentation.Slide slideBo = transform(slide);
            if (slideBo != null) {
                slides.add(slideBo);
            }
        }
        return slides;
    }

    @Override
    public SlideEntity transformToEntity(Presentation.Slide object) {
        SlideEntity entity = null;

        if (object != null) {
            entity = new SlideEntity();
            entity.setSlideshowId(object.getSlideShowId());
            entity.setSlideId(object.getSlideId());
            entity.setServerId(object.getServerId());
            // The type must be non-null because toString is called on it directly; a null subtype
            // just leaves the entity's subtype unset.
            entity.setType(object.getType().toString());
            if (object.getSubType() != null) {
                entity.setSubType(object.getSubType().toString());
            }
            entity.setName(object.getName());
            entity.setIdref(object.getIdRef());
            entity.setHref(object.getHref());
            entity.setUrl(object.getUrl());
            entity.setPosition(object.getPosition());
            entity.setModificationDate(object.getTimestamp());
            entity.setDeleted(object.isDeleted());
        }

        return entity;
    }

    @Override
    public List<SlideEntity> transformToEntities(List<Presentation.Slide> responses) {
        List<SlideEntity> entities = new ArrayList<>();

        for (Presentation.Slide slide : responses) {
            SlideEntity entity = transformToEntity(slide);
            if (entity != null) {
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * Builds the server form of a slide. The type must be non-null since equals is called on it,
     * and the context is used only for the PDF id lookup through PathUtils.
     */
    public SlideEntityWeb transformToEntityWeb(Presentation.Slide object, Context context) {
        SlideEntityWeb entityWeb = null;
        if (object != null) {
            entityWeb = new SlideEntityWeb();
            entityWeb.setId(object.getServerId());
            entityWeb.setName(object.getName());
            if(object.getType().equals(Presentation.Slide.SlideType.URL)) { // make typeof url => hyperlink
                entityWeb.setType("HYPERLINK");
            } else if(object.getType().equals(Presentation.Slide.SlideType.ZOOM)) { // make typeof zoom => resource with zoom article type
                // Zoom slides travel as RESOURCE with article type "zoom", which
                // transformFromEntityWeb turns back into ZOOM.
                entityWeb.setType(Presentation.Slide.SlideType.RESOURCE.name());
                entityWeb.setArticleType(ZOOM.name().toLowerCase());
            } else if(object.getType().equals(Presentation.Slide.SlideType.ZOOM_CORRECTED)) { // make typeof zoom_corrected => resource with zoom_corrected article type
                entityWeb.setType(Presentation.Slide.SlideType.RESOURCE.name());
                // Same encoding with article type "zoom_corrected", which transformFromEntityWeb
                // maps back to ZOOM_CORRECTED.
                entityWeb.setArticleType(ZOOM_CORRECTED.name().toLowerCase());
            }
            else {
                // Any other type is sent under its enum name, for example ARTICLE as "ARTICLE";
                // the image-article rule below may override this.
                entityWeb.setType(object.getType().name());
            }

            // A URL subtype becomes "hyperlink", and zoom slides always get "article" so the
            // server sees RESOURCE, article, zoom. Every other subtype is sent as its lowercased
            // name, for example AUDIO as "audio".
            if (object.getSubType() != null) {
                if(object.getSubType().equals(Presentation.Slide.SlideType.SlideSubType.URL)) { // make typeof url => hyperlink
                    entityWeb.setSubType("hyperlink");
                } else if(!object.getType().equals(ZOOM)
                        && !object.getType().equals(ZOOM_CORRECTED)){
                    entityWeb.setSubType(object.getSubType().name().toLowerCase());
                }else{
                    entityWeb.setSubType(ARTICLE.name().toLowerCase());
                }
            } else {
                // A missing subtype is sent as upper-case "UNKNOWN", unlike the lowercased names
                // above; transformFromEntityWeb compares subtypes ignoring case.
                entityWeb.setSubType(UNKNOWN.name());
            }
            // Runs after the branches above and overrides them: an ARTICLE slide with UNKNOWN
            // subtype goes out as RESOURCE, "article", article type "image".
            // transformFromEntityWeb maps this back to ARTICLE and UNKNOWN.
            if (object.getType() != null && object.getType().equals(Presentation.Slide.SlideType.ARTICLE)) {
                if (object.getSubType() != null && object.getSubType().equals(Presentation.Slide.SlideType.SlideSubType.UNKNOWN)) {
                    entityWeb.setType(Presentation.Slide.SlideType.RESOURCE.name());
                    entityWeb.setSubType(Presentation.Slide.SlideType.ARTICLE.name().toLowerCase());
                    entityWeb.setArticleType(SlideType.SlideSubType.IMAGE.name().toLowerCase());
                }
            }
            // For a PDF slide the sent idref is not the slide's own idref but the id attribute
            // PathUtils finds for the entry whose href equals the slide URL. If the lookup throws
            // IOException, the trace is printed and the empty string is sent.
            if (object.getSubType() != null && object.getSubType().equals(PDF)) {
                String resourceId = "";
                try {
                    resourceId = PathUtils.findAttribute(context, "href", object.getUrl(), "id");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                entityWeb.setIdref(resourceId);
            } else {
                entityWeb.setIdref(object.getIdRef());
            }

            entityWeb.setUrl(object.getUrl());
            // Position is sent as a decimal string, which transformFromEntityWeb parses back with
            // Integer.parseInt.
            entityWeb.setOrder(String.valueOf(object.getPosition()));
            entityWeb.setModificationDate(object.getTimestamp());
            entityWeb.setDeleted(object.isDeleted());
        }
        return entityWeb;
    }

    /**
     * Builds a slide from its server form. A non-empty ownerId is stored as the slide id;
     * otherwise the slide id is left unset. The web type must be non-null, and the order must be a
     * decimal integer string, or parseInt throws NumberFormatException.
     */
    public Presentation.Slide transformFromEntityWeb(SlideEntityWeb entityWeb, String slideshowId, String ownerId, Context context) {
        Presentation.Slide slide = null;
        if (entityWeb != null) {
            slide = new Presentation.Slide();
            slide.setServerId(entityWeb.getId());
            if (ownerId != null && !ownerId.isEmpty()) {
                slide.setSlideId(ownerId);
            }
            slide.setSlideShowId(slideshowId);
            if (entityWeb.getType().equalsIgnoreCase("HYPERLINK")) { // map typeof hyperlink to url
                slide.setType(Presentation.Slide.SlideType.URL);
            } else {
                // Apart from HYPERLINK, the type must match a SlideType constant ignoring case,
                // for example "resource" to RESOURCE, or valueOf throws IllegalArgumentException.
                slide.setType(Presentation.Slide.SlideType.valueOf(entityWeb.getType().toUpperCase()));
            }
            if (entityWeb.getSubType() != null && !entityWeb.getSubType().isEmpty()) {
                if (entityWeb.getSubType().equalsIgnoreCase("hyperlink")) { // map typeof hyperlink to url
                    slide.setSubType(Presentation.Slide.SlideType.SlideSubType.URL);
                } else if (entityWeb.getSubType().equalsIgnoreCase(ARTICLE.name()) && entityWeb.getArticleType() != null && !entityWeb.getArticleType().isEmpty()) {
                    // An article subtype with a zoom article type turns the slide back into ZOOM
                    // or ZOOM_CORRECTED with UNKNOWN subtype. Any other article type leaves type
                    // and subtype as they are at this point.
                    if (entityWeb.getArticleType().equalsIgnoreCase(ZOOM.name())) {
                        slide.setType(ZOOM);
                        slide.setSubType(Presentation.Slide.SlideType.SlideSubType.UNKNOWN);
                    } else if (entityWeb.getArticleType().equalsIgnoreCase(ZOOM_CORRECTED.name())) {
                        slide.setType(ZOOM_CORRECTED);
                        slide.setSubType(Presentation.Slide.SlideType.SlideSubType.UNKNOWN);
                    }
                } else {
                    // Only AUDIO and VIDEO are recognised here. A PDF subtype is set further down,
                    // and any other value leaves the subtype as the new slide's default.
                    if (entityWeb.getSubType().equalsIgnoreCase(SlideType.SlideSubType.AUDIO.name())) {
                        slide.setSubType(SlideType.SlideSubType.AUDIO);
                    } else if (entityWeb.getSubType().equalsIgnoreCase(SlideType.SlideSubType.VIDEO.name())) {
                        slide.setSubType(SlideType.SlideSubType.VIDEO);
                    }
                }

            } else if (slide.getType().equals(Presentation.Slide.SlideType.FILE)) {
                // Without a subtype, a FILE slide gets the FILE subtype and every other type gets
                // UNKNOWN.
                slide.setSubType(Presentation.Slide.SlideType.SlideSubType.FILE);
            }else {
                slide.setSubType(UNKNOWN);
            }
            // Reverses the image-article encoding of transformToEntityWeb: RESOURCE, article,
            // image becomes ARTICLE with UNKNOWN subtype, overriding what was set above.
            if (entityWeb.getType() != null && entityWeb.getType().equalsIgnoreCase(SlideType.RESOURCE.name())) {
                if (entityWeb.getSubType() != null && entityWeb.getSubType().equalsIgnoreCase(ARTICLE.name())) {
                    if (entityWeb.getArticleType() != null && entityWeb.getArticleType().equalsIgnoreCase(SlideType.SlideSubType.IMAGE.name())) {
                        slide.setType(ARTICLE);
                        slide.setSubType(Presentation.Slide.SlideType.SlideSubType.UNKNOWN);
                    }
                }
            }

            slide.setName(entityWeb.getName());
            slide.setIdRef(entityWeb.getIdref());
            slide.setTimestamp(entityWeb.getModificationDate());
            slide.setPosition(Integer.parseInt(entityWeb.getOrder()));
            slide.setDeleted(entityWeb.isDeleted());

            // The href comes from the open publication's spine item for this idref; it stays unset
            // when no item with an href is returned.
            SpineItem item = ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItem(entityWeb.getIdref());
            if (item != null && item.getHref() != null) {
                slide.setHref(item.getHref());
            }

            // For PDF slides, PathUtils maps the web idref to an href, and ContentLoader maps that
            // href to a resource. The resource path, resolved against its source href, finds the
            // spine item whose idref replaces the web one. An IOException leaves the href empty
            // for the resource lookup.
            if (entityWeb.getSubType() != null && !entityWeb.getSubType().isEmpty() && entityWeb.getSubType().equalsIgnoreCase(Presentation.Slide.SlideType.SlideSubType.PDF.name())) {
                String resourceHref = "";
                try {
                    resourceHref = PathUtils.findAttribute(context, "id", entityWeb.getIdref(), "href");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ResourceEntity resource = ContentLoader.findEntryByHref(resourceHref);
                if (resource != null) {
                    SpineItem matchingSpineItem = SpineMatcher.findByHref(ContentLoader.resolvePath(
                            resource.getSourceHref(), resource.getHref()),
                            ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItems());
                    if (matchingSpineItem != null) {
                        slide.setIdRef(matchingSpineItem.getIdRef());
                    }
                    // The slide then takes its href and its URL, the getPdf value, from the
                    // resource, and the icon becomes the caption when it is non-empty.
                    slide.setHref(resource.getHref());
                    slide.setUrl(resource.getPdf());

                    if (resource.getIcon() != null && !TextUtils.isEmpty(resource.getIcon())) {
                        slide.setCaption(resource.getIcon());
                    }
                }
                // The PDF subtype is set even when no resource is found.
                slide.setSubType(Presentation.Slide.SlideType.SlideSubType.PDF);
            }

            // Hyperlink slides, by type or by subtype, use the web URL as both URL and href,
            // overriding the spine href set earlier.
            if ((entityWeb.getType() != null && !entityWeb.getType().isEmpty() && entityWeb.getType().equalsIgnoreCase("HYPERLINK"))
                    || (entityWeb.getSubType() != null && !entityWeb.getSubType().isEmpty() && entityWeb.getSubType().equalsIgnoreCase("hyperlink"))) {
                slide.setUrl(entityWeb.getUrl());
                slide.setHref(entityWeb.getUrl());
            }
        }
        return slide;
    }
}
