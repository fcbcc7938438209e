/*
 * Holds two static key strings and builds hex key strings from their SHA-1 digests. It chooses a
 * decoding stream from a version string. It also runs AES/CBC/PKCS5Padding encryption and
 * decryption, taking both the AES key and the IV from the MD5 hex of a passphrase. The setters
 * overwrite static state that buildKey and buildFileKey read, so the keys must be set before a key
 * is built. Nothing here is synchronized.
 */
package fr.pelnodex.pubreader.core.crypto;

import android.text.TextUtils;

import fr.pelnodex.pubreader.storage.digest.Sha1Hasher;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ReaderKeys {

	private final static String TAG = "a";

    /**
     * The same string serves as the Cipher transformation and as the SecretKeySpec algorithm name.
     */
    private static String transformation = "AES/CBC/PKCS5Padding";

	private static String readerKey = "READER_KEY_PLACEHOLDER";
	private static String editorKey = "";

	public static void setReaderKey(String readerKey) {
		ReaderKeys.readerKey = readerKey;
	}

	public static void setEditorKey(String editorKey) {
		ReaderKeys.editorKey = editorKey;
	}

	public static String buildKey() {
        try {
            // This takes 70 characters from the first 80 characters of the two concatenated
            // digests, in a fixed order. Characters 54 to 63 are never used. If builtKey has fewer
            // than 80 characters, substring throws, and the catch below returns "".
            String builtKey = Sha1Hasher.sha1Hex(editorKey) + Sha1Hasher.sha1Hex(readerKey);

            // Reorder slices of the concatenated digests into the key
            String result =  builtKey.substring(22, 29) +
                    builtKey.substring(6, 17) +
                    builtKey.substring(37, 42) +
                    builtKey.substring(29, 37) +
                    builtKey.substring(17, 22) +
                    builtKey.substring(77, 80) +
                    builtKey.substring(42, 54) +
                    builtKey.substring(0, 6) +
                    builtKey.substring(64, 77);

            return result;
        } catch (Exception e) {
            // Any failure, including an index out of range, is printed and turned into an empty
            // string instead of being thrown.
            e.printStackTrace();
        }

        return "";
	}

	public static String buildFileKey(String sdkKey) {
        try {
            // The twelve slices add up to exactly 120 characters and together cover positions 0 to
            // 119 once each. The result is therefore a reordering of the first 120 characters of
            // the three concatenated digests. A shorter builtKey makes substring throw, which ends
            // in "".
            String builtKey = Sha1Hasher.sha1Hex(sdkKey) + Sha1Hasher.sha1Hex(editorKey) + Sha1Hasher.sha1Hex(readerKey);

            // Reorder slices of the concatenated digests into the key
            String result =  builtKey.substring(10, 22) +
                    builtKey.substring(109, 120) +
                    builtKey.substring(85, 96) +
                    builtKey.substring(39, 46) +
                    builtKey.substring(31, 39) +
                    builtKey.substring(0, 10) +
                    builtKey.substring(46, 58) +
                    builtKey.substring(58, 71) +
                    builtKey.substring(71, 81) +
                    builtKey.substring(96, 109) +
                    builtKey.substring(81, 85) +
                    builtKey.substring(22, 31);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
	}

    /**
     * Calculates the MD5 of the provided string.
     *
     * @return The MD5 string in hex format
     */
    private static String md5(String str) {
        StringBuilder hash = new StringBuilder();

        try {
            // getBytes() uses the platform default charset, so the digest depends on that charset
            // for characters outside ASCII.
            byte[] bytesOfMessage = str.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(bytesOfMessage);
            byte[] bytes = md.digest();

            for (byte b : bytes) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two. For
                // example, 0x0A becomes "10a" and then "0a", so every byte gives two digits and
                // the 16-byte MD5 gives 32 characters.
                hash.append(Integer.toHexString((b & 0xFF) + 0x100).substring(1));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return hash.toString();
    }

	/**
	 * Wraps the stream in the deobfuscating stream matching the given version.
	 */
	public static InputStream getDeobfuscatedInputStream(String key, InputStream in, String version) {
		// A null or empty version returns the original stream. This check also keeps the switch
		// below from receiving null, which a String switch rejects.
		if (TextUtils.isEmpty(version))
			return in;
		
		// Only "1" and "1.2" select a decoder. Any other version falls through and gets the
		// undecoded stream.
		switch (version) {
        case "1":
        	return new HiddenValueInputStream(key, in);
        case "1.2":
        	return new KeyedXorInputStream(key, in);
        }
		
		return in;

	}

    /**
     * Creates SecretKey using the transformation
     *
     * @param key
     * @return SecretKey
     */
    private static Key createSecretKey(String key) {
        // Callers pass the 32-character MD5 hex, so the key is 32 bytes long, which gives AES-256.
        return new SecretKeySpec(key.getBytes(), transformation);
    }

    /**
     * Helper method to create an IV from the providedKey
     *
     * @param key
     * @return IV key
     */
    private static AlgorithmParameterSpec createIv(String key, int keyLength) {
        // The IV is the first block-size characters of the same MD5 hex that forms the key. With
        // AES that is 16 characters, so a given key string always yields the same IV.
        byte[] array = key.substring(0, keyLength).getBytes();
        return new IvParameterSpec(array);
    }

    /**
     * Encrypt a string with the provided key.
     *
     * @param key
     * @param value
     * @return The encrypted value as a string
     */
    public static String encryptString(String key, String value) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] encryptedValue = encrypt(key, value.getBytes());

        return new String(encryptedValue);
    }
	
    /**
     * Encrypt bytes with the provided key.
     *
     * @param key
     * @param value
     * @return The encrypted bytes, or the input itself if it is null or empty
     */
    public static byte[] encrypt(String key, byte [] value) throws InvalidAlgorithmParameterException, InvalidKeyException, 
    NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] result = value;

        // Null or empty input is returned as it is, without creating a cipher.
        if (result != null && result.length > 0) {
            Key k = createSecretKey(md5(key));

            Cipher cipher = Cipher.getInstance(transformation);
            int keyLength = cipher.getBlockSize(); // the IV is as long as a cipher block
            cipher.init(Cipher.ENCRYPT_MODE, k, createIv(md5(key), keyLength));
            result = cipher.doFinal(value);
        }

        return result;
    }

    /**
     * Decrypt bytes with the provided key.
     *
     * @param key
     * @param value
     * @return The decrypted bytes, or the input itself if it is null or empty
     */
    public static byte[] decrypt(String key, byte [] value) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] result = value;
        if (result != null && result.length > 0) {
            Key k = createSecretKey(md5(key));

            Cipher cipher = Cipher.getInstance(transformation);
            int keyLength = cipher.getBlockSize(); // the IV is as long as a cipher block
            cipher.init(Cipher.DECRYPT_MODE, k, createIv(md5(key), keyLength));
            // With a wrong key or corrupted data, doFinal throws BadPaddingException or
            // IllegalBlockSizeException to the caller.
            result = cipher.doFinal(value);
        }

        return result;
    }
}
