/*
 * Lets the user pick a daily sync time and two conditions, Wi-Fi connected and charger plugged,
 * then stores them and schedules the repeating sync alarm. onCreate restores the last time and
 * checkbox states from the "MyPrefs" file, and the button handler writes them back, updates the
 * summary of the preference passed in, and calls Alarm.SetAlarm. The boolean keys written here are
 * the same ones Alarm reads when the broadcast fires, so their names must stay in step.
 */
package qualatia.allincam.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.util.TypefaceHelper;

import qualatia.allincam.R;
import qualatia.allincam.common.Utils;
import qualatia.allincam.synch.Alarm;

public class TimeSyncDialog extends Dialog implements
        android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    TextView titleTextview ;

    private TimePicker mTimePicker;
    int lastAlarmHour;
    int lastAlarmMinute;
    private CheckBox isWifiOn;
    private CheckBox isPlugged;
    Alarm alarm = new Alarm();
    public Activity activity;
    public Dialog dialog;
    public Button no;
    SharedPreferences sharedPreferences;
    /**
     * The settings entry that opened this dialog; its summary is rewritten after each save.
     */
    private CheckBoxPreference synctime;

    public TimeSyncDialog(Activity activity, CheckBoxPreference cb) {
        super(activity);
        this.activity = activity;
        synctime = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        setContentView(R.layout.dialog_timesync);
        setCancelable(true);

        titleTextview = (TextView)findViewById(R.id.title) ;
        titleTextview.setText(R.string.titleTimeSync);

        titleTextview.setTypeface(TypefaceHelper.get(getContext(), "Roboto-Medium") );

        //Time Picker
        mTimePicker = (TimePicker) findViewById(R.id.timePicker1);
        // In 24-hour mode the picker's hour runs 0 to 23, the same range as the HOUR_OF_DAY field
        // Alarm.SetAlarm sets.
        mTimePicker.setIs24HourView(true);

        //LoadTime
        LoadLastAlarm();
        // LoadLastAlarm must run before these calls, since it fills lastAlarmHour and
        // lastAlarmMinute.
        mTimePicker.setCurrentHour(lastAlarmHour);
        mTimePicker.setCurrentMinute(lastAlarmMinute);

        //Wifi
        isWifiOn=(CheckBox)findViewById(R.id.iswifiOn);
        isPlugged=(CheckBox)findViewById(R.id.isPlugged);
        // Both default to false, so on a first run neither condition is ticked.
        isWifiOn.setChecked(sharedPreferences.getBoolean ("isWifiOnSharedPref", false));
        isPlugged.setChecked(sharedPreferences.getBoolean ("isPluggedSharedPref", false));
        isWifiOn.setClickable(true);
        isPlugged.setClickable(true);
        isWifiOn.setPressed(true);

        Button btn_SetPassword = (Button) findViewById(R.id.btn_savePass);

        /*
         * Alarm
		 */
        btn_SetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Wifi
                if(isWifiOn.isChecked()) {
                    // Each flag is committed at once, so the receiver in Alarm sees the new
                    // condition on its next run.
                    savePreferences ("isWifiOnSharedPref", true);
                }
                else{
                    savePreferences ("isWifiOnSharedPref", false);
                }

                //Plugged
                if(isPlugged.isChecked()) {
                    savePreferences ("isPluggedSharedPref", true);
                }
                else{
                    savePreferences ("isPluggedSharedPref", false);
                }

                //TimePicker
                int hour = mTimePicker.getCurrentHour();
                int minute = mTimePicker.getCurrentMinute();
                // Two-digit padding keeps the stored text in "HH:mm" form, e.g. 7 and 5 give
                // "07:05", which LoadLastAlarm can split back on the colon.
                String texttime = padding_str(hour)+":"+padding_str(minute);

                Utils.saveToSharedPreferences(getContext(), "00:00", texttime);
                // The summary is built from the value read back from storage, not from texttime
                // directly.
                synctime.setSummary("Sync folders at " + Utils.loadFromSharedPreferences(getContext(), "00:00"));

                Toast.makeText(getContext(),"Alarm is set. Folders will be synced to drive at "+padding_str(hour)+":"+padding_str(minute)  , Toast.LENGTH_SHORT).show();
                // Schedules the daily repeating broadcast at the picked hour and minute before the
                // dialog closes.
                alarm.SetAlarm (getContext(), hour, minute, ""); //todo secret key is empty!!

                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    private void savePreferences(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the value is stored before the next key is saved.
        editor.commit();
    }

    private static String padding_str(int number) {
        // Only values below 10 get a leading zero, so 0 becomes "00" and 23 stays "23".
        return number >= 10 ? String.valueOf(number) : "0" + String.valueOf(number);
    }

    private void LoadLastAlarm(){
        // The key string is itself "00:00", and the same text is the default when nothing has been
        // saved.
        String lastAlarmTime = sharedPreferences.getString ("00:00", "00:00");

        // An empty stored value falls back to midnight so the split still yields two parts.
        if(lastAlarmTime.equals(""))
            lastAlarmTime = "00:00";
        // For example "18:30" splits into "18" and "30", giving hour 18 and minute 30.
        String[] separated = lastAlarmTime.split(":");
        lastAlarmHour = Integer.valueOf(separated[0]);
        lastAlarmMinute =Integer.valueOf(separated[1]);
    }
}
