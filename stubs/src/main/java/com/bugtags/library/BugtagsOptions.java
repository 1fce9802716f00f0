// Stand-in for the Bugtags SDK (com.bugtags.library.BugtagsOptions): what the crash-report service is asked to collect.
package com.bugtags.library;

public class BugtagsOptions {
	boolean trackingLocation;
	boolean trackingCrashLog;
	boolean trackingConsoleLog;
	boolean trackingUserSteps;
	boolean crashWithScreenshot;

	private BugtagsOptions() {
	}

	public static class Builder {
		private final BugtagsOptions options = new BugtagsOptions();

		public Builder trackingLocation(boolean enabled) {
			options.trackingLocation = enabled;
			return this;
		}

		public Builder trackingCrashLog(boolean enabled) {
			options.trackingCrashLog = enabled;
			return this;
		}

		public Builder trackingConsoleLog(boolean enabled) {
			options.trackingConsoleLog = enabled;
			return this;
		}

		public Builder trackingUserSteps(boolean enabled) {
			options.trackingUserSteps = enabled;
			return this;
		}

		public Builder crashWithScreenshot(boolean enabled) {
			options.crashWithScreenshot = enabled;
			return this;
		}

		public BugtagsOptions build() {
			return options;
		}
	}
}
