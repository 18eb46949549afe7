/*
 * Sends a JSON object as a UTF-8 POST body and returns the response text through
 * AppUtils.readBody, which also disconnects. Unlike AppUtils.httpGet, a failure surfaces as an
 * IOException instead of an empty string.
 */
package util;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
    /** Posts the JSON and returns the response body as text. */
    public static String post(String url, JSONObject json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Closing the output stream ends the request body before the response is read.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        return AppUtils.readBody(conn);
    }
}
