// Stand-in for the picture service that app.lookup.NameSplitter asks (a MediaWiki site such as
// Wikipedia): a small HTTP server on this machine's loopback address. Its api.php answers the query
// for a page's images with their URLs (action=query, generator=images, prop=imageinfo, iiprop=url,
// format=json, formatversion=2) for the pages listed in stubs/com/melnerex/insectident/pictures.txt,
// and it serves those pictures itself, one solid-colour PNG each.
package com.melnerex.insectident;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class PictureServer {
    private static String apiUrl;
    /** Page title to the file names of its pictures, and file name to colour. */
    private static final Map<String, String[]> pages = new HashMap<>();
    private static final Map<String, String> colours = new HashMap<>();
    private static String root;

    /** Starts the server once and returns its api.php address. */
    public static synchronized String start() throws IOException {
        if (apiUrl != null) {
            return apiUrl;
        }
        for (String line : Files.readAllLines(Paths.get("stubs/com/melnerex/insectident/pictures.txt"))) {
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) continue;
            String title = line.substring(0, eq).trim();
            String[] pictureColours = line.substring(eq + 1).trim().split("\\s*,\\s*");
            String[] files = new String[pictureColours.length];
            for (int i = 0; i < files.length; i++) {
                files[i] = title.replace(' ', '_') + "_" + (i + 1) + ".png";
                colours.put(files[i], pictureColours[i]);
            }
            pages.put(title, files);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        root = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/w/api.php", PictureServer::answerQuery);
        server.createContext("/images/", PictureServer::answerPicture);
        server.start();
        apiUrl = root + "/w/api.php";
        return apiUrl;
    }

    private static void answerQuery(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject answer = new JSONObject();
        try {
            if (!"query".equals(params.get("action")) || !"images".equals(params.get("generator"))
                    || !"imageinfo".equals(params.get("prop")) || !"url".equals(params.get("iiprop"))
                    || !"json".equals(params.get("format")) || !"2".equals(params.get("formatversion"))) {
                answer.put("error", new JSONObject().put("code", "badvalue")
                        .put("info", "Only the images of a page with their URLs are served here."));
            } else {
                answer.put("batchcomplete", true);
                // Titles are normalized as MediaWiki does: underscores become spaces, the first
                // letter is upper case.
                String title = params.getOrDefault("titles", "").replace('_', ' ').trim();
                if (!title.isEmpty()) {
                    title = title.substring(0, 1).toUpperCase() + title.substring(1);
                }
                String[] files = pages.get(title);
                if (files != null) {
                    JSONArray list = new JSONArray();
                    for (String file : files) {
                        JSONObject info = new JSONObject().put("url", root + "/images/" + file)
                                .put("descriptionurl", root + "/wiki/File:" + file);
                        list.put(new JSONObject().put("ns", 6).put("title", "File:" + file)
                                .put("imagerepository", "local").put("imageinfo", new JSONArray().put(info)));
                    }
                    answer.put("query", new JSONObject().put("pages", list));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void answerPicture(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String colour = colours.get(path.substring(path.lastIndexOf('/') + 1));
        if (colour == null) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colour.substring(1), 16);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
