/*
 * Sends one form-encoded request per call over HttpURLConnection and returns the response body as
 * text. For statuses of 400 and up it reads the error stream, so the server's error text reaches
 * the caller. When the system property is set, serverUrl rewrites each URL's scheme and host,
 * which points every request at another server without changing call sites.
 */
package org.telegram.translateme;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends form-encoded requests and returns the response body, also the body of an error status.
 * Connection failures are thrown to the caller.
 */
public class HTTPURLConnection {

    /**
     * System property whose value (e.g. "http://127.0.0.1:43210") replaces the scheme and host of
     * every URL; the path is kept. Unset, URLs stay as written.
     */
    public static final String SERVER_PROPERTY = "translateme.server";

    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0)
            return url;
        // The pattern is anchored at the start and covers the letters before "://" plus everything
        // up to the first slash, so only scheme, host and port are replaced. A URL without a
        // scheme is returned unchanged.
        return url.replaceFirst("^[A-Za-z]+://[^/]+", server);
    }

    public String ServerData(String path, HashMap<String, String> params, String method) throws IOException {
        return ServerDataWithHeader(path, params, method, null);
    }

    /**
     * Same as ServerData, with "Authorization: Bearer token" added.
     */
    public String ServerDataWithHeader(String path, HashMap<String, String> params, String method, String token) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(path)).openConnection();
        try {
            // Both limits are 30 000 ms; hitting either throws SocketTimeoutException, an
            // IOException, to the caller.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod(method);
            // A body is always written, even when params is empty.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (token != null)
                conn.setRequestProperty("Authorization", "Bearer " + token);

            OutputStream os = conn.getOutputStream();
            os.write(getPostDataString(params).getBytes("UTF-8"));
            os.close();

            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            StringBuilder response = new StringBuilder();
            // getErrorStream can return null, and then the result is an empty string.
            if (in != null) {
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1)
                    response.append(buffer, 0, read);
                reader.close();
            }
            return response.toString();
        } finally {
            // Runs on every path, including when a write or read throws.
            conn.disconnect();
        }
    }

    /**
     * Pairs are joined in HashMap iteration order, which is unspecified. URLEncoder turns spaces
     * into "+", so {"q":"a b"} becomes "q=a+b", and a null value throws NullPointerException.
     */
    private String getPostDataString(HashMap<String, String> params) throws IOException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0)
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
