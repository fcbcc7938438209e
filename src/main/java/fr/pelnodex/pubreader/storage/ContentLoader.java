/*
 * Reads a publication's own navigation document and HTML media fragments into reader objects.
 * loadToc follows META-INF/container.xml to the OPF and then to the nav file. It decrypts that
 * file with a key built from the package ID and walks its pelnodex-lda nav into a ResourceEntity
 * tree, collecting distinct titles and labels along the way. findEntryByHref, findEntryByPdf and
 * filterEntries then search or prune that tree. parseVideo and parseAudio pull playback data out
 * of HTML snippets, loadImage and ImageLoadTask produce bitmaps, and the path and time helpers
 * build hrefs and progress strings. The static pendingTitle is shared by every nav parse, so
 * parses must not overlap.
 */
package fr.pelnodex.pubreader.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.VideoView;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.core.crypto.ReaderKeys;
import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.reader.BookData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;
import org.readium.sdk.android.components.navigation.NavigationElement;

public class ContentLoader {

	private static final String TAG = "s";
	
	// Lecture du toc.xhtml spécifique
	
	public static ResourceEntity loadToc(List<String> availableTitles, List<String> availableLabels) {
		// Both lists are emptied first and refilled during parsing. Any failure leaves the root
		// childless, and the root itself is then returned: a missing container, OPF or nav file,
		// or no matching nav element.
		availableTitles.clear();
		availableLabels.clear();
		ResourceEntity resourceEntity = new ResourceEntity();

		BookData bookData = ServiceLocator.getReaderManager().getPublication();
		File file;
		try {
			file = findTocFile(bookData);
			String xhtmlToParse = readTocHtml(bookData);
			if (xhtmlToParse != null) {
				Document doc = Jsoup.parse(xhtmlToParse);
				Elements navs = doc.select("nav[class=pelnodex-lda]");
				// Only the first nav whose class is exactly pelnodex-lda is parsed; get(0) throws
				// when there is none, which the catch below absorbs. The nav file's name is handed
				// down to ResourceEntity.initWithElement for each anchor.
				parseNavElement(file.getName(), navs.get(0), resourceEntity, availableTitles, availableLabels);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
        // Return the first top-level entry when there is one
        if (resourceEntity.getChildren().isEmpty()) {
            return resourceEntity;
        } else {
            return (ResourceEntity)resourceEntity.getChildren().get(0);
        }
    }

    /**
     * Rebuilds the whole TOC on every call, flattens it depth-first and returns the first entry in
     * document order whose href equals the argument, or null.
     */
    public static ResourceEntity findEntryByHref(String href) {
        ResourceEntity toc = loadToc(new ArrayList<String>(), new ArrayList<String>());
        List<NavigationElement> elements = NavigationUtils.flatten(toc, new ArrayList<NavigationElement>());
        for (NavigationElement navigationElement : elements) {
            ResourceEntity resourceEntity = (ResourceEntity) navigationElement;
            if (resourceEntity.getHref().equals(href)) {
                return resourceEntity;
            }
        }
        return null;
    }

    /**
     * Same search as findEntryByHref, matching on the pdf value instead.
     */
    public static ResourceEntity findEntryByPdf(String pdf) {
        ResourceEntity toc = loadToc(new ArrayList<String>(), new ArrayList<String>());
        List<NavigationElement> elements = NavigationUtils.flatten(toc, new ArrayList<NavigationElement>());
        for (NavigationElement navigationElement : elements) {
            ResourceEntity resourceEntity = (ResourceEntity) navigationElement;
            if (resourceEntity.getPdf().equals(pdf)) {
                return resourceEntity;
            }
        }
        return null;
    }

	/**
	 * Follows the chain container.xml, then OPF, then nav item. The first path found in
	 * container.xml is taken as the OPF path. The OPF item carrying properties nav gives the nav
	 * href, which is relative to the OPF's folder.
	 */
	private static File findTocFile(BookData bookData) throws FileNotFoundException {
		// find OPF file path
		File container = StorageUtils.findFile(bookData.getRootDir(),
				"META-INF/container.xml", false);
		if (container == null) {
			throw new FileNotFoundException(String.format(
					"file '%s' not found.", "META-INF/container.xml"));
		}
		String opfFilePath = "";
		// The two alternatives match full-path before or after the media-type, so attribute order
		// in container.xml does not matter.
		final String opfRegex = "(?:full-path=[\"\']([^\"\']+)[\"\'].+media-type=[\"\']application\\/oebps-package\\+xml[\"\']|"
        		+ "media-type=[\"\']application\\/oebps-package\\+xml[\"\'].+full-path=[\"\']([^\"\']+)[\"\'])";
		String[] fileMatches = RegexUtils.findGroups(container, opfRegex);
		if (fileMatches.length > 0) {
			opfFilePath = fileMatches[0];
		}

        String toc3FilePath = "";
        // "OEBPS/content.opf" gives "OEBPS", while an OPF at the archive root gives "".
        String opfParentPath = parentPath(opfFilePath);
        File opfFile = StorageUtils.findFile(bookData.getRootDir(), opfFilePath);
        if (opfFile == null) {
            throw new FileNotFoundException(String.format("file '%s' not found.", opfFilePath));
        }
        // As with the OPF pattern, properties may come before or after href within the item.
        String tocRegex = "<item.+(?:properties=[\"\']nav[\"\'].+href=[\"\']([^\"\']+)[\"\']|href=[\"\']([^\"\']+)[\"\'].+properties=[\"\']nav[\"\'])";
        String[] matches = RegexUtils.findGroups(opfFile, tocRegex);
        if (matches.length > 0) {
            // "OEBPS" plus "nav.xhtml" gives "OEBPS/nav.xhtml", and "" gives "nav.xhtml". Without a
            // nav item the path stays "".
            toc3FilePath = opfParentPath.length() > 0 ? opfParentPath + "/" + matches[0] : matches[0];
        }
        return StorageUtils.findFile(bookData.getRootDir(), toc3FilePath);
    }

    /**
     * Reads the nav file whole, decrypts it with the key derived from the package ID and returns
     * it as UTF-8 text. The result is null when findTocFile gives no file or throws
     * FileNotFoundException.
     */
    private static String readTocHtml(BookData bookData) {
        byte[] result = null;
        try {
            File file = findTocFile(bookData);
            if (file == null) return null;
            if (file.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        result = org.zeroturnaround.zip.commons.IOUtils.toByteArray(fis);
                    } finally {
                        fis.close();
                    }
                    String keyFile = ReaderKeys.buildFileKey(ServiceLocator.getReaderManager().getPublication().getPackage().getPackageID());
                    result = ReaderKeys.decrypt(keyFile, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return new String(result, Charset.forName("UTF-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the list free of duplicates and empty strings: ["A"] with "A" or "" stays ["A"], with
     * "B" becomes ["A", "B"].
     */
    private static void addUnique(List<String> list, String title) {
        boolean isAbsent = true;
        for (String s : list) {
            if (s.equals(title)) {
                isAbsent = false;
                break;
            }
        }
        if (isAbsent && !title.equals("")) {
            list.add(title);
        }
    }

    // Text of the last span seen, used as the title of the next list
    private static String pendingTitle = "";

    /**
     * Walks the nav subtree depth-first in document order. An ol becomes a new container titled
     * with pendingTitle, and everything below it is attached to it. An a becomes a leaf under the
     * current container, and a span only records its text. So <span>Unit 1</span><ol>…</ol> yields
     * a container titled Unit 1. The title is cleared once used, so a later ol without its own
     * span gets an empty title.
     */
    private static ResourceEntity parseNavElement(String toc3File, Element node, ResourceEntity resourceEntity, List<String> availableTitles, List<String> availableLabels)  {
        Tag tag = node.tag();
        if (tag.getName().equals("ol")) {
            ResourceEntity resourceEntityModule = new ResourceEntity("ol", pendingTitle, "");
            if (!pendingTitle.equals("")) {
                addUnique(availableTitles, pendingTitle);
            }
            pendingTitle = "";
            resourceEntity.getChildren().add(resourceEntityModule);
            resourceEntity = resourceEntityModule;
        } else if (tag.getName().equals("a")) {
            ResourceEntity resourceEntityModule = ResourceEntity.initWithElement(toc3File, node);
            addUnique(availableLabels, resourceEntityModule.getLabel());
            resourceEntity.getChildren().add(resourceEntityModule);
        } else if (tag.getName().equals("span")) {
            pendingTitle = node.text();
        }
        for (Element child : node.children()) {
            parseNavElement(toc3File, child, resourceEntity, availableTitles, availableLabels);
        }
        return resourceEntity;
    }

    /**
     * Returns a pruned copy of the tree, or null when nothing survives. Containers (type ol or
     * empty) pass when their title is selected or empty, and leaves pass on their label. A null
     * list selects nothing, while an empty list or one holding "" selects everything. Example:
     * titles ["Unit 1"] and labels ["Video"] keep only Video leaves inside containers titled Unit
     * 1 or untitled. Surviving leaves are the original objects, not copies.
     */
    public static NavigationElement filterEntries(NavigationElement source, List<String> titles, List<String> labels) {
        ResourceEntity entity = (ResourceEntity) source;
        boolean sourceTitleFound = (titles != null && (titles.contains("") || titles.isEmpty() || titles
                .contains(entity.getTitle())));
        boolean sourceLabelFound = (labels != null && (labels.contains("") || labels
                .isEmpty() || labels.contains(entity.getLabel())));
        if (entity.getType().equals("ol") || entity.getType().equals("")) {
            if (sourceTitleFound || entity.getTitle().equals("")) {
                NavigationElement newEntity = new ResourceEntity(entity.getType(), entity.getTitle(), "");
                for (NavigationElement srcChild : source.getChildren()) {
                    NavigationElement newChild = filterEntries(srcChild, titles, labels);
                    if (newChild != null) {
                        newEntity.getChildren().add(newChild);
                    }
                }
                // A container with no surviving child is dropped, so no heading appears without
                // entries.
                if (newEntity.getChildren().size() > 0) {
                    return newEntity;
                }
            }
        } else {
            if (sourceLabelFound) {
                return entity;
            }
        }
        return null;
    }
	
	/**
	 * Joins src onto the package base path by plain concatenation, then reads, decrypts with the
	 * package key and decodes the file. The result is null when the file is missing, or when
	 * reading, decryption or decoding fails.
	 */
	public static Bitmap loadImage(String src) {
        Bitmap bitmap = null;
        BookData bookData = ServiceLocator.getReaderManager().getPublication();
        String basePath = bookData.getPackage().getBasePath();
        File file = StorageUtils.findFile(bookData.getRootDir(), basePath + src);
        if (file != null) {
	        if (file.exists()) {
	            try {
	            	FileInputStream fis = new FileInputStream(file);
	                byte[] encrypted;
	                try {
	                    encrypted = org.zeroturnaround.zip.commons.IOUtils.toByteArray(fis);
	                } finally {
	                    fis.close();
	                }
					String keyFile = ReaderKeys.buildFileKey(ServiceLocator.getReaderManager().getPublication().getPackage().getPackageID());
					byte[] data = ReaderKeys.decrypt(keyFile, encrypted);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					e.printStackTrace();
				} 
	        }
        } else {
        	return null;
        }
        return bitmap;
    }
	
	/**
	 * Downloads a bitmap from the first URL off the main thread, then sets it on the target view;
	 * a failed download sets a null bitmap.
	 */
	public static final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		ImageView target;

		public ImageLoadTask(ImageView target) {
			this.target = target;
		}

		protected Bitmap doInBackground(String... urls) {
			return decodeBitmap(urls);
		}

		private static Bitmap decodeBitmap(String... urls) {
			String url = urls[0];
			Bitmap bmp = null;
			try {
				InputStream in = new URL(url).openStream();
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bmp;
		}

		protected void onPostExecute(Bitmap result) {
			try {
				target.setImageBitmap(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	// Parse un fragment HTML d'une vidéo
	public static VideoInfo parseVideo(String html) {
		// Reads the first video whose class is exactly "pelnodex-resizable-video": the url from its
		// first source child, all of its track children, and the first title. The result is null
		// for null html or when no such video exists.
		if (html != null) {
			try {
				VideoInfo videoInfo = new VideoInfo();
				Document doc = Jsoup.parse(html);
				Elements videos = doc.select("video[class=pelnodex-resizable-video]");
				Element video = videos.get(0);
				Elements children = video.children();
				for (Element element : children) {
					Tag tag = element.tag();
					if (tag.getName().equals("source")) {
						String url = element.attr("src");
						videoInfo.setUrl(url);
						break;
					}
				}
				// Unlike the single url, every track child is kept, in document order.
				for (Element element : children) {
					Tag tag = element.tag();
					if (tag.getName().equals("track")) {
						String srcTrack = element.attr("src");
						String label = element.attr("label");
						String srcLang = element.attr("srclang");
						VideoInfo.TrackInfo trackInfo = new VideoInfo.TrackInfo();
						trackInfo.setSrc(srcTrack);
						trackInfo.setLabel(label);
						trackInfo.setSrcLang(srcLang);
						videoInfo.getTracks().add(trackInfo);
					}
				}
				try {
					Elements title = doc.select("title");
					videoInfo.setTitle(title.get(0).text());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String poster = video.attr("poster");
					videoInfo.setPoster(poster);
					// autoplay and loop are true whenever the attribute is present, whatever its
					// value.
					videoInfo.setAutoplay(video.hasAttr("autoplay"));
					videoInfo.setLoop(video.hasAttr("loop"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return videoInfo;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}
	
	/**
	 * Returns everything before the last slash: "OEBPS/text/ch1.xhtml" gives "OEBPS/text". Null,
	 * empty or slash-free input gives "".
	 */
	public static String parentPath(String src) {
		if (src != null && src.length() > 0) {
			int index = src.lastIndexOf("/");
			if (index != -1) {
				return src.substring(0, index);
			}
		}
		return "";
	}

    /**
     * Resolves src against the folder of currentHref, climbing one folder per leading "../". For
     * example, "OEBPS/text/ch1.xhtml" with "../img/a.png" gives "OEBPS/img/a.png". When
     * currentHref has no folder or src is empty, the result is "".
     */
    public static String resolvePath(String currentHref, String src) {
        String dir = parentPath(currentHref);
        if (dir != null && dir.length() > 0 && src != null && src.length() > 0) {
            while (src.startsWith("../")) {
                src = src.substring(3);
                dir = parentPath(dir);
            }
            return dir + "/" + src;
        } else {
            return "";
        }
	}

    /**
     * The marker may appear anywhere in the href, including a query or fragment; isPdfLink works
     * the same way with its own marker.
     */
    public static boolean isVideoLink(String href) {
        if (href != null) {
            return href.contains("pelnodex-open-video");
        } else {
            return false;
        }
    }

    public static boolean isPdfLink(String href) {
        if (href != null) {
            return href.contains("pelnodex-open-pdf");
        } else {
            return false;
        }
    }
	
	/**
	 * Splits milliseconds into hours, minutes and seconds, padding each to two digits and omitting
	 * hours when zero. For example, 3725000 gives 01:02:05 and 65000 gives 01:05.
	 */
	private static String formatTime(long millis) {
		int hours, minutes, seconds;
		String time = "";
		hours = (int)(millis / (1000*60*60));
		millis = millis % (1000*60*60);
		minutes = (int)millis / (1000 * 60);
		millis = millis % (1000 * 60);
		seconds = (int) millis / 1000;
		if (hours > 0) {
			if (hours < 10)
				time = "0";
			time += hours + ":";
		}
		if (minutes < 10)
			time += "0";
		time += minutes + ":";
		if (seconds < 10)
			time += "0";
		time += seconds;
		return time;
	}
	
	/**
	 * Position over duration, e.g. 65000 and 3725000 ms give 01:05/01:02:05.
	 */
	public static String formatProgress(VideoView videoView) {
		String curTime = formatTime(videoView.getCurrentPosition());
		String duration = formatTime(videoView.getDuration());
		return curTime + "/" + duration;
	}
	
	/**
	 * Holds what parseVideo extracts. Strings start empty and tracks start as an empty list, so
	 * parts the HTML lacks read as "" rather than null; tracks are added through the list
	 * getTracks returns.
	 */
	public static final class VideoInfo {

		private String title = "";

		private String url = "";

		private String poster = "";

		private boolean autoplay = false;

		private boolean loop = false;

		private List<TrackInfo> tracks = new ArrayList<TrackInfo>();

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getPoster() {
			return poster;
		}

		public void setPoster(String poster) {
			this.poster = poster;
		}

		public boolean isAutoplay() {
			return autoplay;
		}

		public void setAutoplay(boolean autoplay) {
			this.autoplay = autoplay;
		}

		public boolean isLoop() {
			return loop;
		}

		public void setLoop(boolean loop) {
			this.loop = loop;
		}

		public List<TrackInfo> getTracks() {
			return tracks;
		}

		public static final class TrackInfo {

			private String src;
			
			private String label;
			
			private String srcLang;

			public void setSrc(String src) {
				this.src = src;
			}

			public void setLabel(String label) {
				this.label = label;
			}

			public void setSrcLang(String srcLang) {
				this.srcLang = srcLang;
			}

		}

	}
	
	/**
	 * Collects at most one source per audio element: its own src when both src and type are
	 * non-empty, otherwise the first source child having both. An element with neither contributes
	 * nothing. The title comes from the first title element and stays empty when there is none.
	 * Null input or a parse failure gives null.
	 */
	public static AudioInfo parseAudio(String html) {
		if (html != null) {
			try {
				AudioInfo audioInfo = new AudioInfo();
				Document doc = Jsoup.parse(html);
				
				Elements audios = doc.select("audio");
				for (Element element : audios) {
					String src = element.attr("src");
					String type = element.attr("type");
					if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(type)) {
						audioInfo.getSources().add(src);
					} else {
						Elements sourceTemp = element.select("source");
						for (Element srcElem : sourceTemp) {
							src = srcElem.attr("src");
							type = srcElem.attr("type");
							if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(type)) {
								audioInfo.getSources().add(src);
								break;
							}
						}
					}
				}
				try {
					Elements title = doc.select("title");
					audioInfo.setTitle(title.get(0).text());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return audioInfo;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} else {
			return null;
		}
		return null;
	}
	
	/**
	 * parseAudio fills only the title and the list returned by getSources.
	 */
	public static final class AudioInfo {

		private String title = "";
		
		private String type;

		private boolean loaded = false;

		private List<String> sources = new ArrayList<String>();

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public boolean isLoaded() {
			return loaded;
		}

		public List<String> getSources() {
			return sources;
		}

		public void setSources(List<String> sources) {
			this.sources = sources;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
		
	}
	
}
