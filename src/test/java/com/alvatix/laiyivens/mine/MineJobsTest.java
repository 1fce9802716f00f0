package com.alvatix.laiyivens.mine;

import static com.alvatix.laiyivens.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvatix.laiyivens.MainActivity;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.TestSupport;
import com.alvatix.laiyivens.utils.MySharedPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The profile page, its edits and the avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    MainActivity main;
    MineFragment mine;

    String text(int id) {
        return ((TextView) mine.getView().findViewById(id)).getText().toString();
    }

    /** Sets the wheels of the latest popup (wheel1, wheel2, ...) and taps its yes. */
    void pick(int row, int... values) {
        mine.getView().findViewById(row).performClick();
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        int[] wheels = {R.id.wheel1, R.id.wheel2, R.id.wheel3};
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) popup.findViewById(wheels[i])).setValue(values[i]);
        }
        popup.findViewById(R.id.yes).performClick();
    }

    void answer(Intent started, Intent result) {
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
    }

    /** MainActivity's mine tab for a new user, once GetUserInfo has filled it; returns the userid. */
    String openMine() throws Exception {
        String userid = TestSupport.loggedInUser();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_4).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
        waitUntil("the profile", () -> text(R.id.tv_name).equals("Tester"));
        return userid;
    }

    /** The avatar popup's button: camera or gallery; returns the intent it starts. */
    Intent avatarFrom(int button) {
        mine.head_logo.performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void profileEditsAndAvatar() throws Exception {
        String userid = openMine();
        assertEquals("男", text(R.id.tv_sex));
        assertEquals("1990-5-20", text(R.id.tv_time));
        assertEquals("175 厘米", text(R.id.tv_height));

        mine.getView().findViewById(R.id.lay_name).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        EditNickName nick = Robolectric.buildActivity(EditNickName.class, edit).setup().get();
        nick.ed_name.setText("");
        nick.lay_right.performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        nick.ed_name.setText("Tom");
        nick.lay_right.performClick();
        answer(edit, shadowOf(nick).getResultIntent());
        waitUntil("the nickname", () -> text(R.id.tv_nickname).equals("Tom"));

        pick(R.id.lay_sex, 1);
        waitUntil("the sex", () -> text(R.id.tv_sex).equals("女"));
        pick(R.id.lay_time, 1985, 3, 9);
        waitUntil("the birthday", () -> text(R.id.tv_time).equals("1985-3-9"));
        pick(R.id.lay_height, 80);
        waitUntil("the height", () -> text(R.id.tv_height).equals("180厘米"));
        Map<String, Object> who = new HashMap<>();
        who.put("userid", userid);
        JSONObject saved = TestSupport.call("service.example", "GetUserInfo", who).getJSONObject("result");
        assertEquals("Tom 2 1985-3-9 180", saved.getString("nickname") + " " + saved.getString("sex") + " "
                + saved.getString("birthday") + " " + saved.getString("height"));

        // avatar: the camera writes its photo to te.jpg, the crop hands back the picture as "data"
        Intent camera = avatarFrom(R.id.item_popupwindows_camera);
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        File shot = new File(Environment.getExternalStorageDirectory(), "te.jpg");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(camera, null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Object before = mine.head_logo.getDrawable();
        mine.onActivityResult(MineFragment.PHOTORESOULT, Activity.RESULT_OK, new Intent().putExtra("outputX", 300));
        answer(crop, new Intent().putExtra("data", photo));
        waitUntil("the new avatar", () -> mine.head_logo.getDrawable() != before);
        assertTrue(MySharedPreference.get("logo", "", main).startsWith("/Uploads/Head/" + userid));
        assertEquals(40, ((BitmapDrawable) mine.head_logo.getDrawable()).getBitmap().getWidth());
    }

    /** A picture picked from the gallery goes to the crop; a cancelled pick or photo starts nothing. */
    @Test
    public void galleryPickIsCropped() throws Exception {
        openMine();
        Intent pick = avatarFrom(R.id.item_popupwindows_Photo);
        assertEquals("android.intent.action.PICK", pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        shadowOf(main).receiveResult(avatarFrom(R.id.item_popupwindows_camera), Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        answer(avatarFrom(R.id.item_popupwindows_Photo), new Intent().setData(picture));
        assertEquals(picture, shadowOf(main).getNextStartedActivity().getData());
    }
}
