/*
 * Robolectric tests of uploading photos to Drive, which is here the folder drive under
 * getFilesDir() that the Play services stubs read and write. Uploads start in three ways: a shot
 * taken in MainActivity, the "mypackage.START_ALARM" broadcast that the settings screen schedules,
 * and Wi-Fi broadcasts. After each broadcast the main looper is idled so the receivers run.
 * Outcomes are read from files in that folder, the last notification's text, the latest toast, the
 * latest wake lock and the master sync flag.
 */
package qualatia.allincam.synch;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import qualatia.allincam.Host;
import qualatia.allincam.R;
import qualatia.allincam.camera.MainActivity;
import qualatia.allincam.common.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private Application app;
	private File cats, c, drive;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		app = Host.install();
		cats = new File(Utils.getMainPath() + "categories");
		Host.delete(cats);
		c = new File(cats, "c");
		c.mkdirs();
		// Every folder the tests expect to be uploaded carries a .cloudy file; folder d gets one
		// later.
		new File(c, ".cloudy").createNewFile();
		drive = new File(app.getFilesDir(), "drive");
		Host.delete(drive);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("immediateWifi", true).commit();
	}

	// Job 4: a shot into a cloudy folder is uploaded at once; the next sync does not upload it again.
	@Test
	public void shotIsUploadedOnce() throws Exception {
		wifi(true);
		// lastcategory makes MainActivity open on c. The loop waits, for at most ten settles,
		// until c's name shows.
		app.getSharedPreferences("MyPrefs", 0).edit().putString("lastcategory", c.getAbsolutePath()).commit();
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 10 && !"c".equals(((TextView) act.findViewById(R.id.dirs_text)).getText().toString()); i++)
			Host.settle();
		shoot(act);
		// The first file in drive/c must be a .jpg whose name matches a photo in c. listFiles
		// gives null, and this line throws, if nothing was uploaded.
		File up = new File(drive, "c").listFiles()[0];
		assertTrue(up.getName().endsWith(".jpg") && new File(c, up.getName()).exists());
		// The modification time set here acts as a mark: a second upload that rewrote the file
		// would change it. cancelAll makes shoot wait for the second shot's own notification.
		assertTrue(up.setLastModified(100000L));
		nm.cancelAll();
		shoot(act);
		assertEquals(100000L, up.lastModified());
	}

	// Job 5: the alarm uploads the photos when Wi-Fi and power are there, and goes on past a file
	// that Drive fails to create.
	@Test
	public void alarmUploads() throws Exception {
		write(new File(c, "p.jpg"));
		write(new File(c, "readme.txt"));
		wifi(true);
		plugged(BatteryManager.BATTERY_PLUGGED_AC);
		conditions(true, true);
		app.sendBroadcast(new Intent("mypackage.START_ALARM"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(drive, "c/p.jpg").exists());
		assertFalse(new File(drive, "c/readme.txt").exists());
		assertEquals("Folders are synced to drive", lastNotification());
		File d = new File(cats, "d");
		d.mkdirs();
		new File(d, ".cloudy").createNewFile();
		write(new File(d, "q.jpg"));
		write(new File(drive, "d")); // a Drive file titled as folder d: q.jpg cannot be created in it
		app.sendBroadcast(new Intent("mypackage.START_ALARM"));
		shadowOf(Looper.getMainLooper()).idle();
		// Even after that failed create, the receiver must release its wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	// Job 5: the alarm says why it did not sync, and lets the phone sleep again.
	@Test
	public void alarmFailsWithReason() throws Exception {
		write(new File(c, "p.jpg"));
		wifi(false);
		plugged(0);
		// conditions(wifi, plugged) sets which of Wi-Fi and power the alarm requires; here Wi-Fi
		// is required and missing.
		conditions(true, false);
		alarmFails("Alarm Cancelled-> No Wifi !!!!!!!!!!!", "Sync Failed.--> No Wifi !!!!!!!!!!!");
		conditions(false, true);
		alarmFails("Alarm Cancelled-> Phone is not plugged", "Sync Failed.--> Phone is not plugged");
		wifi(true);
		conditions(true, true);
		// Both are required, and Wi-Fi is now up but power is still missing. The messages report
		// both states.
		alarmFails("Alarm Cancelled-> Wifi true; Power false", "Sync Failed.--> Wifi true; Power false");
		assertFalse(new File(drive, "c").exists());
	}

	// Job 6: Wi-Fi connecting uploads and turns sync on, also with no upload asked; disconnecting or
	// disabling turns it off.
	@Test
	public void wifiReceiver() throws Exception {
		write(new File(c, "p.jpg"));
		// No wifi() call here: the connected state travels in the broadcast extra itself.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				info(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(drive, "c/p.jpg").exists());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals("Wifi found. Folders are synced to drive", lastNotification());
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				info(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED)));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		// Turned back on by hand so that the WIFI_STATE_DISABLED broadcast must turn it off by
		// itself.
		ContentResolver.setMasterSyncAutomatically(true);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("immediateWifi", false).commit();
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				info(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ContentResolver.getMasterSyncAutomatically());
	}

	private void shoot(MainActivity act) throws Exception {
		// Clicks up to ten times, settling after each, until any notification exists. Callers
		// clear old notifications first so that an earlier one does not end the loop.
		for (int i = 0; i < 10 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			act.findViewById(R.id.button_camera).performClick();
			Host.settle();
		}
		assertEquals("Folders are synced to drive", lastNotification());
	}

	private void alarmFails(String toast, String text) {
		nm.cancelAll();
		app.sendBroadcast(new Intent("mypackage.START_ALARM"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(text, lastNotification());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private String lastNotification() {
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Null when nothing was posted; String.valueOf turns a notification without text into
		// "null".
		return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/**
	 * Writes the two flags that the time dialog in SettingsTest saves, without going through the
	 * dialog.
	 */
	private void conditions(boolean wifi, boolean plugged) {
		app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isWifiOnSharedPref", wifi)
				.putBoolean("isPluggedSharedPref", plugged).commit();
	}

	private void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, on
				? info(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED)
				: info(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED));
	}

	private static NetworkInfo info(NetworkInfo.DetailedState d, NetworkInfo.State s) {
		return ShadowNetworkInfo.newInstance(d, ConnectivityManager.TYPE_WIFI, 0, true, s);
	}

	/**
	 * The broadcast is sticky, so a receiver registered later still gets this state. 0 means
	 * unplugged.
	 */
	private void plugged(int how) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, how));
	}

	private static void write(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(f.getName().getBytes());
		out.close();
	}

}
