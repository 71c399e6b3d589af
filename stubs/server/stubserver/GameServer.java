// Stand-in for the game's backend (the SDK's server at SDK_URL), for tests and local runs only:
// an in-memory server on 127.0.0.1 that decodes requests as ParamsGenerate encodes them and
// answers from what it was told before (accounts, sessions by cookie "sid", codes, orders), with a
// hand-written RFC 6455 pay websocket. Run: java stubserver.GameServer [httpPort [wsPort]].
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stands in for the game's HTTP backend and its pay websocket, keeping every account, session,
 * code, order, device, role and open socket in static in-memory maps that only live as long as the
 * JVM and are shared by every caller in it. Each HTTP request is turned into fields by params,
 * which decrypts or reads as-is the JSON "data" field. It is tied to a session by its sid cookie,
 * then answered under the class lock by page for plain GETs or by answer, which dispatches on the
 * path. The /test/ paths read the last code and captcha, change settings, add money and mark an
 * order paid, which pushes a message to that user's open websockets.
 */
public class GameServer {
    /** The client key: the app's string yx_unicorn_client_id (-Dyx.client_id overrides it). */
    static final String KEY = System.getProperty("yx.client_id", "yxunicornclient1");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Random RANDOM = new Random();
    static HttpServer http;

    static class User {
        String name, password, token = "", phone = "", idCard = "", openid = "", nickName = "", headimgurl = "";
        double money;
    }

    static class Session {
        String id, user, captcha, resetUser;
    }

    static class Order {
        String id, user, price, product, ext;
        boolean paid;
    }

    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final Map<String, Object> devices = new HashMap<>();
    static final List<Map<String, String>> roles = new ArrayList<>();
    static final Map<String, List<OutputStream>> sockets = new HashMap<>();
    /** What the config, notice, pay switch and login answers carry; POST /test/settings changes it. */
    static final Map<String, String> settings = new LinkedHashMap<>();
    static String lastCaptcha = "";

    static {
        String[] defaults = {"gm_phone", "400-800-1234", "gm_qq", "800012345", "gm_qq_group", "123456789", "gm_qq_group_key", "stand-in-key",
                "version_code", "1", "update_switch", "0", "download_url", "", "pay_type", "1", "IsShowIdcard", "0", "IsShowPhone", "0",
                "Force_adult_verify", "0", "notice_type", "0", "notice", "", "notice_link", "", "native_status", "1"};
        for (int i = 0; i < defaults.length; i += 2) {
            settings.put(defaults[i], defaults[i + 1]);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? Integer.parseInt(args[1]) : 9037);
    }

    /** Starts both servers once and returns when they listen; later calls do nothing. */
    public static synchronized void start(int httpPort, int wsPort) throws IOException {
        if (http != null) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ServerSocket ws;
        try {
            ws = new ServerSocket(wsPort, 50, loopback);
        } catch (java.net.BindException e) {
            log("port " + wsPort + " in use: the server started by .ci/run or the start command answers");
            return;
        }
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", GameServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = ws.accept();
                    new Thread(() -> websocket(socket)).start();
                }
            } catch (IOException ignored) {
            }
        }, "game-server-ws");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on http " + httpPort + ", websocket " + wsPort);
    }

    static void log(String line) {
        System.out.println("[game-server] " + line);
    }

    static void handle(HttpExchange ex) throws IOException {
        Object answer;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            log(ex.getRequestMethod() + " " + path + " " + p);
            Session s = session(ex);
            synchronized (GameServer.class) {
                boolean page = "GET".equals(ex.getRequestMethod()) && !path.startsWith("/test/") && !path.equals("/index/captcha");
                answer = page ? page(path, p) : answer(ex, path, p, s);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail("server error: " + e);
        }
        if (answer instanceof byte[]) {
            send(ex, "image/png", (byte[]) answer);
        } else if (answer instanceof String) {
            send(ex, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
        } else {
            log("  -> " + GSON.toJson(answer));
            send(ex, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Object answer(HttpExchange ex, String path, Map<String, String> p, Session s) throws Exception {
        User u = s.user == null ? null : users.get(s.user);
        User named = users.get(p.getOrDefault("username", ""));
        switch (path) {
            case "/sdk/config": {
                Map<String, Object> config = json("status", 0, "msg", "ok");
                config.putAll(settings);
                return config;
            }
            case "/sdk/device_active": {
                boolean first = devices.put(p.get("device_id"), p) == null;
                return json("status", 0, "msg", first ? "设备已激活" : "设备已激活过", "first_active", first ? 1 : 0);
            }
            case "/login":
                return login(ex, s, named, p);
            case "/register":
                return register(ex, s, p);
            case "/login/openid/!/type/cellphone":
                return "1".equals(p.get("step")) ? sendCode(p.get("phone")) : phoneLogin(ex, s, p.getOrDefault("username", ""), p.get("captcha"));
            case "/sdk/valid_user":
                for (User each : users.values()) {
                    if (!each.token.isEmpty() && each.token.equals(p.get("token"))) {
                        return json("status", 0, "msg", "有效用户", "username", each.name);
                    }
                }
                return fail("用户无效");
            case "/sdk/enter_game":
                roles.add(p);
                return json("status", 0, "msg", "角色信息已记录");
            case "/sdk/yapsw":
                return json("status", 0, "msg", "ok", "type", Integer.parseInt(settings.get("pay_type")));
            case "/pay/order/submit":
            case "/game/combine_sdk/pay":
                u = u != null ? u : named;
                return u == null ? fail("请先登录") : order(ex, u, p);
            case "/pay/order/sdk_query": {
                Order o = orders.get(p.get("order_id"));
                return o == null ? fail("订单不存在")
                        : json("status", o.paid ? 0 : 1, "msg", o.paid ? "已支付" : "未支付", "orderid", o.id, "money", o.price, "productname", o.product);
            }
            case "/form/item/get/model/game_announcement": {
                long now = System.currentTimeMillis() / 1000;
                int type = Integer.parseInt(settings.get("notice_type"));
                return json("status", 0, "data", json("status", type > 0 ? 1 : 0, "start_time", now - 60, "end_time", now + 3600,
                        "type", type, "notice", settings.get("notice"), "link", settings.get("notice_link")));
            }
            case "/user/center/check_wechat":
                return named == null ? fail("用户不存在") : wechat(named, p);
            case "/game_wx/pay_pack/user_cash":
                return named == null ? fail("用户不存在") : cash(named, p);
            case "/user/center/cellphone":
                return u == null ? fail("请先登录") : bindPhone(u, p);
            case "/user/center/edit_pass":
                if (u == null || !u.password.equals(p.get("old_password"))) {
                    return fail(u == null ? "请先登录" : "原密码错误");
                }
                u.password = p.get("password");
                return json("status", 0, "msg", "密码修改成功");
            case "/user/center/get_pass":
                return named == null ? fail("账号不存在") : getPass(s, named, p);
            case "/user/center/certification":
                return u == null ? fail("请先登录") : certify(u, p);
            case "/user/center/check_adult": {
                if (u == null || u.idCard.isEmpty()) {
                    return json("status", -1, "msg", u == null ? "请先登录" : "未实名认证", "is_adult", 0, "age", 0);
                }
                int age = age(u.idCard);
                return json("status", 0, "msg", age >= 18 ? "已成年" : "未成年", "is_adult", age >= 18 ? 1 : 0, "age", age);
            }
            case "/index/captcha":
                return captcha(s);
            case "/game/combine_sdk/login":
                return u != null ? loggedIn(ex, s, u, "验证通过") : fail("登录验证失败,请重新登录");
            case "/test/mark_paid": {
                Order o = orders.get(p.get("order_id"));
                if (o == null) {
                    return fail("订单不存在");
                }
                o.paid = true;
                push(o.user, GSON.toJson(json("status", 1, "order_id", o.id, "send", true, "money", o.price, "product_name", o.product, "username", o.user)));
                return json("status", 0, "msg", "已标记支付", "order_id", o.id);
            }
            case "/test/last_code":
                return json("status", 0, "phone", p.get("phone"), "code", codes.getOrDefault(p.get("phone"), ""));
            case "/test/last_captcha":
                return json("status", 0, "captcha", lastCaptcha);
            case "/test/settings":
                settings.putAll(p);
                return json("status", 0, "data", settings);
            case "/test/add_money":
                if (named == null) {
                    return fail("用户不存在");
                }
                named.money += Double.parseDouble(p.get("money"));
                return json("status", 0, "money", named.money);
            case "/test/state":
                return json("status", 0, "users", users.keySet(), "orders", orders.values(), "roles", roles, "devices", devices.keySet());
            default:
                return fail("unknown path " + path);
        }
    }

    /** By password, or with no password by the token of the last login. */
    static Object login(HttpExchange ex, Session s, User u, Map<String, String> p) {
        String password = p.getOrDefault("password", "");
        if (u == null) {
            return json("status", -2, "msg", p.getOrDefault("username", "").isEmpty() ? "请输入账号" : "账号不存在");
        } else if (password.isEmpty() && (u.token.isEmpty() || !u.token.equals(p.get("token")))) {
            return json("status", -1, "msg", "账号信息已过期,请重新输入密码进行登陆");
        } else if (!password.isEmpty() && !u.password.equals(password)) {
            return json("status", -5, "msg", "密码错误,请重新输入");
        }
        return loggedIn(ex, s, u, "登录成功");
    }

    /** With no username the server names the account (guest registration). */
    static Object register(HttpExchange ex, Session s, Map<String, String> p) {
        String name = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
        while (name.isEmpty() || p.getOrDefault("username", "").isEmpty() && users.containsKey(name)) {
            name = "yx" + (100000 + RANDOM.nextInt(900000));
        }
        if (users.containsKey(name)) {
            return json("status", -3, "msg", "该账号已被注册");
        } else if (name.length() < 4 || password.length() < 6) {
            return json("status", -4, "msg", "账号至少4位,密码至少6位");
        }
        User u = new User();
        u.name = name;
        u.password = password;
        users.put(name, u);
        return loggedIn(ex, s, u, "注册成功");
    }

    /** The phone's code logs in the account bound to it, or a new account named by the phone. */
    static Object phoneLogin(HttpExchange ex, Session s, String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return json("status", -2, "msg", "验证码错误");
        }
        codes.remove(phone);
        User u = users.values().stream().filter(each -> phone.equals(each.phone)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.name = phone;
            u.password = UUID.randomUUID().toString();
            u.phone = phone;
            users.put(phone, u);
        }
        return loggedIn(ex, s, u, "登录成功");
    }

    static Object loggedIn(HttpExchange ex, Session s, User u, String msg) {
        s.user = u.name;
        u.token = UUID.randomUUID().toString().replace("-", "");
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String phone = u.phone.length() >= 7 ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.phone;
        return json("status", 0, "msg", msg, "session_id", s.id, "timestamp", System.currentTimeMillis() / 1000,
                "user", json("username", u.name, "token", u.token, "phone", phone, "id_card", u.idCard,
                        "IsShowIdcard", settings.get("IsShowIdcard"), "IsShowPhone", settings.get("IsShowPhone"),
                        "Force_adult_verify", settings.get("Force_adult_verify"), "ws_host", host));
    }

    static Object sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        codes.put(phone, code);
        log("code for " + phone + ": " + code);
        return json("status", 0, "msg", "验证码已发送");
    }

    static Object bindPhone(User u, Map<String, String> p) {
        String phone = p.getOrDefault("binding_phone", "");
        if ("1".equals(p.get("step"))) {
            return sendCode(phone);
        } else if (!p.getOrDefault("binding_code", "").equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        codes.remove(phone);
        u.phone = phone;
        return json("status", 0, "msg", "手机绑定成功");
    }

    /** Step 0 answers the picture, 1 sends a code to the bound phone, 2 sets the new password. */
    static Object getPass(Session s, User u, Map<String, String> p) {
        String step = p.getOrDefault("step", "");
        if (step.equals("0")) {
            boolean right = s.captcha != null && s.captcha.equals(p.get("captcha"));
            s.captcha = null;
            if (!right || u.phone.isEmpty()) {
                return fail(right ? "该账号未绑定手机,请联系客服" : "图片答案错误");
            }
            s.resetUser = u.name;
            return json("status", 0, "msg", "验证通过");
        } else if (!u.name.equals(s.resetUser)) {
            return fail("请先回答图片中的问题");
        } else if (step.equals("1")) {
            return sendCode(u.phone);
        } else if (!p.getOrDefault("code", "").equals(codes.get(u.phone)) || p.getOrDefault("password", "").length() < 6) {
            return fail(p.getOrDefault("password", "").length() < 6 ? "密码至少6位" : "验证码错误");
        }
        codes.remove(u.phone);
        s.resetUser = null;
        u.password = p.get("password");
        u.token = "";
        return json("status", 0, "msg", "密码已重置,请使用新密码登录");
    }

    static Object certify(User u, Map<String, String> p) {
        String id = p.getOrDefault("bd_idcard", "").toUpperCase(), name = p.getOrDefault("bd_name", "");
        if (name.isEmpty() || age(id) < 0) {
            return fail("姓名或身份证号码有误");
        }
        u.idCard = id;
        return json("status", 0, "msg", "实名认证成功");
    }

    /** Age from an 18-character resident ID with a valid check digit, or -1. */
    static int age(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return -1;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return "10X98765432".charAt(sum % 11) == id.charAt(17) ? Period.between(birth, LocalDate.now()).getYears() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    static Object wechat(User u, Map<String, String> p) {
        boolean bind = "bind".equals(p.get("type"));
        if (bind) {
            u.openid = p.getOrDefault("wechat_openid", "");
            u.nickName = p.getOrDefault("nickName", "");
            u.headimgurl = p.getOrDefault("headimgurl", "");
        }
        return json("status", 0, "msg", bind ? "微信绑定成功" : "ok", "money", String.format("%.2f", u.money),
                "wechat_openid", u.openid, "nickName", u.nickName, "headimgurl", u.headimgurl);
    }

    static Object cash(User u, Map<String, String> p) {
        double amount = Double.parseDouble(p.getOrDefault("money", "0"));
        if (amount <= 0 || amount > u.money) {
            return json("status", -1, "msg", amount <= 0 ? "请输入提现金额" : "提现金额超出余额", "money", String.format("%.2f", u.money));
        }
        u.money -= amount;
        return json("status", 0, "msg", "提现申请已提交", "money", String.format("%.2f", u.money));
    }

    static Object order(HttpExchange ex, User u, Map<String, String> p) {
        Order o = new Order();
        o.id = "YX" + System.currentTimeMillis() + (orders.size() + 1);
        o.user = u.name;
        o.price = p.getOrDefault("money", "0");
        o.product = p.getOrDefault("product_name", "");
        o.ext = p.getOrDefault("ext", "");
        orders.put(o.id, o);
        log("order " + o.id + " for " + u.name + ": " + o.price + " " + o.product);
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/pay/order/page?order_id=" + o.id;
        return json("status", 0, "msg", "订单已创建", "orderid", o.id, "money", o.price, "productid", p.getOrDefault("product_id", ""),
                "productname", o.product, "extendInfo", o.ext, "account", u.name, "pay_url", url);
    }

    /** A picture asking a sum; the answer is kept for the session's get_pass step 0. */
    static byte[] captcha(Session s) throws IOException {
        int a = 1 + RANDOM.nextInt(9), b = 1 + RANDOM.nextInt(9);
        s.captcha = lastCaptcha = String.valueOf(a + b);
        log("captcha " + a + "+" + b + "=" + s.captcha);
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        int[][] segments = {{3, 2, 14, 3}, {17, 4, 3, 15}, {17, 21, 3, 15}, {3, 35, 14, 3}, {0, 21, 3, 15}, {0, 4, 3, 15}, {3, 19, 14, 3}};
        int[] bits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; i < 7; i++) {
            int[] r = segments[i];
            if ((bits[a] >> i & 1) == 1) {
                g.fillRect(8 + r[0], r[1], r[2], r[3]);
            }
            if ((bits[b] >> i & 1) == 1) {
                g.fillRect(56 + r[0], r[1], r[2], r[3]);
            }
        }
        g.fillRect(34, 19, 14, 3);
        g.fillRect(40, 13, 3, 15);
        g.fillRect(84, 14, 14, 3);
        g.fillRect(84, 23, 14, 3);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Any other GET: the game page, which tells the shell once its handler is ready; the H5 login
     * page, which hands its /login answer to the SDK's spsdk; or a small page naming its path.
     */
    static String page(String path, Map<String, String> p) {
        Order o = orders.get(p.getOrDefault("order_id", ""));
        String body = path.startsWith("/game/") ? "<h1>Unicorn H5</h1><p id=\"state\">waiting for login</p><script>"
                + "function loginSuccess(data){document.getElementById('state').innerText='logged in: '+data;return 'ok';}_dsb.dsinit();</script>"
                : path.equals("/login") ? "<form id=\"f\"><input name=\"username\" placeholder=\"账号\"><input name=\"password\" type=\"password\" placeholder=\"密码\">"
                + "<button>登录</button></form><script>document.getElementById('f').onsubmit=function(e){e.preventDefault();"
                + "fetch('/login',{method:'POST',body:new URLSearchParams(new FormData(this))}).then(function(r){return r.text();}).then(function(t){spsdk.login(t);});};</script>"
                : o != null ? "<p>order " + o.id + ": " + o.product + " " + o.price + " (" + (o.paid ? "paid" : "unpaid") + ")</p>"
                : "<p>stand-in page for " + path + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body>" + body + "</body></html>";
    }

    static Map<String, Object> json(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Map<String, Object> fail(String msg) {
        return json("status", -1, "msg", msg);
    }

    /** The request's session by its "sid" cookie; a request without one gets a new session. */
    static Session session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie"), sid = null;
        for (String part : cookie == null ? new String[0] : cookie.split(";\\s*")) {
            sid = part.startsWith("sid=") ? part.substring(4) : sid;
        }
        synchronized (GameServer.class) {
            Session s = sessions.get(sid);
            if (s == null) {
                s = new Session();
                s.id = UUID.randomUUID().toString().replace("-", "");
                sessions.put(s.id, s);
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + s.id + "; Path=/");
            }
            return s;
        }
    }

    /** Query and form fields, with the "data" field decoded into its own fields. */
    static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String data = p.remove("data");
        if (data != null) {
            String json = data.trim().startsWith("{") ? data : decrypt(data);
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        return p;
    }

    static void form(String text, Map<String, String> p) {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec("1234567890123456".getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** One pay websocket: handshake, kept under the session's user, then frames read until close. */
    static void websocket(Socket socket) {
        String user = null;
        OutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            String line = readLine(in), target = line.split(" ")[1], key = "";
            while (!(line = readLine(in)).isEmpty()) {
                key = line.toLowerCase().startsWith("sec-websocket-key:") ? line.substring(18).trim() : key;
            }
            byte[] sha = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + Base64.getEncoder().encodeToString(sha) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            Map<String, String> q = new HashMap<>();
            form(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "", q);
            synchronized (GameServer.class) {
                Session s = sessions.get(q.get("session_id"));
                user = s == null ? null : s.user;
                sockets.computeIfAbsent(user, k -> new ArrayList<>()).add(out);
            }
            log("websocket open for " + user + ": " + target);
            int opcode = 0;
            // Incoming frames are read only for their length and then dropped, without unmasking,
            // and the loop ends at a close frame. A text message from the client is ignored, and a
            // ping gets no pong, though RFC 6455 asks a server to answer each ping.
            while (opcode != 8) {
                opcode = in.readUnsignedByte() & 0x0F;
                long length = in.readUnsignedByte() & 0x7F;
                length = length == 126 ? in.readUnsignedShort() : length == 127 ? in.readLong() : length;
                in.readFully(new byte[4 + (int) length]);
            }
            frame(out, 0x88, new byte[0]);
        } catch (Exception e) {
            log("websocket of " + user + " ended: " + e);
        } finally {
            synchronized (GameServer.class) {
                sockets.getOrDefault(user, new ArrayList<>()).remove(out);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("closed during handshake");
            }
            line.append(c == '\r' ? "" : (char) c);
        }
        return line.toString();
    }

    /** Sends text to every pay websocket of the user. */
    static void push(String user, String text) {
        log("websocket push to " + user + ": " + text);
        for (OutputStream out : sockets.getOrDefault(user, new ArrayList<>())) {
            try {
                frame(out, 0x81, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                log("websocket push failed: " + e);
            }
        }
    }

    static void frame(OutputStream out, int first, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(first);
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(new byte[]{126, (byte) (payload.length >> 8), (byte) payload.length});
            }
            out.write(payload);
            out.flush();
        }
    }
}
