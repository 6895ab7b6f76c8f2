/*
 * Connects in the constructor, scans the single path once connected, and disconnects on completion
 * before calling the listener. One instance serves one scan.
 */
package qualatia.allincam.common;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans one path into the media store and tells the listener, if any, when done.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private final MediaScannerConnection connection;
    private final String path;
    private final OnTaskCompleted listener;

    public SingleMediaScanner(Context context, String path, OnTaskCompleted listener) {
        this.path = path;
        this.listener = listener;
        connection = new MediaScannerConnection(context, this);
        // Scanning waits for onMediaScannerConnected, since the connection is not ready yet.
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner take the type from the file extension.
        connection.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
        // Reports true even when the scan gave no uri.
        if (listener != null)
            listener.onTaskCompleted(true);
    }
}
