/*
 * Runs in the background and turns step-sensor events into saved daily totals plus twelve two-hour
 * counts, all kept through MySharedPreference. Both the sensor callback and the start command
 * first check the saved day, so each day's counts are zeroed before anything is added. A detector
 * event adds one step. A counter event adds the growth since the previous event, and the first
 * event after the service starts only sets the base. The static flag lets other code see whether
 * the service is running.
 */
package com.alvatix.laiyivens.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.alvatix.laiyivens.utils.DateUtils;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Counts the user's steps from the phone's step sensor into the saved values:
 * <ul>
 * <li>"step": today's steps as text, for example "1234";</li>
 * <li>"stepDate": the day "step" belongs to, "yyyy-MM-dd";</li>
 * <li>"stepJson": a JSON array of 12 texts, the steps of the two-hour spans 0-2h, 2-4h, ...,
 * 22-24h of that day.</li>
 * </ul>
 * When "stepDate" is not today (checked when the service starts and on every step) the day's
 * values are set back to "0" and "stepDate" to today. The step detector (one event per step) is
 * used where the phone has one, else the step counter (steps since boot), whose growth between
 * events is counted.
 */
public class StepService extends Service implements SensorEventListener {

	/** True while the service runs. */
	public static boolean flag = false;

	/**
	 * Same pattern that is compared against DateUtils.getCurrentDate, so stepDate and today's date
	 * are written in the same form.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * Twenty-four hours in spans of two hours gives twelve buckets, indexed by hour / 2.
	 */
	private static final int BUCKETS = 12;

	private SensorManager sensorManager;
	/** The step counter's last total, -1 before its first event. */
	private float lastCounterValue = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		flag = true;
		// Runs before the listener is registered, so the first counted step already lands on
		// today's values.
		startNewDayIfNeeded();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			// The detector is tried first because each of its events is exactly one step. The
			// counter is the fallback, and with neither sensor nothing is registered.
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
			if (sensor == null) {
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
			}
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startNewDayIfNeeded();
		// START_STICKY asks the system to restart the service after it has been killed. Each start
		// checks the day again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported: the service is only started.
		return null;
	}

	@Override
	public void onDestroy() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		// Cleared only after unregistering, so the flag stays true for as long as events can still
		// arrive.
		flag = false;
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_STEP_DETECTOR:
			addSteps(1);
			break;
		case Sensor.TYPE_STEP_COUNTER:
			float total = event.values[0];
			// the first event only sets the base; a smaller total means the phone restarted
			if (lastCounterValue >= 0 && total > lastCounterValue) {
				// For example, totals of 5000 and then 5012 add 12 steps.
				addSteps((int) (total - lastCounterValue));
			}
			// The base moves even when the total shrank, so counting starts again from the new,
			// smaller total.
			lastCounterValue = total;
			break;
		default:
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Adds count steps to today's total and to the current two-hour span. */
	private void addSteps(int count) {
		startNewDayIfNeeded();
		// Runs after the day check, so a day change clears the values before this step is added to
		// them.
		int step = Integer.parseInt(MySharedPreference.get("step", "0", this));
		MySharedPreference.save("step", String.valueOf(step + count), this);

		List<String> buckets = readBuckets();
		// For example, at 14:30 the hour is 14, so the index is 7, the 14-16h span.
		int index = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 2;
		buckets.set(index, String.valueOf(Integer.parseInt(buckets.get(index)) + count));
		// The whole array is written back on every step, so the twelve counts and today's total
		// are updated together.
		MySharedPreference.save("stepJson", new Gson().toJson(buckets), this);
	}

	/** Sets the day's values back to "0" when they belong to another day than today. */
	private void startNewDayIfNeeded() {
		String today = DateUtils.getCurrentDate(DATE_PATTERN);
		if (today.equals(MySharedPreference.get("stepDate", "", this))) {
			return;
		}
		// stepDate is written last. If the reset stops before that point, the next check simply
		// resets the values again.
		MySharedPreference.save("step", "0", this);
		MySharedPreference.save("stepJson", new Gson().toJson(zeroBuckets()), this);
		MySharedPreference.save("stepDate", today, this);
	}

	/** The saved two-hour spans; twelve "0"s when they are missing or malformed. */
	private List<String> readBuckets() {
		Type type = new TypeToken<ArrayList<String>>() {
		}.getType();
		List<String> buckets = null;
		try {
			buckets = new Gson().fromJson(MySharedPreference.get("stepJson", "", this), type);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// A stored list of any other length is replaced with zeros, and the counts it held are
		// lost.
		if (buckets == null || buckets.size() != BUCKETS) {
			buckets = zeroBuckets();
		}
		return buckets;
	}

	private static List<String> zeroBuckets() {
		List<String> buckets = new ArrayList<String>();
		for (int i = 0; i < BUCKETS; i++) {
			buckets.add("0");
		}
		return buckets;
	}
}
