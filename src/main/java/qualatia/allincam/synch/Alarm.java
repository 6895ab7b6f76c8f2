/*
 * Schedules, cancels and handles a daily broadcast that uploads the app's category folders to
 * Google Drive. SetAlarm registers a repeating wake-up alarm for an action string, and CancelAlarm
 * and isAlarmUp rebuild an equal PendingIntent to find that registration. When the broadcast
 * arrives, onReceive takes a partial wake lock, reads the Wi-Fi and charging conditions stored by
 * the settings dialog, and starts a Drive upload only if the required conditions hold. The lock is
 * released in a failure branch, or by bitir when nothing needs uploading or when
 * AfterDriveCallback reports the upload finished.
 */
package qualatia.allincam.synch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.widget.Toast;

import com.google.android.gms.drive.DriveId;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import qualatia.allincam.common.LockAndKey;
import qualatia.allincam.common.OnTaskCompleted;
import qualatia.allincam.common.Utils;
import qualatia.allincam.common.category;

/*
* This class is a helper class to take care of everything related to the synch alarm.
* -> Set alarm
* -> Cancel alarm
* -> BroadcastListener for the alarm
 */
public class Alarm extends BroadcastReceiver {
    private PowerManager pm;
    /**
     * Acquired at the start of onReceive and released either in a failure branch or in bitir.
     */
    private PowerManager.WakeLock wl;
    private ArrayList<category> categoryList;
    private ArrayList<category> cloudCategoryList;
    private DriveConnector driveCon;
    /**
     * Updated only when the matching preference is on; when that preference is off the value is
     * never read.
     */
    private boolean mWifiConnected;
    private boolean mPlugged;
    String mainPath;
    Context context;
    Context context1;
    protected DriveId curCloudDirID;
    protected int curCloudFileIndex;
    /**
     * Created from the key passed to SetAlarm and handed to every category built in this class.
     */
    private LockAndKey keyc;


    private Long MAXFILEAGE = 10000L;

    /**
     * Builds one category per entry of the categories folder; mainPath must already be set, which
     * onReceive does just before calling this, and the folder must exist, because listFiles
     * returns null for a missing directory.
     */
    public void buildCategoryList(){
        categoryList = new ArrayList<category>();
        File _topFile = new File(mainPath + "/categories");
        File[] files = _topFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            categoryList.add(new category(context, keyc, _topFile.getAbsolutePath(), files[i].getName(), null));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off so the sync can
        // proceed; every path below has to end by releasing it.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        mainPath = Utils.getMainPath();
        buildCategoryList();

        Toast.makeText(context, "Alarm !!!!!!!!!!", Toast.LENGTH_LONG).show();

        // Set up sharedPreferences
        SharedPreferences settings = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Same file and keys that TimeSyncDialog writes; both default to false, which leads to the
        // unconditional branch at the end.
        Boolean isWifiOnVal = settings.getBoolean("isWifiOnSharedPref", false);
        Boolean isPluggedVal = settings.getBoolean("isPluggedSharedPref", false);

        //Check Wifi
        if(isWifiOnVal) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mWifiConnected = mWifi.isConnected();
        }

        //Check Plugged
        if(isPluggedVal) {
            mPlugged = Utils.isPlugged(context);
        }

        //If both are checked
        if(isWifiOnVal && isPluggedVal) {
            // Both conditions must hold; the failure messages report each flag, e.g. "Wifi true;
            // Power false".
            if (mWifiConnected && mPlugged) {
                // Builds the list of categories to send; its size decides whether an upload is
                // needed.
                cloudCategoryList = category.buildCloudCategoryList(context, mainPath, keyc, null);
                // at this point we have two different category lists
                driveCon = new DriveConnector(context, cloudCategoryList, new AfterDriveCallback());

                // Drive functions
                // Connect drive
                driveCon.connectDrive(context);

                // At this point we have to upload files from local to the cloud if necessary
                boolean up2cloud = cloudCategoryList.size() > 0;

                if (up2cloud) {
                    Toast.makeText(context, "Up to the drive!!!!", Toast.LENGTH_LONG).show();
                    // The upload's completion comes back through AfterDriveCallback, which calls
                    // bitir, so the wake lock is not released here.
                    driveCon.save2Cloud();
                } else {
                    // With nothing to upload, the run ends at once and the lock is released.
                    bitir();
                }
            }
            else{
                Toast.makeText(context, "Alarm Cancelled-> Wifi " + mWifiConnected + "; Power " + mPlugged, Toast.LENGTH_LONG).show();
                Utils.displayNot (context, "Sync Failed.--> Wifi " + mWifiConnected + "; Power " + mPlugged);
                // bitir is not reached on this path, so the lock is released directly.
                wl.release();
            }
        }
        //If only wifi is selected
        if(isWifiOnVal && !isPluggedVal) {
            // Only the Wi-Fi condition is required here; the charging state is not checked.
            if (mWifiConnected) {
                cloudCategoryList = category.buildCloudCategoryList(context, mainPath, keyc, null);
                // at this point we have two different category lists
                driveCon = new DriveConnector(context, cloudCategoryList, new AfterDriveCallback());

                // Drive functions
                // Connect drive
                driveCon.connectDrive(context);

                // At this point we have to upload files from local to the cloud if necessary
                boolean up2cloud = cloudCategoryList.size() > 0;

                if (up2cloud) {
                    Toast.makeText(context, "Up to the drive!!!!", Toast.LENGTH_LONG).show();
                    driveCon.save2Cloud();
                } else {
                    bitir();
                }
            }
            else{
                Toast.makeText(context, "Alarm Cancelled-> No Wifi !!!!!!!!!!!", Toast.LENGTH_LONG).show();
                Utils.displayNot (context, "Sync Failed.--> No Wifi !!!!!!!!!!!");
                wl.release();
            }
        }
        //If checked for plugged
        if(!isWifiOnVal && isPluggedVal) {
            // Only charging is required here; Wi-Fi is not checked.
            if(mPlugged) {
                cloudCategoryList = category.buildCloudCategoryList(context, mainPath, keyc, null);
                // at this point we have two different category lists
                driveCon = new DriveConnector(context, cloudCategoryList, new AfterDriveCallback());

                // Drive functions
                // Connect drive
                driveCon.connectDrive(context);

                // At this point we have to upload files from local to the cloud if necessary
                boolean up2cloud = cloudCategoryList.size() > 0;

                if (up2cloud) {
                    Toast.makeText(context, "Up to the drive!!!!", Toast.LENGTH_LONG).show();
                    driveCon.save2Cloud();
                } else {
                    bitir();
                }
            }
            else{
                Toast.makeText(context, "Alarm Cancelled-> Phone is not plugged", Toast.LENGTH_LONG).show();
                Utils.displayNot (context, "Sync Failed.--> Phone is not plugged");
                wl.release();
            }
        }
        // The four blocks cover every combination of the two flags, so exactly one runs; with
        // neither required, the upload path starts without checks.
        if(!isWifiOnVal && !isPluggedVal) {
            cloudCategoryList = category.buildCloudCategoryList(context, mainPath, keyc, null);
            // at this point we have two different category lists
            driveCon = new DriveConnector(context, cloudCategoryList, new AfterDriveCallback());

            // Drive functions
            // Connect drive
            driveCon.connectDrive(context);

            // At this point we have to upload files from local to the cloud if necessary
            boolean up2cloud = cloudCategoryList.size() > 0;

            if (up2cloud) {
                Toast.makeText(context, "Up to the drive!!!!", Toast.LENGTH_LONG).show();
                driveCon.save2Cloud();
            } else {
                bitir();
            }
        }
    }

    public void bitir() {
        // Ends a sync run by releasing the wake lock taken in onReceive and posting a
        // notification.
        wl.release();
        Utils.displayNot (context, "Folders are synced to drive");
    }

    /**
     * Set the repeating alarm that will be fired every 24 hours. This is done using
     * AlarmManager service.
     **/
    public void SetAlarm(Context context, int synchHour, int synchMin, String encKey) {

        keyc = new LockAndKey(encKey);
        //getting the current time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only hour and minute are replaced; the date stays today and the seconds keep their
        // current value.
        calendar.set(Calendar.HOUR_OF_DAY, synchHour);
        calendar.set(Calendar.MINUTE, synchMin);

        //if the time has already passed today, start tomorrow
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            // Example: at 14:30 a request for 09:00 is already past, so the first firing moves to
            // 09:00 tomorrow; a request for 18:00 stays today.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        //create a new alarm
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //getting the alarm intent
        Intent i = new Intent("mypackage.START_ALARM");
        // Request code 0 with this action identifies the alarm; CancelAlarm and isAlarmUp build an
        // equal intent so they match the same PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        //Set the repeating alarm
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Cancels the currently active repeating alarm.
     **/
    public void CancelAlarm(Context context) {
        Intent intent = new Intent("mypackage.START_ALARM");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Removes any alarm registered with a PendingIntent that matches the one built above.
        alarmManager.cancel(sender);
    }

    /**
     * See if the main alarm is set or  not
     **/
    public boolean isAlarmUp(Context context) {
        // FLAG_NO_CREATE returns null instead of creating one, so the result is true only when a
        // matching PendingIntent already exists.
        return PendingIntent.getBroadcast(context, 0, new Intent("mypackage.START_ALARM"), PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Inner class so its callback reaches this instance's bitir and wake lock; it is passed to
     * each DriveConnector and calls bitir whatever boolean it receives.
     */
    public class AfterDriveCallback implements OnTaskCompleted {
        @Override
        public void onTaskCompleted(boolean data) {
            bitir();
        }
    }

}
