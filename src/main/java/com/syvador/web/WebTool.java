/*
 * Fetches a URL with a plain GET and parses the whole body as one JSON object.
 */
package com.syvador.web;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class WebTool {
    // GET 请求，返回的 UTF-8 正文按 JSON 解析
    public static JSONObject reJsonGet(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // An HTTP error status makes getInputStream throw, so the caller gets an exception instead
        // of a body.
        try (InputStream in = conn.getInputStream()) {
            // With \A as the delimiter the whole stream is one token; an empty body makes next()
            // throw.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            conn.disconnect();
        }
    }
}
