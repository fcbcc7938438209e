/*
 * Checks the SQLite annotation and slideshow repositories that ServiceLocator hands out, on
 * storage that is reset before each test. Annotations are saved, found, updated and deleted by id,
 * and are looked up as graphical by page or as slideshow widgets by widget and slide. Slideshows
 * and slides go through insert, find, save and delete. Deleting a slide removes only the
 * annotations tied to its slide id.
 */
package fr.pelnodex.pubreader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.dao.AnnotationDao;
import fr.pelnodex.pubreader.dao.SlideDao;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.testing.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnnotationSlideshowRepositoryTest {

    private static final String USER = "reader";
    private static final String BOOK = "9782000000001";

    @Before
    public void setUp() {
        // Storage is reset before ServiceLocator.init, so every test starts with no stored rows.
        Persistence.reset();
        ServiceLocator.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void annotationsRoundTrip() {
        AnnotationDao annotations = ServiceLocator.getAnnotationRepository();
        Annotation highlight = new Annotation(BOOK);
        // An explicit id, since the lookups below are by id.
        highlight.setId("a1");
        highlight.setAuthor(USER);
        highlight.setType(Annotation.AnnotationType.HIGHLIGHT);
        highlight.setIdRef("chapter1");
        highlight.setCfi("/4/2/1:0");
        highlight.setContent("note");
        annotations.saveAnnotation(highlight);

        Annotation found = annotations.findAnnotationById("a1");
        assertEquals(Annotation.AnnotationType.HIGHLIGHT, found.getType());
        assertEquals("/4/2/1:0", found.getCfi());
        assertEquals("note", found.getContent());
        found.setContent("changed");
        assertTrue(annotations.updateAnnotation(found));
        // The page lookup for this book and user returns the updated annotation as its first
        // entry.
        assertEquals("changed", annotations.findPageAnnotations(BOOK, USER).get(0).getContent());
        assertTrue(annotations.deleteAnnotation(found));
        // After a delete, the lookup by id gives null.
        assertNull(annotations.findAnnotationById("a1"));
    }

    /** Graphical annotations are found by page, and slideshow widgets by widget id on the slide. */
    @Test
    public void graphicalAndSlideWidgetLookupsFindTheirOwnKind() {
        AnnotationDao annotations = ServiceLocator.getAnnotationRepository();
        Annotation drawing = new Annotation(BOOK);
        drawing.setId("g1");
        drawing.setAuthor(USER);
        drawing.setType(Annotation.AnnotationType.GRAPHICAL);
        drawing.setIdRef("chapter1");
        // The drawing is found by book, user and the chapter idref.
        annotations.saveAnnotation(drawing);
        Annotation checkbox = new Annotation(BOOK);
        checkbox.setId("w1");
        checkbox.setAuthor(USER);
        checkbox.setType(Annotation.AnnotationType.WIDGET);
        checkbox.setOrigin(Annotation.AnnotationOrigin.SLIDESHOW);
        checkbox.setWidgetType(Annotation.WidgetType.CHECKBOX);
        checkbox.setWidgetId("box1");
        // The checkbox has no idref, yet the lookup with chapter1 finds it, so the slide id is
        // what sets the two widget lookups apart.
        checkbox.setSlideId("7");
        annotations.saveAnnotation(checkbox);

        assertEquals("g1", annotations.findGraphicalAnnotation(BOOK, USER, "chapter1").getId());
        assertEquals("w1", annotations.findSlideshowWidgetAnnotation(BOOK, USER, "box1", "chapter1", "7").getId());
        // The same widget id on slide "8" finds nothing.
        assertNull(annotations.findSlideshowWidgetAnnotation(BOOK, USER, "box1", "chapter1", "8"));
    }

    @Test
    public void slideshowsAndSlidesRoundTrip() {
        SlideDao slideshows = ServiceLocator.getSlideshowRepository();
        Presentation slideshow = new Presentation();
        slideshow.setTitle("Cours 1");
        slideshow.setUserId(USER);
        slideshow.setBookId(BOOK);
        // insertSlideshow returns the new row id, and the other calls take that id as a string.
        long id = slideshows.insertSlideshow(slideshow);
        assertTrue(id > 0);
        Presentation stored = slideshows.findSlideshows(BOOK, USER).get(0);
        assertEquals("Cours 1", stored.getTitle());
        // A server id set on the stored slideshow persists through saveSlideshow.
        stored.setServerId("server-12");
        assertTrue(slideshows.saveSlideshow(stored));
        assertEquals("server-12", slideshows.findSlideshowById(String.valueOf(id)).getServerId());

        Presentation.Slide slide = new Presentation.Slide();
        slide.setSlideShowId(String.valueOf(id));
        slide.setType(Presentation.Slide.SlideType.PAGE);
        slide.setName("Page 3");
        slide.setIdRef("chapter3");
        // The slide starts at position 0, and the update to 4 is read back by slide id.
        slide.setPosition(0);
        assertTrue(slideshows.insertSlide(slide));
        Presentation.Slide storedSlide = slideshows.findSlides(String.valueOf(id)).get(0);
        assertEquals("Page 3", storedSlide.getName());
        assertEquals(Presentation.Slide.SlideType.PAGE, storedSlide.getType());
        storedSlide.setPosition(4);
        assertTrue(slideshows.updateSlide(storedSlide));
        assertEquals(4, slideshows.findSlideById(storedSlide.getSlideId()).getPosition());
        // The count is per slideshow id.
        assertEquals(1, slideshows.countSlides(String.valueOf(id)));

        slideshows.deleteSlide(storedSlide);
        slideshows.deleteSlideshow(stored);
        // After the slide and the slideshow are deleted, the count is 0 and the list is empty.
        assertEquals(0, slideshows.countSlides(String.valueOf(id)));
        assertTrue(slideshows.findSlideshows(BOOK, USER).isEmpty());
    }

    /** Deleting a page slide removes the annotations drawn on it, and only those. */
    @Test
    public void deletingASlideRemovesItsOwnAnnotations() {
        SlideDao slideshows = ServiceLocator.getSlideshowRepository();
        AnnotationDao annotations = ServiceLocator.getAnnotationRepository();
        Presentation.Slide slide = new Presentation.Slide();
        // Slideshow "1" is never inserted, but the slide is still stored under that id.
        slide.setSlideShowId("1");
        slide.setType(Presentation.Slide.SlideType.PAGE);
        assertTrue(slideshows.insertSlide(slide));
        Presentation.Slide stored = slideshows.findSlides("1").get(0);
        Annotation elsewhere = new Annotation(BOOK);
        elsewhere.setId("elsewhere");
        elsewhere.setAuthor(USER);
        annotations.saveAnnotation(elsewhere);
        Annotation onSlide = new Annotation(BOOK);
        onSlide.setId("on-slide");
        onSlide.setAuthor(USER);
        // Only this annotation carries the slide's id; the other one has no slide id.
        onSlide.setSlideId(stored.getSlideId());
        annotations.saveAnnotation(onSlide);

        slideshows.deleteSlide(stored);

        // Deleting the slide removed the annotation linked to it and left the other annotation in
        // place.
        assertNull(annotations.findAnnotationById("on-slide"));
        assertNotNull(annotations.findAnnotationById("elsewhere"));
    }
}
