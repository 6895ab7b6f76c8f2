/*
 * Installs the host, starts the package's launcher activity through a full setup, and lets it
 * settle. It then draws the whole window into a PNG named after the activity under target/screens,
 * relative to the working directory. It asserts nothing.
 */
package qualatia.allincam;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The start example: launches the app in its host and draws the first screen. No test. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Application app = Host.install();
		// Resolving the launcher entry keeps the start class out of the code; the class is loaded
		// by name from the intent's component.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Gives background work started in onCreate or onResume time to post its results before
		// the screen is drawn.
		Host.settle();
		View window = activity.getWindow().getDecorView();
		// The window must have a non-zero laid-out size, or createBitmap throws.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen drawn into " + png.getAbsolutePath());
	}
}
