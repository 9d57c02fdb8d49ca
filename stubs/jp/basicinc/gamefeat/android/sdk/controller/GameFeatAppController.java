package jp.basicinc.gamefeat.android.sdk.controller;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GameFeat ad wall, which is not rebuilt here: it logs what it is asked to do and
 * nothing more.
 */
public class GameFeatAppController {

	public static void show(Context context) {
		Log.i("GameFeat", "show");
	}
}
