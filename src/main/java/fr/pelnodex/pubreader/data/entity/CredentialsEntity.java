package fr.pelnodex.pubreader.data.entity;

import com.google.a.a.c;

/**
 * Plain public fields with no accessors; both start null.
 */
public class CredentialsEntity {

    @c(a = "login")
    public String username;

    @c(a = "password")
    public String password;
}
