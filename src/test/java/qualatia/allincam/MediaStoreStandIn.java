/*
 * Serves the media store for tests from the real files on the host's external storage. query
 * ignores the uri, projection, selection text and sort order; it uses only the selection
 * arguments, as a list of MIME types. delete ignores the uri and selection text and deletes the
 * file named by the first argument. Inserts and updates do nothing.
 */
package qualatia.allincam;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

/**
 * Host stand-in for the phone's media store (authority "media"), which Robolectric lacks: a query
 * answers the _data of the image files on external storage whose type is among the selection's
 * arguments, and a delete by _data removes that file.
 */
public class MediaStoreStandIn extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The cursor has only the data column, so callers must read paths and nothing else from
		// it.
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
		// Robolectric keeps the public folders (DCIM, ...) apart from the storage root: both count
		addFiles(Environment.getExternalStorageDirectory(), Arrays.asList(selectionArgs), cursor);
		// The public folders' parent is walked too, so photos under DCIM are found.
		addFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile(),
				Arrays.asList(selectionArgs), cursor);
		return cursor;
	}

	private void addFiles(File dir, List<String> types, MatrixCursor cursor) {
		// A missing or unreadable folder gives a null list and adds nothing.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				addFiles(file, types, cursor);
			else if (types.contains(URLConnection.guessContentTypeFromName(file.getName())))
				cursor.addRow(new Object[] {file.getAbsolutePath()});
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns 1 or 0 like a row count; selectionArgs must hold the path at index 0.
		return new File(selectionArgs[0]).delete() ? 1 : 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
