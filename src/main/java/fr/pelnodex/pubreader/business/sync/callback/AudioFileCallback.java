/*
 * Result of copying a downloaded audio file: either the absolute path of the copy, or a failure
 * with no detail.
 */
package fr.pelnodex.pubreader.business.sync.callback;

/**
 * Told where a downloaded audio file was copied to, or that the copy failed.
 */
public interface AudioFileCallback {
    void onFileReady(String absPath);
    void onFailure();
}
