package app.ixlavia.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain GET over HttpURLConnection; the reply body is returned as text whatever the status, so
 * the service's error texts (for example "Forbidden 403: Exceeded 300 requests per hour") reach
 * the caller as the body. A time-out gives the body "timeout"; an unknown host throws
 * UnknownHostException.
 *
 * Successful replies are kept per URL for the life of the client, so a second pass with the same
 * client (DBSystem.runUpdate: caching pass, then database pass) reads them without a new request.
 */
public class HttpClient {

    /**
     * Requests left in the service's hourly allowance, from the X-Rate-Limit-Remaining header of
     * the last reply that carried it. DBSystem defers the history fetch below 20.
     */
    public int rateLimitRemaining = 300;

    /** Status of the last fetch; -1 when it timed out. Read by IxlaViaApi. */
    int responseCode;

    private final Map<String, String> replies = new HashMap<>();

    public String fetch(String url) throws IOException {
        String cached = replies.get(url);
        if (cached != null) {
            responseCode = HttpURLConnection.HTTP_OK;
            return cached;
        }

        responseCode = -1;
        HttpURLConnection connection = open(url);
        try {
            responseCode = connection.getResponseCode();
            String remaining = connection.getHeaderField("X-Rate-Limit-Remaining");
            if (remaining != null) {
                rateLimitRemaining = Integer.parseInt(remaining.trim());
            }
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = read(in);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                replies.put(url, body);
            }
            return body;
        } catch (SocketTimeoutException e) {
            responseCode = -1;
            return "timeout";
        } finally {
            connection.disconnect();
        }
    }

    /** Posts a url-encoded form and returns the reply body; any reply but 200 throws with the reply text. */
    public String post(String url, String form) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " " + status + ": " + read(connection.getErrorStream()));
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").trim();
        } finally {
            in.close();
        }
    }
}
