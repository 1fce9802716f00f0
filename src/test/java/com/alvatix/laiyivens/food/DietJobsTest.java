/*
 * Exercises the diet tab of MainActivity together with AddFood and SearchFood. Each test logs a
 * fresh user in, sometimes saves a breakfast on the backend first, then opens the diary fragment
 * and waits for its first load. Meals are built by tapping list rows, typing amounts into the
 * popup and confirming. Saving returns through MainActivity's pause and resume, which makes the
 * diary reload the day, and the tests read the fragment's fields directly to check totals, rows
 * and visibility.
 */
package com.alvatix.laiyivens.food;

import static com.alvatix.laiyivens.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.laiyivens.MainActivity;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.TestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The diet diary, adding food from the catalogue and from a search. */
@RunWith(RobolectricTestRunner.class)
public class DietJobsTest {
    /**
     * Set by openDiary; the tests pause and resume it and read the intents it started.
     */
    ActivityController<MainActivity> main;
    FoodFragment diary;
    /**
     * Set before every test by logIn and used in backend requests.
     */
    String userid;

    @Before
    public void logIn() throws Exception {
        userid = TestSupport.loggedInUser();
    }

    /** MainActivity's diet tab, once the day has arrived. */
    void openDiary() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.layout_2).performClick();
        // Runs the tab's fragment transaction immediately, so findFragmentByTag returns the diary
        // instead of null.
        main.get().getSupportFragmentManager().executePendingTransactions();
        diary = (FoodFragment) main.get().getSupportFragmentManager().findFragmentByTag(FoodFragment.class.getName());
        // tv1 stays empty until the day's data has arrived.
        waitUntil("the day's diet", () -> diary.tv1.getText().length() > 0);
    }

    /** Today's breakfast on the backend: 150 g of broccoli (54 kcal) and 100 g of spinach (28 kcal). */
    void breakfastSaved() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userid);
        map.put("dietype", 1);
        map.put("foodids", "13,14");
        map.put("foodnums", "54,28");
        map.put("sumcalories", 82);
        TestSupport.call("api.example", "AddDiet", map);
        // The diary is opened only after the save, so its first load already contains the
        // breakfast.
        openDiary();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The add button of a meal section opens AddFood for it, started the way the diary starts it. */
    AddFood openAddFood(int section, int add) {
        openDiary();
        // The section is expanded first so that its add button can be clicked; the diary's start
        // of AddFood is only recorded, not launched.
        diary.getView().findViewById(section).performClick();
        diary.getView().findViewById(add).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        AddFood addFood = Robolectric.buildActivity(AddFood.class, intent).setup().get();
        // Both the first food page and the adapter must be ready before any row is chosen.
        waitUntil("the food list", () -> addFood.foodList.size() > 0 && addFood.adapter != null);
        return addFood;
    }

    /** Taps row `row` of the list and types the amounts into the popup in turn; returns the popup's kcal text. */
    static String choose(Activity screen, int row, String... amounts) {
        ListView list = screen.findViewById(R.id.content_view);
        // A fresh row view is taken from the adapter and clicked, which runs the same click
        // handler as a row on screen.
        list.getAdapter().getView(row, null, list).performClick();
        View popup = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
        // Each amount replaces the previous text, so a dot followed by 200 checks that the popup
        // recovers from an invalid entry.
        for (String amount : amounts) {
            ((TextView) popup.findViewById(R.id.ed_num)).setText(amount);
        }
        String kcal = text(popup, R.id.tv_num);
        popup.findViewById(R.id.tv_ok).performClick();
        // Idling delivers whatever the confirm posted, before the caller reads any totals.
        shadowOf(Looper.getMainLooper()).idle();
        return kcal;
    }

    /** Saves the selection and comes back to the diary, which reloads the day on resume. */
    void saveAndReturn(AddFood addFood, LinearLayout meal) {
        addFood.findViewById(R.id.tv_ok).performClick();
        waitUntil("the meal saved", addFood::isFinishing);
        // Pausing and resuming MainActivity is what makes the diary reload; waiting for the meal's
        // rows confirms that the reload happened.
        main.pause().resume();
        waitUntil("the diary reloaded", () -> meal.getChildCount() > 0);
    }

    @Test
    public void diaryShowsTheDayAndDeletesAFood() throws Exception {
        breakfastSaved();
        View page = diary.getView();
        // The suggested intake and the 82 kcal breakfast come from the backend. The meal total,
        // the day total and the ring's progress all equal 82.
        assertEquals("建议摄入599大卡", text(page, R.id.tv1));
        assertEquals("82大卡", text(page, R.id.tv_sumbrecal));
        assertEquals("未录入", text(page, R.id.tv_sumaddcal));
        assertEquals("82", text(page, R.id.tv_all));
        assertEquals(82, diary.roundProgressBar_1.getProgress());
        // With its max set to 0, the ring is drawn onto a small bitmap; the test only needs the
        // draw to finish without an exception.
        diary.roundProgressBar_1.setMax(0);
        diary.roundProgressBar_1.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals("菠菜", text(diary.lay001.getChildAt(1), R.id.tv_name));
        assertEquals("100克/36", text(diary.lay001.getChildAt(0), R.id.tv_num));
        // Tapping a section opens it, and tapping another section closes the first, so only one
        // section's list shows at a time.
        page.findViewById(R.id.lay_breakfast).performClick();
        assertEquals(View.VISIBLE, diary.lay01.getVisibility());
        page.findViewById(R.id.lay_dinner).performClick();
        assertEquals(View.GONE, diary.lay01.getVisibility());
        assertEquals(View.VISIBLE, diary.lay03.getVisibility());
        // A long press deletes the first row, and the breakfast total falls from 82 to 28, the
        // kcal of the remaining item.
        diary.lay001.getChildAt(0).performLongClick();
        waitUntil("the food deleted", () -> diary.lay001.getChildCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("28大卡", text(page, R.id.tv_sumbrecal));
    }

    /** Another day (the home's previous-day arrow) shows no add buttons, and a long press deletes nothing. */
    @Test
    public void onlyTodayIsEditable() throws Exception {
        breakfastSaved();
        // The row is kept from today's diary before the day is switched.
        View row = diary.lay001.getChildAt(0);
        main.get().findViewById(R.id.layout_1).performClick();
        // On the home tab, lay_left moves to the previous day, and the diet tab follows that day.
        main.get().findViewById(R.id.lay_left).performClick();
        // Long-pressing the kept row from today while another day is shown must not start a
        // delete, so no loading dialog appears.
        row.performLongClick();
        assertFalse(diary.loadingDialog.isShowing());
        main.get().findViewById(R.id.layout_2).performClick();
        // Yesterday has no saved meals, so the breakfast list empties.
        waitUntil("yesterday", () -> diary.lay001.getChildCount() == 0);
        diary.getView().findViewById(R.id.lay_breakfast).performClick();
        assertEquals(View.GONE, diary.lay_add.getVisibility());
    }

    @Test
    public void addFoodSavesTheMeal() {
        AddFood addFood = openAddFood(R.id.lay_lunch, R.id.lay_add2);
        // The adapter reports 8 items while the first page holds 10 foods. Loading more brings the
        // list to 12, and refreshing drops it back to one page of 10.
        assertEquals(8, addFood.adapter.getCount());
        assertEquals(10, addFood.foodList.size());
        addFood.onLoadMore(addFood.refreahview);
        waitUntil("page 2", () -> addFood.foodList.size() == 12);
        addFood.onRefresh(addFood.refreahview);
        waitUntil("page 1 again", () -> addFood.foodList.size() == 10);
        // Confirming with nothing chosen only shows a toast.
        addFood.findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择食物", ShadowToast.getTextOfLatestToast());
        // Picking the second category replaces the list with that category's 8 foods.
        addFood.gridview.getAdapter().getView(1, null, addFood.gridview).performClick();
        waitUntil("vegetables", () -> addFood.foodList.size() == 8);
        // An empty amount is refused with a toast, and a lone dot leaves the kcal text empty.
        choose(addFood, 0, "");
        assertEquals("请输入具体数值", ShadowToast.getTextOfLatestToast());
        assertEquals("", choose(addFood, 0, "."));
        // The kcal is proportional to grams: 100 g gives 36.00, so 150 g gives 150 × 0.36 = 54.00.
        assertEquals("≈ 36.00大卡", choose(addFood, 0, "100"));
        assertEquals("≈ 54.00大卡", choose(addFood, 0, "150"));
        // Choosing the same row again replaces its amount, so the lunch total is 54.00, not 36 +
        // 54 = 90.
        assertEquals("午餐54.00大卡", addFood.tv_num.getText().toString());
        saveAndReturn(addFood, diary.lay002);
        View row = diary.lay002.getChildAt(0);
        assertEquals("西兰花", text(row, R.id.tv_name));
        assertEquals("54大卡", text(row, R.id.tv_value));
        assertEquals("54大卡", text(diary.getView(), R.id.tv_sumluncal));
        assertEquals("54", text(diary.getView(), R.id.tv_all));
        // After the save, the lunch row, the lunch total, the day total and the progress ring all
        // show the whole number 54.
        assertEquals(54, diary.roundProgressBar_1.getProgress());
    }

    @Test
    public void searchedFoodJoinsTheSelection() {
        AddFood addFood = openAddFood(R.id.lay_dinner, R.id.lay_add3);
        addFood.findViewById(R.id.lay_search).performClick();
        Intent started = shadowOf(addFood).getNextStartedActivity();
        // SearchFood is built from the start intent that AddFood recorded.
        SearchFood search = Robolectric.buildActivity(SearchFood.class, started).setup().get();
        search.findViewById(R.id.lay_search).performClick();
        // An empty name is refused with a toast before any request is made.
        assertEquals("请输入食品名称", ShadowToast.getTextOfLatestToast());
        search.ed_name.setText("西");
        search.findViewById(R.id.lay_search).performClick();
        waitUntil("the results", () -> search.foodList.size() == 3);
        // Row 2 of the three results at 200 g comes to 52.00; the dot typed first is overwritten.
        assertEquals("≈ 52.00大卡", choose(search, 2, ".", "200"));
        // The search's result intent is handed back to AddFood as an OK activity result, as the
        // system would do once SearchFood finishes.
        shadowOf(addFood).receiveResult(started, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("晚餐52.00大卡", addFood.tv_num.getText().toString());
        choose(addFood, 0, "50");
        // 50 g of catalogue row 0 adds 58 kcal to the searched 52, giving 110.00.
        assertEquals("晚餐110.00大卡", addFood.tv_num.getText().toString());
        saveAndReturn(addFood, diary.lay003);
        // The searched food is listed before the catalogue one, in the order the two were chosen.
        assertEquals("西瓜", text(diary.lay003.getChildAt(0), R.id.tv_name));
        assertEquals("米饭", text(diary.lay003.getChildAt(1), R.id.tv_name));
        assertEquals("110大卡", text(diary.getView(), R.id.tv_sumdincal));
    }
}
