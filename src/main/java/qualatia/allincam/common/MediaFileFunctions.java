/*
 * Removes media-store rows whose stored file path equals the given path exactly. It returns how
 * many rows the content resolver deleted, so 0 means no row matched.
 */
package qualatia.allincam.common;

import android.content.Context;
import android.provider.MediaStore;

/**
 * Media store helpers for files that File.delete could not remove.
 */
public class MediaFileFunctions {

    public static int deleteViaContentProvider(Context context, String path) {
        return context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[] { path });
    }
}
