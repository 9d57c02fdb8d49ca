package jp.lorvavo.nagisa.android.otaku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not one of the tests): launches the manifest's launcher activity under Robolectric, does
 * the host's part for its surface, lets a few seconds of the game run and prints what the stage
 * shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Host.surface((SurfaceView) activity.findViewById(R.id.main_surface));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(500);
		System.out.println("Idol: " + ((TextView) activity.findViewById(R.id.main_idle_name)).getText());
		System.out.println("Gauge: " + ((TextView) activity.findViewById(R.id.main_idle_gage_text)).getText());
		Host.destroyAll();
	}
}
