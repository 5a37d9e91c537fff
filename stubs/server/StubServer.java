// Stand-in for the app's API server (AppConfig.serverUrl /API6.0/*.php, the vendor log host and the image hosts),
// which can't be had here. Plain JDK HttpsServer on 127.0.0.1:443; its state lives in memory, the shop's settings
// and content come from stubs/server/data.json. Host names reach it through -Djdk.net.hosts.file=stubs/hosts.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One received request: host, path and the decoded query and form parameters. */
    public record Request(String host, String path, Map<String, String> params) {}

    private static final List<Request> received = new CopyOnWriteArrayList<>();
    private static HttpsServer server;
    private static JSONObject data;
    private static final SecureRandom random = new SecureRandom();

    // Server state, per device (app_uid) or member (mem_id)
    static final Map<String, Map<String, String>> devices = new HashMap<>();
    static final Map<String, Integer> dayCounts = new HashMap<>(), monthCounts = new HashMap<>();
    static final Map<String, Integer> points = new HashMap<>(), clicks = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>(), loginKeys = new HashMap<>(), pushStates = new HashMap<>();
    static final Set<String> done = new HashSet<>(), testers = new HashSet<>();
    static final List<String> crashes = new ArrayList<>(), stats = new ArrayList<>(), sslLogs = new ArrayList<>();
    static final List<byte[]> uploads = new ArrayList<>();

    public static synchronized void start() {
        if (server != null) return;
        try {
            System.setProperty("java.awt.headless", "true");
            data = new JSONObject(Files.readString(Path.of(System.getProperty("stub.data", "stubs/server/data.json"))));
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS sets up its named curves once, through the first security provider; Robolectric puts
            // Conscrypt first, which rejects some of them. Set them up with the JDK's own providers.
            java.security.Provider first = java.security.Security.getProviders()[0];
            if (!first.getName().equals("SUN")) {
                java.security.Security.removeProvider(first.getName());
                try {
                    tls.createSSLEngine();
                } finally {
                    java.security.Security.insertProviderAt(first, 1);
                }
            }
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", StubServer::handle);
            // Started from a daemon thread so that the dispatcher thread is a daemon too and never holds the JVM.
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start (make the key with: bash stubs/server/cert.sh target/stub-tls.p12)", e);
        }
    }

    /** The shop changes one of its app settings, as its admin would (e.g. turns its landing page on). */
    public static synchronized void setSetting(String key, String value) {
        try {
            data.getJSONObject("settings").put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every request received so far, in order. */
    public static List<Request> requests() {
        return List.copyOf(received);
    }

    /** The requests received so far whose path ends with the given text, e.g. "app_log.php". */
    public static List<Request> requests(String pathEnd) {
        return received.stream().filter(r -> r.path().endsWith(pathEnd)).toList();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server listening on 127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            received.add(new Request(host, path, p));
            byte[] body;
            String type = "application/json; charset=UTF-8";
            String reply;
            synchronized (StubServer.class) {
                reply = route(host, path, p);
            }
            if (reply != null) {
                body = reply.getBytes(StandardCharsets.UTF_8);
                if (!reply.startsWith("{")) type = "text/plain; charset=UTF-8";
            } else if (imageUrls().contains("https://" + host + path)) {
                String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
                body = image(path.substring(path.lastIndexOf('/') + 1), ext.equals("jpg") ? "jpeg" : ext, path.matches(".*/(tabmenu|cart_icon|wish_icon)/.*"));
                type = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
            } else if (path.startsWith("/tabmenu/shop/broken")) { // a broken file on the image host: not an image
                body = "<html>broken</html>".getBytes(StandardCharsets.UTF_8);
                type = "image/png";
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String route(String host, String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/API6.0/app_log.php": return appLog(p);
            case "/API6.0/app_script.php": case "/API6.0/app_script.DEV.php": case "/API6.0/app_script.ALPHA.php":
                return data.getString("script");
            case "/API6.0/push_token.php": return tokens.put(p.getOrDefault("app_uid", ""), p.get("device_id")) == null ? "insert" : "update";
            case "/API6.0/push_state.php": return pushState(p);
            case "/API6.0/push_checker.php": return pushChecker(p);
            case "/API6.0/app_retarget_check_new.php": return retargetCheck(p);
            case "/API6.0/app_debug.php": crashes.add(p.get("app_uid") + ": " + p.get("crash")); return "saved " + crashes.size();
            case "/API6.0/app_common_stat.php": return commonStat(p);
            case "/API6.0/check_app_point.php": return checkAppPoint(p);
            case "/API6.0/login_cert.php": return loginCert(p);
            case "/API6.0/login_cert_self.php": return loginCertSelf(p);
            case "/API6.0/register_tester.php": return registerTester(p);
            case "/API6.0/app_landing.php": return landing(p);
            case "/API6.0/app_live.php": return live();
            case "/API6.0/app_popup.php": return clickPop(p, "spop_idx");
            case "/API6.0/app_finish_popup.php": return clickPop(p, "epop_idx");
            case "/API6.0/file_upload.php": return upload(p);
            case "/API6.0/send_log.php":
                if (!host.equals("api.vendor.example")) return null;
                sslLogs.add(p.get("ssl_url") + " on " + p.get("current_url"));
                return "logged " + sslLogs.size();
            case "/crypt/AuthSSLManagerV2.php": return host.equals("login2.cafe24ssl.com") ? SignIn.encrypt(p) : null;
            case "/exec/front/Member/login/": return SignIn.login(p);
            default: return null;
        }
    }

    // ---- app start: visit record and the shop's settings

    private static String appLog(Map<String, String> p) throws JSONException {
        String uid = p.getOrDefault("app_uid", ""), today = today();
        boolean firstVisit = !devices.containsKey(uid);
        Map<String, String> device = devices.computeIfAbsent(uid, k -> new HashMap<>());
        device.putAll(p);
        device.merge("visits", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
        String dauMau = p.getOrDefault("dau_mau", "");
        if (!dauMau.isEmpty()) dayCounts.merge(today, 1, Integer::sum);
        if (dauMau.equals("dau_mau")) monthCounts.merge(today.substring(0, 6), 1, Integer::sum);

        JSONObject settings = data.getJSONObject("settings"), ui = data.getJSONObject("ui"), r = new JSONObject();
        copy(settings, r);
        // The look of the app (tabs, colours, splash, home URL ...) goes out only when the app's stamp is older.
        if (number(p.get("update")) < number(ui.getString("update"))) copy(ui, r);
        else r.put("update", "");
        r.put("code", "1");
        r.put("expire", "Y"); // app expiry check: the stand-in never passes it
        r.put("newnews", latestDate("news"));
        r.put("newcoupon", latestDate("coupons"));
        r.put("newpush", latestDate("pushes"));
        r.put("point", String.valueOf(points.getOrDefault(who(p), 0)));
        r.put("msg", firstVisit ? text("welcome", data.getString("shop_name")) : "");
        return new JSONObject().put("result", new JSONArray().put(r)).toString();
    }

    // ---- push

    private static String pushState(Map<String, String> p) throws JSONException {
        String uid = p.getOrDefault("app_uid", ""), op = p.getOrDefault("op", ""), agree = p.getOrDefault("push_agree", "0");
        JSONObject kinds = data.getJSONObject("push_kinds");
        if (op.equals("state")) {
            JSONObject r = new JSONObject();
            for (Iterator<String> it = kinds.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject kind = kinds.getJSONObject(key);
                String on = agree.equals("1") ? pushStates.getOrDefault(uid + "|" + key, kind.getString("on")) : "0";
                r.put(key, new JSONObject().put("title", kind.getString("title")).put("desc", kind.getString("desc")).put("on", on));
            }
            return r.toString();
        }
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy년 MM월 dd일"));
        String msg;
        if (op.equals("") || op.equals("push")) {
            msg = text(agree.equals("1") ? "agree" : "disagree", data.getString("shop_name"), date);
        } else if (kinds.has(op)) {
            msg = text(agree.equals("1") ? "kind_agree" : "kind_disagree", kinds.getJSONObject(op).getString("title"), date);
        } else {
            return "";
        }
        pushStates.put(uid + "|" + (op.isEmpty() ? "push" : op), agree);
        return URLEncoder.encode(msg, StandardCharsets.UTF_8);
    }

    private static String pushChecker(Map<String, String> p) throws JSONException {
        String uid = p.getOrDefault("app_uid", ""), op = p.getOrDefault("app_op", ""), idx = p.getOrDefault("msg_idx", "");
        // rvc: receipt of a message; retarget_push: a retarget message was shown; retarget_click: one was opened.
        if (!op.isEmpty()) {
            done.add(op + ":" + uid + ":" + idx + p.getOrDefault("send_no", "") + p.getOrDefault("retarget_idx", ""));
            return "ok";
        }
        // A click on a message: its point is given once per device.
        JSONObject push = null;
        JSONArray pushes = data.getJSONArray("pushes");
        for (int i = 0; i < pushes.length(); i++) if (pushes.getJSONObject(i).getString("idx").equals(idx)) push = pushes.getJSONObject(i);
        if (push == null || !done.add("click:" + uid + ":" + idx) || push.optInt("point") <= 0) return "ok";
        JSONObject r = reward(p, "push", push.getInt("point"), false);
        return new JSONObject().put("result", new JSONArray().put(r.put("code", "1"))).toString();
    }

    private static String retargetCheck(Map<String, String> p) throws JSONException {
        if (!"fetch".equals(p.get("op"))) return "ok"; // a retarget event report from the page
        JSONObject rt = data.getJSONObject("retarget");
        JSONArray steps = rt.getJSONArray("steps");
        String uid = p.getOrDefault("app_uid", ""), code = p.getOrDefault("send_code", "");
        int step = (int) number(p.get("send_no")) - 1; // the app counts its steps from 1
        JSONObject r = new JSONObject().put("data", new JSONObject().put("code", code).put("send_no", step + 1));
        if (!data.getJSONObject("settings").getString("retarget").equals("Y")) {
            return r.put("result", 0).put("message", text("retarget_off")).put("next_retarget_time", 0).toString();
        }
        if (step < 0 || step >= steps.length()) {
            return r.put("result", 0).put("message", text("retarget_end")).put("next_retarget_time", 0).toString();
        }
        r.put("next_retarget_time", step + 1 < steps.length() ? steps.getJSONObject(step + 1).getInt("hours") : 0);
        // A sold-out product, or a step already sent for it, is skipped: result 2 moves on to the next step.
        boolean soldOut = rt.getJSONArray("soldout").toString().contains("\"" + code + "\"");
        if (soldOut || !done.add("retarget:" + uid + ":" + code + ":" + step)) return r.put("result", 2).put("message", "skip").toString();
        return r.put("result", 1).put("retarget_msg", steps.getJSONObject(step).getString("msg")).put("message", "").toString();
    }

    // ---- points, stats, members

    private static String checkAppPoint(Map<String, String> p) throws JSONException {
        String op = p.getOrDefault("op", "");
        String key = op.equals("custom") ? "event:" + p.getOrDefault("ridx", "") : op;
        JSONObject rewards = data.getJSONObject("rewards");
        if (p.getOrDefault("mem_id", "").isEmpty()) return new JSONObject().put("msg", text("no_member")).toString();
        if (!rewards.has(key) || !rewards.getJSONObject(key).has("point")) return new JSONObject().put("msg", text("point_unknown")).toString();
        JSONObject rule = rewards.getJSONObject(key);
        String once = key + ":" + who(p) + (rule.optBoolean("daily") ? ":" + today() : "");
        if (!done.add(once)) return new JSONObject().put("msg", text("point_done")).toString();
        return reward(p, key, rule.getInt("point"), false).toString();
    }

    private static String commonStat(Map<String, String> p) throws JSONException {
        JSONObject r = new JSONObject().put("code", "1").put("msg", "");
        try {
            JSONObject stat = new JSONObject(p.getOrDefault("stat_data", ""));
            stats.add(p.get("app_uid") + " " + p.getOrDefault("tracks", "") + " " + stat);
            if (stat.optString("op").equals("order")) r.put("msg", text("order"));
        } catch (JSONException e) {
            r.put("code", "0");
        }
        return new JSONObject().put("result", new JSONArray().put(r)).toString();
    }

    // A file picked in the page's upload (app.util.FileChooser): Base64 content and its extension.
    private static String upload(Map<String, String> p) throws JSONException {
        byte[] file = java.util.Base64.getDecoder().decode(p.getOrDefault("data", ""));
        if (file.length == 0) return new JSONObject().put("code", "0").toString();
        uploads.add(file);
        return new JSONObject().put("code", "1").put("file", "upload_" + uploads.size() + "." + p.getOrDefault("type", "")).put("size", file.length).toString();
    }

    private static String loginCert(Map<String, String> p) throws JSONException {
        String uid = p.getOrDefault("app_uid", "");
        JSONObject r = new JSONObject();
        if (uid.isEmpty()) r.put("code", "0").put("msg", text("no_device"));
        else copy(signInSettings(), r.put("code", "1").put("msg", "").put("login_key", loginKey(uid)));
        return new JSONObject().put("result", new JSONArray().put(r)).toString();
    }

    private static String loginCertSelf(Map<String, String> p) throws JSONException {
        String mem = p.getOrDefault("mem_id", ""), op = p.getOrDefault("app_op", "");
        JSONObject r;
        if (mem.isEmpty()) {
            r = new JSONObject().put("code", "0").put("msg", text("no_member"));
        } else {
            devices.computeIfAbsent(p.getOrDefault("app_uid", ""), k -> new HashMap<>()).put("mem_id", mem);
            boolean firstLogin = data.getJSONObject("settings").getString("loginpoint").equals("Y") && done.add("login:" + mem);
            r = firstLogin ? reward(p, "login", data.getJSONObject("rewards").getJSONObject("login").getInt("point"), true)
                    : new JSONObject().put("msg", "").put("app_point", String.valueOf(points.getOrDefault(who(p), 0)));
            r.put("code", "1");
            if (op.equals("auto_cert")) copy(signInSettings(), r.put("shop_login_key", loginKey(p.getOrDefault("app_uid", ""))));
        }
        return new JSONObject().put("result", new JSONArray().put(r)).toString();
    }

    private static String registerTester(Map<String, String> p) throws JSONException {
        JSONObject r = new JSONObject();
        if (p.getOrDefault("device_id", "").isEmpty()) r.put("code", "0").put("msg", text("tester_no_token"));
        else if (testers.add(p.getOrDefault("app_uid", ""))) r.put("code", "1").put("msg", text("tester_ok"));
        else r.put("code", "2").put("msg", text("tester_dup"));
        return new JSONObject().put("result", new JSONArray().put(r)).toString();
    }

    // ---- content

    private static String landing(Map<String, String> p) throws JSONException {
        JSONObject l = data.getJSONObject("landing"), r = new JSONObject();
        copy(l, r);
        int page = Math.max(1, (int) number(p.get("next"))), size = l.getInt("page_size");
        JSONArray all = l.getJSONArray("products"), part = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) part.put(all.get(i));
        r.remove("page_size");
        return r.put("products", part).put("next", page * size < all.length() ? String.valueOf(page + 1) : "0").toString();
    }

    private static String live() throws JSONException {
        JSONObject lv = data.getJSONObject("live");
        LocalTime now = LocalTime.now();
        String status = now.isBefore(LocalTime.parse(lv.getString("start"))) ? "R" : now.isBefore(LocalTime.parse(lv.getString("end"))) ? "L" : "E";
        JSONObject d = new JSONObject().put("live_status", status).put("title", lv.getString("title")).put("broadcast_url", lv.getString("broadcast_url"));
        return new JSONObject().put("code", "200").put("data", d).toString();
    }

    private static String clickPop(Map<String, String> p, String idxKey) throws JSONException {
        if (!"click_pop".equals(p.get("op"))) return null; // the popup page itself is only loaded by a web view
        String idx = p.getOrDefault("idx", "");
        if (!idx.equals(data.getJSONObject("settings").getString(idxKey))) return new JSONObject().put("result", "0").toString();
        return new JSONObject().put("result", "1").put("clicks", clicks.merge(idx, 1, Integer::sum)).toString();
    }

    /** Image URLs the data names: tab icons (both variants), cart and wish icons, and every image link in it. */
    private static Set<String> imageUrls() throws JSONException {
        Set<String> urls = new HashSet<>();
        JSONObject s = data.getJSONObject("settings");
        for (String tab : data.getJSONObject("ui").getString("tab_menu_set").split("\\{\\|}")) {
            String[] f = tab.split("\\{}");
            if (f.length > 2 && !f[2].isEmpty()) for (String v : new String[] {"", "_w"}) urls.add("https://cdn.tabicons.example/tabmenu/shop/" + f[2] + v + ".png");
        }
        for (String v : new String[] {"_w", "_b"}) {
            urls.add("https://cdn.builder.example/cart_icon/shop/cart_" + s.getString("cart_img") + v + ".png");
            urls.add("https://cdn.builder.example/wish_icon/shop/wish_" + s.getString("wish_img") + v + ".png");
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("https://[^\"]+?\\.(png|jpg|gif)").matcher(data.toString().replace("\\/", "/"));
        while (m.find()) urls.add(m.group());
        return urls;
    }

    /** A placeholder: one solid shape in a colour taken from the file name. */
    static byte[] image(String name, String format, boolean icon) throws java.io.IOException {
        int w = icon ? 96 : 720, h = name.contains("banner") ? w / 2 : w;
        boolean opaque = format.equals("jpeg");
        BufferedImage img = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (opaque) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
        }
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.65f, 0.85f));
        g.fillOval(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    // ---- helpers

    private static JSONObject reward(Map<String, String> p, String key, int point, boolean appPoint) throws JSONException {
        int total = points.merge(who(p), point, Integer::sum);
        String name = data.getJSONObject("rewards").getJSONObject(key).getString("name");
        return new JSONObject().put(appPoint ? "app_point" : "point", String.valueOf(total))
                .put("msg", text("point", name, point)).put("msg_pop", "0");
    }

    private static JSONObject signInSettings() throws JSONException {
        JSONObject s = new JSONObject(data.getJSONObject("sign_in").toString());
        s.remove("members");
        return s;
    }

    private static String loginKey(String uid) {
        return loginKeys.computeIfAbsent(uid, k -> String.format("%016x", random.nextLong()));
    }

    private static String who(Map<String, String> p) {
        String mem = p.getOrDefault("mem_id", "");
        return mem.isEmpty() ? "device:" + p.getOrDefault("app_uid", "") : "member:" + mem;
    }

    private static String latestDate(String list) throws JSONException {
        String latest = "";
        JSONArray a = data.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("date").compareTo(latest) > 0) latest = a.getJSONObject(i).getString("date");
        return latest;
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            to.put(k, from.get(k));
        }
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static String text(String key, Object... args) throws JSONException {
        return String.format(data.getJSONObject("texts").getString(key), args);
    }

    /**
     * Plain stand-in for the shop platform's sign-in service (its login encryption host and the shop's login
     * endpoint), which can't be had here: it hands out a token for the posted id and password and accepts that
     * token at the login endpoint when they match a member in the data file. Not a rebuild of the service.
     */
    static final class SignIn {
        static final Map<String, String[]> issued = new HashMap<>();

        static String encrypt(Map<String, String> p) {
            try {
                JSONObject auth = new JSONObject(p.getOrDefault("auth_string", ""));
                String id = auth.optString("adminLoginForm::member_id"), pw = auth.optString("adminLoginForm::member_passwd");
                if (!"encrypt".equals(p.get("auth_mode")) || id.isEmpty()) return "";
                String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
                issued.put(token, new String[] {id, pw});
                return token;
            } catch (JSONException e) {
                return "";
            }
        }

        static String login(Map<String, String> p) throws JSONException {
            JSONObject signIn = data.getJSONObject("sign_in"), meta = new JSONObject().put("code", "200");
            String[] cred = issued.get(p.getOrDefault("encrypted_str", ""));
            if (!signIn.getString("client_id").equals(p.get("client_id"))) {
                meta.put("code", "400").put("errorType", "invalid_client").put("errorDetail", "unknown client_id");
            } else if (cred == null) {
                meta.put("code", "401").put("errorType", "invalid_token").put("errorDetail", "unknown encrypted_str");
            }
            JSONObject out = new JSONObject().put("meta", meta);
            if (meta.getString("code").equals("200")) {
                boolean ok = cred[1].equals(signIn.getJSONObject("members").optString(cred[0], null));
                JSONObject result = new JSONObject().put("rtn_code", ok ? "1100" : "1201").put("rtn_msg", ok ? "" : text("login_fail"));
                out.put("response", new JSONObject().put("result", result));
            }
            return out.toString();
        }
    }
}
