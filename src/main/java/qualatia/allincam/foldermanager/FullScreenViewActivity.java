/*
 * Reads the folder and grid index from the intent and lists the folder's files with Utils. It then
 * decodes the chosen file sampled to the screen size and shows it. A position outside the list
 * throws IndexOutOfBoundsException.
 */
package qualatia.allincam.foldermanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.util.ArrayList;

import qualatia.allincam.R;
import qualatia.allincam.common.Utils;

/**
 * Shows one photo of a folder full screen; the extras give the folder path and the grid position.
 */
public class FullScreenViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fullscreen_image);

        // With no extra, the first photo of the folder is shown.
        int position = getIntent().getIntExtra("position", 0);
        String folder = getIntent().getStringExtra("imagePath");
        // same files in the same order as the grid
        ArrayList<String> paths = new Utils(this).getFilePaths(folder);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        GalleryOps galleryOps = new GalleryOps(this, Utils.getMainPath(), null);
        // Sized to the screen's pixel dimensions, so a large photo is not decoded at full
        // resolution.
        Bitmap bitmap = galleryOps.decodeSampledBitmapFromFile(getResources(), paths.get(position),
                metrics.widthPixels, metrics.heightPixels);
        ((ImageView) findViewById(R.id.imgDisplay)).setImageBitmap(bitmap);
    }
}
