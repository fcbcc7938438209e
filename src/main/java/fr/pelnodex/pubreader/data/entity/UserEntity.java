/*
 * Plain user record holding a user id, a username and a password, with no checks in the setters.
 */
package fr.pelnodex.pubreader.data.entity;

/**
 * A user as the back office sends it (GET /user) and as the users table stores it.
 */
public class UserEntity {

    private String userId;
    /**
     * AuthManager uses this name to find the local user row and to name the Android account.
     */
    private String username;
    private String password;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
