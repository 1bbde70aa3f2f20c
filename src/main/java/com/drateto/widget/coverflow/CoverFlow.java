package com.drateto.widget.coverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.SpinnerAdapter;

import com.drateto.widget.R;

/**
 * Gallery that rotates and zooms each child by its distance from the centre, and passes item size
 * and reflection settings to its adapter.
 */
public class CoverFlow extends HackerGallery {
	
	private Camera mCamera = new Camera();
	
	/**
	 * Set only in onSizeChanged, so it stays 0 until the first size change.
	 */
	private int mCoveflowCenter;
	private int mMaxRotationAngle = 50;
	private int mMaxZoom = -120;
	
	private boolean mUseReflectionImage = false;
	private float mImageReflectionGap = 10;
	private float mImageReflectionRatio = 0.2f;
	
	private float mViewWidth = 0;
	private float mViewHeight = 0;
	
	public CoverFlow(Context context) {
		this(context, null);
	}
	
	public CoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without this, getChildStaticTransformation would not be called and children would draw
		// flat.
		this.setStaticTransformationsEnabled(true);
		parserAttribute(context, attrs);
	}
	
	/**
	 * Calculate the absolute coverflow center x-axis postion.
	 * 
	 * @return the center x-axis position for coverflow.
	 */
	private int getCenterOfCoverflow() {
		// Example: width 500, left padding 20, right padding 40 gives (500 - 60) / 2 + 20 = 240.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft(); 
	}

	/**
	 * Calculate the absolute center x-axis position for the child view.
	 * 
	 * @param view
	 * @return the center x-axis position for the child view.
	 */
	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	/**
	 * Parser custom attribute define in &lt;declare-styleable&gt;
	 * 
	 * @param context Context environment of this view
	 * @param attrs Attribute define in xml file.
	 */
	private void parserAttribute(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Coverflow, 0, 0);

		try {
			mViewWidth = a.getDimension(R.styleable.Coverflow_itemWidth, 0);
			mViewHeight = a.getDimension(R.styleable.Coverflow_itemHeight, 0);
			mImageReflectionGap = a.getDimension(R.styleable.Coverflow_reflectionGap, 10);
			mImageReflectionRatio = a.getFloat(R.styleable.Coverflow_reflectionRatio, 0.2f);
			mMaxRotationAngle = a.getInteger(R.styleable.Coverflow_maxRotationAngle, 50);
			mMaxZoom = a.getInteger(R.styleable.Coverflow_maxZoom, -120);
			mUseReflectionImage = a.getBoolean(R.styleable.Coverflow_useReflection, false);
		} finally {
			// In finally so the TypedArray is recycled even if reading an attribute throws.
			a.recycle();
		}
	}

	/**
	 * Transform the child item view with specific offset in x-axis. 
	 * 
	 * @param child Child view will be transformed
	 * @param matrix Transformed matrix for transformation
	 * @param xOffsetWithCenter the offset of center position for the child view 
	 */
	private void transformChildView(View child, Transformation matrix,
			int xOffsetWithCenter) {
		// The camera is shared by all children, so its state is saved here and restored at the end
		// to keep one child's rotation from leaking into the next.
		mCamera.save();

		Matrix imageMatrix = matrix.getMatrix();
		int height = child.getHeight();
		int width = child.getWidth();
		int rotationAngle = 0;

		rotationAngle = xOffsetWithCenter;

		int absOffsetWithCenter = Math.abs(xOffsetWithCenter);
		// The angle is used as the zoom offset. With defaults of -120 and 50, an angle of 40 gives
		// z = -120 + 40 * 1.5 = -60, so the centred item sits closest and rotated ones recede.
		if (absOffsetWithCenter <= mMaxRotationAngle) {
			mCamera.translate(0.0f, 0.0f, (float) (mMaxZoom + absOffsetWithCenter  * 1.5));
		} else {
			mCamera.translate(0.0f, 0.0f, mMaxZoom);
		}
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		
		int scaleHalfWidth = width / 2;
		int scaleHalfHeight = height / 2;
		// Moves the pivot to the child's centre; otherwise the rotation would turn around its
		// top-left corner.
		imageMatrix.preTranslate(-scaleHalfWidth, -scaleHalfHeight);
		imageMatrix.postTranslate(scaleHalfWidth, scaleHalfHeight);

		mCamera.restore();
	}

	/* (non-Javadoc)
	 * @see android.widget.Gallery#getChildStaticTransformation(android.view.View, android.view.animation.Transformation)
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// On API 16 and later the child is invalidated so it is redrawn with the new
		// transformation.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			child.invalidate();
		}
		
		final int childCenter = getCenterOfView(child);
		final int childWidth = child.getWidth();
		int transformachieved = 0;
		float transformPercent;

		// The Transformation object is reused, so earlier values are cleared before the matrix is
		// written.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		if (childCenter == mCoveflowCenter) {
			transformachieved = 0;
			transformChildView(child, t, transformachieved);
		} else {
			int xOffsetWithCenter = mCoveflowCenter - childCenter;
			// Example: centre 240, child centre 140, width 200 gives offset 100, percent 0.5 and
			// angle 25 with max 50. An offset of two widths gives 100, which is clamped to 50.
			transformPercent = (float)xOffsetWithCenter / childWidth;
			
			transformachieved = (int) (transformPercent * mMaxRotationAngle);
			int absTransformachieved = Math.abs(transformachieved);
			if (absTransformachieved > mMaxRotationAngle) {
				transformachieved = transformachieved < 0 ? -mMaxRotationAngle : mMaxRotationAngle;
			}
			
			transformChildView(child, t, transformachieved);
		}
		
		// Returning true makes the gallery apply t when drawing this child.
		return true;
	}

	/**
	 * Get the gap between original image and it's reflection image.
	 *  
	 * @return the mImageReflectionGap
	 */
	public float getImageReflectionGap() {
		return mImageReflectionGap;
	}

	/**
	 * @return the mImageReflectionRatio
	 */
	public float getImageReflectionRatio() {
		return mImageReflectionRatio;
	}

	/**
	 * Get the height for item view.
	 * 
	 * @return the height of item view.
	 */
	public float getItemViewHeight() {
		return mViewHeight;
	}

	/**
	 * Get the width for item view.
	 * 
	 * @return the width of item view.
	 */
	public float getItemViewWidth() {
		return mViewWidth;
	}

	/**
	 * Get the coverflow item view max rotation angle. 
	 * 
	 * @return the mMaxRotationAngle
	 */
	public int getMaxRotationAngle() {
		return mMaxRotationAngle;
	}

	/**
	 * Get the max zoom in/out value for item view.
	 * 
	 * @return the mMaxZoom value of item view.
	 */
	public int getMaxZoom() {
		return mMaxZoom;
	}

	/**
	 * Indicate that if use reflection image display in each item view. 
	 * 
	 * @return the true if use reflection image.
	 */
	public boolean isUseReflectionImage() {
		return mUseReflectionImage;
	}

	/**
	 * Update the center x-axis position for coverflow.
	 * 
	 * @see android.view.View.onSizeChanged
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The centre is updated before the superclass reacts to the new size.
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Set the image gap with the original image and it's reflection image.
	 * <p>
	 * If not set this property, the default value is 10 pixels.</p>
	 * @param pImageReflectionGap the mImageReflectionGap to set
	 */
	public void setImageReflectionGap(float pImageReflectionGap) {
		this.mImageReflectionGap = pImageReflectionGap;
	}

	/**
	 * Defined the reflection image ratio for display. 
	 * <p>
	 * If not set this property, the default value is 0.2f.
	 * </p>
	 * <p>
	 * The ratio should be less or equal to 1</p>
	 * @param pReflectionRatio the mImageReflectionRatio to set
	 */
	public void setImageReflectionRatio(float pReflectionRatio) {
		if(pReflectionRatio > 1) {
			throw new IllegalArgumentException("Reflection ratio must less or equals to 1.");
		}
		this.mImageReflectionRatio = pReflectionRatio;
	}

	/**
	 * Set the item view height for display in coverflow.
	 * 
	 * @param pViewHeight the mViewHeight to set
	 */
	public void setItemViewHeight(float pViewHeight) {
		this.mViewHeight = pViewHeight;
	}

	/**
	 * Set the item view width for display in coverflow.
	 * 
	 * @param pViewWidth the mViewWidth to set
	 */
	public void setItemViewWidth(float pViewWidth) {
		this.mViewWidth = pViewWidth;
	}

	/**
	 * Set the coverflow item view max rotation angle.
	 * 
	 * @param pRotationAngle
	 *            the mMaxRotationAngle to set
	 */
	public void setMaxRotationAngle(int pRotationAngle) {
		this.mMaxRotationAngle = pRotationAngle;
	}

	/**
	 * Set the max zoom value for item view in/out.
	 * 
	 * @param pMaxZoom the mMaxZoom to set
	 */
	public void setMaxZoom(int pMaxZoom) {
		this.mMaxZoom = pMaxZoom;
	}

	/**
	 * Should use reflection image display in each item view?
	 * <p>
	 * If using reflection image, the item view height should be multiple by (1+ImageReflectionRatio).</p>
	 * @param useReflectionImage the mUseReflectionImage to set
	 */
	public void setUseReflectionImage(boolean useReflectionImage) {
		this.mUseReflectionImage = useReflectionImage;
	}
	
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Null is passed straight to the gallery. Settings are copied only at this call, so later
		// setters on CoverFlow do not reach an adapter that is already set.
		if (adapter != null)
		{
			if(!(adapter instanceof AbstractCoverflowAdapter)) {
				throw new ClassCastException("Adapter type failed,should be sub-class of " + AbstractCoverflowAdapter.class.getName());
			}
			AbstractCoverflowAdapter coverflowAdapter = (AbstractCoverflowAdapter) adapter;
			coverflowAdapter.setItemWidth(mViewWidth);
			coverflowAdapter.setItemHeight(mViewHeight);
			if(mUseReflectionImage) {
				// Extra height for the reflection. Example: height 200 with ratio 0.2 gives 240.
				coverflowAdapter.setItemHeight(mViewHeight * (1 + mImageReflectionRatio));
				coverflowAdapter.setUseReflectionImage(true);
				coverflowAdapter.setReflectionGap(mImageReflectionGap);
				// The adapter rejects ratios above 1, and the XML attribute is not range-checked
				// when parsed, so a larger value throws here.
				coverflowAdapter.setImageReflectionRatio(mImageReflectionRatio);
			}
		}
		super.setAdapter(adapter);
	}
}
