/*
 * Supplies the publication's table of contents to the NavigationTableFragment base. newInstance
 * stores the given intent as the fragment's arguments. getNavigationTable returns the table from
 * the open publication's package.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.Intent;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.storage.IntentFactory;

import org.readium.sdk.android.components.navigation.NavigationTable;

public final class TableOfContentsFragment extends NavigationTableFragment {
    public static NavigationTableFragment newInstance(Intent intent) {

        NavigationTableFragment tableOfContentsFragment = new TableOfContentsFragment();
        tableOfContentsFragment.setArguments(IntentFactory.toBundle(intent));
        return tableOfContentsFragment;
    }

    @Override
    protected final NavigationTable getNavigationTable() {
        // Returns null until the reader manager reports ready, so the publication is never read
        // before it is loaded, and callers must accept a null table.
        if(ServiceLocator.getReaderManager().isReady()) {
            return ServiceLocator.getReaderManager().getPublication().getPackage().getTableOfContents();
        }else {
            return null;
        }

    }
}
