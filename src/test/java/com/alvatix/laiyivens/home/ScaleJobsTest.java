package com.alvatix.laiyivens.home;

import static com.alvatix.laiyivens.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvatix.laiyivens.MainActivity;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.TestSupport;
import com.alvatix.laiyivens.utils.DateUtils;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.gd123.bluetoothlibrary.BluetoothService;
import com.gd123.bluetoothlibrary.stub.FakeScale;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home's device icon finds, binds and connects the fat scale; weighing in. */
@RunWith(RobolectricTestRunner.class)
public class ScaleJobsTest {
    private MainActivity main;
    private String userid;

    private static String address() {
        Random r = new Random();
        return String.format("C0:%02X:%02X:%02X:%02X:%02X", r.nextInt(256), r.nextInt(256), r.nextInt(256),
                r.nextInt(256), r.nextInt(256));
    }

    /** Each test starts with the scale library as a fresh app process has it: not connected. */
    @Before
    public void freshLibrary() {
        BluetoothService.getInstance().close();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /** A logged-in user on the home screen, who taps the device icon: ScanDevice starts scanning. */
    private ScanDevice openScanDevice() throws Exception {
        userid = TestSupport.loggedInUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        view(R.id.lay_right).performClick();
        ScanDevice scan = Robolectric.buildActivity(ScanDevice.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        waitUntil("home loaded", () -> ((TextView) view(R.id.tv_value)).getText().length() > 0);
        return scan;
    }

    private FakeScale connectedScale() throws Exception {
        FakeScale scale = new FakeScale(1, address());
        ScanDevice scan = openScanDevice();
        scale.advertise();
        waitUntil("connected", () -> view(R.id.lay_ok).getVisibility() == View.VISIBLE);
        assertTrue(scan.isFinishing());
        return scale;
    }

    private static Map<String, Object> user(String userid) {
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userid);
        return map;
    }

    @Test
    public void deviceIconBindsAndConnectsTheScale() throws Exception {
        FakeScale scale = connectedScale();
        assertEquals(scale.device.getAddress(), TestSupport.call("scale-service.example", "GetUserInfo",
                user(userid)).getJSONObject("result").getString("devicecode"));
    }

    /** No scale: the retry view; btn scans again, and a scale bound to another user is refused. */
    @Test
    public void retryViewScansAgainAndRefusesAScaleOfAnotherUser() throws Exception {
        FakeScale scale = new FakeScale(1, address());
        Map<String, Object> binding = user(TestSupport.loggedInUser());
        binding.put("devicecode", scale.device.getAddress());
        TestSupport.call("scale-service.example", "BindingDevices", binding);
        ScanDevice scan = openScanDevice();
        View retry = scan.findViewById(R.id.lay2);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("设备连接失败", ((TextView) view(R.id.tv_tishi)).getText().toString());

        scan.findViewById(R.id.btn).performClick();
        assertEquals(View.GONE, retry.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        scale.advertise();
        waitUntil("refused", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals("该设备已被其他用户绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("", MySharedPreference.get("devicecode", "", main));
    }

    @Test
    public void weighInShowsLiveWeightsAndSyncsTheFinalFrame() throws Exception {
        FakeScale scale = connectedScale();
        waitUntil("person info acknowledged", () -> scale.writes.size() == 3);
        assertArrayEquals(new byte[] {(byte) 0x82, 1, 0}, scale.writes.get(0));
        assertArrayEquals(new byte[] {(byte) 0x83, (byte) Integer.parseInt(userid), 1,
                (byte) DateUtils.getMyAge("1990-5-20"), (byte) 175}, scale.writes.get(2));
        shadowOf(Looper.getMainLooper()).idle();
        TextView value = (TextView) view(R.id.tv_value);
        scale.send(FakeScale.live(64.8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("64.8", value.getText().toString());

        scale.send(FakeScale.result(65.3, 22.5, 40.1, 55.0, 2.8, 1520));
        waitUntil("synced", () -> "65.3".contentEquals(((TextView) view(R.id.tv_status)).getText()));
        JSONObject week = TestSupport.call("api.example", "GetWeightMsg", Map.of("userid", userid,
                "date", DateUtils.getCurrentDate("yyyy-MM-dd"))).getJSONArray("result").getJSONObject(0);
        assertEquals("22.5 40.1 55 2.8", week.getString("bodyfat") + " " + week.getString("muscle") + " "
                + week.getString("moisture") + " " + week.getString("bone"));

        scale.send(FakeScale.result(66.1, 0, 0, 0, 0, 0));
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        waitUntil("synced", () -> "66.1".contentEquals(((TextView) view(R.id.tv_status)).getText()));
    }
}
