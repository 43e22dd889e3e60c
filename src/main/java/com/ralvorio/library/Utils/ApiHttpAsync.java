/*
 * Every public call ends in Request: a null body makes a GET to the given URL, and a body makes a
 * POST of that text. The answer text is then parsed as a JSON object or array, or returned raw.
 * Url must be set, by the path constructor or setUrl, before the first call. Basic credentials are
 * sent only when both User and Pwd are set.
 */
package com.ralvorio.library.Utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP client of the app's server; call it from a background thread. Get* send the
 * object's keys as query parameters, Post* send the object as a JSON body. Any failure, an answer
 * other than 2xx included, throws.
 */
public class ApiHttpAsync {

    private String Url;
    private String User;
    private String Pwd;

    public ApiHttpAsync(Context context) {
    }

    /**
     * The path is appended to the server base URL kept in DatosUsers.Post().
     */
    public ApiHttpAsync(Context context, String path) {
        this.Url = new DatosUsers(context).Post() + path;
    }

    public void setUrl(String url) {
        this.Url = url;
    }

    public void setUser(String user) {
        this.User = user;
    }

    public void setPwd(String pwd) {
        this.Pwd = pwd;
    }

    public JSONObject Get() throws IOException, JSONException {
        return new JSONObject(Request(Url, null));
    }

    public JSONObject Get(JSONObject params) throws IOException, JSONException {
        return new JSONObject(Request(Query(params), null));
    }

    public JSONArray GetArray() throws IOException, JSONException {
        return new JSONArray(Request(Url, null));
    }

    public JSONArray GetArray(JSONObject params) throws IOException, JSONException {
        return new JSONArray(Request(Query(params), null));
    }

    public JSONObject GetObject() throws IOException, JSONException {
        return Get();
    }

    /**
     * Returns the body unparsed, for answers that are not JSON.
     */
    public String GetString(JSONObject params) throws IOException, JSONException {
        return Request(Query(params), null);
    }

    public JSONObject Post(JSONObject params) throws IOException, JSONException {
        // The answer must be a JSON object; an array or plain text makes the JSONObject
        // constructor throw JSONException.
        return new JSONObject(Request(Url, params.toString()));
    }

    public JSONObject PostRunt(JSONObject params) throws IOException, JSONException {
        return Post(params);
    }

    private String Query(JSONObject params) throws IOException, JSONException {
        StringBuilder query = new StringBuilder(Url);
        String separator = Url.contains("?") ? "&" : "?";
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            query.append(separator).append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
            separator = "&";
        }
        return query.toString();
    }

    private String Request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            if (User != null && Pwd != null) {
                // NO_WRAP keeps the header on one line; User "u" with Pwd "p" gives "Basic dTpw".
                String credentials = Base64.encodeToString((User + ":" + Pwd).getBytes("UTF-8"), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic " + credentials);
            }
            if (body != null) {
                // All headers are set before getOutputStream, since writing the body starts the
                // request and later header changes are refused.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // For a status such as 404 the body is not read, and the exception text carries the
            // code and the URL.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Collects raw bytes and decodes them once at the end, so a multi-byte UTF-8 character
            // split across two 4096-byte reads stays intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            // Runs on success and on every throw, including the status check above.
            connection.disconnect();
        }
    }
}
