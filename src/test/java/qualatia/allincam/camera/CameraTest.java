/*
 * Drives MainActivity on the Robolectric host through shooting, storage, menu and folder-creation
 * scenarios. Each test starts the activity with start(), which sets controller, and acts through
 * views, menu items and dialogs. Saving runs on a save_thread, so results are awaited by polling
 * with Host.settle until the file appears and the thread ends. The overlay's drawing is judged by
 * counting non-transparent pixels with ink, and photo orientation by upright.
 */
package qualatia.allincam.camera;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import qualatia.allincam.Host;
import qualatia.allincam.R;
import qualatia.allincam.common.LockAndKey;
import qualatia.allincam.common.Utils;
import qualatia.allincam.settings.MenuDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	private Application app;
	private LocationManager lm;
	private File main;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = Host.install();
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Locations are simulated on the network provider, so it has to be enabled.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Every test starts from empty categories and temp folders.
		Host.delete(new File(Utils.getMainPath() + "categories"));
		Host.delete(new File(Utils.getMainPath() + "temp"));
		main = new File(Utils.getMainPath() + "categories/main");
	}

	@Test // job 1
	public void photoIntoPlainFolderIsDatedTaggedAndTempRemoved() throws Exception {
		MainActivity a = start();
		locate(-33.8688, 151.2093);
		long t0 = System.currentTimeMillis();
		File f = shoot(a, main, ".jpg");
		Set<String> names = new HashSet<String>();
		// Accepts a name from any second between one second before the shot and one second after
		// saving. Steps of 500 ms never skip a second.
		for (long t = t0 - 1000; t < System.currentTimeMillis() + 1000; t += 500)
			names.add(String.format("%tY%<tm%<td%<tH%<tM%<tS.jpg", t));
		assertTrue(f.getName(), names.contains(f.getName()));
		ExifInterface exif = new ExifInterface(f.getPath());
		// A negative latitude must be stored as a southern reference, not as a signed value.
		assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		float[] ll = new float[2];
		assertTrue(exif.getLatLong(ll));
		assertEquals(-33.8688, ll[0], 1e-3);
		assertEquals(151.2093, ll[1], 1e-3);
		// The temporary copy under temp must be gone once the photo is saved.
		assertFalse(new File(Utils.getMainPath() + "temp/" + f.getName()).exists());
		assertTrue(upright(f));
	}

	@Test // job 2
	public void photoIntoLockedFolderIsOnlyEncrypted() throws Exception {
		File dir = new File(Utils.getMainPath() + "categories/secret");
		dir.mkdirs();
		// The empty .locked marker makes the folder locked, and the lastcategory preference makes
		// it the target of the next shot.
		new File(dir, ".locked").createNewFile();
		Utils.saveToSharedPreferences(app, "lastcategory", dir.getAbsolutePath());
		File crypt = shoot(start(), dir, ".crypt");
		// The plain JPEG must exist neither in the folder nor in temp, only the .crypt file.
		assertNull(find(dir, ".jpg"));
		assertNull(find(new File(Utils.getMainPath() + "temp"), ".jpg"));
		File out = new File(app.getCacheDir(), "out.jpg");
		new LockAndKey(Utils.getPassword(app)).decrypt(crypt.getPath(), out.getPath());
		assertNotNull(BitmapFactory.decodeFile(out.getPath()));
	}

	@Test // job 3
	public void squareRatioSavesSquarePhoto() throws Exception {
		MainActivity a = start();
		// The first click on the ratio item selects 1:1, as menuGridRatioAndTimer checks.
		menu(a).cb2.performClick();
		Bitmap b = BitmapFactory.decodeFile(shoot(a, main, ".jpg").getPath());
		assertEquals(b.getWidth(), b.getHeight());
	}

	@Test // job 4
	public void selfTimerShootsAfterCountdown() throws Exception {
		MainActivity a = start();
		// The first click on the timer item selects the first timer step.
		menu(a).cb3.performClick();
		View overlay = a.findViewById(R.id.camera_drawing);
		a.findViewById(R.id.button_camera).performClick();
		// Advances the main looper by two seconds, which is still inside the countdown.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(a.youHavetoWaitForCamera);
		for (int i = 0; i < 20 && saving(); i++)
			Host.settle();
		// The countdown is still running: no photo yet, and the overlay shows a number.
		assertNull(find(main, ".jpg"));
		assertTrue(ink(overlay) > 0);
		// 4.5 seconds after the click the countdown has ended, the photo is saved and the number
		// is cleared.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertNotNull(saved(main, ".jpg"));
		assertEquals(0, ink(overlay));
		// leaving the screen during a countdown cancels it: no shot on the released camera
		for (int i = 0; i < 20 && a.youHavetoWaitForCamera; i++)
			Host.settle();
		// A second countdown is started and the activity is paused at once; 5 seconds later the
		// folder must still hold only the first photo.
		a.findViewById(R.id.button_camera).performClick();
		controller.pause();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, main.listFiles().length);
	}

	@Test // job 5
	public void tapOnPreviewFocusesAndShowsBrackets() throws Exception {
		MainActivity a = start();
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.camera_preview);
		// The preview is taken as the frame's last child.
		View preview = frame.getChildAt(frame.getChildCount() - 1);
		View overlay = a.findViewById(R.id.camera_drawing);
		assertEquals(0, ink(overlay));
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				preview.getWidth() / 2f, preview.getHeight() / 2f, 0));
		// ShadowCamera records that autoFocus was requested.
		assertTrue(shadowOf(camera(a)).hasRequestedAutoFocus());
		assertTrue(ink(overlay) > 0);
	}

	@Test // job 6
	public void zoomBarZoomsCamera() throws Exception {
		MainActivity a = start();
		Camera c = camera(a);
		Camera.Parameters p = c.getParameters();
		// The zoom flags are set through their raw parameter keys.
		p.set("zoom-supported", "true");
		p.set("max-zoom", "30");
		c.setParameters(p);
		View bar = a.findViewById(R.id.seekBar);
		// A touch at the top sets the bar to max, which maps to max zoom 30.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
		assertEquals(30, c.getParameters().getZoom());
		// Lifting halfway down leaves progress at half of max, which maps to zoom 15.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, bar.getHeight() / 2f, 0));
		assertEquals(15, c.getParameters().getZoom());
	}

	@Test // job 7
	public void flashItemAndCameraSwap() throws Exception {
		MainActivity a = start();
		Camera c = camera(a);
		// With only off and auto supported, the flash item switches between the two.
		shadowOf(c.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
				Camera.Parameters.FLASH_MODE_AUTO);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.flash_select));
		shadowOf(getMainLooper()).idle();
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, c.getParameters().getFlashMode());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.flash_select));
		shadowOf(getMainLooper()).idle();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, c.getParameters().getFlashMode());
		a.findViewById(R.id.camera_swap).performClick();
		// The swap opens camera id 1, releases the old camera, and stores a new instance.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(c).isReleased());
		assertTrue(camera(a) != c);
		// a front camera without flash lists no flash modes: auto is not offered, the mode stays unset
		Camera.Parameters p = camera(a).getParameters();
		p.remove("flash-mode-values");
		p.remove("flash-mode");
		camera(a).setParameters(p);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.flash_select));
		shadowOf(getMainLooper()).idle();
		assertNull(camera(a).getParameters().getFlashMode());
	}

	@Test // job 8: sync status toast and its precedence rules
	public void syncStatusToast() throws Exception {
		MainActivity a = start();
		SharedPreferences d = PreferenceManager.getDefaultSharedPreferences(app);
		// Each row holds the folder age setting, a sync flag to set, and the expected age and
		// status text.
		String[][] cases = {{"", "", "30DAYS", "OFF"}, {"1", "sync_at_time", "1DAY", "TIMED"},
				{"7", "immediateWifi", "7DAYS", "WIFI"}, {"7", "neverSync", "7DAYS", "OFF"}};
		for (String[] k : cases) {
			Utils.saveToSharedPreferences(app, "tmp_folder_del_time", k[0]);
			// Flags are never cleared, so each case keeps the earlier ones set. WIFI wins while
			// sync_at_time is still set, and OFF wins over both.
			d.edit().putBoolean(k[1], true).commit();
			menu(a).tv1.performClick();
			assertEquals("MAX FILE AGE : " + k[2] + "\nSYNCH STATUS : " + k[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test // job 8: grid, ratio and timer items
	public void menuGridRatioAndTimer() throws Exception {
		MainActivity a = start();
		MenuDialog m = menu(a);
		View overlay = a.findViewById(R.id.camera_drawing);
		m.cb1.performClick();
		assertTrue(m.cb1.isChecked());
		assertTrue(ink(overlay) > 0);
		m.cb1.performClick();
		assertFalse(m.cb1.isChecked());
		assertEquals(0, ink(overlay));
		View top = a.findViewById(R.id.kare_yapici_ust), bottom = a.findViewById(R.id.kare_yapici_alt);
		int w = Utils.getScreenWidth(a), h = Utils.getScreenHeight(a);
		// Each ratio pairs its icon with the visible height; 0 means the two bars are hidden.
		int[][] ratios = {{R.drawable.aspect_ratio_11, w}, {R.drawable.aspect_ratio_43, w * 4 / 3},
				{R.drawable.aspect_ratio_169, 0}};
		for (int[] r : ratios) {
			m.cb2.performClick();
			assertEquals(r[0], right(m.cb2));
			int vis = r[1] == 0 ? View.INVISIBLE : View.VISIBLE;
			assertEquals(vis, top.getVisibility());
			assertEquals(vis, bottom.getVisibility());
			if (r[1] > 0) {
				// Each bar takes half the leftover height, within one pixel. Example: width 480,
				// height 800 at 4:3 shows 640, so each bar is 80.
				assertEquals(r[1], h - 2 * top.getLayoutParams().height, 1);
				assertEquals(r[1], h - 2 * bottom.getLayoutParams().height, 1);
			}
		}
		// The timer item cycles through these four icons and ends at off.
		for (int t : new int[] {R.drawable.timer_3, R.drawable.timer_5, R.drawable.timer_10, R.drawable.timer_off}) {
			m.cb3.performClick();
			assertEquals(t, right(m.cb3));
		}
	}

	@Test // job 9
	@Config(shadows = Places.class)
	public void addFolderFromMenu() throws Exception {
		MainActivity a = start();
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; the numbers are not zero-padded.
		String date = "-" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		MaterialDialog d = adder(a);
		assertEquals("Deneme" + date, text(d));
		d.getActionButton(DialogAction.NEGATIVE).performClick();
		Address place = new Address(Locale.US);
		place.setAddressLine(0, "Kadikoy 34710");
		place.setAddressLine(1, "Turkey");
		// The address below stands in for the geocoder result.
		Places.found = Arrays.asList(place);
		locate(40.99, 29.03);
		d = adder(a);
		assertEquals("Kadikoy" + date, text(d));
		d.getActionButton(DialogAction.NEGATIVE).performClick();
		// The name must follow a new location after a pause and resume too.
		controller.pause().resume();
		Host.settle();
		place.setAddressLine(0, "Besiktas 34353");
		locate(41.04, 29.0);
		d = adder(a);
		assertEquals("Besiktas" + date, text(d));
		((CheckBox) d.findViewById(R.id.locked)).setChecked(true);
		((CheckBox) d.findViewById(R.id.temporary)).setChecked(true);
		d.getActionButton(DialogAction.POSITIVE).performClick();
		String dir = Utils.getMainPath() + "categories/Besiktas" + date;
		assertTrue(new File(dir, ".locked").exists());
		assertTrue(new File(dir, ".temporary").exists());
		assertFalse(new File(dir, ".cloudy").exists());
		// A locked folder must also be listed in the saved array of locked folders.
		assertTrue(Utils.loadCyrptedArray(app).contains(dir));
		place = new Address(Locale.US);
		place.setAddressLine(0, "Moda");
		Places.found = Arrays.asList(place);
		locate(40.98, 29.02);
		// An address line without a second word still gives the folder name.
		assertEquals("Moda" + date, text(adder(a)));
	}

	@Test // rule: the front camera's photo is turned upright like the back camera's
	public void frontCameraPhotoIsUpright() throws Exception {
		MainActivity a = start();
		a.findViewById(R.id.camera_swap).performClick();
		assertTrue(upright(shoot(a, main, ".jpg")));
	}

	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static and shared by every test that uses this shadow; it is null until a test sets it.
		 */
		static List<Address> found;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			return found;
		}
	}

	private MainActivity start() throws Exception {
		// setup runs create through resume; settle lets the camera and background start-up finish.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		Host.settle();
		return controller.get();
	}

	private void locate(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The main looper is idled so that listeners posted there get the fix before the test goes
		// on.
		shadowOf(lm).simulateLocation(l);
		shadowOf(getMainLooper()).idle();
	}

	private static MenuDialog menu(MainActivity a) {
		// The synch_signal item opens the MenuDialog.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.synch_signal));
		return (MenuDialog) ShadowDialog.getLatestDialog();
	}

	private static MaterialDialog adder(MainActivity a) {
		menu(a).tv2.performClick();
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(MaterialDialog d) {
		return ((EditText) d.findViewById(R.id.categoryInput)).getText().toString();
	}

	private static Camera camera(MainActivity a) {
		// Reads the activity's private field, so the test sees the camera instance currently open.
		return ReflectionHelpers.getField(a, "mCamera");
	}

	private static int right(TextView v) {
		// Index 2 is the right compound drawable; its source resource id identifies the icon.
		return shadowOf(v.getCompoundDrawables()[2]).getCreatedFromResId();
	}

	private static File shoot(MainActivity a, File dir, String ext) throws Exception {
		a.findViewById(R.id.button_camera).performClick();
		return saved(dir, ext);
	}

	private static File saved(File dir, String ext) throws Exception {
		// Waits up to 20 settles, about 10 seconds, until the file exists and no save thread is
		// still running.
		for (int i = 0; i < 20 && (find(dir, ext) == null || saving()); i++)
			Host.settle();
		return find(dir, ext);
	}

	private static boolean saving() {
		// Save work is recognised only by its thread name, save_thread.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("save_thread") && t.isAlive())
				return true;
		return false;
	}

	private static File find(File dir, String ext) {
		File[] files = dir.listFiles();
		// Returns the first match in listFiles order, which is not sorted.
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].getName().endsWith(ext))
				return files[i];
		return null;
	}

	private static boolean upright(File f) {
		Bitmap b = BitmapFactory.decodeFile(f.getPath());
		// Samples the centre column 20 pixels from the top and bottom. Upright means portrait with
		// red on top and blue below.
		int top = b.getPixel(b.getWidth() / 2, 20), bottom = b.getPixel(b.getWidth() / 2, b.getHeight() - 20);
		return b.getHeight() > b.getWidth() && Color.red(top) > Color.blue(top) && Color.blue(bottom) > Color.red(bottom);
	}

	private static int ink(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int n = 0;
		// Counts every pixel that is not fully transparent black; an empty overlay counts 0.
		for (int p : px)
			if (p != 0)
				n++;
		return n;
	}

}
