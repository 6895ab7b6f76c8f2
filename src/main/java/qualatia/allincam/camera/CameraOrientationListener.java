/*
 * Rounds each orientation-sensor reading to the nearest quarter turn and keeps it in
 * currentOrientation. rememberOrientation freezes a copy, so getRememberedOrientation still
 * returns the angle at the shot even if the device turns while the photo is saved.
 */
package qualatia.allincam.camera;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps the device orientation rounded to 0, 90, 180 or 270, so the shot can be rotated upright.
 */
public class CameraOrientationListener extends OrientationEventListener {

    private int currentOrientation = 0;
    private int rememberedOrientation = 0;

    public CameraOrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // An unknown reading, as when the device lies flat, keeps the last quarter turn rather
        // than resetting it.
        if (orientation != ORIENTATION_UNKNOWN) {
            // nearest quarter turn: 44 gives 0, 45 gives 90, 315 and above give 0 again
            currentOrientation = ((orientation + 45) / 90 * 90) % 360;
        }
    }

    // called at the moment of the shot
    public void rememberOrientation() {
        rememberedOrientation = currentOrientation;
    }

    public int getRememberedOrientation() {
        return rememberedOrientation;
    }
}
