/*
 * Application subclass that, when the process starts, stores itself in a static field, resets the
 * health-info flag and starts Bugtags reporting with location, crash, console, user-step and
 * screenshot capture on. It also makes sure the "stepJson" preference holds a JSON list of
 * strings. The handlers, the date and the isToday flag are plain shared state that other code sets
 * and reads through the accessors.
 */
package com.alvatix.laiyivens;

import android.app.Application;
import android.os.Handler;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.laiyivens.utils.MySharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    static MyApplication applicationContext;
    Handler handler;
    Handler scanHandler;
    boolean isToday;
    String date;

    /**
     * Returns null until onCreate has run; the field is assigned there without locking.
     */
    public synchronized static MyApplication getIntance() {
        return applicationContext;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getScanHandler() {
        return scanHandler;
    }

    public void setScanHandler(Handler scanHandler) {
        this.scanHandler = scanHandler;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean isToday) {
        this.isToday = isToday;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every new process starts with isToday true, whatever was set before.
        isToday = true;
        AppConfig.IsSetInfo="0";
        applicationContext = this;
        BugtagsOptions options = new BugtagsOptions.Builder().
                trackingLocation(true).//是否获取位置
                trackingCrashLog(true).//是否收集crash
                trackingConsoleLog(true).//是否收集console log
                trackingUserSteps(true).//是否收集用户操作步骤
                crashWithScreenshot(true).//是否获取截屏
                build();
        Bugtags.start("", this,
                2, options);


        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        List<String> list = new ArrayList<String>();
        String json = MySharedPreference.get("stepJson", "", getApplicationContext());

        list = gson.fromJson(json, type);
        // Nothing stored and a stored empty list both land here; a stored list of any other length
        // is kept as it is.
        if(list==null||list.isEmpty())
        {
            list = new ArrayList<String>();
            // A fresh list therefore holds twelve "0" strings.
            for (int i = 0; i < 12; i++)
            {
                list.add("0");
            }
        }

        // Written back every time, so a freshly built list is persisted and an existing one is
        // saved unchanged.
        MySharedPreference.save("stepJson", new Gson().toJson(list), getApplicationContext());


    }
}
