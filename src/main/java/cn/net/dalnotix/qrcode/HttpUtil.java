/*
 * Sends one JSON POST through HttpURLConnection and reads the whole reply as text, treating any
 * status other than 200 as no answer.
 */
package cn.net.dalnotix.qrcode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

class HttpUtil {

    // Posts json to url; returns the answer's body, or null where the status is not 200
    static String postJson(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // Closing the stream here finishes the request body before getResponseCode is asked for.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Only exactly 200 counts, so other 2xx codes also give null; returning here also skips
        // getInputStream, which throws for error statuses.
        if (conn.getResponseCode() != 200) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        // The body is decoded as UTF-8 whatever charset the reply declares.
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
