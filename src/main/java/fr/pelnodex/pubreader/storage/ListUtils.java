/*
 * Copies a String array into a new ArrayList; a null array throws NullPointerException.
 */
package fr.pelnodex.pubreader.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtils {

	/**
	 * A list the caller may change, unlike Arrays.asList.
	 */
	public static List<String> toList(String[] array) {
		return new ArrayList<String>(Arrays.asList(array));
	}
}
