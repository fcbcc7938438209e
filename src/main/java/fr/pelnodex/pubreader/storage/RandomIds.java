package fr.pelnodex.pubreader.storage;

import java.util.Random;

/**
 * Utility class to generate random ids.
 */
public final class RandomIds {

	private static final Random random = new Random();

	// Returns a four-digit id; the bounds are not used.
	public static int nextId(int minimum, int maximum) {
		// nextInt(9000) gives 0 to 8999, so results range from 1000 to 9999.
		int result = random.nextInt(9000) + 1000;
		return result;
	}

}
