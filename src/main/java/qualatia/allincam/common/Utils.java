/*
 * Static helpers shared across the app: finding supported image files, copying streams and files,
 * reading and writing string settings in the private "MyPrefs" store, posting a sync notification,
 * and querying battery, screen, Wi-Fi and OS level. A serialized list of paths is kept under the
 * MYCRYPTED key, and each add or remove loads, changes and rewrites the whole list.
 * buildCategoryList ties the pieces together. It asks the media store for image files and reduces
 * them to existing parent folders with buildDirList. It then builds category objects for the app's
 * own categories folder first and for the other media folders after that. Only getFilePaths uses
 * the instance context.
 */
package qualatia.allincam.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import qualatia.allincam.R;

public class Utils {

	/**
	 * Used only by getFilePaths to build its error dialog, so it must be a context that can show a
	 * dialog.
	 */
	private Context _context;
	public final static String MYCRYPTED = "MyCrypts";
	/**
	 * The three placeholders line up with the three MIME types in ACCEPTABLE_IMAGE_TYPES.
	 */
	private static final String WHERE_CLAUSE = "(mime_type in (?, ?, ?))";

	/**
	 * The fourth placeholder is filled with mBucketId by whereClauseArgs.
	 */
	private static final String WHERE_CLAUSE_WITH_BUCKET_ID = "(mime_type in (?, ?, ?)) AND bucket_id = ?";

	private static final String[] ACCEPTABLE_IMAGE_TYPES = new String[] {
		"image/jpeg", "image/png", "image/gif"
	};
	/**
	 * Static and shared by all callers; while it is null, media queries cover every bucket.
	 */
	protected static String mBucketId = null;

	public Utils(Context context){
		this._context = context;
	}

	// Reading file paths from SDCard
	public ArrayList<String> getFilePaths(String mainpath) {
		// A directory yields only entries that pass IsSupportedFile. A path that is not a
		// directory yields an empty list after the dialog is shown.
		ArrayList<String> filePaths = new ArrayList<String>();

		File directory = new File(mainpath);

		// check for directory
		if (directory.isDirectory()) {
			// getting list of file paths
			File[] listFiles = directory.listFiles();

			// Check for count
			if (listFiles.length > 0) {

				// loop through all files
				for (int i = 0; i < listFiles.length; i++) {

					// get file path
					String filePath = listFiles[i].getAbsolutePath();

					// check for supported file extension
					if (IsSupportedFile(filePath)) {
						// Add image path to array list
						filePaths.add(filePath);
					}
				}
			}
		} else {
			// The dialog carries only a title and one button, and the method still returns the
			// empty list.
			AlertDialog.Builder alert = new AlertDialog.Builder(_context);
			alert.setTitle("Error!");
			alert.setPositiveButton(R.string.positive, null);
			alert.show();
		}

		return filePaths;
	}

	// Check supported file extensions
	public static boolean IsSupportedFile(String filePath) {
		// Takes the text after the last dot, so "photo.JPG" gives "JPG", which is lowercased to
		// "jpg" before the lookup. With no dot, lastIndexOf returns -1 and the whole path is
		// treated as the extension.
		String ext = filePath.substring((filePath.lastIndexOf(".") + 1),
				filePath.length());
		if (AppConstant.FILE_EXTN.contains(ext.toLowerCase(Locale.getDefault())))
			return true;
		else
			return false;

	}

	// copy the stream
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		// Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
		// caller owns both.
		final int buffer_size = 1024;
		byte[] bytes = new byte[buffer_size];
		for (;;) {
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}

	public static String getMainPath() {
		return AppConstant.mainPath;
	}

	public static void displayNot(Context context, String syncMessage){

		// The empty intent gives the notification a tap target, and FLAG_AUTO_CANCEL below removes
		// the notification once it is tapped.
		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

		Notification noti = new Notification.Builder(context)
		.setTicker("All-in Cam Sync")
		.setContentTitle("Sync Details")
		.setContentText(syncMessage)
		.setSmallIcon(R.drawable.app_icon)
		.setContentIntent(pIntent).getNotification(); 
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = 
				(NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE); 
		// Because the id is fixed at 0, each new sync message replaces the previous notification
		// instead of stacking.
		notificationManager.notify(0, noti); 
	}

	public static boolean isPlugged(Context context) {
		boolean isPlugged = false;
		// Registering a null receiver only returns the last sticky battery broadcast; nothing
		// stays registered.
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// The extra defaults to -1 when absent. Only AC and USB count as plugged, so any other
		// value, such as wireless charging, gives false.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		isPlugged = (plugged == BatteryManager.BATTERY_PLUGGED_AC)
				|| (plugged == BatteryManager.BATTERY_PLUGGED_USB);
		return isPlugged;
	}


	/**
	 * The finally block closes both streams even if a read or write throws. If dst cannot be
	 * opened, out stays null and only the input stream is closed.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			if (out != null)
				out.close();
		}
	}

	/**
	 * A missing key is written as "" and committed, so the first call both returns "" and creates
	 * the key. Callers cannot tell an unset key from an empty one.
	 */
	public static String loadFromSharedPreferences(Context context, String keyvalue){
		String returnKeyval = "";
		SharedPreferences myPrefs = context.getSharedPreferences
				("MyPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myPrefs.edit();
		if(myPrefs.getString(keyvalue, null) == null) {

			editor.putString(keyvalue, "");
			editor.commit();
		}
		else	returnKeyval = myPrefs.getString(keyvalue, "");

		return returnKeyval;
	}

	public static void saveToSharedPreferences(Context context, String key, String keyvalue){
		SharedPreferences myPrefs = context.getSharedPreferences
				("MyPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myPrefs.edit();
		editor.putString(key, keyvalue);
		// commit writes synchronously, so a following load sees the new value.
		editor.commit();
	}

	public static String getPassword(Context context){
		// Same key that category reads directly when it checks the password.
		return loadFromSharedPreferences(context, "passwordtag");
	}

	/**
	 * The context must actually be an Activity, or the cast throws. The value is in pixels of the
	 * default display.
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		return width;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		return height;
	}

	/**
	 * Recurses into subfolders and sums file lengths. A plain file returns its own length, and a
	 * missing path gives 0 because File.length returns 0 for it.
	 */
	public static long getFolderSize(String filePath) {
		File f = new File(filePath);
		long size = 0;
		if (f.isDirectory()) {
			for (File file : f.listFiles()) {
				size += getFolderSize(file.getAbsolutePath());
			}
		} else {
			size=f.length();
		}
		return size;
	}

	/**
	 * An empty path returns null and sends nothing. Otherwise a media-scan broadcast for the file
	 * URI is sent and that URI is returned; cleanInside also calls this after deleting a file.
	 */
	public static Uri updateGallery(Context context, String pathOfFile){

		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = null;

		if(!pathOfFile.equals("")){
			File f = new File(pathOfFile);
			contentUri = Uri.fromFile(f);

			mediaScanIntent.setData(contentUri);
			context.sendBroadcast(mediaScanIntent);
		}
		return contentUri;
	}
	
	public static void saveCryptedArray(Context context, ArrayList<String>favs){
		// The whole list becomes one string that replaces whatever was stored under MYCRYPTED.
		String keyvalue = ObjectSerializer.serialize(favs);
		saveToSharedPreferences(context, MYCRYPTED, keyvalue);
	}
	
	public static ArrayList<String> loadCyrptedArray(Context context){
		String keyValue = loadFromSharedPreferences(context, MYCRYPTED);
		// Returns null rather than an empty list when nothing has been stored, because the missing
		// key loads as "".
		if(keyValue.equals(""))	return null;
		return (ArrayList<String>) ObjectSerializer.deserialize(keyValue);
	}
	
	/**
	 * Read-modify-write of the stored list. The first add creates the list, and a path already
	 * present is not added twice.
	 */
	public static void add2CryptedArray(Context context, String path){
		ArrayList<String> cryptedArray = Utils.loadCyrptedArray(context);
		if(cryptedArray == null){
			cryptedArray = new ArrayList<String>();
			cryptedArray.add(path);
		}else if(!cryptedArray.contains(path))cryptedArray.add(path);	
		saveCryptedArray(context,cryptedArray);
	}
	
	public static void removeFromCryptedArray(Context context, String path){
		ArrayList<String> cryptedArray = Utils.loadCyrptedArray(context);
		if(cryptedArray != null){
			// Removes the first equal entry. When nothing is stored, nothing is written.
			cryptedArray.remove(path);
			saveCryptedArray(context,cryptedArray);
		}
	}
	
	/**
	 * Maps each image path to its absolute parent folder, keeps first-seen order, and skips
	 * repeats and folders that no longer exist. Example: "/a/x.jpg", "/a/y.jpg", "/b/z.png" gives
	 * ["/a", "/b"].
	 */
	public static ArrayList<String> buildDirList(ArrayList<String> imageList) {
		ArrayList<String> dirList = new ArrayList<String>();

		for (int ii = 0; ii < imageList.size(); ii++) {
			File imageFile = new File(imageList.get(ii)).getAbsoluteFile();
			String fullPath = imageFile.getParentFile().getAbsolutePath(); 
			File fullPathFile = new File(fullPath);

			if (!dirList.contains(fullPath) && fullPathFile.exists()) {
				dirList.add(fullPath);
			}
		}
		return dirList;
	}
	
	public static  ArrayList<String> searchMediaFolders(Context context){

		ArrayList<String> pathLists = new ArrayList<String>();
		ArrayList<String> dirLists = null;
		Uri mBaseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Uri uri = mBaseUri.buildUpon().appendQueryParameter("distinct", "true").build();
		// Only the DATA column is read, filtered by the three MIME types, plus the bucket when one
		// is set. The cursor is closed in finally, and the result is a list of folders, not files.
		Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), uri, new String[] {MediaStore.Images.ImageColumns.DATA}, whereClause(), whereClauseArgs(), null);
		try {
			while (cursor.moveToNext()) {
				pathLists.add(cursor.getString(0));
			}
			dirLists = buildDirList(pathLists);
		} finally {
			cursor.close();
		}
		return dirLists;
	}
	
	protected static String whereClause() {
        // whereClause and whereClauseArgs both switch on mBucketId, which keeps the placeholder
        // count equal to the argument count: three, or four with a bucket.
        return (mBucketId == null) ? WHERE_CLAUSE : WHERE_CLAUSE_WITH_BUCKET_ID;
    }
    protected static String[] whereClauseArgs() {
        String[] args;
        if (mBucketId != null) {
            final int count = ACCEPTABLE_IMAGE_TYPES.length;
            args = new String[count + 1];
            System.arraycopy(ACCEPTABLE_IMAGE_TYPES, 0, args, 0, count);
            args[count] = mBucketId;
        } else {
            // Without a bucket, the shared constant array itself is returned, so callers must not
            // modify it.
            args = ACCEPTABLE_IMAGE_TYPES;
        }
        return args;
    }
    
    public static boolean doesPathExistInTheCatList(String path, ArrayList<category> catList){
    	// Exact string match against category.getAbsPath, which joins path and name with "/".
    	for(int i=0; i<catList.size(); i++)	if(path.equals(catList.get(i).getAbsPath()))	return true;
    	return false;
    }
    
    public static ArrayList<category> buildCloudCategoryList(Context context, ArrayList<category>categoryList){
    	ArrayList<category> cloudCategoryList = new ArrayList<category>();
    	// Keeps only categories that carry the "cloudy" marker and hold at least one picture;
    	// context is not used.
    	for(int ind=0; ind<categoryList.size(); ind++)	if(categoryList.get(ind).containsType("cloudy") && categoryList.get(ind).getNumFiles()>0)	cloudCategoryList.add(categoryList.get(ind));
    	return cloudCategoryList;
    }
    
    /**
     * The result order is the "main" category first, then every other entry under categories,
     * then, unless nativeOnly is set, media folders not already listed. The media query runs even
     * when nativeOnly is true.
     */
    public static ArrayList<category> buildCategoryList(Context context, LockAndKey keyc, OnTaskCompleted listener, boolean nativeOnly){
    	// Folders that contain media images
		ArrayList<String> imagePathLists = Utils.searchMediaFolders(context);

		ArrayList<category> categoryList = new ArrayList<category>();										

		// The main path is concatenated directly, so it must already end with a separator.
		File _topFile = new File(Utils.getMainPath()+"categories");
		if(!_topFile.exists())	_topFile.mkdir();

		File _mainFile = new File(Utils.getMainPath()+"categories/main");
		if(!_mainFile.exists())	_mainFile.mkdirs();

		categoryList.add(new category(context, keyc, _topFile.getAbsolutePath(), "main", listener));

		File []files = _topFile.listFiles();

		for(int i=0; files != null && i<files.length; i++)
			if (!files[i].getName().equals("main"))		categoryList.add(new category(context, keyc, _topFile.getAbsolutePath(), files[i].getName(), listener));


		if(!nativeOnly){
			for(int ii=0; ii<imagePathLists.size(); ii++){
				File _tempFile = new File(imagePathLists.get(ii));
				if(_tempFile.exists()){
					// Each media folder is split into parent and name, so getAbsPath rebuilds the
					// same folder path for later duplicate checks. Example: "/sdcard/DCIM/Camera"
					// becomes path "/sdcard/DCIM" and name "Camera".
					if(!Utils.doesPathExistInTheCatList(_tempFile.getAbsolutePath(), categoryList))	categoryList.add(new category(context, keyc, _tempFile.getParentFile().getAbsolutePath(), _tempFile.getName(),listener));
				}
			}
		}
    	return categoryList;
    }
    
    public static int getOsVersion(){
		Field field;
		// SDK_INT is read by reflection, and any failure falls back to 3.
		int i = 3;
		try {
			field = Build.VERSION.class.getDeclaredField("SDK_INT");
			field.setAccessible(true);
			i  = field.getInt(Build.VERSION.class); 
		} catch (Exception e) {	
		}
		return i;
	}
    
    public static boolean wifiVarmi(Context context){
    	ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	// True only when the Wi-Fi network reports itself connected.
    	boolean mWifiConnected = mWifi.isConnected();
    	return mWifiConnected;
    }
}
