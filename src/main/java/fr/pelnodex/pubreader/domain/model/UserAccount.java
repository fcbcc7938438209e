/*
 * Local user model for offline sign-in. It keeps a password hash rather than the password, and
 * both hashPassword and checkPassword use ByteCodec.hash, so a stored hash matches a later check
 * of the same password.
 */
package fr.pelnodex.pubreader.domain.model;

import fr.pelnodex.pubreader.storage.ByteCodec;

import java.security.NoSuchAlgorithmException;

public class UserAccount {

    private static final String TAG = "f";
    private String username;
    private String email;
    private String passwordHash;

    /**
     * Only the username is needed to build one; the email and the hash are set afterwards.
     */
    public UserAccount(String username) {
        this.username = username;
    }

    public final String getUsername() {
        return username;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setPasswordHash(final String passwordHash) {
        this.passwordHash = passwordHash;
    }

    /**
     * Compares the stored hash with the hash of the given password. If passwordHash was never set,
     * equals throws NullPointerException, which the catch turns into false. Any exception from
     * hashing also yields false.
     */
    public final boolean checkPassword(String password) {
        try {
            // The same function as hashPassword, so a value stored from hashPassword("x") matches
            // checkPassword("x").
            String hash = ByteCodec.hash(password);
            return passwordHash.equals(hash);
        } catch (Exception e) {
            // The error is only printed, and callers see plain false, the same as for a wrong
            // password.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Produces the value setPasswordHash expects, so checkPassword compares like with like.
     */
    public static String hashPassword(String password) throws NoSuchAlgorithmException {
        return ByteCodec.hash(password);
    }
}
