// Stand-in back office (test class path only): the server's half of the app's credential crypto.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key shared with the app: slices of sha1(editor id) + sha1(reader key), then AES/CBC with the
 * md5 hex of that key as key and its first 16 characters as IV. Values travel as Base64.
 */
final class ServerKeys {

    private final byte[] key;
    private final byte[] iv;

    ServerKeys(String editorId, String readerKey) {
        String k = hex("SHA-1", editorId) + hex("SHA-1", readerKey);
        String shared = k.substring(22, 29) + k.substring(6, 17) + k.substring(37, 42) + k.substring(29, 37)
                + k.substring(17, 22) + k.substring(77, 80) + k.substring(42, 54) + k.substring(0, 6) + k.substring(64, 77);
        String md5 = hex("MD5", shared);
        key = md5.getBytes(StandardCharsets.US_ASCII);
        iv = md5.substring(0, 16).getBytes(StandardCharsets.US_ASCII);
    }

    String encrypt(String value) {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)));
    }

    /** Null when the value is not Base64 text encrypted with this key. */
    String decrypt(String base64) {
        try {
            return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String hex(String algorithm, String value) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
