/*
 * Checks PathUtils on EPUB hrefs and URLs: resolving against a base folder, folding "." and ".."
 * segments, and taking the last segment. It also checks that HeaderEpubTask builds a header
 * archive from an unzipped book folder. That archive holds only the files that locate and describe
 * the package, not the chapters.
 */
package fr.pelnodex.pubreader.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import fr.pelnodex.pubreader.business.task.HeaderEpubTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class PathUtilsTest {

	@Test
	public void hrefsResolveAgainstTheBasePathOnce() {
		// A relative href is joined to the base "OEBPS/", giving one full path inside the book.
		assertEquals("OEBPS/res/a.pdf", PathUtils.resolve("res/a.pdf", "OEBPS/", false));
		// PdfResourceFragment resolves the path, then PdfDownloadTask resolves its result again.
		assertEquals("OEBPS/res/a.pdf", PathUtils.resolvePath(PathUtils.resolvePath("res/a.pdf", "OEBPS/", false), "OEBPS/", false));
		// A URL with a scheme is absolute and comes back as it was, base ignored.
		assertEquals("https://example.org/doc.pdf", PathUtils.resolve("https://example.org/doc.pdf", "OEBPS/", false));
		// The base has no trailing slash here, yet one separator is added; "text/.." cancels out
		// and "./" drops, so "text/../img/./a.png" becomes "img/a.png" under "OEBPS".
		assertEquals("OEBPS/img/a.png", PathUtils.resolve("text/../img/./a.png", "OEBPS", true));
	}

	@Test
	public void normalizeFoldsDotSegmentsAndKeepsTheScheme() {
		String path = PathUtils.normalize("https://example.org/docs/x/../file.pdf");
		assertEquals("https://example.org/docs/file.pdf", path);
		assertEquals("file.pdf", PathUtils.lastSegment(path, "/"));
		// The first ".." cancels "OEBPS"; the second has nothing left to cancel and is kept, not
		// dropped.
		assertEquals("../a.png", PathUtils.normalize("OEBPS/../../a.png"));
	}

	@Test
	public void headerEpubHoldsThePackageFilesWithoutTheContent() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// The book is written unzipped under the cache folder, with a container pointing at
		// OEBPS/content.opf and a manifest naming nav.xhtml and text/c1.xhtml.
		File book = new File(context.getCacheDir(), "book");
		write(book, "mimetype", "application/epub+zip");
		write(book, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\""
				+ " media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		write(book, "OEBPS/content.opf", "<package><manifest>"
				+ "<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "</manifest></package>");
		write(book, "OEBPS/nav.xhtml", "<html><body><nav/></body></html>");
		write(book, "OEBPS/text/c1.xhtml", "<html><body>Chapter</body></html>");
		File epub = new File(context.getCacheDir(), "42.epub");

		// generateHeader takes the unzipped folder and the target epub file and returns the header
		// archive it wrote.
		File header = new HeaderEpubTask(context).generateHeader(book, epub);

		ZipFile zip = new ZipFile(header);
		List<String> names = new ArrayList<String>();
		for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
			names.add(entries.nextElement().getName());
		}
		// Entry order is checked as well as content: mimetype first, then container, package and
		// nav; the chapter text/c1.xhtml is left out.
		assertEquals(Arrays.asList("mimetype", "META-INF/container.xml", "OEBPS/content.opf", "OEBPS/nav.xhtml"), names);
		// The EPUB container format requires the mimetype entry to be stored uncompressed.
		assertEquals(ZipEntry.STORED, zip.getEntry("mimetype").getMethod());
		zip.close();
	}

	/**
	 * Creates the parent folders first, since paths such as "OEBPS/text/c1.xhtml" are nested.
	 */
	private static void write(File root, String path, String text) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}
}
