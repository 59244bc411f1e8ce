/*
 * Replacement of the app's back end (the "r2f_bss" service that ApiCall talks to), for local runs and tests.
 * JDK only. It listens on 127.0.0.1 and serves:
 *   GET /r2f_bss/service?command=...&k=v...  every command the app's screens send; each reply is a JSON array whose
 *                                            element [0] holds resultCode (0 = ok), resultStr and the payload
 *   GET /r2f_bss/apps/ios/android.json       the update manifest that ApiCall.chkUpdate reads (a bare object)
 *   GET /r2f_bss/apps/<apkName>              the download the manifest names (a small placeholder file)
 *   GET /r2f_bss/pages/<name>.html           plain pages behind activity, goods and package links
 *   GET /img/<name>.png                      placeholder images; replies name them as relative paths ("img/x.png")
 * The catalogue (service config, activities, goods, brands, issued SIM cards, regions, top-up offers, manifest) is read from
 * <dataDir>/catalogue.json; "{server}" in its texts becomes http://<Host of the request>. Accounts, SMS codes, tokens,
 * SIMs, addresses, vouchers, orders and top-ups are kept in memory and every reply is computed from them.
 * SMS codes are not sent anywhere: send_auth_code prints "SMS to <mobile>: <code>" on this console instead.
 * Payments are never confirmed here: only points (and zero amounts) pay at once; the rest stays unpaid (1001).
 * Run from the project root: java stubs/server/bss/BackendServer.java [port=8080] [dataDir=stubs/server/data]
 * Tests: BackendServer.start(0, dataDir), port(), stop(), and the public state fields below.
 */
package bss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer {

    /** Top-up and order states as the screens read them. */
    public static final int UNPAID = 1001, PAID = 1002, DONE = 1003, EXPIRED = 1004;
    /** Minutes an unpaid top-up or order waits for its payment. */
    public static final int PAY_MINUTES = 120;

    public static class Account {
        public long roam2freeId;
        public String username, password, nickName, createTime;
        public String mobile = "";
        public int thirdpartyType;
        public String thirdpartyUserId;
        public int points;
        public final List<Sim> sims = new ArrayList<Sim>();
        public final List<Address> addresses = new ArrayList<Address>();
        public final List<Voucher> vouchers = new ArrayList<Voucher>();
        public final List<Order> orders = new ArrayList<Order>();
        public final List<Topup> topups = new ArrayList<Topup>();
    }

    public static class Sim {
        public long recordId;
        public int simType;
        public String iccid, msisdn, bindingDate;
        public Map<String, Object> brand;
    }

    public static class Address {
        public long recordId;
        public String name, area, address, phone;
        public int addressType, isDefaultAddress;
    }

    public static class Voucher {
        public String voucherCode, voucherName, description, createTime, validFrom, validTo, consumeTime, orderId, topupId;
        public int valueType;
        public long rmbCents, minimumPayCents;
        public double discount;
        public boolean used;
    }

    public static class Order {
        public String orderId, name, address, phone, deliverInfo, voucherCode, createTime, paidTime, expireTime, prepayId;
        public Map<String, Object> goods;
        public int quantity, deliveryType, paymentType, r2fPoint, status;
        public long rmbCents;
    }

    public static class Topup {
        public String topupId, iccid, msisdn, voucherCode, createTime, paymentExpireTime, activeTime, vaildFrom, vaildTo, prepayId;
        public Map<String, Object> offer;
        public int simType, packageCount, paymentType, r2fPoint, activeType, status;
        /** totalFee: the cents of the last WeChat order made for it. */
        public long rmbCents, totalFee;
    }

    public final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    public final Map<String, Account> accountsByMobile = new HashMap<String, Account>();
    /** userToken -> roam2freeId, one per login. */
    public final Map<String, Long> tokens = new HashMap<String, Long>();
    /** mobile -> last SMS code sent to it. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    public final Map<String, Object> catalogue;

    private final Path dataDir;
    private final HttpServer http;
    private final Random random = new Random();
    private final SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long nextAccountId = 10001, nextRecordId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        BackendServer s = start(port, dir);
        System.out.println("Back end stand-in on http://127.0.0.1:" + s.port() + "/r2f_bss/service? (data: " + dir + ")");
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port, Path dataDir) throws IOException {
        BackendServer s = new BackendServer(port, dataDir);
        s.http.start();
        return s;
    }

    @SuppressWarnings("unchecked")
    private BackendServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        catalogue = (Map<String, Object>) parseJson(new String(Files.readAllBytes(dataDir.resolve("catalogue.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", ex -> handle(ex));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String server = "http://" + (host != null ? host : "127.0.0.1:" + port());
            Map<String, Object> app = obj("appVersion");
            if (path.equals("/r2f_bss/service")) {
                Map<String, Object> reply;
                synchronized (this) {
                    reply = command(ex.getRequestURI().getRawQuery());
                }
                send(ex, 200, "application/json; charset=utf-8", toJson(Collections.singletonList(reply), server));
            } else if (path.equals("/r2f_bss/apps/ios/android.json")) {
                send(ex, 200, "application/json; charset=utf-8", toJson(app, server));
            } else if (path.equals("/r2f_bss/apps/" + app.get("apkName"))) {
                file(ex, dataDir.resolve("apps").resolve((String) app.get("apkName")), "application/vnd.android.package-archive");
            } else if (path.matches("/img/[A-Za-z0-9_-]+\\.png")) {
                file(ex, dataDir.resolve("img").resolve(path.substring(5)), "image/png");
            } else if (path.matches("/r2f_bss/pages/[A-Za-z0-9_-]+\\.html")) {
                file(ex, dataDir.resolve("pages").resolve(path.substring(15)), "text/html; charset=utf-8");
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } finally {
            ex.close();
        }
    }

    private void file(HttpExchange ex, Path f, String type) throws IOException {
        if (Files.isRegularFile(f))
            send(ex, 200, type, Files.readAllBytes(f));
        else
            send(ex, 404, "text/plain; charset=utf-8", "not found");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The k=v pairs of the query, URL-decoded as UTF-8. */
    private static Map<String, String> query(String raw) {
        Map<String, String> p = new HashMap<String, String>();
        if (raw == null)
            return p;
        try {
            for (String kv : raw.split("&")) {
                if (kv.isEmpty())
                    continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    // ---------------------------------------------------------------- commands

    /** A refused request: becomes a reply with a non-zero resultCode and the message the app toasts. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private Map<String, Object> command(String rawQuery) {
        String c = null;
        Map<String, Object> r;
        try {
            Map<String, String> p = query(rawQuery);
            c = s(p, "command");
            r = run(c == null ? "" : c, p);
        } catch (Refusal e) {
            r = reply(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = reply(1, "服务器内部错误");
        }
        // the pay screens log prepay_id before they look at resultCode
        if ("create_weixin_order".equals(c) && !r.containsKey("prepay_id"))
            r.put("prepay_id", "");
        return r;
    }

    private Map<String, Object> run(String c, Map<String, String> p) {
        switch (c) {
            case "get_service_config": {
                Map<String, Object> r = ok("成功");
                r.put("config", obj("config"));
                return r;
            }
            case "get_all_activities": return activities(p);
            case "get_all_products": return products(p);
            case "get_available_mcc_list": {
                Map<String, Object> r = ok("成功");
                r.put("mccList", list("regions"));
                return r;
            }
            case "get_topup_offers": return offers(p);
            case "get_r2f_point": {
                Account a = account(p);
                Map<String, Object> r = ok("成功");
                r.put("r2fPoint", a.points);
                return r;
            }
            case "send_auth_code": return sendAuthCode(p);
            case "login": return login(p);
            case "add_user": return addUser(p);
            case "get_all_vouchers": return vouchers(p, false);
            case "get_valid_vouchers": return vouchers(p, true);
            case "get_all_addresses": return addresses(account(p));
            case "add_address": return addAddress(p);
            case "update_address": return updateAddress(p);
            case "remove_address": {
                Account a = account(p);
                a.addresses.remove(address(a, lng(p, "recordId")));
                return ok("删除成功");
            }
            case "get_all_sims": {
                Account a = account(p);
                List<Object> l = new ArrayList<Object>();
                for (Sim s : a.sims)
                    l.add(sim(a, s));
                Map<String, Object> r = ok("成功");
                r.put("sims", l);
                return r;
            }
            case "add_sim": return addSim(p);
            case "remove_sim": {
                Account a = account(p);
                a.sims.remove(sim(a, p));
                return ok("解绑成功");
            }
            case "get_sim": return getSim(p);
            case "get_sim_balance": return simBalance(p);
            case "topup": return topup(p);
            case "active_topup": return activeTopup(p);
            case "get_all_topup_records": {
                Account a = account(p);
                List<Object> l = new ArrayList<Object>();
                for (int i = a.topups.size() - 1; i >= 0; i--)
                    l.add(topupRecord(a, a.topups.get(i)));
                Map<String, Object> r = ok("成功");
                r.put("topupRecords", l);
                return r;
            }
            case "get_topup_status": {
                Account a = account(p);
                Topup t = topup(a, s(p, "topupId"));
                Map<String, Object> r = ok("成功");
                r.put("topupStatus", t.status);
                r.put("expireTime", t.paymentExpireTime);
                return r;
            }
            case "order": return order(p);
            case "get_all_orders": {
                Account a = account(p);
                List<Object> l = new ArrayList<Object>();
                for (int i = a.orders.size() - 1; i >= 0; i--)
                    l.add(orderRecord(a, a.orders.get(i)));
                Map<String, Object> r = ok("成功");
                r.put("orders", l);
                return r;
            }
            case "get_order_status": {
                String id = s(p, "orderId");
                for (Account a : accounts.values())
                    for (Order o : a.orders)
                        if (o.orderId.equals(id)) {
                            expire(a, o);
                            Map<String, Object> r = ok("成功");
                            r.put("orderStatus", o.status);
                            r.put("deliveryInfo", o.deliverInfo);
                            r.put("expireTime", o.expireTime);
                            return r;
                        }
                throw new Refusal(5, "订单不存在");
            }
            case "create_weixin_order": return weixinOrder(p);
            default:
                throw new Refusal(1, "不支持的命令：" + c);
        }
    }

    // ------------------------------------------------ catalogue

    private Map<String, Object> activities(Map<String, String> p) {
        String channel = s(p, "channel"), type = s(p, "activityType");
        long brandId = lng(p, "brandId"), now = System.currentTimeMillis();
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> a : list("activities")) {
            if (channel != null && !channel.equals(a.get("channel")))
                continue;
            if (type != null && !type.equals(String.valueOf(a.get("activityType"))))
                continue;
            if (brandId > 0 && n(a.get("brandId")) != brandId)
                continue;
            if (now < time((String) a.get("validFrom")) || now > time((String) a.get("validTo")))
                continue;
            l.add(a);
        }
        Map<String, Object> r = ok("成功");
        r.put("activities", l);
        return r;
    }

    /** start is the 1-based page of limit goods; cat_id, when sent, filters by category. */
    private Map<String, Object> products(Map<String, String> p) {
        long cat = lng(p, "cat_id"), start = Math.max(1, lng(p, "start")), limit = lng(p, "limit");
        List<Object> on = new ArrayList<Object>();
        for (Map<String, Object> g : list("products"))
            if (n(g.get("is_on_sale")) == 1 && (cat <= 0 || n(g.get("cat_id")) == cat))
                on.add(g);
        int from = limit > 0 ? (int) Math.min(on.size(), (start - 1) * limit) : 0;
        int to = limit > 0 ? (int) Math.min(on.size(), from + limit) : on.size();
        Map<String, Object> r = ok("成功");
        r.put("products", new ArrayList<Object>(on.subList(from, to)));
        return r;
    }

    /** queryType 1: the offers of brandId; 2: the offers usable in mcc. */
    private Map<String, Object> offers(Map<String, String> p) {
        long type = lng(p, "queryType"), brandId = lng(p, "brandId"), mcc = lng(p, "mcc");
        if (type != 1 && type != 2)
            throw new Refusal(1, "查询类型不正确");
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> o : list("offers")) {
            boolean hit = type == 1 ? n(o.get("brandId")) == brandId : false;
            if (type == 2)
                for (Object m : (List<?>) o.get("mccs"))
                    hit |= n(m) == mcc;
            if (!hit)
                continue;
            Map<String, Object> b = brand(o);
            l.add(map("roam2freeId", lng(p, "roam2freeId"), "packageId", o.get("packageId"), "packageName", o.get("packageName"),
                    "brandId", o.get("brandId"), "brandName", b.get("brandName"), "offerType", o.get("offerType"),
                    "dataPackageType", o.get("dataPackageType"), "dataVolume", o.get("dataVolume"), "validDays", o.get("validDays"),
                    "price", o.get("price"), "quantityEnabled", quantityEnabled(o), "description", o.get("description"),
                    "mccList", mccList(o), "goodsBrief", b.get("page")));
        }
        Map<String, Object> r = ok("成功");
        r.put("topupOffers", l);
        return r;
    }

    // ------------------------------------------------ accounts

    private Map<String, Object> sendAuthCode(Map<String, String> p) {
        String mobile = s(p, "mobile");
        if (mobile == null || !mobile.matches("1\\d{10}"))
            throw new Refusal(1, "手机号码不正确");
        // six digits without a leading zero: the app reads the code as an int
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("验证码已发送");
    }

    private void checkCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null)
            throw new Refusal(3, "请先获取验证码");
        if (!sent.equals(code))
            throw new Refusal(3, "验证码错误");
    }

    /** loginType 7: mobile (username) + SMS code; 1: third-party account, made on first use; 0: username + password. */
    private Map<String, Object> login(Map<String, String> p) {
        long type = lng(p, "loginType");
        String username = s(p, "username");
        Account a = null;
        if (type == 7) {
            checkCode(username, s(p, "authCode"));
            a = accountsByMobile.get(username);
            if (a == null)
                throw new Refusal(2, "用户不存在，请先注册");
        } else if (type == 1) {
            int tpType = (int) lng(p, "thirdpartyType");
            String tpId = s(p, "thirdpartyUserId");
            if (tpType <= 0 || tpId == null)
                throw new Refusal(1, "第三方账号信息不完整");
            for (Account x : accounts.values())
                if (x.thirdpartyType == tpType && tpId.equals(x.thirdpartyUserId))
                    a = x;
            if (a == null) {
                a = newAccount("", tpId);
                a.thirdpartyType = tpType;
                a.thirdpartyUserId = tpId;
            }
        } else if (type == 0) {
            String password = s(p, "password");
            for (Account x : accounts.values())
                if (username != null && username.equals(x.username) && x.password != null && x.password.equals(password))
                    a = x;
            if (a == null)
                throw new Refusal(1, "用户名或密码错误");
        } else {
            throw new Refusal(1, "登录方式不正确");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.roam2freeId);
        Map<String, Object> r = ok("登录成功");
        r.put("userToken", token);
        r.put("r2fPoint", a.points);
        r.put("subscriber", map("roam2freeId", a.roam2freeId, "username", a.username, "nickName", a.nickName,
                "md5Password", a.password == null ? null : md5(a.password), "mobile", a.mobile, "status", 1, "level", 1,
                "createTime", a.createTime, "thirdpartyType", a.thirdpartyType, "thirdpartyUserId", a.thirdpartyUserId,
                "roam2freePoint", a.points));
        return r;
    }

    private Map<String, Object> addUser(Map<String, String> p) {
        String mobile = s(p, "mobile");
        if (mobile == null)
            throw new Refusal(1, "请输入手机号");
        checkCode(mobile, s(p, "authCode"));
        if (accountsByMobile.containsKey(mobile))
            throw new Refusal(6, "该手机号已注册");
        Account a = newAccount(mobile, s(p, "username") != null ? s(p, "username") : mobile);
        a.password = s(p, "password");
        a.thirdpartyType = (int) lng(p, "thirdpartyType");
        a.thirdpartyUserId = s(p, "thirdpartyUserId");
        Map<String, Object> r = ok("注册成功");
        r.put("r2fPoint", a.points);
        return r;
    }

    /** A new account gets the starting points and the new-user voucher of the catalogue. */
    @SuppressWarnings("unchecked")
    private Account newAccount(String mobile, String username) {
        Map<String, Object> start = obj("newAccount"), v = (Map<String, Object>) start.get("voucher");
        long now = System.currentTimeMillis();
        Account a = new Account();
        a.roam2freeId = nextAccountId++;
        a.mobile = mobile;
        a.username = username;
        a.nickName = username;
        a.createTime = time(now);
        a.points = (int) n(start.get("points"));
        Voucher vo = new Voucher();
        vo.voucherCode = String.format("V%08d", nextRecordId++);
        vo.voucherName = (String) v.get("voucherName");
        vo.description = (String) v.get("description");
        vo.valueType = (int) n(v.get("valueType"));
        vo.rmbCents = cents(v.get("rmb"));
        vo.discount = ((Number) v.get("discount")).doubleValue();
        vo.minimumPayCents = cents(v.get("minimumPayRMB"));
        vo.createTime = vo.validFrom = a.createTime;
        vo.validTo = time(now + n(v.get("validDays")) * 86400000L);
        a.vouchers.add(vo);
        accounts.put(a.roam2freeId, a);
        if (!mobile.isEmpty())
            accountsByMobile.put(mobile, a);
        return a;
    }

    private Account account(Map<String, String> p) {
        Account a = accounts.get(lng(p, "roam2freeId"));
        if (a == null)
            throw new Refusal(5, "用户不存在，请重新登录");
        return a;
    }

    // ------------------------------------------------ vouchers

    /** get_all_vouchers: every voucher; get_valid_vouchers: the usable ones for action "topup"/"order" and its price. */
    private Map<String, Object> vouchers(Map<String, String> p, boolean valid) {
        Account a = account(p);
        long price = 0;
        if (valid) {
            String action = s(p, "action");
            if ("topup".equals(action))
                price = cents(offer(lng(p, "packageId")).get("price"));
            else if ("order".equals(action))
                price = cents(goods(lng(p, "goodsId")).get("shop_price"));
            else
                throw new Refusal(1, "参数不正确");
        }
        long now = System.currentTimeMillis();
        List<Object> l = new ArrayList<Object>();
        for (Voucher v : a.vouchers) {
            if (valid && !usable(v, price))
                continue;
            int status = v.used ? 2 : now > time(v.validTo) ? 3 : 1;
            l.add(map("voucherCode", v.voucherCode, "roam2freeId", a.roam2freeId, "orderId", v.orderId == null ? "0" : v.orderId,
                    "topupId", v.topupId == null ? "0" : v.topupId, "status", status, "createTime", v.createTime,
                    "validFrom", v.validFrom, "validTo", v.validTo, "bindTime", v.createTime, "consumeTime", v.consumeTime,
                    "issueRecord", map("voucherName", v.voucherName, "description", v.description, "valueType", v.valueType,
                            "rmb", money(v.rmbCents), "discount", v.discount, "minimumPayRMB", money(v.minimumPayCents))));
        }
        Map<String, Object> r = ok("成功");
        r.put("vouchers", l);
        return r;
    }

    private boolean usable(Voucher v, long priceCents) {
        long now = System.currentTimeMillis();
        return !v.used && now >= time(v.validFrom) && now <= time(v.validTo) && priceCents >= v.minimumPayCents;
    }

    /** The voucher named by voucherCode ("" and "null" mean none), refused when it cannot pay for priceCents. */
    private Voucher voucher(Account a, Map<String, String> p, long priceCents) {
        String code = s(p, "voucherCode");
        if (code == null || code.equals("null"))
            return null;
        for (Voucher v : a.vouchers)
            if (v.voucherCode.equals(code)) {
                if (!usable(v, priceCents))
                    throw new Refusal(1, "优惠券不可用");
                return v;
            }
        throw new Refusal(5, "优惠券不存在");
    }

    private static long deduction(Voucher v, long total) {
        if (v == null)
            return 0;
        if (v.valueType == 1)
            return Math.min(v.rmbCents, total);
        return total - Math.round(total * v.discount);
    }

    // ------------------------------------------------ addresses

    private Map<String, Object> addresses(Account a) {
        List<Object> l = new ArrayList<Object>();
        for (Address d : a.addresses)
            l.add(map("recordId", d.recordId, "name", d.name, "area", d.area, "address", d.address, "phone", d.phone,
                    "addressType", d.addressType, "isDefaultAddress", d.isDefaultAddress));
        Map<String, Object> r = ok("成功");
        r.put("addresses", l);
        return r;
    }

    private Map<String, Object> addAddress(Map<String, String> p) {
        Account a = account(p);
        Address d = new Address();
        d.recordId = nextRecordId++;
        d.name = s(p, "name");
        d.address = s(p, "address");
        d.phone = s(p, "phone");
        if (d.name == null || d.address == null || d.phone == null)
            throw new Refusal(1, "请填写收货人、地址和电话");
        d.area = s(p, "area") == null ? "" : s(p, "area");
        d.addressType = (int) lng(p, "addressType");
        setDefault(a, d, (int) lng(p, "isDefaultAddress"));
        a.addresses.add(d);
        return ok("添加成功");
    }

    private Map<String, Object> updateAddress(Map<String, String> p) {
        Account a = account(p);
        Address d = address(a, lng(p, "recordId"));
        if (s(p, "name") != null)
            d.name = s(p, "name");
        if (s(p, "area") != null)
            d.area = s(p, "area");
        if (s(p, "address") != null)
            d.address = s(p, "address");
        if (s(p, "phone") != null)
            d.phone = s(p, "phone");
        d.addressType = (int) lng(p, "addressType");
        setDefault(a, d, (int) lng(p, "isDefaultAddress"));
        return ok("修改成功");
    }

    /** One default address per account: setting a default clears the others. */
    private static void setDefault(Account a, Address d, int isDefault) {
        if (isDefault == 1)
            for (Address x : a.addresses)
                x.isDefaultAddress = 0;
        d.isDefaultAddress = isDefault == 1 ? 1 : 0;
    }

    private static Address address(Account a, long recordId) {
        for (Address d : a.addresses)
            if (d.recordId == recordId)
                return d;
        throw new Refusal(5, "地址不存在");
    }

    // ------------------------------------------------ SIMs

    /**
     * An ICCID is 19 or 20 digits starting with 89 and one of the catalogue's simCards; its brand is the one with the
     * longest matching iccidPrefix.
     */
    private Map<String, Object> addSim(Map<String, String> p) {
        Account a = account(p);
        String iccid = s(p, "iccid");
        if (iccid == null)
            throw new Refusal(1, "请输入ICCID");
        if (!iccid.matches("89\\d{17,18}"))
            throw new Refusal(1, "ICCID格式不正确（以89开头的19或20位数字）");
        if (!((List<?>) catalogue.get("simCards")).contains(iccid))
            throw new Refusal(5, "未知的SIM卡，请核对序列号");
        for (Account x : accounts.values())
            for (Sim s : x.sims)
                if (s.iccid.equals(iccid))
                    throw new Refusal(6, x == a ? "该SIM卡已绑定" : "该SIM卡已被其他用户绑定");
        Map<String, Object> brand = null;
        for (Map<String, Object> b : list("brands")) {
            String prefix = (String) b.get("iccidPrefix");
            if (iccid.startsWith(prefix) && (brand == null || prefix.length() > ((String) brand.get("iccidPrefix")).length()))
                brand = b;
        }
        Sim s = new Sim();
        s.recordId = nextRecordId++;
        s.simType = (int) lng(p, "simType");
        s.iccid = iccid;
        s.msisdn = s(p, "msisdn");
        s.bindingDate = time(System.currentTimeMillis());
        s.brand = brand;
        a.sims.add(s);
        return ok("绑定成功");
    }

    /** The account's SIM named by iccid, else by msisdn. */
    private static Sim sim(Account a, Map<String, String> p) {
        String iccid = s(p, "iccid"), msisdn = s(p, "msisdn");
        for (Sim s : a.sims)
            if (iccid != null ? iccid.equals(s.iccid) : msisdn != null && msisdn.equals(s.msisdn))
                return s;
        throw new Refusal(5, "未找到该SIM卡，请先绑定");
    }

    private static Map<String, Object> sim(Account a, Sim s) {
        return map("recordId", s.recordId, "roam2freeId", String.valueOf(a.roam2freeId), "simType", s.simType, "iccid", s.iccid,
                "msisdn", s.msisdn, "brandId", s.brand.get("brandId"), "brandName", s.brand.get("brandName"),
                "brandIconUrl", s.brand.get("brandIconUrl"), "countryList", s.brand.get("countryList"),
                "bindingDate", s.bindingDate, "zone", s.brand.get("zone"));
    }

    /** The SIM's brand and the packages that brand offers. */
    private Map<String, Object> getSim(Map<String, String> p) {
        Sim s = sim(account(p), p);
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> o : list("offers"))
            if (n(o.get("brandId")) == n(s.brand.get("brandId")))
                l.add(map("packageId", o.get("packageId"), "packageName", o.get("packageName"), "offerType", o.get("offerType"),
                        "dataPackageType", o.get("dataPackageType"), "price", o.get("price"), "dataVolume", o.get("dataVolume"),
                        "validDays", o.get("validDays"), "voiceLength", 0, "smsNum", 0, "description", o.get("description"),
                        "quantityEnabled", quantityEnabled(o)));
        Map<String, Object> r = ok("成功");
        r.put("brandName", s.brand.get("brandName"));
        r.put("zone", s.brand.get("zone"));
        r.put("countryList", s.brand.get("countryList"));
        r.put("topUpOffering", l);
        return r;
    }

    /**
     * From the packages activated on the SIM that have not run out: volume packages (dataPackageType 1) give bytes,
     * otherwise per-day packages give days. Usage grows evenly over each package's validity.
     */
    private Map<String, Object> simBalance(Map<String, String> p) {
        Account a = account(p);
        Sim s = sim(a, p);
        long now = System.currentTimeMillis();
        List<Topup> live = new ArrayList<Topup>();
        boolean volume = false;
        for (Topup t : a.topups)
            if (t.status == DONE && s.iccid.equals(t.iccid) && time(t.vaildTo) > now) {
                live.add(t);
                volume |= n(t.offer.get("dataPackageType")) == 1;
            }
        if (live.isEmpty())
            throw new Refusal(5, "该SIM卡暂无生效的套餐");
        long total = 0, used = 0;
        double days = 0, daysUsed = 0;
        String expiration = "", details = "";
        for (Topup t : live) {
            long from = time(t.vaildFrom), to = time(t.vaildTo);
            double f = Math.max(0, Math.min(1, (now - from) / (double) (to - from)));
            if (volume && n(t.offer.get("dataPackageType")) == 1) {
                long bytes = n(t.offer.get("dataVolume")) * 1048576L * t.packageCount;
                total += bytes;
                used += (long) (bytes * f);
            } else if (!volume) {
                double d = n(t.offer.get("validDays")) * t.packageCount;
                days += d;
                daysUsed += d * f;
            }
            if (t.vaildTo.compareTo(expiration) > 0)
                expiration = t.vaildTo;
            details += (details.isEmpty() ? "" : "；") + t.offer.get("packageName") + "（" + t.vaildFrom + " 至 " + t.vaildTo + "）";
        }
        Map<String, Object> r = ok("成功");
        r.put("dataPackageType", volume ? 1 : 2);
        if (volume) {
            r.put("dataTotal", total);
            r.put("dataUsed", used);
            r.put("dataRemaining", total - used);
        } else {
            r.put("daysTotal", days);
            r.put("daysUsed", Math.round(daysUsed * 100) / 100.0);
            r.put("daysRemaining", Math.round((days - daysUsed) * 100) / 100.0);
        }
        r.put("expiration", expiration);
        r.put("details", details);
        return r;
    }

    // ------------------------------------------------ top-ups and orders

    /** paymentType 1: all by points; 2: RMB; 3: the points sent plus RMB. Returns {points spent, RMB cents left to pay}. */
    private long[] pay(Account a, long type, long r2fPoint, long total) {
        if (type == 2)
            return new long[] {0, total};
        if (type != 1 && type != 3)
            throw new Refusal(1, "支付方式不正确");
        long value = cents(obj("config").get("r2fPointRMBValue"));
        if (value <= 0)
            throw new Refusal(1, "暂不支持积点支付");
        long need = total / value; // whole points, rounded down as the app counts them
        if (type == 1 || r2fPoint >= need) {
            if (a.points < need)
                throw new Refusal(4, "积点不足，当前积点：" + a.points);
            return new long[] {need, 0};
        }
        if (r2fPoint <= 0 || r2fPoint > a.points)
            throw new Refusal(4, "积点不足，当前积点：" + a.points);
        return new long[] {r2fPoint, total - r2fPoint * value};
    }

    private void checkNewId(String id) {
        if (id == null)
            throw new Refusal(1, "缺少订单号");
        for (Account x : accounts.values()) {
            for (Topup t : x.topups)
                if (t.topupId.equals(id))
                    throw new Refusal(6, "订单号重复");
            for (Order o : x.orders)
                if (o.orderId.equals(id))
                    throw new Refusal(6, "订单号重复");
        }
    }

    private Map<String, Object> topup(Map<String, String> p) {
        Account a = account(p);
        String id = s(p, "topupId");
        checkNewId(id);
        Map<String, Object> offer = offer(lng(p, "packageId"));
        int count = (int) Math.max(1, lng(p, "packageCount"));
        long total = cents(offer.get("price")) * count;
        Voucher v = voucher(a, p, total);
        total -= deduction(v, total);
        long[] paid = pay(a, lng(p, "paymentType"), lng(p, "r2fPoint"), total);
        long now = System.currentTimeMillis();
        Topup t = new Topup();
        t.topupId = id;
        t.offer = offer;
        t.simType = (int) lng(p, "simType");
        t.iccid = s(p, "iccid");
        t.msisdn = s(p, "msisdn");
        t.packageCount = count;
        t.paymentType = (int) lng(p, "paymentType");
        t.activeType = (int) lng(p, "activeType");
        t.r2fPoint = (int) paid[0];
        t.rmbCents = paid[1];
        t.status = paid[1] == 0 ? PAID : UNPAID;
        t.createTime = time(now);
        t.paymentExpireTime = time(now + PAY_MINUTES * 60000L);
        a.points -= paid[0];
        if (v != null) {
            v.used = true;
            v.consumeTime = t.createTime;
            v.topupId = id;
            t.voucherCode = v.voucherCode;
        }
        a.topups.add(t);
        Map<String, Object> r = ok(t.status == PAID ? "支付成功" : "下单成功，请尽快支付");
        r.put("r2fPoint", a.points);
        r.put("status", t.status);
        r.put("paymentExpireTime", t.paymentExpireTime);
        r.put("packageName", offer.get("packageName"));
        return r;
    }

    /** Binds the package of a paid top-up to one of the account's SIMs of the same brand, from validDate (default today). */
    private Map<String, Object> activeTopup(Map<String, String> p) {
        Account a = account(p);
        Topup t = topup(a, s(p, "topupId"));
        if (t.status == UNPAID)
            throw new Refusal(1, "订单未支付");
        if (t.status == DONE)
            throw new Refusal(6, "该套餐已激活");
        if (t.status != PAID)
            throw new Refusal(1, "订单已过期");
        Sim s = sim(a, p);
        if (n(t.offer.get("brandId")) != n(s.brand.get("brandId")))
            throw new Refusal(1, "该套餐不适用于此SIM卡（" + s.brand.get("brandName") + "）");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        String date = s(p, "validDate");
        if (date != null) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            try {
                c.setTime(f.parse(date));
            } catch (Exception e) {
                throw new Refusal(1, "激活日期不正确");
            }
            if (c.getTimeInMillis() < today)
                throw new Refusal(1, "激活日期不能早于今天");
        }
        t.vaildFrom = time(c.getTimeInMillis());
        c.add(Calendar.DAY_OF_MONTH, (int) n(t.offer.get("validDays")) * t.packageCount);
        t.vaildTo = time(c.getTimeInMillis());
        t.iccid = s.iccid;
        t.msisdn = s.msisdn;
        t.simType = s.simType;
        t.activeTime = time(System.currentTimeMillis());
        t.status = DONE;
        return ok("激活成功");
    }

    private Topup topup(Account a, String id) {
        for (Topup t : a.topups)
            if (t.topupId.equals(id)) {
                expire(a, t);
                return t;
            }
        throw new Refusal(5, "订单不存在");
    }

    private Map<String, Object> topupRecord(Account a, Topup t) {
        expire(a, t);
        Map<String, Object> b = brand(t.offer);
        return map("roam2freeId", a.roam2freeId, "simType", t.simType, "iccid", t.iccid, "msisdn", t.msisdn,
                "packageId", t.offer.get("packageId"), "paymentType", t.paymentType, "r2fPoint", t.r2fPoint, "rmb", money(t.rmbCents),
                "topupId", t.topupId, "activeType", t.activeType, "createTime", t.createTime, "activeTime", t.activeTime,
                "vaildFrom", t.vaildFrom, "vaildTo", t.vaildTo, "packageCount", t.packageCount, "status", t.status,
                "paymentExpireTime", t.paymentExpireTime, "packageName", t.offer.get("packageName"),
                "brandIconUrl", b.get("brandIconUrl"), "brandName", b.get("brandName"));
    }

    /**
     * deliveryType 1: by courier to name/address/phone, with the delivery fee below the free-delivery price;
     * 2: picked up at the address sent.
     */
    private Map<String, Object> order(Map<String, String> p) {
        Account a = account(p);
        String id = s(p, "orderId");
        checkNewId(id);
        Map<String, Object> g = goods(lng(p, "goods_id"));
        Map<String, Object> cfg = obj("config");
        int qty = (int) Math.max(1, lng(p, "goodsQuantity")), delivery = (int) lng(p, "deliveryType");
        String name = s(p, "name"), addr = s(p, "address"), phone = s(p, "phone");
        if (delivery == 1 && (name == null || addr == null || phone == null))
            throw new Refusal(1, "请添加收货信息！");
        if (delivery == 2 && (addr == null || phone == null))
            throw new Refusal(1, "请选择自提点并填写手机号！");
        if (delivery != 1 && delivery != 2)
            throw new Refusal(1, "配送方式不正确");
        long type = lng(p, "paymentType");
        if (type != 2 && n(cfg.get("payGoodsByPoint")) != 1)
            throw new Refusal(1, "商品不支持积点支付");
        long goodsTotal = cents(g.get("shop_price")) * qty, total = goodsTotal;
        if (delivery == 1 && goodsTotal < cents(cfg.get("freeDeliverPrice")))
            total += cents(cfg.get("deliverFee"));
        Voucher v = voucher(a, p, goodsTotal);
        total -= deduction(v, total);
        long[] paid = pay(a, type, lng(p, "r2fPoint"), total);
        long now = System.currentTimeMillis();
        Order o = new Order();
        o.orderId = id;
        o.goods = g;
        o.quantity = qty;
        o.deliveryType = delivery;
        o.name = name;
        o.address = addr;
        o.phone = phone;
        o.deliverInfo = delivery == 1 ? "快递：" + name + " " + phone + " " + addr : "自提点：" + addr + "，取货电话 " + phone;
        o.paymentType = (int) type;
        o.r2fPoint = (int) paid[0];
        o.rmbCents = paid[1];
        o.status = paid[1] == 0 ? PAID : UNPAID;
        o.createTime = time(now);
        o.paidTime = o.status == PAID ? o.createTime : null;
        o.expireTime = time(now + PAY_MINUTES * 60000L);
        a.points -= paid[0];
        if (v != null) {
            v.used = true;
            v.consumeTime = o.createTime;
            v.orderId = id;
            o.voucherCode = v.voucherCode;
        }
        a.orders.add(o);
        Map<String, Object> r = ok(o.status == PAID ? "支付成功" : "下单成功，请尽快支付");
        r.put("r2fPoint", a.points);
        r.put("status", o.status);
        r.put("paymentExpireTime", o.expireTime);
        return r;
    }

    private Map<String, Object> orderRecord(Account a, Order o) {
        expire(a, o);
        return map("roam2freeId", a.roam2freeId, "goods_id", o.goods.get("goods_id"), "paymentType", o.paymentType,
                "r2fPoint", o.r2fPoint, "rmb", money(o.rmbCents), "orderId", o.orderId, "deliveryType", o.deliveryType,
                "name", o.name, "address", o.address, "phone", o.phone, "paidTime", o.paidTime, "expireTime", o.expireTime,
                "status", o.status, "deliverInfo", o.deliverInfo, "goods_thumb", o.goods.get("goods_thumb"), "createTime", o.createTime);
    }

    /** An unpaid top-up or order past its payment time expires; its points and voucher go back to the account. */
    private void expire(Account a, Topup t) {
        if (t.status == UNPAID && System.currentTimeMillis() > time(t.paymentExpireTime)) {
            t.status = EXPIRED;
            giveBack(a, t.r2fPoint, t.voucherCode);
        }
    }

    private void expire(Account a, Order o) {
        if (o.status == UNPAID && System.currentTimeMillis() > time(o.expireTime)) {
            o.status = EXPIRED;
            giveBack(a, o.r2fPoint, o.voucherCode);
        }
    }

    private static void giveBack(Account a, int points, String voucherCode) {
        a.points += points;
        for (Voucher v : a.vouchers)
            if (v.voucherCode.equals(voucherCode)) {
                v.used = false;
                v.consumeTime = v.orderId = v.topupId = null;
            }
    }

    /** A prepay id for the unpaid top-up or order whose id is out_trade_no; it stays unpaid. */
    private Map<String, Object> weixinOrder(Map<String, String> p) {
        String id = s(p, "out_trade_no");
        if (s(p, "body") == null || s(p, "total_fee") == null)
            throw new Refusal(1, "参数不正确");
        int status = 0;
        String prepay = null;
        for (Account a : accounts.values()) {
            for (Topup t : a.topups)
                if (t.topupId.equals(id)) {
                    expire(a, t);
                    status = t.status;
                    if (status == UNPAID) {
                        prepay = t.prepayId = prepayId();
                        t.totalFee = lng(p, "total_fee");
                    }
                }
            for (Order o : a.orders)
                if (o.orderId.equals(id)) {
                    expire(a, o);
                    status = o.status;
                    if (status == UNPAID)
                        prepay = o.prepayId = prepayId();
                }
        }
        if (status == 0)
            throw new Refusal(5, "订单不存在");
        if (status == EXPIRED)
            throw new Refusal(1, "订单已超时");
        if (status != UNPAID)
            throw new Refusal(6, "订单已支付");
        Map<String, Object> r = ok("成功");
        r.put("prepay_id", prepay);
        r.put("result_code", "SUCCESS");
        r.put("return_msg", "OK");
        return r;
    }

    private String prepayId() {
        return "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Long.toHexString(random.nextLong() & 0xffffffffffL);
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> reply(int code, String msg) {
        return map("resultCode", code, "resultStr", msg);
    }

    private static Map<String, Object> ok(String msg) {
        return reply(0, msg);
    }

    /** An ordered JSON object from key, value pairs; null values are left out. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null)
                m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A request value, trimmed; null when absent or blank. */
    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static long lng(Map<String, String> p, String k) {
        try {
            return Long.parseLong(p.get(k).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static long n(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    private static long cents(Object yuan) {
        return Math.round(((Number) yuan).doubleValue() * 100);
    }

    /** Whole yuan as an integral number (the app reads several amounts as ints), else a decimal. */
    private static Object money(long cents) {
        return cents % 100 == 0 ? (Object) (cents / 100) : (Object) (cents / 100.0);
    }

    private String time(long ms) {
        return timeFmt.format(new Date(ms));
    }

    private long time(String s) {
        try {
            return timeFmt.parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> obj(String key) {
        return (Map<String, Object>) catalogue.get(key);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) catalogue.get(key);
    }

    private Map<String, Object> find(String key, String idKey, long id, String missing) {
        for (Map<String, Object> m : list(key))
            if (n(m.get(idKey)) == id)
                return m;
        throw new Refusal(5, missing);
    }

    private Map<String, Object> offer(long packageId) {
        return find("offers", "packageId", packageId, "套餐不存在");
    }

    private Map<String, Object> goods(long goodsId) {
        Map<String, Object> g = find("products", "goods_id", goodsId, "商品不存在");
        if (n(g.get("is_on_sale")) != 1)
            throw new Refusal(5, "商品已下架");
        return g;
    }

    private Map<String, Object> brand(Map<String, Object> offer) {
        return find("brands", "brandId", n(offer.get("brandId")), "品牌不存在");
    }

    /** Only per-day packages (dataPackageType 2) may be bought several at a time. */
    private static int quantityEnabled(Map<String, Object> offer) {
        return n(offer.get("dataPackageType")) == 2 ? 1 : 0;
    }

    private static String mccList(Map<String, Object> offer) {
        StringBuilder b = new StringBuilder();
        for (Object m : (List<?>) offer.get("mccs"))
            b.append(b.length() > 0 ? "|" : "").append(n(m));
        return b.toString();
    }

    // ---------------------------------------------------------------- JSON

    /** Writes maps, lists, strings, numbers and booleans (as 1/0); "{server}" in strings becomes server. */
    static String toJson(Object v, String server) {
        StringBuilder b = new StringBuilder();
        write(b, v, server);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v, String server) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof String) {
            quote(b, ((String) v).replace("{server}", server));
        } else if (v instanceof Boolean) {
            b.append((Boolean) v ? 1 : 0);
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15)
                b.append((long) d);
            else
                b.append(BigDecimal.valueOf(d).stripTrailingZeros().toPlainString());
        } else if (v instanceof Number) {
            b.append(v);
        } else if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (b.charAt(b.length() - 1) != '{')
                    b.append(',');
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue(), server);
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            for (Object x : (Collection<?>) v) {
                if (b.charAt(b.length() - 1) != '[')
                    b.append(',');
                write(b, x, server);
            }
            b.append(']');
        } else {
            quote(b, v.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c == '\n')
                b.append("\\n");
            else if (c < 0x20)
                b.append(String.format("\\u%04x", (int) c));
            else
                b.append(c);
        }
        b.append('"');
    }

    /** Reads JSON into LinkedHashMap, ArrayList, String, Long/Double, Boolean and null. */
    static Object parseJson(String s) {
        int[] at = {0};
        Object v = parseValue(s, at);
        skipSpace(s, at);
        if (at[0] != s.length())
            throw new IllegalArgumentException("JSON: text after the value at " + at[0]);
        return v;
    }

    private static void skipSpace(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0])))
            at[0]++;
    }

    private static Object parseValue(String s, int[] at) {
        skipSpace(s, at);
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            boolean isObj = c == '{';
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            List<Object> l = new ArrayList<Object>();
            at[0]++;
            skipSpace(s, at);
            if (s.charAt(at[0]) == (isObj ? '}' : ']')) {
                at[0]++;
            } else {
                while (true) {
                    if (isObj) {
                        String k = (String) parseValue(s, at);
                        skipSpace(s, at);
                        if (s.charAt(at[0]++) != ':')
                            throw new IllegalArgumentException("JSON: ':' expected at " + (at[0] - 1));
                        m.put(k, parseValue(s, at));
                    } else {
                        l.add(parseValue(s, at));
                    }
                    skipSpace(s, at);
                    char d = s.charAt(at[0]++);
                    if (d == (isObj ? '}' : ']'))
                        break;
                    if (d != ',')
                        throw new IllegalArgumentException("JSON: ',' expected at " + (at[0] - 1));
                }
            }
            return isObj ? m : l;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            at[0]++;
            for (char x; (x = s.charAt(at[0]++)) != '"';) {
                if (x != '\\') {
                    b.append(x);
                    continue;
                }
                char e = s.charAt(at[0]++);
                if (e == 'u') {
                    b.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
                    at[0] += 4;
                } else {
                    b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            }
            return b.toString();
        }
        for (String word : new String[] {"true", "false", "null"})
            if (s.startsWith(word, at[0])) {
                at[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        int start = at[0];
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0)
            at[0]++;
        String t = s.substring(start, at[0]);
        if (t.isEmpty())
            throw new IllegalArgumentException("JSON: value expected at " + start);
        return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
    }
}
