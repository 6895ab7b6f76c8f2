/*
 * Runs a portrait still-camera screen that takes photos, corrects their orientation, can crop or
 * self-time them, and files each saved photo into a chosen category folder. A photo saved to a
 * locked folder is encrypted; any other photo gets GPS EXIF tags. A shutter tap, timerRunner or a
 * timerCam countdown calls takePicture with mPicture. mPicture hands the JPEG bytes to a save
 * thread running pictureProcessAndSave and then saveCurrent, while a second thread restarts the
 * preview after 500 ms. The fields fileName, photoPath and destPath carry each shot from its temp
 * file to its destination, and youHavetoWaitForCamera stops a second capture from starting before
 * the preview is back. The camera is opened on a HandlerThread by startCamera and released in
 * onPause; onResume reopens it, rebuilds the folder list and cleans temporaries in background
 * tasks.
 */
package qualatia.allincam.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.devsmart.android.ui.HorizontalListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import qualatia.allincam.R;
import qualatia.allincam.common.BaseActivity;
import qualatia.allincam.common.LocationFinder;
import qualatia.allincam.common.LockAndKey;
import qualatia.allincam.common.OnTaskCompleted;
import qualatia.allincam.common.ToastEverywhere;
import qualatia.allincam.common.Utils;
import qualatia.allincam.common.category;
import qualatia.allincam.foldermanager.FolderViewActivity;
import qualatia.allincam.foldermanager.GalleryOps;
import qualatia.allincam.settings.MenuDialog;
import qualatia.allincam.synch.DriveConnector;
import qualatia.allincam.synch.SettingsActivity;

public class MainActivity extends BaseActivity {

	public static String LOG_TAG;

	private static final String TAG = "android-camera-custom";
    private static final String TAG1 = "fileSaving";

	/**
	 * Type code for getOutputMediaFile; only MEDIA_TYPE_IMAGE is passed in this class, and
	 * getOutputMediaFile builds a .jpg path whatever the value.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	private ImageButton cameraSwapper;

	/**
	 * Folder categories shown in the horizontal picker; rebuilt from disk by UpdateFolderListTask,
	 * addItemsOnListView and upload2drive, and walked by CleanTemporaries.
	 */
	public ArrayList<category> categoryList;

	/**
	 * Subset of categoryList chosen by Utils.buildCloudCategoryList and handed to DriveConnector
	 * in upload2drive.
	 */
	public ArrayList<category> cloudCategoryList;

	/**
	 * Built once in onCreate from the stored password; passed to each category list build and
	 * category in this class and used to encrypt photos saved into locked folders.
	 */
	private LockAndKey keyc;

	/**
	 * Two-element screen position (x, y) of dirsText, refreshed each time openHorizontalDialog
	 * runs so the dialog can be anchored to the label.
	 */
	int[] dirsLocation;

	private boolean gridEnabled;

	/**
	 * Aspect ratio index cycled by the menu: 0 shows the aspect_ratio_11 icon, 1 aspect_ratio_43,
	 * 2 aspect_ratio_169; it starts at 2, so the first menu tap selects 0.
	 */
	private int ratioPos = 2;

	private CheckBox flashState;

	/**
	 * 0 turns flash off, 1 asks for auto; toggled by the flash menu item and applied to the camera
	 * in onCreateOptionsMenu.
	 */
	private int flashStatus = 0;

	/**
	 * Set only by changeRatio, true just for ratio 0; when true, pictureProcessAndSave crops the
	 * saved photo to its centered square.
	 */
	private boolean kare;

	boolean activityCompleted;

	ImageButton but1;
	ImageButton but2;
	ImageButton but100;
	ImageButton buttonExit;

	EditText mText;
	EditText mText1;
	EditText mText2;

	private Camera mCamera;
	private CameraPreview mPreview;

	private FrameLayout preview;
	private DrawingView drawingView;

	/**
	 * mainPath is the storage root from Utils.getMainPath, photoPath the temp JPEG written by
	 * getOutputMediaFile, destPath where saveCurrent last put a photo, and fileName the timestamp
	 * shared by both; all but mainPath survive recreation through onSaveInstanceState.
	 */
	private String mainPath = "";
	private String photoPath = "";
	private String destPath = "";
	private String fileName = "";


	private String myAddress;
	final Context context = this;
	EditText input;
	private ImageButton ratioButton;

	String selectedCategory = "deneme";

	boolean newAdded = false;

	/**
	 * True between onResume and onPause; the post-capture thread restarts the preview only while
	 * it is true, since onPause releases the camera.
	 */
	static boolean isActive = false;

	private LinearLayout kareYapiciAlt;
	private LinearLayout kareYapiciUst;

	private TextView dirsText;

	private ImageButton timerButton;

	private ImageButton statusInfo;

	/**
	 * Absolute path of the folder new photos are saved into; chosen in the horizontal dialog or
	 * restored by UpdateFolderListTask, and stored as lastcategory on pause and stop.
	 */
	private String selectedPath;

	private boolean seekacilistaDegisti;

	private LocationFinder locationFinder;

	private DriveConnector driveCon;

	private CameraOrientationListener orientationListener;

	private VerticalSeekBar seekBar;

	private Bitmap bitmap;

	private boolean newPhoto = false;

	/**
	 * Set true just before takePicture and cleared on the UI thread about 500 ms after the picture
	 * callback, so shutter taps and timer firings in between are ignored.
	 */
	public boolean youHavetoWaitForCamera;

	public GalleryOps galleryOps=null;

    private String password = "";

	/**
	 * timerHandler is created in onCreate on the main looper, so the countdown and timerRunner
	 * reach views and the camera from the UI thread; totalDelay is the countdown's remaining
	 * milliseconds.
	 */
	private Handler timerHandler;
	private Runnable timerRunner;
	private int totalDelay;
	private Runnable run;

    /**
     * Created lazily by newOpenCamera and reused for every later open; quit in onDestroy.
     */
    private CameraHandlerThread mThread = null;

	/**
	 * 0 opens camera index 0; any other value searches for a front-facing camera. The swap button
	 * alternates it between 0 and 1.
	 */
	private int cameraId = 0;


	@Override
	protected int getLayoutResource() {
		return R.layout.activity_main;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;

		// Cancels any countdown still queued and turns the self-timer off, so a delayed shot
		// doesn't fire after the screen comes back.
		timerHandler.removeCallbacksAndMessages(null);
		seconds2Picture=0;

		orientationListener.disable();
		// Saving the current folder here lets UpdateFolderListTask restore it as the label on the
		// next resume.
		Utils.saveToSharedPreferences(context, "lastcategory", selectedPath);
		driveCon.disconnectDrive(context);
		releaseCamera();
		locationFinder.stopUpdates();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.saveToSharedPreferences(context, "lastcategory", selectedPath);

	}

	@Override
	protected void onResume() {
		super.onResume();

		isActive = true;
		// Each capture records the orientation this listener reports, so it must run while
		// shooting. UpdateFolderListTask is queued before CleanTemporaries; it rebuilds
		// categoryList, which CleanTemporaries then walks.
		orientationListener.enable();
		(new UpdateFolderListTask()).execute();
		(new CleanTemporaries()).execute();
		driveCon.connectDrive(context);
		// onCreate already opened the camera and asked for location updates on the first launch.
		// The null check avoids doing either twice; after onPause, mCamera is null again.
		if(mCamera==null) {
			locationFinder.restartUpdates();
			startCamera();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Flash mode is applied to the camera here, not in onOptionsItemSelected: toggling
		// flashStatus calls invalidateOptionsMenu, which rebuilds the menu and reruns this method
		// with the new status.
		MenuItem flashMenu = menu.findItem(R.id.flash_select);


		if(flashStatus==0) {
			flashMenu.setIcon(R.drawable.flash_off);
			Camera.Parameters p = mCamera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(p);
		}
		else if(flashStatus==1){
			Camera.Parameters p = mCamera.getParameters();
			List<String> flashModes = p.getSupportedFlashModes();
			boolean autoVarmi = false;
			// a camera without flash, as many front cameras, lists no modes at all (null)
			if (flashModes != null)
			for (String flashMode : flashModes) {
				if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
					autoVarmi=true;

				}
			}
			// When auto isn't among the supported modes, the icon shows off and the camera
			// parameters are left as they were.
			if(autoVarmi) {
				flashMenu.setIcon(R.drawable.flash_auto);
				p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				mCamera.setParameters(p);
			}
			else {
				flashMenu.setIcon(R.drawable.flash_off);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.flash_select) {
			// Alternates 0 and 1: off becomes auto, and auto becomes off.
			flashStatus = (flashStatus+1) % 2;
			invalidateOptionsMenu();
			return true;
		} else if (id == R.id.synch_signal) {

			openCustomMenu();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void openHorizontalDialog() {
		// The list strip is width/3 tall, and the dialog is placed that far above dirsText, so the
		// strip sits directly over the label. On a 1080-pixel-wide screen with the label at y
		// 1700, the strip is 1080 by 360 at y 1340.
		dirsText.getLocationOnScreen(dirsLocation);

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.horizontal_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.seffafSiyah)));
		HorizontalListView categoryLists = (HorizontalListView) dialog
				.findViewById(R.id.listview);
		int width = Utils.getScreenWidth(context);
		categoryLists.getLayoutParams().height=width/3;
		categoryLists.getLayoutParams().width=width;
		// Using list_coll makes addItemsOnListView rebuild categoryList, so the positions in the
		// click handler index the same list the adapter shows.
		addItemsOnListView(categoryLists, R.layout.list_coll, true);
		categoryLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// Picking a folder only changes selectedPath and the label; the next capture is
				// saved there through mPicture.
				String dirName = categoryList.get(pos).getName();
				selectedPath = categoryList.get(pos).getAbsPath();
				dialog.dismiss();

                dirsText.setText(dirName);

			}
		});

		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.x = dirsLocation[0];    //x position
		wmlp.y = dirsLocation[1] - (width/3);   //y position



		dialog.show();

	}

	private void showFolderOptionsWindow() {

		newPhoto = false;

		Intent intent = new Intent();
		intent.setClass(context, FolderViewActivity.class);
		startActivity(intent);
	}

	private void openSettings() {

		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);

	}

	private void openCustomMenu() {
		// MenuDialog receives the current grid, ratio and timer values to display. The listeners
		// below change those fields directly; the three text entries dismiss the dialog, while the
		// toggles leave it open.
		final MenuDialog menuDialog = new MenuDialog(this, gridEnabled, ratioPos, seconds2Picture);
		WindowManager.LayoutParams wmlp = menuDialog.getWindow().getAttributes();

		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wmlp.verticalMargin = 0.1f;
		wmlp.horizontalMargin=0.01f;
		menuDialog.show();

		menuDialog.tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSyncSignal();
				menuDialog.dismiss();
			}
		});

		menuDialog.tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddAlert();
				menuDialog.dismiss();
			}
		});

		menuDialog.tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSettings();
				menuDialog.dismiss();
			}
		});

		menuDialog.cb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gridEnabled) {
					gridEnabled = false;
				} else {
					gridEnabled = true;
				}
				menuDialog.cb1.setChecked(gridEnabled);
				// Grid state is stored even without a preview and is pushed to the preview only
				// when one exists.
				if (mPreview != null) {
					mPreview.enableGrid(gridEnabled);
					mPreview.redraw();
				}
			}
		});


		menuDialog.cb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 2 → 0 → 1 → 2. The new icon replaces only the right-hand compound
				// drawable (index 2) and keeps the other three.
				ratioPos = (ratioPos+1)%3;

				Drawable img;
				if (ratioPos == 0) {
					img = getResources().getDrawable( R.drawable.aspect_ratio_11);

				}
				else if (ratioPos == 1) {
					img = getResources().getDrawable( R.drawable.aspect_ratio_43);
				}
				else {
					img = getResources().getDrawable( R.drawable.aspect_ratio_169);
				}
				Drawable[] drawables = menuDialog.cb2.getCompoundDrawables();
				menuDialog.cb2.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], img, drawables[3]);

				changeRatio(ratioPos);
			}
		});

		menuDialog.cb3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Drawable img;
				// Steps the self-timer 0 → 3 → 5 → 10 → 0 seconds; any other value, such as one
				// set by showTimerAlert, also falls back to 0.
				if(seconds2Picture==0) {
					seconds2Picture=3;
					img = getResources().getDrawable( R.drawable.timer_3);
				}
				else if(seconds2Picture==3) {
					seconds2Picture=5;
					img = getResources().getDrawable( R.drawable.timer_5);
				}
				else if(seconds2Picture==5) {
					seconds2Picture=10;
					img = getResources().getDrawable( R.drawable.timer_10);
				}
				else {
					seconds2Picture=0;
					img = getResources().getDrawable( R.drawable.timer_off);
				}

				Drawable[] drawables3 = menuDialog.cb3.getCompoundDrawables();
				menuDialog.cb3.setCompoundDrawablesWithIntrinsicBounds(drawables3[0], drawables3[1], img, drawables3[3]);

				if(seconds2Picture==0) {
					timerHandler.removeCallbacks(timerRunner);

				}
			}
		});



	}

	public void showSyncSignal() {
		// The max-age setting is stored as a string of days; when it is absent, 30 is written so
		// later reads agree. Only 1 and 7 get their own labels, and any other stored value is
		// shown as 30DAYS.
		String maxTimeDaysStr = Utils.loadFromSharedPreferences(context,"tmp_folder_del_time");
		if(maxTimeDaysStr.equals("")) {
			maxTimeDaysStr = "30";
			Utils.saveToSharedPreferences(context, "tmp_folder_del_time", maxTimeDaysStr);
		}
		String tempStr;
		if(maxTimeDaysStr.equals("1"))
			tempStr="1DAY";
		else if(maxTimeDaysStr.equals("7"))
			tempStr="7DAYS";
		else
			tempStr="30DAYS";

		String synchStr = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The checks run in order, so neverSync wins over immediateWifi, which wins over
        // sync_at_time; with none set the status is OFF.
        if (prefs.getBoolean("neverSync", false)) {
			synchStr = "OFF";
        }
		else if (prefs.getBoolean("immediateWifi", false)) {
			synchStr="WIFI";
		}
		else if (prefs.getBoolean("sync_at_time", false)) {
			synchStr = "TIMED";
		}
		else {
			synchStr="OFF";
		}

		Toast.makeText(context,"MAX FILE AGE : " + tempStr + "\nSYNCH STATUS : " + synchStr, Toast.LENGTH_LONG).show();
	}

	private Camera openFrontFacingCameraGingerbread()
	{
		int cameraCount = 0;
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		// Returns null when no camera reports front facing or opening throws, and the caller
		// stores that result in mCamera.
		for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
			Camera.getCameraInfo( camIdx, cameraInfo );
			if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
				try {
					cam = Camera.open( camIdx );
				} catch (RuntimeException e) {
					Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}

		return cam;
	}

	private void oldOpenCamera() {
				try {

					// Camera.open(0) is used when cameraId is 0; a failure is only logged and
					// leaves mCamera as it was, which is null after releaseCamera.
					if(cameraId==0)
						mCamera = Camera.open( 0 );
					else
						mCamera = openFrontFacingCameraGingerbread();
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "failed to open front camera");
				}
	}

	private void newOpenCamera() {

        if (mThread == null) {
            mThread = new CameraHandlerThread();
        }

        // The caller holds mThread's monitor while openCamera posts its work and waits. The camera
        // thread's notify can't run until wait has released the monitor, so the wake-up isn't lost
        // before the wait begins.
        synchronized (mThread) {

            // open Camera on the thread.
            mThread.openCamera();

        }
	}

	/**
	 * Runs through AfterDriveCallback when DriveConnector reports its task complete.
	 */
	public void bitir() {

		Utils.displayNot(context, "Folders are synced to drive");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the in-flight photo state saved by onSaveInstanceState, so saveCurrent still
		// knows the previous destination after recreation.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
			destPath = savedInstanceState.getString("destPath");
			fileName = savedInstanceState.getString("fileName");
			newPhoto = savedInstanceState.getBoolean("newPhoto");
		}

		timerHandler = new Handler();

		// Takes a single shot with no countdown, guarded by youHavetoWaitForCamera like the
		// shutter button.
		timerRunner = new Runnable() {
			@Override
			public void run() {
				if (!youHavetoWaitForCamera) {
					youHavetoWaitForCamera = true;
					orientationListener.rememberOrientation();
					mCamera.takePicture(null, null, mPicture);
				}

			}
		};

		mainPath = Utils.getMainPath();
		getApplication().setTheme(R.style.SeffafTheme);

		SharedPreferences myPrefs = context.getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myPrefs.edit();

		// Seeds passwordtag with a default the first time it is missing; later runs keep the
		// stored value.
		String restoredText = myPrefs.getString("passwordtag", null);
		if (restoredText == null) {
			editor.putString("passwordtag", "changeme");
			editor.commit();
		}

        password = Utils.getPassword(context);
        keyc = new LockAndKey(password);

		locationFinder = new LocationFinder(context);

		orientationListener = new CameraOrientationListener(context);

		driveCon = new DriveConnector(context, null, new AfterDriveCallback());


		getSupportActionBar().setDisplayShowTitleEnabled( false);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);

        main_layout.setBackgroundResource(0);

		// The screen is fixed to portrait, and photo orientation is corrected afterwards from the
		// orientation listener rather than from the display.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ImageButton cameraButton = (ImageButton) findViewById(R.id.button_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Orientation is remembered at the tap for an immediate shot; with a timer set,
				// timerCam remembers it again when the countdown fires, and that later value is
				// the one used.
				if (!youHavetoWaitForCamera) {
					orientationListener.rememberOrientation();
					if(seconds2Picture>0) {
                        timerCam();
                    }else{
						youHavetoWaitForCamera = true;
						mCamera.takePicture(null, null, mPicture);
					}
				}

			}
		});

		ImageButton dirsButton = (ImageButton) findViewById(R.id.button_dirs);
		dirsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFolderOptionsWindow();

			}
		});

		dirsText = (TextView) findViewById(R.id.dirs_text);
		dirsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHorizontalDialog();

			}
		});

		// Seeded once here; openHorizontalDialog reads the position again before placing the
		// dialog.
		dirsLocation =new int[2];
		dirsText.getLocationOnScreen(dirsLocation);

		seekBar = (VerticalSeekBar) findViewById(R.id.seekBar);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			int progress = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
										  boolean fromUser) {
				progress = progresValue;

				// While the user drags, the preview gets setElleOynamaVar(true), which is cleared
				// on release; setZoom receives both the progress and the bar's maximum so it can
				// scale the zoom.
				mPreview.setElleOynamaVar(true);
				int maxSeekBar = seekBar.getMax();

				mPreview.setZoom(progress, maxSeekBar);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// Refocus is requested once on release rather than on every zoom step.
				mPreview.setCameraFocusDelayed();
				Handler h = new Handler();
				// hide the zoom bar a second after the user lets go
				h.postDelayed(new Runnable() {
					public void run() {
						seekBar.setVisibility(View.INVISIBLE);
					}
				}, 1000);

				mPreview.setElleOynamaVar(false);
			}
		});

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		ImageButton swapCam = (ImageButton) mToolbar.findViewById(R.id.camera_swap);
		swapCam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old camera must be released and its preview view removed before the other
				// one is opened; cameraId then alternates between 0 and 1.
				releaseCamera();
				cameraId = (cameraId + 1) % 2;
				startCamera();
			}
		});

		// startCamera blocks until the camera thread has tried to open the device.
		startCamera();


		galleryOps = new GalleryOps(this, mainPath, categoryList);
		myAddress = locationFinder._getLocation();

		kareYapiciAlt = (LinearLayout) findViewById(R.id.kare_yapici_alt);
		kareYapiciUst = (LinearLayout) findViewById(R.id.kare_yapici_ust);

		// The ratio bars stay hidden until changeRatio picks ratio 0 or 1.
		kareYapiciAlt.setVisibility(View.INVISIBLE);
		kareYapiciUst.setVisibility(View.INVISIBLE);
		kare = false;
}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the camera looper thread made by newOpenCamera.
		mThread.quit();
	}

    private int seconds2Picture = 0;

    /**
     * Counts down seconds2Picture: the first tick comes after one second and draws the full count,
     * each later tick draws one less, and the shot fires on the tick that draws 0. With 3 seconds
     * the preview shows 3, 2, 1, 0 at one-second steps, so the picture is requested about four
     * seconds after the tap.
     */
    public void timerCam() {

        // a new countdown replaces one that is still running, so only one counts totalDelay down
        timerHandler.removeCallbacksAndMessages(null);

        totalDelay = seconds2Picture*1000;

        // count down once per second, then take the picture
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
				mPreview.drawNumber(totalDelay/1000);

                // totalDelay is decreased after the check, so the tick that sees 0 is the last;
                // the youHavetoWaitForCamera guard skips the shot if a capture is already under
                // way.
                if (totalDelay > 0)
                    timerHandler.postDelayed(this, 1000);
				else{
					mPreview.clearNumber();
					if (!youHavetoWaitForCamera) {
						youHavetoWaitForCamera = true;
						orientationListener.rememberOrientation();
						mCamera.takePicture(null, null, mPicture);
					}
				}

				totalDelay = totalDelay - 1000;
            }
        }, 1000);
    }

	/**
	 * Resizes the preview and the drawing view, and places top and bottom bars so that a centered
	 * area of the chosen shape stays visible; the preview always keeps the full screen width.
	 */
	public void changeRatio(int pos) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) preview.getLayoutParams();


		int width = Utils.getScreenWidth(context);

		int height = Utils.getScreenHeight(context);

		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		RelativeLayout.LayoutParams lp;


		// On a 1080 by 1920 screen, ratio 0 gives a 1080 by 1440 preview and two bars of
		// (1920-1080)/2 = 420, leaving a 1080-pixel square in the middle. Only this case sets
		// kare, so only these photos get cropped.
		if (pos==0) {

			kare = true;
			kareYapiciAlt.setVisibility(View.VISIBLE);
			kareYapiciUst.setVisibility(View.VISIBLE);

			lp = new RelativeLayout.LayoutParams(width, width*4/3);

			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(width, (height-width)/2);
			lpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);



			RelativeLayout.LayoutParams lppp = new RelativeLayout.LayoutParams(width, (height-width)/2);
			lppp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lppp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);



			kareYapiciAlt.setLayoutParams(lpp);
			kareYapiciUst.setLayoutParams(lppp);
			if (mPreview!=null) {
				mPreview.setKare(true);
			}
		}
		else if (pos==1) {

			// Same 1080 by 1440 preview, but the bars are (1920-1440)/2 = 240, so the whole
			// four-by-three preview shows between them.
			kare = false;
			kareYapiciAlt.setVisibility(View.VISIBLE);
			kareYapiciUst.setVisibility(View.VISIBLE);

			lp = new RelativeLayout.LayoutParams(width, width*4/3);

			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(width, (height-(width*4/3))/2);
			lpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);



			RelativeLayout.LayoutParams lppp = new RelativeLayout.LayoutParams(width, (height-(width*4/3))/2);
			lppp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lppp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);



			kareYapiciAlt.setLayoutParams(lpp);
			kareYapiciUst.setLayoutParams(lppp);
			if (mPreview!=null) {
				mPreview.setKare(false);
			}

		}
		else {
			// Full-height case: 1080 by 1920 on a 1080-wide screen, bars hidden, and lp gets no
			// positioning rules.
			kare = false;
			kareYapiciAlt.setVisibility(View.INVISIBLE);
			kareYapiciUst.setVisibility(View.INVISIBLE);

			lp = new RelativeLayout.LayoutParams(width, width*16/9);


			if (mPreview!=null) {
				mPreview.setKare(false);
			}

		}

		// The drawing overlay gets the same params so it keeps the preview's size and position.
		preview.setLayoutParams(lp);
		drawingView.setLayoutParams(lp);
	}

	/**
	 * Opens the camera synchronously, then wraps it in a new CameraPreview added to the preview
	 * frame. Called from onCreate, from onResume when mCamera is null, and from the swap button.
	 */
	public void startCamera() {

		newOpenCamera();

		preview = (FrameLayout) findViewById(R.id.camera_preview);

		mPreview = new CameraPreview(context, mCamera, cameraId, seekBar);
		preview.addView(mPreview);

		drawingView = (DrawingView) findViewById(R.id.camera_drawing);

		mPreview.setDrawingView(drawingView);
	}

	/**
	 * Builds a local timestamp: the year followed by two-digit month, day, hour, minute and
	 * second, so names sort in time order; month 3 becomes 03.
	 */
	public String getDateTime() {
		Calendar c = Calendar.getInstance();

		int seconds = c.get(Calendar.SECOND);
		int minutes = c.get(Calendar.MINUTE);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int days = c.get(Calendar.DAY_OF_MONTH);
		int months = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		String monStr, dayStr, hourStr, minStr, secStr;

		if (months < 10)
			monStr = "0" + String.valueOf(months);
		else
			monStr = String.valueOf(months);

		if (days < 10)
			dayStr = "0" + String.valueOf(days);
		else
			dayStr = String.valueOf(days);

		if (hours < 10)
			hourStr = "0" + String.valueOf(hours);
		else
			hourStr = String.valueOf(hours);

		if (minutes < 10)
			minStr = "0" + String.valueOf(minutes);
		else
			minStr = String.valueOf(minutes);

		if (seconds < 10)
			secStr = "0" + String.valueOf(seconds);
		else
			secStr = String.valueOf(seconds);
		String retVal = String.valueOf(year) + monStr + dayStr + hourStr
				+ minStr + secStr;
		return retVal;
	}

	/** Create a File for saving an image or video */
	private File getOutputMediaFile(int type) {
		// Returns null when the Pictures/MyCameraApp directory can't be created; the photo file
		// itself is made under mainPath + temp/.
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"MyCameraApp");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		File _photoFile = null;

		// Create a media file name
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {

			String timeStamp = DateFormat.getDateTimeInstance().format(
					new Date());

				// Sets the fileName and photoPath fields that saveCurrent reads after this
				// returns. When storage isn't mounted, this block is skipped and null comes back.
				fileName = getDateTime();
				photoPath = mainPath + "temp/"
						+ fileName + ".jpg";
				_photoFile = new File(photoPath);
				// A create failure is only logged; the File is still returned to the caller.
				try {
					if (!_photoFile.exists()) {
						_photoFile.getParentFile().mkdirs();
						_photoFile.createNewFile();
					}
				} catch (IOException e) {
					Log.e(TAG1, "Could not create file", e);
				}


			Log.i(TAG1, photoPath);

		}
		return _photoFile;
	}

	// One save at a time: each passes its photo on through fileName, photoPath, destPath and bitmap.
	private synchronized void pictureProcessAndSave(byte[] data, String fullPath) {


		// Decodes the full JPEG into memory; the rotate and crop steps each make a new bitmap from
		// it.
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);



		int rotation = 0;

		// Back camera: display orientation plus the remembered device orientation plus the layout
		// orientation, mod 360, e.g. 90 + 90 + 0 = 180. The front camera uses 360 minus the
		// display orientation instead, so a display orientation of 270 with the others 0 gives 90.
		if(cameraId!=0)
			rotation = ((((360-mPreview.getDisplayOrientation())%360)+ orientationListener.getRememberedOrientation() + mPreview.getLayoutOrientation()))%360;
		else
			rotation = (mPreview.getDisplayOrientation()+ orientationListener.getRememberedOrientation() + mPreview.getLayoutOrientation())%360;

		if(rotation!=0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);

			// The mirror matrix negates x after the rotation; Bitmap.createBitmap shifts the
			// transformed result back into positive coordinates.
			if(cameraId!=0) {
				// mirror the front camera image horizontally
				Matrix m = new Matrix();
				float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
				m.setValues(mirrorY);

				matrix.postConcat(m);

			}

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, false);
		}

		
// The temp file is created only now, after decoding and rotation; a null return ends the save with
// nothing written.
File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
		
		if (pictureFile == null){
            Log.d(TAG, "Error creating media file, check storage permissions: ");
            return;
        }

        try {

			// A 3000 by 4000 portrait bitmap is cut to 3000 by 3000 starting 500 pixels down; a
			// 4000 by 3000 one starts 500 pixels in from the left.
			if(kare){
				// crop the center square
				int h = bitmap.getHeight();
				int w = bitmap.getWidth();


				Bitmap resizedbitmap1;

				if(w<h)
					resizedbitmap1 = Bitmap.createBitmap(bitmap, 0, ((h-w)/2), w, w);
				else
					resizedbitmap1 = Bitmap.createBitmap(bitmap, ((w-h)/2), 0, h, h);

				bitmap = resizedbitmap1;
			}

            FileOutputStream fos = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            newPhoto = true;

        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
            return;
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
            return;
        }

		// Reached only when the temp JPEG was written without an exception; saveCurrent then files
		// it into the chosen folder.
		saveCurrent(fullPath);

	}


	/**
	 * Called by the camera once the JPEG is ready; saving and the preview restart run on separate
	 * threads, so neither blocks the UI thread.
	 */
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			final byte[] savingData = data;
			Thread save_thread = new Thread(new Runnable() {
				public void run() {

					// selectedPath is read when the save thread runs, so a folder change made
					// before then applies to this photo.
					pictureProcessAndSave(savingData, selectedPath);


				}
			}, "save_thread");
			save_thread.start();

			// restart the preview shortly after the shot
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {

							// The preview isn't restarted once the activity has paused, but the
							// capture guard is cleared either way.
							if (isActive)
								mCamera.startPreview();
							youHavetoWaitForCamera = false;
						}
					});
				}
			}).start();

		}
	};

	private void releaseCamera() {
		// Removing the preview's surface callback first means surface events during teardown no
		// longer reach it. mCamera is then nulled, so the next startCamera opens a new camera and
		// this check skips a second release.
		if (mCamera != null) {
			mPreview.getHolder().removeCallback(mPreview);
			mPreview.getReadyForStop();
			mCamera.stopPreview();
			mCamera.release();

			mCamera = null;
			preview.removeView(mPreview);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change puts the requested orientation back to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void addItemsOnListView(HorizontalListView spinner,int Relement, boolean custom) {

		// Only the list_coll layout rebuilds categoryList from disk; other layouts reuse the
		// current list.
		if (Relement == R.layout.list_coll)
			categoryList = Utils.buildCategoryList(context, keyc, null, true);

		LazyHorizontalAdapter myDataAdapter = new LazyHorizontalAdapter(context, Relement,
				categoryList);
		spinner.setAdapter(myDataAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// These values are read back at the top of onCreate.
		bundle.putString("photoPath", photoPath);
		bundle.putString("destPath", destPath);
		bundle.putString("fileName", fileName);

		bundle.putBoolean("newPhoto", newPhoto);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int rotation = display.getRotation();
		bundle.putLong("rotation", rotation);
	}


	/**
	 * Moves the temp photo at photoPath into fullPath under fileName: encrypted when the folder's
	 * category is locked, otherwise copied and tagged with GPS EXIF. It then registers the file
	 * with the gallery and, with immediateWifi on, starts a Drive upload for cloudy folders. If
	 * the destination file already exists, the file steps are skipped and only the upload check
	 * runs.
	 */
	public void saveCurrent(String fullPath) {
		File _prevFile = new File(destPath);
		// destPath still holds the previous shot's destination here; prevPath keeps it before it
		// is overwritten.
		String prevPath = destPath;
		category destCategory = new category(context, keyc, new File(fullPath), null);
		destPath = fullPath + File.separator + fileName+".jpg";
		// ToastEverywhere is posted with runOnUiThread after the file is saved, because this
		// method runs on the save thread.
		ToastEverywhere toastRun = new ToastEverywhere(context,"Saved file " + fileName + " into " + destCategory.getName());

		File _photoFile = new File(photoPath);
		File _destFile = new File(destPath);



		if (!_destFile.exists()) {
			_destFile.getParentFile().mkdirs();
			try {

				// Locked folders get no plain .jpg; their photo is written as destPath + .crypt
				// instead.
				if (!destCategory.containsType("locked"))
					_destFile.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				// If the temp photo is still there, it is saved now: encrypted for a locked
				// folder, otherwise copied, and the temp deleted either way. If it is gone but the target
				// folder changed, the previously saved file is moved instead and the gallery is
				// told about the old path.
				if (_photoFile.exists()) {

					if (destCategory.containsType("locked")) {
						// The plain temp file is deleted only after encrypt returns without
						// throwing.
						keyc.encrypt(photoPath, destPath + ".crypt");
						_photoFile.delete();
						runOnUiThread(toastRun);

					} else {
						Utils.copyFile(_photoFile, _destFile);
						_photoFile.delete();
						runOnUiThread(toastRun);

						// Latitude and longitude is the coordinates you receive
						double latitude = locationFinder._getLatitude();
						double longitude = locationFinder._getLongitude();

						try {
							ExifInterface exif = new ExifInterface(destPath);

							// EXIF stores magnitudes; the hemisphere goes into the reference tags
							double absLatitude = Math.abs(latitude);
							double absLongitude = Math.abs(longitude);

							// EXIF is written as degrees, whole minutes, then seconds times 1000.
							// For 40.5125: 40 degrees; 0.5125 × 60 = 30.75, so 30 minutes; 0.0125
							// × 3600000 = 45000 thousandths, i.e. 45 seconds.
							int num1Lat = (int) Math.floor(absLatitude);
							int num2Lat = (int) Math.floor((absLatitude - num1Lat) * 60);
							double num3Lat = (absLatitude - (num1Lat + ((double) num2Lat / 60))) * 3600000;

							int num1Lon = (int) Math.floor(absLongitude);
							int num2Lon = (int) Math.floor((absLongitude - num1Lon) * 60);
							double num3Lon = (absLongitude - (num1Lon + ((double) num2Lon / 60))) * 3600000;

							// A coordinate of exactly 0 fails the > 0 tests below and is tagged S
							// or W.
							exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, num1Lat + "/1," + num2Lat + "/1," + num3Lat + "/1000");
							exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, num1Lon + "/1," + num2Lon + "/1," + num3Lon + "/1000");

							// Now we create latitude and longitude reference.
							// Latitude reference
							if (latitude > 0) {
								exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
							} else {
								exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
							}
							// Longitude reference
							if (longitude > 0) {
								exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
							} else {
								exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
							}

							exif.saveAttributes();
						} catch (IOException e) {
							Log.e("PictureActivity", e.getLocalizedMessage());
						}

					}
				} else if (!prevPath.equals(destPath)) {
					Utils.copyFile(_prevFile, _destFile);
					_prevFile.delete();
					galleryOps.galleryAddPic(prevPath);

				}
				// Reached whether the photo was copied, encrypted, moved or left alone; an
				// exception above skips it.
				galleryOps.galleryAddPic(destPath);





			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// This runs on the save thread, so upload2drive's folder scan and Drive call stay off the
		// UI thread.
		if (prefs.getBoolean("immediateWifi", false)) {
			if(destCategory.containsType("cloudy")){
				upload2drive();
			}
		}
	}

	/**
	 * Ignores the result flag and always shows the synced notification through bitir.
	 */
	public class AfterDriveCallback implements OnTaskCompleted {

		@Override
		public void onTaskCompleted(boolean data) {
			bitir();
		}

	}

	/**
	 * Carries a label onto the UI thread for background tasks such as UpdateFolderListTask, which
	 * can't touch dirsText directly.
	 */
	public class setDirText implements Runnable {
		String string4show;

		public setDirText(String s) {
			string4show = s;
		}

		public void run() {
			dirsText.setText(string4show);
		}
	}

	/**
	 * Shows a dialog for a new category folder; confirming creates the folder under
	 * mainPath/categories plus a marker file for each checked box.
	 */
	public void showAddAlert() {
		LayoutInflater layoutInflater2 = LayoutInflater.from(context);

		View adderView = layoutInflater2.inflate(R.layout.adder, null);

		// "temporary", "cloudy" or "locked" marker files are added to the folder
		input = (EditText) adderView.findViewById(R.id.categoryInput);
		final CheckBox tempCheck = (CheckBox) adderView
				.findViewById(R.id.temporary);
		final CheckBox driveCheck = (CheckBox) adderView
				.findViewById(R.id.cloudy);
		final CheckBox lockCheck = (CheckBox) adderView.findViewById(R.id.locked);

		// Gives the string for the date
		final String currentDate = DateFormat.getDateInstance().format(
				new Date());

		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int year = calendar.get(Calendar.YEAR);

		currentDate.split(" ");

		// Change format to right format for using as file name
		String curDate = String.valueOf(year) + "-" + String.valueOf(month)
				+ "-" + String.valueOf(day);

		myAddress = locationFinder._getLocation();

		// The default name joins the location, or Deneme when none is known, to the unpadded
		// year-month-day; month 3 and day 7 end the name in -3-7.
		if (myAddress == null) {
			input.setText("Deneme" + "-" + curDate);
		} else {
			input.setText(myAddress + "-" + curDate);
		}

		// set dialog message
		AlertDialogWrapper.Builder alertDialogBuilder = new AlertDialogWrapper.Builder(context);
		alertDialogBuilder.setView(adderView);
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String rawCategory = input.getText().toString();

						selectedCategory = rawCategory;

						// Creates the photo path with date and category
						String newPath = mainPath + "categories/"
								+ selectedCategory + "/" + fileName + ".jpg";
						// The path ends in fileName only so that its parent is the new folder;
						// mkdirs creates that folder, and no photo is written.
						File _destFile = new File(newPath);

						// Creates a folder if it does not exist
						if (!_destFile.exists()) {
							_destFile.getParentFile().mkdirs();
						}

						// Creates the .temporary marker file if temporary box is checked
						if (tempCheck.isChecked()) {
							String tempPath = mainPath + "categories/"
									+ selectedCategory + "/.temporary";
							File tempFile = new File(tempPath);
							try {
								tempFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
							Log.d("Create File", "File exists?"
									+ tempFile.exists());
						}

						// Creates the .cloudy marker file if cloudy box is checked
						if (driveCheck.isChecked()) {
							String cloudPath = mainPath + "categories/"
									+ selectedCategory + "/.cloudy";
							File cloudFile = new File(cloudPath);
							try {
								cloudFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
							Log.d("Create File", "File exists?"
									+ cloudFile.exists());
						}

						// Creates the .locked marker file if locked box is checked
						if (lockCheck.isChecked()) {
							String lockPath = mainPath + "categories/"
									+ selectedCategory + "/.locked";
							// Locked folders are also registered through Utils.add2CryptedArray,
							// besides getting the marker file.
							Utils.add2CryptedArray(context, mainPath + "categories/" + selectedCategory);
							File lockFile = new File(lockPath);
							try {
								lockFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
							Log.d("Create File", "File exists?"
									+ lockFile.exists());
						}

						// The dialog doesn't refresh categoryList; the new folder shows up when a
						// later rebuild scans the disk.
						newAdded = true;
						activityCompleted = true;
					}
				})

				.setNegativeButton(R.string.negative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								activityCompleted = true;
							}
						});

		// create alert dialog
		final Dialog alertD = alertDialogBuilder.create();

		// show it
		alertD.show();

	}

	/**
	 * Recolors both the picker's editable text and its selector-wheel Paint, which NumberPicker
	 * keeps in the private field mSelectorWheelPaint, reached here by reflection. Returns true at
	 * the first EditText child once both colors are set. Returns false when no child is an
	 * EditText or every attempt throws, and each failure is logged.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
	{
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++)
		{
			final View child = numberPicker.getChildAt(i);
			if (child instanceof EditText)
			{
				try
				{
					Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText) child).setTextColor(color);
					numberPicker.invalidate();
					return true;
				}
				catch (NoSuchFieldException e)
				{
					Log.w("setNumberPickerTextCol", e);
				}
				catch (IllegalAccessException e)
				{
					Log.w("setNumberPickerTextCol", e);
				}
				catch (IllegalArgumentException e)
				{
					Log.w("setNumberPickerTextCol", e);
				}
			}
		}
		return false;
	}

	/**
	 * Timer picker offering 0 to 9 seconds. OK stores the value and turns the timer icon red when
	 * it is above 0; Cancel sets the timer back to 0 and removes timerRunner from the handler.
	 */
	public void showTimerAlert() {
		LayoutInflater layoutInflater2 = LayoutInflater.from(context);

		View timerView = layoutInflater2.inflate(R.layout.dialog_timer, null);

		final NumberPicker nPicker = (NumberPicker) timerView.findViewById(R.id.numberPicker);
		MainActivity.setNumberPickerTextColor(nPicker, Color.BLACK);
		nPicker.setMaxValue(9);
		nPicker.setMinValue(0);


		AlertDialogWrapper.Builder alertDialogBuilder = new AlertDialogWrapper.Builder(context);
		alertDialogBuilder.setView(timerView);
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						seconds2Picture = nPicker.getValue();
						if(seconds2Picture>0) {
							timerButton.setImageResource(R.drawable.timer_red);
						}



					}
				})

				.setNegativeButton(R.string.negative,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
						timerHandler.removeCallbacks(timerRunner);
                        seconds2Picture = 0;
                        timerButton.setImageResource(R.drawable.timer);
                        dialog.cancel();
                    }
                });

		// create alert dialog
		final Dialog alertD = alertDialogBuilder.create();

		// show it
		alertD.show();

	}



	/**
	 * Does nothing off Wi-Fi. Otherwise it rescans the folders, keeps the cloud ones, and passes
	 * that list to the connector through setCloudList before save2CloudFromActivity is called.
	 */
	public void upload2drive() {
		if (Utils.wifiVarmi(context)) {
			categoryList = Utils.buildCategoryList(context, keyc, null, true);
			cloudCategoryList = Utils.buildCloudCategoryList(context,
					categoryList);

			// driveCon is normally made in onCreate; this recreates it if it is missing.
			if (driveCon == null) {
				driveCon = new DriveConnector(context, null,
						new AfterDriveCallback());
			}

			driveCon.setCloudList(cloudCategoryList);

			driveCon.save2CloudFromActivity();
		}
	}

	private class UpdateFolderListTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Rebuilds categoryList and picks the folder to show: the saved lastcategory if it still
		 * exists, otherwise the first category. With no categories, the label falls back to the
		 * saved path's file name.
		 */
		protected Object doInBackground(Object... params) {
			categoryList = Utils.buildCategoryList(context, keyc, null, true);
			selectedPath = Utils.loadFromSharedPreferences(context, "lastcategory");


			String dirLabel;

			if (selectedPath.equals("") && categoryList.size() > 0) {
				dirLabel = categoryList.get(0).getName();
				selectedPath = categoryList.get(0).getAbsPath();
			} else {
				File tempFile = new File(selectedPath);
				if(tempFile.exists()){
					dirLabel = tempFile.getName();
				}else if(categoryList.size() > 0){
					dirLabel = categoryList.get(0).getName();
					selectedPath = categoryList.get(0).getAbsPath();
				}else{
					dirLabel = tempFile.getName();
				}
			}

			// dirsText belongs to the UI thread, so the label change is posted there.
			runOnUiThread(new setDirText(dirLabel));
			return null;
		}
	}

	// Opens the camera on its own looper thread and blocks until it is open
	private class CameraHandlerThread extends HandlerThread {
		Handler mHandler = null;

		/**
		 * start() must come before getLooper(), which waits until the thread's looper is ready, so
		 * that mHandler posts to the new thread.
		 */
		CameraHandlerThread() {
			super("CameraHandlerThread");
			start();
			mHandler = new Handler(getLooper());
		}

		synchronized void notifyCameraOpened() {
			notify();
		}

		/**
		 * Posts oldOpenCamera to this thread, then waits on this object's monitor, which the
		 * caller already holds through newOpenCamera's synchronized block. notifyCameraOpened
		 * wakes it once the open attempt ends, whether it succeeded or not.
		 */
		void openCamera() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					oldOpenCamera();
					notifyCameraOpened();
				}
			});
			try {
				wait();
			} catch (InterruptedException e) {
				Log.w(LOG_TAG, "wait was interrupted");
			}
		}
	}

	private class CleanTemporaries extends AsyncTask<Object, Object, Object> {
		protected Object doInBackground(Object... params) {


			// Calls cleanInside on each folder in categoryList, which UpdateFolderListTask
			// refreshes from disk.
			for(int i=0;i<categoryList.size();i++){
				categoryList.get(i).cleanInside();
			}
			
			
			return null;
		}
	}



}
