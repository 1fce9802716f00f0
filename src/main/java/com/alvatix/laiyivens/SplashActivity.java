/*
 * Startup screen that initialises JPush and then, after a three-second delay, opens either the
 * guide on a first launch or the home route. The home route goes to login when no user id is saved
 * and to the main screen otherwise. The first-launch flag lives in the "first_pref" preferences
 * and is cleared on every launch. The delay runs through a handler whose pending messages are
 * dropped when the activity is destroyed.
 */
package com.alvatix.laiyivens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.alvatix.laiyivens.guide.GuideActivity;
import com.alvatix.laiyivens.login.LoginActivity;
import com.alvatix.laiyivens.utils.MySharedPreference;

import java.util.Map;

public class SplashActivity extends HY_BaseEasyActivity {
    private static final long SPLASH_DELAY_MILLIS = 3000;
    private static final int GO_HOME=1000;
    private static final int GO_GUIDE=1001;
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    boolean isFirstIn=false;
    public SplashActivity() {
        this.activity = this;
        this.HY_R_layout_id = R.layout.activity_splash;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        init();
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> hashMap) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> hashMap) {

    }

    private void init() {
        JPushInterface.init(getApplicationContext());
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // Reads true when the flag was never written, so only a launch before any flag write takes
        // the guide branch.
        isFirstIn = preferences.getBoolean("", true);
        if(!isFirstIn){
            // The message is queued before the flag is written; the write happens at once while
            // the route waits three seconds.
            mhandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
            SharedPreferences p=getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
           SharedPreferences.Editor editor=p.edit();
            // Both branches store false, so every later launch sees isFirstIn false and goes home.
            editor.putBoolean("", false);
            editor.commit();
        }else{
            mhandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
            isFirstIn = preferences.getBoolean("", true);
            SharedPreferences p=getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor=p.edit();
            editor.putBoolean("", false);
            editor.commit();
        }



    }

    @Override
    protected void onDestroy() {
        // Drops a pending GO_HOME or GO_GUIDE, so leaving the splash early does not open the next
        // screen from a destroyed activity.
        mhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void goHome()
    {
        goMain();
    }
    private void goMain()
    {
        Intent intent = new Intent();
        // A saved id such as "42" opens MainActivity; a missing id reads as the "-1" default and
        // opens LoginActivity.
        if (MySharedPreference.get("userid", "-1", getApplicationContext()).equals("-1"))
        {
            intent.setClass(getApplicationContext(), LoginActivity.class);
        }
        else
        {
            intent.setClass(getApplicationContext(), MainActivity.class);
        }
        startActivity(intent);
        // Finishing keeps the splash out of the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void goGuide(){
        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Other message codes fall through untouched.
            switch (msg.what){
                case GO_HOME:goHome();
                    break;
                case GO_GUIDE: goGuide();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
