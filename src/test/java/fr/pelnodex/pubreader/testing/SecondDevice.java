/*
 * Acts as another signed-in device by calling the back-office REST API directly with Basic
 * authorization built from the encrypted login and password. send carries a JSON body or none.
 * postAnnotation builds a multipart form with the annotation and an optional recording. Both go
 * through the private send, which fails on non-2xx replies and parses the reply as JSON.
 */
package fr.pelnodex.pubreader.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubserver.BackOfficeServer;

/**
 * Another device of the same user: changes the user's data on the stand-in back office through its
 * REST API, as the app on that device would, so that a sync on this one has something to pull.
 */
public final class SecondDevice {

    private final BackOfficeServer server;
    /**
     * Computed once in the constructor and sent unchanged on every request.
     */
    private final String authorization;

    public SecondDevice(BackOfficeServer server, String login, String password) {
        this.server = server;
        // Login and password are each passed through the server's encrypt before joining with a
        // colon; the pair is then Base64 encoded with the URL-safe alphabet, not the standard one.
        String pair = server.encrypt(login) + ":" + server.encrypt(password);
        authorization = "Basic " + Base64.getUrlEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the JSON (or nothing) to the API path; returns the JSON reply, or null for an empty one. */
    public JsonObject send(String method, String path, JsonObject json) throws IOException {
        // A null JSON object gives a null body, so no Content-Type is set and nothing is written.
        return send(method, path, "application/json", json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** POST /epubs/{epubId}/annotations with the annotation and, if any, its recording; returns the new server id. */
    public String postAnnotation(String epubId, JsonObject annotation, byte[] audio) throws IOException {
        String boundary = "device-boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The first part is named "annotation" and holds the JsonObject's text form, with no
        // Content-Type line of its own.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"annotation\"\r\n\r\n" + annotation).getBytes(StandardCharsets.UTF_8));
        if (audio != null) {
            // The recording goes in a second part named "file", typed audio/mp4; without audio the
            // form has only the annotation part.
            body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.m4a\"\r\n"
                    + "Content-Type: audio/mp4\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(audio);
        }
        // The closing delimiter is the boundary followed by "--", after a CRLF that ends the last
        // part's data.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // The reply's "id" member is read as a string and returned as the new server id.
        return send("POST", "/epubs/" + epubId + "/annotations", "multipart/form-data; boundary=" + boundary, body.toByteArray())
                .get("id").getAsString();
    }

    private JsonObject send(String method, String path, String type, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", authorization);
        // Output is enabled only when there is a body, so a bodyless call sends only the method
        // and the Authorization header.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // A non-2xx reply becomes an IOException naming the method, path and status, for example
        // "DELETE /epubs/1: 404".
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException(method + " " + path + ": " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // An empty reply gives null; anything else must be a JSON object.
            return reply.isEmpty() ? null : JsonParser.parseString(reply).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }
}
