/*
 * Checks where the splash screen sends the user by launching it and reading the next activity it
 * started.
 */
package com.alvatix.laiyivens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alvatix.laiyivens.guide.GuideActivity;
import com.alvatix.laiyivens.login.LoginActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The splash screen leads to the guide on the first run, to the login screen later. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private String nextScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs three seconds of main-looper time so any delayed start of the next screen has fired
        // before it is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsGuideThenLoginWithoutSavedUser() {
        assertEquals(GuideActivity.class.getName(), nextScreen());
        // A second launch in the same test sees what the first run stored, so it skips the guide;
        // no user id is saved, so login follows.
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void savedUserGoesToMain() {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the preferences the splash reads, plus a saved user id, before launching.
        // Robolectric starts each test with empty preferences, so the other test is unaffected.
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("", false).commit();
        com.alvatix.laiyivens.utils.MySharedPreference.save("userid", "7", app);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
