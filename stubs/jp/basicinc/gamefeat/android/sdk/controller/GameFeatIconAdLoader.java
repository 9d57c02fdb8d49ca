package jp.basicinc.gamefeat.android.sdk.controller;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for GameFeat's icon ads, which are not rebuilt here: it logs what it is asked to do and
 * nothing more.
 */
public class GameFeatIconAdLoader {

	public void setRefreshInterval(int seconds) {
		Log.i("GameFeat", "setRefreshInterval " + seconds);
	}

	public void loadAd(Context context) {
		Log.i("GameFeat", "loadAd");
	}

	public void stopAd() {
		Log.i("GameFeat", "stopAd");
	}
}
