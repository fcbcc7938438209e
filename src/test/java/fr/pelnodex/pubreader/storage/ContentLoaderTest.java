/*
 * Checks the open book's resource table as ContentLoader reads it. A ReaderManager is built for a
 * bare activity, put in ServiceLocator and loaded with the test book. The test checks the chapter
 * and type lists loadToc fills, the resource titles and filterEntries for each filter combination,
 * and findEntryByPdf. It also checks that a package file moved to the book's root, with its nav
 * beside it, gives the same table. The finally block stops the manager's server and clears
 * ServiceLocator, so no later test finds this manager.
 */
package fr.pelnodex.pubreader.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.testing.TestBook;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The open book's resource table (nav.pelnodex-lda), as the reader's resource list reads and
 * filters it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {

    @Test
    public void loadsResourceTableAndFiltersByChapterAndType() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderManager manager = new ReaderManager(activity);
        ServiceLocator.setReaderManager(manager);
        try {
            TestBook.load(manager, TestBook.install(activity));

            List<String> chapters = new ArrayList<>();
            List<String> types = new ArrayList<>();
            // loadToc fills the two lists given to it with chapter names and resource types and
            // returns the table's root.
            ResourceEntity table = ContentLoader.loadToc(chapters, types);
            assertEquals(Arrays.asList("Chapitre 1", "Chapitre 2"), chapters);
            assertEquals(Arrays.asList("Video", "PDF"), types);
            assertEquals(Arrays.asList("Film", "Fiche", "Carte"), titles(table));

            assertEquals(Arrays.asList("Carte"),
                    titles(ContentLoader.filterEntries(table, Arrays.asList("Chapitre 2"), Collections.<String>emptyList())));
            assertEquals(Arrays.asList("Fiche", "Carte"),
                    titles(ContentLoader.filterEntries(table, Collections.<String>emptyList(), Arrays.asList("PDF"))));
            assertEquals(Arrays.asList("Film"),
                    titles(ContentLoader.filterEntries(table, Arrays.asList("Chapitre 1"), Arrays.asList("Video"))));
            // When no entry matches, the result is null, not an empty element: chapter 2 has no
            // Video.
            assertNull(ContentLoader.filterEntries(table, Arrays.asList("Chapitre 2"), Arrays.asList("Video")));

            assertEquals("Fiche", ContentLoader.findEntryByPdf("doc1.pdf").getTitle());

            // A package file at the book's root, its nav beside it, gives the same table.
            File root = new File(manager.getPublication().getRootDir());
            Path container = new File(root, "META-INF/container.xml").toPath();
            // container.xml is rewritten to point to content.opf at the root, and the package and
            // nav files are then moved there. The same lists are passed again without being
            // cleared, so only the returned titles are checked.
            Files.write(container, new String(Files.readAllBytes(container), StandardCharsets.UTF_8)
                    .replace("OEBPS/content.opf", "content.opf").getBytes(StandardCharsets.UTF_8));
            Files.move(new File(root, "OEBPS/content.opf").toPath(), new File(root, "content.opf").toPath());
            Files.move(new File(root, "OEBPS/nav.xhtml").toPath(), new File(root, "nav.xhtml").toPath());
            assertEquals(Arrays.asList("Film", "Fiche", "Carte"), titles(ContentLoader.loadToc(chapters, types)));
        } finally {
            manager.stopServer();
            ServiceLocator.setReaderManager(null);
        }
    }

    /** The titles of the resources (the leaves) under element, in order. */
    private static List<String> titles(NavigationElement element) {
        List<String> titles = new ArrayList<>();
        for (NavigationElement child : NavigationUtils.flatten(element, new ArrayList<NavigationElement>())) {
            // Entries of type "ol" are grouping nodes and are skipped; every other entry adds its
            // title in flattened order.
            if (!((ResourceEntity) child).getType().equals("ol")) {
                titles.add(child.getTitle());
            }
        }
        return titles;
    }
}
