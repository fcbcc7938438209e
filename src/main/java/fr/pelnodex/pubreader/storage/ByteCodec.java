/*
 * Thin wrappers: the password hash comes from Sha1Hasher, string-to-bytes uses a named charset,
 * and Base64 uses the platform codec without line breaks, so encode and decode undo each other.
 */
package fr.pelnodex.pubreader.storage;

import android.util.Base64;

import fr.pelnodex.pubreader.storage.digest.Sha1Hasher;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;

public class ByteCodec {

	/**
	 * The SHA-1 hex digest stored for a password.
	 */
	public static String hash(String value) throws NoSuchAlgorithmException {
		return Sha1Hasher.sha1Hex(value);
	}

	public static byte[] toBytes(String value, String charset) {
		// An unknown or invalid charset name makes Charset.forName throw an unchecked exception.
		return value.getBytes(Charset.forName(charset));
	}

	public static String encode(byte[] bytes) {
		// NO_WRAP leaves out line breaks, so the result fits on a single line and decode must use
		// the same flag.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decode(String value) {
		// Input that is not valid Base64 makes this throw IllegalArgumentException.
		return Base64.decode(value, Base64.NO_WRAP);
	}
}
