/*
 * Routes each request under /api by path: service and action-code checks answer from the
 * constructor's maps, uploads file each part under its uuid, and /clip/ serves the joined bytes or
 * 404. Once a uuid holds as many distinct parts as its project needs, the reply carries a clip URL
 * and the parts are joined on the single renderer thread, so that URL can give 404 until the join
 * ends. Refused uploads throw after parsing and are answered with 500.
 */
package videoserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's video server, which can't be had here: an HTTP server on 127.0.0.1
 * that answers the app's calls (service check, action code check, part upload) and serves the
 * clip once it is rendered. Rendering is a renderer's work and is not rebuilt: the stored parts
 * are joined in part order.
 */
public class VideoServer {

    private final Map<String, Integer> partsPerProject;
    private final Set<String> actionCodes;
    private final Map<String, TreeMap<Integer, byte[]>> parts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> clips = new ConcurrentHashMap<>();
    private final List<Map<String, String>> uploads = new ArrayList<>();
    private final ExecutorService renderer = Executors.newSingleThreadExecutor();
    private HttpServer server;
    private String endpoint;
    private int refusals;

    /**
     * @param partsPerProject the projects served, each with the number of parts of its clips
     * @param actionCodes     the valid action codes
     */
    public VideoServer(Map<String, Integer> partsPerProject, Set<String> actionCodes) {
        this.partsPerProject = partsPerProject;
        this.actionCodes = actionCodes;
    }

    /** Starts on a free port and returns the endpoint that the app's paths are appended to. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        return endpoint;
    }

    public void stop() {
        server.stop(0);
        renderer.shutdownNow();
    }

    /** Answers the next uploads with an HTTP error, as a busy or failing server does. */
    public synchronized void refuseUploads(int count) {
        refusals = count;
    }

    /** The fields of every accepted upload, in the order they came. */
    public synchronized List<Map<String, String>> getUploads() {
        return new ArrayList<>(uploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api".length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JsonObject result = null;
            if (path.startsWith("/service/")) {
                result = new JsonObject();
                result.addProperty("service", partsPerProject.containsKey(path.substring("/service/".length())));
            } else if (path.equals("/validactieid")) {
                result = new JsonObject();
                result.addProperty("validactieid", partsPerProject.containsKey(query.get("project"))
                        && actionCodes.contains(query.get("actieid")));
            } else if (path.equals("/addfile") && "POST".equals(exchange.getRequestMethod())) {
                result = addFile(exchange);
            } else if (path.startsWith("/clip/")) {
                byte[] clip = clips.get(path.substring("/clip/".length()).replace(".mp4", ""));
                send(exchange, clip == null ? 404 : 200, "video/mp4", clip == null ? new byte[0] : clip);
                return;
            }
            JsonObject answer = new JsonObject();
            answer.add("meta", new JsonObject());
            if (result != null) {
                answer.add("result", result);
            } else {
                answer.getAsJsonObject("meta").addProperty("error", "bad request");
            }
            send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | FileUploadException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    /** Stores one part; null when a field that the upload needs is missing. */
    private JsonObject addFile(final HttpExchange exchange) throws FileUploadException, IOException {
        Map<String, List<FileItem>> items = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new RequestContext() {
            public String getCharacterEncoding() { return "UTF-8"; }
            public String getContentType() { return exchange.getRequestHeaders().getFirst("Content-Type"); }
            public int getContentLength() { return -1; }
            public InputStream getInputStream() { return exchange.getRequestBody(); }
        });
        Map<String, String> fields = new HashMap<>();
        byte[] video = null;
        for (Map.Entry<String, List<FileItem>> item : items.entrySet()) {
            if (item.getKey().equals("video")) {
                video = item.getValue().get(0).get();
            } else {
                fields.put(item.getKey(), item.getValue().get(0).getString(StandardCharsets.UTF_8.name()));
            }
        }
        synchronized (this) {
            if (refusals > 0) {
                refusals--;
                throw new IllegalStateException("upload refused");
            }
        }
        Integer needed = partsPerProject.get(fields.get("project"));
        if (needed == null || video == null || fields.get("part") == null) {
            return null;
        }
        String uuid = fields.get("uuid") != null ? fields.get("uuid") : UUID.randomUUID().toString();
        fields.put("uuid", uuid);
        final TreeMap<Integer, byte[]> clipParts = parts.computeIfAbsent(uuid, k -> new TreeMap<Integer, byte[]>());
        synchronized (this) {
            clipParts.put(Integer.parseInt(fields.get("part")), video);
            uploads.add(fields);
        }
        JsonObject result = new JsonObject();
        result.addProperty("uuid", uuid);
        boolean complete = clipParts.size() >= needed;
        result.addProperty("final", complete);
        if (complete) {
            result.addProperty("url", endpoint + "/clip/" + uuid + ".mp4");
            result.addProperty("pageurl", endpoint + "/page/" + uuid);
            result.addProperty("promocode", uuid.substring(0, 8).toUpperCase());
            render(uuid, clipParts);
        }
        return result;
    }

    private void render(final String uuid, final TreeMap<Integer, byte[]> clipParts) {
        renderer.execute(() -> {
            ByteArrayOutputStream clip = new ByteArrayOutputStream();
            synchronized (this) {
                for (byte[] part : clipParts.values()) {
                    clip.write(part, 0, part.length);
                }
            }
            clips.put(uuid, clip.toByteArray());
        });
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    result.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
