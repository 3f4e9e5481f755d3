/*
 * Stand-in for the VPN provider's API server, which cannot be had: every /api/... path the app
 * sends through org.mivenia.xspeed.api.ApiUtil (form-encoded POST, plain JSON answers
 * {"status":0|error,"msg":...,"data":{...}} as ApiUtil.parseResult reads them), plus the GET
 * pages /api/faq.html, /api/speedTest.file and the pay page its orders point at. State lives in
 * memory and every answer is computed from the request. Billing answers unpaid: only a test's own
 * markPaid call pays an order. Trial and VIP expiry are enforced (acquire answers -11).
 * Start: java -cp <classes and gson> stub.ApiServer PORT
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    // ---- catalogue: the server's data ----

    /** location, country (a flag the app has), name, nameLocale */
    static final String[][] LOCATIONS = {
        {"hk01", "hk", "香港01", "Hong Kong 01"},
        {"jp01", "jp", "日本东京", "Tokyo"},
        {"sgp01", "sgp", "新加坡", "Singapore"},
        {"tw01", "tw", "台湾台北", "Taipei"},
        {"us01", "us", "美国洛杉矶", "Los Angeles"},
        {"uk01", "uk", "英国伦敦", "London"},
    };
    /** gateways per location (all on this machine, IKE port = this server's port, which the engine stand-in connects to), then one relay */
    static final int GATEWAYS_PER_LOCATION = 2;

    /** id, name, day, price, priceNew, priceOld, priceUsd, special, desc */
    static final Object[][] PRODUCTS = {
        {"vip30", "月卡", 30, 30.0, "¥30", "¥45", 4.99, false, "30天会员，全部线路"},
        {"vip90", "季卡", 90, 78.0, "¥78", "¥135", 11.99, false, "90天会员，全部线路"},
        {"vip365", "年卡", 365, 268.0, "¥268", "¥540", 39.99, true, "365天会员，全部线路，最划算"},
    };

    /** payMethod, name, requireConfirm, msg, extra */
    static final Object[][] PAYMENT_CONFIGS = {
        {"wx", "微信支付", false, "", ""},
        {"alipay", "支付宝", true, "确认支付{price}元购买{product}？", ""},
        {"wx_native", "微信客户端支付", false, "", ""},
        {"alipay_native", "支付宝客户端支付", false, "", ""},
        {"pp", "PayPal", false, "", ""},
    };

    /** charge path, order type (how H5PaymentActivity opens payUrl), tip */
    static final String[][] CHARGES = {
        {"/api/payment/wxH5Charge.json", "webview", "请在页面中完成微信支付"},
        {"/api/payment/aliPayH5Charge.json", "h5", "请完成支付宝支付后点击完成"},
        {"/api/payment/ppH5Charge.json", "link", "请在浏览器中完成PayPal支付"},
        {"/api/payment/nativeWxCharge.json", "native", ""},
        {"/api/payment/nativeAliPayCharge.json", "native", ""},
    };

    static final int LATEST_VERSION = 1;
    static final String LATEST_VERSION_NAME = "1.0";
    static final String NOTICE = "欢迎使用，新用户可免费试用60分钟";
    static final String TS_COUNTRY = "cn";
    static final String TS_CONTENT = "提示：节假日期间线路繁忙，请优先选择测速最快的线路";
    static final long TS_UPDATE_TIME = 1704067200000L;
    static final long TRIAL_SECONDS = 3600;
    static final int SPEED_TEST_BYTES = 256 * 1024;

    static final int ERROR = 1;
    static final int VIP_EXPIRED = -11;

    // ---- state ----

    static final class User {
        String username, token, channel;
        long trialEnd, vipEnd;
        List<Map<String, Object>> renewLogs = new ArrayList<>();
    }

    static final class Message {
        int id;
        boolean fromUser;
        String content;
        long time;
    }

    static final class Ticket {
        int id;
        String username, content, log;
        long time;
        boolean viewed = true;
        List<Message> replies = new ArrayList<>();
    }

    static final class Order {
        String orderNo, username, path, type;
        Object[] product;
        boolean paid;
    }

    /**
     * Users, tickets and orders live only in these maps, unlike the provider's server. A restart
     * forgets them, so a token the app kept is then refused by answer() as an expired login.
     */
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private int nextId = 1;
    private int orderSeq = 0;
    private final String certificate = makeCertificate("ApiServer stand-in gateway CA");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService executor;

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        // Only the loopback address is bound, so only this machine can reach it, whereas the app
        // reaches the provider's server over the network. Port 0 lets the system pick a free port,
        // which port() then reports.
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ApiServer listening on http://127.0.0.1:" + s.port());
    }

    /** The payment provider's notice for this order: VIP days are added and the renewal logged. */
    public synchronized void markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) throw new IllegalArgumentException("no order " + orderNo);
        if (o.paid) return;
        o.paid = true;
        User u = users.get(o.username);
        long now = System.currentTimeMillis();
        u.vipEnd = Math.max(now, u.vipEnd) + (Integer) o.product[2] * 86400000L;
        Map<String, Object> log = map("type", 1, "desc", "购买" + o.product[1], "cost", o.product[4],
                "duration", o.product[2], "createTime", format("yyyy-MM-dd HH:mm:ss", now), "paymentId", o.orderNo);
        u.renewLogs.add(0, log);
    }

    /** A reply from support: the ticket becomes unread for its user. */
    public synchronized void addSupportReply(int ticketId, String content) {
        Ticket t = tickets.get(ticketId);
        if (t == null) throw new IllegalArgumentException("no ticket " + ticketId);
        t.replies.add(message(false, content));
        t.viewed = false;
    }

    /** Ends the user's trial and VIP time. */
    public synchronized void expireUser(String username) {
        User u = users.get(username);
        if (u == null) throw new IllegalArgumentException("no user " + username);
        long past = System.currentTimeMillis() - 1;
        u.trialEnd = Math.min(u.trialEnd, past);
        u.vipEnd = Math.min(u.vipEnd, past);
    }

    /** The last form params received on the path, or null if none came. */
    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            synchronized (this) {
                lastParams.put(path, Collections.unmodifiableMap(p));
            }
            if (path.equals("/api/speedTest.file")) {
                byte[] body = new byte[SPEED_TEST_BYTES];
                random.nextBytes(body);
                send(ex, 200, "application/octet-stream", body);
            } else if (path.equals("/api/faq.html")) {
                send(ex, 200, "text/html; charset=utf-8", faqPage().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/payment/page.html")) {
                String page = payPage(p.get("orderNo"));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "订单不存在" : page).getBytes(StandardCharsets.UTF_8));
            } else {
                String json = gson.toJson(answer(path, p, ex.getRemoteAddress().getAddress().getHostAddress()));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, Object> answer(String path, Map<String, String> p, String clientAddress) {
        if (path.equals("/api/autoRegister.json")) return autoRegister(p);
        if (path.equals("/api/tsSetting.json")) return tsSetting(p);
        User u = users.get(p.get("username"));
        if (u == null || !u.token.equals(p.get("token"))) return error(ERROR, "登录已失效，请重新登录");
        for (String[] charge : CHARGES) {
            if (charge[0].equals(path)) return charge(u, charge, p);
        }
        switch (path) {
            case "/api/locations.json": return ok(appConfig(u));
            case "/api/v2/acquire.json": return acquire(u, p, clientAddress);
            case "/api/speedTestData.json": return ok(speedTestData());
            case "/api/setConnectStat.json": return ok(userJson(u));
            case "/api/ticket/listTicket.json": return ok(ticketList(u));
            case "/api/ticket/new.json": return newTicket(u, p);
            case "/api/ticket/ticketDetail.json": return ticketDetail(u, p);
            case "/api/ticket/reply.json": return reply(u, p);
            case "/api/ticket/setViewed.json": return setViewed(u, p);
            case "/api/payment/androidPaymentCheck.json": return paymentCheck(u, p);
            case "/api/payment/vipRenewLog.json": return ok(map("vipRenewLogs", u.renewLogs));
            case "/api/vipRecover.json": return vipRecover(p);
            default: return error(ERROR, "接口不存在");
        }
    }

    // ---- users ----

    private Map<String, Object> autoRegister(Map<String, String> p) {
        String username = p.get("username");
        String deviceId = p.get("deviceId");
        if (username == null || username.isEmpty() || deviceId == null) return error(ERROR, "注册信息不完整");
        if (!md5Hex(username + deviceId).equalsIgnoreCase(p.get("secret"))) return error(ERROR, "注册校验失败");
        User u = users.get(username);
        if (u == null) {
            u = new User();
            u.username = username;
            u.token = UUID.randomUUID().toString().replace("-", "");
            u.channel = p.get("channel");
            u.trialEnd = System.currentTimeMillis() + TRIAL_SECONDS * 1000;
            users.put(username, u);
        }
        return ok(userJson(u));
    }

    private Map<String, Object> userJson(User u) {
        long now = System.currentTimeMillis();
        boolean trial = u.vipEnd <= now && u.trialEnd > now;
        int unviewed = 0;
        for (Ticket t : tickets.values()) {
            if (t.username.equals(u.username) && !t.viewed) unviewed++;
        }
        long end = Math.max(u.trialEnd, u.vipEnd);
        return map("username", u.username, "token", u.token, "status", 0,
                "vipEndTimeStr", format("yyyy-MM-dd HH:mm", end), "expireTimeLocal", end, "unViewedTicketCount", unviewed,
                "trial", trial, "trialTime", trial ? (u.trialEnd - now) / 1000 : 0, "channel", u.channel);
    }

    // ---- config, nodes, speed test ----

    private String self() {
        return "127.0.0.1:" + port();
    }

    private Map<String, Object> appConfig(User u) {
        List<Object> products = new ArrayList<>();
        for (Object[] r : PRODUCTS) {
            products.add(map("id", r[0], "name", r[1], "day", r[2], "price", r[3], "priceNew", r[4],
                    "priceOld", r[5], "priceUsd", r[6], "special", r[7], "desc", r[8]));
        }
        List<Object> payments = new ArrayList<>();
        for (Object[] r : PAYMENT_CONFIGS) {
            payments.add(map("payMethod", r[0], "name", r[1], "requireConfirm", r[2], "msg", r[3], "extra", r[4]));
        }
        Map<String, Object> version = map("platform", "android", "version", LATEST_VERSION,
                "versionName", LATEST_VERSION_NAME, "url", "http://" + self() + "/download/app.apk", "desc", "");
        return map("user", userJson(u), "locations", locations(), "products", products,
                "paymentConfigs", payments, "version", version, "showPurchase", true, "fakeMode", false,
                "notice", NOTICE, "preferGw", self());
    }

    private List<Object> locations() {
        List<Object> list = new ArrayList<>();
        for (String[] l : LOCATIONS) {
            list.add(map("location", l[0], "country", l[1], "name", l[2], "nameLocale", l[3]));
        }
        return list;
    }

    private Map<String, Object> gateway() {
        return map("address", "127.0.0.1", "certificate", certificate, "ikePort", port(),
                "speedTestAddress", "http://" + self() + "/api/speedTest.file", "apiGateway", self());
    }

    private Map<String, Object> acquire(User u, Map<String, String> p, String clientAddress) {
        boolean known = false;
        for (String[] l : LOCATIONS) {
            known |= l[0].equals(p.get("location"));
        }
        if (!known) return error(ERROR, "线路不存在，请重新选择");
        long now = System.currentTimeMillis();
        if (u.vipEnd <= now && u.trialEnd <= now) return error(VIP_EXPIRED, "会员已过期，请续费");
        List<Object> gateways = new ArrayList<>();
        for (int i = 0; i < GATEWAYS_PER_LOCATION; i++) {
            gateways.add(gateway());
        }
        return ok(map("geo", clientAddress, "user", userJson(u),
                "gateways", gateways, "relayGateways", Collections.singletonList(gateway())));
    }

    private Map<String, Object> speedTestData() {
        List<Object> list = new ArrayList<>();
        for (Object location : locations()) {
            list.add(map("location", location, "gateways", Collections.singletonList(map("address", self()))));
        }
        return map("speedTest", list);
    }

    private Map<String, Object> tsSetting(Map<String, String> p) {
        long since;
        try {
            since = Long.parseLong(p.get("updateTime"));
        } catch (RuntimeException e) {
            return error(ERROR, "参数错误");
        }
        if (TS_UPDATE_TIME <= since) return ok(map("updateTime", since));
        return ok(map("country", TS_COUNTRY, "content", TS_CONTENT, "updateTime", TS_UPDATE_TIME));
    }

    // ---- tickets ----

    private Message message(boolean fromUser, String content) {
        Message m = new Message();
        m.id = nextId++;
        m.fromUser = fromUser;
        m.content = content;
        m.time = System.currentTimeMillis();
        return m;
    }

    private Map<String, Object> ticketList(User u) {
        List<Object> list = new ArrayList<>();
        for (Ticket t : tickets.values()) {
            if (t.username.equals(u.username)) {
                list.add(0, map("id", t.id, "isTicket", true, "fromUser", true, "content", t.content,
                        "viewed", t.viewed, "createTimeMills", t.time));
            }
        }
        return map("tickets", list);
    }

    private Ticket ticket(User u, Map<String, String> p) {
        try {
            Ticket t = tickets.get(Integer.parseInt(p.get("ticketId")));
            return t != null && t.username.equals(u.username) ? t : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Map<String, Object> thread(Ticket t) {
        List<Object> list = new ArrayList<>();
        list.add(map("id", t.id, "isTicket", true, "fromUser", true, "content", t.content,
                "viewed", t.viewed, "createTimeMills", t.time));
        for (Message m : t.replies) {
            list.add(map("id", m.id, "isTicket", false, "fromUser", m.fromUser, "content", m.content,
                    "viewed", true, "createTimeMills", m.time));
        }
        return map("tickets", list);
    }

    private Map<String, Object> newTicket(User u, Map<String, String> p) {
        String content = p.get("content");
        if (content == null || content.trim().isEmpty()) return error(ERROR, "内容不能为空");
        Ticket t = new Ticket();
        t.id = nextId++;
        t.username = u.username;
        t.content = content;
        t.log = p.get("log");
        t.time = System.currentTimeMillis();
        tickets.put(t.id, t);
        return ok(ticketList(u));
    }

    private Map<String, Object> ticketDetail(User u, Map<String, String> p) {
        Ticket t = ticket(u, p);
        return t == null ? error(ERROR, "工单不存在") : ok(thread(t));
    }

    private Map<String, Object> reply(User u, Map<String, String> p) {
        Ticket t = ticket(u, p);
        if (t == null) return error(ERROR, "工单不存在");
        String content = p.get("content");
        if (content == null || content.trim().isEmpty()) return error(ERROR, "内容不能为空");
        t.replies.add(message(true, content));
        return ok(thread(t));
    }

    private Map<String, Object> setViewed(User u, Map<String, String> p) {
        Ticket t = ticket(u, p);
        if (t == null) return error(ERROR, "工单不存在");
        t.viewed = true;
        return ok(userJson(u));
    }

    // ---- payments (billing: unpaid unless markPaid was called) ----

    private Map<String, Object> charge(User u, String[] charge, Map<String, String> p) {
        Object[] product = null;
        for (Object[] r : PRODUCTS) {
            if (r[0].equals(p.get("productId"))) product = r;
        }
        if (product == null) return error(ERROR, "商品不存在");
        Order o = new Order();
        o.orderNo = format("yyyyMMddHHmmss", System.currentTimeMillis()) + String.format("%04d", ++orderSeq);
        o.username = u.username;
        o.path = charge[0];
        o.type = charge[1];
        o.product = product;
        orders.put(o.orderNo, o);
        String payUrl;
        if (o.path.endsWith("nativeWxCharge.json")) {
            payUrl = "wx" + o.orderNo;
        } else if (o.path.endsWith("nativeAliPayCharge.json")) {
            payUrl = "out_trade_no=" + o.orderNo + "&subject=" + product[1] + "&total_amount=" + product[3];
        } else {
            payUrl = "http://" + self() + "/api/payment/page.html?orderNo=" + o.orderNo;
        }
        return ok(map("orderNo", o.orderNo, "payUrl", payUrl, "type", charge[1], "tip", charge[2],
                "referer", "http://" + self() + "/"));
    }

    private Map<String, Object> paymentCheck(User u, Map<String, String> p) {
        Order o = orders.get(p.get("orderId"));
        if (o == null || !o.username.equals(u.username)) return error(ERROR, "订单不存在");
        if (!o.paid) return error(ERROR, "订单尚未支付，如已支付请稍后再查");
        return ok(userJson(u));
    }

    private Map<String, Object> vipRecover(Map<String, String> p) {
        Order o = orders.get(p.get("paymentId"));
        if (o == null || !o.paid) return error(ERROR, "商户单号不正确");
        return ok(userJson(users.get(o.username)));
    }

    private synchronized String payPage(String orderNo) {
        Order o = orderNo == null ? null : orders.get(orderNo);
        if (o == null) return null;
        return "<html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>"
                + "<h3>订单 " + o.orderNo + "</h3><p>" + o.product[1] + "，" + o.product[4] + "</p>"
                + "<p>状态：" + (o.paid ? "已支付" : "未支付") + "</p>"
                // a webview order returns to the app through the success address, as a provider's page does once paid
                + ("webview".equals(o.type) ? "<p><a href=\"http://wx_h5_pay_success_uri\">已完成支付，返回应用</a></p>" : "")
                + "</body></html>";
    }

    private static String faqPage() {
        return "<html><head><meta charset=\"utf-8\"><title>常见问题</title></head><body>"
                + "<h3>连接不上怎么办？</h3><p>请在线路列表中测速后换一条线路再试。</p>"
                + "<h3>试用结束后怎么办？</h3><p>在购买页面选择套餐开通会员。</p>"
                + "<h3>已支付但会员时间没有增加？</h3><p>请用商户订单号在“会员找回”中找回，或提交工单。</p>"
                + "</body></html>";
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Object data) {
        return map("status", 0, "data", data);
    }

    private static Map<String, Object> error(int status, String msg) {
        return map("status", status, "msg", msg);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        } catch (IOException e) {
            // a speed test may close the stream early
        }
    }

    private static String md5Hex(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A self-signed X.509 certificate (PEM) for the gateways, which the app reads as their CA. */
    private static String makeCertificate(String cn) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KeyPair kp = g.generateKeyPair();
            long now = System.currentTimeMillis();
            byte[] alg = der(0x30, new byte[] {6, 9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 0x0b}, new byte[] {5, 0});
            byte[] name = der(0x30, der(0x31, der(0x30, new byte[] {6, 3, 0x55, 4, 3}, der(0x0c, cn.getBytes(StandardCharsets.UTF_8)))));
            SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
                    der(0x17, utc.format(new Date(now + 3650L * 86400000L)).getBytes(StandardCharsets.US_ASCII)));
            byte[] tbs = der(0x30, der(2, BigInteger.valueOf(now).toByteArray()), alg, name, validity, name, kp.getPublic().getEncoded());
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(kp.getPrivate());
            sig.update(tbs);
            byte[] cert = der(0x30, tbs, alg, der(3, new byte[] {0}, sig.sign()));
            return "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(cert) + "\n-----END CERTIFICATE-----\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One DER element: tag, length, then the parts. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part, 0, part.length);
        }
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n >= 256) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n >= 128) {
            out.write(0x81);
        }
        out.write(n & 0xff);
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }
}
