package fr.pelnodex.pubreader.dao;

import java.util.List;

public interface Folder {

    /**
     * Find all chapters.
     *
     * @return list of chapters.
     */
    List<fr.pelnodex.pubreader.domain.model.Account2> getAllChapters();

    fr.pelnodex.pubreader.domain.model.Account2 getChapter(String chapterId);
}
