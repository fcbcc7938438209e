// Stand-in for the Readium SDK (not published anywhere): an item of an EPUB package manifest.
package org.readium.sdk.android;

public class ManifestItem {

    private final String href;
    private final String mediaType;

    ManifestItem(String href, String mediaType) {
        this.href = href;
        this.mediaType = mediaType;
    }

    /**
     * Relative to the package base path.
     */
    public String getHref() {
        return href;
    }

    public String getMediaType() {
        return mediaType;
    }

    public boolean isHtml() {
        return "application/xhtml+xml".equals(mediaType);
    }
}
