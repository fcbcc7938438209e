/*
 * Reader screen contract that adds nothing beyond Library's LibraryListener callbacks.
 */
package fr.pelnodex.pubreader.presentation.view;

import fr.pelnodex.pubreader.library.Library;

public interface ReaderView extends Library.LibraryListener {
}
