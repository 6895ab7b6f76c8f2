/*
 * Shows the camera's live image and handles the tap-to-focus path. The surface callbacks bind the
 * preview and restart it with the right display orientation. A tap maps a 200-pixel square into
 * camera focus and metering areas, shows the brackets and the zoom bar, and starts autofocus; the
 * autofocus callback clears the brackets. While the zoom bar is dragged, setElleOynamaVar blocks
 * taps, and setCameraFocusDelayed refocuses after release. getReadyForStop must run before the
 * camera is released: it drops pending work and sets mCamera to null, which every other method
 * checks first. setDrawingView must be called before any tap, redraw or number call, since those
 * use drawingView without a null check.
 */
package qualatia.allincam.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Live camera preview. A tap focuses there and shows the zoom bar; the DrawingView overlay shows
 * the grid, the focus brackets and the timer number.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    // side of the square focus area around a tap, in view pixels
    private static final int FOCUS_AREA_SIZE = 200;
    // focus again this long after the zoom bar is let go
    private static final int FOCUS_DELAY = 500;

    // null after getReadyForStop, so late callbacks do nothing
    private volatile Camera mCamera;
    /**
     * Every call that needs the camera's facing or sensor orientation uses this id to look them up
     * again.
     */
    private int cameraId;
    private VerticalSeekBar seekBar;
    private DrawingView drawingView;
    private boolean elleOynamaVar = false;
    /**
     * Bound to the looper of the thread that builds the view, so focusRunnable runs there.
     */
    private Handler handler = new Handler();

    // runs on the looper of the thread that opened the camera, so the overlay uses postInvalidate
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // A result can still arrive after getReadyForStop; it is dropped, since that method
            // has already cleared the brackets.
            if (mCamera == null) {
                return;
            }
            // Success and failure both clear the brackets, so they show only while a focus run is
            // in progress.
            drawingView.setHaveTouch(false, null);
            drawingView.postInvalidate();
        }
    };

    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCamera == null) {
                return;
            }
            try {
                // Focuses on whatever areas focusOn last set, because they stay in the camera
                // parameters.
                mCamera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                Log.e(TAG, "Error focusing: " + e.getMessage());
            }
        }
    };

    public CameraPreview(Context context, Camera camera, int cameraId, VerticalSeekBar seekBar) {
        super(context);
        mCamera = camera;
        this.cameraId = cameraId;
        this.seekBar = seekBar;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // After getReadyForStop there is no camera to bind the surface to.
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        } catch (RuntimeException e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mCamera == null) {
            return;
        }
        try {
            // The preview is stopped before its orientation changes, then restarted by
            // surfaceCreated, which binds the holder again.
            mCamera.stopPreview();
            mCamera.setDisplayOrientation(getDisplayOrientation());
        } catch (RuntimeException e) {
            Log.d(TAG, "Error stopping camera preview: " + e.getMessage());
        }
        surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // MainActivity stops and releases the camera
    }

    /** Display rotation in degrees: Surface.ROTATION_0..270 give 0, 90, 180, 270. */
    public int getLayoutOrientation() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The Camera.CameraInfo formula; the front camera's result is mirrored. */
    public int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Example: a back sensor at 90 with the display at rotation 0 gives (90 - 0 + 360) % 360 =
        // 90; a front sensor at 90 gives (90 + 0) % 360 = 90, mirrored to 270.
        Camera.getCameraInfo(cameraId, info);
        int degrees = getLayoutOrientation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void setDrawingView(DrawingView dView) {
        drawingView = dView;
    }

    public void enableGrid(boolean gridEnabled) {
        drawingView.enableGrid(gridEnabled);
    }

    public void setKare(boolean kare) {
        drawingView.setKare(kare);
    }

    public void redraw() {
        drawingView.invalidate();
    }

    public void drawNumber(int n) {
        drawingView.drawNumber(n);
        drawingView.invalidate();
    }

    public void clearNumber() {
        drawingView.clearNumber();
        drawingView.invalidate();
    }

    /** True while the zoom bar is dragged; a tap does not focus then. */
    public void setElleOynamaVar(boolean val) {
        elleOynamaVar = val;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture focuses, and only when the zoom bar is idle and the
        // camera is still held; returning true keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !elleOynamaVar && mCamera != null) {
            focusOn(event.getX(), event.getY());
        }
        return true;
    }

    private void focusOn(float x, float y) {
        // the square is kept inside the view
        int left = Math.max(0, Math.min((int) x - FOCUS_AREA_SIZE / 2, getWidth() - FOCUS_AREA_SIZE));
        int top = Math.max(0, Math.min((int) y - FOCUS_AREA_SIZE / 2, getHeight() - FOCUS_AREA_SIZE));
        Rect touchRect = new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
        try {
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            // 1000 is the largest weight a Camera.Area accepts, and this single area uses it.
            areas.add(new Camera.Area(toCameraArea(touchRect), 1000));
            // Areas are set only where the camera reports support for them; otherwise those
            // parameters are left as they are.
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            drawingView.setHaveTouch(true, touchRect);
            drawingView.invalidate();
            // The zoom bar appears only on cameras that report zoom support.
            if (params.isZoomSupported()) {
                seekBar.setVisibility(View.VISIBLE);
            }
            // Any running focus is cancelled before the new areas go in and a fresh autofocus
            // starts.
            mCamera.cancelAutoFocus();
            mCamera.setParameters(params);
            mCamera.autoFocus(autoFocusCallback);
        } catch (RuntimeException e) {
            Log.e(TAG, "Error focusing: " + e.getMessage());
        }
    }

    /**
     * Maps a view rect to the camera's -1000..1000 area, which is in sensor orientation: undo the
     * display orientation (and the front camera's mirror), as the Camera.Area docs describe.
     */
    private Rect toCameraArea(Rect viewRect) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        // Builds the camera-to-view mapping: mirror for the front camera, turn by the display
        // orientation, scale 2000 units to the view size, and move the origin to the view centre.
        // The inverse then maps view pixels to camera units. Example: on a 1000x2000 view at
        // orientation 0, view point (600, 1200) maps to (200, 200).
        matrix.setScale(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1, 1);
        matrix.postRotate(getDisplayOrientation());
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF area = new RectF(viewRect);
        inverse.mapRect(area);
        Rect result = new Rect();
        area.round(result);
        // Clips to the -1000..1000 range the camera accepts, since a square at the view edge can
        // round slightly past it.
        result.intersect(-1000, -1000, 1000, 1000);
        return result;
    }

    /** Zoom to progress/max of getMaxZoom(). */
    public void setZoom(int progress, int max) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            if (params.isZoomSupported()) {
                // Example: progress 50 of max 100 with getMaxZoom() 30 gives 50 * 30 / 100 = 15.
                // Integer division rounds down, and a max of 0 throws an ArithmeticException that
                // the catch logs.
                params.setZoom(progress * params.getMaxZoom() / max);
                mCamera.setParameters(params);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Error zooming: " + e.getMessage());
        }
    }

    /** Focuses again, at the last areas, FOCUS_DELAY ms after the zoom bar is let go. */
    public void setCameraFocusDelayed() {
        // Each call posts another run; getReadyForStop removes all pending ones.
        handler.postDelayed(focusRunnable, FOCUS_DELAY);
    }

    /** Called right before the camera is stopped and released. */
    public void getReadyForStop() {
        // Clears every pending focus run so that none reaches the camera after it is released.
        handler.removeCallbacksAndMessages(null);
        if (mCamera != null) {
            try {
                mCamera.cancelAutoFocus();
            } catch (RuntimeException e) {
                Log.e(TAG, "Error cancelling focus: " + e.getMessage());
            }
        }
        // Set only after the cancel, which still needs the camera.
        mCamera = null;
        // the focus callback will not come, so clear the brackets here
        drawingView.setHaveTouch(false, null);
        drawingView.invalidate();
    }
}
