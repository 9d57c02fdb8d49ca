package com.directtap;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the DirectTap ad service, which is not rebuilt here: it logs what it is asked to do
 * and nothing more.
 */
public class DirectTap {

	private static final String TAG = "DirectTap";

	public static class Starter {
		private final String appId;

		public Starter(Activity activity, String appId) {
			this.appId = appId;
		}

		public void start() {
			Log.i(TAG, "start " + appId);
		}
	}

	public static class Icon {
		private final Activity activity;

		public Icon(Activity activity) {
			this.activity = activity;
		}

		public Icon setIconSize(int size) {
			Log.i(TAG, "setIconSize " + size);
			return this;
		}

		public Icon setLoadOnCreate(boolean load) {
			Log.i(TAG, "setLoadOnCreate " + load);
			return this;
		}

		public DirectTapIcon build() {
			return new DirectTapIcon(activity);
		}

		public static void load(Activity activity) {
			Log.i(TAG, "load");
		}
	}
}
