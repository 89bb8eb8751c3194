// Stands in for the app's cloud server: the JSON API that api.ApiPost calls, the image and PDF GETs and the
// photo upload. An HTTP server on 127.0.0.1 holding its data in memory, seeded from cloud-data.json beside it.
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every reply is a JSON object with HTTP status 200; a failure is {"errorcode":N,"message":..,"property":..}.
 * Requests are handled one at a time on the server's own thread, so the data needs no locking.
 */
public class CloudServer {
    private static final Gson GSON = new Gson();
    private static final Pattern FILE_PART = Pattern.compile("[;\\s]name=\"file\"");
    private static final Pattern JPEG_PART = Pattern.compile("(?i)content-type:\\s*image/jpe?g");

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final JsonObject project;
    private final String initialString;
    private final List<JsonObject> users, types, devices, items, groups, graphs, announcements, notifications, p2pLogs, alertLogs;
    private final Map<String, List<JsonObject>> history = new HashMap<>();   // data item id -> {time, value}, oldest first
    private final Map<String, String> tokens = new HashMap<>();              // token -> user id
    private final Map<String, Set<String>> readAnnouncements = new HashMap<>();
    private final Map<String, JsonObject> lidRequests = new HashMap<>();     // requestID -> {device_id, LID}
    private final Map<String, byte[]> uploads = new HashMap<>();             // served path -> uploaded bytes
    private int nextId = 100;

    private interface Route {
        JsonObject handle(JsonObject body, JsonObject user, String param);
    }

    private static class ApiError extends RuntimeException {
        final int code;
        final String property;

        ApiError(int code, String message, String property) {
            super(message);
            this.code = code;
            this.property = property;
        }
    }

    public static CloudServer start() {
        try {
            CloudServer cloud = new CloudServer();
            cloud.server.start();
            return cloud;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The push token the account's last log-in sent (the address the cloud's messages go to), or null. */
    public String fcmTokenOf(String email) {
        return users.stream().filter(u -> email.equals(str(u, "email"))).findFirst().map(u -> str(u, "fcm_token")).orElse(null);
    }

    /** What the cloud's operator does to the project's plan: expireStatus 1 expiring, 2 expired, at expireTime (s). */
    public void setPlan(int expireStatus, long expireTime) {
        project.addProperty("expireStatus", expireStatus);
        project.addProperty("expire_time", expireTime);
    }

    private CloudServer() throws IOException {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                CloudServer.class.getResourceAsStream("/stubs/cloud/cloud-data.json"), UTF_8)).getAsJsonObject();
        long t0 = now();
        project = shiftTimes(seed.getAsJsonObject("project"), t0);
        initialString = seed.getAsJsonObject("p2p").get("initial_string").getAsString();
        users = list(seed, "users");
        types = list(seed, "types");
        devices = list(seed, "devices");
        items = list(seed, "dataitems");
        groups = list(seed, "groups");
        graphs = list(seed, "graphs");
        announcements = list(seed, "announcements");
        notifications = list(seed, "notifications");
        p2pLogs = list(seed, "p2p_logs");
        alertLogs = list(seed, "alert_logs");
        for (List<JsonObject> logs : List.of(notifications, p2pLogs, alertLogs)) logs.forEach(o -> shiftTimes(o, t0));
        int days = seed.getAsJsonObject("history").get("days").getAsInt();
        int step = seed.getAsJsonObject("history").get("step").getAsInt();
        for (JsonObject item : items) {
            List<JsonObject> points = new ArrayList<>();
            history.put(id(item), points);
            if (!item.get("history_enable").getAsBoolean()) continue;
            // the newest record lies a second before the start, so a value set later is always newer
            for (long t = t0 - days * 86400L; t <= t0; t += step) points.add(point(t - 1, sample(item, t - t0)));
        }

        routes.put("/api/auth/login", (b, u, p) -> login(b));
        routes.put("/api/auth/forgetPwd", (b, u, p) -> {
            account(b);
            return new JsonObject();
        });
        routes.put("/api/auth/logout", (b, u, p) -> {
            tokens.remove(str(b, "token"));
            return new JsonObject();
        });
        routes.put("/api/auth/setLanguage", (b, u, p) -> {
            u.addProperty("language", str(b, "language"));
            return new JsonObject();
        });
        routes.put("/api/auth/changePwd", (b, u, p) -> {
            u.addProperty("password", str(b, "password"));
            return new JsonObject();
        });
        routes.put("/api/notification/announcement/unread", (b, u, p) -> {
            Set<String> read = readAnnouncements.getOrDefault(id(u), Set.of());
            return reply("announcements", filter(announcements, a -> !read.contains(id(a))));
        });
        routes.put("/api/notification/announcement/markRead/", (b, u, p) -> {
            readAnnouncements.computeIfAbsent(id(u), k -> new HashSet<>()).add(p);
            return new JsonObject();
        });
        routes.put("/api/project/list", (b, u, p) -> reply("projects", List.of(project)));
        routes.put("/api/user/info/", (b, u, p) -> {
            JsonObject user = find(users, p, "user").deepCopy();
            user.remove("password");
            return reply("user", user);
        });
        routes.put("/api/user/update/", (b, u, p) -> {
            JsonObject user = find(users, p, "user");
            for (String key : List.of("name", "nickname", "phone")) user.addProperty(key, str(b, key));
            return new JsonObject();
        });
        routes.put("/api/devicetype/list", (b, u, p) -> reply("types", types));
        routes.put("/api/group/list", (b, u, p) -> reply("groups", filter(groups, g ->
                str(g, "type").equals(str(b, "type")) && (isAdmin(u) || mayUse(g, id(u))))));
        routes.put("/api/dataitem/listByIds", (b, u, p) -> reply("dataitems", byIds(items, strs(b, "ids"))));
        routes.put("/api/dataitem/info/", (b, u, p) -> reply("dataitem", find(items, p, "data item")));
        routes.put("/api/dataitem/p2p/", (b, u, p) -> reply("dataitems", filter(items, i -> p.equals(str(i, "device_id")))));
        routes.put("/api/dataitem/setValue/", (b, u, p) -> {
            JsonObject item = find(items, p, "data item");
            item.addProperty("value", b.get("value").getAsString());
            history.get(p).add(point(now(), str(item, "value")));
            return new JsonObject();
        });
        routes.put("/api/device/list", (b, u, p) -> reply("devices", devices.stream().map(this::deviceOut).toList()));
        routes.put("/api/device/listByIds", (b, u, p) ->
                reply("devices", byIds(devices, strs(b, "ids")).stream().map(this::deviceOut).toList()));
        routes.put("/api/device/info/", (b, u, p) -> reply("device", deviceOut(find(devices, p, "device"))));
        routes.put("/api/device/create", (b, u, p) -> saveDevice(null, b, u));
        routes.put("/api/device/update/", (b, u, p) -> b.has("linked_devices") ? saveDevice(p, b, u) : enableDevice(p, b, u));
        routes.put("/api/device/delete/", (b, u, p) -> {
            requireAdmin(u);
            devices.remove(find(devices, p, "device"));
            for (JsonObject g : groups) g.getAsJsonArray("nlist").asList().removeIf(e -> p.equals(str(e.getAsJsonObject(), "device_id")));
            return new JsonObject();
        });
        routes.put("/api/device/setLID/", (b, u, p) -> {
            find(devices, p, "device");
            String requestId = UUID.randomUUID().toString();
            lidRequests.put(requestId, reply("device_id", p, "LID", str(b, "LID")));
            return reply("requestID", requestId);
        });
        routes.put("/api/device/setLIDResult", (b, u, p) -> {
            JsonObject request = lidRequests.get(str(b, "requestID"));
            if (request == null) throw new ApiError(1, "unknown requestID", "");
            if (!str(request, "LID").matches("[0-9A-Za-z]{26}")) return reply("result", -3);
            find(devices, str(request, "device_id"), "device").addProperty("lid_status", 1);
            return reply("result", 1);
        });
        routes.put("/api/p2p/request/", (b, u, p) -> {
            JsonObject d = find(devices, p, "device");
            return reply("DID", d.get("DID"), "initial_string", initialString, "status", d.get("p2p_status"),
                    "LIDFunMask", d.get("LIDFunMask"));
        });
        routes.put("/api/p2p/use/", (b, u, p) -> {
            JsonObject d = find(devices, p, "device");
            JsonObject open = openLog(p);
            int status = b.get("status").getAsInt();
            if (status == 1 && open == null) {
                p2pLogs.add(reply("id", "l" + nextId++, "device_id", p, "user_name", str(u, "name"),
                        "type", b.get("type"), "start_time", now(), "end_time", now(), "result", 0, "status", 1));
            } else if (open != null) {
                open.addProperty("end_time", now());
                if (status == 2) open.addProperty("status", 0);
            }
            if (status != 3) d.addProperty("p2p_status", status == 1 ? 3 : 2);
            return new JsonObject();
        });
        routes.put("/api/p2p/disconnect/", (b, u, p) -> {
            JsonObject open = openLog(p);
            if (open != null) {
                open.addProperty("end_time", now());
                open.addProperty("status", 0);
            }
            find(devices, p, "device").addProperty("p2p_status", 2);
            return new JsonObject();
        });
        routes.put("/api/history/instant", (b, u, p) -> reply("data", strs(b, "dataitems").stream().map(id -> {
            JsonObject item = find(items, id, "data item");
            List<JsonObject> points = history.get(id);
            JsonObject last = points.isEmpty() ? point(now(), str(item, "value")) : points.get(points.size() - 1);
            return reply("id", id, "name", str(item, "name"), "values", List.of(last));
        }).toList()));
        routes.put("/api/history/data", (b, u, p) -> historyData(b));
        routes.put("/api/graph/list", (b, u, p) -> reply("graphs", graphs));
        routes.put("/api/log/alertOfDataitems", (b, u, p) -> {
            List<JsonObject> logs = inRange(alertLogs, "dataitem_id", b);
            return reply("left", 0, "start_index", 0, "end_index", logs.size(), "logs", logs);
        });
        routes.put("/api/log/p2puse", (b, u, p) -> reply("logs", inRange(p2pLogs, "device_id", b)));
        routes.put("/api/log/p2puse/deleteByIds", (b, u, p) -> {
            List<String> ids = strs(b, "ids");
            p2pLogs.removeIf(l -> ids.contains(id(l)));
            return new JsonObject();
        });
        // a user gets the notifications of the devices in the groups it may use; an admin all of them
        routes.put("/api/log/notification", (b, u, p) -> reply("logs", notifications.stream()
                .filter(n -> isAdmin(u) || groups.stream().anyMatch(g -> mayUse(g, id(u)) && g.getAsJsonArray("nlist").asList().stream()
                        .anyMatch(e -> devices.stream().anyMatch(d -> id(d).equals(str(e.getAsJsonObject(), "device_id"))
                                && str(d, "name").equals(str(n, "device_name"))))))
                .sorted(Comparator.comparingLong((JsonObject n) -> n.get("time").getAsLong()).reversed()).toList()));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::exchange);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET")) {
                serveFile(ex, path);
                return;
            }
            byte[] in = ex.getRequestBody().readAllBytes();
            JsonObject reply;
            try {
                reply = path.equals("/api/upload/image/user") ? upload(ex, in)
                        : call(path, JsonParser.parseString(new String(in, UTF_8)).getAsJsonObject());
            } catch (ApiError e) {
                reply = reply("errorcode", e.code, "message", e.getMessage(), "property", e.property);
            } catch (RuntimeException e) {
                reply = reply("errorcode", 1, "message", "invalid parameter: " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject call(String path, JsonObject body) {
        Route route = routes.get(path);
        String param = null;
        if (route == null) {
            int cut = path.lastIndexOf('/');
            route = routes.get(path.substring(0, cut + 1));
            param = path.substring(cut + 1);
        }
        if (route == null) throw new ApiError(1, "no such path: " + path, "");
        boolean open = path.equals("/api/auth/login") || path.equals("/api/auth/forgetPwd");
        return route.handle(body, open ? null : userOf(str(body, "token")), param);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.equals("/terms.pdf") || path.equals("/privacy.pdf")) {
            send(ex, 200, "application/pdf", pdf(path.equals("/terms.pdf") ? "Terms of Service" : "Privacy Policy"));
        } else if (path.startsWith("/images/")) {
            send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", uploads.containsKey(path) ? uploads.get(path) : png(path));
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** multipart/form-data with one part named "file"; the query holds token and id (the user). */
    private JsonObject upload(HttpExchange ex, byte[] in) {
        Map<String, String> query = new HashMap<>();
        for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        userOf(query.get("token"));
        JsonObject user = find(users, query.get("id"), "user");
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(in, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            String headers = head < 0 ? "" : part.substring(0, head);
            if (!FILE_PART.matcher(headers).find()) continue;
            String path = "/images/upload/" + id(user) + "-" + nextId++ + (JPEG_PART.matcher(headers).find() ? ".jpg" : ".png");
            uploads.put(path, part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
            user.addProperty("image", path);
            return reply("errorcode", 0, "image", path);
        }
        throw new ApiError(1, "no part named file", "");
    }

    // ---- routes with more logic ----

    private JsonObject login(JsonObject b) {
        JsonObject user = account(b);
        if (!str(user, "password").equals(str(b, "password"))) throw new ApiError(8, "wrong password", "");
        if (user.has("blocked") && user.get("blocked").getAsBoolean()) throw new ApiError(9, "account is blocked", "");
        if (b.has("fcm_token")) user.addProperty("fcm_token", str(b, "fcm_token"));   // where the cloud pushes this user's messages
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id(user));
        return reply("token", token, "type", str(user, "type"), "user_id", id(user));
    }

    private JsonObject account(JsonObject b) {
        if (!id(project).equals(str(b, "project"))) throw new ApiError(7, "project not found", "");
        for (JsonObject user : users) {
            if (id(project).equals(str(user, "project")) && str(user, "email").equals(str(b, "email"))) return user;
        }
        throw new ApiError(3, "account not found", "");
    }

    private JsonObject saveDevice(String id, JsonObject b, JsonObject user) {
        requireAdmin(user);
        JsonObject device = id == null ? null : find(devices, id, "device");
        String name = str(b, "name"), hwid = str(b, "hwid");
        if (blank(name)) throw new ApiError(2, "name is empty", "如果沒有輸入名稱");
        if (blank(str(b, "password"))) throw new ApiError(2, "service password is empty", "未輸入服務密碼");
        if (blank(hwid)) throw new ApiError(2, "hwid is empty", "未输入HWID");
        JsonObject type = typeNamed(str(b, "type_name"));
        if (type == null) throw new ApiError(1, "unknown type_name", "type_name");
        for (JsonObject other : devices) {
            if (other == device) continue;
            if (name.equals(str(other, "name"))) throw new ApiError(2, "duplicate name", "name");
            if (hwid.equals(str(other, "hwid"))) throw new ApiError(2, "duplicate hwid", "hwid");
        }
        if (device == null) {
            int limit = Math.max(project.get("cloud_device_limit").getAsInt(), project.get("p2p_device_limit").getAsInt());
            if (devices.size() >= limit) throw new ApiError(10, "over device limit", "");
            int n = nextId++;
            JsonObject access = type.getAsJsonObject("iAccessSupport");
            device = reply("id", "d" + n, "ddLocation", "", "image", "/images/device/d" + n + ".png",
                    "p2pforbidden", false, "p2p_enabled", false, "cloud_forbidden", false, "cloud_enabled", false,
                    "cloud_status", 0, "p2p_status", 0, "connected", false,
                    "lid_support_appmonitor", access.get("supportDataItem"), "lid_support_viewer", access.get("supportViewer"),
                    "support_remote_set_lid", access.get("support"), "support_force_disconnect", access.get("support"),
                    "DID", String.format("ZLNT-%06d-NEWDV", n), "LIDFunMask", access.get("supportDataItem").getAsBoolean() ? 1 : 0);
            devices.add(device);
        }
        for (String key : List.of("name", "type_name", "password", "hwid", "desc1", "desc2", "desc3")) {
            device.addProperty(key, b.has(key) ? str(b, key) : "");
        }
        device.add("linked_devices", b.get("linked_devices"));
        return new JsonObject();
    }

    /** The enable form of device/update: one of cloud_enabled / p2p_enabled; the project limit counts enabled devices. */
    private JsonObject enableDevice(String id, JsonObject b, JsonObject user) {
        requireAdmin(user);
        JsonObject device = find(devices, id, "device");
        boolean cloud = b.has("cloud_enabled");
        String key = cloud ? "cloud_enabled" : "p2p_enabled";
        boolean enable = b.get(key).getAsBoolean();
        long enabled = devices.stream().filter(d -> d.get(key).getAsBoolean()).count();
        int limit = project.get(cloud ? "cloud_device_limit" : "p2p_device_limit").getAsInt();
        if (enable && !device.get(key).getAsBoolean() && enabled >= limit) throw new ApiError(10, "over device limit", "");
        device.addProperty(key, enable);
        return new JsonObject();
    }

    /** Paged form (offset, count) or sampling form (max); either way newest first within start_time..end_time. */
    private JsonObject historyData(JsonObject b) {
        long start = b.get("start_time").getAsLong(), end = b.get("end_time").getAsLong();
        JsonArray data = new JsonArray();
        int total = 0, offset = b.has("offset") ? b.get("offset").getAsInt() : 0, endIndex = offset;
        for (String id : strs(b, "dataitems")) {
            JsonObject item = find(items, id, "data item");
            List<JsonObject> points = filter(history.get(id), pt -> pt.get("time").getAsLong() >= start && pt.get("time").getAsLong() <= end);
            Collections.reverse(points);   // history is kept oldest first
            List<JsonObject> page;
            if (b.has("max")) {
                int max = b.get("max").getAsInt();
                page = new ArrayList<>();
                for (int i = 0; i < Math.min(max, points.size()); i++) page.add(points.get((int) ((long) i * points.size() / Math.min(max, points.size()))));
            } else {
                page = points.subList(Math.min(offset, points.size()), Math.min(offset + b.get("count").getAsInt(), points.size()));
                total = Math.max(total, points.size());
                endIndex = Math.max(endIndex, offset + page.size());
            }
            data.add(reply("id", id, "name", str(item, "name"), "values", page));
        }
        return reply("left", Math.max(0, total - endIndex), "start_index", offset, "end_index", endIndex, "data", data);
    }

    /** Logs whose idKey is among the request's ids and whose start_time lies in the range, newest first. */
    private static List<JsonObject> inRange(List<JsonObject> logs, String idKey, JsonObject b) {
        List<String> ids = strs(b, "ids");
        long start = b.get("start_time").getAsLong(), end = b.get("end_time").getAsLong();
        return logs.stream()
                .filter(l -> ids.contains(str(l, idKey)))
                .filter(l -> l.get("start_time").getAsLong() >= start && l.get("start_time").getAsLong() <= end)
                .sorted(Comparator.comparingLong((JsonObject l) -> l.get("start_time").getAsLong()).reversed())
                .toList();
    }

    /** A device as the API shows it: with type_info, and p2plog while someone uses it. */
    private JsonObject deviceOut(JsonObject device) {
        JsonObject out = device.deepCopy();
        out.add("type_info", typeNamed(str(device, "type_name")));
        JsonObject open = openLog(id(device));
        if (open != null) out.add("p2plog", open);
        return out;
    }

    private JsonObject openLog(String deviceId) {
        for (JsonObject log : p2pLogs) {
            if (deviceId.equals(str(log, "device_id")) && log.get("status").getAsInt() == 1) return log;
        }
        return null;
    }

    private JsonObject typeNamed(String name) {
        return types.stream().filter(t -> str(t, "name").equals(name)).findFirst().orElse(null);
    }

    private JsonObject userOf(String token) {
        String userId = token == null ? null : tokens.get(token);
        if (userId == null) throw new ApiError(4, "token expired", "");
        return find(users, userId, "user");
    }

    private static boolean isAdmin(JsonObject user) {
        return "user_admin".equals(str(user, "type"));
    }

    private static void requireAdmin(JsonObject user) {
        if (!isAdmin(user)) throw new ApiError(6, "permission denied", "");
    }

    private static boolean mayUse(JsonObject group, String userId) {
        if (strs(group, "access_device").contains(userId)) return true;
        for (JsonElement e : group.getAsJsonArray("users")) {
            if (userId.equals(str(e.getAsJsonObject(), "id"))) return true;
        }
        return false;
    }

    /** A data item's value at dt seconds from start-up (dt <= 0): a daily wave around the seeded value, which it equals at dt 0. */
    private static String sample(JsonObject item, long dt) {
        String type = str(item, "type"), value = str(item, "value");
        if (type.equals("Boolean")) return Math.floorMod(dt / 21600, 2) == 0 ? value : String.valueOf(!Boolean.parseBoolean(value));
        if (!type.contains("FLOAT") && !type.contains("INT")) return value;
        double base = Double.parseDouble(value);
        double amp = item.has("max_value") ? (Double.parseDouble(str(item, "max_value")) - Double.parseDouble(str(item, "min_value"))) / 10 : 5;
        double x = base + amp * Math.sin(2 * Math.PI * dt / 86400.0);
        if (type.contains("INT")) return String.valueOf(Math.round(x));
        int dot = item.has("dot_position") ? item.get("dot_position").getAsInt() : 2;
        return BigDecimal.valueOf(x).setScale(dot, RoundingMode.HALF_UP).toPlainString();
    }

    // ---- generated files ----

    /** A 64x64 PNG in one colour picked from the path, so different images look different. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 256f, 0.6f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF showing the title, with a correct cross-reference table. */
    private static byte[] pdf(String title) {
        String text = "BT /F1 24 Tf 72 720 Td (" + title + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(ISO_8859_1);
    }

    // ---- JSON helpers ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject point(long time, String value) {
        return reply("time", time, "value", value);
    }

    /** Seed times are relative to start-up; make them absolute seconds. */
    private static JsonObject shiftTimes(JsonObject o, long t0) {
        for (String key : List.of("time", "start_time", "end_time", "expire_time")) {
            if (o.has(key)) o.addProperty(key, t0 + o.get(key).getAsLong());
        }
        return o;
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        seed.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> keep) {
        return list.stream().filter(keep).collect(Collectors.toList());
    }

    private static List<JsonObject> byIds(List<JsonObject> list, List<String> ids) {
        return filter(list, o -> ids.contains(id(o)));
    }

    private static JsonObject find(List<JsonObject> list, String id, String what) {
        for (JsonObject o : list) if (id(o).equals(id)) return o;
        throw new ApiError(1, what + " not found: " + id, "");
    }

    private static String id(JsonObject o) {
        return str(o, "id");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> strs(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o.has(key)) o.getAsJsonArray(key).forEach(e -> list.add(e.getAsString()));
        return list;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** An object from key/value pairs; values may be JSON elements, strings, numbers, booleans or lists of objects. */
    private static JsonObject reply(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof JsonElement e) o.add(key, e);
            else if (value instanceof String s) o.addProperty(key, s);
            else if (value instanceof Number n) o.addProperty(key, n);
            else if (value instanceof Boolean z) o.addProperty(key, z);
            else if (value instanceof List<?> l) o.add(key, GSON.toJsonTree(l));
        }
        return o;
    }
}
