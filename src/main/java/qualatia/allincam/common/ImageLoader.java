/*
 * Binds a path to each ImageView and fills it in one of three ways: a placeholder for an empty
 * path, the cached bitmap at once, or the placeholder followed by a decode on the shared pool. The
 * decode result is posted to the main thread. Because views are recycled, the result is applied
 * only if the view still wants that same path.
 */
package qualatia.allincam.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qualatia.allincam.R;
import qualatia.allincam.foldermanager.GalleryOps;

/**
 * Shows image files in ImageViews, decoded off the UI thread at the given size and cached in memory.
 */
public class ImageLoader {
    // shared by every loader, so new adapters do not add threads
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Context context;
    private final int width;
    private final int height;
    private final GalleryOps galleryOps;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // latest path asked for each view; rows are recycled
    private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Limited to an eighth of the heap, counted in bytes through getByteCount; each loader has its
     * own cache.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public ImageLoader(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        galleryOps = new GalleryOps(context, Utils.getMainPath(), null);
    }

    public void DisplayImage(final String path, final ImageView view) {
        // Recorded before any early return, so a decode still running for this view's previous
        // path is discarded when it finishes.
        views.put(view, path);
        if (path.length() == 0) {
            view.setImageResource(R.drawable.empty_folder);
            return;
        }
        Bitmap cached = cache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // The placeholder covers the recycled row's old image until the decode ends.
        view.setImageResource(R.drawable.empty_folder);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The bitmap is decoded sampled to this loader's width and height; it comes back
                // null when decoding fails.
                final Bitmap bitmap = galleryOps.decodeSampledBitmapFromFile(context.getResources(), path, width, height);
                // Cached even if the view has since moved on, so the next request for this path
                // needs no decode.
                if (bitmap != null)
                    cache.put(path, bitmap);
                // Views may only be touched on the main thread, so the result goes through the
                // main-looper handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the view was given another path while decoding.
                        if (!path.equals(views.get(view)))
                            return;
                        if (bitmap != null)
                            view.setImageBitmap(bitmap);
                        else
                            view.setImageResource(R.drawable.empty_folder);
                    }
                });
            }
        });
    }
}
