/*
 * Public login and password fields that Gson maps to the JSON keys "login" and "password".
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

public class CredentialsEntity {

    @SerializedName("login")
    public String username;

    @SerializedName("password")
    public String password;
}
