/*
 * Constants shared across the app: grid layout values, the shared-preferences file name and keys,
 * the DCIM-based storage root and the accepted file extensions.
 */
package qualatia.allincam.common;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AppConstant {
    // Number of columns of Grid View
    public static final int NUM_OF_COLUMNS = 3;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String PASSTAG = "passwordtag";
    public static final String LASTCATTAG = "lastcategory";
    public static final String EMAILTAG = "notset";
    public static final String ANSWERTAG = "notset";
    public static final String ENCRYPTPASSTAG = "encrypttag";
    public static final String TMP_FOLDER_MAX_TIME =  "tmp_folder_del_time";

    public static final String HOUR_MIN =  "00:00";

    /**
     * Built once when the class loads and ends with a separator, so names can be appended
     * directly. It is visible only inside this package.
     */
    static String mainPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separatorChar;
    public static final String PHOTO_ALBUM = "album";
    // Gridview image padding
    public static final int GRID_PADDING = 4;
    /**
     * Lowercase names without dots; the list from Arrays.asList is fixed-size.
     */
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg",
            "png", "3gp");

}
