package jp.lorvavo.nagisa.android.otaku;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the host's part for a SurfaceView under Robolectric: its callbacks get a holder whose canvas
 * draws into a Bitmap of the display's size.
 */
public class Host extends ShadowSurfaceView.FakeSurfaceHolder {
	private static final List<SurfaceHolder.Callback> created = new ArrayList<SurfaceHolder.Callback>();
	private final Bitmap bitmap;

	private Host(DisplayMetrics metrics) {
		bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(bitmap);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	/**
	 * Creates the surface of view; returns its last callback (the view's logic).
	 */
	public static SurfaceHolder.Callback surface(SurfaceView view) {
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		Host host = new Host(metrics);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(host);
			callback.surfaceChanged(host, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
			created.add(callback);
		}
		return created.get(created.size() - 1);
	}

	/**
	 * Destroys every surface created, which stops the draw threads.
	 */
	public static void destroyAll() {
		for (SurfaceHolder.Callback callback : created) {
			callback.surfaceDestroyed(null);
		}
		created.clear();
	}

	public static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("nagisa_49th_girl", 0);
	}

	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
