package jp.lorvavo.nagisa.android.otaku.util.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's preferences; every screen reads them through here.
 */
public class SharedPreferencesCompat {

	public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
		return context.getSharedPreferences(name, mode);
	}
}
