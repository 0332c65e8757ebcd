/*
 * Stand-in for the XPlatform sign-in and billing service (BASE_URL in res/raw/x_params): accounts,
 * tokens, SMS codes, bound phones and login channels, real names, play time and Google Play orders.
 * State lives in memory and every answer is computed from the request. An SMS is "sent" by
 * printing the code to stdout.
 *
 * Run alone: java -cp target/classes standin.server.AccountServer [port [appId appKey]]
 * (port 18765 and game 1001 / test-app-key-1001 by default; it listens on 127.0.0.1 only).
 *
 * Requests are form-urlencoded POSTs signed like GUtils.md5Sign with the game's app key; answers
 * are JSON with code 0 or a non-zero code and a reason:
 * 1 unknown game, account or order; 2 wrong password, token or SMS code; 3 bad sign;
 * 4 missing or bad parameter; 5 already registered or bound.
 *
 * Orders: /order/create answers orderId = the game's productID (PayManager hands it to Google Play
 * as the product) and orderInfo = this server's order number (handed to Google Play as the
 * purchase's account/profile id). /order/createGooglePayOrder finds the order by that number, or,
 * when the purchase carries the user id instead, by the user's latest unpaid order;
 * /payCallback/google confirms it by its purchase token.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.selvarel.XxteaCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AccountServer implements HttpHandler {

    private static final int DEFAULT_PORT = 18765;
    private static final String DEFAULT_APP_ID = "1001";
    private static final String DEFAULT_APP_KEY = "test-app-key-1001";

    private static final long TOKEN_MILLIS = 7L * 24 * 3600 * 1000;
    private static final long SMS_MILLIS = 10L * 60 * 1000;

    private static AccountServer running;

    private final int port;
    private final Map<String, String> games; // appId -> appKey
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by id
    private final Map<String, Sms> sms = new HashMap<>(); // by phone
    private final Map<String, Order> orders = new LinkedHashMap<>(); // by order number
    private final Map<String, Object> extraConfig = new LinkedHashMap<>(); // added to /user/init's config
    private long nextUserId = 10001;
    private long nextOrderNo = 1;

    /**
     * Test seams; the defaults give today's answers: the clock of play time, night and holidays;
     * a versionCode > 0 that /user/init offers as an update, with its name and download address;
     * the exit image URL of its config.
     */
    public volatile Clock clock = Clock.systemDefaultZone();
    public volatile int offerVersionCode;
    public volatile String offerVersionName = "", offerDownloadUrl = "";
    public volatile String exitImgUrl = "";

    private static class Account {
        String id, name, password, phone, device, token, realName, idCard;
        long tokenExpire;
        int age;
        Map<Integer, String> channels = new TreeMap<>(); // channelId -> identity (verifyData)
        LocalDate playDay;
        long playMillis, playingSince;
    }

    private static class Sms {
        String code;
        long sentAt;
        boolean used;
    }

    private static class Order {
        String no, uid, gameAppId, productID, purchaseToken, packageName;
        int price;
        String state = "created"; // created -> purchased -> paid
        long paidAt;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    private AccountServer(int port, Map<String, String> games) throws IOException {
        this.games = games;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this);
        http.start();
        this.port = http.getAddress().getPort();
        System.out.println("[AccountServer] listening on http://127.0.0.1:" + this.port + " games " + games.keySet());
    }

    /** Starts the stand-in on 127.0.0.1 with the default game, or returns the one already running on that port. */
    public static synchronized AccountServer start(int port) throws IOException {
        if (running == null || running.port != port) {
            Map<String, String> games = new HashMap<>();
            games.put(DEFAULT_APP_ID, DEFAULT_APP_KEY);
            running = new AccountServer(port, games);
        }
        return running;
    }

    public void stop() {
        http.stop(0);
        synchronized (AccountServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /** Adds a value to the /user/init config (e.g. "payWithPlugin", true); null removes it. */
    public synchronized void setConfig(String key, Object value) {
        if (value == null) {
            extraConfig.remove(key);
        } else {
            extraConfig.put(key, value);
        }
    }

    /** The last code "sent" to this phone by /user/sms, or null. */
    public synchronized String lastSmsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Map<String, String> games = new HashMap<>();
        if (args.length >= 3) {
            games.put(args[1], args[2]);
        } else {
            games.put(DEFAULT_APP_ID, DEFAULT_APP_KEY);
        }
        new AccountServer(port, games);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String answer;
        try {
            Map<String, String> p = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            Json json;
            synchronized (this) {
                json = route(path, p);
            }
            if (json == null) {
                status = 404;
                json = new Json().put("code", 404).put("reason", "no such path " + path);
            }
            answer = json.toString();
            System.out.println("[AccountServer] " + path + " code=" + (status == 404 ? 404 : 0));
        } catch (Fail f) {
            answer = new Json().put("code", f.code).put("reason", f.getMessage()).toString();
            System.out.println("[AccountServer] " + path + " code=" + f.code + " " + f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = new Json().put("code", 500).put("reason", String.valueOf(e)).toString();
            e.printStackTrace();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Json route(String path, Map<String, String> p) {
        switch (path) {
            case "/user/init":
                game(p);
                return ok().put("config", config())
                        .put("checkUpdate", offerVersionCode > 0 ? 1 : 0).put("versionCode", offerVersionCode)
                        .put("versionName", offerVersionName)
                        .put("downloadUrl", offerDownloadUrl).put("forceUpdate", 0);
            case "/user/updateDevice":
                game(p);
                need(p, "deviceID");
                return ok();
            case "/user/login":
                return login(p);
            case "/user/tokenLogin/enc":
                return tokenLogin(p);
            case "/user/register":
                return register(p);
            case "/user/registeronekey":
                return registerOnekey(p);
            case "/user/loginWithPhoneCode":
                return loginWithPhoneCode(p);
            case "/user/sms":
                return sendSms(p);
            case "/user/check":
                game(p);
                return ok().put("exist", String.valueOf(byPhone(need(p, "phone")) != null));
            case "/user/forget":
                return forget(p);
            case "/user/bind":
                return bindPhone(p);
            case "/user/real":
                return realName(p);
            case "/user/submit":
                return submit(p);
            case "/user/refreshToken":
                return refreshToken(p);
            case "/user/onlineStart":
            case "/user/onlineStop":
            case "/user/onlineQuery":
                return online(path, p);
            case "/user/sdkLogin":
                return sdkLogin(p);
            case "/user/bindSDKAccount":
                return bindSdkAccount(p);
            case "/order/create":
                return createOrder(p);
            case "/order/createGooglePayOrder":
                return googlePurchase(p);
            case "/payCallback/google":
                return googleCallback(p);
            default:
                return null;
        }
    }

    // ---- /user/init config: Google pay, the Google and Facebook channels, real-name checks and
    // the find-password help (website;phone;qq). No update is offered (checkUpdate 0) unless a
    // test sets offerVersionCode.
    private Json config() {
        Json config = new Json()
                .put("website", "http://127.0.0.1:" + port)
                .put("phoneNum", "000-0000-0000")
                .put("qq", "10001")
                .put("exitImgUrl", exitImgUrl)
                .put("googlePayOpenState", "1")
                .put("initChannels", "GOOGLE#FACEBOOK")
                .put("realNameCheckEnabled", true)
                .put("realNameForceOnLogin", false)
                .put("realNameForceOnPay", true);
        for (Map.Entry<String, Object> e : extraConfig.entrySet()) {
            config.put(e.getKey(), e.getValue());
        }
        return config;
    }

    // ---- accounts

    private Json login(Map<String, String> p) {
        game(p);
        String name = need(p, "name");
        Account a = byName(name);
        if (a == null) {
            a = byPhone(name);
        }
        if (a == null) {
            throw new Fail(1, "unknown account " + name);
        }
        if (a.password == null || !a.password.equals(need(p, "passport"))) {
            throw new Fail(2, "wrong password");
        }
        return loginAnswer(a);
    }

    private Json tokenLogin(Map<String, String> p) {
        String dataTime = need(p, "dataTime");
        String plain;
        try {
            plain = XxteaCipher.decryptToString(need(p, "data"), sha256(dataTime).substring(0, 16));
        } catch (RuntimeException e) {
            plain = null;
        }
        if (plain == null) {
            throw new Fail(4, "data can not be decrypted");
        }
        Map<String, String> body = parseFlatJson(plain);
        game(body);
        if (!dataTime.equals(body.get("time"))) {
            throw new Fail(4, "time does not match dataTime");
        }
        return loginAnswer(tokenUser(body, "uid"));
    }

    private Json register(Map<String, String> p) {
        game(p);
        String type = need(p, "type");
        String name = need(p, "name");
        Account a;
        if ("3".equals(type)) {
            // device account: the same device always gets the same account
            for (Account d : accounts.values()) {
                if (name.equals(d.device)) {
                    return loginAnswer(d).put("loginName", d.name);
                }
            }
            a = newAccount(null);
            a.device = name;
        } else if ("1".equals(type) || "2".equals(type)) {
            String password = need(p, "passport");
            if (byName(name) != null || byPhone(name) != null) {
                throw new Fail(5, "account " + name + " already exists");
            }
            if ("2".equals(type)) {
                // phone register: name is the phone, extra the SMS code
                useSmsCode(name, p.get("extra"));
            }
            a = newAccount(name);
            a.password = password;
            if ("2".equals(type)) {
                a.phone = name;
            }
        } else {
            throw new Fail(4, "bad register type " + type);
        }
        return loginAnswer(a).put("loginName", a.name);
    }

    private Json registerOnekey(Map<String, String> p) {
        game(p);
        Account a = newAccount(null);
        StringBuilder pwd = new StringBuilder();
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        for (int i = 0; i < 8; i++) {
            pwd.append(chars.charAt(random.nextInt(chars.length())));
        }
        a.password = pwd.toString();
        return loginAnswer(a).put("loginName", a.name);
    }

    private Json loginWithPhoneCode(Map<String, String> p) {
        game(p);
        String phone = need(p, "phone");
        useSmsCode(phone, p.get("code"));
        Account a = byPhone(phone);
        if (a == null) {
            a = newAccount(byName(phone) == null ? phone : null);
            a.phone = phone;
        }
        return loginAnswer(a);
    }

    private Json sendSms(Map<String, String> p) {
        game(p);
        String phone = need(p, "phone");
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.sentAt = System.currentTimeMillis();
        sms.put(phone, s);
        System.out.println("[AccountServer] SMS to " + phone + ": your code is " + s.code);
        return ok();
    }

    private Json forget(Map<String, String> p) {
        game(p);
        String phone = need(p, "phone");
        String password = need(p, "password");
        Account a = byPhone(phone);
        if (a == null) {
            throw new Fail(1, "no account with phone " + phone);
        }
        useSmsCode(phone, p.get("code"));
        a.password = password;
        return ok();
    }

    private Json bindPhone(Map<String, String> p) {
        game(p);
        Account a = tokenUser(p, "uid");
        String phone = need(p, "phone");
        Account owner = byPhone(phone);
        if (owner != null && owner != a) {
            throw new Fail(5, "phone " + phone + " is bound to another account");
        }
        useSmsCode(phone, p.get("code"));
        a.phone = phone;
        return ok();
    }

    private Json realName(Map<String, String> p) {
        game(p);
        Account a = tokenUser(p, "uid");
        String name = need(p, "realName");
        String idCard = need(p, "idCardNo");
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            throw new Fail(4, "bad id card number");
        }
        LocalDate birth;
        try {
            // digits 7-14 hold the birth date yyyyMMdd
            birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            throw new Fail(4, "bad birth date in id card number");
        }
        if (birth.isAfter(LocalDate.now())) {
            throw new Fail(4, "bad birth date in id card number");
        }
        a.realName = name;
        a.idCard = idCard;
        a.age = Period.between(birth, LocalDate.now()).getYears();
        return ok();
    }

    private Json submit(Map<String, String> p) {
        game(p);
        Account a = tokenUser(p, "uid");
        System.out.println("[AccountServer] game data of user " + a.id + ": opType=" + p.get("opType")
                + " server=" + p.get("serverID") + " role=" + p.get("roleID") + "/" + p.get("roleName")
                + " level=" + p.get("roleLevel"));
        return ok();
    }

    private Json refreshToken(Map<String, String> p) {
        game(p);
        Account a = tokenUser(p, "uid");
        issueToken(a);
        return ok().put("id", a.id).put("name", a.name).put("accessToken", a.token)
                .put("tokenInvalidTimes", tokenSecs(a));
    }

    // ---- login channels (verifyData is the channel's token; a JWT such as a Firebase id token stands
    // for the identity in its "sub" claim, any other token for itself)

    private static String identity(Map<String, String> p) {
        String token = need(p, "verifyData");
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return token;
        }
        try {
            String claims = new String(java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            String sub = parseFlatJson(claims).get("sub");
            return sub == null ? token : sub;
        } catch (RuntimeException e) {
            return token;
        }
    }

    private Json sdkLogin(Map<String, String> p) {
        game(p);
        int channel = channelId(p);
        String identity = identity(p);
        Account a = byChannel(channel, identity);
        if (a == null) {
            a = newAccount(null);
            a.channels.put(channel, identity);
        }
        return loginAnswer(a);
    }

    private Json bindSdkAccount(Map<String, String> p) {
        game(p);
        Account a = user(need(p, "userId"));
        int channel = channelId(p);
        String identity = identity(p);
        Account owner = byChannel(channel, identity);
        if (owner != null && owner != a) {
            throw new Fail(5, "this channel account is bound to another user");
        }
        if (owner == null && a.channels.containsKey(channel)) {
            throw new Fail(5, "user already has an account of channel " + channel);
        }
        a.channels.put(channel, identity);
        return ok();
    }

    private int channelId(Map<String, String> p) {
        String c = need(p, "channelId");
        if (!"1".equals(c) && !"2".equals(c)) {
            throw new Fail(4, "unknown channel " + c);
        }
        return Integer.parseInt(c);
    }

    // ---- play time and pay totals, as RealNameManager.parseOnlineResult reads them

    private Json online(String path, Map<String, String> p) {
        game(p);
        Account a = user(need(p, "userID"));
        long now = clock.millis();
        LocalDate today = LocalDate.now(clock);
        if (!today.equals(a.playDay)) {
            a.playDay = today;
            a.playMillis = 0;
            long midnight = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            if (a.playingSince > 0 && a.playingSince < midnight) {
                a.playingSince = midnight;
            }
        }
        if (a.playingSince > 0) {
            a.playMillis += now - a.playingSince;
            a.playingSince = now;
        }
        if (path.endsWith("Start") && a.playingSince == 0) {
            a.playingSince = now;
        } else if (path.endsWith("Stop")) {
            a.playingSince = 0;
        }
        int dayPay = 0, monthPay = 0;
        for (Order o : orders.values()) {
            if (o.uid.equals(a.id) && "paid".equals(o.state)) {
                LocalDate d = Instant.ofEpochMilli(o.paidAt).atZone(ZoneId.systemDefault()).toLocalDate();
                if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) {
                    monthPay += o.price;
                    if (d.equals(today)) {
                        dayPay += o.price;
                    }
                }
            }
        }
        int hour = LocalDateTime.now(clock).getHour();
        DayOfWeek dow = today.getDayOfWeek();
        Json data = new Json().put("userId", a.id)
                .put("dayTotalTime", a.playMillis / 1000)
                .put("dayTotalPay", dayPay)
                .put("monthTotalPay", monthPay)
                .put("isNight", hour >= 22 || hour < 8 ? 1 : 0)
                .put("isHoliday", dow == DayOfWeek.SATURDAY || dow == DayOfWeek.SUNDAY ? 1 : 0);
        return ok().put("data", data);
    }

    // ---- orders

    private Json createOrder(Map<String, String> p) {
        game(p);
        Account a = tokenUser(p, "uid");
        Order o = new Order();
        o.productID = need(p, "productID");
        try {
            o.price = Integer.parseInt(need(p, "price"));
        } catch (NumberFormatException e) {
            throw new Fail(4, "bad price");
        }
        if (o.price < 0) {
            throw new Fail(4, "bad price");
        }
        o.no = "XO" + (nextOrderNo++);
        o.uid = a.id;
        o.gameAppId = p.get("gameAppId");
        orders.put(o.no, o);
        System.out.println("[AccountServer] order " + o.no + " created: user " + a.id + " product " + o.productID + " price " + o.price);
        return ok().put("orderId", o.productID).put("orderInfo", o.no);
    }

    private Json googlePurchase(Map<String, String> p) {
        game(p);
        String token = need(p, "purchase");
        Order o = findOrder(need(p, "orderId"), p.get("gameAppId"));
        if (o.purchaseToken != null && !o.purchaseToken.equals(token)) {
            throw new Fail(5, "order " + o.no + " was bought with another purchase");
        }
        o.purchaseToken = token;
        o.packageName = p.get("packageName");
        if ("created".equals(o.state)) {
            o.state = "purchased";
        }
        System.out.println("[AccountServer] order " + o.no + " purchased");
        return ok();
    }

    private Json googleCallback(Map<String, String> p) {
        game(p);
        String token = need(p, "purchaseToken");
        Order o = null;
        for (Order x : orders.values()) {
            if (token.equals(x.purchaseToken) && x.gameAppId.equals(p.get("gameAppId"))) {
                o = x;
            }
        }
        if (o == null) {
            o = findOrder(need(p, "orderId"), p.get("gameAppId"));
            if (o.purchaseToken != null) {
                throw new Fail(2, "purchase token does not match order " + o.no);
            }
            o.purchaseToken = token;
        }
        if (!"paid".equals(o.state)) {
            o.state = "paid";
            o.paidAt = System.currentTimeMillis();
            System.out.println("[AccountServer] order " + o.no + " paid");
        }
        return ok();
    }

    /** By order number, or by user id: that user's latest order not yet paid. */
    private Order findOrder(String orderId, String gameAppId) {
        Order o = orders.get(orderId);
        if (o == null && accounts.containsKey(orderId)) {
            for (Order x : orders.values()) {
                if (x.uid.equals(orderId) && !"paid".equals(x.state)) {
                    o = x;
                }
            }
        }
        if (o == null || !o.gameAppId.equals(gameAppId)) {
            throw new Fail(1, "unknown order " + orderId);
        }
        return o;
    }

    // ---- helpers

    private Account newAccount(String name) {
        Account a = new Account();
        a.id = String.valueOf(nextUserId++);
        a.name = name != null ? name : "player" + a.id;
        accounts.put(a.id, a);
        return a;
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private Account byChannel(int channel, String identity) {
        for (Account a : accounts.values()) {
            if (identity.equals(a.channels.get(channel))) {
                return a;
            }
        }
        return null;
    }

    private Account user(String id) {
        Account a = accounts.get(id);
        if (a == null) {
            throw new Fail(1, "unknown account " + id);
        }
        return a;
    }

    private Account tokenUser(Map<String, String> p, String idKey) {
        Account a = user(need(p, idKey));
        String token = need(p, "accessToken");
        if (!token.equals(a.token) || System.currentTimeMillis() > a.tokenExpire) {
            throw new Fail(2, "wrong or expired token");
        }
        return a;
    }

    private void issueToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        a.token = hex(b);
        a.tokenExpire = System.currentTimeMillis() + TOKEN_MILLIS;
    }

    private long tokenSecs(Account a) {
        return Math.max(0, (a.tokenExpire - System.currentTimeMillis()) / 1000);
    }

    /**
     * A login hands back the account's token while it is valid (a session the SDK keeps goes on
     * working) and a new one once it has expired; the fields are those LoginManager.loginHttp reads.
     */
    private Json loginAnswer(Account a) {
        if (a.token == null || System.currentTimeMillis() > a.tokenExpire) {
            issueToken(a);
        }
        List<Integer> channels = new ArrayList<>(a.channels.keySet());
        Json j = ok().put("id", a.id).put("name", a.name).put("accessToken", a.token)
                .put("tokenInvalidTimes", tokenSecs(a))
                .put("phoneNum", a.phone == null ? "" : a.phone)
                .put("realName", a.realName == null ? "" : a.realName)
                .put("age", a.age)
                .put("bindSDKChannel", channels);
        if (a.password != null) {
            j.put("password", a.password);
        }
        return j;
    }

    private void useSmsCode(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || s.used || code == null || !s.code.equals(code)
                || System.currentTimeMillis() - s.sentAt > SMS_MILLIS) {
            throw new Fail(2, "wrong or expired SMS code");
        }
        s.used = true;
    }

    /** Checks gameAppId and sign; returns the game's app key. */
    private String game(Map<String, String> p) {
        String appId = need(p, "gameAppId");
        String appKey = games.get(appId);
        if (appKey == null) {
            throw new Fail(1, "unknown game " + appId);
        }
        String sign = need(p, "sign");
        if (!sign.equals(md5Sign(p, appKey, false)) && !sign.equals(md5Sign(p, appKey, true))) {
            throw new Fail(3, "bad sign");
        }
        return appKey;
    }

    /**
     * GUtils.md5Sign: keys sorted, "sign" and null values skipped, k=v joined by '&', app key
     * appended, MD5 lowercase hex. With dropEmpty, values "" and "null" are skipped too: a value
     * the client left out of its sign as null may arrive that way in the form.
     */
    private static String md5Sign(Map<String, String> p, String appKey, boolean dropEmpty) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            String v = e.getValue();
            if ("sign".equals(e.getKey()) || v == null || (dropEmpty && (v.isEmpty() || "null".equals(v)))) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(v);
        }
        sb.append(appKey);
        return hex(digest("MD5", sb.toString()));
    }

    private static String sha256(String s) {
        return hex(digest("SHA-256", s));
    }

    private static byte[] digest(String alg, String s) {
        try {
            return MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail(4, "missing " + key);
        }
        return v;
    }

    private static Json ok() {
        return new Json().put("code", 0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    /** A flat JSON object (string, number, boolean or null values) as strings. */
    private static Map<String, String> parseFlatJson(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        int[] i = {skip(s, 0)};
        expect(s, i, '{');
        if (s.charAt(i[0] = skip(s, i[0])) == '}') {
            return m;
        }
        while (true) {
            i[0] = skip(s, i[0]);
            String key = jsonString(s, i);
            i[0] = skip(s, i[0]);
            expect(s, i, ':');
            i[0] = skip(s, i[0]);
            String value;
            if (s.charAt(i[0]) == '"') {
                value = jsonString(s, i);
            } else {
                int start = i[0];
                while (i[0] < s.length() && ",}".indexOf(s.charAt(i[0])) < 0) {
                    i[0]++;
                }
                value = s.substring(start, i[0]).trim();
                if ("null".equals(value)) {
                    value = null;
                }
            }
            m.put(key, value);
            i[0] = skip(s, i[0]);
            if (i[0] < s.length() && s.charAt(i[0]) == ',') {
                i[0]++;
                continue;
            }
            expect(s, i, '}');
            return m;
        }
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        if (i >= s.length()) {
            throw new Fail(4, "bad json");
        }
        return i;
    }

    private static void expect(String s, int[] i, char c) {
        if (i[0] >= s.length() || s.charAt(i[0]) != c) {
            throw new Fail(4, "bad json");
        }
        i[0]++;
    }

    private static String jsonString(String s, int[] i) {
        expect(s, i, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (i[0] >= s.length()) {
                throw new Fail(4, "bad json");
            }
            char c = s.charAt(i[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (i[0] >= s.length()) {
                throw new Fail(4, "bad json");
            }
            char e = s.charAt(i[0]++);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (i[0] + 4 > s.length()) {
                        throw new Fail(4, "bad json");
                    }
                    try {
                        sb.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw new Fail(4, "bad json");
                    }
                    i[0] += 4;
                    break;
                default: sb.append(e); // " \ /
            }
        }
    }

    /** A tiny JSON object writer: strings, numbers, booleans, nested objects and lists. */
    private static final class Json {
        private final StringBuilder sb = new StringBuilder();

        Json put(String key, Object value) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            quote(sb, key);
            sb.append(':');
            write(value);
            return this;
        }

        private void write(Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Number || v instanceof Boolean || v instanceof Json) {
                sb.append(v);
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(o);
                }
                sb.append(']');
            } else {
                quote(sb, v.toString());
            }
        }

        private static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }

        @Override
        public String toString() {
            return "{" + sb + "}";
        }
    }
}
