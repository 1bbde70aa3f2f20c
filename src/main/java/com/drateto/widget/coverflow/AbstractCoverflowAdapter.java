package com.drateto.widget.coverflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base adapter that CoverFlow requires: CoverFlow.setAdapter rejects any other adapter type and
 * copies its item size and reflection settings into this one.
 */
public abstract class AbstractCoverflowAdapter extends BaseAdapter {
	
	private float mItemWidth = 0;
	private float mItemHeight = 0;
	
	private boolean useReflectionImage = false;
	
	private float mReflectionGap = 10; 
	
	private float mImageReflectionRatio = 0.5f;

	public AbstractCoverflowAdapter(Context c) {	
		
	}
	
	public float getImageReflectionRatio() {
		return mImageReflectionRatio;
	}
	
	/**
	 * Always returns 0 here; subclasses override it to report per-position visibility.
	 */
	public int isImageVisibile(int position){
		return 0;
	}

	/**
	 * Returns a newly built view, not a data item. Each call runs createItemView and then
	 * initView, and getView uses this to create views.
	 */
	public Object getItem(int position) {
		View v = createItemView(position);
		initView(v, position);
		
		return v;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public float getItemHeight(){
		return mItemHeight;
	}
	
	public float getItemWidth() {
		return mItemWidth;
	}

	public float getReflectionGap() {
		return mReflectionGap;
	}
	
	/**
	 * A view is built only when there is no recycled one, but updateView runs on every call.
	 * Per-position content therefore belongs in updateView, because a recycled view keeps what
	 * initView gave another position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (View) getItem(position);
		}
		updateView(convertView, position);
		
		return convertView;
	}

	public boolean isUseReflectionImage() {
		return useReflectionImage;
	}
	
	/**
	 * Only the upper bound is checked, so zero and negative ratios are accepted.
	 */
	public void setImageReflectionRatio(float pReflectionRatio) {
		if(pReflectionRatio > 1) {
			throw new IllegalArgumentException("Reflection ratio must less or equals to 1.");
		}
		this.mImageReflectionRatio = pReflectionRatio;
	}
	
	public void setItemHeight(float mItemHeight) {
		this.mItemHeight = mItemHeight;
	}

	public void setItemWidth(float pItemWidth) {
		this.mItemWidth = pItemWidth;
	}
	
	/**
	 * Set the gap between the original item and it's reflection item. 
	 * <p>
	 * If not set this value, the gap is 10.
	 * @param mReflectionGap the mReflectionGap to set
	 */
	public void setReflectionGap(float mReflectionGap) {
		this.mReflectionGap = mReflectionGap;
	}

	/**
	 * Indicate that the item view will be use reflection image and display.
	 * 
	 * @param useReflectionImage the useReflectionImage to set
	 */
	public void setUseReflectionImage(boolean useReflectionImage) {
		this.useReflectionImage = useReflectionImage;
	}

	/**
	 * Create item view for this position.
	 * <p>
	 * <code>getView()</code> or <code>getItem()</code> methods will invoke this method
	 * for create item view.</p>
	 * <p>
	 * <strong>After invoked this method, <strong>{@link #initView(View, int)}</strong>
	 * method will called to initialize the view. If you don't need any initialize
	 * action, just do not override <code>initView()</code> method.</p>
	 */
	protected abstract View createItemView(int position);

	/**
	 * Update view content for this position.
	 * <p>
	 * <strong>This method will called only once for each position defined</strong>
	 */
	protected void initView(View v, int position) {
		//Do nothing!!!
	}

	/**
	 * Update view content for this position.
	 */
	protected void updateView(View v, int position) {
		// Do nothing!!!
	}
}
