/*
 * Named group of books that starts empty; callers add or remove books through the live list
 * returned by getBooks.
 */
package fr.pelnodex.pubreader.domain.model;

import java.util.ArrayList;
import java.util.List;

public final class Shelf
{
	private String name;
	private String description;
	private List<Book> books;
	
	public Shelf(String name)
	{
		this.name = name;
		books = new ArrayList<Book>();
	}
	
	public final String getName()
	{
		return name;
	}

	/**
	 * Linear scan calling equals on each book's id, so every book in the list needs a non-null id;
	 * a null argument simply returns false.
	 */
	public final boolean containsBookId(String id) {
		for (Book book : books) {
			if(book.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}
	
	public final List<Book> getBooks()
	{
		return books;
	}

	public final String getDescription()
	{
		return description;
	}
	
	public final void setDescription(String description)
	{
		this.description = description;
	}
	
}
