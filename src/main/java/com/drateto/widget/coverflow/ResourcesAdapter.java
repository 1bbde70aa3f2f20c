/*
 * Supplies coverflow item content by inflating layout resources, either one per position or one
 * shared by every position. When reflection is on, the inflated view is measured and laid out
 * off-screen, captured through its drawing cache, and its lower part is flipped into a bitmap.
 * That bitmap is shown below the view in a vertical LinearLayout, spaced by the reflection gap.
 * The item count comes from the superclass view count when it is positive, otherwise from the
 * resource array.
 */
package com.drateto.widget.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ResourcesAdapter extends CoverflowItemAdapter {

	private int[] mResources;
	private Context mContext;
	public ResourcesAdapter(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Single-layout mode: every position inflates this one resource.
	 */
	public ResourcesAdapter(Context context,int resource) {
		super(context);
		mContext = context;
		mResources = new int[1];
		mResources[0] = resource;
	}
	
	public ResourcesAdapter(Context context,int[] resources) {
		super(context);
		mContext = context;
		mResources = resources;
	}
	
	@Override
	protected View createItemContentView(int position) {
		
		int count = getCount();
		// Positions below getCount are shifted back one and wrapped, with the added length keeping
		// Java's signed remainder non-negative. With 3 resources, position 0 maps to 2, 1 to 0 and
		// 2 to 1. With a single resource, every position maps to 0.
		int index = (mResources.length == 1) ? 0 : position;
		if(position < count){
			index = ((position - 1) % mResources.length + mResources.length) % mResources.length;
		}
		
		
		LayoutInflater inflater = 
			(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(mResources[index], null);
		
		if (isUseReflectionImage()) {

			// Measuring and laying out here gives the unattached view a real size, which the
			// drawing cache capture in createReflectViewImage depends on.
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)getItemWidth(), View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)getItemHeight(), View.MeasureSpec.UNSPECIFIED);
			v.measure(widthMeasureSpec,heightMeasureSpec);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

			float ratio = getImageReflectionRatio();
			float gap = getReflectionGap();
			int width = v.getHeight();
			int height = v.getHeight();


			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					v.getMeasuredWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT
			);

			LinearLayout mLayout = new LinearLayout(mContext);
			mLayout.setLayoutParams(layoutParams);
			mLayout.setOrientation(LinearLayout.VERTICAL);


			mLayout.addView(v);

			// Must run after the layout call above, since it reads the view's height and measured
			// width.
			Bitmap bitmapWithReflection = createReflectViewImage(v);
			ImageView mReflectedView = new ImageView(mContext);
			ViewGroup.MarginLayoutParams lpt = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lpt.setMargins(0, (int) gap, 0, 0);
			mReflectedView.setLayoutParams(lpt);
			mReflectedView.setImageBitmap(bitmapWithReflection);
			mReflectedView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mLayout.addView(mReflectedView);

			return mLayout;

		}
		
		
		return v;
	}
	
	/**
	 * Flips the part of the view below ratio × height upside down. For example, a 200-pixel view
	 * with ratio 0.5 is cut at row 100 and yields a 100-row mirror. The drawing cache is copied
	 * first, then destroyed and disabled so it is not kept.
	 */
	private Bitmap createReflectViewImage(View parentView){
		 parentView.buildDrawingCache();
         Bitmap originalBitmap = Bitmap.createBitmap(parentView.getDrawingCache());

         int width = parentView.getMeasuredWidth();
         int height = parentView.getHeight();
         float ratio = getImageReflectionRatio();
         Matrix matrix = new Matrix();
         matrix.preScale(1, -1);
         int cutAt = (int)(ratio * height);

         // Create the reflection image

         Bitmap reflectionImage = Bitmap.createBitmap(originalBitmap,
                 0, cutAt, width, (int)(height - ratio * height), matrix, false);

         Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
                 reflectionImage.getHeight(), Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmapWithReflection);
         Paint transparPaint = new Paint();
         transparPaint.setAlpha(0);

         canvas.drawRect(0, 0, width, reflectionImage.getHeight(),
        		 transparPaint);

         // draw the reflection image on the new canvas
         canvas.drawBitmap(reflectionImage, 0, 0, null);
         parentView.destroyDrawingCache();
         parentView.setDrawingCacheEnabled(false);

         return bitmapWithReflection;
	}

	@Override
	public int getCount() {
		// A positive view count from the superclass wins; otherwise the count is the number of
		// resources, or 0 before any are set.
		if(getViewCount() > 0)
			return getViewCount();
		else
			return (mResources==null)? 0 :mResources.length;
	}

	public int[] getResources() {
		return mResources;
	}
	
	public int getResourcesAt(int position) {
		return mResources[position];
	}
	
	/**
	 * Only for single-layout mode: creates a one-slot array when none exists and refuses to
	 * replace a multi-layout array.
	 */
	public void setResources(int r){
		if(mResources == null)mResources = new int[1];
		if(mResources.length > 1){
			throw new IllegalArgumentException("Already assign multi-layout resoure , not alllow single layout mode here.");
		}
		
		mResources[0] = r;
		this.notifyDataSetChanged();
	}
}
