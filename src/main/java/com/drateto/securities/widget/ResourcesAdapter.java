/*
 * Supplies coverflow item views by inflating layout resources, either one layout id or an array of
 * ids. createView picks a layout from the position and, when reflection is enabled, stacks the
 * inflated view above a flipped bitmap of its lower part in a vertical LinearLayout. getCount
 * prefers the base class's getViewCount and otherwise uses the number of layouts. setResources
 * works only while at most one layout is held.
 */
package com.drateto.securities.widget;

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

public class ResourcesAdapter extends CoverflowItemAdapter{
	private Context mContext;
	private int mResources[];

	public ResourcesAdapter(Context context) 
	{
		super(context);
		
		mContext = context;
	}
	
	public ResourcesAdapter(Context context,int resid) 
	{
		super(context);
		
		mContext = context;
		
		mResources = new int[1];
		mResources[0] = resid;
	}
	
	public ResourcesAdapter(Context context,int resources[]) 
	{
		super(context);
		
		mContext = context;
		
		mResources = resources;
	}
	
	public int[] getResources()
	{
		return mResources;
	}
	
	/**
	 * No wrapping is applied here, so a position outside the array throws.
	 */
	public int getResourcesAt(int position)
	{
		return mResources[position];
	}
	
	/**
	 * Creates a one-slot array if none exists and refuses to overwrite a multi-layout array.
	 * notifyDataSetChanged makes the coverflow rebuild its items.
	 */
	public void setResources( int resid )
	{
		if( mResources == null )
		{
			mResources = new int[1];
		}
		
		if( mResources.length > 1 )
		{
			throw new IllegalArgumentException("Already assign multi-layout resoure , not alllow single layout mode here.");
		}
		
		mResources[0] = resid;
		
		notifyDataSetChanged();
	}

	@Override
	protected View createView(int position) 
	{
		View view;
		
		int layoutPosition;
		
		if( position < getCount() )
		{
			// Shifts positions back by one and wraps them; adding the length corrects Java's
			// negative remainder. With 3 layouts, position 0 gives ((-1)%3+3)%3 = 2 and position 1
			// gives 0.
			layoutPosition = ((position - 1)%mResources.length + mResources.length)%mResources.length;
		}else if( mResources.length == 1 )
		{
			layoutPosition = 0;
		}else
		{
			layoutPosition = position;
		}
		
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate( mResources[layoutPosition], null);
		
		if( isUseReflectionImage() )
		{
			// Measuring and laying out gives the view a real size before its drawing cache is
			// captured. UNSPECIFIED lets the content pick its size, so the item width and height
			// are only hints.
			view.measure(
					View.MeasureSpec.makeMeasureSpec((int) getItemWidth(),
							View.MeasureSpec.UNSPECIFIED), 
					
					View.MeasureSpec.makeMeasureSpec((int) getItemHeight(),
							View.MeasureSpec.UNSPECIFIED));
			
			view.layout(0, 0, view.getMeasuredWidth(),
					view.getMeasuredHeight() );

			float ratio = getImageReflectionRatio();
			float gap = getReflectionGap();

			int reflectionY = view.getHeight();

			int generatedImageHeight = view.getHeight();

			LinearLayout ll = new LinearLayout(mContext);
			ll.setLayoutParams(new LinearLayout.LayoutParams(
					view.getMeasuredWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(view);

			Bitmap reflectionBitmap = createReflectViewImage(view);
			ImageView reflectionImgView = new ImageView(mContext);
			
			ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
			// The reflection gap becomes a top margin between the view and its reflection.
			mlp.setMargins(0, (int)(gap), 0, 0);
			reflectionImgView.setLayoutParams(mlp);

			reflectionImgView.setImageBitmap(reflectionBitmap);
			reflectionImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			ll.addView(reflectionImgView);

			return ll;
		}

		return view;
	}

	/**
	 * Copies the drawing cache, then flips the rows from ratio*height to the bottom. With height
	 * 200 and ratio 0.5, rows 100 to 199 are flipped into a 100-pixel-high image. The cache is
	 * destroyed afterwards so the next capture starts fresh.
	 */
	private Bitmap createReflectViewImage(View view)
	{
		view.buildDrawingCache();
		Bitmap originalImage = Bitmap.createBitmap(view.getDrawingCache());

		int width = view.getMeasuredWidth();
		int height = view.getHeight();

		float genetatedImgPercent = getImageReflectionRatio() * height;

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		// Flipped copy of the part below the reflection ratio.
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage,
				0, (int) genetatedImgPercent, width, (int) (height - genetatedImgPercent),
				matrix, false);

		// Create a new Canvas on a separate bitmap for the reflection
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				reflectionImage.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);

		Paint defaultPaint = new Paint();
		defaultPaint.setAlpha(0);
		canvas.drawRect(0, 0, width, reflectionImage.getHeight(),
				defaultPaint);

		// Draw in the reflection itself
		canvas.drawBitmap(reflectionImage, 0, 0, null);

		// release the drawing cache
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(false);

		return bitmapWithReflection;
	}

	/**
	 * A positive getViewCount overrides the resource count; with no resources the count is 0.
	 */
	@Override
	public int getCount() 
	{
		int result = 0;
		
		if(getViewCount() > 0 )
		{
			result = getViewCount();
		}else{
			if( mResources == null )
			{
				result = 0;
			}else
			{
				result = mResources.length;
			}
		}
		
		return result;
	}
}
