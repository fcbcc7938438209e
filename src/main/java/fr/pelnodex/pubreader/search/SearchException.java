/*
 * A checked exception with the three usual constructors (message, cause, or both), passing
 * everything to Exception.
 */
package fr.pelnodex.pubreader.search;

/**
 * Raised when the full-text index can't be opened or queried.
 */
public final class SearchException extends Exception {

    public SearchException(String message) {
        super(message);
    }

    public SearchException(Throwable cause) {
        super(cause);
    }

    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
