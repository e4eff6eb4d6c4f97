/*
 * Web API replacement (stubs/webapi): stands in for the app's HTTP server, which can't be had.
 * A com.sun.net.httpserver server on 127.0.0.1 serving every /TGWebAPI/service/... endpoint that
 * HttpUtil calls and that has a caller, reading parameters the way the app's HTTP helper sends
 * them (unencoded form bodies and queries, the helper's multipart body), working on the seed data
 * in stubs/webapi/seed.json and keeping changes in memory. It ignores plainTexts (the HMAC key is
 * a placeholder) and serves the pictures whose URLs it hands out under /TGWebAPI/files/.
 * Standalone: main([port]) prints its address; tests: start(0) ... stop().
 */
package webapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebApiServer {
    static final String SERVICE = "/TGWebAPI/service/";
    static final String FILES = "/TGWebAPI/files/";
    static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    static final int ORGANIZATION = 1, STORE = 0, CAMERA = 2;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static WebApiServer current;

    /** One endpoint: form/query parameters and uploaded files in, the JSON reply out. */
    interface Api {
        Map<String, Object> call(Map<String, String> p, Map<String, byte[]> files);
    }

    /** An organization (type 1) or a store (type 0) of the tree. */
    static final class Node {
        int id, parent, type, level;
        String name;
        JsonObject src;
        final List<Node> kids = new ArrayList<>();
        final List<JsonObject> cameras = new ArrayList<>();
    }

    private final HttpServer http;
    private final String origin;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<Integer, JsonObject> accounts = new TreeMap<>();
    private final Map<Integer, Set<Integer>> favorites = new HashMap<>();
    private final Map<Integer, Node> nodes = new LinkedHashMap<>();
    private final List<Node> roots = new ArrayList<>();
    private final Map<Integer, JsonObject> cameras = new LinkedHashMap<>();
    /** Hourly traffic per store: hour start -> {in, out}. */
    private final Map<Integer, TreeMap<LocalDateTime, int[]>> traffic = new HashMap<>();
    private final List<JsonObject> scores = new ArrayList<>();
    private JsonArray templates, eventTypes;
    private final Map<Integer, JsonObject> events = new TreeMap<>();
    private final Map<Integer, JsonObject> plans = new TreeMap<>();
    private final Map<Integer, JsonObject> cloudFiles = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int nextId = 1000;

    private WebApiServer(int port, JsonObject seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        load(seed);
        register();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "webapi");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free one) and returns its "host:port", as the app's web IP setting takes it. */
    public static synchronized String start(int port) throws IOException {
        stop();
        System.setProperty("java.awt.headless", "true");
        current = new WebApiServer(port, readSeed());
        return hostPort();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current = null;
        }
    }

    /** "127.0.0.1:PORT" of the running server. */
    public static String hostPort() {
        return current.origin.substring("http://".length());
    }

    /** The seed file: system property webapi.seed, else stubs/webapi/seed.json under the working directory. */
    public static File seedFile() {
        return new File(System.getProperty("webapi.seed", "stubs/webapi/seed.json"));
    }

    /** Hourly in-counts of a store (hour start -> count), as the statistics are computed from. */
    public static synchronized Map<LocalDateTime, Integer> trafficIn(int storeId) {
        Map<LocalDateTime, Integer> m = new TreeMap<>();
        TreeMap<LocalDateTime, int[]> t = current.traffic.get(storeId);
        if (t != null) {
            for (Map.Entry<LocalDateTime, int[]> e : t.entrySet()) {
                m.put(e.getKey(), e.getValue()[0]);
            }
        }
        return m;
    }

    public static void main(String[] args) throws IOException {
        String hp = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Web API replacement listening on http://" + hp + SERVICE);
        System.out.println("In the app's server panel, set the web IP to " + hp + " (Ctrl-C stops it).");
        Runtime.getRuntime().addShutdownHook(new Thread(WebApiServer::stop));
        while (current != null) {
            try {
                Thread.sleep(60_000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static JsonObject readSeed() throws IOException {
        try (Reader r = Files.newBufferedReader(seedFile().toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ------------------------------------------------------------------ seed

    private void load(JsonObject seed) {
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            int id = a.get("id").getAsInt();
            Set<Integer> fav = new LinkedHashSet<>(ints(a.getAsJsonArray("favorites")));
            favorites.put(id, fav);
            a.addProperty("accLastlogin", "");
            a.addProperty("accIcon", url("head_" + id + ".png"));
            accounts.put(id, a);
        }
        for (JsonElement e : seed.getAsJsonArray("orgns")) {
            roots.add(addNode(e.getAsJsonObject(), null, ORGANIZATION));
        }
        JsonObject t = seed.getAsJsonObject("traffic");
        List<Integer> hourly = ints(t.getAsJsonArray("hourly"));
        double weekend = t.get("weekend").getAsDouble();
        LocalDateTime first = today.minusDays(t.get("days").getAsInt() - 1).atStartOfDay();
        for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("perStore").entrySet()) {
            int store = Integer.parseInt(e.getKey());
            double scale = e.getValue().getAsDouble();
            TreeMap<LocalDateTime, int[]> recs = new TreeMap<>();
            for (LocalDateTime h = first; h.isBefore(now); h = h.plusHours(1)) {
                DayOfWeek d = h.getDayOfWeek();
                double v = scale * hourly.get(h.getHour()) * (d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY ? weekend : 1);
                long mix = store * 7919L + h.toLocalDate().toEpochDay() * 104729L + h.getHour() * 31L;
                double part = Math.min(1, ChronoUnit.MINUTES.between(h, now) / 60.0); // the current hour so far
                int in = (int) Math.round(v * part * (1 + (Math.floorMod(mix, 21) - 10) / 100.0));
                recs.put(h, new int[]{in, (int) Math.round(in * 0.9)});
            }
            traffic.put(store, recs);
        }
        JsonObject ap = seed.getAsJsonObject("appraisal");
        templates = ap.getAsJsonArray("templates");
        for (JsonElement e : ap.getAsJsonArray("scores")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("time", SEC.format(dated(now, 0, s.get("daysAgo").getAsInt(), "00:00:00"))); // a score is for its day
            scores.add(s);
        }
        eventTypes = seed.getAsJsonArray("eventTypes");
        int back = 0; // the events' day 0: today once all their (and their comments') day-0 times have come, else yesterday
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject s = e.getAsJsonObject();
            back = Math.max(back, back(now, s.get("daysAgo").getAsInt(), s.get("time").getAsString()));
            for (JsonElement c : s.getAsJsonArray("comments")) {
                JsonObject co = c.getAsJsonObject();
                back = Math.max(back, back(now, co.get("daysAgo").getAsInt(), co.get("time").getAsString()));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject s = e.getAsJsonObject();
            LocalDateTime at = dated(now, back, s.get("daysAgo").getAsInt(), s.get("time").getAsString());
            JsonObject ev = new JsonObject();
            for (String k : new String[]{"id", "accountId", "orgnId", "typeIds", "handlerIds", "context", "remark", "status"}) {
                ev.add(k, s.get(k).deepCopy());
            }
            ev.addProperty("createTime", SEC.format(at));
            String pic = picName(s.get("camera").getAsInt(), at);
            ev.addProperty("fileId", addCloudFile(ev.get("accountId").getAsInt(), pic, url(pic)));
            JsonArray comments = new JsonArray();
            for (JsonElement c : s.getAsJsonArray("comments")) {
                JsonObject co = c.getAsJsonObject();
                JsonObject cm = new JsonObject();
                cm.add("accountId", co.get("accountId"));
                cm.add("content", co.get("content"));
                cm.addProperty("time", SEC.format(dated(now, back, co.get("daysAgo").getAsInt(), co.get("time").getAsString())));
                comments.add(cm);
            }
            ev.add("comments", comments);
            events.put(ev.get("id").getAsInt(), ev);
        }
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            JsonObject pl = e.getAsJsonObject().deepCopy();
            pl.addProperty("created", SEC.format(today.minusDays(pl.get("createdDaysAgo").getAsInt()).atStartOfDay()));
            plans.put(pl.get("id").getAsInt(), pl);
        }
    }

    private Node addNode(JsonObject o, Node parent, int type) {
        Node n = new Node();
        n.id = o.get("id").getAsInt();
        n.name = o.get("name").getAsString();
        n.type = type;
        n.src = o;
        n.parent = parent == null ? 0 : parent.id;
        n.level = parent == null ? 1 : parent.level + 1;
        nodes.put(n.id, n);
        if (o.has("orgns")) {
            for (JsonElement e : o.getAsJsonArray("orgns")) {
                n.kids.add(addNode(e.getAsJsonObject(), n, ORGANIZATION));
            }
        }
        if (o.has("stores")) {
            for (JsonElement e : o.getAsJsonArray("stores")) {
                n.kids.add(addNode(e.getAsJsonObject(), n, STORE));
            }
        }
        if (o.has("cameras")) {
            for (JsonElement e : o.getAsJsonArray("cameras")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("orgnId", n.id);
                cameras.put(c.get("id").getAsInt(), c);
                n.cameras.add(c);
            }
        }
        return n;
    }

    /** A seed stamp daysAgo (+ back) days before today at its time of day. */
    private static LocalDateTime dated(LocalDateTime now, int back, int daysAgo, String time) {
        return now.toLocalDate().minusDays(daysAgo + back).atTime(LocalTime.parse(time));
    }

    /** 1 if the stamp would be after now (a time not yet come today: the seed dates it a day back), else 0. */
    private static int back(LocalDateTime now, int daysAgo, String time) {
        return dated(now, 0, daysAgo, time).isAfter(now) ? 1 : 0;
    }

    // ------------------------------------------------------------------ HTTP

    private void register() {
        apis.put("account/login", this::login);
        apis.put("account/getAccountInfo", this::accountInfo);
        apis.put("account/updateAccount", this::updateAccount);
        apis.put("account/getAccountByOrgnId", this::dealUsers);
        apis.put("upload/updateAccHead", this::updateHead);
        apis.put("upload/saveCloudFile", this::saveCloudFile);
        apis.put("organization/getOrganInfo", this::organInfo);
        apis.put("organization/findStore", this::findStore);
        apis.put("device/getCamByOrgnId", this::camerasOf);
        apis.put("statistics/getStoreStat", this::storeStat);
        apis.put("organization/addFavoriteStore", this::addFavorite);
        apis.put("organization/deleteFavoriteStore", this::deleteFavorite);
        apis.put("organization/selectFavoriteStore", this::selectFavorites);
        apis.put("organization/selectStoreInspectionPlan", this::selectPlans);
        apis.put("organization/addStoreInspectionPlan", this::addPlan);
        apis.put("organization/deleteStoreInspectionPlan", this::deletePlan);
        apis.put("organization/switchStoreInspectionPlan", this::switchPlan);
        apis.put("organization/selectInpectionPlanPicture", this::planPictures);
        apis.put("organization/randomInspectionPicture", this::randomPictures);
        apis.put("event/selectEventList", this::eventList);
        apis.put("event/getEventById", this::eventById);
        apis.put("statistics/xxxxx", this::comments);
        apis.put("event/updateEventStatus", this::eventStatus);
        apis.put("event/selectEventTypeList", this::eventTypeList);
        apis.put("event/addEvent", this::addEvent);
        apis.put("event/getEventFullStat", this::eventStat);
        apis.put("statistics/getPassengerFlow", this::passengerFlow);
        apis.put("statistics/getPassengerFlowPeek", this::passengerFlowPeek);
        apis.put("store/getAppraisalTemplateList", this::appraisalTemplates);
        apis.put("store/getAppraisalReport", this::appraisalReport);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith(FILES) && "GET".equals(ex.getRequestMethod())) {
                String name = path.substring(FILES.length());
                byte[] b = file(name);
                if (b == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
                }
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> up = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                multipart(type, body, p, up);
            } else {
                p.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
            }
            Api api = path.startsWith(SERVICE) ? apis.get(path.substring(SERVICE.length())) : null;
            Map<String, Object> reply;
            if (api == null) {
                reply = reply(404, "no such service: " + path);
            } else {
                synchronized (this) {
                    reply = api.call(p, up);
                }
            }
            send(ex, api == null ? 404 : 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(reply(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** k=v&k2=v2, form-decoded: %XX escapes and '+' for a space (the app encodes only some values). */
    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) {
            return m;
        }
        for (String kv : s.split("&")) {
            if (!kv.isEmpty()) {
                int i = kv.indexOf('=');
                m.put(unescape(i < 0 ? kv : kv.substring(0, i)), unescape(i < 0 ? "" : kv.substring(i + 1)));
            }
        }
        return m;
    }

    /** Decodes %XX and '+'; chars up to 0xFF are taken as raw bytes, so raw UTF-8 read as ISO-8859-1 comes back whole. */
    static String unescape(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+') {
                b.write(' ');
            } else if (c < 0x100) {
                b.write(c);
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * The app's multipart body: a Map.toString preamble, "--B" parts with LF (or CRLF) line ends,
     * the closing delimiter (twice). Fields go to p, files to up (their names to p as "field.filename").
     */
    static void multipart(String type, byte[] body, Map<String, String> p, Map<String, byte[]> up) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int bi = type.indexOf("boundary=");
        String b = bi < 0 ? "" : type.substring(bi + 9).replace("\"", "").trim();
        if (b.isEmpty() || !s.contains("--" + b)) {
            Matcher m = Pattern.compile("--([^\\s-][^\\r\\n]*)\\r?\\n").matcher(s);
            if (!m.find()) {
                return;
            }
            b = m.group(1);
        }
        String d = "--" + b;
        for (int pos = s.indexOf(d); pos >= 0; ) {
            int start = pos + d.length();
            if (s.startsWith("--", start)) {
                break;
            }
            int next = s.indexOf(d, start);
            String part = s.substring(start, next < 0 ? s.length() : next).replaceFirst("^\\r?\\n", "");
            int lf = part.indexOf("\n\n"), crlf = part.indexOf("\r\n\r\n");
            int cut = crlf >= 0 && (lf < 0 || crlf < lf) ? crlf : lf;
            if (cut >= 0) {
                String head = part.substring(0, cut);
                String content = part.substring(cut + (cut == crlf ? 4 : 2));
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2)
                        : content.endsWith("\n") ? content.substring(0, content.length() - 1) : content;
                Matcher name = NAME.matcher(head.replace("filename=", "_="));
                Matcher file = FILENAME.matcher(head);
                if (name.find()) {
                    byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    if (file.find()) {
                        up.put(name.group(1), bytes);
                        p.put(name.group(1) + ".filename", new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    } else {
                        p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    // ------------------------------------------------------------------ helpers

    private String url(String file) {
        return origin + FILES + file;
    }

    private static String picName(int cameraId, LocalDateTime t) {
        return "pic_" + cameraId + "_" + STAMP.format(t) + ".jpg";
    }

    /** A served file: uploaded bytes, else drawn from its name (pic_CAM_STAMP.jpg, head_ACC.png, heat_NID_CID.png). */
    private byte[] file(String name) {
        byte[] b = files.get(name);
        if (b != null) {
            return b;
        }
        Matcher m = Pattern.compile("pic_(\\d+)_(\\d{12})\\.jpg").matcher(name);
        if (m.matches()) {
            b = Images.snapshot(Integer.parseInt(m.group(1)), LocalDateTime.parse(m.group(2), STAMP));
        } else if ((m = Pattern.compile("head_(\\d+)\\.png").matcher(name)).matches()) {
            b = Images.head(Integer.parseInt(m.group(1)));
        } else if ((m = Pattern.compile("heat_(\\d+)_(\\d+)\\.png").matcher(name)).matches()) {
            b = Images.heat(Long.parseLong(m.group(1)), Integer.parseInt(m.group(2)));
        } else {
            return null;
        }
        files.put(name, b);
        return b;
    }

    private int addCloudFile(int accountId, String name, String url) {
        JsonObject f = new JsonObject();
        int id = nextId++;
        f.addProperty("fileId", id);
        f.addProperty("accountId", accountId);
        f.addProperty("fileName", name);
        f.addProperty("fileUrl", url);
        cloudFiles.put(id, f);
        return id;
    }

    static Map<String, Object> reply(int result, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("message", message);
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || "null".equals(v) ? "" : v.trim();
    }

    static int i(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(s(p, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "3,5" (lenient: skips what isn't a number and a "null" prefix). */
    static List<Integer> ids(String s) {
        List<Integer> l = new ArrayList<>();
        for (String t : s.replaceFirst("^null", "").split("[,;\\s]+")) {
            if (t.matches("\\d+")) {
                l.add(Integer.parseInt(t));
            }
        }
        return l;
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e.getAsInt());
        }
        return l;
    }

    /** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null when empty or unreadable. */
    static LocalDateTime time(String s) {
        try {
            if (s.length() == 10) {
                return LocalDate.parse(s).atStartOfDay();
            }
            return LocalDateTime.parse(s, s.length() == 16 ? MIN : SEC);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private JsonObject account(int id) {
        return accounts.get(id);
    }

    /** Organizations and stores the account is bound to, with everything under them. */
    private Set<Node> reach(int accountId) {
        Set<Node> r = new LinkedHashSet<>();
        JsonObject a = account(accountId);
        if (a != null) {
            for (int id : ints(a.getAsJsonArray("orgns"))) {
                Node n = nodes.get(id);
                if (n != null) {
                    addAll(n, r);
                }
            }
        }
        return r;
    }

    private static void addAll(Node n, Set<Node> r) {
        r.add(n);
        for (Node k : n.kids) {
            addAll(k, r);
        }
    }

    private List<Node> stores(int accountId) {
        List<Node> l = new ArrayList<>();
        for (Node n : reach(accountId)) {
            if (n.type == STORE) {
                l.add(n);
            }
        }
        return l;
    }

    private List<JsonObject> camerasUnder(Node n) {
        Set<Node> all = new LinkedHashSet<>();
        addAll(n, all);
        List<JsonObject> l = new ArrayList<>();
        for (Node k : all) {
            l.addAll(k.cameras);
        }
        return l;
    }

    private static String nodeId(JsonObject cam) {
        return cam.get("nid").getAsLong() + "_" + cam.get("cid").getAsInt();
    }

    // ------------------------------------------------------------------ accounts

    private Map<String, Object> login(Map<String, String> p, Map<String, byte[]> f) {
        String name = s(p, "accName");
        for (JsonObject a : accounts.values()) {
            if (str(a, "accName").equalsIgnoreCase(name)) {
                if (!str(a, "accPwd").equalsIgnoreCase(s(p, "accPwd"))) {
                    return reply(1, "密码错误");
                }
                if (a.get("accStatus").getAsInt() != 1) {
                    return reply(3, "账号已停用");
                }
                a.addProperty("accLastlogin", SEC.format(LocalDateTime.now()));
                Map<String, Object> r = reply(0, "登录成功");
                r.put("msg", obj("accountinfo", obj("id", a.get("id"), "accName", a.get("accName"), "accPwd", a.get("accPwd"),
                        "accStatus", a.get("accStatus"), "accAllowloginnum", a.get("accAllowloginnum"))));
                return r;
            }
        }
        return reply(2, "账号不存在");
    }

    private Map<String, Object> accountInfo(Map<String, String> p, Map<String, byte[]> f) {
        int id = i(p, "accountId");
        JsonObject a = account(id);
        if (a == null) {
            return reply(2, "账号不存在");
        }
        int children = 0;
        for (JsonObject c : accounts.values()) {
            children += c.get("parentId").getAsInt() == id ? 1 : 0;
        }
        int cams = 0;
        for (Node n : stores(id)) {
            cams += n.cameras.size();
        }
        Map<String, Object> msg = new LinkedHashMap<>();
        for (String k : new String[]{"id", "accName", "accStatus", "accAllowloginnum", "accLastlogin", "accPhone", "accEmail",
                "accNickName", "accAge", "accSex", "accIcon", "accLevel", "accExpiredate"}) {
            msg.put(k, a.get(k));
        }
        msg.put("childAccNum", children);
        msg.put("maxAccNum", a.get("maxAccNum"));
        msg.put("maxDeviceNum", a.get("maxDeviceNum"));
        msg.put("currDeviceNum", cams);
        msg.put("maxCamNum", a.get("maxCamNum"));
        Map<String, Object> r = reply(0, "");
        r.put("msg", msg);
        return r;
    }

    private Map<String, Object> updateAccount(Map<String, String> p, Map<String, byte[]> f) {
        JsonObject a = account(i(p, "accId"));
        if (a == null) {
            return reply(2, "账号不存在");
        }
        String[][] fields = {{"accPhone", "accPhone"}, {"accEmail", "accEmail"}, {"nickName", "accNickName"}, {"accAddr", "accAddr"},
                {"accDesc", "accDesc"}, {"accPwdNew", "accPwd"}};
        for (String[] k : fields) {
            if (!s(p, k[0]).isEmpty()) {
                a.addProperty(k[1], s(p, k[0]));
            }
        }
        if (!s(p, "sex").isEmpty()) {
            a.addProperty("accSex", i(p, "sex"));
        }
        if (!s(p, "age").isEmpty()) {
            a.addProperty("accAge", i(p, "age"));
        }
        return reply(0, "修改成功");
    }

    private Map<String, Object> updateHead(Map<String, String> p, Map<String, byte[]> f) {
        JsonObject a = account(i(p, "accountId"));
        byte[] b = f.get("file");
        if (a == null || b == null || b.length == 0) {
            return reply(a == null ? 2 : 4, a == null ? "账号不存在" : "没有上传文件");
        }
        String name = "head_" + a.get("id").getAsInt() + "_" + (nextId++) + ext(p.get("file.filename"), ".png");
        files.put(name, b);
        a.addProperty("accIcon", url(name));
        Map<String, Object> r = reply(0, "上传成功");
        r.put("accIcon", url(name));
        return r;
    }

    private static String ext(String filename, String dflt) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? dflt : filename.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
    }

    private Map<String, Object> saveCloudFile(Map<String, String> p, Map<String, byte[]> f) {
        int acc = i(p, "accountId");
        byte[] b = f.get("file");
        if (account(acc) == null) {
            return reply(2, "账号不存在");
        }
        if (b == null || b.length == 0) {
            return reply(4, "没有上传文件");
        }
        String orig = p.containsKey("file.filename") ? p.get("file.filename") : "file";
        String stored = "cloud_" + nextId + ext(orig, ".jpg");
        files.put(stored, b);
        int id = addCloudFile(acc, orig, url(stored));
        Map<String, Object> r = reply(0, "上传成功");
        r.put("fileId", id);
        r.put("fileName", orig);
        r.put("fileUrl", url(stored));
        return r;
    }

    /** Accounts that can take an event from the asking one: the others sharing a store with it. */
    private Map<String, Object> dealUsers(Map<String, String> p, Map<String, byte[]> f) {
        int id = i(p, "accountId");
        if (account(id) == null) {
            return list(reply(2, "账号不存在"), new ArrayList<>());
        }
        List<Node> mine = stores(id);
        List<Object> l = new ArrayList<>();
        for (JsonObject a : accounts.values()) {
            int other = a.get("id").getAsInt();
            if (other != id && !Collections.disjoint(mine, stores(other))) {
                l.add(obj("accId", other, "accName", a.get("accName"), "accNickName", a.get("accNickName")));
            }
        }
        return list(reply(0, ""), l);
    }

    private static Map<String, Object> list(Map<String, Object> r, List<?> l) {
        r.put("recordList", l);
        return r;
    }

    // ------------------------------------------------------------------ organizations, cameras, favourites

    private Map<String, Object> organ(Node n, int accountId) {
        JsonObject s = n.src;
        JsonObject a = account(accountId);
        Node parent = nodes.get(n.parent);
        return obj("id", n.id, "orgnName", n.name, "orgnParent", n.parent, "orgnType", n.type, "accountId", accountId,
                "orgnDesc", str(s, "desc"), "orgnParentName", parent == null ? "" : parent.name,
                "orderAccName", a == null ? "" : str(a, "accName"), "bindAccountId", String.valueOf(accountId),
                "contactPerson", str(s, "contactPerson"), "contactPhone", str(s, "contactPhone"),
                "servicePhone", str(s, "servicePhone"), "policePhone", "110", "governmentPhone", "12345",
                "orgnLalo", str(s, "lalo"), "orgnLevel", n.level, "manageAuth", 1);
    }

    /** Children of orgnParentId (0: the organizations the account is bound to), within the account's reach. */
    private Map<String, Object> organInfo(Map<String, String> p, Map<String, byte[]> f) {
        int acc = i(p, "bindAccId");
        int parent = i(p, "orgnParentId");
        Set<Node> reach = reach(acc);
        List<Object> l = new ArrayList<>();
        if (parent == 0) {
            JsonObject a = account(acc);
            for (int id : a == null ? new ArrayList<Integer>() : ints(a.getAsJsonArray("orgns"))) {
                if (nodes.containsKey(id)) {
                    l.add(organ(nodes.get(id), acc));
                }
            }
        } else if (reach.contains(nodes.get(parent))) {
            for (Node k : nodes.get(parent).kids) {
                l.add(organ(k, acc));
            }
        }
        Map<String, Object> r = reply(0, "");
        r.put("msg", obj("total", l.size(), "recordList", l));
        return r;
    }

    private Map<String, Object> findStore(Map<String, String> p, Map<String, byte[]> f) {
        int acc = i(p, "accountId");
        String key = s(p, "orgnName").trim();
        Node under = nodes.get(i(p, "orgnId"));
        List<Object> l = new ArrayList<>();
        for (Node n : stores(acc)) {
            boolean inside = under == null;
            for (Node up = n; !inside && up != null; up = nodes.get(up.parent)) {
                inside = up == under;
            }
            if (inside && n.name.contains(key)) {
                Map<String, Object> o = organ(n, acc);
                o.put("favChecked", favorites.get(acc).contains(n.id));
                l.add(o);
            }
        }
        return list(reply(0, ""), l);
    }

    private Map<String, Object> camera(JsonObject c) {
        boolean on = c.get("online").getAsBoolean();
        Node store = nodes.get(c.get("orgnId").getAsInt());
        return obj("id", c.get("id"), "deviceId", c.get("id"), "deviceName", c.get("name"), "nid", c.get("nid"), "cid", c.get("cid"),
                "nodeId", nodeId(c), "online", on ? "yes" : "no", "deviceStatus", on ? "on" : "off",
                "deviceType", c.get("deviceType"), "orgnId", store.id, "orgnName", store.name, "orgnParent", store.id,
                "orgnType", CAMERA, "contactPhone", str(store.src, "contactPhone"));
    }

    private Map<String, Object> camerasOf(Map<String, String> p, Map<String, byte[]> f) {
        Node n = nodes.get(i(p, "orgnId"));
        if (n == null) {
            return list(reply(5, "组织不存在"), new ArrayList<>());
        }
        List<Object> l = new ArrayList<>();
        for (JsonObject c : camerasUnder(n)) {
            l.add(camera(c));
        }
        Map<String, Object> r = list(reply(0, ""), l);
        r.put("total", l.size());
        return r;
    }

    private Map<String, Object> storeStat(Map<String, String> p, Map<String, byte[]> f) {
        int on = 0, off = 0;
        List<Node> stores = stores(i(p, "accountId"));
        for (Node n : stores) {
            for (JsonObject c : n.cameras) {
                if (c.get("online").getAsBoolean()) {
                    on++;
                } else {
                    off++;
                }
            }
        }
        Map<String, Object> r = reply(0, "");
        r.put("datas", obj("storeCount", stores.size(), "onlineCameraCount", on, "offlineCameraCount", off));
        return r;
    }

    private Map<String, Object> addFavorite(Map<String, String> p, Map<String, byte[]> f) {
        Set<Integer> fav = favorites.get(i(p, "accountId"));
        Node n = nodes.get(i(p, "orgnId"));
        if (fav == null) {
            return reply(2, "账号不存在");
        }
        if (n == null || n.type != STORE || !stores(i(p, "accountId")).contains(n)) {
            return reply(5, "门店不存在");
        }
        if (!fav.add(n.id)) {
            return reply(6, "该门店已收藏");
        }
        return reply(0, "收藏成功");
    }

    private Map<String, Object> deleteFavorite(Map<String, String> p, Map<String, byte[]> f) {
        Set<Integer> fav = favorites.get(i(p, "accountId"));
        if (fav == null) {
            return reply(2, "账号不存在");
        }
        return fav.remove(i(p, "orgnId")) ? reply(0, "取消收藏成功") : reply(7, "该门店未收藏");
    }

    private Map<String, Object> selectFavorites(Map<String, String> p, Map<String, byte[]> f) {
        int acc = i(p, "accountId");
        Set<Integer> fav = favorites.get(acc);
        List<Object> l = new ArrayList<>();
        if (fav == null) {
            return list(reply(2, "账号不存在"), l);
        }
        for (int id : fav) {
            l.add(organ(nodes.get(id), acc));
        }
        return list(reply(0, ""), l);
    }

    // ------------------------------------------------------------------ visit plans and pictures

    private Map<String, Object> selectPlans(Map<String, String> p, Map<String, byte[]> f) {
        int acc = i(p, "accountId");
        List<Object> l = new ArrayList<>();
        for (JsonObject pl : plans.values()) {
            if (pl.get("accountId").getAsInt() != acc) {
                continue;
            }
            List<Object> orgns = new ArrayList<>(), devices = new ArrayList<>();
            for (int id : ints(pl.getAsJsonArray("orgnIds"))) {
                Node n = nodes.get(id);
                orgns.add(obj("id", id, "name", n == null ? "" : n.name));
            }
            for (int id : ints(pl.getAsJsonArray("deviceIds"))) {
                JsonObject c = cameras.get(id);
                if (c != null) {
                    devices.add(obj("id", id, "name", c.get("name"), "nodeId", c.get("nid"), "channel", c.get("cid"), "orgnId", c.get("orgnId")));
                }
            }
            List<Map<String, Object>> pics = pictures(pl);
            String thumb = pics.isEmpty() ? devices.isEmpty() ? ""
                    : url(picName(ints(pl.getAsJsonArray("deviceIds")).get(0), LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES)))
                    : (String) pics.get(0).get("fileUrl");
            l.add(obj("id", pl.get("id"), "name", pl.get("name"), "status", pl.get("status"), "thumbnail", thumb,
                    "orgnList", orgns, "deviceList", devices, "times", pl.get("times"), "createTime", pl.get("created")));
        }
        return list(reply(0, ""), l);
    }

    /** A plan's pictures, newest first: one per camera at each plan time from its creation up to now. */
    private List<Map<String, Object>> pictures(JsonObject pl) {
        LocalDateTime created = LocalDateTime.parse(pl.get("created").getAsString(), SEC), now = LocalDateTime.now();
        List<Map<String, Object>> l = new ArrayList<>();
        for (LocalDate d = created.toLocalDate(); !d.isAfter(now.toLocalDate()); d = d.plusDays(1)) {
            for (JsonElement t : pl.getAsJsonArray("times")) {
                LocalDateTime at = d.atTime(LocalTime.parse(t.getAsString()));
                if (at.isBefore(created) || at.isAfter(now)) {
                    continue;
                }
                for (int id : ints(pl.getAsJsonArray("deviceIds"))) {
                    JsonObject c = cameras.get(id);
                    if (c != null) {
                        l.add(picture(c, at));
                    }
                }
            }
        }
        l.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("begintime")).reversed());
        return l;
    }

    private Map<String, Object> picture(JsonObject c, LocalDateTime at) {
        int cam = c.get("id").getAsInt();
        String name = picName(cam, at);
        Node store = nodes.get(c.get("orgnId").getAsInt());
        long minute = at.toLocalDate().toEpochDay() * 1440 + at.getHour() * 60 + at.getMinute();
        return obj("id", (int) (minute % 1_000_000) * 1000 + cam % 1000, "service_id", c.get("nid"), "deviceName", c.get("name"),
                "deviceId", cam, "deviceNodeId", nodeId(c), "orgnId", store.id, "orgnName", store.name,
                "begintime", SEC.format(at), "endtime", SEC.format(at.plusSeconds(10)), "recordType", 1,
                "fileName", name, "fileUrl", url(name));
    }

    /** The pictures handed out, with their sizes (drawn only for these, not for every picture of a plan). */
    private List<Map<String, Object>> sized(List<Map<String, Object>> l) {
        for (Map<String, Object> m : l) {
            m.put("size", file((String) m.get("fileName")).length);
        }
        return l;
    }

    private Map<String, Object> planPictures(Map<String, String> p, Map<String, byte[]> f) {
        JsonObject pl = plans.get(i(p, "planId"));
        if (pl == null) {
            return list(reply(8, "巡店计划不存在"), new ArrayList<>());
        }
        List<Map<String, Object>> all = new ArrayList<>();
        LocalDateTime from = time(s(p, "beginTime")), to = time(s(p, "endTime"));
        for (Map<String, Object> m : pictures(pl)) {
            LocalDateTime at = LocalDateTime.parse((String) m.get("begintime"), SEC);
            if ((from == null || !at.isBefore(from)) && (to == null || !at.isAfter(to))) {
                all.add(m);
            }
        }
        int size = i(p, "pageSize") > 0 ? i(p, "pageSize") : 20, page = Math.max(1, i(p, "pageNum"));
        Map<String, Object> r = list(reply(0, ""), sized(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
        r.put("total", all.size());
        return r;
    }

    private Map<String, Object> randomPictures(Map<String, String> p, Map<String, byte[]> f) {
        List<JsonObject> online = new ArrayList<>();
        for (Node n : stores(i(p, "accountId"))) {
            for (JsonObject c : n.cameras) {
                if (c.get("online").getAsBoolean()) {
                    online.add(c);
                }
            }
        }
        Random r = new Random();
        Collections.shuffle(online, r);
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        List<Map<String, Object>> l = new ArrayList<>();
        for (JsonObject c : online.subList(0, Math.min(6, online.size()))) {
            l.add(picture(c, now.minusMinutes(1 + r.nextInt(8 * 60))));
        }
        return list(reply(0, ""), sized(l));
    }

    private Map<String, Object> addPlan(Map<String, String> p, Map<String, byte[]> f) {
        int acc = i(p, "accountId");
        String name = s(p, "name");
        List<Integer> orgns = ids(s(p, "orgnIds")), devices = ids(s(p, "deviceIds"));
        JsonArray times = new JsonArray();
        for (String t : s(p, "times").split(",")) {
            Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?").matcher(t.trim());
            if (m.matches()) {
                times.add(String.format("%02d:%s:%s", Integer.parseInt(m.group(1)), m.group(2), m.group(3) == null ? "00" : m.group(3)));
            }
        }
        if (account(acc) == null) {
            return reply(2, "账号不存在");
        }
        if (name.isEmpty() || devices.isEmpty() || times.size() == 0) {
            return reply(9, "计划名称、摄像机和时间不能为空");
        }
        for (int id : devices) {
            if (!cameras.containsKey(id)) {
                return reply(10, "摄像机不存在");
            }
        }
        if (orgns.isEmpty()) {
            for (int id : devices) {
                int o = cameras.get(id).get("orgnId").getAsInt();
                if (!orgns.contains(o)) {
                    orgns.add(o);
                }
            }
        }
        JsonObject pl = new JsonObject();
        int id = plans.isEmpty() ? 1 : Collections.max(plans.keySet()) + 1;
        pl.addProperty("id", id);
        pl.addProperty("accountId", acc);
        pl.addProperty("name", name);
        pl.addProperty("status", 1);
        pl.add("orgnIds", GSON.toJsonTree(orgns));
        pl.add("deviceIds", GSON.toJsonTree(devices));
        pl.add("times", times);
        pl.addProperty("created", SEC.format(LocalDateTime.now()));
        plans.put(id, pl);
        Map<String, Object> r = reply(0, "添加成功");
        r.put("planId", id);
        return r;
    }

    private JsonObject ownPlan(Map<String, String> p) {
        JsonObject pl = plans.get(i(p, "planId"));
        return pl != null && pl.get("accountId").getAsInt() == i(p, "accountId") ? pl : null;
    }

    private Map<String, Object> deletePlan(Map<String, String> p, Map<String, byte[]> f) {
        JsonObject pl = ownPlan(p);
        if (pl == null) {
            return reply(8, "巡店计划不存在");
        }
        plans.remove(pl.get("id").getAsInt());
        return reply(0, "删除成功");
    }

    private Map<String, Object> switchPlan(Map<String, String> p, Map<String, byte[]> f) {
        JsonObject pl = ownPlan(p);
        if (pl == null) {
            return reply(8, "巡店计划不存在");
        }
        int status = i(p, "status") == 1 ? 1 : 0;
        pl.addProperty("status", status);
        return reply(0, status == 1 ? "已启用" : "已停用");
    }

    // ------------------------------------------------------------------ events

    private Map<String, Object> event(JsonObject ev) {
        List<Object> handlers = new ArrayList<>(), types = new ArrayList<>();
        for (int id : ints(ev.getAsJsonArray("handlerIds"))) {
            JsonObject a = account(id);
            if (a != null) {
                handlers.add(obj("accountId", id, "accNickName", a.get("accNickName"), "accName", a.get("accName")));
            }
        }
        for (int id : ints(ev.getAsJsonArray("typeIds"))) {
            types.add(obj("typeId", id, "typeName", typeName(id)));
        }
        Node store = nodes.get(ev.get("orgnId").getAsInt());
        JsonObject file = cloudFiles.get(ev.get("fileId").getAsInt());
        JsonObject creator = account(ev.get("accountId").getAsInt());
        return obj("id", ev.get("id"), "accountId", ev.get("accountId"), "accName", creator == null ? "" : creator.get("accName"),
                "context", ev.get("context"), "handlers", handlers, "fileId", ev.get("fileId").getAsString(),
                "orgnId", ev.get("orgnId"), "orgnName", store == null ? "" : store.name, "fileUrl", file == null ? "" : str(file, "fileUrl"),
                "remark", ev.get("remark"), "status", ev.get("status"), "types", types, "createTime", ev.get("createTime"));
    }

    private String typeName(int id) {
        for (JsonElement e : eventTypes) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject().get("typeName").getAsString();
            }
        }
        return "";
    }

    /** Events created by accountId, or handled by handlerId (the other is "0"), newest first, paged from 1. */
    private Map<String, Object> eventList(Map<String, String> p, Map<String, byte[]> f) {
        int acc = i(p, "accountId"), handler = i(p, "handlerId");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject ev : events.values()) {
            if ((acc == 0 || ev.get("accountId").getAsInt() == acc)
                    && (handler == 0 || ints(ev.getAsJsonArray("handlerIds")).contains(handler))
                    && (acc != 0 || handler != 0)) {
                all.add(ev);
            }
        }
        all.sort(Comparator.comparing((JsonObject e) -> e.get("createTime").getAsString()).thenComparing(e -> e.get("id").getAsInt()).reversed());
        int size = i(p, "pageSize") > 0 ? i(p, "pageSize") : 10, page = Math.max(1, i(p, "pageNum"));
        List<Object> l = new ArrayList<>();
        for (JsonObject ev : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
            l.add(event(ev));
        }
        Map<String, Object> r = list(reply(0, ""), l);
        r.put("total", all.size());
        return r;
    }

    private Map<String, Object> eventById(Map<String, String> p, Map<String, byte[]> f) {
        JsonObject ev = events.get(i(p, "eventId"));
        if (ev == null) {
            return reply(11, "事件不存在");
        }
        Map<String, Object> r = reply(0, "");
        r.put("datas", event(ev));
        return r;
    }

    private Map<String, Object> comments(Map<String, String> p, Map<String, byte[]> f) {
        JsonObject ev = events.get(i(p, "eventId"));
        if (ev == null) {
            return list(reply(11, "事件不存在"), new ArrayList<>());
        }
        List<Object> l = new ArrayList<>();
        for (JsonElement e : ev.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject a = account(c.get("accountId").getAsInt());
            l.add(obj("name", a == null ? "" : a.get("accNickName"), "accountId", c.get("accountId"), "content", c.get("content"), "time", c.get("time")));
        }
        return list(reply(0, ""), l);
    }

    private Map<String, Object> eventStatus(Map<String, String> p, Map<String, byte[]> f) {
        JsonObject ev = events.get(i(p, "eventId"));
        if (ev == null) {
            return reply(11, "事件不存在");
        }
        if (account(i(p, "accountId")) == null) {
            return reply(2, "账号不存在");
        }
        ev.addProperty("status", i(p, "status"));
        return reply(0, "处理成功");
    }

    private Map<String, Object> eventTypeList(Map<String, String> p, Map<String, byte[]> f) {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : eventTypes) {
            l.add(e);
        }
        return list(reply(0, ""), l);
    }

    private Map<String, Object> addEvent(Map<String, String> p, Map<String, byte[]> f) {
        int acc = i(p, "accountId");
        Node store = nodes.get(i(p, "orgnId"));
        List<Integer> types = ids(s(p, "typeIds")), handlers = ids(s(p, "handlerIds"));
        if (account(acc) == null) {
            return reply(2, "账号不存在");
        }
        if (store == null) {
            return reply(5, "门店不存在");
        }
        if (types.isEmpty() || handlers.isEmpty()) {
            return reply(12, "事件类型和处理人不能为空");
        }
        if (!cloudFiles.containsKey(i(p, "fileId"))) {
            return reply(13, "文件不存在");
        }
        JsonObject ev = new JsonObject();
        int id = events.isEmpty() ? 1 : Collections.max(events.keySet()) + 1;
        ev.addProperty("id", id);
        ev.addProperty("accountId", acc);
        ev.addProperty("orgnId", store.id);
        ev.add("typeIds", GSON.toJsonTree(types));
        ev.add("handlerIds", GSON.toJsonTree(handlers));
        ev.addProperty("context", s(p, "remark"));
        ev.addProperty("remark", s(p, "remark"));
        ev.addProperty("status", 0);
        ev.addProperty("createTime", SEC.format(LocalDateTime.now()));
        ev.addProperty("fileId", i(p, "fileId"));
        ev.add("comments", new JsonArray());
        events.put(id, ev);
        Map<String, Object> r = reply(0, "事件创建成功");
        r.put("eventId", id);
        return r;
    }

    /** Events of a store (0: all the account's stores) in a time range, counted by type. */
    private Map<String, Object> eventStat(Map<String, String> p, Map<String, byte[]> f) {
        int acc = i(p, "accountId"), orgn = i(p, "orgnId");
        List<Integer> only = ids(s(p, "typeIds"));
        LocalDateTime from = time(s(p, "beginTime")), to = time(s(p, "endTime"));
        Set<Integer> stores = new LinkedHashSet<>();
        if (orgn != 0 && nodes.containsKey(orgn)) {
            for (Node n : reachOf(nodes.get(orgn))) {
                stores.add(n.id);
            }
        } else if (orgn == 0) {
            for (Node n : stores(acc)) {
                stores.add(n.id);
            }
        }
        Map<Integer, Integer> count = new LinkedHashMap<>();
        int total = 0;
        for (JsonObject ev : events.values()) {
            LocalDateTime at = LocalDateTime.parse(ev.get("createTime").getAsString(), SEC);
            if (stores.contains(ev.get("orgnId").getAsInt()) && (from == null || !at.isBefore(from)) && (to == null || !at.isAfter(to))) {
                total++;
                for (int t : ints(ev.getAsJsonArray("typeIds"))) {
                    if (only.isEmpty() || only.contains(t)) {
                        count.merge(t, 1, Integer::sum);
                    }
                }
            }
        }
        List<Object> l = new ArrayList<>();
        List<Map.Entry<Integer, Integer>> sorted = new ArrayList<>(count.entrySet());
        sorted.sort(Map.Entry.<Integer, Integer>comparingByValue().reversed());
        for (Map.Entry<Integer, Integer> e : sorted) {
            l.add(obj("typeId", e.getKey(), "count", e.getValue(), "typeName", typeName(e.getKey())));
        }
        Map<String, Object> r = reply(0, "");
        r.put("datas", obj("total", total, "viewByType", l));
        return r;
    }

    private List<Node> reachOf(Node n) {
        Set<Node> all = new LinkedHashSet<>();
        addAll(n, all);
        List<Node> l = new ArrayList<>();
        for (Node k : all) {
            if (k.type == STORE) {
                l.add(k);
            }
        }
        return l;
    }

    // ------------------------------------------------------------------ statistics

    /** In/out counts of the stores under orgnIds between two times, hourly (density 3) or per calendar day (density 4). */
    private Map<String, Object> passengerFlow(Map<String, String> p, Map<String, byte[]> f) {
        int density = i(p, "density");
        LocalDateTime from = time(s(p, "begintime")), to = time(s(p, "endtime"));
        if (density != 3 && density != 4) {
            return list(reply(14, "不支持的统计粒度"), new ArrayList<>());
        }
        if (from == null || to == null || to.isBefore(from)) {
            return list(reply(15, "时间范围不正确"), new ArrayList<>());
        }
        if (density == 4) {
            from = from.toLocalDate().atStartOfDay();
            to = to.toLocalDate().plusDays(1).atStartOfDay();
        }
        LocalDateTime now = LocalDateTime.now();
        List<Object> l = new ArrayList<>();
        for (int id : ids(s(p, "orgnIds"))) {
            Node n = nodes.get(id);
            if (n == null) {
                continue;
            }
            List<Object> recs = new ArrayList<>();
            for (LocalDateTime b = from; b.isBefore(to) && !b.isAfter(now); ) {
                LocalDateTime e = density == 3 ? b.plusHours(1) : b.plusDays(1);
                int[] sum = sum(n, b, e.isAfter(to) ? to : e);
                recs.add(obj("beginTime", MIN.format(b), "endTime", MIN.format(e), "trafficin", sum[0], "trafficout", sum[1]));
                b = e;
            }
            l.add(obj("orgnId", id, "orgnName", n.name, "density", density, "recordList", recs));
        }
        return list(reply(0, ""), l);
    }

    /** Traffic of a store or organization over the hours starting in [from, to). */
    private int[] sum(Node n, LocalDateTime from, LocalDateTime to) {
        int[] s = new int[2];
        for (Node store : reachOf(n)) {
            TreeMap<LocalDateTime, int[]> t = traffic.get(store.id);
            if (t != null) {
                for (int[] v : t.subMap(from, true, to, false).values()) {
                    s[0] += v[0];
                    s[1] += v[1];
                }
            }
        }
        return s;
    }

    /** The average day of the last `days` days before today: each hour's mean in/out count. */
    private Map<String, Object> passengerFlowPeek(Map<String, String> p, Map<String, byte[]> f) {
        int days = i(p, "days") > 0 ? i(p, "days") : 7;
        LocalDate today = LocalDate.now();
        List<Object> l = new ArrayList<>();
        for (int id : ids(s(p, "orgnId"))) {
            Node n = nodes.get(id);
            if (n == null) {
                continue;
            }
            List<Object> recs = new ArrayList<>();
            for (int h = 0; h < 24; h++) {
                int in = 0, out = 0;
                for (int d = 1; d <= days; d++) {
                    LocalDateTime b = today.minusDays(d).atTime(h, 0);
                    int[] s = sum(n, b, b.plusHours(1));
                    in += s[0];
                    out += s[1];
                }
                LocalDateTime b = today.atTime(h, 0);
                recs.add(obj("beginTime", MIN.format(b), "endTime", MIN.format(b.plusHours(1)),
                        "trafficin", Math.round((float) in / days), "trafficout", Math.round((float) out / days)));
            }
            l.add(obj("orgnId", id, "orgnName", n.name, "days", days, "recordList", recs));
        }
        return list(reply(0, ""), l);
    }

    private Map<String, Object> appraisalTemplates(Map<String, String> p, Map<String, byte[]> f) {
        if (account(i(p, "accountId")) == null) {
            return list(reply(2, "账号不存在"), new ArrayList<>());
        }
        List<Object> l = new ArrayList<>();
        for (JsonElement e : templates) {
            l.add(e);
        }
        return list(reply(0, ""), l);
    }

    /** Mean score of each store (orgnId 0: all the account's stores) for a template in a range, best first. */
    private Map<String, Object> appraisalReport(Map<String, String> p, Map<String, byte[]> f) {
        int acc = i(p, "accountId"), temp = i(p, "tempId"), orgn = i(p, "orgnId");
        LocalDateTime from = time(s(p, "beginTime")), to = time(s(p, "endTime"));
        if (account(acc) == null) {
            return list(reply(2, "账号不存在"), new ArrayList<>());
        }
        List<Node> stores = orgn == 0 ? stores(acc) : nodes.containsKey(orgn) ? reachOf(nodes.get(orgn)) : new ArrayList<Node>();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Node n : stores) {
            double total = 0;
            int count = 0;
            for (JsonObject s : scores) {
                LocalDateTime at = LocalDateTime.parse(s.get("time").getAsString(), SEC);
                if (s.get("tempId").getAsInt() == temp && s.get("orgnId").getAsInt() == n.id
                        && (from == null || !at.isBefore(from)) && (to == null || !at.isAfter(to))) {
                    total += s.get("score").getAsDouble();
                    count++;
                }
            }
            if (count > 0) {
                l.add(obj("orgnId", n.id, "orgnName", n.name, "score", Math.round(total / count * 10) / 10.0, "count", count));
            }
        }
        l.sort(Comparator.comparing((Map<String, Object> m) -> (Double) m.get("score")).reversed());
        return list(reply(0, ""), l);
    }
}
