// Stand-in for the Readium SDK (not published anywhere): an entry of a navigation tree of an EPUB.
package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationElement {

    private final String title;
    private final List<NavigationElement> children = new ArrayList<NavigationElement>();

    public NavigationElement(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<NavigationElement> getChildren() {
        return children;
    }
}
