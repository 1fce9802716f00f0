// Stand-in for the Bugtags SDK (com.bugtags.library.Bugtags): the crash-report service; start only records that it started.
package com.bugtags.library;

import android.app.Application;
import android.util.Log;

public class Bugtags {
	private static final String TAG = "Bugtags";

	static boolean started;
	static String appKey;
	static int invocationEvent;
	static BugtagsOptions options;

	private Bugtags() {
	}

	/** Records the start (app key, how the report panel is invoked, options); nothing is sent anywhere. */
	public static void start(String appKey, Application application, int invocationEvent, BugtagsOptions options) {
		Bugtags.appKey = appKey;
		Bugtags.invocationEvent = invocationEvent;
		Bugtags.options = options;
		started = true;
		Log.i(TAG, "started for " + application.getPackageName() + " (event " + invocationEvent + ")");
	}
}
