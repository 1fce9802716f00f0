/*
 * Helpers the screen tests share: a looper-driven wait for asynchronous replies, and calls made
 * straight to the backend to set up users and data. call wraps a parameter map the same way as the
 * app: it encrypts the map with AESUtil into a content query parameter and decrypts the reply into
 * JSON. register and loggedInUser chain these calls, reading the SMS code from the backend log
 * file named by the backend.log system property. loggedInUser ends by writing the user's fields to
 * shared preferences.
 */
package com.alvatix.laiyivens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.MySharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Shared by the screen tests: waiting for the app's requests, and users made on the backend stand-in. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies arrive on it). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Gives the condition twenty seconds of wall-clock time. The looper is idled before each
        // check so that replies already posted to the main thread are delivered first.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short sleep gives background threads time to finish their requests before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reaching the deadline fails the test with the description of what was awaited.
        assertTrue("timed out waiting for " + what, false);
    }

    public static String newPhone() {
        // nextInt(100000000) yields 0 to 99999999, zero-padded to eight digits, so 42 gives
        // 13900000042; the result is always eleven digits.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The last line of the stand-in's log that passes the test; null if none does. */
    private static String lastLogLine(Predicate<String> test) throws Exception {
        String found = null;
        // Reads the whole log on every call and keeps overwriting found, so the newest matching
        // line wins.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("backend.log")))) {
            if (test.test(line)) {
                found = line;
            }
        }
        return found;
    }

    /** The verification code the stand-in printed for the phone, as an SMS would bring it. */
    public static String smsCode(String phone) throws Exception {
        String marker = "SMS to " + phone + ": ";
        String line = lastLogLine(l -> l.contains(marker));
        // The code is everything after the marker, trimmed; a line ending in the marker followed
        // by 123456 gives 123456. With no matching line the result is null.
        return line == null ? null : line.substring(line.indexOf(marker) + marker.length()).trim();
    }

    /** The stand-in's log line of the last request to the interface for the phone: "POST https://api.example UserLogin {...}". */
    public static String logged(String name, String phone) throws Exception {
        String line = lastLogLine(l -> l.contains(" " + name + " {") && l.contains("\"" + phone + "\""));
        // Drops the text up to and including the first space, which cuts off the request method
        // and returns the rest of the line.
        return line == null ? null : line.substring(line.indexOf(' ') + 1);
    }

    /** One request to the stand-in, wrapped as the app wraps it. */
    public static JSONObject call(String host, String name, Map<String, Object> map) throws Exception {
        // AESUtil.Ase encrypts the whole map, and the result is URL-encoded as the single content
        // parameter. HttpURLConnection sends a GET by default.
        String query = "content=" + URLEncoder.encode(AESUtil.Ase(map), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "//API/Interface/" + name + "?" + query)
                .openConnection();
        // getInputStream throws IOException for an error status, so a failed request fails the
        // caller instead of returning JSON.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The body bytes are decrypted as a whole before parsing, so the reply must be one
            // complete encrypted JSON object.
            return new JSONObject(AESUtil.decrypt(out.toByteArray()));
        }
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value. A later duplicate key replaces the earlier one, and
        // an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Registers a phone with the password on the stand-in and returns its userid. */
    public static String register(String phone, String pwd) throws Exception {
        call("api.example", "SendVerCode", map("phone", phone, "type", 1));
        // smsCode reads the log, so it has to run after SendVerCode; if no matching line exists,
        // null is sent as varcode.
        call("api.example", "CheckVerCode", map("phone", phone, "varcode", smsCode(phone)));
        call("api.example", "UserReg", map("phone", phone, "pwd", pwd, "token", "", "terminal", "2"));
        // The login reply carries the new userid under result.
        return call("api.example", "UserLogin", map("phone", phone, "pwd", pwd, "token", "", "terminal", "2"))
                .getJSONObject("result").getString("userid");
    }

    /**
     * A registered user with a complete profile (male, born 1990-5-20, 175 cm, the first centre),
     * saved on the device as LoginActivity saves it.
     */
    public static String loggedInUser() throws Exception {
        String phone = newPhone();
        String userid = register(phone, "secret1");
        // The first hospital in the list is the one used.
        String hospitalid = call("api.example", "GetHospitalList", map()).getJSONArray("result")
                .getJSONObject(0).getString("hospitalid");
        call("api.example", "SetSomeUserMsg", map("name", "Tester", "sex", 1, "birthday", "1990-5-20",
                "height", "175", "hospitalid", hospitalid, "userid", userid));
        // Logging in again after SetSomeUserMsg returns the user with the profile just set, and
        // that reply is what gets stored.
        JSONObject user = call("api.example", "UserLogin",
                map("phone", phone, "pwd", "secret1", "token", "", "terminal", "2")).getJSONObject("result");
        Context app = RuntimeEnvironment.getApplication();
        for (String key : new String[] {"userid", "sex", "height", "phone", "birthday", "logo", "hospitalid",
                "devicecode"}) {
            // getString throws if any of these keys is missing from the login result.
            MySharedPreference.save(key, user.getString(key), app);
        }
        // age is not a login field; it is computed from the stored birthday with
        // DateUtils.getMyAge.
        MySharedPreference.save("age", com.alvatix.laiyivens.utils.DateUtils.getMyAge(user.getString("birthday")) + "", app);
        return userid;
    }
}
