/*
 * Turns a Jsoup HTML element into a navigation entry that extends Readium's NavigationTable. The
 * entry keeps the element's href, text and class plus several data-pelnodex-* attributes.
 * initWithElement is the only code here that fills those extra fields; both constructors leave
 * them as empty strings. getSourceHref is overridden to return the path passed to initWithElement
 * instead of the superclass value.
 */
package fr.pelnodex.pubreader.data.entity;

import android.text.TextUtils;

import org.jsoup.nodes.Element;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class ResourceEntity extends NavigationTable {

    /**
     * Attribute names read by initWithElement. Jsoup's attr returns "" when an attribute is
     * absent, so the matching field becomes "" rather than null.
     */
    private static final String RESOURCE_TYPE_ARTICLE = "data-pelnodex-article";
    private static final String RESOURCE_TYPE_CLASS = "class";
    private static final String RESOURCE_TYPE_EXTERNAL = "data-pelnodex-external";
    private static final String RESOURCE_TYPE_HREF = "href";
    private static final String RESOURCE_TYPE_ICON = "data-pelnodex-icon";
    private static final String RESOURCE_TYPE_LABEL = "data-pelnodex-type-label";
    private static final String RESOURCE_TYPE_PDF = "data-pelnodex-pdf";
    private static final String RESOURCE_TYPE_VISIBILITY = "data-pelnodex-lda-visible";
    private String source = "";
    private String href = "";
    private String icon = "";
    private String label = "";
    private String pdf = "";
    private String externalResource = "";
    private String visibility = "";
    private String articleType = "";

    /**
     * Leaves every extra field at "", including source, so getSourceHref returns "" whatever
     * sourceHref is passed in.
     */
    public ResourceEntity(String type, String title, String sourceHref) {
        super(type, title, sourceHref);
    }

    public ResourceEntity() {
        super("", "", "");
    }

    /**
     * build object from Jsoup element
     */
    public static ResourceEntity initWithElement(String path, Element element) {
        // attr gives "" for a missing href, and text() gives the element's combined text, which
        // becomes the title.
        String href = element.attr(RESOURCE_TYPE_HREF);
        String content = element.text();

        // the element's class is used as type, falling back to opening an url
        String type = TextUtils.isEmpty(element.attr(RESOURCE_TYPE_CLASS)) ? "pelnodex-open-url" : element.attr(RESOURCE_TYPE_CLASS);
        // The superclass source href is passed as "" because getSourceHref returns the separate
        // source field set below.
        ResourceEntity result = new ResourceEntity(type, content, "");
        String source = path;


        // content
        String icon = element.attr(RESOURCE_TYPE_ICON);
        String label = element.attr(RESOURCE_TYPE_LABEL);
        String pdf = element.attr(RESOURCE_TYPE_PDF);
        String external = element.attr(RESOURCE_TYPE_EXTERNAL);
        String visible = element.attr(RESOURCE_TYPE_VISIBILITY);
        String articleType = element.attr(RESOURCE_TYPE_ARTICLE);

        // The factory sits inside the class, so it assigns the private fields directly; only
        // visibility, href and label also have setters.
        result.icon = icon;
        result.label = label;
        result.pdf = pdf;
        result.href = href;
        result.source = source;
        result.externalResource = external;
        result.visibility = visible;
        result.articleType = articleType;
        return result;
    }

    @Override
    public String getSourceHref() {
        return source;
    }

    public String getHref() {
        return href;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPdf() {
        return pdf;
    }

    public String getExternalResource() {
        return externalResource;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The match is exact and case-sensitive. Through initWithElement the type is the class
     * attribute or "pelnodex-open-url", so only a class of exactly "ol" qualifies.
     */
    public boolean isParent() {
        return getType() != null && getType().equals("ol");
    }

    /**
     * Lists href, type and title, then adds one "child=" entry for each element from the inherited
     * getChildren(). No separator is added between children beyond what each child's own toString
     * supplies.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("***** Resource Entity Details *****\n");
        str.append("href=" + getHref() + "\n");
        str.append("type=" + getType() + "\n");
        str.append("text=" + getTitle() + "\n");
        for (NavigationElement navigationElement: getChildren()) {
            str.append("child=" + navigationElement.toString());
        }
        str.append("*******************************");

        return str.toString();
    }
}
