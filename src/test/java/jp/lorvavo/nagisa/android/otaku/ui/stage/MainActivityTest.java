/*
 * Robolectric checks of the stage screen, driven by real touches and handler time: launch ads,
 * fans paying the idol, an evolution followed by the share menu, the ending after the last idol,
 * and the navigation buttons with their return ads. launch builds MainActivity and has Host create
 * its surface, so MainSurfaceLogic starts drawing; it keeps the idol's mover rect as the tap
 * target. Time moves only when the main looper is idled, which runs posted messages and delayed
 * runnables such as the 3 s evolution.
 */
package jp.lorvavo.nagisa.android.otaku.ui.stage;

import static jp.lorvavo.nagisa.android.otaku.Host.logs;
import static jp.lorvavo.nagisa.android.otaku.Host.preferences;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import jp.lorvavo.nagisa.android.otaku.Host;
import jp.lorvavo.nagisa.android.otaku.R;
import jp.lorvavo.nagisa.android.otaku.model.FanPosition;
import jp.lorvavo.nagisa.android.otaku.ui.akihabara.AkihabaraActivity;
import jp.lorvavo.nagisa.android.otaku.ui.album.AlbumActivity;
import jp.lorvavo.nagisa.android.otaku.ui.pr.AdvertiseActivity;
import jp.lorvavo.nagisa.android.otaku.ui.settings.SettingActivity;
import jp.lorvavo.nagisa.android.otaku.ui.story.EndingActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Rect idol;

	@After
	public void tearDown() {
		Host.destroyAll();
	}

	private void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Host.surface returns the last callback registered on the view, and the test casts it to
		// MainSurfaceLogic.
		idol = ((MainSurfaceLogic) Host.surface((SurfaceView) activity.findViewById(R.id.main_surface))).getIdol().getMover();
	}

	private void tap(float x, float y) {
		// Action 0 is ACTION_DOWN. Idling for 0 ms then runs the messages the tap posted, such as
		// the gauge refresh.
		activity.findViewById(R.id.main_surface).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, x, y, 0));
		idleFor(0);
	}

	private void tapFan(int seat) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Uses the same 48 dp offset as MainSurfaceLogic's fanBottom, so the centre lands inside
		// the seat it drew.
		RectF rect = FanPosition.getOtakuPosition(activity, seat, metrics.heightPixels - (int) (48 * metrics.density));
		tap(rect.centerX(), rect.centerY());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private View shareMenu() {
		// Null when no fragment has the tag, so tests can assert that the menu is gone.
		return activity.getSupportFragmentManager().findFragmentByTag("sns_share_dialog") == null ? null
				: activity.getSupportFragmentManager().findFragmentByTag("sns_share_dialog").getView();
	}

	@Test
	public void launchShowsFirstIdolAndLaunchAds() {
		launch();
		assertEquals(activity.getString(R.string.idol_name_1), text(R.id.main_idle_name));
		assertEquals("0 / 5", text(R.id.main_idle_gage_text));
		// Each ad call is logged under the NagisaAd tag. The second launch is expected to report
		// LaunchMoreThanOnce instead of LaunchFirstTime.
		assertEquals("[initAd nagisa_otaku, loadAndShowAd [LaunchFirstTime]]", logs("NagisaAd").toString());
		ShadowLog.clear();
		launch();
		assertEquals("[initAd nagisa_otaku, loadAndShowAd [LaunchMoreThanOnce]]", logs("NagisaAd").toString());
	}

	@Test
	public void stageFanPaysOneUntilTheGaugeIsFull() {
		// Money 4 of 5 means one fan fills the gauge, and the second fan then finds it full.
		preferences().edit().putInt("num_fan_on_stage", 2).putInt("idol_money", 4).commit();
		launch();
		// Tapping the idol at 4 of 5 must not start an evolution.
		tap(idol.centerX(), idol.centerY());
		assertFalse(activity.isShinka());
		tapFan(1);
		assertEquals("5 / 5", text(R.id.main_idle_gage_text));
		assertEquals(1, preferences().getInt("num_fan_on_stage", -1));
		tapFan(2);
		// The gauge is full, so the second fan stays seated and the count stays at 1.
		assertEquals("5 / 5", text(R.id.main_idle_gage_text));
		assertEquals(1, preferences().getInt("num_fan_on_stage", -1));
	}

	@Test
	public void fullIdolEvolvesThenShareMenuClosesOnlyOnSuccess() {
		preferences().edit().putInt("idol_money", 5).commit();
		launch();
		// Money 5 of the first idol's 5 fills the gauge, so this tap starts the evolution.
		tap(idol.centerX(), idol.centerY());
		assertTrue(activity.isShinka());
		activity.findViewById(R.id.main_nav_akihabara).performClick();
		// While she evolves, the Akihabara button is expected to start nothing.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// SHINKA_TIME is 3000 ms, so the delayed runnable runs here. It switches to the second
		// idol, whose gauge max is 10.
		idleFor(3000);
		assertFalse(activity.isShinka());
		assertEquals(activity.getString(R.string.idol_name_2), text(R.id.main_idle_name));
		assertEquals("0 / 10", text(R.id.main_idle_gage_text));
		assertEquals(1, preferences().getInt("idol_level", 0));
		assertNull(shareMenu());
		// The menu is not up yet (see the assertNull above). After the stop, 2 s of idling and the
		// restart, the menu is expected to be showing.
		controller.pause().saveInstanceState(new Bundle()).stop();
		idleFor(2000);
		controller.restart().resume();

		ArrayList<View> share = new ArrayList<View>();
		shareMenu().findViewsWithText(share, activity.getString(R.string.share), View.FIND_VIEWS_WITH_TEXT);
		share.get(0).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// 0x101 is the dialog's REQUEST_SHARE. The fragment starts the chooser through its
		// activity, so the request is recorded on the activity.
		assertEquals(0x101, started.requestCode);
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_SEND, ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// A "share_sns_result" of false must leave the menu open.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("share_sns_result", false));
		controller.newIntent(new Intent());
		idleFor(0);
		assertNotNull(shareMenu());
		// Only true closes the menu, and here it arrives through a new intent rather than an
		// activity result.
		controller.newIntent(new Intent().putExtra("share_sns_result", true));
		idleFor(0);
		assertNull(shareMenu());

		// Second round: the result comes back 2 s after the menu is shown.
		activity.showShareMenuDialog();
		idleFor(2000);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("share_sns_result", true));
		idleFor(0);
		assertNull(shareMenu());
		activity.showShareMenuDialog();
		// No assertion follows. The test passes only if the teardown and the 2 s of queued
		// messages run without throwing.
		activity.finish();
		controller.pause().stop().destroy();
		idleFor(2000);
	}

	@Test
	public void lastIdolShowsEndingAndStartsAgain() {
		// The test expects level 2 to be the last idol and money 20 to fill her gauge, so the tap
		// leads to the ending.
		preferences().edit().putInt("idol_level", 2).putInt("idol_money", 20).commit();
		launch();
		tap(idol.centerX(), idol.centerY());
		IntentForResult ending = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EndingActivity.class.getName(), ending.intent.getComponent().getClassName());
		// The ending gets the idol's stage rect, so it can place her image at the same spot.
		assertEquals(idol, ending.intent.getParcelableExtra("idol_rect"));
		assertTrue(activity.isFinishing());
		controller.pause();
		assertEquals(R.anim.fadein, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		// Both saved values are reset to 0, so the sum is 0; a missing key would add -1 instead.
		assertEquals(0, preferences().getInt("idol_level", -1) + preferences().getInt("idol_money", -1));

		EndingActivity screen = Robolectric.buildActivity(EndingActivity.class, ending.intent).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		View picture = layout.getChildAt(0);
		// The ending's margins put the picture exactly at the stage rect.
		assertEquals(idol, new Rect(picture.getLeft(), picture.getTop(), picture.getRight(), picture.getBottom()));
		assertEquals(screen.getString(R.string.ending_text), ((TextView) layout.getChildAt(1)).getText().toString());
		layout.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void navigationOpensScreensAndReturnAds() {
		launch();
		int[] buttons = { R.id.main_nav_akihabara, R.id.main_nav_album, R.id.main_nav_pr, R.id.main_nav_setting };
		Class<?>[] screens = { AkihabaraActivity.class, AlbumActivity.class, AdvertiseActivity.class, SettingActivity.class };
		// The PR screen is expected to start with request code 0 and to show no ad on return.
		int[] codes = { MainActivityLogic.REQUEST_AKIHABARA, MainActivityLogic.REQUEST_ALBUM, 0, MainActivityLogic.REQUEST_SETTING };
		String[] ads = { "[showAd [AKBtoAKS]]", "[showAd [ABMtoAKS]]", "[]", "[showAd [STGtoAKS]]" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(codes[i], started.requestCode);
			ShadowLog.clear();
			// Returning with RESULT_CANCELED and no data is still expected to show each screen's
			// return ad.
			shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
			assertEquals(ads[i], logs("NagisaAd").toString());
		}
		activity.findViewById(R.id.gamefeat).performClick();
		// The gamefeat button only logs show and starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("[show]", logs("GameFeat").toString());
	}
}
