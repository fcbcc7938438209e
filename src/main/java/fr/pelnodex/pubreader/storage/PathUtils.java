/*
 * Path handling for EPUB content: resolving and normalizing hrefs against a base path, and reading
 * the OPF package that META-INF/container.xml points to in an unzipped book. findAttribute looks
 * up manifest items of the book open in the reader; createHeaderEpub copies the container, the OPF
 * and its navigation files into a new zip. Both use findOpfPath and parseXml, which read the XML
 * with jsoup's XML parser.
 */
package fr.pelnodex.pubreader.storage;

import android.content.Context;

import fr.pelnodex.pubreader.business.ServiceLocator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.zeroturnaround.zip.commons.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Path helpers for hrefs inside a book and for its unzipped folder.
 */
public class PathUtils {

	/**
	 * Resolves href against the package base path, e.g. "res/a.pdf" with "OEBPS/" gives
	 * "OEBPS/res/a.pdf". An href with a scheme, a root-absolute href or one already under the base
	 * path is kept as it is. With normalize, "." and ".." segments are folded as well.
	 */
	public static String resolve(String href, String basePath, boolean normalize) {
		String result;
		// When both are null, or the base is empty, the href is returned as given, and normalize
		// then returns null for a null href.
		if (href == null || basePath == null || basePath.length() == 0 || href.contains("://")
				|| href.startsWith("/") || href.startsWith(basePath)) {
			result = href;
		} else if (basePath.endsWith("/")) {
			result = basePath + href;
		} else {
			result = basePath + "/" + href;
		}
		// For example "../img/a.png" with base "OEBPS/text" first becomes
		// "OEBPS/text/../img/a.png" and is then normalized to "OEBPS/img/a.png".
		return normalize ? normalize(result) : result;
	}

	public static String resolvePath(String path, String basePath, boolean normalize) {
		return resolve(path, basePath, normalize);
	}

	public static String resolveHref(String href, String basePath, boolean normalize) {
		return resolve(href, basePath, normalize);
	}

	/**
	 * Folds "." and ".." segments and repeated slashes: "OEBPS/text/../img/./a.png" gives
	 * "OEBPS/img/a.png". A scheme ("http://host") is kept, and ".." above the root is kept.
	 */
	public static String normalize(String path) {
		if (path == null) {
			return null;
		}
		String prefix = "";
		int schemeEnd = path.indexOf("://");
		if (schemeEnd != -1) {
			prefix = path.substring(0, schemeEnd + 3);
			path = path.substring(schemeEnd + 3);
		}
		// A leading slash is kept in the prefix, because splitting drops the empty first segment.
		if (path.startsWith("/")) {
			prefix = prefix + "/";
		}
		Deque<String> segments = new ArrayDeque<String>();
		for (String segment : path.split("/")) {
			if (segment.length() == 0 || segment.equals(".")) {
				continue;
			}
			// ".." removes only a real segment: "a/../../b" gives "../b", and a leading ".." is
			// kept rather than dropped.
			if (segment.equals("..") && !segments.isEmpty() && !segments.peekLast().equals("..")) {
				segments.removeLast();
			} else {
				segments.addLast(segment);
			}
		}
		StringBuilder result = new StringBuilder(prefix);
		for (String segment : segments) {
			// A slash is added only between segments, never straight after the prefix.
			if (result.length() > prefix.length()) {
				result.append('/');
			}
			result.append(segment);
		}
		// A trailing slash is kept only when segments remain, so "a/../" becomes "" and not "/".
		if (path.endsWith("/") && segments.size() > 0) {
			result.append('/');
		}
		return result.toString();
	}

	/**
	 * The part after the last separator: "docs/x/file.pdf" with "/" gives "file.pdf".
	 */
	public static String lastSegment(String path, String separator) {
		int index = path.lastIndexOf(separator);
		// A path with no separator is returned whole.
		return index == -1 ? path : path.substring(index + separator.length());
	}

	/**
	 * Looks up the open book's OPF manifest: the value of wantedAttr on the item whose matchAttr
	 * equals matchValue, e.g. ("href", "res/a.pdf", "id") gives the item id. "" when no item
	 * matches.
	 */
	public static String findAttribute(Context context, String matchAttr, String matchValue, String wantedAttr) throws IOException {
		// The book id comes from the reader manager's current book, so this only works while a
		// book is open, and it parses container.xml and the OPF again on every call.
		File rootDir = StorageUtils.getResourcesDir(context, ServiceLocator.getReaderManager().getBook().getId());
		Document opf = parseXml(new File(rootDir, findOpfPath(rootDir)));
		for (Element item : opf.getElementsByTag("item")) {
			// The first item in document order wins; attr returns "" for a missing attribute, so
			// matching on an empty value can hit any item without it.
			if (item.attr(matchAttr).equals(matchValue)) {
				return item.attr(wantedAttr);
			}
		}
		return "";
	}

	/**
	 * Packs the header files of an unzipped book (mimetype, META-INF, the OPF, its navigation
	 * document and NCX) into a small EPUB in the tmp folder, without the book's content.
	 */
	public static File createHeaderEpub(Context context, File extractedDir) throws IOException {
		// Entries go into the list in zip order: "mimetype" first, then META-INF, the OPF, and the
		// nav and NCX files.
		String opfPath = findOpfPath(extractedDir);
		List<String> entries = new ArrayList<String>();
		entries.add("mimetype");
		addFiles(extractedDir, "META-INF/", entries);
		entries.add(opfPath);
		// The folder of the OPF with its trailing slash ("OEBPS/content.opf" gives "OEBPS/"), or
		// "" when the OPF is at the root, because manifest hrefs are relative to it.
		String opfDir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
		Document opf = parseXml(new File(extractedDir, opfPath));
		for (Element item : opf.getElementsByTag("item")) {
			// properties is a space-separated list, so this matches "nav" or "scripted nav" but
			// not "navigation"; the NCX is found by its media type.
			if (item.attr("properties").matches("(.*\\s)?nav(\\s.*)?") || item.attr("media-type").equals("application/x-dtbncx+xml")) {
				// Normalized so that an href such as "../toc.ncx" becomes a path from the book
				// root.
				entries.add(normalize(opfDir + item.attr("href")));
			}
		}

		File tmpDir = StorageUtils.getTmpDir(context);
		tmpDir.mkdirs();
		// createTempFile gives a new unique name, so repeated calls never overwrite an earlier
		// header file.
		File headerFile = File.createTempFile("header", ".epub", tmpDir);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(headerFile));
		try {
			for (String name : entries) {
				File file = new File(extractedDir, name);
				// Missing or listed-but-absent files are skipped silently instead of failing the
				// whole zip.
				if (!file.isFile()) {
					continue;
				}
				InputStream in = new FileInputStream(file);
				byte[] data;
				try {
					data = IOUtils.toByteArray(in);
				} finally {
					in.close();
				}
				ZipEntry entry = new ZipEntry(name);
				// The EPUB format wants the mimetype entry first and uncompressed.
				if (name.equals("mimetype")) {
					// A STORED entry needs its size and CRC set before putNextEntry, otherwise the
					// zip stream throws.
					CRC32 crc = new CRC32();
					crc.update(data);
					entry.setMethod(ZipEntry.STORED);
					entry.setSize(data.length);
					entry.setCrc(crc.getValue());
				}
				zip.putNextEntry(entry);
				zip.write(data);
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
		return headerFile;
	}

	/**
	 * The OPF path that META-INF/container.xml names, relative to the book root.
	 */
	private static String findOpfPath(File rootDir) throws IOException {
		Document container = parseXml(new File(rootDir, "META-INF/container.xml"));
		// Elements.attr takes the first rootfile that has full-path; the result is "" when there
		// is none.
		return container.getElementsByTag("rootfile").attr("full-path");
	}

	private static Document parseXml(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The XML parser keeps tag case and does not add html or body wrappers; the stream is
			// closed even if parsing throws.
			return Jsoup.parse(in, "UTF-8", "", Parser.xmlParser());
		} finally {
			in.close();
		}
	}

	private static void addFiles(File rootDir, String dirPath, List<String> entries) {
		File[] files = new File(rootDir, dirPath).listFiles();
		// listFiles returns null when the folder is missing or unreadable, which adds nothing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Recursion builds entry names with "/" whatever the platform separator, as zip
				// entries need.
				addFiles(rootDir, dirPath + file.getName() + "/", entries);
			} else {
				entries.add(dirPath + file.getName());
			}
		}
	}}
