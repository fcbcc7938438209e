/*
 * Returns the SHA-1 digest of a string's bytes as 40 lowercase hexadecimal characters.
 */
package fr.pelnodex.pubreader.storage.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Hasher {
	public static String sha1Hex(String argument) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		byte[] bytes = argument.getBytes();

		MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
		messageDigest.update(bytes);
		byte[] digest = messageDigest.digest();

		for (byte b : digest) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps any leading zero: byte
			// 0x0a gives "10a", then "0a".
			sb.append(Integer.toHexString((b & 0xff) + 0x100).substring(1));
		}

		return sb.toString();
	}
}
