package jp.lorvavo.nagisa.android.otaku.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

import jp.lorvavo.nagisa.android.otaku.util.common.SharedPreferencesCompat;

/**
 * Plays short sound effects, unless they are turned off in the settings ("sound_effect").
 */
public class SoundManager {
	private static SoundManager instance;
	private final SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	/**
	 * raw resource id to the sample loaded from it
	 */
	private final Map<Integer, Integer> samples = new HashMap<Integer, Integer>();

	private SoundManager() {
		// A sample can only play once loaded, so the first call plays it when its load completes.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				if (status == 0) {
					pool.play(sampleId, 1, 1, 0, 0, 1);
				}
			}
		});
	}

	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public synchronized void playSoundEffect(Context context, int rawId) {
		if (!SharedPreferencesCompat.getSharedPreferences(context, "nagisa_49th_girl", Context.MODE_PRIVATE)
				.getBoolean("sound_effect", true)) {
			return;
		}
		Integer sample = samples.get(rawId);
		if (sample == null) {
			samples.put(rawId, soundPool.load(context, rawId, 1));
		} else {
			soundPool.play(sample, 1, 1, 0, 0, 1);
		}
	}
}
