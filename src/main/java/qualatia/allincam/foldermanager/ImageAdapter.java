/*
 * Supplies the square grid cells for the files of one category. getView joins the category's
 * absolute path with the file name at the requested position and hands it to an ImageLoader sized
 * to a third of the screen width. Names ending in "3gp" get a video overlay. A list of highlighted
 * positions, toggled through highlight, decides which cells show the selection overlay, and
 * getLitListNames turns those positions back into full paths. setCategory swaps the data source
 * but leaves the highlighted positions as they are.
 */
package qualatia.allincam.foldermanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import qualatia.allincam.R;
import qualatia.allincam.common.ImageLoader;
import qualatia.allincam.common.category;

public class ImageAdapter extends BaseAdapter {

	private Activity _activity;
	private Context mContext;
    category curCategory;
    private ActionMode mActionMode;
    private int imageWidth;
    private int height;
    private int width;
    private ArrayList<Integer> litList;
    public ImageLoader imageLoader;

    public ImageAdapter(Activity activity, Context c,category category,int imagewidth) {
        mContext = c;
        curCategory=category;
        imageWidth=imagewidth;
        _activity=activity;
        litList=new ArrayList<Integer>();
        
		// The screen size is read through the context cast to Activity, so the constructor needs
		// an Activity as the context argument, not only as the first argument.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		
        if (imageLoader != null)
        	Toast.makeText(mContext, "noluyo", Toast.LENGTH_LONG).show();
        
        // Thumbnails are requested at a third of the screen width, so a screen 1080 px wide asks
        // for 360 × 360.
        imageLoader = new ImageLoader(mContext,width/3,width/3);
    }

    public int getCount() {
        return curCategory.getNumFiles();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Opens FullScreenViewActivity with the cell's position and full path as extras, started from
     * the activity given to the constructor.
     */
    class OnImageClickListener implements View.OnClickListener {
		 
        int _position;
        String imPath;
 
        // constructor
        public OnImageClickListener(int position,String imagePathmain) {
            this._position = position;
            imPath=imagePathmain;
        }
 
        @Override
        public void onClick(View v) {
            // on selecting grid view image
            // launch full screen activity
            Intent i = new Intent(_activity, FullScreenViewActivity.class);
            i.putExtra("position", _position);
            i.putExtra("imagePath", imPath);
            _activity.startActivity(i);
        }
 
    }
    

   private static class ViewHolder {
		ImageView imageView;
		ImageView videoOverlay;
		ImageView overlay;
   }

    
   /**
    * Reuses the recycled cell and its tagged ViewHolder when one is offered, and inflates only
    * when convertView is null. Every overlay's visibility is then set on each call, so a recycled
    * cell keeps nothing from its earlier position.
    */
   public View getView(final int position, View convertView, ViewGroup parent) {
	   View vi = convertView;
		ViewHolder holder;
		String imagePath = "";
			
		if (convertView == null){
		
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			
			vi = inflater.inflate(R.layout.grid_view_element, null);
			holder = new ViewHolder();
        
			holder.imageView = (ImageView) vi.findViewById(R.id.imageView);
			holder.videoOverlay =(ImageView) vi.findViewById(R.id.video_overlay);
			holder.overlay=(ImageView)vi.findViewById(R.id.overlay);
        
			// Each cell is forced to an imageWidth square, and CENTER_CROP fills it without
			// distortion.
			vi.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		imagePath = curCategory.getAbsPath() + "/"
					+ curCategory.pictureList.get(position);
		
		imageLoader.DisplayImage(imagePath, holder.imageView);

		// The text after the last dot is taken as the extension, so "/x/clip.3gp" gives "3gp".
		// With no dot, lastIndexOf gives -1 and the whole path is compared. The match is
		// case-sensitive.
		String extension = imagePath.substring(imagePath.lastIndexOf(".") + 1);
		if (extension.equals("3gp")){
			holder.videoOverlay.setVisibility(View.VISIBLE);
		}
		else{
			holder.videoOverlay.setVisibility(View.GONE);
		}
			
		if (litList.contains(position))
			holder.overlay.setVisibility(View.VISIBLE);
		else
			holder.overlay.setVisibility(View.GONE);
        
        return vi;
    }
    
    public void setCategory(category category){
    	curCategory=category;
    }
    
    /**
     * -1 clears by allocating a new list, so a list returned earlier by getLitList stops tracking
     * this adapter. The (Object) cast makes remove drop the value rather than the index: with [2,
     * 5], highlight(5) removes 5.
     */
    public void highlight(int cell){
		if (cell==-1)
			litList=new ArrayList<Integer>();
		else if (litList.contains(cell))
			litList.remove((Object)cell);
		else
			litList.add(cell);
	}
	
	public ArrayList<Integer> getLitList(){
		return litList;
	}
	
	/**
	 * Paths come out in the order the positions were highlighted, not in grid order.
	 */
	public ArrayList<String> getLitListNames(){
		ArrayList<String> temp = new ArrayList<String>();
		int ind;
		String pathStr;
		
		if (litList!=null)
		for(ind=0;ind<litList.size();ind++){
			pathStr = curCategory.getAbsPath()+ File.separator +curCategory.pictureList.get(litList.get(ind));
			temp.add(pathStr);
		}
		
		return temp;
	}
    
}
