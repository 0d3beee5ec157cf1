package net.draravel.flappy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host here, not a test: Robolectric builds FlappySpider and the launcher
 * activity that the manifest names (the one whose name ends with the "activity" property,
 * MenuActivity by default), shows it, and writes a PNG of the whole screen to
 * target/ACTIVITY.png. Run it with
 *     mvn test -Dtest=Start -Dactivity=HockeyMenuActivity
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test public void show() throws Exception {
		final String wanted = "." + System.getProperty("activity", "MenuActivity");
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for(ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			if(info.activityInfo.name.endsWith(wanted)) {
				final Activity activity = Robolectric.buildActivity(
						Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				final View screen = activity.getWindow().getDecorView();
				final Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
				screen.draw(new Canvas(png));
				final File out = new File("target", activity.getClass().getSimpleName() + ".png");
				try(FileOutputStream file = new FileOutputStream(out)) {
					png.compress(Bitmap.CompressFormat.PNG, 100, file);
				}
				System.out.println("Wrote " + out);
				return;
			}
		}
		throw new IllegalArgumentException("No launcher activity named " + wanted);
	}
}
