package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.belratix.base.RootAppBase;
import com.belratix.base.util.LRUCache;
import com.belratix.base.util.ResourceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Images by name or URL (bundled drawables, else downloaded and kept in an LRU cache), and pictures saved to the public Pictures folder. */
public class ImageUtil {
    /**
     * Capacity 8 * 1024 * 1024 = 8,388,608, in LRUCache's units.
     */
    private static final LRUCache cache = new LRUCache(8 * 1024 * 1024);
    /**
     * One thread, so downloads run one at a time in request order.
     */
    private static final ExecutorService downloader = Executors.newSingleThreadExecutor();

    public static void placeImageInHolder(ViewHolder holder) {
        placeImageInHolder(holder, false);
    }

    /** Shows the image of holder.fullUrl: a bundled drawable of that file name, a cached one, or one downloaded in the background. */
    public static void placeImageInHolder(final ViewHolder holder, boolean hideUntilLoaded) {
        final String url = holder.fullUrl;
        // Re-binding a holder to the URL it already shows does nothing, so nothing is reloaded.
        if (url == null || url.equals(holder.loadedImageFullUrl)) {
            return;
        }
        // The last path segment without its query: ".../img/cow-big.png?v=2" gives "cow-big.png",
        // which maps to drawable cow_big. A bundled drawable wins over the cache.
        int id = getResourceIdByName(url.substring(url.lastIndexOf('/') + 1).split("\\?")[0]);
        BitmapDrawable cached = cache.get(url);
        if (id != 0 || cached != null) {
            if (id != 0) {
                holder.view.setImageResource(id);
            } else {
                holder.view.setImageDrawable(cached);
            }
            holder.loadedImageFullUrl = url;
            return;
        }
        // Without hideUntilLoaded the holder keeps its old image until the download arrives.
        if (hideUntilLoaded) {
            holder.view.setImageDrawable(null);
        }
        downloader.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Undecodable data caches nothing and leaves the holder as it is.
                if (bitmap != null) {
                    final BitmapDrawable image = new BitmapDrawable(holder.view.getResources(), bitmap);
                    cache.set(url, image);
                    // Views may only be changed on the UI thread.
                    RootAppBase.runOnUiThread(() -> holder.imageLoaded(url, image));
                }
            } catch (IOException e) {
                Log.w("ImageUtil", "cannot load " + url + ": " + e);
            }
        });
    }
    /** The drawable of an image file name ("header_failure.png" is R.drawable.header_failure); 0 when there is none. */
    public static int getResourceIdByName(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return 0;
        }
        // Resource names cannot contain '-', hence '_'. Every ".png" in the name is removed, not
        // only the extension.
        return ResourceHelper.getDrawable(fileName.replace(".png", "").replace('-', '_'));
    }

    /** Saves the bitmap as baseName.png in the public Pictures folder (and the gallery); null when it cannot. */
    public static File storeBitmapInPublicPictureDirectory(Context context, Bitmap bitmap, String baseName, boolean addToGallery) {
        if (bitmap == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A second save with the same baseName overwrites the first.
        File file = new File(dir, baseName + ".png");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            Log.w("ImageUtil", "cannot save " + file, e);
            return null;
        }
        if (addToGallery) {
            // Scanning is asynchronous, so the file is returned before the gallery has indexed it.
            MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, new String[] {"image/png"}, null);
        }
        return file;
    }
}
