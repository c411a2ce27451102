// A stand-in for the app's back end, used by the tests and the start command; it is not the real server.
// It keeps all state in memory, seeded from the JSON file named by the system property stub.seed,
// and serves every path on port 80 (HTTP) and ports 443 and 8080 (HTTPS) of the address that the app's
// host names resolve to (stubs/hosts: 127.0.0.1).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {
    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
    static final String PICTURE_URL = "http://api.parentapp.example/ParentClient/picture/";
    static final String PORTRAIT_URL = "http://api.parentapp.example/portrait/";
    static final String ICON_URL = "http://api.example/controller/app/getIcon?param=";
    /** Where the pay platforms (the pay stand-ins in stubs/sdk) tell this server that an order was paid. */
    static final String NOTIFY_URL = "http://api.example/pay_notify";
    static final List<String> SIGN_IN_PATH =
            Arrays.asList("service_list", "point_card", "subscription", "user_index", "user_consumption");
    static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");
    private static boolean started;

    private final SecureRandom random = new SecureRandom();
    private JSONObject db;                      // the seed, changed in place by the calls
    private long offsetMs;                      // server clock = local clock + offsetMs
    private final Map<String, String> codes = new HashMap<>();   // phone -> code not yet used
    private final Map<String, String> texts = new HashMap<>();   // phone -> last code sent
    private final Map<String, Reply> pictures = new HashMap<>(); // user_id -> uploaded picture
    private final List<String> calls = new ArrayList<>();

    record Reply(int status, String type, byte[] body) {}

    /** One parsed request: path segments, query and body fields, and the file part if any. */
    static class Req {
        String method, path;
        String[] seg;
        Map<String, String> p = new HashMap<>();
        Reply file;

        String p(String k) { String v = p.get(k); return v == null ? "" : v; }
        String seg(int i) { return i < seg.length ? seg[i] : ""; }
    }

    /** Starts the servers once per JVM; later calls do nothing. */
    public static synchronized void startOnce() {
        if (started) return;
        try {
            StubServer handler = new StubServer();
            handler.reset();
            SSLContext tls = tls();
            ExecutorService pool = Executors.newFixedThreadPool(16, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            InetAddress local = InetAddress.getByName("api.example");
            List<HttpServer> servers = new ArrayList<>();
            servers.add(HttpServer.create(new InetSocketAddress(local, 80), 0));
            for (int port : new int[] { 443, 8080 }) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(local, port), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                servers.add(https);
            }
            for (HttpServer s : servers) {
                s.createContext("/", handler);
                s.setExecutor(pool);
                s.start();
            }
            System.out.println("[stub] serving on " + local.getHostAddress() + ":80 and https :443, :8080");
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
        started = true;
    }

    /** Built here, before any Robolectric sandbox changes the security providers. */
    static SSLContext tls() throws Exception {
        char[] pw = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/server.jks"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();
        return ctx;
    }

    synchronized void reset() throws Exception {
        db = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))), UTF_8));
        offsetMs = db.optLong("clock_offset_seconds") * 1000;
        db.put("orders", new JSONArray());
        codes.clear();
        texts.clear();
        pictures.clear();
        calls.clear();
    }

    @Override
    public void handle(HttpExchange ex) {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            Req r = parse(ex);
            synchronized (this) {
                reply = route(r);
                if (!path.startsWith("/stub/")) calls.add((ex instanceof HttpsExchange ? "https " : "http ") + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail(500, "服务器错误");
        }
        System.out.println("[stub] " + ex.getRequestMethod() + " " + path + " " + reply.status);
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.close();
    }

    // ---- request parsing ----

    static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.seg = Arrays.stream(r.path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, UTF_8).trim();
        if (type.contains("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), r);
        } else if (text.startsWith("{")) {
            JSONObject o = new JSONObject(text);
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                r.p.put(k, o.optString(k));
            }
        } else {
            form(text, r.p);
        }
        return r;
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    /** Splits a multipart body; text parts become fields, a part with a filename becomes the file. */
    static void multipart(byte[] body, String boundary, Req r) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            byte[] bytes = value.getBytes(ISO_8859_1);
            if (head.contains("filename=")) {
                Matcher t = PART_TYPE.matcher(head);
                String type = t.find() ? t.group(1).trim() : "application/octet-stream";
                if (type.equals("application/octet-stream")) type = "image/jpeg";
                r.file = new Reply(200, type, bytes);
                r.p.put(name.group(1), "");
            } else {
                r.p.put(name.group(1), new String(bytes, UTF_8));
            }
        }
    }

    // ---- routing ----

    Reply route(Req r) throws Exception {
        switch (r.seg(0)) {
            case "ParentClient": return parentClient(r);
            case "controller": return controller(r);
            case "stub": return stub(r);
            case "pay_notify": return payNotify(r.p("out_trade_no"));
            case "portrait": {
                String id = r.seg(1).replace(".png", "");
                return student(id) == null ? fail(404, "头像不存在") : new Reply(200, "image/png", png("portrait" + id));
            }
            case "m":
                if (r.seg(1).equals("privacy")) return privacy();
        }
        return fail(404, "接口不存在");
    }

    Reply parentClient(Req r) throws Exception {
        String call = r.seg(1);
        if (call.equals("server_time")) return ok(new JSONObject().put("date3", now() / 1000));
        if (call.equals("picture")) {
            Reply pic = pictures.get(r.seg(2));
            return pic == null ? fail(404, "图片不存在") : pic;
        }
        String sign = SIGN_IN_PATH.contains(call) ? r.seg(2) : r.p("signValue");
        if (!sign.equals(sign())) return fail(403, "签名验证失败");
        switch (call) {
            case "login": return login(r);
            case "logout":
                return find("users", "username", r.p("username")) == null ? fail(404, "用户不存在") : done("退出成功");
            case "editUserInfo": return editUserInfo(r);
            case "service_list": return serviceList();
            case "point_card": return ok(new JSONObject().put("code", 200).put("point_card", db.getJSONArray("point_cards")));
            case "parent_payment_alipay":
            case "parent_payment_wx": return payment(r, call.endsWith("wx"));
            case "subscription": return subscription(r.seg(3));
            case "user_index": return userIndex(r.seg(3));
            case "user_consumption": return consumption(r.seg(3), r.seg(4), r.seg(5));
            case "checkUser": return checkUser(r);
            case "sendCode": return sendCode(r);
            case "register": return register(r);
            case "forgetPassword": return forgetPassword(r);
            case "bindPad": return bindPad(r);
        }
        return fail(404, "接口不存在");
    }

    // ---- ParentClient calls ----

    Reply login(Req r) throws Exception {
        JSONObject u = find("users", "username", r.p("username"));
        if (u == null || !u.optString("password").equals(r.p("password"))) return fail(401, "用户名或密码错误");
        String[] shown = {"user_id", "username", "pad_code", "image", "sex", "age", "address"};
        return ok(new JSONObject().put("code", 200).put("user", new JSONObject(u, shown)));
    }

    Reply editUserInfo(Req r) throws Exception {
        JSONObject u = find("users", "user_id", r.p("user_id"));
        if (u == null) return fail(404, "用户不存在");
        boolean changed = false;
        if (r.file != null) {
            pictures.put(u.getString("user_id"), r.file);
            u.put("image", PICTURE_URL + u.getString("user_id"));
            changed = true;
        }
        for (String k : new String[] {"sex", "age", "address"}) {
            if (r.p.containsKey(k)) {
                u.put(k, r.p(k));
                changed = true;
            }
        }
        return changed ? done("修改成功") : fail(400, "没有要修改的内容");
    }

    Reply serviceList() throws Exception {
        JSONArray out = new JSONArray();
        Map<String, JSONArray> byCity = new LinkedHashMap<>();
        for (JSONObject c : list("service_centers")) {
            JSONArray centres = byCity.get(c.getString("city"));
            if (centres == null) {
                centres = new JSONArray();
                byCity.put(c.getString("city"), centres);
                out.put(new JSONObject().put("city1", c.getString("city")).put("servic", centres));
            }
            centres.put(new JSONObject().put("serviceaddress", c.optString("address")).put("servicephone", c.optString("phone")));
        }
        return ok(new JSONObject().put("code", 200).put("servicecenter", out));
    }

    Reply payment(Req r, boolean wx) throws Exception {
        if (find("users", "user_id", r.p("parent_id")) == null) return fail(404, "用户不存在");
        String type = r.p("type"), subject, price;
        if (type.equals("1")) {
            JSONObject card = find("point_cards", "id", r.p("type_id"));
            if (card == null) return fail(404, "点卡不存在");
            subject = card.getString("description");
            price = card.getString("card_sale_price");
        } else if (type.equals("2")) {
            JSONObject pkg = pkg(r.p("type_id"));
            if (pkg == null) return fail(404, "套餐不存在");
            subject = pkg.getString("name");
            price = pkg.getString("sale_price");
        } else {
            return fail(400, "支付类型错误");
        }
        JSONArray orders = db.getJSONArray("orders");
        String id = "SO" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(serverTime())
                + String.format("%04d", orders.length() + 1);
        orders.put(new JSONObject().put("order_id", id).put("parent_id", r.p("parent_id")).put("type", type)
                .put("type_id", r.p("type_id")));
        if (!wx) {
            String rest = "out_trade_no=\"" + id + "\"&subject=\"" + subject + "\"&total_fee=\"" + price
                    + "\"&notify_url=\"" + NOTIFY_URL + "\"";
            return ok(new JSONObject().put("code", 200).put("payInfo", rest + "&sign=\"" + md5(rest) + "\""));
        }
        JSONObject conf = db.getJSONObject("wx");
        String nonce = md5(id + random.nextLong()).substring(0, 16), stamp = String.valueOf(now() / 1000);
        String sign = md5("appid=" + conf.getString("app_id") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + conf.getString("partner_id") + "&prepayid=" + id + "&timestamp=" + stamp + "&key=" + conf.getString("key"));
        return ok(new JSONObject().put("code", 200).put("parent_payment", new JSONObject()
                .put("appId", conf.getString("app_id")).put("partnerId", conf.getString("partner_id")).put("prepayId", id)
                .put("nonceStr", nonce).put("timeStamp", stamp).put("sign", sign.toUpperCase())));
    }

    /**
     * The pay platform's notice that an order was paid, applied once: a card adds its points to the
     * student of the parent's pad, a package adds a new package of that kind from today.
     */
    Reply payNotify(String orderId) throws Exception {
        JSONObject order = find("orders", "order_id", orderId);
        if (order == null) return fail(404, "订单不存在");
        if (order.optBoolean("paid")) return done("订单已支付");
        order.put("paid", true);
        JSONObject pad = find("pads", "pad_code", find("users", "user_id", order.getString("parent_id")).optString("pad_code"));
        if (pad == null) return done("支付成功");
        JSONObject st = pad.getJSONObject("student");
        if (order.getString("type").equals("1")) {
            int points = find("point_cards", "id", order.getString("type_id")).getInt("points");
            st.put("points", String.valueOf(Integer.parseInt(st.getString("points")) + points));
        } else {
            JSONObject pkg = pkg(order.getString("type_id"));
            JSONArray packages = db.getJSONArray("student_packages");
            packages.put(new JSONObject().put("id", String.valueOf(501 + packages.length())).put("student_id", st.getString("id"))
                    .put("package_id", pkg.getString("id")).put("start_days", 0).put("end_days", pkg.getInt("days"))
                    .put("total", pkg.getInt("tutoring_quantity")).put("used", 0));
        }
        return done("支付成功");
    }

    Reply subscription(String userId) throws Exception {
        JSONObject u = find("users", "user_id", userId);
        if (u == null) return fail(404, "用户不存在");
        JSONObject pad = find("pads", "pad_code", u.optString("pad_code"));
        String grade = pad == null ? "" : pad.getJSONObject("student").optString("grade_id");
        JSONArray out = new JSONArray();
        List<JSONObject> grades = list("grades");
        for (int i = 0; i < grades.size() && i < 3; i++) {
            JSONObject g = grades.get(i);
            out.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
                    .put("issel", g.getString("id").equals(grade) ? "1" : "0")
                    .put("subscription_list", g.getJSONArray("subscription_list")));
        }
        return ok(new JSONObject().put("code", 200).put("subscription", out));
    }

    Reply userIndex(String userId) throws Exception {
        JSONObject u = find("users", "user_id", userId);
        if (u == null) return fail(404, "用户不存在");
        JSONObject pad = find("pads", "pad_code", u.optString("pad_code"));
        if (pad == null) return fail(404, "未绑定平板");
        JSONObject st = pad.getJSONObject("student");
        LocalDate today = serverTime().toLocalDate();
        JSONArray subs = new JSONArray();
        for (JSONObject sp : list("student_packages")) {
            if (!sp.getString("student_id").equals(st.getString("id"))) continue;
            JSONObject pkg = pkg(sp.getString("package_id"));
            LocalDate end = today.plusDays(sp.getInt("end_days"));
            int total = sp.getInt("total"), used = sp.getInt("used");
            subs.put(new JSONObject().put("id", sp.getString("id"))
                    .put("available_tutoring_quantity", String.valueOf(total - used))
                    .put("description", pkg == null ? "" : pkg.getString("name"))
                    .put("description_text", pkg == null ? "" : pkg.getString("description"))
                    .put("start_date", today.plusDays(sp.getInt("start_days")).toString())
                    .put("expiration_date", end.toString())
                    .put("total_tutoring", String.valueOf(total))
                    .put("used_tutoring_quantity", String.valueOf(used))
                    .put("subscription_end", end.isBefore(today) ? "0" : "1"));
        }
        JSONObject row = new JSONObject().put("id", st.getString("id")).put("first_name", st.getString("first_name"))
                .put("portrait_url", PORTRAIT_URL + st.getString("id") + ".png").put("points", st.getString("points"))
                .put("subscription", subs);
        return ok(new JSONObject().put("code", 200).put("userindex", new JSONArray().put(row)));
    }

    Reply consumption(String studentId, String packageId, String page) throws Exception {
        JSONObject sp = find("student_packages", "id", packageId);
        if (sp == null || !sp.getString("student_id").equals(studentId)) return fail(404, "套餐不存在");
        int n;
        try {
            n = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1) return fail(400, "页码错误");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : list("consumption")) if (c.getString("sp").equals(packageId)) rows.add(c);
        rows.sort((a, b) -> a.optInt("days_ago") != b.optInt("days_ago")
                ? a.optInt("days_ago") - b.optInt("days_ago") : b.optString("id").compareTo(a.optString("id")));
        LocalDate today = serverTime().toLocalDate();
        JSONArray out = new JSONArray();
        for (int i = (n - 1) * 10; i < rows.size() && i < n * 10; i++) {
            JSONObject c = rows.get(i);
            out.put(new JSONObject().put("id", c.getString("id")).put("remark", c.optString("remark"))
                    .put("used_tutoring_quantity", String.valueOf(c.getInt("minutes")))
                    .put("tx_time", today.minusDays(c.getInt("days_ago")) + " 19:30:00"));
        }
        return ok(new JSONObject().put("code", 200).put("consumption", out));
    }

    Reply checkUser(Req r) throws Exception {
        if (r.p("username").isEmpty()) return fail(400, "请输入手机号");
        String exist = find("users", "username", r.p("username")) == null ? "0" : "1";
        return ok(new JSONObject().put("code", 200).put("exist", exist));
    }

    Reply sendCode(Req r) throws Exception {
        String phone = r.p("phone");
        if (phone.isEmpty()) return fail(400, "请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        texts.put(phone, code);
        System.out.println("[stub-sms] " + phone + " " + code);
        return done("验证码已发送");
    }

    /** Takes the code texted to the phone; true when it matches. */
    boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    Reply register(Req r) throws Exception {
        String name = r.p("username"), pw = r.p("password");
        if (name.isEmpty() || pw.isEmpty()) return fail(400, "手机号和密码不能为空");
        if (find("users", "username", name) != null) return fail(409, "该手机号已注册");
        if (!useCode(name, r.p("code"))) return fail(400, "验证码错误");
        int id = 0;
        for (JSONObject u : list("users")) id = Math.max(id, u.getInt("user_id"));
        String uid = String.valueOf(id + 1);
        db.getJSONArray("users").put(new JSONObject().put("user_id", uid).put("username", name).put("password", pw)
                .put("pad_code", "").put("image", "").put("sex", "").put("age", "").put("address", ""));
        return ok(new JSONObject().put("code", 200).put("msg", "注册成功").put("user_id", uid));
    }

    Reply forgetPassword(Req r) throws Exception {
        JSONObject u = find("users", "username", r.p("username"));
        if (u == null) return fail(404, "用户不存在");
        if (r.p("password").isEmpty()) return fail(400, "密码不能为空");
        if (!useCode(r.p("username"), r.p("code"))) return fail(400, "验证码错误");
        u.put("password", r.p("password"));
        return done("密码已重置");
    }

    Reply bindPad(Req r) throws Exception {
        JSONObject u = find("users", "user_id", r.p("user_id"));
        if (u == null) return fail(404, "用户不存在");
        if (find("pads", "pad_code", r.p("pad_code")) == null) return fail(404, "平板不存在");
        u.put("pad_code", r.p("pad_code"));
        return ok(new JSONObject().put("code", 200).put("msg", "绑定成功").put("pad_code", r.p("pad_code")));
    }

    // ---- stats, lock and icons (/controller/app/...) ----

    Reply controller(Req r) throws Exception {
        String call = r.seg(2);
        JSONObject param;
        try {
            param = new JSONObject(r.p("param"));
        } catch (Exception e) {
            return lockFail(400, "参数错误");
        }
        if (call.equals("getIcon")) {
            String module = param.optString("module");
            return app(module) == null ? lockFail(404, "应用不存在") : new Reply(200, "image/png", png(module));
        }
        String user = param.optString("user"), token = md5(user);
        String[] parts = {token, "SIGNATURE_SALT", "SIGNATURE_NONCE"};
        Arrays.sort(parts);
        if (!token.equals(r.p("token")) || !md5(String.join("", parts)).equals(r.p("signature"))) {
            return lockFail(403, "签名错误");
        }
        JSONObject pad = find("pads", "pad_code", user);
        if (pad == null) return lockFail(404, "设备不存在");
        switch (call) {
            case "getDurations": return durations(pad);
            case "getLockStatus": {
                JSONArray status = new JSONArray();
                for (JSONObject a : list(pad, "apps")) {
                    String icon = ICON_URL + URLEncoder.encode("{module:\"" + a.getString("module") + "\"}", UTF_8);
                    status.put(new JSONObject().put("icon", icon).put("id", a.getString("id"))
                            .put("module", a.getString("module")).put("name", a.getString("name"))
                            .put("status", a.getString("status")).put("user", user));
                }
                return ok(new JSONObject().put("errorCode", 200).put("ret", new JSONObject().put("status", status)));
            }
            case "lockApplication":
            case "unLockApplication": {
                JSONObject a = null;
                for (JSONObject x : list(pad, "apps")) if (x.getString("module").equals(param.optString("module"))) a = x;
                if (a == null) return lockFail(404, "应用不存在");
                a.put("status", call.equals("lockApplication") ? "lock" : "unlock");
                return ok(new JSONObject().put("errorCode", 200).put("errorMsg", "成功"));
            }
        }
        return lockFail(404, "接口不存在");
    }

    /** Usage summed per app over today, this week (from Monday) and this month, largest first. */
    Reply durations(JSONObject pad) throws Exception {
        String user = pad.getString("pad_code");
        LocalDate today = serverTime().toLocalDate();
        LocalDate[] from = {today, today.with(DayOfWeek.MONDAY), today.withDayOfMonth(1)};
        String[] names = {"day", "week", "month"};
        JSONObject ret = new JSONObject();
        for (int k = 0; k < 3; k++) {
            Map<String, Integer> sum = new LinkedHashMap<>();
            for (JSONObject u : list("usage")) {
                int ago = u.getInt("days_ago");
                if (u.getString("pad").equals(user) && ago >= 0 && !today.minusDays(ago).isBefore(from[k])) {
                    sum.merge(u.getString("module"), u.getInt("seconds"), Integer::sum);
                }
            }
            List<String> modules = new ArrayList<>(sum.keySet());
            modules.sort((a, b) -> sum.get(b) - sum.get(a));
            JSONArray rows = new JSONArray();
            for (String m : modules) {
                String id = "";
                for (JSONObject a : list(pad, "apps")) if (a.getString("module").equals(m)) id = a.getString("id");
                rows.put(new JSONObject().put("duration", String.valueOf(sum.get(m))).put("id", id).put("module", m)
                        .put("type", String.valueOf(k + 1)).put("user", user));
            }
            ret.put(names[k], rows);
        }
        return ok(new JSONObject().put("errorCode", 200).put("ret", ret));
    }

    // ---- test channel (/stub/...) ----

    Reply stub(Req r) throws Exception {
        switch (r.seg(1)) {
            case "reset":
                reset();
                return text(200, "reset");
            case "sms": {
                String code = texts.get(r.p("phone"));
                return code == null ? text(404, "no code") : text(200, code);
            }
            case "calls": {
                int n = 0;
                for (String c : calls) if (c.contains(r.p("path"))) n++;
                return text(200, String.valueOf(n));
            }
            case "state": {
                JSONObject u = find("users", "username", r.p("user"));
                return u == null ? fail(404, "用户不存在") : ok(u);
            }
        }
        return fail(404, "接口不存在");
    }

    Reply privacy() throws Exception {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>隐私政策</title>"
                + "</head><body><h1>隐私政策</h1>");
        JSONArray lines = db.getJSONArray("privacy");
        for (int i = 0; i < lines.length(); i++) html.append("<p>").append(lines.getString(i)).append("</p>");
        return new Reply(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(UTF_8));
    }

    // ---- state look-ups ----

    List<JSONObject> list(String name) throws Exception {
        return list(db, name);
    }

    static List<JSONObject> list(JSONObject in, String name) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = in.optJSONArray(name);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    JSONObject find(String name, String key, String value) throws Exception {
        for (JSONObject o : list(name)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    JSONObject pkg(String id) throws Exception {
        for (JSONObject g : list("grades")) for (JSONObject p : list(g, "subscription_list")) if (p.getString("id").equals(id)) return p;
        return null;
    }

    JSONObject app(String module) throws Exception {
        for (JSONObject pad : list("pads")) for (JSONObject a : list(pad, "apps")) if (a.getString("module").equals(module)) return a;
        return null;
    }

    JSONObject student(String id) throws Exception {
        for (JSONObject pad : list("pads")) if (pad.getJSONObject("student").getString("id").equals(id)) return pad;
        return null;
    }

    // ---- time, sign and answers ----

    long now() {
        return System.currentTimeMillis() + offsetMs;
    }

    LocalDateTime serverTime() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), ZONE);
    }

    /** The sign of the server's current hour: md5(md5("ParentClient" + yyyyMMddHH)) in GMT+08:00. */
    String sign() {
        return md5(md5("ParentClient" + DateTimeFormatter.ofPattern("yyyyMMddHH").format(serverTime())));
    }

    static String md5(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5Bytes(s)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    static byte[] md5Bytes(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 48x48 square of one colour taken from the key's MD5. */
    static byte[] png(String key) throws Exception {
        byte[] h = md5Bytes(key);
        int rgb = (h[0] & 0xff) << 16 | (h[1] & 0xff) << 8 | (h[2] & 0xff);
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static Reply ok(JSONObject o) {
        return new Reply(200, JSON, o.toString().getBytes(UTF_8));
    }

    static Reply done(String msg) throws Exception {
        return ok(new JSONObject().put("code", 200).put("msg", msg));
    }

    static Reply text(int status, String s) {
        return new Reply(status, TEXT, s.getBytes(UTF_8));
    }

    static Reply fail(int status, String msg) {
        return json(status, "{\"code\":" + status + ",\"msg\":" + JSONObject.quote(msg) + "}");
    }

    static Reply lockFail(int status, String msg) {
        return json(status, "{\"errorCode\":" + status + ",\"errorMsg\":" + JSONObject.quote(msg) + "}");
    }

    static Reply json(int status, String body) {
        return new Reply(status, JSON, body.getBytes(UTF_8));
    }
}
