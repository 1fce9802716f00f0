// Stand-in for the app's backend: the one server behind api.example, service.example,
// scale-service.example, api.stepcount.example and app-server.example. It answers
// GET /API/Interface/<Name>?content=<Base64 of the AES-encrypted JSON request> (or the same content
// as a POST form, over HTTPS for the requests that carry a password) with the Base64 of
// the AES-encrypted JSON reply {"status": 0 or non-zero, "result": data or the message to show},
// takes the avatar upload (multipart POST, plain JSON reply), and serves the pages and images the
// app loads. Accounts, codes, weigh-ins, steps, diet records and uploaded images live in memory;
// the food catalogue, hospitals, help articles and pages are read from the data folder.
//
// Run: java -cp gson-2.10.1.jar stubs/backend/Backend.java [port (80)] [dataDir (stubs/backend/data)]
//      [TLS port (443)] [PKCS12 key store of its certificate, password changeit (target/backend-tls.p12)]

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** The app's AppConfig.AES_KEY; the cipher key is the MD5 digest of its UTF-8 bytes. */
    static final String AES_KEY = "";
    /** Host of AppConfig.Base, under which the app loads pages and images. */
    static final String PUBLIC_HOST = "app-server.example";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final Pattern DIGITS = Pattern.compile("\\d+");
    static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
    static final Pattern PHONE = Pattern.compile("1\\d{10}");
    /** Share of the day's advised calories for breakfast, lunch, dinner and snack (dietype 1-4). */
    static final double[] MEAL_SHARES = {0.30, 0.35, 0.25, 0.10};
    /**
     * JSON keys of the four meals in GetDietMsg, by dietype 1-4: calorie key suffix, record list,
     * food list inside a record, and the prefix of the food keys (bfoodname, lfoodname, ...).
     */
    static final String[][] MEAL_KEYS = {
            {"brecal", "breakfastmsg", "brefoodmsg", "b"},
            {"luncal", "lunchmsg", "lunfoodmsg", "l"},
            {"dincal", "dinnermsg", "dinfoodmsg", "d"},
            {"addcal", "addmsg", "addfoodmsg", "a"}};
    /** Kilocalories burnt per step. */
    static final double KCAL_PER_STEP = 0.04;

    static class Hospital {
        String hospitalid, hospitalname;
    }

    static class FoodType {
        String foodtypeid, foodtypename, ord;
    }

    /** One catalogue food: calories are for "unit" of "unittypename" (e.g. 116 for 100 克). */
    static class Food {
        String foodid, foodname, iscommon, unit, unittype, unittypename, foodtype, calories, ord;
    }

    static class Catalogue {
        List<FoodType> types;
        List<Food> foods;
    }

    /** A help article; page is its HTML file under dataDir/pages, served by this stand-in. */
    static class Help {
        String helpid, title, page;
    }

    static class User {
        String userid, phone, salt, pwdHash;
        String name = "", nickname = "", sex = "0", birthday = "", height = "0", hospitalid = "0",
                logo = "", devicecode = "";
    }

    /** The last code sent to a phone; SendVerCode type 1 registers, type 2 resets a password. */
    static class Code {
        final String code;
        final int type;
        boolean checked;

        Code(String code, int type) {
            this.code = code;
            this.type = type;
        }
    }

    static class WeighIn {
        final String userid;
        final LocalDate date;
        double weight, bodyfat, moisture, muscle, bone, bmr;

        WeighIn(String userid, LocalDate date) {
            this.userid = userid;
            this.date = date;
        }
    }

    /** A day's steps as last synced: the total and the twelve two-hour buckets. */
    static class Steps {
        final int stepcount;
        final List<Integer> buckets;

        Steps(int stepcount, List<Integer> buckets) {
            this.stepcount = stepcount;
            this.buckets = buckets;
        }
    }

    static class DietRecord {
        final String dietrecid, userid;
        final LocalDate date;
        final int dietype;
        final LocalDateTime createtime;
        final List<Eaten> foods = new ArrayList<>();

        DietRecord(String dietrecid, String userid, LocalDate date, int dietype, LocalDateTime createtime) {
            this.dietrecid = dietrecid;
            this.userid = userid;
            this.date = date;
            this.dietype = dietype;
            this.createtime = createtime;
        }
    }

    /** One food of a diet record with the kilocalories eaten of it. */
    static class Eaten {
        final Food food;
        final double kcal;

        Eaten(Food food, double kcal) {
            this.food = food;
            this.kcal = kcal;
        }
    }

    static class Image {
        final String type;
        final byte[] bytes;

        Image(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    record Part(String name, String filename, byte[] data) {
    }

    /** A request the server turns down; its message is shown to the user as the result. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message, null, false, false);
        }
    }

    final Path dataDir;
    /** http://app-server.example, with the port when it is not 80. */
    final String publicBase;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecretKeySpec key;
    final SecureRandom random = new SecureRandom();

    final List<Hospital> hospitals;
    final List<FoodType> foodTypes;
    final Map<String, Food> foods = new LinkedHashMap<>();
    final List<Help> helps;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final List<WeighIn> weighIns = new ArrayList<>();
    /** Keyed by userid + "/" + date. */
    final Map<String, Steps> steps = new HashMap<>();
    final Map<String, DietRecord> diets = new LinkedHashMap<>();
    /** Uploaded avatars and the food type icons, by the path they are served under. */
    final Map<String, Image> images = new HashMap<>();
    int lastUserId = 10000;
    int lastDietId = 0;
    int lastImageId = 0;

    Backend(Path dataDir, int port) throws IOException, NoSuchAlgorithmException {
        this.dataDir = dataDir;
        this.publicBase = "http://" + PUBLIC_HOST + (port == 80 ? "" : ":" + port);
        this.key = new SecretKeySpec(MessageDigest.getInstance("MD5")
                .digest(AES_KEY.getBytes(StandardCharsets.UTF_8)), "AES");
        hospitals = read("hospitals.json", new TypeToken<List<Hospital>>() {});
        helps = read("help.json", new TypeToken<List<Help>>() {});
        Catalogue catalogue = read("foods.json", new TypeToken<Catalogue>() {});
        foodTypes = new ArrayList<>(catalogue.types);
        foodTypes.sort(Comparator.comparingInt(t -> Integer.parseInt(t.ord)));
        for (Food food : catalogue.foods) {
            foods.put(food.foodid, food);
        }
        drawFoodTypeIcons();
    }

    <T> T read(String name, TypeToken<T> type) throws IOException {
        return gson.fromJson(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8), type.getType());
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The log carries Chinese text whatever the console's locale.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs/backend/data");
        int tlsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args.length > 3 ? args[3] : "target/backend-tls.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        Backend backend = new Backend(dataDir, port);
        HttpsServer tlsServer = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), tlsPort), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        for (HttpServer each : List.of(tlsServer, server)) {
            each.createContext("/", backend::handle);
            each.setExecutor(pool);
            each.start();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop(0);
            tlsServer.stop(0);
            pool.shutdownNow();
            log("backend stopped");
        }));
        log("backend listening on http://127.0.0.1:" + port + "/ and https://127.0.0.1:" + tlsPort
                + "/, data from " + dataDir);
    }

    static void log(String line) {
        System.out.println(LocalTime.now().format(LOG_TIME) + " " + line);
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            // The app asks for //API/Interface/<Name>?&content=...: the request target is read raw,
            // since a URI parser takes "//API" for a host.
            String target = ex.getRequestURI().toString();
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            String path = "/" + Arrays.stream((q < 0 ? target : target.substring(0, q)).split("/"))
                    .filter(s -> !s.isEmpty()).collect(Collectors.joining("/"));
            Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            if (path.startsWith("/API/Interface/")) {
                api(ex, host, path.substring("/API/Interface/".length()), query);
            } else {
                serveFile(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) {
                send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    void api(HttpExchange ex, String host, String name, Map<String, String> query) throws IOException {
        if (name.equals("UploadUserHeadPortrait")) {
            JsonObject reply;
            try {
                reply = uploadUserHeadPortrait(ex, host, query);
            } catch (Refusal r) {
                reply = refused(r);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply;
        JsonObject in = null;
        String content = query.get("content");
        if (ex.getRequestMethod().equals("POST")) {
            try (InputStream body = ex.getRequestBody()) {
                content = parseQuery(new String(body.readAllBytes(), StandardCharsets.UTF_8)).get("content");
            }
        }
        try {
            in = decodeContent(content);
        } catch (Exception e) {
            // answered below as a refusal
        }
        log(ex.getRequestMethod() + " " + (ex instanceof HttpsExchange ? "https://" : "http://") + host + " " + name
                + " " + (in == null ? "<undecodable content>" : masked(in)));
        if (in == null) {
            reply = refused(new Refusal("请求参数错误"));
        } else {
            try {
                synchronized (this) {
                    reply = call(name, new Req(in), host.startsWith("api.stepcount."));
                }
            } catch (Refusal r) {
                reply = refused(r);
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such interface: " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 200, "text/plain; charset=utf-8", encrypt(gson.toJson(reply)).getBytes(StandardCharsets.US_ASCII));
    }

    JsonObject call(String name, Req r, boolean stepHost) {
        return switch (name) {
            case "SendVerCode" -> sendVerCode(r);
            case "CheckVerCode" -> checkVerCode(r);
            case "UserReg" -> userReg(r);
            case "UserLogin" -> userLogin(r);
            case "ForgetPwdToEdit" -> forgetPwdToEdit(r);
            case "GetState" -> getState(r);
            case "GetHospitalList" -> ok(hospitals);
            case "SetSomeUserMsg" -> setSomeUserMsg(r);
            case "SetUserMsg" -> setUserMsg(r);
            case "GetUserInfo" -> ok(profile(r.user()));
            case "BindingDevices" -> bindingDevices(r);
            // api.example takes a weigh-in, api.stepcount.example a day's steps.
            case "SynData" -> stepHost || r.in.has("arrsteps") ? synSteps(r) : synWeight(r);
            case "GetSynData" -> getSynData(r);
            case "GetWeightMsg" -> getWeightMsg(r);
            case "EditWeight" -> editWeight(r);
            case "GetStepMsg" -> getStepMsg(r);
            case "GetDietMsg" -> getDietMsg(r);
            case "AddDiet" -> addDiet(r);
            case "DelDiet" -> delDiet(r);
            case "GetFoodTypeList" -> getFoodTypeList();
            case "GetFood" -> getFood(r);
            case "SearchFood" -> searchFood(r);
            case "GetHelpMsgList" -> getHelpMsgList(r);
            default -> null;
        };
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The request's fields; a request without content (GetHospitalList) has none. */
    JsonObject decodeContent(String content) throws Exception {
        if (content == null || content.isEmpty()) {
            return new JsonObject();
        }
        // A '+' that reached the server unescaped was decoded to a space.
        byte[] sealed = Base64.getMimeDecoder().decode(content.replace(' ', '+'));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return JsonParser.parseString(new String(cipher.doFinal(sealed), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    String encrypt(String json) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request as logged: passwords are not printed. */
    String masked(JsonObject in) {
        JsonObject copy = in.deepCopy();
        if (copy.has("pwd")) {
            copy.addProperty("pwd", "***");
        }
        return gson.toJson(copy);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    void serveFile(HttpExchange ex, String path) throws IOException {
        Image image;
        synchronized (this) {
            image = images.get(path);
        }
        if (image != null) {
            log(ex.getRequestMethod() + " " + path + " 200");
            send(ex, 200, image.type, image.bytes);
            return;
        }
        Path pages = dataDir.resolve("pages").toAbsolutePath().normalize();
        Path file = pages.resolve(path.substring(1)).normalize();
        if (!file.startsWith(pages) || !Files.isRegularFile(file)) {
            log(ex.getRequestMethod() + " " + path + " 404");
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        log(ex.getRequestMethod() + " " + path + " 200");
        send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    static String contentType(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        if (name.endsWith(".html") || name.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".css")) {
            return "text/css; charset=utf-8";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- replies and request fields

    JsonObject ok(Object result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("result", result instanceof JsonElement e ? e : gson.toJsonTree(result));
        return reply;
    }

    static JsonObject refused(Refusal r) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("result", r.getMessage());
        return reply;
    }

    static JsonObject object(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** The decrypted request; numbers and strings are read alike, since the app sends both. */
    class Req {
        final JsonObject in;

        Req(JsonObject in) {
            this.in = in;
        }

        String str(String name) {
            JsonElement e = in.get(name);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        double number(String name) {
            String s = str(name);
            if (s.isEmpty()) {
                return 0;
            }
            try {
                double d = Double.parseDouble(s);
                if (Double.isFinite(d)) {
                    return d;
                }
            } catch (NumberFormatException e) {
                // refused below
            }
            throw new Refusal("数据格式不正确：" + name);
        }

        int integer(String name, int missing) {
            return str(name).isEmpty() ? missing : (int) Math.round(number(name));
        }

        String phone() {
            String phone = str("phone");
            if (!PHONE.matcher(phone).matches()) {
                throw new Refusal("请输入正确的手机号");
            }
            return phone;
        }

        User user() {
            User user = users.get(str("userid"));
            if (user == null) {
                throw new Refusal("用户不存在，请重新登录");
            }
            return user;
        }

        LocalDate date() {
            return parseDate(str("date"), false);
        }
    }

    /**
     * A day from the digit groups of any form the app sends: "2026年12月15日", "2026年12-15-",
     * "2026-12-15", or without a year ("12月15日", "12-15-"), which is the latest such day up to
     * today.
     */
    static LocalDate parseDate(String s, boolean needYear) {
        List<Integer> groups = new ArrayList<>();
        Matcher m = DIGITS.matcher(s);
        try {
            while (m.find() && groups.size() < 3) {
                groups.add(Integer.parseInt(m.group()));
            }
            LocalDate today = LocalDate.now();
            if (groups.size() == 3) {
                return LocalDate.of(groups.get(0), groups.get(1), groups.get(2));
            } else if (groups.size() == 2 && !needYear) {
                LocalDate day = LocalDate.of(today.getYear(), groups.get(0), groups.get(1));
                return day.isAfter(today) ? day.minusYears(1) : day;
            }
        } catch (NumberFormatException | DateTimeException e) {
            // refused below
        }
        throw new Refusal("日期格式不正确");
    }

    /** Up to two decimals without trailing zeros: 62.5, 1800, 0. */
    static String fmt(double value) {
        BigDecimal d = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return d.signum() == 0 ? "0" : d.toPlainString();
    }

    static String fmt1(double value) {
        BigDecimal d = BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros();
        return d.signum() == 0 ? "0" : d.toPlainString();
    }

    // ---------------------------------------------------------------- accounts

    User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    JsonObject sendVerCode(Req r) {
        String phone = r.phone();
        int type = r.integer("type", 0);
        if (type != 1 && type != 2) {
            throw new Refusal("验证码类型不正确");
        }
        boolean registered = userByPhone(phone) != null;
        if (type == 1 && registered) {
            throw new Refusal("该手机号已注册，请直接登录");
        }
        if (type == 2 && !registered) {
            throw new Refusal("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(code, type));
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送");
    }

    JsonObject checkVerCode(Req r) {
        String phone = r.phone();
        Code code = codes.get(phone);
        if (code == null) {
            throw new Refusal("请先获取验证码");
        }
        if (!code.code.equals(r.str("varcode"))) {
            throw new Refusal("验证码错误");
        }
        code.checked = true;
        return ok("验证成功");
    }

    /** Uses up the phone's code, which CheckVerCode must have accepted for this purpose. */
    void useCheckedCode(String phone, int type) {
        Code code = codes.get(phone);
        if (code == null || !code.checked || code.type != type) {
            throw new Refusal("请先验证手机号");
        }
        codes.remove(phone);
    }

    String password(Req r) {
        String pwd = r.str("pwd");
        if (pwd.isEmpty()) {
            throw new Refusal("请输入登录密码");
        }
        return pwd;
    }

    void setPassword(User user, String pwd) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        user.salt = HexFormat.of().formatHex(salt);
        user.pwdHash = hash(user.salt, pwd);
    }

    static String hash(String salt, String pwd) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest((salt + pwd).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject userReg(Req r) {
        String phone = r.phone();
        String pwd = password(r);
        if (userByPhone(phone) != null) {
            throw new Refusal("该手机号已注册，请直接登录");
        }
        useCheckedCode(phone, 1);
        User user = new User();
        user.userid = String.valueOf(++lastUserId);
        user.phone = phone;
        setPassword(user, pwd);
        users.put(user.userid, user);
        return ok("注册成功");
    }

    JsonObject userLogin(Req r) {
        User user = userByPhone(r.phone());
        if (user == null) {
            throw new Refusal("该手机号未注册");
        }
        if (!MessageDigest.isEqual(hash(user.salt, r.str("pwd")).getBytes(StandardCharsets.US_ASCII),
                user.pwdHash.getBytes(StandardCharsets.US_ASCII))) {
            throw new Refusal("密码错误");
        }
        return ok(profile(user));
    }

    JsonObject forgetPwdToEdit(Req r) {
        String phone = r.phone();
        String pwd = password(r);
        User user = userByPhone(phone);
        if (user == null) {
            throw new Refusal("该手机号未注册");
        }
        useCheckedCode(phone, 2);
        setPassword(user, pwd);
        return ok("密码已重置");
    }

    JsonObject getState(Req r) {
        if (r.integer("statetype", 0) != 1) {
            throw new Refusal("没有这项说明");
        }
        return ok(object("url", publicBase + "/agreement.html"));
    }

    // ---------------------------------------------------------------- profile

    /** The profile keys read by UserLogin's and GetUserInfo's callers. */
    JsonObject profile(User user) {
        Hospital hospital = hospital(user.hospitalid);
        return object("userid", user.userid, "phone", user.phone, "name", user.name,
                "nickname", user.nickname, "sex", user.sex,
                "sexname", user.sex.equals("1") ? "男" : user.sex.equals("2") ? "女" : "",
                "birthday", user.birthday, "height", user.height, "hospitalid", user.hospitalid,
                "hospitalname", hospital == null ? "" : hospital.hospitalname,
                "logo", user.logo, "devicecode", user.devicecode);
    }

    Hospital hospital(String hospitalid) {
        for (Hospital hospital : hospitals) {
            if (hospital.hospitalid.equals(hospitalid)) {
                return hospital;
            }
        }
        return null;
    }

    static String sex(String value) {
        String sex = value.replaceFirst("\\.0$", "");
        if (!sex.equals("1") && !sex.equals("2")) {
            throw new Refusal("请选择您的性别");
        }
        return sex;
    }

    static String birthday(String value) {
        LocalDate day;
        try {
            day = parseDate(value, true);
        } catch (Refusal r) {
            throw new Refusal("请选择您的出生年月");
        }
        if (day.isAfter(LocalDate.now())) {
            throw new Refusal("出生日期不正确");
        }
        return value;
    }

    /** Centimetres as a plain number, from "170" or "170cm". */
    static String height(String value) {
        Matcher m = NUMBER.matcher(value);
        double cm = m.find() ? Double.parseDouble(m.group()) : 0;
        if (cm < 50 || cm > 250) {
            throw new Refusal("请选择您的身高");
        }
        return fmt(cm);
    }

    JsonObject setSomeUserMsg(Req r) {
        User user = r.user();
        String name = r.str("name");
        if (name.isEmpty()) {
            throw new Refusal("请输入用户名");
        }
        String sex = sex(r.str("sex"));
        String birthday = birthday(r.str("birthday"));
        String height = height(r.str("height"));
        if (hospital(r.str("hospitalid")) == null) {
            throw new Refusal("请选择所属中心");
        }
        user.name = name;
        user.sex = sex;
        user.birthday = birthday;
        user.height = height;
        user.hospitalid = r.str("hospitalid");
        return ok("设置成功");
    }

    /** type 2 nickname, 3 sex, 4 birthday, 5 height; the value is editmsg. */
    JsonObject setUserMsg(Req r) {
        User user = r.user();
        String value = r.str("editmsg");
        switch (r.integer("type", 0)) {
            case 2 -> {
                if (value.isEmpty()) {
                    throw new Refusal("请输入昵称");
                }
                user.nickname = value;
            }
            case 3 -> user.sex = sex(value);
            case 4 -> user.birthday = birthday(value);
            case 5 -> user.height = height(value);
            default -> throw new Refusal("不能修改这项资料");
        }
        return ok("修改成功");
    }

    JsonObject uploadUserHeadPortrait(HttpExchange ex, String host, Map<String, String> query) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        log(host + " UploadUserHeadPortrait userid=" + query.getOrDefault("userid", "")
                + " (" + body.length + " bytes)");
        if (!ex.getRequestMethod().equals("POST")) {
            throw new Refusal("请上传图片");
        }
        Part picture = null;
        for (Part part : parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body)) {
            if (part.name().equals("fale")) {
                picture = part;
            }
        }
        if (picture == null || picture.data().length == 0) {
            throw new Refusal("没有收到图片");
        }
        String ext = ".jpg";
        String filename = picture.filename() == null ? "" : picture.filename().toLowerCase(Locale.ROOT);
        for (String known : new String[] {".png", ".gif", ".jpeg"}) {
            if (filename.endsWith(known)) {
                ext = known;
            }
        }
        synchronized (this) {
            User user = users.get(query.getOrDefault("userid", ""));
            if (user == null) {
                throw new Refusal("用户不存在，请重新登录");
            }
            String path = "/Uploads/Head/" + user.userid + "_" + (++lastImageId) + ext;
            images.remove(user.logo);
            images.put(path, new Image(contentType(ext), picture.data()));
            user.logo = path;
            JsonObject reply = ok("上传成功");
            reply.addProperty("imgurl", path);
            return reply;
        }
    }

    static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter may open the body without a line break before it.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        int length = delimiter.length - 2;
        while (pos >= 0) {
            int start = pos + length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, headersEnd, start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + headersEnd.length;
            int next = indexOf(body, delimiter, dataStart);
            if (next < 0) {
                break;
            }
            parts.add(new Part(headerParam(headers, "(?<![a-z])name"), headerParam(headers, "filename"),
                    Arrays.copyOfRange(body, dataStart, next)));
            pos = next;
            length = delimiter.length;
        }
        return parts;
    }

    static String headerParam(String headers, String name) {
        Matcher m = Pattern.compile("(?i)" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : "";
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- scale and home

    JsonObject bindingDevices(Req r) {
        User user = r.user();
        String devicecode = r.str("devicecode");
        if (devicecode.isEmpty()) {
            throw new Refusal("没有设备编号");
        }
        for (User other : users.values()) {
            if (other != user && other.devicecode.equalsIgnoreCase(devicecode)) {
                throw new Refusal("该设备已被其他用户绑定");
            }
        }
        user.devicecode = devicecode;
        return ok("绑定成功");
    }

    JsonObject synWeight(Req r) {
        User user = r.user();
        WeighIn w = new WeighIn(user.userid, r.date());
        w.weight = r.number("weight");
        if (w.weight <= 0) {
            throw new Refusal("没有测到体重");
        }
        w.bodyfat = r.number("bodyfat");
        w.moisture = r.number("moisture");
        w.muscle = r.number("muscle");
        w.bone = r.number("bone");
        w.bmr = r.number("bmr");
        weighIns.add(w);
        return ok("同步成功");
    }

    /** The user's weigh-ins in time order (by day, then as received). */
    List<WeighIn> weighInsOf(User user) {
        List<WeighIn> list = new ArrayList<>();
        for (WeighIn w : weighIns) {
            if (w.userid.equals(user.userid)) {
                list.add(w);
            }
        }
        list.sort(Comparator.comparing(w -> w.date));
        return list;
    }

    WeighIn lastOfDay(User user, LocalDate date) {
        WeighIn last = null;
        for (WeighIn w : weighInsOf(user)) {
            if (w.date.equals(date)) {
                last = w;
            }
        }
        return last;
    }

    double dietKcal(User user, LocalDate date) {
        double sum = 0;
        for (DietRecord record : diets.values()) {
            if (record.userid.equals(user.userid) && record.date.equals(date)) {
                for (Eaten eaten : record.foods) {
                    sum += eaten.kcal;
                }
            }
        }
        return sum;
    }

    JsonObject getSynData(Req r) {
        User user = r.user();
        LocalDate date = r.date();
        WeighIn w = lastOfDay(user, date);
        Steps s = steps.get(user.userid + "/" + date);
        int stepcount = s == null ? 0 : s.stepcount;
        JsonObject reply = ok("获取成功");
        reply.addProperty("weight", w == null ? "0" : fmt(w.weight));
        reply.addProperty("haveweight", w == null ? "0" : "1");
        reply.addProperty("stepcount", String.valueOf(stepcount));
        reply.addProperty("consumecalories", String.valueOf(Math.round(stepcount * KCAL_PER_STEP)));
        reply.addProperty("foodSumcalories", fmt(dietKcal(user, date)));
        return reply;
    }

    /**
     * The week (Monday to Sunday) of the date: each day's last weight and body fat ("0" where
     * none), and the latest figures up to the date, each from the last weigh-in that has it.
     */
    JsonObject getWeightMsg(Req r) {
        User user = r.user();
        LocalDate date = r.date();
        JsonObject week = new JsonObject();
        LocalDate monday = date.with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            String day = DayOfWeek.of(i + 1).name().toLowerCase(Locale.ROOT);
            WeighIn w = lastOfDay(user, monday.plusDays(i));
            week.addProperty(day + "weight", w == null ? "0" : fmt(w.weight));
            week.addProperty(day + "bodyfat", w == null ? "0" : fmt(w.bodyfat));
        }
        double weight = 0, bodyfat = 0, muscle = 0, moisture = 0, bone = 0;
        for (WeighIn w : weighInsOf(user)) {
            if (!w.date.isAfter(date)) {
                weight = w.weight;
                bodyfat = w.bodyfat > 0 ? w.bodyfat : bodyfat;
                muscle = w.muscle > 0 ? w.muscle : muscle;
                moisture = w.moisture > 0 ? w.moisture : moisture;
                bone = w.bone > 0 ? w.bone : bone;
            }
        }
        double metres = Double.parseDouble(user.height) / 100;
        week.addProperty("weight", fmt(weight));
        week.addProperty("bmi", metres > 0 ? fmt1(weight / (metres * metres)) : "0");
        week.addProperty("bodyfat", fmt(bodyfat));
        week.addProperty("muscle", fmt(muscle));
        week.addProperty("moisture", fmt(moisture));
        week.addProperty("bone", fmt(bone));
        JsonArray result = new JsonArray();
        result.add(week);
        return ok(result);
    }

    /** Sets the weight of the day's last weigh-in, or adds one with the weight alone. */
    JsonObject editWeight(Req r) {
        User user = r.user();
        LocalDate date = r.date();
        double weight = r.number("weight");
        if (weight <= 0 || weight > 500) {
            throw new Refusal("请输入正确的体重");
        }
        WeighIn w = lastOfDay(user, date);
        if (w == null) {
            w = new WeighIn(user.userid, date);
            weighIns.add(w);
        }
        w.weight = weight;
        return ok("修改成功");
    }

    // ---------------------------------------------------------------- steps

    JsonObject synSteps(Req r) {
        User user = r.user();
        LocalDate date = r.date();
        int stepcount = r.integer("stepcount", 0);
        if (stepcount < 0) {
            throw new Refusal("步数不正确");
        }
        List<Integer> buckets = new ArrayList<>();
        for (String bucket : r.str("arrsteps").split(",")) {
            if (!bucket.isBlank()) {
                try {
                    buckets.add((int) Math.round(Double.parseDouble(bucket.trim())));
                } catch (NumberFormatException e) {
                    throw new Refusal("步数不正确");
                }
            }
        }
        steps.put(user.userid + "/" + date, new Steps(stepcount, buckets));
        return ok("同步成功");
    }

    JsonObject getStepMsg(Req r) {
        User user = r.user();
        Steps s = steps.get(user.userid + "/" + r.date());
        List<Integer> buckets = s == null || s.buckets.isEmpty() ? Collections.nCopies(12, 0) : s.buckets;
        int stepcount = s == null ? 0 : s.stepcount;
        // Stride from the height: 41.5% of it for men, 41.3% for women, 0.7 m when unknown.
        double height = Double.parseDouble(user.height);
        double stride = height > 0 ? height * (user.sex.equals("2") ? 0.413 : 0.415) / 100 : 0.7;
        JsonArray result = new JsonArray();
        result.add(object(
                "arrstep", buckets.stream().map(String::valueOf).collect(Collectors.joining(",")),
                "stepcount", String.valueOf(stepcount),
                "consumecalories", String.valueOf(Math.round(stepcount * KCAL_PER_STEP)),
                "walkdistance", fmt(stepcount * stride / 1000)));
        return ok(result);
    }

    // ---------------------------------------------------------------- diet

    /**
     * Advised calories per meal: 30 kcal a day per kg of standard weight ((height - 80) * 0.7 for
     * men, (height - 70) * 0.6 for women), or 1800 kcal while the height is unknown, shared out by
     * MEAL_SHARES.
     */
    JsonObject getDietMsg(Req r) {
        User user = r.user();
        LocalDate date = r.date();
        double height = Double.parseDouble(user.height);
        double daily;
        String standardname;
        if (height > 0) {
            double standardWeight = user.sex.equals("2") ? (height - 70) * 0.6 : (height - 80) * 0.7;
            daily = standardWeight * 30;
            standardname = "标准体重" + fmt1(standardWeight) + "公斤";
        } else {
            daily = 1800;
            standardname = "成人参考标准";
        }
        JsonObject reply = ok("获取成功");
        long advAll = 0;
        double sumAll = 0;
        for (int meal = 0; meal < 4; meal++) {
            String[] keys = MEAL_KEYS[meal];
            String p = keys[3];
            long adv = Math.round(daily * MEAL_SHARES[meal]);
            double sum = 0;
            JsonArray records = new JsonArray();
            for (DietRecord record : diets.values()) {
                if (!record.userid.equals(user.userid) || !record.date.equals(date) || record.dietype != meal + 1) {
                    continue;
                }
                double recordSum = 0;
                JsonArray items = new JsonArray();
                for (Eaten eaten : record.foods) {
                    Food f = eaten.food;
                    items.add(object("foodid", f.foodid, p + "foodname", f.foodname, p + "foodunit", f.unit,
                            p + "foodunitname", f.unittypename, p + "foodcal", f.calories,
                            p + "foodnum", fmt(eaten.kcal)));
                    recordSum += eaten.kcal;
                }
                JsonObject json = object("dietrecid", record.dietrecid, "sumcalories", fmt(recordSum),
                        "createtime", record.createtime.format(TIME));
                json.add(keys[2], items);
                records.add(json);
                sum += recordSum;
            }
            reply.addProperty("adv" + keys[0], String.valueOf(adv));
            reply.addProperty("sum" + keys[0], fmt(sum));
            reply.add(keys[1], records);
            advAll += adv;
            sumAll += sum;
        }
        reply.addProperty("advallcal", String.valueOf(advAll));
        reply.addProperty("sumallcal", fmt(sumAll));
        reply.addProperty("standardname", standardname);
        return reply;
    }

    static List<String> commaList(String value) {
        List<String> list = new ArrayList<>();
        for (String item : value.split(",")) {
            if (!item.isBlank()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /** A meal eaten today: foodids and foodnums (the kcal eaten of each) pair up by position. */
    JsonObject addDiet(Req r) {
        User user = r.user();
        int dietype = r.integer("dietype", 0);
        if (dietype < 1 || dietype > 4) {
            throw new Refusal("请选择餐次");
        }
        List<String> ids = commaList(r.str("foodids"));
        List<String> nums = commaList(r.str("foodnums"));
        if (ids.isEmpty()) {
            throw new Refusal("请选择食物");
        }
        if (ids.size() != nums.size()) {
            throw new Refusal("食物和热量的个数不一致");
        }
        LocalDateTime now = LocalDateTime.now();
        DietRecord record = new DietRecord(String.valueOf(lastDietId + 1), user.userid, now.toLocalDate(), dietype, now);
        for (int i = 0; i < ids.size(); i++) {
            Food food = foods.get(ids.get(i));
            if (food == null) {
                throw new Refusal("没有这种食物");
            }
            double kcal;
            try {
                kcal = Double.parseDouble(nums.get(i));
            } catch (NumberFormatException e) {
                kcal = -1;
            }
            if (!(kcal >= 0) || Double.isInfinite(kcal)) {
                throw new Refusal("食物热量不正确");
            }
            record.foods.add(new Eaten(food, kcal));
        }
        lastDietId++;
        diets.put(record.dietrecid, record);
        return ok("添加成功");
    }

    JsonObject delDiet(Req r) {
        User user = r.user();
        DietRecord record = diets.get(r.str("dietid"));
        if (record == null || !record.userid.equals(user.userid)) {
            throw new Refusal("饮食记录不存在");
        }
        String foodid = r.str("foodid");
        if (!record.foods.removeIf(eaten -> eaten.food.foodid.equals(foodid))) {
            throw new Refusal("这条记录里没有这种食物");
        }
        if (record.foods.isEmpty()) {
            diets.remove(record.dietrecid);
        }
        return ok("删除成功");
    }

    static String iconPath(FoodType type, boolean checked) {
        return "/Uploads/Diet/type" + type.foodtypeid + (checked ? "_check" : "") + ".png";
    }

    JsonObject getFoodTypeList() {
        JsonArray result = new JsonArray();
        for (FoodType type : foodTypes) {
            result.add(object("foodtypeid", type.foodtypeid, "foodtypename", type.foodtypename,
                    "checklogo", iconPath(type, true), "unchecklogo", iconPath(type, false), "ord", type.ord));
        }
        return ok(result);
    }

    /** Round icons, one hue per food type: pale when not chosen, full with a ring when chosen. */
    void drawFoodTypeIcons() {
        try {
            for (int i = 0; i < foodTypes.size(); i++) {
                float hue = i / (float) foodTypes.size();
                for (boolean checked : new boolean[] {false, true}) {
                    BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = image.createGraphics();
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g.setColor(Color.getHSBColor(hue, checked ? 0.8f : 0.3f, checked ? 0.8f : 0.95f));
                    g.fillOval(6, 6, 84, 84);
                    g.setColor(Color.WHITE);
                    g.setStroke(new BasicStroke(6));
                    g.drawOval(26, 26, 44, 44);
                    g.dispose();
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    images.put(iconPath(foodTypes.get(i), checked), new Image("image/png", png.toByteArray()));
                }
            }
        } catch (IOException | RuntimeException | Error e) {
            log("food type icons not drawn: " + e);
        }
    }

    JsonObject foodJson(Food food) {
        String typeName = "";
        for (FoodType type : foodTypes) {
            if (type.foodtypeid.equals(food.foodtype)) {
                typeName = type.foodtypename;
            }
        }
        return object("foodid", food.foodid, "foodname", food.foodname, "iscommon", food.iscommon,
                "iscommonname", food.iscommon.equals("1") ? "经常吃的" : "不常吃的", "unit", food.unit,
                "unittype", food.unittype, "unittypename", food.unittypename, "foodtype", food.foodtype,
                "foodtypename", typeName, "calories", food.calories, "ord", food.ord);
    }

    /** Foods in catalogue order: by their type's order, then their own. */
    List<Food> sortedFoods() {
        List<String> typeOrder = foodTypes.stream().map(t -> t.foodtypeid).collect(Collectors.toList());
        List<Food> list = new ArrayList<>(foods.values());
        list.sort(Comparator.<Food>comparingInt(f -> typeOrder.indexOf(f.foodtype))
                .thenComparingInt(f -> Integer.parseInt(f.ord)));
        return list;
    }

    /** One page of items as result, and hasnext "True"/"False"; pageindex counts from 1. */
    JsonObject page(Req r, List<JsonObject> items) {
        long index = Math.max(1, r.integer("pageindex", 1));
        int size = r.integer("pagesize", 10);
        size = size < 1 ? 10 : size;
        int from = (int) Math.min((index - 1) * size, items.size());
        int to = Math.min(from + size, items.size());
        JsonArray result = new JsonArray();
        items.subList(from, to).forEach(result::add);
        JsonObject reply = ok(result);
        reply.addProperty("hasnext", to < items.size() ? "True" : "False");
        return reply;
    }

    /** Foods of one type; "0" (the app's value before a type is tapped) is the first type. */
    JsonObject getFood(Req r) {
        String type = r.str("foodtype");
        if ((type.isEmpty() || type.equals("0")) && !foodTypes.isEmpty()) {
            type = foodTypes.get(0).foodtypeid;
        }
        List<JsonObject> items = new ArrayList<>();
        for (Food food : sortedFoods()) {
            if (food.foodtype.equals(type)) {
                items.add(foodJson(food));
            }
        }
        return page(r, items);
    }

    JsonObject searchFood(Req r) {
        String name = r.str("foodname").toLowerCase(Locale.ROOT);
        if (name.isEmpty()) {
            throw new Refusal("请输入食品名称");
        }
        List<JsonObject> items = new ArrayList<>();
        for (Food food : sortedFoods()) {
            if (food.foodname.toLowerCase(Locale.ROOT).contains(name)) {
                items.add(foodJson(food));
            }
        }
        return page(r, items);
    }

    JsonObject getHelpMsgList(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (Help help : helps) {
            items.add(object("helpid", help.helpid, "title", help.title, "url", publicBase + "/" + help.page));
        }
        return page(r, items);
    }
}
