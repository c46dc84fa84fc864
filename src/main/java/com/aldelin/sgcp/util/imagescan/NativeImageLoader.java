package com.aldelin.sgcp.util.imagescan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes local image files off the main thread, scaled down to the size asked for, and keeps
 * the results in a memory cache. A cached bitmap is returned at once; otherwise null is returned
 * and the callback gets the bitmap (or null when the file can't be decoded) on the main thread.
 */
public class NativeImageLoader {
    /** Longest side decoded when the caller gives no size. */
    private static final int DEFAULT_MAX_SIDE = 1024;

    private static final NativeImageLoader mInstance = new NativeImageLoader();

    private final LruCache<String, Bitmap> mMemoryCache;
    private final ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private NativeImageLoader() {
        // An eighth of the heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return mInstance;
    }

    /**
     * Shows the image in the view (tagged with its path, so a recycled row never gets another's
     * picture): at once when cached, else the placeholder until the decoded bitmap arrives.
     */
    public void display(ImageView image, final String path, Point size, final View parent, int placeholder) {
        image.setTag(path);
        Bitmap bitmap = loadNativeImage(path, size, new NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView imageView = (ImageView) parent.findViewWithTag(path);
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(placeholder);
        }
    }

    /**
     * @param path     local image file
     * @param mPoint   size the image is shown at; null (or a side of 0) decodes up to
     *                 {@value #DEFAULT_MAX_SIDE} pixels on the longest side
     * @param callback called on the main thread with the bitmap and this path when the image was
     *                 not in the cache
     * @return the cached bitmap, or null when it is being decoded
     */
    public Bitmap loadNativeImage(final String path, final Point mPoint, final NativeImageCallBack callback) {
        if (path == null) {
            return null;
        }
        final int reqWidth = mPoint == null || mPoint.x <= 0 ? DEFAULT_MAX_SIDE : mPoint.x;
        final int reqHeight = mPoint == null || mPoint.y <= 0 ? DEFAULT_MAX_SIDE : mPoint.y;
        File file = new File(path);
        // A file rewritten in place (a finished download, say) gets a new key.
        final String key = path + "#" + reqWidth + "x" + reqHeight + "#" + file.lastModified() + "#" + file.length();
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decodeThumbBitmapForFile(path, reqWidth, reqHeight);
                if (decoded != null) {
                    mMemoryCache.put(key, decoded);
                }
                if (callback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageLoader(decoded, path);
                        }
                    });
                }
            }
        });
        return null;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least the size
     * asked for.
     */
    private Bitmap decodeThumbBitmapForFile(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            if (options.outWidth > 0 && options.outHeight > 0) {
                while (options.outWidth / (sampleSize * 2) >= reqWidth
                        && options.outHeight / (sampleSize * 2) >= reqHeight) {
                    sampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            mMemoryCache.evictAll();
            return null;
        }
    }

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }
}
