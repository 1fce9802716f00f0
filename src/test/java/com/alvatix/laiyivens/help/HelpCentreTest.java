/*
 * Checks the help centre list in MainActivity's third tab. The list pages articles ten at a time:
 * pulling up at the bottom loads more, and pulling down at the top reloads the first page. A
 * tapped row opens WebViewActivity with the article's title and URL. Gestures are built as raw
 * touch events dispatched to the pull layout, and the main looper is idled between steps so that
 * the layout's reactions and the network replies land before each check.
 */
package com.alvatix.laiyivens.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.laiyivens.MainActivity;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.TestSupport;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The help centre's pages of articles (pull up for more, down to refresh); a row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {

    /**
     * Builds a drag at x = 10: a down at fromY, a move halfway, a move to toY and an up there,
     * each 50 ms apart. A smaller toY drags upward and a larger one drags downward.
     */
    private static void pull(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void articlesPageOnAndOpen() throws Exception {
        TestSupport.loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_3).performClick();
        ShadowLooper.idleMainLooper();
        View layout = main.findViewById(R.id.refreahview);
        ListView list = main.findViewById(R.id.content_view);
        TestSupport.waitUntil("the first page", () -> list.getAdapter().getCount() == 10);
        // Selecting the last of the ten rows puts the list at its end, where an upward pull loads
        // more.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        pull(layout, 400, 150);
        // The second page brings the count from 10 to 12.
        TestSupport.waitUntil("the second page", () -> list.getAdapter().getCount() == 12);
        // A further second of looper time lets the layout finish its movement before the next
        // gesture.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.setSelection(11);
        ShadowLooper.idleMainLooper();
        pull(layout, 400, 150);
        // A pull at the end of the last page must leave the list where it was, so its translation
        // stays 0.
        assertEquals("the last page stops load more", 0f, list.getTranslationY(), 0f);

        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        // From the top, a downward pull refreshes and returns the list to the first ten articles.
        pull(layout, 100, 350);
        TestSupport.waitUntil("the first page again", () -> list.getAdapter().getCount() == 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View row = list.getChildAt(0);
        assertEquals("如何注册账号", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Tapping the first row records a start of WebViewActivity, which is then built from that
        // intent to check its title and the URL it loaded.
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals("如何注册账号", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView page = web.findViewById(R.id.webview);
        assertEquals("http://app-server.example/help/1.html", shadowOf(page).getLastLoadedUrl());
    }
}
