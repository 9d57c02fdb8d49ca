/*
 * Robolectric checks of the three simple screens. The album lists names up to the saved level,
 * unchecking the settings box stops SoundManager from playing, and the PR screen shows its text.
 * Each screen is built with setup, and its root view is read from android.R.id.content.
 */
package jp.lorvavo.nagisa.android.otaku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import jp.lorvavo.nagisa.android.otaku.common.SoundManager;
import jp.lorvavo.nagisa.android.otaku.ui.album.AlbumActivity;
import jp.lorvavo.nagisa.android.otaku.ui.pr.AdvertiseActivity;
import jp.lorvavo.nagisa.android.otaku.ui.settings.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static Object content(Activity activity) {
		// Child 0 of the content frame is the single view each screen passes to setContentView.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void albumListsTheIdolsReached() {
		// Level 1 means two idols reached, because AlbumActivity's loop includes the saved level.
		Host.preferences().edit().putInt("idol_level", 1).commit();
		Activity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		ListView list = (ListView) content(album);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(album.getString(R.string.idol_name_1), list.getAdapter().getItem(0));
		assertEquals(album.getString(R.string.idol_name_2), list.getAdapter().getItem(1));
	}

	@Test
	public void soundEffectsTurnedOffPlayNothing() {
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SoundManager sound = SoundManager.getInstance();
		SoundPool pool = ReflectionHelpers.getField(sound, "soundPool");
		sound.playSoundEffect(setting, R.raw.nandai);
		// The first call only loads the sample. The shadow's load event then fires the listener
		// that plays it, so "played" is checked after notifying.
		shadowOf(pool).notifyResourceLoaded(R.raw.nandai, true);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.nandai));
		shadowOf(pool).clearPlayed();

		((CheckBox) content(setting)).performClick();
		sound.playSoundEffect(setting, R.raw.nandai);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.nandai));
	}

	@Test
	public void prShowsTheAppsText() {
		Activity pr = Robolectric.buildActivity(AdvertiseActivity.class).setup().get();
		assertEquals(pr.getString(R.string.pr_text), ((TextView) content(pr)).getText().toString());
	}
}
