// Stand-in for the Readium SDK (not published anywhere): an EPUB read from its unzipped folder (META-INF/container.xml).
package org.readium.sdk.android;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Container {

    private final String name;
    private final Package defaultPackage;

    /**
     * name is the EPUB's path; rootDir the folder it is unzipped in.
     */
    public Container(String name, File rootDir) throws IOException {
        this.name = name;
        Document container = parseXml(new File(rootDir, "META-INF/container.xml"));
        Element rootFile = container.selectFirst("rootfile[media-type=application/oebps-package+xml]");
        if (rootFile == null) {
            throw new IOException("No package in " + rootDir);
        }
        defaultPackage = new Package(rootDir, rootFile.attr("full-path"));
    }

    public String getName() {
        return name;
    }

    public Package getDefaultPackage() {
        return defaultPackage;
    }

    static Document parseXml(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return Jsoup.parse(in, "UTF-8", "", Parser.xmlParser());
        } finally {
            in.close();
        }
    }
}
