/*
 * Opens the table-of-contents entry the user taps. Its list is the flattening populateList made
 * alongside the adapter, in the same order, so the clicked position picks the matching element.
 * Only NavigationPoint entries act: their href and the table's source href become an
 * OpenPageRequest. That request goes to the host's onPageSelected through the callbacks set in
 * onAttach. Other entries are ignored.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import fr.pelnodex.pubreader.reader.OpenPageRequest;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

final class TocItemClickListener implements android.widget.AdapterView.OnItemClickListener 
{
    
final NavigationTableFragment owner;
final List elements;

    TocItemClickListener(NavigationTableFragment navigationTableFragment, List list)
    {
        owner = navigationTableFragment;
        elements = list;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        NavigationElement navigationElement = (NavigationElement)elements.get(position);
        
        if(navigationElement instanceof NavigationPoint)
        {
            NavigationPoint navigationPoint = (NavigationPoint)navigationElement;
            new StringBuilder().append("onItemClick ").append(navigationPoint.getContent()).append(" ")
                    .append(owner.getNavigationTable().getSourceHref());
            
            String content = navigationPoint.getContent();
            NavigationTable navigationTable = owner.getNavigationTable();
            OpenPageRequest openPageRequest = OpenPageRequest.fromHref(content, navigationTable.getSourceHref());
            ReaderDrawerFragment.ReaderDrawerCallbacks navigationListener = owner.callbacks;
            navigationListener.onPageSelected(openPageRequest);
        }
    }
}
