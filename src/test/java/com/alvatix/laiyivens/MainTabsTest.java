/*
 * Drives the main screen through its tab bar and back button under Robolectric.
 */
package com.alvatix.laiyivens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.alvatix.laiyivens.food.FoodFragment;
import com.alvatix.laiyivens.help.HelpFragment;
import com.alvatix.laiyivens.home.HomeFragment;
import com.alvatix.laiyivens.mine.MineFragment;
import com.alvatix.laiyivens.service.StepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The four tabs switch fragments; back leaves when pressed again within 2 s. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * The visible fragment is taken as the current tab; the result is null when none is visible.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchAndBackTwiceLeaves() throws Exception {
        TestSupport.loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof HomeFragment);
        // Creating the main screen also starts StepService.
        assertEquals(StepService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // Visits tabs 2, 3 and 4, then returns to 1, which checks every switch, including the way
        // back to the home fragment the screen opened on.
        int[] tabs = {R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_1};
        Class<?>[] fragments = {FoodFragment.class, HelpFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Runs pending main-thread work so the fragment transaction has taken effect before
            // the check.
            ShadowLooper.idleMainLooper();
            assertTrue(fragments[i].getSimpleName(), fragments[i].isInstance(shown(main)));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        // The first back press only shows the toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A real 2.1 s wait lets the 2 s window lapse, so the next press counts as a first press
        // again and must not finish.
        Thread.sleep(2100);
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        // This press falls inside the window opened by the one before, so the activity finishes.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }
}
