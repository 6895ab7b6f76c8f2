/*
 * Shows the folders under the app's main path as a grid of categories, lets the user open one,
 * create a new folder with optional marker files, and rename or delete the folders selected in the
 * grid. The Runnable run is the shared refresh step: it rebuilds categoryList from disk, replaces
 * galleryOps and hands the new list to the adapter. Dialog confirmations, the end of the action
 * mode and both callbacks post it to the UI thread after they change something. A long click
 * switches into edit state and starts a contextual action bar; later taps then change highlights
 * kept by the adapter, and getLitList of those highlights drives rename and delete. A
 * media-scanner broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package qualatia.allincam.foldermanager;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melnykov.fab.FloatingActionButton;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import qualatia.allincam.R;
import qualatia.allincam.camera.MainActivity;
import qualatia.allincam.common.BaseActivity;
import qualatia.allincam.common.LockAndKey;
import qualatia.allincam.common.MediaFileFunctions;
import qualatia.allincam.common.OnTaskCompleted;
import qualatia.allincam.common.SingleMediaScanner;
import qualatia.allincam.common.Utils;
import qualatia.allincam.common.category;
import qualatia.allincam.synch.SettingsActivity;

public class FolderViewActivity extends BaseActivity 
{
	/**
	 * Rebuilds the category list and redraws the grid; it reads adapter and list, so it may only
	 * run after onCreate has assigned both, and it must run on the UI thread because it touches
	 * views.
	 */
	public Runnable run;
	/**
	 * Indexed by grid position, because the adapter is given this same list; run replaces it, so
	 * an index is only valid against the list that was current when it was taken.
	 */
	public ArrayList<category> categoryList;
	
	private GridView list;
	final Context context = this;

	LazyAdapter adapter = null;

	private LockAndKey keyc;
	EditText input;
	/**
	 * Overwritten by the add dialog with the capitalized folder name, which it then uses to build
	 * every path for the new folder.
	 */
	String selectedCategory = "deneme";
	HashMap<String, String> hash;
	private GalleryOps galleryOps;
	private UpdateGalleryCallback updateGalleryListener;
	public String mainPath;
	private String password;
	/**
	 * Used only as the base name of the .jpg path in the add dialog; only that path's parent
	 * directory is created, no file is written.
	 */
	private String crypted = "";
	boolean newAdded = false;
	private ArrayList<String> imagePathLists;
	
	
	private String tempStr;
	private String synchStr;
	private String statusStr;
	private BroadcastReceiver mMediaScannerReceiver;
	/**
	 * True from a long click until the action mode ends or a rename dialog closes; while it is
	 * true, taps change highlights instead of opening a folder.
	 */
	private boolean editState = false;
	boolean activityCompleted;
	
	
	/**
	 * Removes a folder by deleting each direct child first and then the directory, since
	 * File.delete cannot remove a directory that still has entries. Each removed path is passed to
	 * Utils.updateGallery so the gallery forgets it. A path that is not a directory skips the loop
	 * and is deleted as a single file.
	 */
	public void deleteCategory(String removingPath)
	{
		File dir = new File(removingPath);
		if(dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File tempFile = new File(dir, children[i]);
				tempFile.delete();
				// The content-provider delete is a fallback used only when the plain delete left
				// the file in place on Honeycomb or later.
				if ((Utils.getOsVersion() >= Build.VERSION_CODES.HONEYCOMB) && tempFile.exists())
				{
					MediaFileFunctions.deleteViaContentProvider(context, tempFile.getAbsolutePath());
				}
				
				Utils.updateGallery(context, dir.getAbsolutePath() + File.separator + children[i]);
			}
		}
		
		// Runs after the loop so the directory is already empty when deletion is tried.
		dir.delete();
		if ((Utils.getOsVersion() >= Build.VERSION_CODES.HONEYCOMB) && dir.exists())
		{
			MediaFileFunctions.deleteViaContentProvider(context, dir.getAbsolutePath());		
		}
		Utils.updateGallery(this.context, dir.getAbsolutePath());	
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Hides the status bar for this screen.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    // Keeps the ad drawn above the grid and toolbar.
	    mAdView.bringToFront();
		
		FloatingActionButton fab;
		fab = (FloatingActionButton) findViewById(R.id.fab);
		

		// Opens the camera screen and finishes this one, so Back does not return to the folder
		// grid.
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FolderViewActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

		getIntent();
		list = (GridView) findViewById(R.id.list);
		// Ties the floating button to the grid's scrolling.
		fab.attachToListView(list);
		

		updateGalleryListener = new UpdateGalleryCallback(); 
		this.mainPath = Utils.getMainPath();
		this.registerMediaScannerListener();
		
		// The password must be read before LockAndKey is built, and the key must exist before
		// buildCategoryList, which receives it.
		this.password = Utils.getPassword(this.context);
		this.keyc = new LockAndKey(this.password);
		
		this.categoryList = Utils.buildCategoryList(context, this.keyc, this.updateGalleryListener, false);
		this.galleryOps = new GalleryOps(this, this.mainPath, this.categoryList);
		
		this.run = new Runnable() {
			@Override
			public void run() {
				categoryList = Utils.buildCategoryList(context, 
						keyc, updateGalleryListener, false);
				// GalleryOps is created from a list reference, so it is rebuilt whenever the list
				// is replaced.
				galleryOps = new GalleryOps(context, mainPath, categoryList);
				adapter.setCategoryList(categoryList);
				adapter.notifyDataSetChanged();
				// Forces visible cells to redraw so highlight changes appear at once.
				list.invalidateViews();
				list.refreshDrawableState();
			}
		};
		
		adapter = new LazyAdapter(this, R.id.list, categoryList, new CryptCallback());

		list.setAdapter(adapter);
		
		// Returning true consumes the long press, so no ordinary click follows it.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> a, View v, int i, long id) {
				editState = true;
				v.setSelected(true);
				adapter.highlight(i);
				runOnUiThread(run);
				
				// Each long click starts the contextual bar; its callback clears the selection
				// when the bar closes.
				mActionMode = startSupportActionMode(mActionModeCallback);
				
				return true;
			}
			
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView a, View v, int pos, long id) 
			{
				// In edit state the tapped position goes to adapter.highlight, which keeps the
				// positions later returned by getLitList.
				if (editState)
				{
					adapter.highlight(pos);
					runOnUiThread(run);
				} else 
					{
						category localCat = categoryList.get(pos);
						// Folders with no files are not opened.
						if(localCat.numFiles > 0)
							showGridView(pos);
					}		
				
			}

		});	
		
		{
		    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		    setSupportActionBar(toolbar);
		    toolbar.setTitle(R.string.activity_title_folders);
		}
	}
	
	@Override
	protected int getLayoutResource()
	{
		return R.layout.folder_options;
	}
	
	public void restoreActionBar(int color) {
		  ActionBar actionBar = getSupportActionBar();
		  actionBar.setDisplayShowTitleEnabled(true);
		  actionBar.setBackgroundDrawable(new ColorDrawable(color));
		}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.folder_manager_bar, menu);
		
		// The stored day count defaults to 30 and is saved on first use. It is mapped to a label:
		// "1" gives 1DAY, "7" gives 7DAYS, and anything else, for example "14", gives 30DAYS.
		String maxTimeDaysStr = Utils.loadFromSharedPreferences(context, "tmp_folder_del_time");
		if (maxTimeDaysStr.equals(""))
		{
			maxTimeDaysStr = "30";
			Utils.saveToSharedPreferences(context, "tmp_folder_del_time", maxTimeDaysStr);
		}
		
		tempStr = "";
    	if (maxTimeDaysStr.equals("1"))
    	{
    	    tempStr = "1DAY";
    	} else if (maxTimeDaysStr.equals("7")) {
    		tempStr = "7DAYS";
    	} else 
    	{
    	    tempStr = "30DAYS";
    	}
		
	menu.findItem(R.id.synch_signal);
	// Sync preferences are checked in order neverSync, immediateWifi, sync_at_time and the first
	// true one wins; if none is set, synchStr stays OFF and statusStr keeps its previous value.
	// The labels are shown later by the sync item's snackbar.
	synchStr = "OFF";
	
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	if(prefs.getBoolean("neverSync", false))
		{
			synchStr = "OFF";
			statusStr = tempStr+"/SYNCHOFF";
		} else if (prefs.getBoolean("immediateWifi", false))
		{
			synchStr = "WIFI";
			statusStr = tempStr+"/WIFISYNCH";
		} else if (prefs.getBoolean("sync_at_time", false))
		{
			synchStr = "TIMED";
			statusStr = tempStr+"/TIMEDSYNCH";
		}
	
	restoreActionBar(Color.BLACK);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Opens the grid screen for one category, passing its name and path as intent extras.
	 */
	private void showGridView(int pos)
	{
		Intent intent = new Intent();
		category selectedCat = this.categoryList.get(pos);
		String catName = selectedCat.getName();
		String catPath = selectedCat.getPath();
		
		intent.putExtra("categoryName", catName);
		intent.putExtra("categoryPath", catPath);
		intent.setClass(this.context, GridLayoutActivity.class);
		this.context.startActivity(intent);
		
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		// Menu item ids are the indexes into R.array.menu, which lets onContextItemSelected map an
		// id back to its text.
		if (v.getId() == R.id.list)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(this.categoryList.get(info.position).getName());

			String[] menuItems = getResources().getStringArray(R.array.menu);
			for (int i = 0; i<menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}
	
	/**
	 * Asks before deleting every folder currently highlighted in the adapter, not only the pressed
	 * one. Indexes are resolved against categoryList before run replaces it, so the refresh comes
	 * after the loop.
	 */
	public void askForConfirmation()
	{
		AlertDialogWrapper.Builder alertDialogBuilder = new AlertDialogWrapper.Builder(this.context);
		// set title
		alertDialogBuilder.setTitle(R.string.deleteFileDialogTitle);
		// set dialog message
		alertDialogBuilder.setMessage(R.string.deleteFileDialogTitleMessage);		
		alertDialogBuilder.setIcon(R.drawable.ic_action_warning);

		// set positive button: Yes message
		alertDialogBuilder.setCancelable(false)
				.setPositiveButton(R.string.positive,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						ArrayList<Integer> highLitList = adapter.getLitList();
						for (int i = 0; i<adapter.getLitList().size(); i++)
						{
							String categoryPath = categoryList.get(highLitList.get(i)).getAbsPath();
							deleteCategory(categoryPath);
						}
							
						// Both buttons clear the highlights and refresh, so the grid never keeps a
						// stale selection after the dialog closes.
						adapter.highlight(-1);
						runOnUiThread(run);

					}
				});
		// set negative button: 
		alertDialogBuilder.setNegativeButton(R.string.negative,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						adapter.highlight(-1);
						runOnUiThread(run);
						dialog.cancel();
					}
				});

		// create alert dialog
		Dialog alertD = alertDialogBuilder.create();

		// show it
		alertD.show();					
	}
	
	/**
	 * Renames only the first highlighted folder. The text box starts with the folder's current
	 * name, selected so that typing replaces it.
	 */
	public void askForRename()
	{
		AlertDialogWrapper.Builder alertDialogBuilder = new AlertDialogWrapper.Builder(this.context);
		// set title
		alertDialogBuilder.setTitle("Rename folder");

		final EditText renameText = new EditText(this);
		renameText.setTextColor(Color.BLACK);
		
		ArrayList<Integer> highLitList = adapter.getLitList();
		category selectedCategory = categoryList.get(highLitList.get(0));
		String fromStr = selectedCategory.getAbsPath();
		File oldFile = new File(fromStr);
		renameText.setText(oldFile.getName(), TextView.BufferType.EDITABLE);
		renameText.setSelectAllOnFocus(true);
		
		alertDialogBuilder.setView(renameText);
		
		// set positive button: Yes message
		alertDialogBuilder.setCancelable(false)
				.setPositiveButton(R.string.positive,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						ArrayList<Integer> highLitList = adapter.getLitList();
						category selectedCategory = categoryList.get(highLitList.get(0));
						String fromStr = selectedCategory.getAbsPath();
						// The target is the category's getPath followed by the typed name;
						// renameTo returns false instead of throwing when it fails.
						String toStr = selectedCategory.getPath() + File.separator + renameText.getText().toString();
						File oldFile = new File(fromStr);
						File newFile = new File(toStr);
						
						boolean success = oldFile.renameTo(newFile);
						
						if (success) 
						{
							// On success the category is rebuilt from the new directory, and if it
							// holds files its first picture is scanned at both the new and the old
							// path, so the media store picks up the new location and drops the old
							// one.
							category newCat = new category(context, keyc, newFile, null);
							if (newCat.getNumFiles()>0)
							{
								String newPicPath = newFile.getAbsolutePath() + File.separator + newCat.pictureList.get(0);
								String oldPicPath = oldFile.getAbsolutePath() + File.separator + newCat.pictureList.get(0);
								new SingleMediaScanner(context, newPicPath, updateGalleryListener);	
								new SingleMediaScanner(context, oldPicPath, updateGalleryListener);
								Toast.makeText(context, "Renamed folder succesfully!", Toast.LENGTH_LONG).show();
						    } 
						}
							
						// Whether or not the rename worked, selection and edit state are cleared
						// and the grid is refreshed.
						adapter.highlight(-1);
						editState = false;
						runOnUiThread(run);

					}
				});
		// set negative button: 
		alertDialogBuilder.setNegativeButton(R.string.negative,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						adapter.highlight(-1);
						editState = false;
						runOnUiThread(run);
						dialog.cancel();
					}
				});

		// create alert dialog
		Dialog alertD = alertDialogBuilder.create();
		// Shows the keyboard with the dialog so the name can be edited at once.
		alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// show it
		alertD.show();					
	}
	
	
	@Override  
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		String[] menuItems = getResources().getStringArray(R.array.menu);
		String menuItemName = menuItems[menuItemIndex];
		categoryList.get(info.position).getName();

		Toast.makeText(this, menuItemName, Toast.LENGTH_SHORT).show();
		
		// Only the entry whose text equals Delete acts; every other entry just shows its name in a
		// toast.
		if (menuItemName.equals("Delete")) 
			askForConfirmation();

		return true; 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.folder_plus:
			showAddAlert();
			return true;
		case R.id.synch_signal:
			// Shows the labels worked out in onCreateOptionsMenu, so they reflect preferences as
			// of the last menu creation.
			SnackbarManager.show(
					Snackbar.with(context) // context
					.text("MAX FILE AGE : " + tempStr + " SYNCH STATUS : " + synchStr)// text to display
					, this); // activity where it is displayed
			
			return true;

		case R.id.settings:
			openSettings();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void openSettings()
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent); 
	}
	
	/**
	 * Builds the new-folder dialog from the adder layout: a name field and three checkboxes, each
	 * of which adds an empty marker file to the new folder.
	 */
	public void showAddAlert()
	{
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View adderView = layoutInflater.inflate(R.layout.adder, null);
		
		input = (EditText) adderView.findViewById(R.id.categoryInput);
		CheckBox tempCheck = (CheckBox) adderView.findViewById(R.id.temporary);
		CheckBox driveCheck = (CheckBox) adderView.findViewById(R.id.cloudy);
		CheckBox lockCheck = (CheckBox) adderView.findViewById(R.id.locked);
		
		String dateString;
		String currentDate = DateFormat.getDateInstance().format(new Date());
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

		currentDate.split(" ");
		dateString = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day);

		AlertDialogWrapper.Builder alertDialogBuilder = new AlertDialogWrapper.Builder(context);
		
		alertDialogBuilder.setView(adderView);
		
		// set dialog message
		alertDialogBuilder.setCancelable(false)
				.setPositiveButton(R.string.positive,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String rawCategory = input.getText().toString();
								// An empty name adds no folder.
								if (rawCategory.length() < 1)
									return;
								// Capitalizes only the first letter, so "photos" becomes "Photos"
								// and the rest is kept as typed.
								selectedCategory = rawCategory.substring(0, 1).toUpperCase() + rawCategory.substring(1);
								String newPath = mainPath + "categories/"+ selectedCategory + "/" + crypted + ".jpg";
								
								File destFile = new File(newPath);
								if(!destFile.exists()) 
								{
									// Creates the categories/<Name> directory, including any
									// missing parents, so the marker files below have somewhere to
									// go.
									destFile.getParentFile().mkdirs();
								}
								
								//Save a temporary file too!
								
								if (tempCheck.isChecked())
								{
									String tempPath = mainPath + "categories/"+ selectedCategory + "/" + ".temporary";
									File tmpFile = new File(tempPath);
									try {
										// A failure to create a marker file is only logged; the
										// folder is still added.
										tmpFile.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
									Log.d("Create File", "File exists?"+tmpFile.exists());
								}
								
								if (driveCheck.isChecked())
								{
									String cloudPath = mainPath + "categories/"+ selectedCategory + "/" + ".cloudy";
									File cloudFile = new File(cloudPath);
									try {
										cloudFile.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
									Log.d("Create File", "File exists?"+cloudFile.exists());
								}
								
								if (lockCheck.isChecked())
								{
									String lockPath = mainPath + "categories/"+ selectedCategory + "/" + ".locked";
									// A locked folder is also registered with
									// Utils.add2CryptedArray by its directory path, before its
									// marker file is made.
									Utils.add2CryptedArray(context, mainPath + "categories/"+ selectedCategory);
									File lockFile = new File(lockPath);
									try {
										lockFile.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
									Log.d("Create File", "File exists?"+lockFile.exists());
								}
								
								newAdded = true;
								activityCompleted = true;
								// Refreshes so the new folder shows up; cancelling skips the
								// refresh because nothing changed.
								runOnUiThread(run);
							}
						})
				.setNegativeButton(R.string.negative,new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
						activityCompleted = true;
					}
				});

		// create alert dialog
		Dialog alertD = alertDialogBuilder.create();
		

		// show it
		alertD.show();
	}
	
	/**
	 * Given to buildCategoryList and to each media scan; whatever the result flag, completion only
	 * triggers a refresh, posted to the UI thread so a background caller is fine.
	 */
	public class UpdateGalleryCallback implements OnTaskCompleted
	{
		
		public UpdateGalleryCallback()
		{
			
		}
		
		public void onTaskCompleted(boolean data)
		{
			runOnUiThread(run);
				
			return;
		}
	}
	
	/**
	 * Given to the adapter; when its task ends, the grid is refreshed the same way.
	 */
	public class CryptCallback implements OnTaskCompleted
	{
		 
		public CryptCallback()
		{
			
		}
		
		public void onTaskCompleted(boolean data)
		{
			
			runOnUiThread(run);
			return;
		}
	}

	
	/**
	 * Registers the scanner-finished receiver once; the null check stops a second registration.
	 */
	public void registerMediaScannerListener(){
        if(null == mMediaScannerReceiver)
        {
            mMediaScannerReceiver = new BroadcastReceiver()
            {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
                    {                        
                        Toast.makeText(context,"Media Scanner Finished!!!", Toast.LENGTH_LONG).show();
                    
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter();
            // The scanner broadcast carries a file URI, so without the file data scheme the filter
            // would not match it.
            iFilter.addDataScheme("file");
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

            registerReceiver(mMediaScannerReceiver, iFilter);
        }
    }


	private ActionMode mActionMode;

	    // Contextual action bar shown while folders are selected
	    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

	        // Called when the action mode is created; startActionMode() was called
	        @Override
	        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	            // Inflate a menu resource providing context menu items
	            MenuInflater inflater = mode.getMenuInflater();
	            inflater.inflate(R.menu.foldermenu, menu);
	            return true;
	        }

	        // Called each time the action mode is shown. Always called after onCreateActionMode, but
	        // may be called multiple times if the mode is invalidated.
	        @Override
	        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	            return false; // Return false if nothing is done
	        }

	        // Called when the user selects a contextual menu item
	        @Override
	        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	            switch (item.getItemId()) {
	                case R.id.action_rename:
	    	            // Rename and delete act only when at least one folder is highlighted.
	    	            if (adapter.getLitList().size()>0)
	    					askForRename();
	                    return true;
	                case R.id.action_delete:
	                	if (adapter.getLitList().size()>0)
	    					askForConfirmation();
	                    return true;
	                default:
	                    return false;
	            }
	        }

	        // Called when the user exits the action mode
	        @Override
	        public void onDestroyActionMode(ActionMode mode) {
	        	// Closing the bar, by any route, clears highlights, leaves edit state and
	        	// refreshes the grid.
	        	adapter.highlight(-1);
	        	editState = false;
	            runOnUiThread(run);
	            mActionMode = null;
	        }

		    
	    };
	
	@Override
	protected void onDestroy()
	{
	    // Balances the registration made in onCreate.
	    this.unregisterReceiver(this.mMediaScannerReceiver);	    
	    super.onDestroy();
	}
		
}
