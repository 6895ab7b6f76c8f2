/*
 * A category is one folder of pictures: path holds the parent directory, name holds the folder,
 * and getAbsPath joins them. Hidden marker files .temporary, .cloudy and .locked inside the folder
 * record its types. Every make and unmake method changes a marker on disk and then calls setTypes
 * to reread them. Constructors load the stored password and cache the types, the supported picture
 * names, numFiles and the ".crypt" names. These caches must be refreshed after disk changes, as
 * makeLocked and makeUnLocked do. Locking encrypts each picture into a ".crypt" sibling and
 * deletes the original, unlocking reverses it, and askForPassword gates decryption behind a
 * dialog.
 */
package qualatia.allincam.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import qualatia.allincam.R;

public class category{
	/**
	 * Holds bare file names, not paths; callers prefix getAbsPath themselves.
	 */
	public ArrayList<String> pictureList = new ArrayList<String>();
	public BitmapDrawable bm = null;
	public String name;
	String path;
	ArrayList<String> types;
	/**
	 * Only as current as the last setNumFiles call, which must follow setPictureList.
	 */
	public  int numFiles;
	private String password;
	private Context context;
	/**
	 * Replaced by cleanInside with the configured age in days, converted to milliseconds.
	 */
	private Long MAXFILEAGE = 10000l;
	final category cat = this;
	private final OnTaskCompleted listener;
	private ProgressDialog pd;
	/**
	 * Names of files in the folder whose extension is "crypt" in any letter case.
	 */
	private ArrayList<String> cryptList;
	private LockAndKey keyc;

	public category(Context context, LockAndKey keyc, File file, OnTaskCompleted listener){
		this.listener = listener;
		name= file.getName();
		// The folder's parent must exist, or getParentFile returns null. Like the other
		// constructor, this one scans the folder on disk.
		path = file.getParentFile().getAbsolutePath();
		this.context = context;
		this.keyc = keyc;
		password = Utils.loadFromSharedPreferences(context, "passwordtag");
		setTypes();
		setPictureList();
		setNumFiles();
		setCryptList();
	}

	public category(Context context, LockAndKey keyc, String patha, String namea, OnTaskCompleted listener){
		this.listener = listener;
		name= namea;
		path = patha;
		this.context = context;
		this.keyc = keyc;
		password = Utils.loadFromSharedPreferences(context, "passwordtag");
		setTypes();
		setPictureList();
		setNumFiles();
		setCryptList();
	}

	public String getPath(){
		return path;
	}

	public boolean isAllinCamFolder(){
		// Plain string comparison, so only categories directly under the app's own categories
		// folder match.
		return path.equals(Utils.getMainPath()+"categories");
	}

	public String getName(){
		return name;
	}

	public String getAbsPath(){
		return path+"/"+name;
	}

	public int getNumFiles(){
		return this.numFiles;
	}

	public void setTypes(){
		// The list is rebuilt from scratch on every call, in the order temporary, cloudy, locked.
		types = new ArrayList<String>();
		File _cloudy = new File(path+"/"+name+"/.cloudy");
		File _temporary = new File(path+"/"+name+"/.temporary");
		File _locked = new File(path+"/"+name+"/.locked");
		if(_temporary.exists())types.add("temporary");
		if(_cloudy.exists())types.add("cloudy");
		if(_locked.exists())types.add("locked");
	}

	public boolean containsType(String type){
		for(int i=0; i<types.size(); i++)	if (types.get(i).equals(type)) return true; 
		return false;
	}

	public void makeTemporary(){
		File _temporary = new File(path+"/"+name+"/.temporary");
		try {
			// A failure here is only printed, but setTypes still reports what is actually on disk.
			_temporary.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setTypes();
	}

	public void makeUntemporary(){
		File _temporary = new File(path+"/"+name+"/.temporary");
		if(_temporary.exists())	_temporary.delete();
		setTypes();
	}

	public void makeSynched2Drive(){
		File _cloudy = new File(path+"/"+name+"/.cloudy");
		try {
			_cloudy.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setTypes();
	}

	public void makeUnsynched2Drive(){
		File _cloudy = new File(path+"/"+name+"/.cloudy");
		if(_cloudy.exists())	_cloudy.delete();
		setTypes();
	}


	// The answer comes later: the right password starts the decrypt task, which calls the listener.
	public void askForPassword(final OnTaskCompleted listener){
		LayoutInflater li = LayoutInflater.from(context);
		// The task is built up front but runs only after a matching password is entered.
		final CryptAction decTask = new CryptAction(context, this, true, listener);
		View passwordView = li.inflate(R.layout.passwordquery, null);
		final EditText editPassword = (EditText) passwordView.findViewById(R.id.editText1);
		// When the stored password is still "changeme", the field shows the default-password hint.
		if( (Utils.loadFromSharedPreferences(context, "passwordtag").equals("changeme"))){
			editPassword.setHint(R.string.defaultPass);
			editPassword.setHintTextColor(Color.GRAY);
		}
		AlertDialogWrapper.Builder alertDialogBuilder = new AlertDialogWrapper.Builder(context);
		ImageView imageView = (ImageView)passwordView.findViewById(R.id.settings_button);
		imageView.setOnTouchListener(new View.OnTouchListener() { 

			@Override 
			public boolean onTouch(View v, MotionEvent event) { 

				// Returning true consumes every touch. DOWN darkens the icon and shows a toast; UP
				// and CANCEL both clear the tint, so an interrupted press does not leave the icon
				// dark.
				switch (event.getAction())
				{
				case android.view.MotionEvent.ACTION_DOWN:
				{
					ImageView view = (ImageView) v; 
					// darken the icon with a translucent black overlay
					view.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
					Toast.makeText(context, R.string.toastPassMessage, Toast.LENGTH_LONG).show();
					break;
				}
				case android.view.MotionEvent.ACTION_UP:
				{  
					ImageView view = (ImageView) v; 
					//clear the overlay 
					view.getDrawable().clearColorFilter(); 
					view.invalidate();
					break;
				} 
				case android.view.MotionEvent.ACTION_CANCEL:
				{  
					ImageView view = (ImageView) v; 
					//clear the overlay 
					view.getDrawable().clearColorFilter(); 
					view.invalidate();
					break;
				} 
				} 
				return true; 
			} 
		}); 
		// set the password layout to the alertdialog builder
		alertDialogBuilder.setView(passwordView);
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton(R.string.positive,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// compare the entered password with the stored one
				String tempPassword = editPassword.getText().toString();
				// The password is reread at click time, so a change made after construction still
				// counts. The match is exact and case-sensitive; a wrong entry only shows a toast.
				password = Utils.getPassword(context);
				if(password.equals(tempPassword)){	
					decTask.execute();
				}
				else	{
					Toast.makeText(context, R.string.wrongPass, Toast.LENGTH_LONG).show();
				}
			}
		})
		.setNegativeButton(R.string.negative,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		Dialog alertD = alertDialogBuilder.create();
		// show it
		alertD.show();
	}

	/**
	 * Loops over the first numFiles entries of pictureList, so the cached lists must be current.
	 * For example, "a.jpg" is encrypted to "a.jpg.crypt", the original is deleted, and a media
	 * scan of the old path is started. If an exception stops the loop, the remaining pictures stay
	 * plain and no marker is created, but the caches are still refreshed.
	 */
	public void makeLocked(){
		File _locked = new File(path+"/"+name+"/.locked");
		File tempFile;
		try{
			for (int i=0; i<numFiles; i++){
				keyc.encrypt(getAbsPath()+"/"+pictureList.get(i), getAbsPath()+"/"+pictureList.get(i)+".crypt");
				tempFile = new File(getAbsPath()+"/"+pictureList.get(i));
				tempFile.delete();
				new SingleMediaScanner(context, tempFile.getAbsolutePath(), listener);
			}
			// marked locked only once every picture is encrypted
			_locked.createNewFile();
		}catch (InvalidKeyException e)	{e.printStackTrace();
		}catch (NoSuchAlgorithmException e)	{e.printStackTrace();
		}catch (NoSuchPaddingException e)	{e.printStackTrace();
		}catch (IOException e){e.printStackTrace();}
		setPictureList();
		setNumFiles();
		setCryptList();
		setTypes();
	}

	public void makeUnLocked(){
		File _locked = new File(path+"/"+name+"/.locked");
		if (cryptList != null){
			File tempFile;
			try{
				for (int i=0; i<cryptList.size(); i++){
					// Strips only the last extension, so "a.jpg.crypt" decrypts to "a.jpg".
					String tempDest = cryptList.get(i).substring(0, cryptList.get(i).lastIndexOf("."));
					keyc.decrypt(getAbsPath()+"/"+cryptList.get(i), getAbsPath()+"/"+tempDest);
					tempFile = new File(getAbsPath()+"/"+cryptList.get(i));
					tempFile.delete();
					new SingleMediaScanner(context, getAbsPath()+File.separator+tempDest, listener);
				}
				// unmarked only once every file is decrypted
				if(_locked.exists())	_locked.delete();
			}catch (InvalidKeyException e)	{e.printStackTrace();
			}catch (NoSuchAlgorithmException e)	{e.printStackTrace();
			}catch (NoSuchPaddingException e)	{e.printStackTrace();
			}catch (IOException e){e.printStackTrace();}
			setPictureList();
			setNumFiles();
			setCryptList();
			setTypes();
		}
	}

	public void setBitMap(BitmapDrawable b){
		this.bm = b;
	}

	public void setNumFiles(){
		// Copies the size of the current pictureList, so call it after setPictureList.
		this.numFiles = pictureList.size();	
	}

	public void setPictureList(){
		pictureList = new ArrayList<String>();
		File file = new File(path+"/"+name);
		File []fileList = file.listFiles();
		for(int i=0; fileList != null && i<fileList.length; i++){
			// A missing folder gives a null listing, and the loop guard turns that into an empty
			// list.
			if (Utils.IsSupportedFile(fileList[i].getAbsolutePath()))	pictureList.add((fileList[i].getName()));
		}		
	}

	public void setCryptList(){
		cryptList = new ArrayList<String>();
		File file = new File(path+"/"+name);
		File []fileList = file.listFiles();
		for(int i=0; fileList != null && i<fileList.length; i++){
			// Uses the same last-dot rule as IsSupportedFile, then compares case-insensitively, so
			// "X.CRYPT" counts.
			String ext = fileList[i].getName().substring((fileList[i].getName().lastIndexOf(".") + 1), fileList[i].getName().length());
			if(ext.toLowerCase().equals("crypt"))	cryptList.add(fileList[i].getName());
		}		
	}


	/**
	 * Runs only for temporary categories. The age setting is stored as a string, and "30" is saved
	 * on first use. For example, 30 days is 2,592,000,000 ms, and any picture last modified longer
	 * ago is deleted and rescanned out of the gallery. A non-numeric setting makes parseInt throw,
	 * and the cached pictureList is not refreshed after deletions.
	 */
	public void cleanInside(){
		if(containsType("temporary")){
			String maxTimeDaysStr = Utils.loadFromSharedPreferences(context, "tmp_folder_del_time");
			if(maxTimeDaysStr.equals("")){
				maxTimeDaysStr = "30"	;
				Utils.saveToSharedPreferences(context, "tmp_folder_del_time", maxTimeDaysStr);
			}
			int maxTimedays = Integer.parseInt(maxTimeDaysStr);
			MAXFILEAGE = TimeUnit.DAYS.toMillis(maxTimedays);
			File tempFile;
			for(int i=0; i<pictureList.size(); i++){
				tempFile = new File(path+"/"+name+"/"+pictureList.get(i));
				Long lastmodified = tempFile.lastModified() ;
				if (System.currentTimeMillis()-lastmodified > MAXFILEAGE) {
					tempFile.delete();
					Utils.updateGallery(context, tempFile.getAbsolutePath());
				}
			}	
		}


	}


	/**
	 * Checks the .cloudy marker on disk before building a category, so folders without it are
	 * never scanned. Marked folders with no pictures are then dropped.
	 */
	public static ArrayList<category> buildCloudCategoryList(Context context, String mainPath, LockAndKey keyc, OnTaskCompleted listener){
		ArrayList<category> cloudCategoryList = new ArrayList<category>();
		File _topFile = new File(mainPath+"/categories");
		File []files = _topFile.listFiles();
		for(int i= 0 ; files != null && i<files.length;i++){
			File _cloud = new File(mainPath+"/categories/"+files[i].getName()+"/.cloudy");
			if(_cloud.exists()){
				category temp = new category(context, keyc, _topFile.getAbsolutePath(), files[i].getName(), listener);
				if(temp.getNumFiles()>0) cloudCategoryList.add(temp);
			}
		}
		return cloudCategoryList;
	}

	/**
	 * Adds every entry under categories, including plain files, in listing order and with no
	 * main-first ordering.
	 */
	public static ArrayList<category> buildCategoryList(Context context, String mainPath, LockAndKey keyc, OnTaskCompleted listener){
		ArrayList<category> categoryList = new ArrayList<category>();
		File _topFile = new File(mainPath+"/categories");
		File []files = _topFile.listFiles();
		for(int i= 0; files != null && i<files.length;i++){
			categoryList.add(new category(context, keyc, _topFile.getAbsolutePath(), files[i].getName(), listener));
		}
		return categoryList;
	}

}
