/*
 * Checks that bytes encrypted with a key from ReaderKeys.buildKey are changed, and that decrypt
 * with that same key returns the original bytes.
 */
package fr.pelnodex.pubreader.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReaderKeysTest {

	@Test
	public void encryptedCredentialsDecryptWithTheSameKey() throws Exception {
		String key = ReaderKeys.buildKey();
		byte[] plain = "reader@example.org".getBytes(StandardCharsets.UTF_8);

		byte[] encrypted = ReaderKeys.encrypt(key, plain);

		assertFalse(Arrays.equals(plain, encrypted));
		assertArrayEquals(plain, ReaderKeys.decrypt(key, encrypted));
	}
}
