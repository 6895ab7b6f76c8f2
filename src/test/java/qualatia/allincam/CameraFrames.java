/*
 * Answers takePicture at once on the caller's thread: the shutter callback first, then the JPEG
 * callback with frame() encoded and the real Camera being shadowed. The raw callback is never
 * called. Host registers its cameras through this class's static addCameraInfo, and CameraTest's
 * upright check depends on frame()'s red left half.
 */
package qualatia.allincam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Host stand-in for the camera's frames: Robolectric's camera hands the JPEG callback an empty
 * array, this one hands over a real JPEG frame, a plain 640x480 picture encoded with native
 * graphics (the left half red, so orientation can be seen).
 */
@Implements(Camera.class)
public class CameraFrames extends ShadowCamera {

	/**
	 * The real Camera this shadow stands behind; it is handed to the JPEG callback as the source
	 * camera.
	 */
	@RealObject
	private Camera camera;

	public static Bitmap frame() {
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		// Only x from 0 to 320 is red. After a quarter turn clockwise the red becomes the top of a
		// portrait picture.
		new Canvas(bitmap).drawRect(0, 0, 320, 480, paint);
		return bitmap;
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encoded at quality 90 before either callback, so the callbacks see a finished array.
		frame().compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (shutter != null)
			shutter.onShutter();
		if (jpeg != null)
			jpeg.onPictureTaken(out.toByteArray(), camera);
	}
}
