/*
 * Loads images stored in the app's private files directory through Glide, always off the main
 * thread. doAsyncTaskLoadImage fills a caller-supplied LruCache with bitmaps scaled by display
 * density. getBitMap and getDrawable each decode a single file and pass the result to an
 * IApiAccessResponse on the main thread through onPostExecute. All paths wait on Glide with a
 * blocking submit().get(), which is why each runs inside an AsyncTask. The context given to the
 * constructor serves the two single-file tasks, while the cache loader uses the Activity passed to
 * it.
 */
package com.drateto.securities.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class GlideUtility {

    /**
     * The two worker tasks resolve file names and build Glide requests against this context; the
     * cache loader ignores it and uses its own Activity.
     */
    private Context context;

    public GlideUtility(Context context) {
        this.context = context;
    }

    /**
     * Its only output is the side effect of filling the caller's cache: it has no onPostExecute,
     * so the bitmap that doInBackground returns is dropped.
     */
    private class AsyncTaskLoadImage extends AsyncTask<Object, Void, Bitmap> {
        private Activity activity;
        private ArrayList<String> mfileNames;
        private LruCache<String, Bitmap> mMemoryCache;

        public AsyncTaskLoadImage(Activity activity, LruCache<String, Bitmap> mMemoryCache, ArrayList<String> mfileNames) {
            this.activity = activity;
            this.mfileNames = mfileNames;
            this.mMemoryCache = mMemoryCache;
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {
            return resizeBitmapFromFile(activity, mMemoryCache, mfileNames);
        }
    }

    /**
     * Resolves the name to a file in the private files directory and waits until Glide decodes it,
     * so callers must already be off the main thread. A failed or interrupted load gives null
     * instead of an exception.
     */
    private Bitmap readBitMapWithGlide(Context context, String VIName) {
        try {
            File file = context.getFileStreamPath(VIName);
            return Glide.with(context)
                    .asBitmap()
                    .load(file)
                    .submit()
                    .get();
        } catch (ExecutionException | InterruptedException e) {
            return null;
        }
    }

    /**
     * Walks the names in order. It decodes and scales each name not yet cached and stores it under
     * its file name; cached names are read back unchanged. A failed decode stops the walk and
     * returns null, and bitmaps cached before it stay in the cache. The result is the bitmap for
     * the last name, or null for an empty list.
     */
    private Bitmap resizeBitmapFromFile(Activity activity, LruCache<String, Bitmap> mMemoryCache, ArrayList<String> mfileNames) {
        Bitmap bitmap = null;
        float desity;
        for (String fileName : mfileNames) {
            if (mMemoryCache.get(fileName) == null) {

                try {
                    bitmap = readBitMapWithGlide(activity, fileName);
                } catch (Exception e) {
                    return null;
                }

                if (bitmap == null) {
                    return null;
                }

                // Density is read again for every uncached file, from the Activity's default
                // display.
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                desity = dm.density;

                int width = 0;
                int height = 0;
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                // Both branches come to side × density, truncated: 100 px gives 75 at density
                // 0.75, and 100 + 100 × 1.0 = 200 at density 2.0.
                if (desity < 1f) {
                    width = (int) (width * desity);
                    height = (int) (height * desity);
                } else {
                    width = (int) (width + width * (desity - 1f));
                    height = (int) (height + height * (desity - 1f));
                }

                // cache a blank placeholder bitmap of the same size for the default icon
                if (fileName.equals("t_default_n.png")) {
                    // The prefixed key keeps the blank copy beside the real icon, for example
                    // under mDefault_t_default_n.png, with the scaled width and height computed
                    // above.
                    Bitmap fakeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    mMemoryCache.put("mDefault_" + fileName, fakeBitmap);
                }

                // Only the scaled copy is stored; the decoded bitmap at its original size is not
                // kept in the cache.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                mMemoryCache.put(fileName, bitmap);
            } else {
                bitmap = mMemoryCache.get(fileName);
            }
        }
        return bitmap;
    }

    /**
     * The caller gets no callback, so completion shows only in later reads of the cache.
     */
    public void doAsyncTaskLoadImage(Activity activity, LruCache<String, Bitmap> mMemoryCache, ArrayList<String> mfileNames) {
        (new AsyncTaskLoadImage(activity, mMemoryCache, mfileNames)).execute();
    }

    /**
     * The two single-file loaders call back through this interface: getBitMap uses the Bitmap
     * overload and getDrawable the Drawable one, each on the main thread, with null when loading
     * failed.
     */
    public interface IApiAccessResponse {
        void postResult(Bitmap bm);

        void postResult(Drawable drawable);
    }

    /**
     * The catch covers only errors raised while starting the task; a failed decode arrives as a
     * null bitmap in the callback.
     */
    public void getBitMap(String str, IApiAccessResponse delegateIn) {
        try {
            new BitmapWorkerTask(str, delegateIn).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private String FileName;
        private IApiAccessResponse delegate = null;

        public BitmapWorkerTask(String _FileName, IApiAccessResponse delegateIn) {
            FileName = _FileName;
            delegate = delegateIn;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Looper.prepare() throws if the thread already has a looper, so a pool thread reused
            // by a later task only prepares one when it has none yet.
            if (Looper.myLooper() == null) Looper.prepare();
            // Uses the outer context, so the name is looked up in the files directory of the
            // context given to GlideUtility.
            return (readBitMapWithGlide(context, FileName));
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // With a null delegate the load still runs, but its result is dropped.
            if (delegate != null) {
                delegate.postResult(result);
            }
        }
    }

    public void getDrawable(String str, IApiAccessResponse delegateIn) {
        try {
            new DrawableWorkerTask(str, delegateIn).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class DrawableWorkerTask extends AsyncTask<Integer, Void, Drawable> {
        private String FileName;
        private IApiAccessResponse delegate = null;

        public DrawableWorkerTask(String _FileName, IApiAccessResponse delegateIn) {
            FileName = _FileName;
            delegate = delegateIn;
        }

        @Override
        protected Drawable doInBackground(Integer... params) {
            if (Looper.myLooper() == null) Looper.prepare();
            try {
                File file = context.getFileStreamPath(FileName);
                // Without asBitmap, Glide's default request type decodes the file into a Drawable.
                return Glide.with(context).load(file).submit().get();
            } catch (ExecutionException | InterruptedException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (delegate != null) {
                delegate.postResult(result);
            }
        }
    }

}
