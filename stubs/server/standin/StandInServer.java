/*
 * Answers the SDKs' HTTP and HTTPS calls during tests on loopback ports 80 and 443, routing each
 * call by Host header and path and recording it for TestHost.requests.
 */
package standin;

import com.galrovel.android.sdk.promo.constants.ConstantsHolder;
import com.galrovel.android.sdk.promo.utils.Encrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Stand-in for the servers that the code calls and that can't be had: the promo ad server
 * (promo.example: the ad request over HTTPS, its images, show link and download over HTTP), the
 * anti-addiction server (https://anti-addiction.example) and Lenovo's balance and passport
 * servers (https://vb.lenovo.com, https://passport.lenovo.com). HTTP listens
 * on 127.0.0.1:80, HTTPS on 127.0.0.1:443 with the key store that the build makes; stubs/hosts
 * points the four names at this machine. Every answer is computed from the request.
 */
public final class StandInServer {
    /** Seconds of play a tourist or a minor has. */
    private static final long PLAY_TIME_LIMIT = 3600;
    private static final int DOWNLOAD_SIZE = 20000;
    /** The images the promo server lists in its materials. */
    private static final List<String> IMAGES = List.of("cp_bg", "cp_ok", "cp_cancel", "iw_icon");
    /** Where the promoted game is downloaded from, by distribution channel. */
    private static final Map<String, String> DOWNLOAD_LINKS = Map.of(
            "zy001", "http://promo.example/download/promo-game.apk",
            "gp001", "market://details?id=com.galrovel.promo.game");
    /** Lenovo accounts: account id to age. */
    private static final Map<String, Integer> LENOVO_ACCOUNTS = Map.of("10001", 15, "10002", 30);
    /** Lenovo passport tokens (lpsust) and the accounts they name. */
    private static final Map<String, String> LENOVO_TOKENS = Map.of("st-3f9a1c", "10001", "st-7b2e4d", "10002");

    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Seconds of play reported, by user code. */
    private static final Map<String, Long> reportedPlayTime = Collections.synchronizedMap(new HashMap<String, Long>());

    private StandInServer() {
    }

    /** Starts both listeners, once per JVM. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler(false));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("standin.storepass").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler(true));
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.setProperty("standin.started", "true");
    }

    /** Every request that reached the stand-in, as "host/path", oldest first. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private static HttpHandler handler(final boolean secure) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
                String path = exchange.getRequestURI().getPath();
                requests.add(host + path);
                try {
                    Map<String, String> fields = readFields(exchange);
                    // The ad request carries the device's ids: the promo server takes it over TLS only.
                    if (host.equals("promo.example") && (secure || !path.endsWith("/getad"))) {
                        promo(exchange, path, fields);
                    } else if (secure && host.equals("anti-addiction.example")) {
                        antiAddiction(exchange, path, fields);
                    } else if (secure && host.equals("vb.lenovo.com") && path.equals("/mobile_check_balance.xhtml")) {
                        lenovoBalance(exchange, fields);
                    } else if (secure && host.equals("passport.lenovo.com")
                            && path.equals("/interserver/authen/1.2/getaccountid")) {
                        lenovoAccountId(exchange, fields);
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        };
    }

    // ---- promo.example ----

    private static void promo(HttpExchange exchange, String path, Map<String, String> fields) throws Exception {
        if (path.equals("/3.0/getad") || path.equals("/test/3.0/getad")) {
            sendJSON(exchange, promoAd(fields, path.startsWith("/test/")));
        } else if (path.startsWith("/img/") && IMAGES.contains(path.substring(5).replace(".png", ""))) {
            send(exchange, 200, "image/png", image(path.substring(5)));
        } else if (path.equals("/show")) {
            sendJSON(exchange, new JSONObject().put("errno", "0"));
        } else if (path.equals("/download/promo-game.apk")) {
            download(exchange);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The ad request: signed as the SDK's onSign does, with the game's app secret (the debug one
     * on the test path).
     */
    private static JSONObject promoAd(Map<String, String> fields, boolean debug) throws Exception {
        if (!config("GameID").equals(fields.get("gameid"))) {
            return new JSONObject().put("errno", "1001").put("errmsg", "unknown game");
        }
        String secret = config(debug ? "Promo_AppSecret_Debug" : "Promo_AppSecret");
        String encryptkey = Encrypter.doMD5EncodeWithLowercase(
                signBase(fields) + "&encryptkey=" + ConstantsHolder.ServerKey);
        String sign = Encrypter.doMD5EncodeWithLowercase(encryptkey + fields.get("time") + secret);
        if (!sign.equals(fields.get("sign"))) {
            return new JSONObject().put("errno", "1002").put("errmsg", "bad sign");
        }
        String img = "http://promo.example/img/";
        JSONArray material = new JSONArray()
                .put(new JSONObject().put("showtype", "cp").put("img", img + "cp_bg.png")
                        .put("ok_img", img + "cp_ok.png").put("cancel_img", img + "cp_cancel.png")
                        .put("video", "http://promo.example/video/cp.mp4"))
                .put(new JSONObject().put("showtype", "iw").put("img", img + "iw_icon.png")
                        .put("title", "zh".equals(fields.get("lang")) ? "勇闯地下城" : "Dungeon Dash"));
        JSONObject download = new JSONObject().put("showlink", "http://promo.example/show?gameid=" + fields.get("gameid"));
        String link = DOWNLOAD_LINKS.get(fields.get("channel"));
        if (link != null) {
            download.put("download", link);
        }
        return new JSONObject().put("errno", "0")
                .put("data", new JSONObject().put("material", material).put("download", download));
    }

    /** A small PNG, one solid colour for each image name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The promoted game's file: byte i is i % 251. A Range request gets the rest of it. */
    private static void download(HttpExchange exchange) throws IOException {
        byte[] file = new byte[DOWNLOAD_SIZE];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i % 251);
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(exchange, 200, "application/octet-stream", file);
            return;
        }
        // Only the start of the Range header is read: bytes=a-b gets the file from a to its end,
        // not from a to b as HTTP range requests define.
        int start = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (start >= file.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range",
                "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
        byte[] rest = new byte[file.length - start];
        System.arraycopy(file, start, rest, 0, rest.length);
        send(exchange, 206, "application/octet-stream", rest);
    }

    // ---- anti-addiction.example ----

    private static void antiAddiction(HttpExchange exchange, String path, Map<String, String> fields) throws Exception {
        String sign = Encrypter.doMD5EncodeWithLowercase(signBase(fields));
        if (!sign.equals(fields.get("sign"))) {
            sendJSON(exchange, new JSONObject().put("code", 1001).put("error", "签名错误"));
        } else if (!config("GameID").equals(fields.get("gameId"))) {
            sendJSON(exchange, new JSONObject().put("code", 1004).put("error", "该游戏未接入防沉迷系统"));
        } else if (path.equals("/getUserCode.php")) {
            sendJSON(exchange, getUserCode(fields));
        } else if (path.equals("/checkUserIdCard.php")) {
            sendJSON(exchange, checkUserIdCard(fields));
        } else if (path.equals("/reportGameData.php")) {
            String userCode = fields.get("user_code");
            long reported = reportedPlayTime.merge(userCode, Long.parseLong(fields.get("play_time")), Long::sum);
            sendJSON(exchange, new JSONObject().put("code", 1000)
                    .put("data", new JSONObject().put("user_code", userCode).put("play_time", reported)));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A tourist, or a channel user whose channel data shows a real-named minor. The user code
     * follows from the game and the channel user, so that a user keeps it.
     */
    private static JSONObject getUserCode(Map<String, String> fields) throws JSONException {
        String userCode = "uc" + Encrypter.doMD5EncodeWithLowercase(fields.get("channel") + "|" + fields.get("gameId")
                + "|" + fields.get("packageName") + "|" + fields.get("channel_user_id")).substring(0, 16);
        boolean minor = isMinorChannelUser(fields.get("channel_user_data"));
        JSONObject data = minorOrTourist(userCode, minor).put("verifystatus", minor ? "1" : "0")
                .put("age_group", minor ? "2" : "0").put("time", System.currentTimeMillis() / 1000);
        return new JSONObject().put("code", 1000).put("data", data);
    }

    /** Huawei's player info (isRealName, isAdult) or Lenovo's balance answer (age). */
    private static boolean isMinorChannelUser(String channelUserData) {
        try {
            JSONObject data = new JSONObject(channelUserData);
            if (data.has("age")) {
                return data.getInt("age") < 18;
            }
            return data.optBoolean("isRealName") && !data.optBoolean("isAdult", true);
        } catch (JSONException e) {
            return false;
        }
    }

    private static JSONObject checkUserIdCard(Map<String, String> fields) throws JSONException {
        String name = fields.get("userName");
        String number = fields.get("userNumber");
        if (name == null || name.trim().isEmpty()) {
            return new JSONObject().put("code", 1002).put("error", "请输入真实姓名");
        }
        LocalDate birth = birthDate(number);
        if (birth == null) {
            return new JSONObject().put("code", 1003).put("error", "身份证号码不正确");
        }
        String userCode = fields.get("user_code");
        if (userCode == null || userCode.isEmpty()) {
            userCode = "uc" + Encrypter.doMD5EncodeWithLowercase(number).substring(0, 16);
        }
        boolean adult = Period.between(birth, LocalDate.now()).getYears() >= 18;
        JSONObject data = adult
                ? new JSONObject().put("user_code", userCode).put("remain_time_length", "-1").put("reason", "").put("alert_text", "")
                : minorOrTourist(userCode, true);
        data.put("verifystatus", "1").put("age_group", adult ? "1" : "2");
        return new JSONObject().put("code", 1000).put("data", data);
    }

    /** The time left, the reason that paying is blocked and the alert text. */
    private static JSONObject minorOrTourist(String userCode, boolean minor) throws JSONException {
        long remain = Math.max(0, PLAY_TIME_LIMIT - reportedPlayTime.getOrDefault(userCode, 0L));
        return new JSONObject().put("user_code", userCode).put("remain_time_length", String.valueOf(remain))
                .put("reason", minor ? "根据国家相关法规规定，未成年人在游戏内充值付费受到限制。"
                        : "根据国家相关法规规定，游客模式下不能在游戏内充值付费。")
                .put("alert_text", (minor ? "您是未成年人，" : "您当前处于游客模式，")
                        + "游戏时间还剩" + remain / 60 + "分钟。");
    }

    /**
     * The birth date of an 18-character ID number with a valid check digit (GB 11643), or null.
     */
    private static LocalDate birthDate(String number) {
        if (number == null || !number.matches("\\d{17}[0-9Xx]")
                || Character.toUpperCase(number.charAt(17)) != checkDigit(number.substring(0, 17))) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(number.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The check digit of the first 17 digits of an ID number. */
    public static char checkDigit(String first17) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    // ---- vb.lenovo.com and passport.lenovo.com ----

    private static void lenovoBalance(HttpExchange exchange, Map<String, String> fields) throws Exception {
        String userId = fields.get("userId");
        Integer age = LENOVO_ACCOUNTS.get(userId);
        if (!"checkBalance".equals(fields.get("c")) || age == null) {
            sendJSON(exchange, new JSONObject().put("code", "1").put("msg", "unknown user"));
        } else {
            sendJSON(exchange, new JSONObject().put("code", "0").put("userId", userId).put("age", age));
        }
    }

    private static void lenovoAccountId(HttpExchange exchange, Map<String, String> fields) throws IOException {
        String accountId = LENOVO_TOKENS.get(fields.get("lpsust"));
        String xml = accountId == null
                ? "<Error><Code>invalid_lpsust</Code></Error>"
                : "<IdentityInfo><AccountID>" + accountId + "</AccountID><Username>player" + accountId
                        + "</Username></IdentityInfo>";
        send(exchange, 200, "text/xml; charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    // ---- shared ----

    /** The fields other than sign, sorted by name, as key=value joined by &. */
    private static String signBase(Map<String, String> fields) {
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<String, String>(fields).entrySet()) {
            if (!field.getKey().equals("sign")) {
                base.append(base.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        return base.toString();
    }

    /** The query's fields and, for a form POST, the body's. */
    private static Map<String, String> readFields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        if (exchange.getRequestMethod().equals("POST")) {
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
        }
        return fields;
    }

    private static void parseForm(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A setting of the game that the servers know: the one GalrovelConfig.xml describes. */
    private static String config(String tag) throws Exception {
        Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(System.getProperty("standin.config", "src/main/assets/GalrovelConfig.xml")));
        return config.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    private static void sendJSON(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
