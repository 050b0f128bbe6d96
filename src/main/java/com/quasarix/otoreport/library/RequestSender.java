/*
 * Sends one form-encoded POST and parses the whole reply body as a JSON object, turning any
 * failure into a null result so callers check only for null.
 */
package com.quasarix.otoreport.library;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a request to the backend. Runs on a background thread.
 */
public class RequestSender {

    /**
     * POSTs params form-encoded to url and returns the reply as JSON, or null when the request or
     * the parse fails. A null value is sent empty.
     */
    public JSONObject send(String url, HashMap params) {
        try {
            StringBuilder body = new StringBuilder();
            // Joins the pairs with '&' and URL-encodes each key and value in UTF-8; {a=1, b=null}
            // gives a=1&b=, in the map's iteration order.
            for (Object item : params.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue().toString();
                body.append(URLEncoder.encode(entry.getKey().toString(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Waits up to 15 s to connect and 30 s for each read; past that the call throws and
            // null is returned.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // A non-success status makes getInputStream throw, which also ends in null.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // An empty reply or a JSON array fails here and also returns null.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
