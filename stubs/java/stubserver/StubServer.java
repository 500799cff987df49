/*
 * Stand-in for the app's own server, which can't be had: a small HTTP server on this machine
 * (com.sun.net.httpserver, JSON in and out, no encryption) answering the pages the app posts to
 * at MyApplication.hostAddress. It works on the data files in stubs/data (MAC prefixes, camera
 * keywords and probes, device icons, quota limits, the two plain pages) and keeps what the app
 * sends (devices, custom names, feedback, users, their daily use, WeChat orders) in a JSON file
 * under its store folder. Payment never succeeds here: pay.php always answers unpaid; a WeChat
 * order is answered the way WeChat Pay's order service would, which can't be had. login.php stands
 * in for WeChat's sign-in, which needs WeChat's servers: it binds the code to the install's user.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer [-Dexec.args="port data store"]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File data;
    private final File storeFile;
    private JsonObject store;
    private HttpServer server;

    public StubServer(File data, File storeDir) throws IOException {
        this.data = data;
        storeDir.mkdirs();
        storeFile = new File(storeDir, "store.json");
        store = storeFile.exists() ? read(storeFile).getAsJsonObject() : new JsonObject();
        for (String name : new String[]{"devices", "users", "feedback"}) {
            if (!store.has(name)) store.add(name, new JsonArray());
        }
        if (!store.has("usage")) store.add("usage", new JsonObject());
        if (!store.has("orders")) store.add("orders", new JsonObject());
        if (!store.has("scans")) store.addProperty("scans", 0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        File storeDir = new File(args.length > 2 ? args[2] : "target/stub-store");
        new StubServer(data, storeDir).start(port);
        System.out.println("stub server on http://localhost:" + port + "/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (page.endsWith(".html") && new File(data, page).isFile() && !page.contains("/")) {
                body = Files.readAllBytes(new File(data, page).toPath());
                type = "text/html; charset=utf-8";
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject request = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                JsonObject answer;
                synchronized (this) {
                    answer = answer(page, request);
                    Files.write(storeFile.toPath(), gson.toJson(store).getBytes(StandardCharsets.UTF_8));
                }
                if (answer == null) {
                    status = 404;
                    answer = error(404, "no such page");
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            body = error(400, String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("erronum", code);
        answer.addProperty("msg", message);
        return answer;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("erronum", 0);
        if (data != null) answer.add("data", data);
        return answer;
    }

    private JsonObject answer(String page, JsonObject request) throws IOException, NoSuchAlgorithmException {
        switch (page) {
            case "insertDeviceInfos.php": return insertDevices(request);
            case "getScanInfo.php": return scanInfo();
            case "cameraCheckers.php": return cameraCheckers();
            case "getDeviceIcon.php": {
                JsonObject answer = ok(null);
                answer.add("deviceIcon_data", read(new File(data, "icons.json")));
                return answer;
            }
            case "getMacInfos.php": return macInfos(request);
            case "insertCustom.php": return insertCustom(request);
            case "feedback.php": {
                if (str(request, "content").trim().isEmpty()) return error(1, "empty feedback");
                store.getAsJsonArray("feedback").add(request);
                return ok(null);
            }
            case "session.php": return session(request);
            case "login.php": return login(request);
            case "quota.php": {
                JsonObject user = userByToken(request);
                return user == null ? error(401, "not signed in") : ok(quota(user));
            }
            case "recognize.php": return recognize(request);
            case "pay.php": {
                JsonObject user = userByToken(request);
                if (user == null) return error(401, "not signed in");
                if (str(request, "method").equals("wechat") && !str(request, "action").equals("confirm")) {
                    return wechatOrder(user, request);
                }
                JsonObject result = new JsonObject();
                result.addProperty("paid", paid(request));
                result.addProperty("msg", "支付未完成");
                return ok(result);
            }
            default: return null;
        }
    }

    /**
     * Stands in for WeChat Pay's order service: makes a prepay id, keeps it with the order and
     * answers the fields a PayReq needs. The sign is the stub's own (SHA-256 of the other fields
     * as name=value pairs in name order), not WeChat's.
     */
    private JsonObject wechatOrder(JsonObject user, JsonObject request) throws NoSuchAlgorithmException {
        JsonObject order = new JsonObject();
        order.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("package", "Sign=WXPay");
        order.addProperty("partnerid", "stub-partner");
        order.addProperty("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder fields = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : order.entrySet()) {
            fields.append(fields.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue().getAsString());
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(fields.toString().getBytes(StandardCharsets.UTF_8));
        order.addProperty("sign", HexFormat.of().formatHex(digest));
        JsonObject kept = new JsonObject();
        kept.addProperty("user_id", user.get("user_id").getAsString());
        kept.addProperty("product_id", str(request, "product_id"));
        kept.addProperty("order_id", str(request, "order_id"));
        store.getAsJsonObject("orders").add(str(order, "prepayid"), kept);
        return ok(order);
    }

    /** Whether the posted order is paid: never here. */
    protected boolean paid(JsonObject request) {
        return false;
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonObject deviceByMac(String mac) {
        for (JsonElement element : store.getAsJsonArray("devices")) {
            if (str(element.getAsJsonObject(), "mac").equalsIgnoreCase(mac)) return element.getAsJsonObject();
        }
        return null;
    }

    /** Stores each posted device under its MAC, keeping its id, custom name, note and highest mark. */
    private JsonObject insertDevices(JsonObject request) {
        JsonArray devices = store.getAsJsonArray("devices");
        JsonArray result = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("deviceInfos")) {
            JsonObject posted = element.getAsJsonObject();
            String mac = str(posted, "mac");
            if (mac.isEmpty()) continue;
            JsonObject stored = deviceByMac(mac);
            if (stored == null) {
                stored = new JsonObject();
                stored.addProperty("id", devices.size() + 1);
                stored.addProperty("confirm", -1);
                devices.add(stored);
            }
            int confirm = Math.max(stored.get("confirm").getAsInt(), posted.has("confirm") ? posted.get("confirm").getAsInt() : -1);
            for (Map.Entry<String, JsonElement> field : posted.entrySet()) {
                if (!field.getValue().isJsonNull() && !field.getKey().equals("custom") && !field.getKey().equals("note")) {
                    stored.add(field.getKey(), field.getValue());
                }
            }
            stored.addProperty("confirm", confirm);
            stored.addProperty("userId", str(request, "userId"));
            result.add(stored);
        }
        store.addProperty("scans", store.get("scans").getAsInt() + 1);
        return ok(result);
    }

    private JsonObject scanInfo() {
        java.util.Set<String> users = new java.util.HashSet<>();
        int cameras = 0;
        for (JsonElement element : store.getAsJsonArray("devices")) {
            users.add(str(element.getAsJsonObject(), "userId"));
            if (element.getAsJsonObject().get("confirm").getAsInt() == 1) cameras++;
        }
        JsonObject info = new JsonObject();
        info.addProperty("userCount", users.size());
        info.addProperty("cameraCount", cameras);
        info.addProperty("protectTime", store.get("scans").getAsInt());
        JsonArray array = new JsonArray();
        array.add(info);
        return ok(array);
    }

    /** Keywords and probes from checkers.json; the camera makers' MAC prefixes from macs.json. */
    private JsonObject cameraCheckers() throws IOException {
        JsonObject checkers = read(new File(data, "checkers.json")).getAsJsonObject();
        JsonArray macData = new JsonArray();
        for (JsonElement element : read(new File(data, "macs.json")).getAsJsonArray()) {
            if (element.getAsJsonObject().get("camera").getAsInt() == 1) {
                JsonObject mac = new JsonObject();
                mac.addProperty("mac", str(element.getAsJsonObject(), "mac"));
                mac.addProperty("confirm", 1);
                macData.add(mac);
            }
        }
        JsonObject answer = ok(null);
        answer.add("keyword_data", checkers.get("keyword_data"));
        answer.add("mac_data", macData);
        answer.add("protocol_data", checkers.get("protocol_data"));
        return answer;
    }

    /** The makers of the asked MAC prefixes, and what is stored of the asked devices. */
    private JsonObject macInfos(JsonObject request) throws IOException {
        JsonArray subMacs = new JsonArray();
        JsonArray asked = request.has("subMacs") ? request.getAsJsonArray("subMacs") : new JsonArray();
        for (JsonElement element : read(new File(data, "macs.json")).getAsJsonArray()) {
            for (JsonElement prefix : asked) {
                if (prefix.getAsString().equalsIgnoreCase(str(element.getAsJsonObject(), "mac"))) {
                    subMacs.add(element);
                    break;
                }
            }
        }
        JsonArray devices = new JsonArray();
        if (request.has("macs")) {
            for (JsonElement mac : request.getAsJsonArray("macs")) {
                JsonObject stored = deviceByMac(mac.getAsString());
                if (stored != null) devices.add(stored);
            }
        }
        JsonObject answer = ok(null);
        answer.add("subMacs_data", subMacs);
        answer.add("deviceInfo_data", devices);
        return answer;
    }

    private JsonObject insertCustom(JsonObject request) {
        String column = str(request, "columnName");
        if (!column.equals("custom") && !column.equals("note")) return error(1, "unknown column");
        for (JsonElement element : store.getAsJsonArray("devices")) {
            JsonObject device = element.getAsJsonObject();
            if (device.get("id").getAsString().equals(str(request, "deviceId"))) {
                device.addProperty(column, str(request, "value"));
                return ok(null);
            }
        }
        return error(2, "no such device");
    }

    private JsonObject userByToken(JsonObject request) {
        String token = str(request, "token");
        for (JsonElement element : store.getAsJsonArray("users")) {
            if (!token.isEmpty() && str(element.getAsJsonObject(), "token").equals(token)) return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * Finds the user of this install (or makes one, never VIP) and hands back a session token. A
     * session asked for without a known token (after 退出登录) is a new one, signed out of WeChat.
     */
    private JsonObject session(JsonObject request) {
        JsonObject user = userByToken(request);
        String device = str(request, "device_id");
        if (user == null && !device.isEmpty()) {
            for (JsonElement element : store.getAsJsonArray("users")) {
                if (str(element.getAsJsonObject(), "device_id").equals(device)) user = element.getAsJsonObject();
            }
            if (user != null) {
                user.addProperty("token", UUID.randomUUID().toString());
                user.addProperty("bound", false);
                user.remove("open_id");
                user.addProperty("nickname", "");
            }
        }
        if (user == null) {
            if (device.isEmpty()) return error(1, "no device id");
            JsonArray users = store.getAsJsonArray("users");
            user = new JsonObject();
            user.addProperty("user_id", users.size() + 1);
            user.addProperty("device_id", device);
            user.addProperty("token", UUID.randomUUID().toString());
            user.addProperty("nickname", "");
            user.addProperty("avatar_url", "");
            user.addProperty("is_vip", false);
            user.addProperty("expiry_date", "");
            users.add(user);
        }
        return sessionOf(user);
    }

    /**
     * Binds a WeChat sign-in code to the user of the posted token: an open id and a nickname made
     * from the code. It grants nothing else; VIP stays as it was.
     */
    private JsonObject login(JsonObject request) {
        JsonObject user = userByToken(request);
        if (user == null) return error(401, "not signed in");
        String code = str(request, "code");
        if (code.isEmpty()) return error(1, "no code");
        String openId = UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        user.addProperty("bound", true);
        user.addProperty("open_id", openId);
        user.addProperty("nickname", "微信用户" + openId.substring(0, 6));
        return sessionOf(user);
    }

    private JsonObject sessionOf(JsonObject user) {
        JsonObject session = user.deepCopy();
        session.remove("device_id");
        session.addProperty("remaining_days", remainingDays(user));
        session.add("quota", quota(user));
        return ok(session);
    }

    private static int remainingDays(JsonObject user) {
        String expiry = str(user, "expiry_date");
        if (!user.get("is_vip").getAsBoolean() || expiry.length() < 10) return 0;
        long days = LocalDate.parse(expiry.substring(0, 10)).toEpochDay() - LocalDate.now().toEpochDay();
        return (int) Math.max(0, days);
    }

    private JsonObject quota(JsonObject user) {
        JsonObject limits;
        try {
            limits = read(new File(data, "quota.json")).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        boolean vip = user.get("is_vip").getAsBoolean() && remainingDays(user) > 0;
        int limit = limits.get(vip ? "vip_daily_limit" : "free_daily_limit").getAsInt();
        JsonElement used = store.getAsJsonObject("usage").get(user.get("user_id").getAsString() + "@" + LocalDate.now());
        int usedToday = used == null ? 0 : used.getAsInt();
        JsonObject quota = limits.deepCopy();
        quota.addProperty("is_vip", vip);
        quota.addProperty("daily_limit", limit);
        quota.addProperty("used", usedToday);
        quota.addProperty("remain", Math.max(0, limit - usedToday));
        return quota;
    }

    /**
     * Looks at the uploaded picture (width, height and base64 RGB bytes, three per pixel) for
     * small bright spots, the glint a lens gives back: pixels far brighter than the picture's
     * mean, counted as separate 4-connected spots. Each answered picture uses one of today's
     * recognitions; with none left it answers erronum 2.
     */
    private JsonObject recognize(JsonObject request) {
        JsonObject user = userByToken(request);
        if (user == null) return error(401, "not signed in");
        JsonObject quota = quota(user);
        if (quota.get("remain").getAsInt() <= 0) return error(2, "今日联网识别次数已用完");
        int width = request.get("width").getAsInt();
        int height = request.get("height").getAsInt();
        byte[] rgb = Base64.getDecoder().decode(str(request, "pixels"));
        if (width <= 0 || height <= 0 || rgb.length != width * height * 3) return error(3, "bad picture");
        int[] luma = new int[width * height];
        long sum = 0;
        for (int i = 0; i < luma.length; i++) {
            luma[i] = (299 * (rgb[3 * i] & 0xff) + 587 * (rgb[3 * i + 1] & 0xff) + 114 * (rgb[3 * i + 2] & 0xff)) / 1000;
            sum += luma[i];
        }
        int mean = (int) (sum / luma.length);
        int threshold = Math.max(200, mean + 60);
        boolean[] seen = new boolean[luma.length];
        int spots = 0;
        int[] stack = new int[luma.length];
        for (int start = 0; start < luma.length; start++) {
            if (seen[start] || luma[start] < threshold) continue;
            int size = 0, top = 0;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int p = stack[--top];
                size++;
                int x = p % width, y = p / width;
                int[] next = {x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1, y > 0 ? p - width : -1, y < height - 1 ? p + width : -1};
                for (int q : next) {
                    if (q >= 0 && !seen[q] && luma[q] >= threshold) {
                        seen[q] = true;
                        stack[top++] = q;
                    }
                }
            }
            if (size * 50 <= luma.length) spots++;
        }
        String key = user.get("user_id").getAsString() + "@" + LocalDate.now();
        store.getAsJsonObject("usage").addProperty(key, quota.get("used").getAsInt() + 1);
        JsonObject result = new JsonObject();
        result.addProperty("brightness", mean);
        result.addProperty("bright_spots", spots);
        result.addProperty("suspicious", spots > 0);
        result.addProperty("result", spots > 0
                ? "发现" + spots + "处疑似镜头反光点，请靠近检查（平均亮度" + mean + "）"
                : "未发现疑似镜头反光点（平均亮度" + mean + "）");
        result.add("quota", quota(user));
        return ok(result);
    }
}
