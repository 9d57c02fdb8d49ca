package jp.lorvavo.nagisa.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the NagisaAd ad service, which is not rebuilt here: it logs what it is asked to do
 * and nothing more.
 */
public class NagisaAd {

	private static final String TAG = "NagisaAd";

	public static final String[] ACTION_TAGS_LAUNCH_FIRST_TIME = { "LaunchFirstTime" };
	public static final String[] ACTION_TAGS_LAUNCH_MORE_THAN_ONCE = { "LaunchMoreThanOnce" };

	public static void initAd(Context context, String userId, String slug) {
		Log.i(TAG, "initAd " + slug);
	}

	public static void loadAndShowAd(Activity activity, String[] tags) {
		Log.i(TAG, "loadAndShowAd " + Arrays.toString(tags));
	}

	public static void showAd(Activity activity, String[] tags) {
		Log.i(TAG, "showAd " + Arrays.toString(tags));
	}
}
