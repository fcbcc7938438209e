// Stand-in for the Readium SDK (not published anywhere): a link of a navigation tree.
package org.readium.sdk.android.components.navigation;

public class NavigationPoint extends NavigationElement {

    private final String content;

    public NavigationPoint(String title, String content) {
        super(title);
        this.content = content;
    }

    /**
     * The link's href (with its #fragment, if any) as written in the navigation document.
     */
    public String getContent() {
        return content;
    }
}
