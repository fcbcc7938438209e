/*
 * One search result: a title, an identifier and a list of strings, of which getFirstItem returns
 * the first.
 */
package fr.pelnodex.pubreader.domain.model;

import java.util.ArrayList;
import java.util.List;

public final class SearchHit
{
    private String title;
    private String identifier;
    /**
     * Starts as an empty list, so getItems is non-null until setItems replaces the list, possibly
     * with null.
     */
    private List<String> items = new ArrayList<String>();

    public final String getTitle()
	{
        return title;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }
    
    public final String getIdentifier()
    {
        return identifier;
    }
    
    public final void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }
    
    /**
     * Throws IndexOutOfBoundsException when the hit has no items.
     */
    public final String getFirstItem()
    {
        return items.get(0);
    }
    
    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
    public void setItems(List<String> items)
    {
        this.items = items;
    }
    
    /**
     * Returns the live list, so adding to it changes this hit.
     */
    public final List<String> getItems() {
		return items;
	}
    
}
