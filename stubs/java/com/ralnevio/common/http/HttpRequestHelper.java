// Stand-in for the vendor's HttpRequestHelper: synchronous HTTP POST over HttpURLConnection that never returns null.
package com.ralnevio.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public final class HttpRequestHelper {

    private static final int TIMEOUT_MS = 30000;

    private HttpRequestHelper() {
    }

    public static RequestResponseData executePostHttpRequest(String url, String body) {
        return executePostHttpRequest(url, body, Collections.<String, String>emptyMap());
    }

    public static RequestResponseData executePostHttpRequest(String url, String body, Map<String, String> headers) {
        return executePostHttpRequest(url, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), headers);
    }

    public static RequestResponseData executePostHttpRequest(String url, byte[] body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (ok) {
                return new RequestResponseData(0, text);
            }
            return new RequestResponseData(1, text.isEmpty() ? "HTTP " + status : text);
        } catch (Exception e) {
            return new RequestResponseData(1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
