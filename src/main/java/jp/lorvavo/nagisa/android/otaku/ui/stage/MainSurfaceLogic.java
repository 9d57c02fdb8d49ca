/*
 * Runs the stage. The constructor loads the saved idol and reports her to the activity's handler.
 * surfaceCreated decodes the bitmaps and seats up to 20 fans from "num_fan_on_stage", and
 * surfaceChanged starts a draw thread that loops until stopThread clears isAlive. Taps come in
 * through two methods: removeOtaku sends a fan walking to the idol and pays her 1, and onTouchIdol
 * starts an evolution once her gauge is full. The draw thread reads the fans list while taps
 * change it, so the list is guarded by its own lock; idol, idolImage and isShinka are volatile for
 * the same reason. Each change to level, money or fan count is committed to preferences at once.
 */
package jp.lorvavo.nagisa.android.otaku.ui.stage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.android.otaku.R;
import jp.lorvavo.nagisa.android.otaku.model.AkibaFan;
import jp.lorvavo.nagisa.android.otaku.model.FanPosition;
import jp.lorvavo.nagisa.android.otaku.model.SiteIdle;
import jp.lorvavo.nagisa.android.otaku.util.common.SharedPreferencesCompat;

/**
 * Draws the stage on its own thread at about 30 fps: the background, the idol and the fans sent
 * from Akihabara. The idol's level and money are kept in preferences.
 */
public class MainSurfaceLogic implements SurfaceHolder.Callback, Runnable {
	private static final int MAX_FAN = 20;
	/**
	 * How long the evolution lasts, in ms, before the next idol replaces the current one.
	 */
	private static final long SHINKA_TIME = 3000;
	private final MainActivity activity;
	private final Handler handler;
	private final SurfaceView surfaceView;
	private final SharedPreferences preferences;
	private final List<AkibaFan> fans = new ArrayList<AkibaFan>();
	/**
	 * The idol's fixed stage rect in pixels. It is also the goal of every fan's walk and the tap
	 * area checked by onTouchIdol.
	 */
	private final Rect idolRect;
	/**
	 * The bottom of the fans' rows, above the navigation buttons.
	 */
	private final int fanBottom;
	private SurfaceHolder holder;
	private Thread thread;
	private volatile boolean isAlive;
	private volatile SiteIdle idol;
	private volatile boolean isShinka;
	private long shinkaStart;
	private Bitmap background;
	private Bitmap otaku;
	private volatile Bitmap idolImage;

	public MainSurfaceLogic(MainActivity activity, Handler handler, SurfaceView sv) {
		this.activity = activity;
		this.handler = handler;
		this.surfaceView = sv;
		sv.getHolder().addCallback(this);
		preferences = SharedPreferencesCompat.getSharedPreferences(activity, "nagisa_49th_girl", Context.MODE_PRIVATE);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// At density 2 on a screen 1080 px wide, width is 240 and top is 160. The rect then spans
		// 420 to 660 across and 160 to 480 down.
		int width = (int) (120 * metrics.density);
		int top = (int) (80 * metrics.density);
		idolRect = new Rect((metrics.widthPixels - width) / 2, top, (metrics.widthPixels + width) / 2,
				top + (int) (160 * metrics.density));
		fanBottom = metrics.heightPixels - (int) (48 * metrics.density);
		idol = new SiteIdle(activity.getResources(), preferences.getInt("idol_level", 0),
				preferences.getInt("idol_money", 0), idolRect);
		// Sent at construction, before any surface exists, so the activity can show her name and
		// gauge straight away.
		handler.obtainMessage(MainActivity.MESSAGE_IDLE_INFO_REFRESH, idol).sendToTarget();
	}

	public SiteIdle getIdol() {
		return idol;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		Resources resources = activity.getResources();
		background = BitmapFactory.decodeResource(resources, R.drawable.stage_background);
		otaku = BitmapFactory.decodeResource(resources, R.drawable.akihabara_otaku);
		idolImage = BitmapFactory.decodeResource(resources, idol.getImageId());
		synchronized (fans) {
			// Cleared first, so a surface that is created again does not add a second set of fans.
			fans.clear();
			// Capped at MAX_FAN because there are only 20 seats. Seats are numbered from 1, as
			// FanPosition expects.
			int num = Math.min(preferences.getInt("num_fan_on_stage", 0), MAX_FAN);
			for (int i = 1; i <= num; i++) {
				fans.add(new AkibaFan(i, FanPosition.getOtakuPosition(activity, i, fanBottom)));
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only one thread is started, and later size changes leave it running. stopThread sets
		// thread back to null, so a new surface can start another.
		if (thread == null) {
			isAlive = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopThread();
	}

	/**
	 * Stops drawing and unhooks this logic from the surface.
	 */
	public void finish() {
		stopThread();
		surfaceView.getHolder().removeCallback(this);
	}

	private void stopThread() {
		isAlive = false;
		if (thread != null) {
			try {
				// join returns once the loop sees isAlive false, which is at most one frame plus
				// its sleep. An interrupt only ends the wait.
				thread.join();
			} catch (InterruptedException e) {
			}
			thread = null;
		}
	}

	@Override
	public void run() {
		Paint paint = new Paint();
		while (isAlive) {
			// lockCanvas can return null while the surface is not ready. That frame is skipped,
			// but the sleep below still runs.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(background, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
				// While she evolves she blinks: shown and hidden by turns, 200 ms each.
				if (!isShinka || (SystemClock.uptimeMillis() - shinkaStart) / 200 % 2 == 0) {
					canvas.drawBitmap(idolImage, null, idolRect, paint);
				}
				synchronized (fans) {
					for (AkibaFan fan : fans) {
						// A removed fan is drawn along its walk until it finishes and is not drawn
						// after that. It stays in the list until the next surfaceCreated.
						if (!fan.isRemove()) {
							canvas.drawBitmap(otaku, null, fan.getRectF(), paint);
						} else if (!fan.isFinish()) {
							canvas.drawBitmap(otaku, null, fan.getEndingRect(), paint);
						}
					}
				}
				holder.unlockCanvasAndPost(canvas);
			}
			try {
				// 30fps
				Thread.sleep(1000 / 30);
			} catch (InterruptedException e) {
			}
		}
	}

	private boolean isGaugeFull() {
		// The gauge max is the integer resource named by the idol's money id; for the first idol
		// the gauge reads "0 / 5".
		return idol.getCurrentMoney() >= activity.getResources().getInteger(idol.getMoneyId());
	}

	/**
	 * A tap on a fan sends it to the idol, who gets 1 money; nothing happens with her gauge full or
	 * while she evolves.
	 */
	public void removeOtaku(float x, float y) {
		// Checked outside the lock. With the gauge full, a tapped fan stays seated and pays
		// nothing.
		if (isShinka || isGaugeFull()) {
			return;
		}
		synchronized (fans) {
			for (AkibaFan fan : fans) {
				if (!fan.isRemove() && fan.getRectF().contains(x, y)) {
					fan.setRemove(true);
					fan.setStart(400, 33, idolRect);
					idol.setCurrentMoney(idol.getCurrentMoney() + 1);
					preferences.edit().putInt("idol_money", idol.getCurrentMoney())
							.putInt("num_fan_on_stage", preferences.getInt("num_fan_on_stage", 0) - 1).commit();
					handler.obtainMessage(MainActivity.MESSAGE_IDLE_INFO_REFRESH, idol).sendToTarget();
					// Only the first matching fan is taken per tap, even where seats overlap.
					break;
				}
			}
		}
	}

	/**
	 * A tap on the idol with her gauge full evolves her into the next idol, or after the last one
	 * shows the ending and starts the progress again from the first idol.
	 */
	public void onTouchIdol(float x, float y) {
		// The tap is truncated to ints for the Rect test.
		if (isShinka || !idolRect.contains((int) x, (int) y) || !isGaugeFull()) {
			return;
		}
		final Resources resources = activity.getResources();
		final int next = idol.getLevel() + 1;
		isShinka = true;
		shinkaStart = SystemClock.uptimeMillis();
		// Past the last table index: with three idols, level 2 gives next 3, so she goes to the
		// ending instead of evolving. isShinka is never cleared on this path, so later taps on
		// this logic do nothing.
		if (next == SiteIdle.getCount(resources)) {
			preferences.edit().putInt("idol_level", 0).putInt("idol_money", 0).commit();
			handler.sendEmptyMessage(MainActivity.MESSAGE_SHOW_ENDING);
			return;
		}
		handler.sendEmptyMessage(MainActivity.MESSAGE_IDOL_START_SHINKA);
		// Runs on the handler's thread once SHINKA_TIME has passed. The new level is saved only
		// then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				preferences.edit().putInt("idol_level", next).putInt("idol_money", 0).commit();
				// The new idol and her image are set before isShinka is cleared, so when the
				// blinking stops the draw thread shows the new image.
				idol = new SiteIdle(resources, next, 0, idolRect);
				idolImage = BitmapFactory.decodeResource(resources, idol.getImageId());
				isShinka = false;
				handler.sendEmptyMessage(MainActivity.MESSAGE_IDOL_END_SHINKA);
				handler.obtainMessage(MainActivity.MESSAGE_IDLE_INFO_REFRESH, idol).sendToTarget();
				handler.sendEmptyMessage(MainActivity.MESSAGE_SHOW_SHINKAGO_DIALOG);
			}
		}, SHINKA_TIME);
	}
}
