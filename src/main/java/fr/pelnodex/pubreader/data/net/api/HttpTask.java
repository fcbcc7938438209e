/*
 * Sends one HTTP request on a background thread with HttpURLConnection and reports the outcome
 * through a Retrofit Callback on the main thread. execute takes three strings: a path appended to
 * the service's base URL, the request method, and an optional body written as UTF-8. The body
 * field is used only for logging. doInBackground opens and connects the connection; onPostExecute
 * then reads the status and calls success or failure.
 */
package fr.pelnodex.pubreader.data.net.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import retrofit.Callback;

final class HttpTask extends AsyncTask<String, Void, HttpURLConnection> {

  final WebService       service;
  final String           body;
  final Callback callback;

  HttpTask(final WebService service, final String body, final Callback callback) {
    super();
    this.service  = service;
    this.body     = body;
    this.callback = callback;
  }

  @Override
  protected HttpURLConnection doInBackground(String... param) {

    // A null return means some I/O step failed, and onPostExecute turns that into a failure.
    HttpURLConnection connection = openConnection(param);
    return connection;
  }

  @Override
  protected void onPostExecute(HttpURLConnection urlConnection) {
    super.onPostExecute(urlConnection);


    try {
      if (urlConnection != null) {
        Log.d(WebService.TAG,
            "URLConnection : <--- HTTP " + urlConnection.getResponseCode() + " "
                + urlConnection.getURL().toString());

        for (Map.Entry<String, List<String>> entries : urlConnection.getHeaderFields().entrySet()) {
          for (String value : entries.getValue()) {
            Log.d(WebService.TAG, entries.getKey() + " : " + value);
          }
        }

        if (urlConnection.getResponseMessage() != null && !urlConnection.getResponseMessage()
            .isEmpty()) {
          Log.d(WebService.TAG, urlConnection.getResponseMessage());
        }
        Log.d(WebService.TAG,
            "URLConnection : ---> END HTTP (" + urlConnection.getContentLength() + "-byte body)");

        // Only 200 and 204 count as success. success receives the HTTP reason phrase rather than a
        // body, together with a null Response, and failure receives a null error, so neither path
        // gives callers a status code.
        if ((urlConnection != null) && ((urlConnection.getResponseCode() == 204) || (urlConnection
            .getResponseCode() == 200))) {
          this.callback.success(urlConnection.getResponseMessage(), null);
        } else {
          this.callback.failure(null);
        }
      } else {
        Log.d(WebService.TAG, "URLConnection : null");
        Log.d(WebService.TAG, "URLConnection : null");
        this.callback.failure(null);
      }
    } catch (IOException exception) {

      exception.printStackTrace();
      // A reply that cannot be read is reported as a failure, so the caller's chain goes on.
      this.callback.failure(null);
    }

  }

  private HttpURLConnection openConnection(String... param) {
    try {
      HttpURLConnection connection =
          (HttpURLConnection) (new URL(service.config.baseUrl + param[0])).openConnection();
      connection.setRequestMethod(param[1]);
      connection.setDoOutput(true);
      connection.setDoInput(true);
      // The connect timeout is 30 seconds and the read timeout 60. A timeout surfaces as an
      // IOException, which makes this method return null.
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(60000);
      connection.setRequestProperty("Authorization", this.service.getAuthorization());
      // param[2] carries the body. Opening the output stream to write it already sends the
      // request, before the explicit connect further down.
      if (param[2] != null) {
        connection.setDoInput(true);
        connection.setDoOutput(true);
        DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
        writer.write(param[2].getBytes("UTF-8"));
        writer.flush();
        writer.close();
      }
      Log.d(WebService.TAG, "URLConncetion : ---> HTTP " + connection.getContentType() + " "
          + connection.getURL().toString());

      for (Map.Entry<String, List<String>> entries : connection.getHeaderFields().entrySet()) {
        for (String value : entries.getValue()) {
          Log.d(WebService.TAG, entries.getKey() + " : " + value);
        }
      }
      // The field body affects only this log line; param[2] is what is actually sent.
      String bodyTxt = (body != null && !body.isEmpty()) ? body : "(no body)";
      Log.d(WebService.TAG, "URLConncetion : ---> END HTTP " + bodyTxt);
      connection.connect();
      return connection;

    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
}
