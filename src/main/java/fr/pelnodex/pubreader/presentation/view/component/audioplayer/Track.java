/*
 * Holds one playable audio file with its title and description; the playlist player reads the file
 * when preparing.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import java.io.File;

public final class Track {

    public File file;
    public String title;
    public String description;

    private Track(String title, File file) {
        super();
        this.title = title;
        this.file = file;
    }

    public Track(String title, File file, String description) {
        this(title, file);
        this.description = description;
    }
}
