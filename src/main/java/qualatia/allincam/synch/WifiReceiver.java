/*
 * Reacts to Wi-Fi network-state and Wi-Fi-state broadcasts by turning the master auto-sync flag on
 * or off. Each broadcast takes a partial wake lock and rebuilds categoryList from the subfolders
 * of mainPath's "categories" folder. On a connected network it only turns auto-sync on, unless
 * "immediateWifi" is set; then it also builds the cloud category list and uploads it through
 * DriveConnector. The wake lock is released at the end of onReceive unless that upload path ran;
 * in that case bitir releases it, called directly when there is nothing to upload or through
 * AfterDriveCallback.
 */
package qualatia.allincam.synch;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import qualatia.allincam.common.LockAndKey;
import qualatia.allincam.common.OnTaskCompleted;
import qualatia.allincam.common.Utils;
import qualatia.allincam.common.category;

public class WifiReceiver extends BroadcastReceiver {

    // Create a Category array list
    private ArrayList<category> cloudCategoryList;
    private ArrayList<category> categoryList;

    private DriveConnector driveCon;
    private LockAndKey keyc;
    Context context, context1;

    private static String TAG = "WifiSync";
    String mainPath;

    /**
     * Held across the asynchronous upload; bitir releases this same field, so it must be the lock
     * acquired in onReceive.
     */
    private android.os.PowerManager.WakeLock wl;
    private PowerManager pm;


    public void buildCategoryList(){
        categoryList = new ArrayList<category>();

        File _topFile = new File(mainPath+"/categories");
        File fileList[] = _topFile.listFiles();
        // listFiles returns null when the folder is missing or unreadable; the list then stays
        // empty.
        if (fileList == null) return;
        for (int i=0; i<fileList.length; i++) {
            // One category per entry in the categories folder, named after the file.
            categoryList.add(new category(context, keyc, _topFile.getAbsolutePath(), fileList[i].getName(),null));
        }
    }

    @Override
    public void onReceive(final Context context1, Intent intent) {
        this.context = context1;
        pm = (PowerManager) context1.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();
        mainPath=Utils.getMainPath();
        buildCategoryList();
        String action = intent.getAction();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context1);
        // Set when the wake lock is handed over to the sync flow
        boolean syncStarted = false;
        // First condition: Network state
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

            NetworkInfo info = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                if(prefs.getBoolean("immediateWifi",false)){
                    syncStarted = true;
                    enableSync(); // Enable Auto sync
                } else ContentResolver.setMasterSyncAutomatically(true); // Auto sync follows Wi-Fi, with no upload
            } else if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                disableSync(); // Disable Auto sync
            }
        }

        // Second condition: Wifisettings is changed (enabled / disabled / turning-enabled / turning-disabled)
        else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
            // A missing extra defaults to enabled, so it never counts as a disable.
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_ENABLED);
            if(wifistate == WifiManager.WIFI_STATE_DISABLED){
                disableSync(); // Disable Auto sync
            }
        }

        // Every path that skips enableSync releases the lock here; enableSync releases it through
        // bitir.
        if (!syncStarted) wl.release();
    }

    /** Enable Auto Sync */
    private void enableSync() {
        ContentResolver.setMasterSyncAutomatically(true);
        Log.d(TAG, "Auto sync enabled.");

        Log.d(TAG, "Auto sync enabled.");

        boolean up2cloud = true;

        cloudCategoryList = category.buildCloudCategoryList(context, mainPath,
                keyc, null);

        // sync Google Drive
        driveCon = new DriveConnector(context, cloudCategoryList,new AfterDriveCallback());

        // Called before the size check, so the connection is attempted even when there is nothing
        // to upload.
        driveCon.connectDrive(context);

        // Upload runs only for a non-empty cloud list: zero categories goes straight to
        // bitir(false).
        if(cloudCategoryList.size()>0){
            up2cloud=true;
        }
        else up2cloud = false;

        if (up2cloud) {
            Toast.makeText(context, "Up to the drive!!!!", Toast.LENGTH_LONG).show();

            // Completion reaches bitir through the AfterDriveCallback passed to the connector's
            // constructor.
            driveCon.save2Cloud();

        } else {
            // Releases the wake lock at once, with no notification.
            bitir(false);
        }
    }

    /** Disable Auto Sync */
    private void disableSync() {
        ContentResolver.setMasterSyncAutomatically(false);
        Log.d(TAG, "Auto sync disabled.");
    }

    public class AfterDriveCallback implements OnTaskCompleted {

        @Override
        public void onTaskCompleted(boolean data) {
            bitir(data);
        }
    }

    /**
     * Releases the wake lock, and posts the success notification only when data is true.
     */
    public void bitir(boolean data){
        wl.release();
        if(data) Utils.displayNot(context, "Wifi found. Folders are synced to drive");
    }
}
