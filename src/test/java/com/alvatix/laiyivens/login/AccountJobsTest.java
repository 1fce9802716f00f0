package com.alvatix.laiyivens.login;

import static com.alvatix.laiyivens.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvatix.laiyivens.MainActivity;
import com.alvatix.laiyivens.MyApplication;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.help.WebViewActivity;
import com.alvatix.laiyivens.home.PerfectInfor;
import com.alvatix.laiyivens.utils.MySharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Register, log in, reset the password and complete the profile through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** Clicks the view and runs the looper until the screen's requests are answered. */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        waitUntil("replies", () -> ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void type(Activity a, String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            int id = a.getResources().getIdentifier(idsAndTexts[i], "id", a.getPackageName());
            ((TextView) a.findViewById(id)).setText(idsAndTexts[i + 1]);
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String pref(String key) {
        return MySharedPreference.get(key, "", RuntimeEnvironment.getApplication());
    }

    /** Logs in on a fresh login screen; returns it. */
    private static LoginActivity logIn(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "ed_phone", phone, "ed_pass", pwd);
        click(login, R.id.btn_login);
        return login;
    }

    private static String next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Opens the popup behind the view, turns its wheels (wheel1, wheel2, ...) as a finger would, presses yes. */
    private static void pick(Activity a, int id, int... values) {
        a.findViewById(id).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < values.length; i++) {
            NumberPicker wheel = popup.findViewById(popup.getResources().getIdentifier("wheel" + (i + 1), "id",
                    a.getPackageName()));
            ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                    ClassParameter.from(int.class, values[i]), ClassParameter.from(boolean.class, true));
        }
        popup.findViewById(popup.getResources().getIdentifier("yes", "id", a.getPackageName())).performClick();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void registerWithAgreementCountdownAndCode() throws Exception {
        RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
        waitUntil("GetState", () -> !ShadowDialog.getLatestDialog().isShowing());
        reg.findViewById(R.id.tv_service).performClick();
        Intent web = shadowOf(reg).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/agreement.html"));

        String phone = newPhone();
        type(reg, "ed_phone", phone);
        click(reg, R.id.tv_send);
        TextView send = reg.findViewById(R.id.tv_send);
        assertEquals("验证码发送成功", toast());
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isEnabled());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        type(reg, "ed_code", smsCode(phone), "ed_pass", "pass12", "ed_pass2", "pass12");
        reg.findViewById(R.id.iv).performClick();
        reg.findViewById(R.id.btn).performClick();
        assertEquals("请阅读并同意服务协议", toast());
        reg.findViewById(R.id.iv).performClick();
        click(reg, R.id.btn);
        assertEquals("注册成功", toast());
        assertTrue(reg.isFinishing());
        assertTrue(logged("UserReg", phone).startsWith("POST https://api.example UserReg "));
        assertEquals(0, call("api.example", "UserLogin", map("phone", phone, "pwd", "pass12")).getInt("status"));
    }

    @Test
    public void logInOpensPerfectInforUntilTheProfileIsComplete() throws Exception {
        String phone = newPhone();
        String userid = register(phone, "pass12");
        LoginActivity login = logIn(phone, "pass12");
        assertEquals(PerfectInfor.class.getName(), next(login));
        assertFalse(login.isFinishing());
        assertTrue(logged("UserLogin", phone).startsWith("POST https://api.example UserLogin "));
        assertEquals(userid, pref("userid"));
        assertEquals("0", pref("hospitalid"));

        call("api.example", "SetSomeUserMsg", map("name", "Li", "sex", 2, "birthday", "1990-5-20",
                "height", "165", "hospitalid", "3", "userid", userid));
        login = logIn(phone, "pass12");
        assertEquals(MainActivity.class.getName(), next(login));
        assertTrue(login.isFinishing());
        assertEquals("2|165|1990-5-20|3|" + phone, pref("sex") + "|" + pref("height") + "|"
                + pref("birthday") + "|" + pref("hospitalid") + "|" + pref("phone"));
        assertNotEquals("0", pref("age"));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        String phone = newPhone();
        register(phone, "old123");
        FindPass find = Robolectric.buildActivity(FindPass.class).setup().get();
        type(find, "ed_phone", phone);
        click(find, R.id.tv_send);
        assertEquals("验证码发送成功", toast());
        assertEquals("60s", ((TextView) find.findViewById(R.id.tv_send)).getText().toString());
        type(find, "ed_code", smsCode(phone), "ed_pass", "new456", "ed_pass2", "new456");
        click(find, R.id.btn);
        assertEquals("重置密码成功", toast());
        assertTrue(find.isFinishing());
        assertTrue(logged("ForgetPwdToEdit", phone).startsWith("POST https://api.example ForgetPwdToEdit "));

        assertEquals(PerfectInfor.class.getName(), next(logIn(phone, "new456")));
        assertNull(next(logIn(phone, "old123")));
        assertEquals("密码错误", toast());
    }

    @Test
    public void completeProfileSavesItTellsMainAndOpensMain() throws Exception {
        String phone = newPhone();
        register(phone, "pass12");
        LoginActivity login = logIn(phone, "pass12");
        Intent intent = shadowOf(login).getNextStartedActivity();
        List<Integer> told = new ArrayList<>();
        MyApplication.getIntance().setHandler(new Handler(Looper.getMainLooper(), m -> told.add(m.what)));

        PerfectInfor info = Robolectric.buildActivity(PerfectInfor.class, intent).setup().get();
        waitUntil("GetHospitalList", () -> !ShadowDialog.getLatestDialog().isShowing());
        type(info, "ed_name", "Wang");
        pick(info, R.id.ed_sex, 1);
        pick(info, R.id.ed_date, 1990, 5, 20);
        pick(info, R.id.ed_height, 175 - 100);
        pick(info, R.id.tv_hospital, 1);
        click(info, R.id.btn);
        assertEquals("设置成功", toast());
        assertTrue(info.isFinishing());
        assertEquals(List.of(6), told);
        String centre = call("api.example", "GetHospitalList", map()).getJSONArray("result").getJSONObject(1)
                .getString("hospitalid");
        assertEquals("2|175|1990-5-20|" + centre, pref("sex") + "|" + pref("height") + "|" + pref("birthday")
                + "|" + pref("hospitalid"));

        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals(MainActivity.class.getName(), next(login));
    }

    @Test
    public void emptyOrInvalidFieldsAndMismatchShowTheirToasts() {
        for (Class<? extends Activity> screen : List.of(RegistActivity.class, FindPass.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            String[][] steps = {{"ed_phone", "", "请输入手机号"}, {"ed_phone", "12345", "输入的手机号有误，请重新输入"},
                {"ed_phone", newPhone(), "请输入验证码"}, {"ed_code", "123456", "请输入登录密码"},
                {"ed_pass", "abc123", "请确认登录密码"}, {"ed_pass2", "abc124", "两次输入的密码不一致"}};
            for (String[] step : steps) {
                type(a, step[0], step[1]);
                a.findViewById(R.id.btn).performClick();
                assertEquals(screen.getSimpleName(), step[2], toast());
            }
        }
    }

    @Test
    public void serverRefusalsShowItsMessage() throws Exception {
        String taken = newPhone();
        register(taken, "pass12");
        RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(reg, "ed_phone", taken);
        click(reg, R.id.tv_send);
        assertEquals("该手机号已注册，请直接登录", toast());

        String phone = newPhone();
        type(reg, "ed_phone", phone);
        click(reg, R.id.tv_send);
        String wrong = smsCode(phone).equals("111111") ? "222222" : "111111";
        type(reg, "ed_code", wrong, "ed_pass", "pass12", "ed_pass2", "pass12");
        click(reg, R.id.btn);
        assertEquals("验证码错误", toast());
        assertFalse(reg.isFinishing());
    }
}
