// Stand-in for the Readium SDK (not published anywhere): an EPUB 3 package (OPF metadata, manifest, spine, nav document) read from the unzipped book folder with jsoup.
package org.readium.sdk.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Package {

    private final File rootDir;
    private final String basePath;
    private final String packageId;
    private final Map<String, String> properties = new HashMap<String, String>();
    private final Map<String, ManifestItem> manifestByHref = new LinkedHashMap<String, ManifestItem>();
    private final List<SpineItem> spineItems = new ArrayList<SpineItem>();
    private final String pageProgressionDirection;
    private NavigationTable tableOfContents;
    private NavigationTable pageList;
    private String rootUrl;
    private String rootUrlMO;

    Package(File rootDir, String opfPath) throws IOException {
        this.rootDir = rootDir;
        int slash = opfPath.lastIndexOf('/');
        basePath = slash < 0 ? "" : opfPath.substring(0, slash + 1);
        Document opf = Container.parseXml(new File(rootDir, opfPath));

        Element uid = opf.getElementById(opf.getElementsByTag("package").attr("unique-identifier"));
        packageId = uid != null ? uid.text() : opf.getElementsByTag("dc:identifier").text();
        for (Element meta : opf.getElementsByTag("meta")) {
            if (meta.hasAttr("property")) {
                properties.put(meta.attr("property"), meta.text());
            }
        }

        Map<String, Element> itemsById = new HashMap<String, Element>();
        String navHref = null;
        for (Element item : opf.getElementsByTag("item")) {
            itemsById.put(item.attr("id"), item);
            manifestByHref.put(item.attr("href"), new ManifestItem(item.attr("href"), item.attr("media-type")));
            if ((" " + item.attr("properties") + " ").contains(" nav ")) {
                navHref = item.attr("href");
            }
        }

        Element spine = opf.getElementsByTag("spine").first();
        pageProgressionDirection = spine != null ? spine.attr("page-progression-direction") : "";
        for (Element itemRef : opf.getElementsByTag("itemref")) {
            Element item = itemsById.get(itemRef.attr("idref"));
            if (item == null) {
                continue;
            }
            String props = " " + itemRef.attr("properties") + " ";
            String spread = props.contains(" page-spread-left ") ? "page-spread-left"
                    : props.contains(" page-spread-right ") ? "page-spread-right" : "";
            String layout = props.contains(" rendition:layout-pre-paginated ") ? "pre-paginated"
                    : props.contains(" rendition:layout-reflowable ") ? "reflowable" : "";
            spineItems.add(new SpineItem(itemRef.attr("idref"), item.attr("href"), item.attr("media-type"),
                    !"no".equals(itemRef.attr("linear")), spread, layout));
        }

        tableOfContents = new NavigationTable("toc", "", navHref);
        pageList = new NavigationTable("page-list", "", navHref);
        if (navHref != null) {
            Document nav = Jsoup.parse(new File(rootDir, basePath + navHref), "UTF-8");
            for (Element element : nav.getElementsByTag("nav")) {
                String type = element.attr("epub:type");
                NavigationTable table = "toc".equals(type) ? tableOfContents : "page-list".equals(type) ? pageList : null;
                Element list = element.getElementsByTag("ol").first();
                if (table != null && list != null) {
                    addEntries(list, table);
                }
            }
            nameSpineItems(tableOfContents);
        }
    }

    private static void addEntries(Element list, NavigationElement parent) {
        for (Element li : list.children()) {
            Element link = li.children().select("a").first();
            Element label = link != null ? link : li.children().select("span").first();
            if (label == null) {
                continue;
            }
            NavigationElement entry = link != null ? new NavigationPoint(link.text(), link.attr("href"))
                    : new NavigationElement(label.text());
            parent.getChildren().add(entry);
            Element sub = li.children().select("ol").first();
            if (sub != null) {
                addEntries(sub, entry);
            }
        }
    }

    private void nameSpineItems(NavigationElement element) {
        for (NavigationElement child : element.getChildren()) {
            if (child instanceof NavigationPoint) {
                String href = ((NavigationPoint) child).getContent().split("#")[0];
                for (SpineItem item : spineItems) {
                    if (item.getHref().equals(href) && item.title.isEmpty()) {
                        item.title = child.getTitle();
                    }
                }
            }
            nameSpineItems(child);
        }
    }

    public List<SpineItem> getSpineItems() {
        return spineItems;
    }

    public SpineItem getSpineItem(String idRef) {
        for (SpineItem item : spineItems) {
            if (item.getIdRef().equals(idRef)) {
                return item;
            }
        }
        return null;
    }

    /**
     * href is relative to the base path, or to the book root with the base path in front (as the
     * slideshow code resolves slide hrefs); null when the manifest has no such item.
     */
    public ManifestItem getManifestItem(String href) {
        if (href != null && !manifestByHref.containsKey(href) && !basePath.isEmpty() && href.startsWith(basePath)) {
            return manifestByHref.get(href.substring(basePath.length()));
        }
        return manifestByHref.get(href);
    }

    /**
     * The folder of the OPF inside the book, e.g. "OEBPS/", or "".
     */
    public String getBasePath() {
        return basePath;
    }

    public String getPackageID() {
        return packageId;
    }

    public String getIsbn() {
        return packageId;
    }

    public NavigationTable getTableOfContents() {
        return tableOfContents;
    }

    public NavigationTable getPageList() {
        return pageList;
    }

    public String getRenditionLayout() {
        return property("rendition:layout");
    }

    public String getRenditionSpread() {
        return property("rendition:spread");
    }

    public String getRenditionOrientation() {
        return property("rendition:orientation");
    }

    public String getRenditionFlow() {
        return property("rendition:flow");
    }

    public String getPageProgressionDirection() {
        return pageProgressionDirection;
    }

    /**
     * The package's &lt;meta property="prefix:name"&gt; value, or null.
     */
    public String getProperty(String prefix, String name) {
        return properties.get(prefix + ":" + name);
    }

    public boolean getPelnodexShowHideWidgetSrc() {
        return Boolean.valueOf(getProperty("pelnodex", "showHideWidgetSrc"));
    }

    private String property(String name) {
        String value = properties.get(name);
        return value != null ? value : "";
    }

    public void setRootUrls(String rootUrl, String rootUrlMO) {
        this.rootUrl = rootUrl;
        this.rootUrlMO = rootUrlMO;
    }

    /**
     * A file of the book, relative to the base path; null when it does not exist.
     */
    public InputStream getInputStream(String relativePath, boolean isRange) {
        // isRange is ignored here, and each call opens the whole file from the unzipped book
        // folder on disk, while the Readium SDK's Package reads the book's files through its
        // native library from the EPUB archive itself.
        try {
            return new FileInputStream(new File(rootDir, basePath + relativePath));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public JSONObject toJSON() {
        JSONObject o = new JSONObject();
        try {
            o.put("rootUrl", rootUrl != null ? rootUrl + basePath : basePath);
            o.putOpt("rootUrlMO", rootUrlMO);
            o.put("rendition_layout", getRenditionLayout());
            o.put("rendition_spread", getRenditionSpread());
            o.put("rendition_orientation", getRenditionOrientation());
            JSONArray items = new JSONArray();
            for (SpineItem item : spineItems) {
                items.put(item.toJSON());
            }
            o.put("spine", new JSONObject().put("items", items).put("direction", pageProgressionDirection));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
