package fr.pelnodex.pubreader.reader.script.callback;

/**
 * Control (from Android code) of Bookmark methods in ReadiumSDK.reader
 * */
public interface BookmarkControl {

    // Methods
    void requestBookmarkData();

    // Callback
    interface BookmarkListener {
        /**
         * Receives the JSON text returned by ReadiumSDK.reader.bookmarkCurrentPage().
         */
        void onBookmarkData(String jsonData);
    }
}
