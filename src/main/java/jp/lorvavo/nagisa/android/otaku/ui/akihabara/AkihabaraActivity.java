/*
 * Runs the Akihabara scene screen. It hands the surface view to AkihabaraSurfaceLogic, passes
 * touches to it so fans can be removed, and drives a Handler loop that adds a fan every 9 seconds.
 * The logic schedules the first add message when its surface is created, each handled message
 * reschedules itself, and onPause clears pending ones. The screen also wires a back button, an
 * offer-wall button and a row of icon ads, loading ads on resume and stopping the icon loader on
 * stop.
 */
package jp.lorvavo.nagisa.android.otaku.ui.akihabara;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.directtap.DirectTap;
import com.directtap.DirectTapIcon;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.basicinc.gamefeat.android.sdk.controller.GameFeatIconAdLoader;
import jp.lorvavo.nagisa.android.otaku.R;
import jp.lorvavo.nagisa.android.otaku.ui.common.BaseFragmentActivity;

public class AkihabaraActivity extends BaseFragmentActivity {

	public static final int MESSAGE_ADD_OTAKU = 1;
	private AkihabaraSurfaceLogic logic;

	/**
	 * Created during construction on the main thread, so addOtaku runs on the UI thread while
	 * drawing runs on the logic's render thread; the logic guards its fan list with a lock for
	 * that reason.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_ADD_OTAKU) {
				logic.addOtaku();
				// The same 9-second interval that AkihabaraSurfaceLogic uses.
				sendEmptyMessageDelayed(MESSAGE_ADD_OTAKU, 9000);
			} else {
				super.handleMessage(msg);
			}
		}
	};

	GameFeatIconAdLoader gameFeatIconLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outside);

		gameFeatIconLoader = new GameFeatIconAdLoader();
		gameFeatIconLoader.setRefreshInterval(20);
		SurfaceView sv = (SurfaceView) findViewById(R.id.outside_surfaceview);
		Button backButton = (Button) findViewById(R.id.akihabara_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		Button gameFeatButton = (Button) findViewById(R.id.gamefeat);
		gameFeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameFeatAppController.show(AkihabaraActivity.this);
			}
		});
		// The logic registers itself as the holder's callback, so surface creation starts its
		// drawing and timing.
		logic = new AkihabaraSurfaceLogic(this, handler, sv);
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true keeps the rest of the gesture coming, so every down, move and up
				// event is tested and a drag can remove several fans.
				logic.removeOtaku((int) event.getX(), (int) event.getY());
				return true;
			}
		});
		new DirectTap.Starter(this, "YOUR_DIRECTTAP_APP_ID").start();
		// Built with loading deferred; the icons are filled by DirectTap.Icon.load in onResume.
		DirectTapIcon directTapIcon1 = new DirectTap.Icon(this).setIconSize(60).setLoadOnCreate(false).build();
		DirectTapIcon directTapIcon2 = new DirectTap.Icon(this).setIconSize(60).setLoadOnCreate(false).build();
		DirectTapIcon directTapIcon3 = new DirectTap.Icon(this).setIconSize(60).setLoadOnCreate(false).build();
		LinearLayout layout = (LinearLayout) findViewById(R.id.directtap);
		layout.addView(directTapIcon1);
		layout.addView(directTapIcon2);
		layout.addView(directTapIcon3);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A restart also passes through onStart, so this runs twice then; it only reassigns the
		// same references, so repeating it is harmless.
		logic.onActivityRestart(this, handler);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Puts back the context and handler that the logic's surfaceDestroyed sets to null, before
		// the surface is created again.
		logic.onActivityRestart(this, handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a new thread so ad loading stays off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				gameFeatIconLoader.loadAd(AkihabaraActivity.this);
			}
		}).start();
		DirectTap.Icon.load(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops additions while paused; surfaceCreated catches up from the saved time and
		// schedules again.
		handler.removeMessages(MESSAGE_ADD_OTAKU);
	}

	@Override
	protected void onStop() {
		super.onStop();
		gameFeatIconLoader.stopAd();
	}
}
