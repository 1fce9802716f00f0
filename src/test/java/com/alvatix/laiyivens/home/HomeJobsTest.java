/*
 * Tests MainActivity's home dashboard and the WeightRecord screen against data seeded on the
 * backend for a fresh user. The home test checks today's weight, steps and food figures and moves
 * a day back and forward with the arrows. It also checks that each tile starts the right screen,
 * with Bluetooth gating the lay_right tile. The weight test reads the week chart and the six
 * figure rows, then adds a weight through the popup after first trying invalid input.
 */
package com.alvatix.laiyivens.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.laiyivens.MainActivity;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.TestSupport;
import com.alvatix.laiyivens.food.FoodFragment;
import com.alvatix.laiyivens.utils.DateUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home dashboard and the weight record. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Builds the parameter map from alternating keys and values, and fails the test unless the
     * reply's status is 0.
     */
    private static void call(String host, String name, Object... kv) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        assertEquals(0, TestSupport.call(host, name, map).getInt("status"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String started(Activity a) {
        // Throws NullPointerException when no activity has been started since the last read.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static View popup(Activity record) {
        // Each tap of lay_right opens a new popup, and the latest one's content view is returned.
        record.findViewById(R.id.lay_right).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void homeShowsTheDayAndOpensEachTile() throws Exception {
        String userid = TestSupport.loggedInUser();
        String today = DateUtils.getDateTwo(0);
        // Seeds today's weight, steps and a food entry so that the home has figures to show.
        call("api.example", "SynData", "userid", userid, "date", today, "weight", "68.5", "bodyfat", "20",
                "moisture", "0", "muscle", "0", "bone", "0", "bmr", "0");
        call("api.stepcount.example", "SynData", "userid", userid, "date", today, "stepcount", "2000",
                "arrsteps", "0,0,0,0,0,0,0,0,0,0,0,2000");
        call("api.example", "AddDiet", "userid", userid, "dietype", "1", "foodids", "1", "foodnums", "232");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home's requests are asynchronous, so the test waits for the weight before reading
        // the other figures.
        TestSupport.waitUntil("today's figures", () -> text(main, R.id.tv_value).equals("68.5"));
        assertEquals("68.5", text(main, R.id.tv_status));
        assertEquals("2000", text(main, R.id.tv_step));
        assertEquals("/80", text(main, R.id.tv_consumecalories));
        assertEquals("232", text(main, R.id.tv_foodSumcalories));
        // Today's date label carries a suffix; the previous day shows the bare date.
        assertEquals(DateUtils.getDate(0) + " 今天", text(main, R.id.tv_date));

        main.findViewById(R.id.lay_left).performClick();
        assertEquals(DateUtils.getDate(-1), text(main, R.id.tv_date));
        // Yesterday has no measurement, so the status switches to its unmeasured text and the
        // steps to 0.
        TestSupport.waitUntil("yesterday's figures", () -> text(main, R.id.tv_status).equals("未测量"));
        assertEquals("0", text(main, R.id.tv_step));
        // lay_left1 is tapped twice, yet the date ends on today, so the forward arrow does not
        // move past today.
        main.findViewById(R.id.lay_left1).performClick();
        main.findViewById(R.id.lay_left1).performClick();
        assertEquals(DateUtils.getDate(0) + " 今天", text(main, R.id.tv_date));
        TestSupport.waitUntil("today again", () -> text(main, R.id.tv_status).equals("68.5"));

        main.findViewById(R.id.lay_weight).performClick();
        assertEquals(WeightRecord.class.getName(), started(main));
        main.findViewById(R.id.lay_step).performClick();
        assertEquals(StepCounts.class.getName(), started(main));
        // With Bluetooth off, the lay_right tile only shows a toast and starts nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main.findViewById(R.id.lay_right).performClick();
        assertEquals("蓝牙未打开", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main.findViewById(R.id.lay_right).performClick();
        assertEquals(ScanDevice.class.getName(), started(main));
        main.findViewById(R.id.lay_food).performClick();
        // The food tile switches tabs rather than starting an activity, and the wait covers the
        // tab change.
        TestSupport.waitUntil("the diet tab", () -> main.findViewById(R.id.layout_2).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(FoodFragment.class.getName()).isVisible());
    }

    @Test
    public void weightRecordShowsTheWeekAndAddsAWeight() throws Exception {
        String userid = TestSupport.loggedInUser();
        // Seeds every body figure for today; bmr is not among the six rows checked.
        call("api.example", "SynData", "userid", userid, "date", DateUtils.getDateTwo(0), "weight", "68.5",
                "bodyfat", "20", "moisture", "55", "muscle", "40", "bone", "3", "bmr", "1500");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lay_weight).performClick();
        WeightRecord record = Robolectric.buildActivity(WeightRecord.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LinearLayout figures = record.findViewById(R.id.lay1);
        TestSupport.waitUntil("the figures", () -> figures.getChildCount() == 6);
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so the week chart's
        // index is 0 to 6; on a Wednesday it is 2.
        int day = LocalDate.now().getDayOfWeek().getValue() - 1;
        LineData data = ((LineChart) record.findViewById(R.id.chart_one)).getData();
        assertEquals(68.5f, data.getDataSetByIndex(0).getYVals().get(day).getVal(), 0.01f);
        assertEquals(20f, data.getDataSetByIndex(1).getYVals().get(day).getVal(), 0.01f);
        // The second figure, 22.4, agrees with 68.5 kg over (1.75 m)², which is 22.37 rounded,
        // using the 175 cm height set by loggedInUser. The rest are bodyfat, muscle, moisture and
        // bone, in that order.
        String[] expected = {"68.5", "22.4", "20", "40", "55", "3"};
        for (int i = 0; i < 6; i++) {
            assertEquals(expected[i], ((TextView) figures.getChildAt(i).findViewById(R.id.tv_num)).getText().toString());
        }

        View popup = popup(record);
        // Confirming an empty field is refused at once.
        popup.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入体重数值", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.ed_num)).setText("600");
        popup.findViewById(R.id.tv_ok).performClick();
        // The refusal of 600 arrives asynchronously, so the test waits for its toast.
        TestSupport.waitUntil("the refusal", () -> "请输入正确的体重".equals(ShadowToast.getTextOfLatestToast()));
        // The popup is opened again for the valid weight.
        popup = popup(record);
        ((EditText) popup.findViewById(R.id.ed_num)).setText("70.2");
        popup.findViewById(R.id.tv_ok).performClick();
        // A valid weight updates the first figure row and today's point on the weight line.
        TestSupport.waitUntil("the new weight", () -> ((TextView) figures.getChildAt(0).findViewById(R.id.tv_num))
                .getText().toString().equals("70.2"));
        assertEquals(70.2f, ((LineChart) record.findViewById(R.id.chart_one)).getData().getDataSetByIndex(0)
                .getYVals().get(day).getVal(), 0.01f);
    }
}
