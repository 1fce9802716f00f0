/*
 * Walks the app's start-up chain under Robolectric. It builds the launch screen and lets its main
 * looper run, then builds whatever activity that screen started, using the intent it was given,
 * and prints each screen's name on the way. The loop stops when a screen starts nothing, or after
 * ten screens.
 */
package com.alvatix.laiyivens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its launcher does (SplashActivity, under Robolectric) and prints each screen
 * it reaches until one stays. Run with: mvn test -Dtest=StartApp (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        Class<? extends Activity> screen = SplashActivity.class;
        for (int i = 0; i < 10 && screen != null; i++) {
            System.out.println("screen: " + screen.getSimpleName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idling five seconds of main-looper time lets posts delayed by up to that long run
            // before the next started intent is read.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            intent = shadowOf(activity).getNextStartedActivity();
            // A started class that is not an Activity makes asSubclass throw ClassCastException.
            screen = intent == null ? null
                    : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }
}
