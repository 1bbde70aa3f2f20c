/*
 * Keeps a ViewPager of menu views in step with previous and next arrow images. Next, Previous and
 * setindex move the shared pagerIndex and request that page, while onPageSelected, called by the
 * pager on this listener, copies the selected position back and shows each arrow only where a page
 * exists in its direction.
 */
package com.drateto.trade.widget.slidemenu;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class SlideMenuChangeListener implements ViewPager.OnPageChangeListener{
    /**
     * Starts at page 0; onPageSelected overwrites it with the pager's selected position, so Next
     * and Previous step from the last selection.
     */
    private int pagerIndex = 0;
    private ArrayList<View> menuViews = null;
    public ImageView imagePrevious = null;
    public ImageView imageNext = null;
    private ViewPager viewPager = null;
    View.OnClickListener nextClickListener = null;
    View.OnClickListener previousClickListener = null;

    public SlideMenuChangeListener(ArrayList<View> menuViews, ViewPager viewPager, ImageView imagePrevious, ImageView imageNext){
        this.menuViews = menuViews;
        this.imagePrevious = imagePrevious;
        this.imageNext = imageNext;

        this.viewPager = viewPager;

        pagerIndex = 0;
        // At page 0 only the next arrow can apply, and only when a second page exists; the
        // previous arrow keeps whatever visibility the caller gave it.
        if (this.menuViews.size() > 1) {
            this.imageNext.setVisibility(View.VISIBLE);
        } else {
            this.imageNext.setVisibility(View.INVISIBLE);
        }
    }

    public void Next(){
        pagerIndex++;
        viewPager.setCurrentItem(pagerIndex);
    }

    public void Previous(){
        pagerIndex--;
        viewPager.setCurrentItem(pagerIndex);
    }

    public int getcount(){
        return menuViews.size();
    }

    public int getindex(){
        return pagerIndex;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // With three menu views max is 2, so position 0 shows only next, position 1 shows both
        // arrows and position 2 shows only previous.
        int max = menuViews.size()-1;
        pagerIndex = position;

        if (pagerIndex >= 0 && pagerIndex < max) {
            imageNext.setVisibility(View.VISIBLE);
        } else {
            imageNext.setVisibility(View.INVISIBLE);
        }
        if (pagerIndex > 0 && pagerIndex <= max) {
            imagePrevious.setVisibility(View.VISIBLE);
        } else {
            imagePrevious.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * A click on the arrow runs only this listener; the pager moves only if the listener itself
     * calls Next.
     */
    public void setNextListener(View.OnClickListener listener){
        nextClickListener = listener;
        imageNext.setOnClickListener(listener);
    }

    public void setPreviouListener(View.OnClickListener listener){
        previousClickListener = listener;
        imagePrevious.setOnClickListener(listener);
    }

    public void setindex(int index){
        pagerIndex = index;
        viewPager.setCurrentItem(index);
    }

    class ImageNextOnclickListener implements View.OnClickListener{

        /**
         * Must be assigned before any click, since onClick calls Next on it directly.
         */
        SlideMenuChangeListener menuListener;

        @Override
        public void onClick(View view) {
            menuListener.Next();
        }
    }

    class ImagePreviousOnclickListener implements View.OnClickListener{

        SlideMenuChangeListener menuListener;

        @Override
        public void onClick(View view) {
            menuListener.Previous();
        }
    }

}
