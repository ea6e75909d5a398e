package app.lookup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds pictures for an insect name by asking a MediaWiki picture service for the images of the
 * page with that title, together with their URLs.
 */
public class NameSplitter {
    /** The service's api.php address; set from the "picture_service" preference at start. */
    public static String serviceUrl = "https://en.wikipedia.org/w/api.php";

    /**
     * Returns the URLs of the pictures on the page named name; empty when the page has none or
     * does not exist. A failed request or an error answer throws.
     */
    public static List<String> fetchPictureNames(String name) throws IOException {
        String query = serviceUrl + "?action=query&format=json&formatversion=2&generator=images"
                + "&prop=imageinfo&iiprop=url&titles=" + URLEncoder.encode(name, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(query).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("picture service answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return readPictureUrls(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private static List<String> readPictureUrls(String answer) throws IOException {
        List<String> urls = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(answer);
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                throw new IOException(error.optString("code") + ": " + error.optString("info"));
            }
            JSONObject result = json.optJSONObject("query");
            JSONArray pages = result == null ? null : result.optJSONArray("pages");
            for (int i = 0; pages != null && i < pages.length(); i++) {
                JSONArray infos = pages.getJSONObject(i).optJSONArray("imageinfo");
                if (infos != null && infos.length() > 0 && infos.getJSONObject(0).has("url")) {
                    urls.add(infos.getJSONObject(0).getString("url"));
                }
            }
        } catch (JSONException e) {
            throw new IOException("unreadable picture service answer", e);
        }
        return urls;
    }
}
