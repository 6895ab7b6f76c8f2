/*
 * Prepares the Robolectric host before each activity starts. It grants the requested permissions,
 * marks storage mounted, and registers MediaStoreStandIn under the authority media. It adds two
 * cameras through CameraFrames. settle and delete help tests wait for background work and clear
 * folders.
 */
package qualatia.allincam;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric lacks: granted permissions, mounted storage, a media store and
 * two cameras.
 */
public class Host {

	public static Application install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions are granted at install for this target SDK.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Content-resolver calls to the media authority reach MediaStoreStandIn from here on.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		// Id 1 is the front camera, so a swap away from id 0 opens it.
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		return app;
	}

	/** Lets the main looper and the app's background work (AsyncTasks, threads) run for a while. */
	public static void settle() throws InterruptedException {
		// Ten rounds of 50 ms of real time, about half a second, each followed by running what the
		// main looper has queued. This lets threads post back and have their posts run.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void delete(File f) {
		// A plain or missing file gives a null list and is just deleted; the results of delete are
		// ignored.
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++)
			delete(in[i]);
		f.delete();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		// Both sensors report 90 degrees, so photos from either camera need a quarter turn to come
		// out upright.
		info.orientation = 90;
		CameraFrames.addCameraInfo(id, info);
	}
}
