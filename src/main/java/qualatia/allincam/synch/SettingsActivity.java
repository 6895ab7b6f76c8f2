/*
 * Builds a settings screen from the preferences XML, adds a toolbar above the list, and wires the
 * about, password and recover-password entries to an activity or managed dialogs. While the
 * activity is resumed it listens for preference changes. The three sync-mode checkboxes act as one
 * radio group: manageItem stores the chosen index under "keyItemChecked" in the default
 * preferences and unchecks the previous one. Checking never-sync cancels the alarm, checking
 * sync-at-time opens the time dialog through showDialog and onCreateDialog, and the temp-folder
 * choice is copied to a second key.
 */
package qualatia.allincam.synch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.prefs.MaterialListPreference;

import qualatia.allincam.R;
import qualatia.allincam.common.Utils;
import qualatia.allincam.settings.AboutActivity;
import qualatia.allincam.settings.PasswordDialog;
import qualatia.allincam.settings.PasswordRecoverDialog;
import qualatia.allincam.settings.TimeSyncDialog;

public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference emailtoDeveloper;
    private CheckBoxPreference mCheckBoxPreference;
    private Preference passPref;
    private SharedPreferences sharedPreferences;

    public static final String KEY_ADVANCED_CHECKBOX_PREFERENCE = "advanced_checkbox_preference";
    public static final String KEY_PASSWORD_PREFERENCE = "prefkey_set_passcode";
    public static final String KEY_NEVER_SYNC_PREFERENCE = "neverSync";
    public static final String KEY_IMMEDIATE_WIFI_PREFERENCE = "immediateWifi";
    public static final String KEY_RESET_PASS_PREFERENCE = "resetPass";
    public static final String KEY_TMP_FOLDER_PREFERENCE = "tmp_folder_delete_time";
    public static final String KEY_SYNC_AT_TIME_PREFERENCE = "sync_at_time";
    public static final String KEY_ABOUT_PREFERENCE = "about";
    private Preference recoverPassPreference;
    private Preference passPreference;
    private static final String LOG_TAG2 = "CheckNetworkStatus";
    private CheckBoxPreference neverSyncCheckBox;
    private CheckBoxPreference immediateWifiCheckBox;
    private CheckBoxPreference syncAtTimeCheckBox;
    private Toolbar toolbar;
    private MaterialListPreference tmp_folder_time_pref;
    private Preference aboutPreference;
    private Preference versionNumber;
    private WifiReceiver receiver;

    static final int PASS_DIALOG_ID = 100;
    static final int RECOVER_PASS_DIALOG_ID = 200;
    static final int TIME_DIALOG_ID = 999;
    private Handler mHandler = new Handler();


    //Create an alarm instance
    Alarm alarm = new Alarm();

    private IntentFilter intentFilter = new IntentFilter();
    boolean isRegistered = false;
    private boolean isConnected = false;

    private int hour;
    private int minute;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.Theme_DarkText);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        addPreferencesFromResource(R.xml.preferences);

        // A separate "MyPrefs" file, distinct from the default preferences in prefs that hold the
        // selected sync index.
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        neverSyncCheckBox = (CheckBoxPreference) getPreferenceScreen()
                .findPreference(KEY_NEVER_SYNC_PREFERENCE);
        immediateWifiCheckBox = (CheckBoxPreference) getPreferenceScreen()
                .findPreference(KEY_IMMEDIATE_WIFI_PREFERENCE);
        syncAtTimeCheckBox = (CheckBoxPreference) getPreferenceScreen()
                .findPreference(KEY_SYNC_AT_TIME_PREFERENCE);
        aboutPreference = getPreferenceManager().findPreference(KEY_ABOUT_PREFERENCE);
        aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);

                return true;
            }
        });

        passPreference = getPreferenceManager().findPreference("open_dialog");
        passPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(PASS_DIALOG_ID);
                return true;
            }
        });

        recoverPassPreference = getPreferenceManager().findPreference("resetPassDialog");
        recoverPassPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(RECOVER_PASS_DIALOG_ID);
                return true;
            }
        });

        tmp_folder_time_pref = (MaterialListPreference) getPreferenceManager().findPreference("tmp_folder_delete_time");

        // Climbs three parents from the list view to reach the LinearLayout that holds it; the
        // cast fails if the layout nests differently.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        // Index 0 places the toolbar above the preference list; the navigation button just
        // finishes the activity.
        root.addView(bar, 0); // insert at top
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so preference changes are only handled
        // while the screen is visible.
        this.getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // Rebuilt on every resume, so the summary shows the value Utils returns at that moment.
        syncAtTimeCheckBox.setSummary("Sync folders at " + Utils.loadFromSharedPreferences(getBaseContext(), "00:00"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key != null) {
            if (key.equals(KEY_NEVER_SYNC_PREFERENCE)) {
                // manageItem may re-check this box, so the getBoolean test below sees the state
                // after it runs; unchecking the active never-sync item re-checks it and shows the
                // toast again.
                manageItem(1, neverSyncCheckBox);
                if (sharedPreferences.getBoolean(key, false)) {
                    Toast.makeText(SettingsActivity.this, "Syncronization is disabled", Toast.LENGTH_SHORT).show();
                    alarm.CancelAlarm(getBaseContext());
                }
            }
            if (key.equals(KEY_IMMEDIATE_WIFI_PREFERENCE)) {
                manageItem(2, immediateWifiCheckBox);
                if (sharedPreferences.getBoolean(key, false)) {
                    Toast.makeText(SettingsActivity.this, "Immediately sync folders when WIFI is connected", Toast.LENGTH_SHORT).show();
                }
            }
            if (key.equals(KEY_SYNC_AT_TIME_PREFERENCE)) {
                manageItem(3, syncAtTimeCheckBox);
                if (sharedPreferences.getBoolean(key, false)) {
                    // Fires only when the box ends up checked, including when manageItem
                    // re-checked it.
                    showDialog(TIME_DIALOG_ID);
                }
            }
            if (key.equals(KEY_TMP_FOLDER_PREFERENCE)) {

                // Copies the list value under "tmp_folder_del_time"; "no_value" is stored if the
                // key has no string.
                Utils.saveToSharedPreferences(SettingsActivity.this,
                        "tmp_folder_del_time",
                        sharedPreferences.getString(key, "no_value"));
            }
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case PASS_DIALOG_ID:
                dialog = new PasswordDialog(this);
                break;
            case RECOVER_PASS_DIALOG_ID:
                dialog = new PasswordRecoverDialog(this);
                break;
            case TIME_DIALOG_ID:
                // The checkbox is passed so the dialog has access to that preference.
                dialog = new TimeSyncDialog(this, syncAtTimeCheckBox);
        }
        return dialog;
    }

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Index of the active sync mode: 1 never-sync, 2 immediate Wi-Fi, 3 sync at time; defaults to
     * 1 when nothing is stored.
     */
    private int keyItemChecked;

    // Keeps exactly one of the three sync options checked
    private void manageItem(int i, CheckBoxPreference pref) {
        keyItemChecked = prefs.getInt("keyItemChecked", 1);
        // Unchecking the active item re-checks it. Checking another item saves its index and
        // unchecks the old one. Example: stored 1, user checks immediate Wi-Fi, so 2 is committed
        // and never-sync is unchecked. That change re-enters the listener as manageItem(1,
        // neverSync), where the box is unchecked and the stored 2 is not 1, so nothing more
        // happens.
        if (!pref.isChecked()) {
            if (keyItemChecked == i) pref.setChecked(true);
        }
        if (pref.isChecked()) {
            if (keyItemChecked != i) {
                editor = prefs.edit();
                editor.putInt("keyItemChecked", i);
                // Committed before unchecking the old item, so the re-entrant call from that
                // uncheck already reads the new index and leaves the old box unchecked.
                editor.commit();
                unckeckOldItem(keyItemChecked);
            }
        }
    }

    private void unckeckOldItem(int keyItemChecked) {
        // Values outside 1 to 3 fall through and uncheck nothing.
        switch (keyItemChecked) {
            case 1:
                neverSyncCheckBox.setChecked(false);
                break;
            case 2:
                immediateWifiCheckBox.setChecked(false);
                break;
            case 3:
                syncAtTimeCheckBox.setChecked(false);
                break;
        }
    }


}
