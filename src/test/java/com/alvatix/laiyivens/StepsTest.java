/*
 * Drives StepService with fake step sensors and checks what it writes to shared preferences: the
 * day's total under step, twelve two-hour buckets under stepJson and the day under stepDate. Each
 * test registers a sensor before starting the service, then sends events one value at a time. The
 * first test also opens StepCounts from MainActivity and compares its figures and chart with the
 * backend's GetStepMsg reply and with the stored buckets. The service controller is kept in a
 * field so it can be destroyed after every test.
 */
package com.alvatix.laiyivens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.alvatix.laiyivens.home.StepCounts;
import com.alvatix.laiyivens.service.StepService;
import com.alvatix.laiyivens.utils.DateUtils;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** StepService counts the sensor's steps; StepCounts syncs and shows them. */
@RunWith(RobolectricTestRunner.class)
public class StepsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startService; it stays null in a test that never starts the service, which
     * stopService checks.
     */
    private ServiceController<StepService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Registers a shadow sensor of the given type with the application's SensorManager. The tests
     * call it before startService, so the sensor is already present when the service is created.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    private void startService(Intent intent) {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, which is the order
        // the system uses for a started service.
        service = Robolectric.buildService(StepService.class, intent).create().startCommand(0, 1);
    }

    private void sense(Sensor sensor, float... values) {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Each value goes out as its own event with a one-element values array, so sense(detector,
        // new float[30]) delivers thirty events.
        for (float v : values) {
            shadowOf(sm).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {v}).build());
        }
    }

    private String pref(String key) {
        // Returns the empty string when the key has never been saved.
        return MySharedPreference.get(key, "", app);
    }

    /** Twelve buckets with n in the current two-hour span. */
    private String bucketsWith(int n) {
        String[] b = new String[12];
        Arrays.fill(b, "0");
        // HOUR_OF_DAY / 2 picks the current two-hour bucket: at 13:40 the hour is 13, so n goes
        // into index 6. Gson then writes the array as JSON strings, all zeros except that slot.
        b[Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 2] = String.valueOf(n);
        return new Gson().toJson(b);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private StepCounts openSteps(MainActivity main) {
        // Tapping the home's step tile only records a start intent, so StepCounts is built from
        // that recorded intent.
        main.findViewById(R.id.lay_step).performClick();
        StepCounts steps = Robolectric.buildActivity(StepCounts.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The step text gets its suffix only once the GetStepMsg reply has been applied, so
        // waiting on it means the figures and the chart below are loaded.
        TestSupport.waitUntil("GetStepMsg", () -> text(steps, R.id.tv_step).endsWith("步"));
        return steps;
    }

    @Test
    public void serviceCountsStepsAndStepScreenSyncsThemForTodayOnly() throws Exception {
        String userid = TestSupport.loggedInUser();
        Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Building MainActivity must start StepService. Robolectric only records started services,
        // so the test starts the service itself from the recorded intent.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(StepService.class.getName(), started.getComponent().getClassName());
        startService(started);
        // Thirty detector events of value 0 count as thirty steps, so the total and the current
        // bucket both become 30.
        sense(detector, new float[30]);
        assertEquals("30", pref("step"));
        assertEquals(bucketsWith(30), pref("stepJson"));

        // today: SynData, then GetStepMsg's figures and chart
        StepCounts steps = openSteps(main);
        // The same date query, sent straight to the backend, gives the calories and distance that
        // the screen must show.
        Map<String, Object> query = new HashMap<>();
        query.put("userid", userid);
        query.put("date", DateUtils.getDateTwo(0));
        JSONObject msg = TestSupport.call("api.stepcount.example", "GetStepMsg", query)
                .getJSONArray("result").getJSONObject(0);
        assertEquals("30步", text(steps, R.id.tv_step));
        assertEquals(msg.getString("consumecalories") + "大卡", text(steps, R.id.tv_consumecalories));
        assertEquals(msg.getString("walkdistance") + "公里", text(steps, R.id.tv_walkdistance));
        // Each bar's value is cast to int and turned into a string, so the twelve bars can be
        // compared with the stored bucket JSON.
        List<BarEntry> bars = ((BarChart) steps.findViewById(R.id.chart1)).getData().getDataSetByIndex(0).getYVals();
        String[] shown = new String[bars.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = String.valueOf((int) bars.get(i).getVal());
        }
        assertEquals(bucketsWith(30), new Gson().toJson(shown));

        // the home's figure for today is the same stored steps
        home.pause().resume();
        // Resuming the home makes it reload, and its step figure must then be the 30 stored steps.
        TestSupport.waitUntil("home steps", () -> text(main, R.id.tv_step).equals("30"));

        // another day: only GetStepMsg, so the day's earlier sync stays
        query.put("date", DateUtils.getDateTwo(-1));
        // The map still holds userid; with the date now yesterday, a total and a bucket list with
        // 42 in the last bucket are synced for that day.
        query.put("stepcount", "42");
        query.put("arrsteps", "0,0,0,0,0,0,0,0,0,0,0,42");
        TestSupport.call("api.stepcount.example", "SynData", query);
        // lay_left moves the home back one day, so the step screen opened next asks for yesterday
        // and shows the synced 42, not today's stored 30.
        main.findViewById(R.id.lay_left).performClick();
        assertEquals("42步", text(openSteps(main), R.id.tv_step));
    }

    @Test
    public void newDayResetsCountsOnStartAndOnNextStep() {
        // Yesterday's stored date, 50 steps and their buckets are wiped when the service starts:
        // the total becomes 0, the buckets are emptied and the date becomes today.
        Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
        MySharedPreference.save("stepDate", DateUtils.getDateTwo(-1), app);
        MySharedPreference.save("step", "50", app);
        MySharedPreference.save("stepJson", bucketsWith(50), app);
        startService(new Intent(app, StepService.class));
        assertEquals("0", pref("step"));
        assertEquals(bucketsWith(0), pref("stepJson"));
        assertEquals(DateUtils.getDateTwo(0), pref("stepDate"));

        // Dating the stored total back again checks the reset on a step as well: with the date
        // stale, one event gives 1 instead of 7 + 1 = 8.
        MySharedPreference.save("stepDate", DateUtils.getDateTwo(-1), app);
        MySharedPreference.save("step", "7", app);
        sense(detector, 1);
        assertEquals("1", pref("step"));
        assertEquals(bucketsWith(1), pref("stepJson"));
    }

    @Test
    public void stepCounterCountsGrowthAfterItsFirstValueAndSkipsRestarts() {
        Sensor counter = addSensor(Sensor.TYPE_STEP_COUNTER);
        startService(new Intent(app, StepService.class));
        // The first counter value, 1000, is only a baseline. 1005 adds 5, and the drop to 990 adds
        // nothing but serves as the new baseline. 993 then adds 3, giving 8.
        sense(counter, 1000, 1005, 990, 993);
        assertEquals("8", pref("step"));
        assertEquals(bucketsWith(8), pref("stepJson"));
    }
}
