package com.drateto.widget.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Coverflow adapter that decodes drawable resource ids into item bitmaps, with an optional
 * mirrored reflection. Decoded bitmaps are cached per position behind weak references.
 */
public class ReflectionImageAdapter extends AbstractCoverflowAdapter {

    private int[] mImageResIds;
    private Context mContext;
    private PaintFlagsDrawFilter mPaintFilter;

    /**
     * This map is static, so every instance shares it. It is keyed by position, not by resource
     * id. Weak references let the collector reclaim a bitmap that no view holds; getBitmap then
     * decodes it again.
     */
    private static Map<Integer, WeakReference<Bitmap>> bitmapMap = new HashMap<Integer, WeakReference<Bitmap>>();


    /**
     * Recycles each cached bitmap still reachable under keys 0 to size-1. A recycled bitmap cannot
     * be drawn, so call this only once no view still shows these bitmaps.
     */
    public static void recycleBitmap(){
        int size = bitmapMap.size();
        for (int i =0; i<size; i++){
            WeakReference<Bitmap> ref = bitmapMap.get(i);
            if (ref!=null) {
                Bitmap bitmap = ref.get();
                if (bitmap != null)
                    bitmap.recycle();
            }
        }
        bitmapMap.clear();
    }

    /**
     * mImageResIds stays null here, so call setImageResourceIds before the adapter is asked for
     * its count or items.
     */
    public ReflectionImageAdapter(Context context) {
        super(context);
        mImageResIds = null;
        initial(context);

    }

    public ReflectionImageAdapter(Context context, int[] imageResIds) {
        super(context);
        mImageResIds = imageResIds;
        initial(context);
    }

    /**
     * Reflection starts off. The draw filter adds anti-aliasing and bitmap filtering so scaled
     * bitmaps draw without jagged edges.
     */
    private void initial(Context context) {
        mContext = context;
        setUseReflectionImage(false);
        mPaintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public int getCount() {
        return mImageResIds.length;
    }

    /**
     * Create the view for the item at the specified index in CoverflowView.<br>
     */
    @Override
    protected View createItemView(int position) {
        // 3. provide new bitmap for Coverflow
        Bitmap bitmap = getBitmap(position);

        // 4.1 setup ImageView for bitmap
        ImageView iv = new ImageView(mContext) {

            @Override
            protected void onDraw(Canvas canvas) {

                // add PaintFlagsDrawFilter flag in order to solve the
                // Scaled-Bitmap-Drawing "  Edge jagged " problem
                canvas.setDrawFilter(mPaintFilter);
                super.onDraw(canvas);
            }

        };

        // When no item size is set, the first bitmap built fixes it, and every later item reuses
        // that size.
        if (getItemWidth() == 0 || getItemHeight() == 0) {
            setItemWidth(bitmap.getWidth());
            setItemHeight(bitmap.getHeight());
        }

        Gallery.LayoutParams lp = new Gallery.LayoutParams((int)getItemWidth(), (int)getItemHeight());
        iv.setLayoutParams(lp);
        iv.setImageBitmap(bitmap);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // setImageBitmap wraps the bitmap in a BitmapDrawable, which is why this cast holds.
        BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
        drawable.setAntiAlias(true);

        iv.setPadding(0, 10, 0, 0);

        return iv;
    }

    public void setImageResourceIds(int imageResIds[]) {
        mImageResIds = imageResIds;
        bitmapMap.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Create image array for each item in CoverflowView.<br>
     * There is another method for creating reflection images<br>
     *
     * @see #createReflectedImages(int)
     */
    public ImageView[] createReflectedImages(int[] res, int transparentHeight) {

        // Builds one ImageView per resource. Each shows the original with its bottom half flipped
        // below it. Example: height 200 gives a 100-row reflection in a bitmap of 300 +
        // transparentHeight rows, with the reflection starting at row 200 + transparentHeight.
        ImageView[] reflectedImages = new ImageView[res.length];
        int i = 0;
        for (int resourceId : res) {
            // 1、create bitmap resource object
            Bitmap originalImage = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
            int width = originalImage.getWidth();
            int height = originalImage.getHeight();

            Matrix matrix = new Matrix();
            // Scale the matrix of bitmap
            matrix.preScale(1, -1);
            // Create the reflection image
            Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2,
                    width, height / 2, matrix, false);

            // 2、create the bitmap holding the original and its reflection
            Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
                    (height + height / 2 + transparentHeight), Bitmap.Config.ARGB_8888);

            // 3、 draw the original image on the new canvas
            Canvas canvas = new Canvas(bitmapWithReflection);
            canvas.drawBitmap(originalImage, 0, 0, null);

            // 4、 draw transparent line
            Paint transparPaint = new Paint();
            transparPaint.setColor(Color.TRANSPARENT);
            int lineHeight = height + transparentHeight;
            canvas.drawRect(0, height, width, lineHeight, transparPaint);

            // 5、draw the reflection image on the new canvas
            canvas.drawBitmap(reflectionImage, 0, height + transparentHeight,
                    null);

            // 6、 create the reflection shader on the new canvas
            Paint reflectionPaint = new Paint();
            // The gradient alpha runs from 0x70 at the original's bottom edge down to 0, so the
            // reflection fades out with distance.
            reflectionPaint.setShader(new LinearGradient(0, originalImage.getHeight(), 0,
                    bitmapWithReflection.getHeight() + transparentHeight, 0x70ffffff, 0x00ffffff,
                    Shader.TileMode.CLAMP));

            // DST_IN keeps the pixels already drawn and scales their alpha by the shader's alpha;
            // it does not paint the white.
            reflectionPaint
                    .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
                    + transparentHeight, reflectionPaint);

            ImageView imageView = new ImageView(mContext);
            imageView.setImageBitmap(bitmapWithReflection);
            Gallery.LayoutParams lp = new Gallery.LayoutParams((int)getItemWidth(), (int)getItemHeight());
            imageView.setLayoutParams(lp);

            // MATRIX with no matrix set draws the bitmap unscaled from the top-left corner.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            reflectedImages[i] = imageView;
            i++;
        }

        return reflectedImages;
    }

    /**
     * Returns the plain decoded bitmap when reflection is off. Otherwise it mirrors the rows below
     * height * ratio. Example: ratio 0.5 and height 200 flip rows 100-199 into a 100-row
     * reflection inside a 300-row bitmap. The ratio must leave at least one row, so it stays below
     * 1.
     */
    public Bitmap createReflectedImages(int resourceId) {

        // 1、create bitmap resource object
        Bitmap originalImage = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
        if(!isUseReflectionImage()) return originalImage;

        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        Matrix matrix = new Matrix();
        // Scale the matrix of bitmap
        float ratio = getImageReflectionRatio();
        float transparentHeight = getReflectionGap();
        matrix.preScale(1, -1);
        // Create the reflection image
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, (int)(height * ratio),
                width, (int)(height - height * ratio), matrix, false);

        // 2、create the bitmap holding the original and its reflection
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
                (int)(height + transparentHeight) + reflectionImage.getHeight(), Bitmap.Config.ARGB_8888);

        // 3、 draw the original image on the new canvas
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);

        // 4、 set up a transparent paint
        Paint transparPaint = new Paint();
        transparPaint.setColor(Color.TRANSPARENT);
        transparPaint.setAntiAlias(true);
        transparPaint.setFilterBitmap(true);

        // 5、draw the reflection image on the new canvas
        canvas.drawBitmap(reflectionImage, 0, height+transparentHeight,
                null);

        // 6、 create the reflection shader on the new canvas
        Paint reflectionPaint = new Paint();
        reflectionPaint.setShader(new LinearGradient(0, originalImage.getHeight(), 0,
                bitmapWithReflection.getHeight() + transparentHeight, 0x70ffffff, 0x00ffffff,
                Shader.TileMode.CLAMP));

        reflectionPaint
                .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // This rectangle starts at the original's bottom edge, so only the reflection area is
        // faded.
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
                + transparentHeight, reflectionPaint);

        return bitmapWithReflection;
    }


    /**
     * Reuses the cached bitmap while it is still reachable, and otherwise rebuilds it from
     * mImageResIds[i] and caches the new weak reference under the same position.
     */
    protected Bitmap getBitmap(int i) {
        Bitmap b = null;
        WeakReference<Bitmap> ref = null;
        ref = bitmapMap.get(i);
        if (ref!=null)
            b= ref.get();
        if (b==null) {
            b = createReflectedImages(mImageResIds[i]);
            ref = new WeakReference<Bitmap>(b);
            bitmapMap.put(i,ref);
        }
        return b;
    }


}
