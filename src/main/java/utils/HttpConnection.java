/*
 * Sends one form-encoded POST per call and reads the whole answer as a UTF-8 string. doPost copies
 * the caller's values and adds session_token from the Utils store. It then encodes and writes the
 * body, reads the reply, and disconnects in finally.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Posts form values to the app's server and returns the body of the answer. The stored session
 * goes with every request. The system property "valsatro.server" (for example
 * "http://127.0.0.1:8080"), when set, replaces the scheme and host of every URL.
 */
public class HttpConnection {

    private final Context context;

    public HttpConnection(Context context) {
        this.context = context;
    }

    /**
     * A blocking call that must run off the main thread, as the app's AsyncTasks do. For a status
     * of 400 or above, getInputStream throws IOException, which reaches the caller.
     */
    public String doPost(String url, ContentValues values) throws IOException {
        URL target = new URL(url);
        String server = System.getProperty("valsatro.server", "");
        if (!server.isEmpty()) {
            // getFile keeps the path and query, so only the scheme, host and port change, for
            // example to reach /api/v1/user/register on the override server.
            target = new URL(server + target.getFile());
        }
        // Copied so that adding session_token leaves the caller's values untouched. A
        // session_token key supplied by the caller is overwritten.
        ContentValues form = new ContentValues(values);
        form.put("session_token", Utils.getData(context, "session_token"));
        StringBuilder body = new StringBuilder();
        for (String key : form.keySet()) {
            String value = form.getAsString(key);
            // Pairs are URL-encoded and joined with "&". A null value is sent as an empty value.
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter makes next() return the whole stream as one token. An empty
                // body returns "".
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            }
        } finally {
            connection.disconnect();
        }
    }
}
