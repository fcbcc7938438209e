/*
 * Checks that IntentFactory turns an Intent into fragment arguments and back: the arguments hold
 * each extra under its own key and the data URI under "_uri", and the rebuilt Intent gets its URI
 * and extras back without that key. A null Bundle gives an Intent with neither data nor extras.
 */
package fr.pelnodex.pubreader.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentFactoryTest {

	@Test
	public void argumentsHoldExtrasFlatAndGiveBackTheIntent() {
		Intent intent = new Intent();
		intent.setData(Uri.parse("file:///books/42/resources/OEBPS/audio/a.mp3"));
		intent.putExtra("audio_title", "Chapter 1");
		intent.putExtra("is_slideshow", true);

		// The Intent has a file URI and two extras of different types, so the round trip is
		// checked for a String and a boolean.
		Bundle arguments = IntentFactory.toBundle(intent);
		// Fragments read their extras straight from the arguments.
		assertEquals("Chapter 1", arguments.getString("audio_title"));
		assertTrue(arguments.getBoolean("is_slideshow"));

		Intent back = IntentFactory.toIntent(arguments);
		assertEquals("/books/42/resources/OEBPS/audio/a.mp3", back.getData().getPath());
		assertEquals("Chapter 1", back.getStringExtra("audio_title"));
		assertTrue(back.getBooleanExtra("is_slideshow", false));
		// "_uri" is removed from the rebuilt Intent's extras, so code reading the extras never
		// sees the internal key.
		assertFalse(back.hasExtra("_uri"));
		// The fragment's own arguments keep the URI for the next time they are read.
		assertEquals(intent.getData(), arguments.getParcelable("_uri"));

		// A fragment with no arguments still gets an Intent, not null, so callers need no null
		// check.
		Intent empty = IntentFactory.toIntent(null);
		assertNull(empty.getData());
		assertNull(empty.getExtras());
	}
}
