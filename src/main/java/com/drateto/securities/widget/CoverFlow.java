/*
 * Gallery that tilts each child around the vertical axis and shifts it in depth according to how
 * far the child's center lies from the gallery's center. The constructors read item size,
 * reflection and rotation settings from the Coverflow XML attributes. setAdapter copies the size
 * and reflection values into an AbstractCoverflowAdapter. getChildStaticTransformation builds each
 * child's matrix with an android.graphics.Camera, using the center cached in onSizeChanged. Static
 * transformations are enabled in the constructor so that the gallery requests this matrix when
 * drawing children.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.SpinnerAdapter;

import com.drateto.securities.R;
import com.drateto.widget.coverflow.HackerGallery;

public class CoverFlow extends HackerGallery{
	
	
	
	
	
	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		setStaticTransformationsEnabled(true);
		parserAttribute(context,attrs);
	}
	
	public CoverFlow(Context context, AttributeSet attrs) {
		this(context,attrs,android.R.attr.galleryStyle);
		
	}

	public CoverFlow(Context context) {
		this(context,null);
	}
	
	//----------------------------------------------约束属性设置--------------------------------------------------------------------
	//x轴最大角度
	private int mMaxRotationAngle = 50;
	
	//x轴Z深度
	private int mMaxZoom = -120;
	
	//中心x
	private int mCoveflowCenter;
	
	//参考录影机
	private Camera mCamera = new Camera();
	
	//设置是否开启倒影效果
	private boolean mUseReflectionImage = false;
	
	//设置倒影之间的间距
	private float mImageReflectionGap = 10f;
	
	//倒影比例，默认的是0.2，也就是原来图片的20%
	private float mImageReflectionRatio = 0.2f;
	
	//画廊中心X坐标 (get coverflow center)
	private int getCenterOfCoverflow() {
        // Center of the content area: width 600 with paddings 20 and 40 gives (600 - 60) / 2 + 20
        // = 290.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    //获得View中心X坐标 (get the view center)
    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    //解析属性 (parser attributes)
    private void parserAttribute(Context context, AttributeSet attrs){
    	// Each default equals the matching field initializer, so a missing attribute keeps the
    	// same value. All field initializers, including mViewWidth and mViewHeight declared
    	// further down, run before this call, so they do not overwrite what is read here. The
    	// typed array is recycled even if reading throws.
    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Coverflow, 0, 0);
        try {
        	mViewWidth = a.getDimension(R.styleable.Coverflow_itemWidth, 0f);
        	mViewHeight = a.getDimension(R.styleable.Coverflow_itemHeight, 0f);
        	mImageReflectionGap = a.getDimension(R.styleable.Coverflow_reflectionGap, 10f);
        	mImageReflectionRatio = a.getFloat(R.styleable.Coverflow_reflectionRatio, 0.2f);
        	mMaxRotationAngle = a.getInteger(R.styleable.Coverflow_maxRotationAngle, 50);
        	mMaxZoom = a.getInteger(R.styleable.Coverflow_maxZoom, -120);
        	mUseReflectionImage = a.getBoolean(R.styleable.Coverflow_useReflection, false);
        	
        } finally {
            a.recycle();
        }
    }
    
    //转换子View (transform child view)
    private void transformChildView(View view, Transformation transformation, int rotationAngle) {
        // Saving and restoring around the changes keeps the shared mCamera from accumulating
        // transforms between children. Depth is mMaxZoom plus 1.5 per degree of tilt: with the
        // defaults, the centered child sits at -120 and one tilted 25 degrees at -82.5. Beyond the
        // maximum angle, depth stays at mMaxZoom.
        mCamera.save();
        final Matrix imageMatrix = transformation.getMatrix();
        final int height = view.getHeight();
        final int width = view.getWidth();
        final int rotation = Math.abs(rotationAngle);

        if (rotation <= mMaxRotationAngle)
            mCamera.translate(0, 0, (float) (mMaxZoom + (1.5 * rotation)));
        else
            mCamera.translate(0, 0, mMaxZoom);

        mCamera.rotateY(rotationAngle);
        mCamera.getMatrix(imageMatrix);
        // Translating by half the size before and after makes the rotation and depth change pivot
        // on the view's center instead of its top-left corner.
        imageMatrix.preTranslate(-(width / 2), -(height / 2));
        imageMatrix.postTranslate((width / 2), (height / 2));
        mCamera.restore();
    }

    /**
     * The angle is the child's offset from the center, measured in child widths, times
     * mMaxRotationAngle, clamped to plus or minus that maximum. Center 500, child center 400,
     * width 200 and maximum 50 give 25 degrees; a child center of 100 gives 100, which is clamped
     * to 50. Returning true tells the gallery to apply the matrix.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation transformation) {
    	// On API 16 and later the child is invalidated each time its transformation is requested.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    		child.invalidate();
    	
        final int childCenter = getCenterOfView(child);
        final int childWidth = child.getWidth();
        int rotationAngle = 0;

        // Resets the transformation and marks it as matrix-only, so alpha is left unchanged.
        transformation.clear();
        transformation.setTransformationType(Transformation.TYPE_MATRIX);
        
        if (childCenter == mCoveflowCenter) {
            transformChildView(child, transformation, 0);
        } else {
        	rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
        	
            if (Math.abs(rotationAngle) > mMaxRotationAngle) {
                rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
            }
            transformChildView(child, transformation, rotationAngle);
        }
        return true;
    }
    
    
    /**
     * mCoveflowCenter is refreshed only here, so it is 0 until the first size change, and padding
     * changes take effect only on a later resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	mCoveflowCenter = getCenterOfCoverflow();
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
	 * @return the mMaxRotationAngle
	 */
	public int getMaxRotationAngle() {
		return mMaxRotationAngle;
	}

	/**
	 * @param mMaxRotationAngle the mMaxRotationAngle to set
	 */
	public void setMaxRotationAngle(int mMaxRotationAngle) {
		this.mMaxRotationAngle = mMaxRotationAngle;
	}

	/**
	 * @return the mMaxZoom
	 */
	public int getMaxZoom() {
		return mMaxZoom;
	}

	/**
	 * @param mMaxZoom the mMaxZoom to set
	 */
	public void setMaxZoom(int mMaxZoom) {
		this.mMaxZoom = mMaxZoom;
	}

	/**
	 * @return the mUseReflectionImage
	 */
	public boolean isUseReflectionImage() {
		return mUseReflectionImage;
	}

	/**
	 * @param pUseReflectionImage the mUseReflectionImage to set
	 */
	public void setUseReflectionImage(boolean pUseReflectionImage) {
		this.mUseReflectionImage = pUseReflectionImage;
	}

	/**
	 * @return the mImageReflectionGap
	 */
	public float getImageReflectionGap() {
		return mImageReflectionGap;
	}
	
	//----------------------------------------------------------设置指定大小和相关设定---------------------------------------------
	
	//设置View的宽度
	private float mViewWidth = 0.0F;
	
	//设置View的高度
	private float mViewHeight = 0.0F;
	
	public float getItemViewWidth(){
		return mViewWidth;
	}

	public void setItemViewWidth(float pViewWidth) {
		this.mViewWidth = pViewWidth;
	}
	
	public float getItemViewHeight() {
		return mViewHeight;
	}

	public void setItemViewHeight(float pViewHeight) {
		this.mViewHeight = pViewHeight;
	}
	
	/**
	 * @param imageReflectionGap the mImageReflectionGap to set
	 */
	public void setImageReflectionGap(float imageReflectionGap) {
		this.mImageReflectionGap = imageReflectionGap;
	}

	/**
	 * @return the mImageReflectionRatio
	 */
	public float getImageReflectionRatio() {
		return mImageReflectionRatio;
	}

	/**
	 * @param pImageReflectionRatio the mImageReflectionRatio to set
	 */
	public void setImageReflectionRatio(float pImageReflectionRatio) {
		// Only ratios above 1 are rejected; 1.0 and any smaller value are stored.
		if(pImageReflectionRatio > 1.0F){
			throw new IllegalArgumentException("Reflection ratio must less or equals to 1.");
		}else{
			this.mImageReflectionRatio = pImageReflectionRatio;
		}
		
	}

	//-----------------------------------------------------------设置适配器---------------------------------------------------------
	@Override
	public void setAdapter(SpinnerAdapter adapter){
		// A null adapter goes straight to the gallery; any other adapter must extend
		// AbstractCoverflowAdapter, or a ClassCastException is thrown. Settings are copied only at
		// this point, so setter calls made later do not reach an adapter that is already set.
		if(null != adapter){
			if(adapter instanceof AbstractCoverflowAdapter){
				final AbstractCoverflowAdapter coverflowAdapter = (AbstractCoverflowAdapter) adapter;
				//设置宽
				coverflowAdapter.setItemWidth(mViewWidth);
				//设置高
				coverflowAdapter.setItemHeight(mViewHeight);
				//倒影设定
				if(mUseReflectionImage){
					// Item height grows to hold the reflection: a height of 200 with ratio 0.2
					// becomes 240.
					coverflowAdapter.setItemHeight(mViewHeight * (mImageReflectionRatio + 1.0F));
					coverflowAdapter.setUseReflectionImage(true);
					coverflowAdapter.setReflectionGap(mImageReflectionGap);
					coverflowAdapter.setImageReflectionRatio(mImageReflectionRatio);
				}
			}else{
				throw new ClassCastException("Adapter type failed,should be sub-class of " + AbstractCoverflowAdapter.class.getName());
			}
		}
		super.setAdapter(adapter);
	}
}
