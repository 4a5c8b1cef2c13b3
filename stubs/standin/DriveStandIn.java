// Stands in for Google Drive's REST API v3 (files.list/create/get/delete, resumable uploads,
// about.storageQuota): a small working replacement that keeps folders and files in memory. It is a
// handler of the stand-in server: server.handle("www.googleapis.com/drive/v3", drive) and
// server.handle("www.googleapis.com/upload/drive/v3", drive). Requests need a Bearer token that the
// server issued and that still lives; else 401, as Drive answers.
package standin;

import static standin.StandInServer.form;
import static standin.StandInServer.reply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveStandIn implements HttpHandler {
    public static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String UPLOAD_URL = "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable";

    /** A folder or a file of the drive. */
    public static class Item {
        public final String id;
        public final String name;
        public final String mimeType;
        public final String parent;
        public final int created;
        public final byte[] data;

        Item(String id, String name, String mimeType, String parent, int created, byte[] data) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.parent = parent;
            this.created = created;
            this.data = data;
        }
    }

    /** A resumable upload: the file's metadata and the bytes received so far. */
    private static class Session {
        final JSONObject metadata;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Session(JSONObject metadata) {
            this.metadata = metadata;
        }
    }

    private final StandInServer server;
    private final Map<String, Item> items = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    /** The account's storage in bytes. */
    public long limit = 15L * 1024 * 1024 * 1024;

    /** Drive of the accounts that the server signs in. */
    public DriveStandIn(StandInServer server) {
        this.server = server;
    }

    /** Adds a folder (data null) or file, as another device of the account would. */
    public Item put(String name, String mimeType, String parent, byte[] data) {
        int n = counter.incrementAndGet();
        Item item = new Item("id" + n, name, mimeType, parent, n, data);
        items.put(item.id, item);
        return item;
    }

    /** The folder or file of that name, or null. */
    public Item find(String name) {
        for (Item item : items.values()) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    public long usage() {
        long usage = 0;
        for (Item item : items.values()) {
            usage += item.data == null ? 0 : item.data.length;
        }
        return usage;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (server.accountOf(exchange) == null) {
            reply(exchange, 401, error(401, "Invalid Credentials"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String rest = path.substring(path.indexOf("/drive/v3/") + "/drive/v3/".length());
        boolean upload = path.contains("/upload/drive/v3/");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        String[] parts = rest.split("/");
        if (parts[0].equals("about") && method.equals("GET")) {
            about(exchange);
        } else if (!parts[0].equals("files")) {
            reply(exchange, 404, error(404, "Not Found"));
        } else if (upload && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
            startUpload(exchange);
        } else if (upload && method.equals("PUT") && query.get("upload_id") != null) {
            uploadChunk(exchange, query.get("upload_id"));
        } else if (parts.length == 1 && method.equals("GET")) {
            list(exchange, query);
        } else if (parts.length == 1 && method.equals("POST")) {
            create(exchange);
        } else if (parts.length == 2 && !items.containsKey(parts[1])) {
            reply(exchange, 404, error(404, "File not found: " + parts[1]));
        } else if (parts.length == 2 && method.equals("GET")) {
            get(exchange, items.get(parts[1]), "media".equals(query.get("alt")));
        } else if (parts.length == 2 && method.equals("DELETE")) {
            delete(parts[1]);
            reply(exchange, 204, "");
        } else {
            reply(exchange, 400, error(400, "Bad Request"));
        }
    }

    private void about(HttpExchange exchange) throws IOException {
        String usage = Long.toString(usage());
        JSONObject quota = new JSONObject();
        put(quota, "limit", Long.toString(limit));
        put(quota, "usage", usage);
        put(quota, "usageInDrive", usage);
        put(quota, "usageInDriveTrash", "0");
        JSONObject about = new JSONObject();
        put(about, "storageQuota", quota);
        reply(exchange, 200, about.toString());
    }

    /** files.list: q by name, parent, mime type and trashed, newest first, at most pageSize. */
    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            Boolean match = matches(item, query.get("q"));
            if (match == null) {
                reply(exchange, 400, error(400, "Invalid Value"));
                return;
            }
            if (match) {
                found.add(item);
            }
        }
        found.sort((a, b) -> b.created - a.created);
        int pageSize = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 100;
        JSONArray files = new JSONArray();
        for (Item item : found.subList(0, Math.min(pageSize, found.size()))) {
            files.put(json(item));
        }
        JSONObject reply = new JSONObject();
        put(reply, "kind", "drive#fileList");
        put(reply, "files", files);
        reply(exchange, 200, reply.toString());
    }

    private static final Pattern NAME = Pattern.compile("name\\s*=\\s*'([^']*)'");
    private static final Pattern PARENT = Pattern.compile("'([^']*)'\\s+in\\s+parents");
    private static final Pattern MIME_IS = Pattern.compile("mimeType\\s*=\\s*'([^']*)'");
    private static final Pattern MIME_HAS = Pattern.compile("mimeType\\s+contains\\s+'([^']*)'");
    private static final Pattern TRASHED = Pattern.compile("trashed\\s*=\\s*(true|false)");

    /** Whether the item meets every "and" term of q; null for a term this stand-in does not know. */
    private static Boolean matches(Item item, String q) {
        if (q == null || q.trim().isEmpty()) {
            return true;
        }
        boolean all = true;
        for (String term : q.trim().split("\\s+and\\s+")) {
            Matcher m;
            if ((m = NAME.matcher(term)).matches()) {
                all &= item.name.equals(m.group(1));
            } else if ((m = PARENT.matcher(term)).matches()) {
                all &= m.group(1).equals(item.parent);
            } else if ((m = MIME_IS.matcher(term)).matches()) {
                all &= item.mimeType.equals(m.group(1));
            } else if ((m = MIME_HAS.matcher(term)).matches()) {
                all &= item.mimeType.contains(m.group(1));
            } else if ((m = TRASHED.matcher(term)).matches()) {
                all &= m.group(1).equals("false");
            } else {
                return null;
            }
        }
        return all;
    }

    /** files.create of metadata only (a folder, or an empty file). */
    private void create(HttpExchange exchange) throws IOException {
        JSONObject metadata = metadata(exchange);
        if (metadata == null) {
            reply(exchange, 400, error(400, "Bad Request"));
            return;
        }
        String mime = metadata.optString("mimeType", "application/octet-stream");
        Item item = put(metadata.optString("name", "Untitled"), mime, parent(metadata),
                mime.equals(FOLDER) ? null : new byte[0]);
        reply(exchange, 200, json(item).toString());
    }

    /** Opens a session; its URL goes back in the Location header, as Drive does. */
    private void startUpload(HttpExchange exchange) throws IOException {
        JSONObject metadata = metadata(exchange);
        if (metadata == null) {
            reply(exchange, 400, error(400, "Bad Request"));
            return;
        }
        if (!metadata.has("mimeType") && exchange.getRequestHeaders().getFirst("X-Upload-Content-Type") != null) {
            put(metadata, "mimeType", exchange.getRequestHeaders().getFirst("X-Upload-Content-Type"));
        }
        String id = "u" + counter.incrementAndGet();
        sessions.put(id, new Session(metadata));
        exchange.getResponseHeaders().set("Location", UPLOAD_URL + "&upload_id=" + id);
        reply(exchange, 200, "");
    }

    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    /**
     * One chunk "bytes a-b/total": it must start where the bytes kept end. Until the total is in,
     * 308 with Range "bytes=0-(kept-1)"; then the file is created and its metadata returned.
     */
    private void uploadChunk(HttpExchange exchange, String id) throws IOException {
        Session session = sessions.get(id);
        if (session == null) {
            reply(exchange, 404, error(404, "Upload session not found"));
            return;
        }
        byte[] chunk = exchange.getRequestBody().readAllBytes();
        Matcher m = CONTENT_RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
        synchronized (session) {
            if (m.matches() && Long.parseLong(m.group(1)) == session.received.size()
                    && Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1 == chunk.length) {
                session.received.write(chunk);
            }
            long total = m.matches() ? Long.parseLong(m.group(3)) : -1;
            if (session.received.size() < total || total < 0) {
                if (session.received.size() > 0) {
                    exchange.getResponseHeaders().set("Range", "bytes=0-" + (session.received.size() - 1));
                }
                reply(exchange, 308, "");
                return;
            }
            if (usage() + total > limit) {
                reply(exchange, 403, error(403, "The user's Drive storage quota has been exceeded."));
                return;
            }
            sessions.remove(id);
            JSONObject metadata = session.metadata;
            Item item = put(metadata.optString("name", "Untitled"),
                    metadata.optString("mimeType", "application/octet-stream"), parent(metadata),
                    session.received.toByteArray());
            reply(exchange, 200, json(item).toString());
        }
    }

    /** Metadata, or with alt=media the content (a Range "bytes=a-b" gives 206 and that part). */
    private void get(HttpExchange exchange, Item item, boolean media) throws IOException {
        if (!media) {
            reply(exchange, 200, json(item).toString());
            return;
        }
        if (item.data == null) {
            reply(exchange, 403, error(403, "Only files with binary content can be downloaded."));
            return;
        }
        byte[] data = item.data;
        int status = 200;
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                reply(exchange, 416, "");
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + item.data.length);
            data = Arrays.copyOfRange(data, from, to + 1);
            status = 206;
        }
        exchange.getResponseHeaders().set("Content-Type", item.mimeType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Deletes the item and, for a folder, what it holds. */
    private void delete(String id) {
        items.remove(id);
        for (Item item : new ArrayList<>(items.values())) {
            if (id.equals(item.parent)) {
                delete(item.id);
            }
        }
    }

    private static JSONObject json(Item item) {
        JSONObject json = new JSONObject();
        put(json, "kind", "drive#file");
        put(json, "id", item.id);
        put(json, "name", item.name);
        put(json, "mimeType", item.mimeType);
        if (item.data != null) {
            put(json, "size", Integer.toString(item.data.length));
        }
        if (item.parent != null) {
            put(json, "parents", new JSONArray().put(item.parent));
        }
        return json;
    }

    private static String parent(JSONObject metadata) {
        JSONArray parents = metadata.optJSONArray("parents");
        return parents == null || parents.length() == 0 ? "root" : parents.optString(0);
    }

    private static JSONObject metadata(HttpExchange exchange) throws IOException {
        String body = StandInServer.body(exchange);
        try {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String error(int code, String message) {
        JSONObject error = new JSONObject();
        put(error, "code", code);
        put(error, "message", message);
        JSONObject reply = new JSONObject();
        put(reply, "error", error);
        return reply.toString();
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
