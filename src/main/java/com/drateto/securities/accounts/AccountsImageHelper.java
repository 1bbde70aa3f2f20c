/*
 * Loads account icons from the app's private files or from drawable resources and scales them by
 * screen density. Results go into one LruCache that every instance shares, sized to an eighth of
 * the heap. The public getBitmapFrom...WithGlide methods show a placeholder at once and start an
 * AsyncTaskLoadImage. That task fetches through the cache in the background and sets the result on
 * the UI thread, skipping list rows that were rebound in the meantime.
 * getAccountsMapingFileNameByTabPreference lists the icon file names for an account tab.
 */
package com.drateto.securities.accounts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.LruCache;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

public class AccountsImageHelper {
    private Activity activity;

    private Bitmap defaultBitmap;

    private Bitmap fileNotFoundBitmap;

    /**
     * Static and created lazily by createMemoryCache. Keys are file names, drawable names, or
     * "mDefault_" plus a file name for blank placeholders.
     */
    public static LruCache<String, Bitmap> mMemoryCache;
    private String defaultImageFileName;

    private OnImageLoadListener onImageLoadListener;

    public AccountsImageHelper(final Activity activity) {
        this(activity, "t_default_n.png");
    }

    public AccountsImageHelper(final Activity activity, final String defaultImageFileName) {
        this(activity, defaultImageFileName, true);
    }

    /**
     * createMemoryCache must run first, because getBitmapFromFile dereferences mMemoryCache. With
     * isUserIcon true, the placeholder is a blank bitmap the size of the scaled default image, and
     * the not-found bitmap is that image itself. If the file cannot be read, both are null.
     */
    public AccountsImageHelper(final Activity activity, final String defaultImageFileName, boolean isUserIcon) {
        this.activity = activity;
        this.defaultImageFileName = defaultImageFileName;

        createMemoryCache();

        defaultBitmap = getBitmapFromFile(defaultImageFileName, isUserIcon, false);

        fileNotFoundBitmap = getBitmapFromFile(defaultImageFileName, false, false);

    }

    /**
     * If a cache already exists it is returned, so the heap size at the first call fixes the
     * budget. For example, a 256 MB limit gives 262144 KB and a budget of 32768 KB.
     */
    public static LruCache<String, Bitmap> createMemoryCache() {
        if (mMemoryCache == null) {
            // Max available VM memory, stored in kilobytes as LruCache takes an
            // int in its constructor.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;

            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int getSize(Bitmap item) {
                    // Sizes are in KB to match the budget. A 100x100 RGB_565 bitmap is 20000 bytes
                    // and counts as 19. A null entry counts as 1, and anything under 1 KB counts
                    // as 0.
                    return item == null ? 1 : item.getByteCount() / 1024;
                }
            };
        }
        return mMemoryCache;
    }

    /**
     * Without loadAll, this reads the saved tab name (preference key "thi", defaulting to the
     * first tab label) and picks the matching list from the user's AccountsObject.
     */
    public static ArrayList<String> getAccountsMapingFileNameByTabPreference(final Activity activity, final Properties prop, boolean loadAll) {
        AccountsObject aco = UserGroup.getInstance().getACO();
        ArrayList<String> result = new ArrayList<String>();

        if (!loadAll) {
            SharePreferenceManager manager = new SharePreferenceManager(activity);
            manager.loadPreference("thi", 0);
            String name = manager.getString("thi", "證券");
            String[][] temp = null;
            if (aco != null) {
                if (name.equals("證券")) {
                    temp = aco.getLIST();
                } else if (name.equals("期權")) {
                    temp = aco.getFOLIST();
                } else if (name.equals(AccountHelper.TAB_OSTOCK)) {
                    temp = aco.getGLIST();
                } else if (name.equals(AccountHelper.TAB_OFUTURES)) {
                    temp = aco.getELIST();
                } else if (name.equals("基金")) {
                    temp = aco.getFUND();
                } else if (name.equals("港股")) {
                    temp = aco.getHKSTK();
                } else if (name.equals("基金")) {
                    temp = aco.getILIST();
                }
            }

            // With no AccountsObject or an unmatched tab name, temp stays null and only the
            // default name is returned.
            if (temp != null) {
                for (int i = 0; i < temp.length; i++) {
                    // Column 1 of each row holds the account code. "@" is stripped before the
                    // property lookup, so "@AB" looks up "AB", and a value of "ab" yields
                    // "ab.png".
                    String account = temp[i][1];
                    String fileName = account;
                    fileName = fileName.replace("@", "");
                    fileName = prop.getProperty(fileName);
                    fileName += ".png";
                    result.add(fileName);
                }
            }
        } else {
            // Properties iterates in hash order, so the list order is unspecified here. Empty
            // values and the literal "null" are skipped.
            for (Object o : prop.keySet()) {
                String key = (String) o;
                String value = prop.getProperty(key);
                if(!TextUtils.isEmpty(value) && !value.equals("null")){
                    String fileName = prop.getProperty(key);
                    fileName += ".png";
                    result.add(fileName);
                }
            }

        }
        // This name is added in every case, so the list is never empty and always ends with the
        // default icon.
        result.add("t_default_n.png");

        return result;
    }

    /**
     * Appends ".png" when it is missing, so "x" becomes "x.png". Unlike the constructor's
     * user-icon mode, both bitmaps become the scaled image rather than a blank placeholder.
     */
    public void setDefaultBitmap(final String defaultImageFileName) {
        String fileName = defaultImageFileName;
        if (!fileName.endsWith(".png")) {
            fileName += ".png";
        }
        defaultBitmap = getBitmapFromFile(fileName, false, false);
        fileNotFoundBitmap = getBitmapFromFile(fileName, false, false);
    }

    public void setOnImageLoadListener(OnImageLoadListener onImageLoadListener) {
        this.onImageLoadListener = onImageLoadListener;
    }

    /**
     * Returns the cached bitmap when one exists. Otherwise it reads, scales and caches the image.
     * isDefaultBitmap switches to the "mDefault_" key and a blank bitmap. isAsyncTask picks the
     * blocking Glide read, which is passed only from doInBackground.
     */
    private Bitmap getBitmapFromFile(final String fileName, boolean isDefaultBitmap, boolean isAsyncTask) {
        String key = null;
        Bitmap bitmap = null;

        if (isDefaultBitmap) {
            key = "mDefault_" + fileName;
        } else {
            key = fileName;
        }

        if (mMemoryCache.get(key) == null) {
            Bitmap temp = null;
            try {
                if (isAsyncTask) {
                    temp = readBitMapWithGlide(activity, fileName);
                } else {
                    temp = readBitMap(activity, fileName);
                }
            } catch (Exception e) {
                // Failures return null and cache nothing, so a later call retries the read.
                return null;
            }
            if (temp == null) {
                return null;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float density = metrics.density;
            int width = temp.getWidth();
            int height = temp.getHeight();
            int newWidth = 0;
            int newHeight = 0;
            // Both branches compute width times density. At density 2.0, 48 px becomes 96; at 0.75
            // it becomes 36. The int casts truncate.
            if (density < 1) {
                newWidth = (int) (width * density);
                newHeight = (int) (height * density);
            } else {
                newWidth = (int) (width + (width * (density - 1)));
                newHeight = (int) (height + (height * (density - 1)));
            }

            // The "mDefault_" key keeps this placeholder apart from the real scaled image of the
            // same file.
            if (isDefaultBitmap) {
                // blank placeholder of the scaled size
                bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);

            } else {
                bitmap = Bitmap.createScaledBitmap(temp, newWidth, newHeight, true);
            }

            mMemoryCache.put(key, bitmap);
        } else {
            bitmap = mMemoryCache.get(key);
        }

        return bitmap;
    }

    private Bitmap readBitMap(final Context context, final String fileName) {
        Bitmap bm = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and drops transparency.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // openFileInput reads the app's private files directory, the same place getFileStreamPath
        // checks. Any error yields null.
        try (InputStream is = context.openFileInput(fileName)) {
            bm = BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            bm = null;
        }

        return bm;
    }

    private Bitmap readBitMapWithGlide(final Context context, final String fileName) {
        Bitmap b = null;
        try {
            File f = context.getFileStreamPath(fileName);
            // submit().get() blocks until Glide has decoded the file. A failed or interrupted load
            // yields null, and other exceptions reach the caller's catch.
            b = Glide.with(context).asBitmap().load(f).submit().get();
        } catch (ExecutionException e) {
            b = null;
        } catch (InterruptedException e) {
            b = null;
        }

        return b;
    }

    /**
     * Each task serves one request and updates either a ViewHolder's icon, guarded by position, or
     * a plain ImageView. execute must be passed the request position as an Integer.
     */
    public class AsyncTaskLoadImage extends AsyncTask<Object, Void, Bitmap> {

        Bitmap bitmap;
        int requestPosition;
        String fileName;
        ImageView imageView;
        ViewHolder holder;
        boolean useFileLoader = false;

        public AsyncTaskLoadImage(final String fileName, final ViewHolder holder) {
            super();
            this.fileName = fileName;
            this.holder = holder;
        }

        public AsyncTaskLoadImage(final String fileName, final ImageView imageView) {
            this(fileName, imageView, false);
        }

        public AsyncTaskLoadImage(final String fileName, final ImageView imageView, boolean isUserIcon) {
            super();
            this.fileName = fileName;
            this.imageView = imageView;
            useFileLoader = isUserIcon;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // A missing or non-Integer first argument throws here.
            requestPosition = (Integer) params[0];
            if (useFileLoader) {
                bitmap = getBitmapFromFile(this.fileName, false, true);
            } else {
                // Unless the file loader was forced, the ACCInfo flag decides whether fileName
                // names a drawable resource or a private file.
                if (ACCInfo.getInstance().accountListUseNewIcon) {
                    bitmap = getBitmapFromDrawable(this.fileName);
                } else {
                    bitmap = getBitmapFromFile(this.fileName, false, true);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // The holder is updated only if a bitmap arrived and holder.position still equals the
            // request. For example, a request for row 3 whose holder now shows row 7 falls
            // through. Holder tasks have no imageView, so nothing is set.
            if (bitmap == null || holder == null || holder.position != requestPosition) {
                if (bitmap == null || imageView == null) {
                    return;
                }

                imageView.setImageBitmap(bitmap);
                imageView.invalidate();
                if (onImageLoadListener != null) {
                    onImageLoadListener.onLoadComplete(imageView, bitmap);
                }
            } else {
                holder.icon.setImageBitmap(bitmap);
                holder.icon.invalidate();

                if (onImageLoadListener != null) {
                    onImageLoadListener.onLoadComplete(holder.icon, bitmap);
                }
            }
        }

    }

    /**
     * Callers keep position equal to the row the holder currently shows, so finished tasks can
     * tell whether their request is still current.
     */
    public static class ViewHolder {
        public ImageView icon;

        public TextView title;

        public Button btn;

        public TextView circle;

        public View divider;

        public LinearLayout frame;

        // 記子下載的那個圖片
        public int position;
    }

    public Bitmap getBitmapFromDrawable(final String name) {
        String key = null;
        Bitmap bitmap = null;

        key = name;

        if (mMemoryCache.get(key) == null) {
            Bitmap temp = null;
            try {
                Uri uri = Uri.parse("android.resource://" + activity.getApplicationContext().getPackageName() + "/drawable/" + name);
                temp = Glide.with(activity).asBitmap().load(uri).submit(100, 100).get();
            } catch (Exception e) {
                return null;
            }

            if (temp == null) {
                return null;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float density = metrics.density;
            int width = temp.getWidth();
            int height = temp.getHeight();
            int newWidth = 0;
            int newHeight = 0;
            if (density < 1) {
                newWidth = (int) (width * density);
                newHeight = (int) (height * density);
            } else {
                newWidth = (int) (width + (width * (density - 1)));
                newHeight = (int) (height + (height * (density - 1)));
            }

            bitmap = Bitmap.createScaledBitmap(temp, newWidth, newHeight, true);

            mMemoryCache.put(key, bitmap);
        } else {
            bitmap = mMemoryCache.get(key);
        }

        return bitmap;
    }

    /**
     * Sets the placeholder first, and the task then picks drawable or file by the ACCInfo flag.
     * The result shows only if requestPosition still matches viewHolder.position.
     */
    public void getBitmapFromDrawableWithGlide(final String fileName, final ViewHolder viewHolder, int requestPosition) {
        viewHolder.icon.setImageBitmap(defaultBitmap);
        new AsyncTaskLoadImage(fileName, viewHolder).execute(requestPosition);
    }

    public void getBitmapFromDrawableWithGlide(final String fileName, final ImageView imageView) {
        imageView.setImageBitmap(defaultBitmap);
        new AsyncTaskLoadImage(fileName, imageView).execute(0);
    }

    /**
     * A missing private file gets the not-found bitmap at once, and no task starts.
     */
    public void getBitmapFromFileWithGlide(final String fileName, final ViewHolder viewHolder, int requestPosition) {
        if (activity.getFileStreamPath(fileName).exists()) {
            viewHolder.icon.setImageBitmap(defaultBitmap);
            new AsyncTaskLoadImage(fileName, viewHolder).execute(requestPosition);
        } else {
            viewHolder.icon.setImageBitmap(fileNotFoundBitmap);
            viewHolder.icon.invalidate();
        }
    }

    public void getBitmapFromFileWithGlide(final String fileName, final ImageView imageView) {
        getBitmapFromFileWithGlide(fileName, imageView, false);
    }

    /**
     * Passing true for useFileLoader makes the task read the private file even when the ACCInfo
     * flag selects drawables.
     */
    public void getBitmapFromFileWithGlide(final String fileName, final ImageView imageView, boolean useFileLoader) {
        if (activity.getFileStreamPath(fileName).exists()) {
            imageView.setImageBitmap(defaultBitmap);
            new AsyncTaskLoadImage(fileName, imageView, useFileLoader).execute(0);
        } else {
            imageView.setImageBitmap(fileNotFoundBitmap);
            imageView.invalidate();
        }
    }

    /**
     * Called on the UI thread after the bitmap is set, with the view that actually received it.
     */
    public interface OnImageLoadListener {
        void onLoadComplete(ImageView view, Bitmap bitmap);
    }

}
