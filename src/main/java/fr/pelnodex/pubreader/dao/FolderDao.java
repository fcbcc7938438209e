package fr.pelnodex.pubreader.dao;

import java.util.List;

public interface FolderDao {

    /**
     * Find all folders under the given parent id.
     *
     * @return list of folders.
     */
    List<fr.pelnodex.pubreader.domain.model.LocalBook> getFoldersByParent(String parentId);

    fr.pelnodex.pubreader.domain.model.LocalBook getFolder(String folderId, String folderName);

    boolean saveFolder(fr.pelnodex.pubreader.domain.model.LocalBook folder);

    long countFolderItems(String parent);
}
