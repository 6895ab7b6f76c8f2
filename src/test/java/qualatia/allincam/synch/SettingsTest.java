/*
 * Robolectric tests for the settings screen, driven through its preferences rather than through
 * touches. setUp gets the Application from Host.install, passes the categories folder to
 * Host.delete, opens "MyPrefs" and starts a fresh SettingsActivity for every test. Tests tick
 * checkbox preferences or call a preference's click listener directly, then fill in and save the
 * dialog that ShadowDialog reports as the latest one. Results are read back from the checkboxes,
 * from "MyPrefs", from the alarm the AlarmManager shadow records and from the latest toast.
 * SyncTest sends the same "mypackage.START_ALARM" action and writes the same "MyPrefs" keys, so
 * the two must stay in step.
 */
package qualatia.allincam.synch;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import qualatia.allincam.Host;
import qualatia.allincam.R;
import qualatia.allincam.common.Utils;
import qualatia.allincam.common.category;
import qualatia.allincam.settings.AboutActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;
	private SharedPreferences my;
	private SettingsActivity activity;

	@Before
	public void setUp() throws Exception {
		app = Host.install();
		Host.delete(new File(Utils.getMainPath() + "categories"));
		my = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// setup() takes the activity through create, start and resume, so its preferences and
		// their listeners exist before any test touches them.
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private CheckBoxPreference box(String key) {
		return (CheckBoxPreference) activity.findPreference(key);
	}

	private void assertTicked(boolean never, boolean wifi, boolean time) {
		assertEquals(never, box("neverSync").isChecked());
		assertEquals(wifi, box("immediateWifi").isChecked());
		assertEquals(time, box("sync_at_time").isChecked());
	}

	/**
	 * Calls the click listener directly instead of clicking through the list. If the listener
	 * shows no dialog, the result is whatever dialog was shown before, so callers must be sure one
	 * opens.
	 */
	private Dialog click(String key) {
		Preference p = activity.findPreference(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		return ShadowDialog.getLatestDialog();
	}

	private void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Ticking the box is what opens the time dialog. The save button reuses the id btn_savePass
	 * from the password dialogs, and the dialog must close on save.
	 */
	private void setTime(int hour, int minute) {
		box("sync_at_time").setChecked(true);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		TimePicker picker = (TimePicker) d.findViewById(R.id.timePicker1);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		((CheckBox) d.findViewById(R.id.iswifiOn)).setChecked(true);
		((CheckBox) d.findViewById(R.id.isPlugged)).setChecked(false);
		d.findViewById(R.id.btn_savePass).performClick();
		assertFalse(d.isShowing());
	}

	// Job 1: the three sync modes stay mutually exclusive.
	@Test
	public void syncModesStayExclusive() {
		assertTicked(true, false, false);
		box("immediateWifi").setChecked(true);
		assertTicked(false, true, false);
		box("immediateWifi").setChecked(false);
		// Unticking the active mode is refused and the box stays ticked, so one of the three modes
		// is always on.
		assertTicked(false, true, false);
		box("neverSync").setChecked(true);
		assertTicked(true, false, false);
		assertEquals("Syncronization is disabled", ShadowToast.getTextOfLatestToast());
	}

	// Job 2: the time dialog stores the time and choices and schedules the daily alarm.
	@Test
	public void syncAtTimeSchedulesDailyAlarm() {
		long before = System.currentTimeMillis();
		setTime(7, 5);
		assertTicked(false, false, true);
		// The chosen time is stored under the key "00:00" as zero-padded hours and minutes, so 7
		// and 5 become "07:05".
		assertEquals("07:05", my.getString("00:00", null));
		assertTrue(my.getBoolean("isWifiOnSharedPref", false));
		assertFalse(my.getBoolean("isPluggedSharedPref", true));
		assertEquals("Sync folders at 07:05", box("sync_at_time").getSummary().toString());
		ScheduledAlarm a = shadowOf(alarms()).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(a.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		// The trigger must be today's 07:05 if that is still ahead, else tomorrow's. Run at 08:00,
		// it lies 23h05m ahead, inside one day. The minute of slack allows a trigger at 07:05:00
		// when the test runs at 07:05:30.
		assertTrue(a.getTriggerAtMs() >= before - 60000);
		assertTrue(a.getTriggerAtMs() <= before + AlarmManager.INTERVAL_DAY);
		// SyncTest broadcasts this action to start a sync, so the alarm and the receiver must
		// agree on it.
		assertEquals("mypackage.START_ALARM", shadowOf(a.operation).getSavedIntent().getAction());
	}

	// Job 3: never-sync cancels the alarm.
	@Test
	public void neverSyncCancelsAlarm() {
		setTime(22, 30);
		assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
		box("neverSync").setChecked(true);
		assertTicked(true, false, false);
		// The cancel must match the PendingIntent that the time dialog scheduled, or the alarm is
		// still reported here.
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
	}

	// Job 4: the temporary-folder age chosen here is the one cleanInside applies.
	@Test
	public void tmpFolderAgeDrivesCleanup() throws Exception {
		((ListPreference) activity.findPreference("tmp_folder_delete_time")).setValue("1");
		File folder = new File(Utils.getMainPath() + "categories/tmp");
		folder.mkdirs();
		new File(folder, ".temporary").createNewFile();
		File old = new File(folder, "old.jpg");
		File fresh = new File(folder, "fresh.jpg");
		old.createNewFile();
		fresh.createNewFile();
		// With the age set to "1", a file two days old must be deleted while one just made stays.
		// The limit therefore lies between the two.
		old.setLastModified(System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_DAY);
		new category(activity, null, folder, null).cleanInside();
		assertFalse(old.exists());
		assertTrue(fresh.exists());
	}

	// Password and recovery: on first use a new password is set without a current one, then shown after the right
	// answer; changing it asks for the current one.
	@Test
	public void passwordSetThenRecovered() {
		// The stored value "changeme" counts as no password yet, so the first dialog saves a new
		// one with the current-password field left empty.
		my.edit().putString("passwordtag", "changeme").commit();
		Dialog d = click("open_dialog");
		type(d, R.id.EditText_PasswordNew, "s3cret");
		type(d, R.id.EditText_PasswordConfirm, "s3cret");
		type(d, R.id.et_answer, "Rex");
		d.findViewById(R.id.btn_savePass).performClick();
		assertFalse(d.isShowing());
		assertEquals("s3cret", my.getString("passwordtag", null));

		d = click("resetPassDialog");
		type(d, R.id.et_answer, "Tom");
		d.findViewById(R.id.btn_savePass).performClick();
		// A wrong answer only shows a toast and leaves the dialog open, so the same d is filled in
		// again.
		assertEquals("Wrong Answer", ShadowToast.getTextOfLatestToast());
		type(d, R.id.et_answer, "Rex");
		d.findViewById(R.id.btn_savePass).performClick();
		MaterialDialog shown = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("Your password is: s3cret", shown.getContentView().getText().toString());

		// a set password is changed only with the current one, when settings are opened again
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		d = click("open_dialog");
		type(d, R.id.EditText_PasswordCur, "changeme");
		type(d, R.id.EditText_PasswordNew, "n3w");
		type(d, R.id.EditText_PasswordConfirm, "n3w");
		type(d, R.id.et_answer, "Rex");
		d.findViewById(R.id.btn_savePass).performClick();
		// The wrong current password leaves the saved one as it was and keeps the dialog open for
		// a second try.
		assertEquals("s3cret", my.getString("passwordtag", null));
		type(d, R.id.EditText_PasswordCur, "s3cret");
		d.findViewById(R.id.btn_savePass).performClick();
		assertEquals("n3w", my.getString("passwordtag", null));
	}

	@Test // about: the about screen shows the app's version and opens the licences
	public void aboutShowsVersionAndLicences() throws Exception {
		// The returned dialog is not used. Tapping about starts AboutActivity, whose intent is
		// picked up below.
		click("about");
		Intent started = shadowOf(activity).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.text2)).getText().toString());
		about.findViewById(R.id.openSourceLicenses).performClick();
		// Idling the main looper runs whatever the click posted, so the licences dialog exists
		// before it is checked.
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
