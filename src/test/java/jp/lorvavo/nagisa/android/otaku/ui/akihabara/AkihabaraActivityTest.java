/*
 * Robolectric checks of the Akihabara street: seating and tapping fans, fans arriving over time,
 * the buttons and icon ads, and the timed walk of an AkibaFan. open builds the activity and has
 * Host run its surface callbacks, so its draw logic starts. tearDown destroys every surface Host
 * made, which stops the draw threads between tests.
 */
package jp.lorvavo.nagisa.android.otaku.ui.akihabara;

import static jp.lorvavo.nagisa.android.otaku.Host.logs;
import static jp.lorvavo.nagisa.android.otaku.Host.preferences;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.lorvavo.nagisa.android.otaku.Host;
import jp.lorvavo.nagisa.android.otaku.R;
import jp.lorvavo.nagisa.android.otaku.common.SoundManager;
import jp.lorvavo.nagisa.android.otaku.model.AkibaFan;
import jp.lorvavo.nagisa.android.otaku.model.FanPosition;

@RunWith(RobolectricTestRunner.class)
public class AkihabaraActivityTest {

	@After
	public void tearDown() {
		Host.destroyAll();
	}

	private static AkihabaraActivity open() {
		AkihabaraActivity activity = Robolectric.buildActivity(AkihabaraActivity.class).setup().get();
		Host.surface((SurfaceView) activity.findViewById(R.id.outside_surfaceview));
		return activity;
	}

	@Test
	public void firstVisitSeatsTwentyAndATapSendsOneToTheStage() {
		AkihabaraActivity activity = open();
		SurfaceView street = (SurfaceView) activity.findViewById(R.id.outside_surfaceview);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// the background is shorter than the screen, so it ends 50dp above the screen's bottom
		int bottom = metrics.heightPixels - (int) (50 * metrics.density);
		for (int seat = 1; seat <= 20; seat++) {
			RectF rect = FanPosition.getOtakuPosition(activity, seat, bottom);
			// Each seat is tapped twice, yet the assertion expects the count to rise by exactly
			// one per seat. A second tap on a seat already emptied must add nothing.
			for (int i = 0; i < 2; i++) {
				street.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
			}
			assertEquals(seat, preferences().getInt("num_fan_on_stage", 0));
			// getBoolean defaults to true here, so the check passes only if the key was written as
			// false.
			assertFalse(preferences().getBoolean("otaku_position_" + (seat - 1), true));
		}
		SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
		// The load is finished by hand so the load listener plays the sample. This shows that the
		// taps asked for that sound.
		shadowOf(pool).notifyResourceLoaded(R.raw.nandai, true);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.nandai));
	}

	@Test
	public void fansArriveForTheTimeAwayAndEveryNineSeconds() {
		SharedPreferences.Editor editor = preferences().edit();
		for (int i = 0; i < 20; i++) {
			editor.putBoolean("otaku_position_" + i, false);
		}
		// The user was away for 30 s; at one fan per 9 s the test expects three arrivals, filling
		// positions 0 to 2 with 3 s left over.
		editor.putLong("last_captured_time", System.currentTimeMillis() - 30000).commit();
		open();
		for (int i = 0; i < 4; i++) {
			assertEquals(i < 3, preferences().getBoolean("otaku_position_" + i, false));
		}
		// Six more seconds completes the next 9 s, so position 3 is expected to be filled by a fan
		// arriving on the main looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(preferences().getBoolean("otaku_position_3", false));
	}

	@Test
	public void buttonsAndIconAds() {
		ActivityController<AkihabaraActivity> controller = Robolectric.buildActivity(AkihabaraActivity.class).setup();
		controller.get().findViewById(R.id.gamefeat).performClick();
		controller.get().findViewById(R.id.akihabara_back).performClick();
		assertTrue(controller.get().isFinishing());
		// Pausing and stopping is expected to log stopAd for the icon ads, after the gamefeat
		// click logged show.
		controller.pause().stop();
		assertTrue(logs("GameFeat").contains("show"));
		assertTrue(logs("GameFeat").contains("stopAd"));
	}

	@Test
	public void walkingFanReachesTheExitInItsTime() {
		AkibaFan fan = new AkibaFan(1, new RectF(0, 0, 40, 40));
		Rect exit = new Rect(100, 100, 140, 160);
		// 400 ms in steps of 33 ms is 400 / 33 = 12 steps, so progress reaches 1 once 12 * 33 =
		// 396 ms have passed.
		fan.setStart(400, 33, exit);
		assertFalse(fan.isFinish());
		// No time has passed yet, so progress is 0 and the rect is the seat itself.
		assertEquals(new Rect(0, 0, 40, 40), fan.getEndingRect());
		// Idling the main looper advances SystemClock.uptimeMillis under Robolectric, and AkibaFan
		// reads that clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(fan.isFinish());
		assertEquals(exit, fan.getEndingRect());
	}
}
