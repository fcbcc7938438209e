package fr.pelnodex.pubreader.reader.script.callback;

import fr.pelnodex.pubreader.domain.model.Spine;

/**
 * Adds and removes highlights, one Spine at a time.
 */
public interface HighlightStore {
    void addHighlight(Spine spine);

    void removeHighlight(Spine spine);
}
