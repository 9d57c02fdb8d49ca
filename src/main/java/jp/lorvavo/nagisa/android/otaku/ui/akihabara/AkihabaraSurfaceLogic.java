/*
 * Draws the Akihabara scene from its own render thread and keeps 20 fan slots persisted in
 * SharedPreferences. surfaceCreated loads the background, restores occupied slots, adds one fan
 * per full 9 seconds since last_captured_time and schedules the next add message; surfaceChanged
 * starts the render thread, and surfaceDestroyed stops and joins it before recycling bitmaps.
 * addOtaku fills the lowest free slot, and removeOtaku frees the touched fan's slot and starts its
 * exit animation; both lock the fan list that drawFan walks. drawBackground must run before fans
 * are placed, because it sets backgroundRect.
 */
package jp.lorvavo.nagisa.android.otaku.ui.akihabara;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.android.otaku.R;
import jp.lorvavo.nagisa.android.otaku.common.SoundManager;
import jp.lorvavo.nagisa.android.otaku.model.AkibaFan;
import jp.lorvavo.nagisa.android.otaku.model.FanPosition;
import jp.lorvavo.nagisa.android.otaku.util.common.SharedPreferencesCompat;

public class AkihabaraSurfaceLogic implements SurfaceHolder.Callback, Runnable {
	private SurfaceHolder holder;
	private Context context;
	private Handler handler;
	private Thread thread;
	private final List<AkibaFan> fans = new ArrayList<AkibaFan>();
	/**
	 * Written on the UI thread and read by the render loop, hence volatile.
	 */
	private volatile boolean isAlive = true;
	/**
	 * Slot i holds the fan at position i + 1; true means occupied.
	 */
	private boolean[] otakuPosition = new boolean[20];
	private Bitmap background;
	private Bitmap otaku;
	private Rect exit;
	private Rect backgroundRect;
	private int displayWidth;
	private int displayHeight;
	private float density;
	private final SharedPreferences preferences;
	private SoundManager soundManager;

	public AkihabaraSurfaceLogic(Context context, Handler handler, SurfaceView sv) {
		this.holder = sv.getHolder();
		this.holder.setFormat(PixelFormat.TRANSLUCENT);
		this.holder.addCallback(this);
		this.context = context;
		this.handler = handler;
		this.displayWidth = context.getResources().getDisplayMetrics().widthPixels;
		this.displayHeight = context.getResources().getDisplayMetrics().heightPixels;
		this.density = context.getResources().getDisplayMetrics().density;
		// Holds otaku_position_N, last_captured_time and num_fan_on_stage.
		this.preferences = SharedPreferencesCompat.getSharedPreferences(context, "nagisa_49th_girl",
				Context.MODE_PRIVATE);
		this.soundManager = SoundManager.getInstance();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		background = BitmapFactory.decodeResource(context.getResources(), R.drawable.akihabara_background);
		// Drawing one frame here also sets backgroundRect, which the fan placement below needs.
		Canvas canvas = holder.lockCanvas();
		Paint paint = new Paint();
		drawBackground(canvas, paint);
		holder.unlockCanvasAndPost(canvas);
		fans.clear();
		loadOtakuPosition();
		for (int i = 0; i < otakuPosition.length; i++) {
			if (otakuPosition[i]) {
				fans.add(new AkibaFan(i + 1, FanPosition.getOtakuPosition(context, i + 1, backgroundRect.bottom)));
			}
		}
		boolean isFull = isTableFull();
		long currentTime = System.currentTimeMillis();
		// With no saved time, the default makes elapsed time zero, so nothing is added.
		long lastTime = preferences.getLong("last_captured_time", currentTime);
		if (!isFull) {
			// one fan arrives every 9 seconds while the activity was away
			if (currentTime - 9000L > lastTime) {
				// E.g. 30 s away gives 3 additions; exactly 9 s fails the strict check above and
				// adds none. addOtaku stops once all slots are full.
				int num = (int) ((currentTime - lastTime) / 9000L);
				for (int i = 0; i < num; i++) {
					addOtaku();
				}
			}
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("last_captured_time", currentTime);
		editor.commit();
		handler.removeMessages(AkihabaraActivity.MESSAGE_ADD_OTAKU);
		// The delay is what is left of the current interval: 30000 % 9000 = 3000, so the next fan
		// comes in 6000 ms; with zero elapsed it is 9000.
		handler.sendEmptyMessageDelayed(AkihabaraActivity.MESSAGE_ADD_OTAKU,
				9000L - (currentTime - lastTime) % 9000L);
	}

	/**
	 * True only when every slot is occupied; the first free slot makes it false for good.
	 */
	private boolean isTableFull() {
		boolean isMax = true;
		for (boolean b : otakuPosition) {
			if (isMax) {
				if (b) {
					isMax = true;
				} else {
					isMax = false;
				}
			}
		}
		return isMax;
	}

	/**
	 * Returns -1 when all slots are taken; addOtaku checks for a full table first.
	 */
	private int getMinimumIndex() {
		for (int i = 0; i < otakuPosition.length; i++) {
			if (!otakuPosition[i]) {
				return i;
			}
		}
		return -1;
	}

	public void onActivityRestart(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// The null check stops a second surfaceChanged from starting another thread; the fan
		// bitmap is decoded here, so drawFan needs this call first.
		if (thread == null) {
			otaku = BitmapFactory.decodeResource(context.getResources(), R.drawable.akihabara_otaku);
			isAlive = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Clearing the flag and then joining lets the current frame finish before the bitmaps are
		// recycled.
		isAlive = false;

		try {
			thread.join();
		} catch (InterruptedException e) {
		}
		if (background != null && !background.isRecycled()) {
			background.recycle();
		}
		if (otaku != null && !otaku.isRecycled()) {
			otaku.recycle();
		}
		context = null;
		handler = null;
		thread = null;
	}

	@Override
	public void run() {
		while (isAlive) {
			Paint paint = new Paint();

			Canvas c = holder.lockCanvas();

			// lockCanvas gives null while the surface is unavailable; wait one frame and retry.
			if (c == null) {
				try {
					Thread.sleep(1000 / 30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			drawBackground(c, paint);
			drawFan(c, paint);
			holder.unlockCanvasAndPost(c);

			try {
				// 30fps
				Thread.sleep(1000 / 30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void drawBackground(Canvas canvas, Paint paint) {
		Rect from = new Rect(0, 0, background.getWidth(), background.getHeight());
		// 50 dp is set aside for the ad strip. If the scaled image is shorter than the screen, the
		// upward shift shrinks: with density 2, height 1280 and destHeight 1200, adSize becomes
		// 100 - 1280 + 1200 = 20.
		int adSize = (int) (50 * density);
		int destHeight = (int) ((0.0 + background.getHeight()) / background.getWidth() * displayWidth);
		if (destHeight < displayHeight) {
			adSize = adSize - displayHeight + destHeight;
		}
		backgroundRect = new Rect(0, -adSize, displayWidth, destHeight - adSize);
		// Exit coordinates from resources are scaled by density and by the image's width ratio;
		// exitTop is measured upward from the background's bottom.
		float zoom = (float) ((0.0 + displayWidth) / background.getWidth());
		int originalExitLeft = context.getResources().getInteger(R.integer.akihabara_exit_left);
		int originalExitTop = context.getResources().getInteger(R.integer.akihabara_exit_top_from_bottom);
		int[] exitSize = context.getResources().getIntArray(R.array.akihabara_exit);
		int exitLeft = (int) (originalExitLeft * density * zoom);
		int exitTop = backgroundRect.bottom - (int) (originalExitTop * density * zoom);
		exit = new Rect(exitLeft, exitTop, exitLeft + (int) (exitSize[0] * density * zoom), exitTop
				+ (int) (exitSize[1] * density * zoom));
		canvas.drawBitmap(background, from, backgroundRect, paint);
	}

	private void drawFan(Canvas canvas, Paint paint) {
		float move = currentPosition(System.currentTimeMillis()) * density;
		Rect basic = new Rect(0, 0, otaku.getWidth(), otaku.getHeight());
		synchronized (fans) {
			for (AkibaFan fan : fans) {
				if (!fan.isRemove()) {
					RectF rect = fan.getRectF();
					RectF dest = new RectF(rect.left, rect.top + move, rect.right, rect.bottom + move);
					canvas.drawBitmap(otaku, basic, dest, paint);
				} else if (!fan.isFinish()) {
					Rect rect = fan.getEndingRect();
					canvas.drawBitmap(otaku, basic, rect, paint);
				}
			}
		}
	}

	/**
	 * Triangle wave with a 2000 ms period between -5 and 5: at 0 ms it gives -5, at 1000 ms 5
	 * (either branch), then back toward -5.
	 */
	private float currentPosition(long t) {
		int max = 5;
		int T = 2000;
		long currentTime = t % T;
		if (currentTime <= T / 2) {
			return (float) max * 4 / T * currentTime - max;
		} else {
			return (float) max * (-4) / T * currentTime + max * 3;
		}
	}

	private void loadOtakuPosition() {
		for (int i = 0; i < 20; i++) {
			// A missing key counts as occupied, so the first launch shows all 20 fans.
			otakuPosition[i] = preferences.getBoolean("otaku_position_" + i, true);
		}
	}

	private void saveOtakuPosition() {
		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < 20; i++) {
			editor.putBoolean("otaku_position_" + i, otakuPosition[i]);
		}
		editor.commit();
	}

	/**
	 * Also stamps last_captured_time and persists the slot table. Placement uses
	 * backgroundRect.bottom from the most recent drawBackground.
	 */
	public void addOtaku() {
		synchronized (fans) {
			if (!isTableFull()) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("last_captured_time", System.currentTimeMillis());
				editor.commit();
				int position = getMinimumIndex();
				fans.add(new AkibaFan(position + 1, FanPosition.getOtakuPosition(context, position + 1,
						backgroundRect.bottom)));
				otakuPosition[position] = true;
				saveOtakuPosition();
			}
		}
	}

	public void removeOtaku(int x, int y) {
		synchronized (fans) {
			for (AkibaFan fan : fans) {
				// Hit testing uses the fan's rect without the bobbing offset, and only the first
				// fan not already leaving is taken.
				if (fan.getRect().contains(x, y) && !fan.isRemove()) {
					soundManager.playSoundEffect(context, R.raw.nandai);
					fan.setRemove(true);
					synchronized (preferences) {
						SharedPreferences.Editor edit = preferences.edit();
						edit.putInt("num_fan_on_stage", preferences.getInt("num_fan_on_stage", 0) + 1);
						edit.commit();
					}
					int position = fan.getPosition();
					// The slot is freed at once, so addOtaku can refill it while this fan's exit
					// animation toward the exit rect is still drawn.
					otakuPosition[position - 1] = false;
					saveOtakuPosition();
					fan.setStart(400, 33, exit);
					break;
				}
			}
		}
	}
}
