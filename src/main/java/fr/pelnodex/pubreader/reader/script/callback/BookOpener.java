package fr.pelnodex.pubreader.reader.script.callback;

import org.readium.sdk.android.Package;

import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.reader.ReaderSettings;

/**
 * Opens the Book via ReadiumSDK.reader
 * */
public interface BookOpener {

    // Methods
    void openBook(Package pack, ReaderSettings settings, OpenPageRequest request);

    /**
    * Listens to the loading state of the reader
    * */
    interface ReaderStateListener {
        /**
         * Each method marks one loading stage reported by the reader script.
         */
        void onContentLoadStart();
        void onReaderInitialized();
        void onContentLoaded();
        void onPageLoaded();
        void onSettingsApplied();
    }
}
