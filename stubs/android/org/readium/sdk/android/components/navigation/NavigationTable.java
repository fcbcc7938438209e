// Stand-in for the Readium SDK (not published anywhere): a navigation tree (toc, page-list) and the document holding it.
package org.readium.sdk.android.components.navigation;

public class NavigationTable extends NavigationElement {

    private final String type;
    private final String sourceHref;

    public NavigationTable(String type, String title, String sourceHref) {
        super(title);
        this.type = type;
        this.sourceHref = sourceHref;
    }

    public String getType() {
        return type;
    }

    /**
     * The navigation document's href, relative to the package base path; entries are relative to it.
     */
    public String getSourceHref() {
        return sourceHref;
    }
}
