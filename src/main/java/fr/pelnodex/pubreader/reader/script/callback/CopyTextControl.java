package fr.pelnodex.pubreader.reader.script.callback;

/**
 * Control (from Android code) of CopyText methods in ReadiumSDK.annotations
 * */
public interface CopyTextControl {

    // Methods
    void requestCopyText();

    // Callback
    interface CopyTextListener {
        /**
         * Receives the annotatedText field of the current selection's annotation.
         */
        void onCopyText(String copyText);
    }
}
