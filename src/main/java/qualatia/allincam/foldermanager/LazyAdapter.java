/*
 * Supplies the list rows for categories. Each row shows the category's name and file count, a
 * thumbnail of its first file, icons for the "cloudy", "temporary" and "locked" types, and a
 * background colour chosen by whether the row is highlighted. Tapping a row whose category answers
 * true to isAllinCamFolder stores that category and opens a settings dialog. The dialog reads the
 * stored category, applies the checked types, may start encryption or a password prompt, and then
 * reports to the OnTaskCompleted listener.
 */
package qualatia.allincam.foldermanager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import java.util.ArrayList;

import qualatia.allincam.R;
import qualatia.allincam.common.CryptAction;
import qualatia.allincam.common.ImageLoader;
import qualatia.allincam.common.OnTaskCompleted;
import qualatia.allincam.common.Utils;
import qualatia.allincam.common.category;

public class LazyAdapter extends BaseAdapter {
	private category curCategory;
	/**
	 * Set by a row click and read by showDirSettingsAlert and its button handler, so the dialog
	 * always acts on the last row tapped.
	 */
	private category tiklananCategory;
	private ImageView left_icon;
	private CheckBox temp,cloud,locked;
	Context context;
	private int litCell = -1;
	private ArrayList<Integer> litList;
	int Relement;
	ArrayList<category> categoryList;
	boolean[] checkeds;
	private ProgressDialog pd;
	public ImageLoader imageLoader;
	private int height;
	private int width;
	private OnTaskCompleted listener;
	Runnable run;

	public LazyAdapter(Context context, int textViewResourceId,
	ArrayList<category> objects, OnTaskCompleted listener) {

		Relement = textViewResourceId;
		litList=new ArrayList<Integer>();
		categoryList = objects;
		this.context = context;
		this.listener=listener;
		// Allocated once from the constructor list's size, all false.
		checkeds = new boolean[objects.size()];
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		imageLoader = new ImageLoader(context,width/3,width/3);
	}

	public boolean[] getCheckeds() {
		return checkeds;
	}
	
	/**
	 * Refills the list object given to the constructor in place, so the caller's list changes too.
	 * Passing that same list would leave it empty, because clear runs before addAll.
	 */
	public void setCategoryList(ArrayList<category> categ){
		categoryList.clear();
		categoryList.addAll(categ);
	}

	public int getCount() {
		return categoryList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<Integer> getLitList(){
		return litList;
	}
	
	/**
	 * Same toggle as the grid: -1 allocates a fresh list. The (Object) cast removes by value, so
	 * with [0, 3], highlight(3) leaves [0].
	 */
	public void highlight(int cell){
		if (cell==-1)
			litList=new ArrayList<Integer>();
		else if (litList.contains(cell)){
			litList.remove((Object)cell);
		}
		else
			litList.add(cell);
	}

	private static class ViewHolder {
		TextView title;
		LinearLayout altCubuk;
		ImageView left_icon;
		ImageView drive_icon;
		ImageView temp_icon;
		ImageView lock_icon;
		ImageView dir_settings;
	}

	/**
	 * Rows are recycled through the ViewHolder tag. Colour, icons and the click handler are
	 * reassigned on every call, so no state from an earlier position survives.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;
		String imagePath = "";
			
		if (convertView == null){
		
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			
			vi = inflater.inflate(R.layout.list_row, null);
			holder = new ViewHolder();
        
			holder.title = (TextView) vi.findViewById(R.id.title);
			holder.left_icon=(ImageView) vi.findViewById(R.id.list_image);
			holder.lock_icon=(ImageView) vi.findViewById(R.id.lock_image);
			holder.temp_icon=(ImageView) vi.findViewById(R.id.trash_image);
			holder.drive_icon=(ImageView) vi.findViewById(R.id.drive_image);
			holder.dir_settings=(ImageView) vi.findViewById(R.id.dir_settings);
			holder.altCubuk = (LinearLayout) vi.findViewById(R.id.alt_satir);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		if (litList.contains(position)){
			int colorId=context.getResources().getColor(
	                R.color.seffafKirmizi);
			holder.altCubuk.setBackgroundColor(colorId);
		}
		else{
			int colorId=context.getResources().getColor(
	                R.color.seffafSiyah);
			holder.altCubuk.setBackgroundColor(colorId);
		}
				
		// This field is overwritten for every row drawn, so outside getView it only holds
		// whichever row was bound last.
		curCategory=categoryList.get(position);
		holder.title.setText(curCategory.getName()+" ("+String.valueOf(curCategory.numFiles)+")");
		
		// The thumbnail is the first entry of pictureList. With zero files the path stays the
		// empty initial value and is still passed to the loader.
		if (curCategory.getNumFiles()>0)
			imagePath=curCategory.getAbsPath()+"/"+curCategory.pictureList.get(0);
		
		imageLoader.DisplayImage(imagePath, holder.left_icon);
	
		if (curCategory.containsType("cloudy")){
			holder.drive_icon.setVisibility(View.VISIBLE);
		}
		else{
			holder.drive_icon.setVisibility(View.GONE);
		}
		
		if (curCategory.containsType("temporary")){
			holder.temp_icon.setVisibility(View.VISIBLE);
		}
		else{
			holder.temp_icon.setVisibility(View.GONE);
		}
		
		if (curCategory.containsType("locked")){
			holder.lock_icon.setVisibility(View.VISIBLE);
		}
		else{
			holder.lock_icon.setVisibility(View.GONE);
		}
		
		// The position is captured, and the category is looked up at click time. After
		// setCategoryList, a tap therefore acts on whatever category now sits at that index.
		holder.altCubuk.setOnClickListener(new View.OnClickListener() {
			          public void onClick(View v) {
			        	  tiklananCategory = categoryList.get(position);
			        	  if (tiklananCategory.isAllinCamFolder())
			        		  showDirSettingsAlert();
			         	}});
		
		// The settings icon is shown for exactly the categories whose rows open the dialog on
		// click.
		if (!curCategory.isAllinCamFolder())
			holder.dir_settings.setVisibility(View.GONE);
		
		else
			holder.dir_settings.setVisibility(View.VISIBLE);
		
		return vi;
	}
		
	/**
	 * Requires tiklananCategory to be set, which only the row click does here. The checkboxes
	 * start from the category's current types.
	 */
	public void showDirSettingsAlert() {
		
		View adderView = LayoutInflater.from(context).inflate(
				R.layout.dialog_dir_settings, null);
		
		final CheckBox tempCheck = (CheckBox) adderView.findViewById(R.id.temporary); 
		final CheckBox driveCheck = (CheckBox) adderView.findViewById(R.id.cloudy);
		final CheckBox lockCheck = (CheckBox) adderView.findViewById(R.id.locked);
		// Records whether the folder was locked before the dialog opened, so confirming can tell
		// an unlock from a folder that was never locked.
		final boolean enc;
		
		if (tiklananCategory.containsType("temporary"))
			tempCheck.setChecked(true);
			else
			tempCheck.setChecked(false);
		
		if (tiklananCategory.containsType("cloudy"))
			driveCheck.setChecked(true);
			else
			driveCheck.setChecked(false);
		
		if (tiklananCategory.containsType("locked")){
			lockCheck.setChecked(true);
			enc=true;
		}
		else{
			lockCheck.setChecked(false);
			enc=false;
		}

		AlertDialogWrapper.Builder alertDialogBuilder = new AlertDialogWrapper.Builder(
				context);

		alertDialogBuilder.setView(adderView);
		
		// With setCancelable(false), back presses and outside touches cannot dismiss the dialog,
		// so only its two buttons close it.
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(R.string.positive,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								
								if (tempCheck.isChecked())
									tiklananCategory.makeTemporary();
								else
									tiklananCategory.makeUntemporary();

								if (driveCheck.isChecked())
									tiklananCategory.makeSynched2Drive();
								else
									tiklananCategory.makeUnsynched2Drive();
							
								
								// A checked lock box always records the path and runs CryptAction,
								// even if the folder was already locked. Unchecking a folder that
								// was locked asks for its password instead.
								if (lockCheck.isChecked()){
									Utils.add2CryptedArray(context,tiklananCategory.getAbsPath());
									CryptAction encTask=new CryptAction(context,tiklananCategory,false,listener);
									encTask.execute();									
								}
								
								else if (enc){
									tiklananCategory.askForPassword(listener);
								}
								// Runs on every confirm, immediately after execute() or
								// askForPassword return, so the listener is notified without
								// waiting for either to finish.
								listener.onTaskCompleted(true);
							}})
				
				.setNegativeButton(R.string.negative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// Cancel discards the checkbox changes; the category is modified
								// only in the positive handler.
								dialog.cancel();
							}
						}
						
				);
			
		// create alert dialog
		Dialog alertD = alertDialogBuilder.create();

		// show it
		alertD.show();
	}
	
}
