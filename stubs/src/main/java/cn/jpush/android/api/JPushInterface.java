// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): init only records that push was set up; no network.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	static boolean inited;

	private JPushInterface() {
	}

	public static void init(Context context) {
		inited = true;
		Log.i(TAG, "init for " + context.getPackageName());
	}
}
