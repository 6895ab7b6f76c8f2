/*
 * Adapter that builds rows in one of two layouts, picked once from the resource id passed to the
 * constructor. In the album layout, each row shows a category's name and file count, a square
 * thumbnail of its first picture loaded through ImageLoader, and small icons for the cloudy,
 * temporary and locked types. In the aspect layout, each row shows an aspect-ratio image chosen by
 * position. Sizes come from the screen width read at construction, and the row count comes from
 * categoryList in both modes.
 */
package qualatia.allincam.camera;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import qualatia.allincam.R;
import qualatia.allincam.common.ImageLoader;
import qualatia.allincam.common.category;

public class LazyHorizontalAdapter extends BaseAdapter {


    /**
     * Same list object the caller passed in; setCategoryList changes its contents in place.
     */
    ArrayList<category> categoryList;
    Context context;
    int Relement;
    Runnable run;
    /**
     * Sized to the list length at construction and not resized when the list contents are
     * replaced.
     */
    boolean[] checkeds;
    public ImageLoader imageLoader;
    /**
     * Screen width in pixels; thumbnails are width/3 square, so 360 px on a 1080 px screen.
     */
    private int width;
    /**
     * Reassigned on every getView call, so they hold only the views of the row built last.
     */
    private ImageView left_icon, lock_icon, temp_icon, drive_icon;
    private CheckBox locked, temp, cloud;
    private category curCategory;

    public boolean[] getCheckeds() {
        return checkeds;
    }

    /**
     * ctx must be an Activity, since it is cast to one here and in both row builders.
     */
    public LazyHorizontalAdapter(Context ctx, int txtViewResourceId,
                                 ArrayList<category> categoryLista) {

        super();
        Relement = txtViewResourceId;
        categoryList = categoryLista;
        context = ctx;
        checkeds = new boolean[categoryLista.size()];


        //Create ImageLoader Objects for faster loading of Album Pictures
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        width = displaymetrics.widthPixels;

        // The loader gets width/4 as its size, which is 270 on a 1080 px screen, smaller than the
        // width/3 view it fills.
        imageLoader = new ImageLoader(context, width / 4, width / 4);


    }


    public void setCategoryList(ArrayList<category> categoryLista) {
        categoryList.clear();
        categoryList.addAll(categoryLista);
    }

    public int getCount() {
        return categoryList.size();
    }

    /**
     * Returns the position itself rather than the category at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {


        View vi;
        // A given adapter always takes the same branch, so a recycled convertView always comes
        // from the same layout.
        if (Relement == R.layout.list_coll)
            vi = getcolView(position, convertView, parent);
        else
            vi = getaspectView(position, convertView, parent);
        return vi;
    }


    public View getcolView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater =
                ((Activity) context).getLayoutInflater();


        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_coll, null);


        TextView title = (TextView) vi.findViewById(R.id.title);

        curCategory = categoryList.get(position);
        title.setText(curCategory.getName() + " (" + String.valueOf(curCategory.numFiles) + ")");


        //ImageView used for displaying first picture of a directory
        left_icon = (ImageView) vi.findViewById(R.id.list_image);

        // Stays empty for a category with no files; otherwise it is the album path joined to the
        // first picture's name.
        String imagePath = "";
        if (curCategory.getNumFiles() > 0)
            imagePath = curCategory.getAbsPath() + "/" + curCategory.pictureList.get(0);

        left_icon.getLayoutParams().height = width / 3;
        left_icon.getLayoutParams().width = width / 3;


        LinearLayout serit = (LinearLayout) vi.findViewById(R.id.alt_satir);
        // Keeps the strip under the thumbnail as wide as the image.
        serit.getLayoutParams().width = width / 3;


        imageLoader.DisplayImage(imagePath, left_icon);
        left_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //Small Image views for category type indicators
        lock_icon = (ImageView) vi.findViewById(R.id.lock_image);
        temp_icon = (ImageView) vi.findViewById(R.id.trash_image);
        drive_icon = (ImageView) vi.findViewById(R.id.drive_image);


        if (curCategory.containsType("cloudy"))
            drive_icon.setVisibility(View.VISIBLE);
        else
            drive_icon.setVisibility(View.GONE);

        if (curCategory.containsType("temporary"))
            temp_icon.setVisibility(View.VISIBLE);
        else
            temp_icon.setVisibility(View.GONE);

        if (curCategory.containsType("locked"))
            lock_icon.setVisibility(View.VISIBLE);
        else
            lock_icon.setVisibility(View.GONE);


        return vi;
    }

    public View getaspectView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater =
                ((Activity) context).getLayoutInflater();


        View vi = convertView;
        if (convertView == null)
            vi = mInflater.inflate(R.layout.list_aspect, null);


        left_icon = (ImageView) vi.findViewById(R.id.list_image);
        left_icon.getLayoutParams().height = width / 3;
        left_icon.getLayoutParams().width = width / 3;

        // Positions 0 and 1 get fixed images, and every later position gets the third image.
        if (position == 0)
            left_icon.setImageResource(R.drawable.aspect_ratio_11);
        else if (position == 1)
            left_icon.setImageResource(R.drawable.aspect_ratio_43);
        else
            left_icon.setImageResource(R.drawable.aspect_ratio_169);

        return vi;

    }

}
