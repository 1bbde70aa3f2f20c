/*
 * Builds a cover-flow carousel of drawables with a row of dot indicators beneath it, all sized as
 * fractions of the display width scaled by ratioSize. getCoverFlowView inflates the layout and
 * attaches an adapter that reads the shared contentBanners array. It fills that array from the
 * given drawables, adds one dot per banner and selects the middle item. Selection changes from the
 * CoverFlow recolour the dots through changeActiveCoverFlowItem, and clicks are passed by position
 * to the registered OnBannerItemClickListener. The indicator row is one LinearLayout kept for the
 * life of the object and moved into each newly inflated view.
 */
package com.drateto.securities.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drateto.securities.R;

public class CoverFlowBanner
{
    /**
     * Scale factor applied to banner width, cover-flow height, zoom and reflection gap; it stays
     * 0.8 unless the three-argument constructor supplies another value.
     */
    private double ratioSize = 0.8d;

    private Activity activity = null;

    /**
     * Filled by getCoverFlowView; while it is null the adapter reports zero items and binds
     * nothing, and clicks are not forwarded.
     */
    private Banner[] contentBanners = null;
    private Drawable[] bannerList = null;
    private OnBannerItemClickListener onItemClickListener = null;

    /**
     * Created once in the constructor and reused, so getCoverFlowView must detach it from any
     * earlier parent before adding it, because a view can have only one parent.
     */
    private LinearLayout mPageIndicators;

    public CoverFlowBanner(Activity activity, Drawable[] object)
    {
        this(activity, object, 0.8d);
    }

    public CoverFlowBanner(Activity activity, Drawable[] object, double ratioSize)
    {
        this.activity = activity;
        this.bannerList = object;
        this.ratioSize = ratioSize;

        mPageIndicators = new LinearLayout(activity);
        mPageIndicators.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mPageIndicators.setOrientation(LinearLayout.HORIZONTAL);
        mPageIndicators.setGravity(Gravity.CENTER);
    }

    /**
     * Per-item holder pairing a drawable with its position and the ImageView it was last bound to,
     * so resume can push the drawable into that view again.
     */
    private class Banner
    {
        public int index;

        public String contentUrl;
        public Drawable imageDrawable;
        public ImageView viewHolder;

        public void create(Drawable imageDrawable, int index)
        {
            this.index = index;
            this.imageDrawable = imageDrawable;
        }

        public void destroy()
        {

        }

        public void deleteImages(Context context)
        {
            imageDrawable = null;
        }

        public void loadDrawable(Context context)
        {

        }

        /**
         * Has no effect until bindItemView has stored an ImageView in viewHolder; getCoverFlowView
         * calls it right after create, before any binding.
         */
        public void resume(Context context)
        {
            if (viewHolder != null)
            {
                viewHolder.setImageDrawable(imageDrawable);
            }
        }
    }

    private class ViewItemAdapter extends ResourcesAdapter
    {
        private int mBannerWidth;
        private int mBannerHeight;

        public ViewItemAdapter(Context context)
        {
            super(context);

            Display display = CoverFlowBanner.this.activity.getWindowManager().getDefaultDisplay();
            mBannerWidth = display.getWidth();
            mBannerHeight = display.getHeight();

            // Width is display width times ratioSize times 0.6, and height follows from width at
            // 8:5. For example, 1080 px with ratio 0.8 gives 864, then 518 after truncating 518.4,
            // and a height of 518 * 5 / 8 = 323.
            mBannerWidth = (int) (mBannerWidth * CoverFlowBanner.this.ratioSize);
            mBannerWidth = (int) (mBannerWidth * 0.6);

            mBannerHeight = mBannerWidth * 5 / 8;
        }

        @Override
        protected void bindItemView(View view, int position)
        {
            if (CoverFlowBanner.this.contentBanners == null)
            {
                return;
            }

            // The position indexes contentBanners directly, so it must stay below getCount, which
            // returns that array's length.
            Banner banner = contentBanners[position];
            if (banner != null && banner.imageDrawable != null)
            {
                ImageView imageView = (ImageView) view.findViewById(R.id.item_imageview);
                imageView.setImageDrawable(banner.imageDrawable);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mBannerWidth, mBannerHeight);
                imageView.setLayoutParams(param);

                // Remembers the bound view so a later resume on this banner updates the same
                // ImageView.
                banner.viewHolder = imageView;
            }
        }

        @Override
        public int getCount()
        {
            if (CoverFlowBanner.this.contentBanners != null)
            {
                return CoverFlowBanner.this.contentBanners.length;
            }

            return 0;
        }
    }

    public View getCoverFlowView(Drawable[] objects)
    {
        // Inflated with no parent; the caller attaches the returned layout.
        LinearLayout temp = (LinearLayout) LinearLayout.inflate(activity, R.layout.cover_flow_banner, null);
        CoverFlow coverFlow = (CoverFlow) temp.findViewById(R.id.coverflow);

        // Here is height of coverflow, so the view item of children must have same height
        int minimumHeight = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.47 * ratioSize);
        // For example, a 1080 px wide display with ratio 0.8 gives 1080 * 0.47 * 0.8 = 406.08,
        // truncated to 406.
        coverFlow.setMinimumHeight(minimumHeight);

        ViewItemAdapter adapter = new ViewItemAdapter(activity);
        adapter.setResources(R.layout.login_coverflow_template);

        coverFlow.setAdapter(adapter);

        // Both values scale with ratioSize; with 0.8 the zoom is -80 and the gap is 8.
        coverFlow.setMaxZoom((int) (-100 * ratioSize));

        coverFlow.setImageReflectionGap((int) (10 * ratioSize));

        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Clicks are forwarded only once getCoverFlowView has filled contentBanners.
                if (contentBanners != null)
                {
                    onItemClickListener.onClick(position);
                }
            }
        });

        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The dot at the same index as the selected item is highlighted, and all others
                // are reset.
                changeActiveCoverFlowItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Replaces the banners from any earlier call. The adapter reads this field when counting
        // and binding, so it has to be filled before notifyDataSetChanged.
        this.contentBanners = new Banner[objects.length];

        for (int i = 0; i < objects.length; i++)
        {
            Banner banner = new Banner();
            banner.create(objects[i], i);
            banner.resume(activity);
            this.contentBanners[i] = banner;
        }

        // Must run after contentBanners is filled, because it takes the dot count from that
        // array's length.
        createPageIndicatior(activity);

        int requestSelected = 0;
        if (this.contentBanners.length > 0)
        {
            // Picks the middle item, or the lower middle for even counts: 5 items give 4 / 2 = 2,
            // and 4 items give 3 / 2 = 1.5, which becomes 1. An empty array keeps 0.
            requestSelected = (int) ((double) (this.contentBanners.length - 1) / 2);
        }

        // select the middle item and notify the adapter for update
        coverFlow.setSelection(requestSelected);
        // Notifying after the array is filled makes the CoverFlow query the new count and bind the
        // images.
        adapter.notifyDataSetChanged();

        temp.setOrientation(LinearLayout.VERTICAL);
        temp.setGravity(Gravity.AXIS_PULL_AFTER);

        if (mPageIndicators.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) mPageIndicators.getParent()).removeView(mPageIndicators);
        }
        temp.addView(mPageIndicators);

        return temp;
    }

    // 動態產生指標圖
    private void createPageIndicatior(Context context)
    {
        // Clears the old dots so that repeated calls do not stack extra indicators.
        mPageIndicators.removeAllViews();

        if (contentBanners != null)
        {
            // calculate sizes of indicator
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Each dot is a tenth of a third of the display width; on a 1080 px display that is
            // 360 * 0.1 = 36 px, with 36 * 0.4 = 14 px of margin on each side.
            int size = (int) ((display.getWidth() / 3) * 0.1); // indicator與螢幕等比例大小

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            int margin = (int) (size * 0.4);
            params.setMargins(margin, 0, margin, 0);

            for (int i = 0; i < contentBanners.length; ++i)
            {
                ImageView indicator = new ImageView(context);
                // Every dot starts gray, and the highlight appears only when the selection
                // listener reports a position.
                indicator.setBackgroundResource(R.drawable.cover_flow_oval_gray_a8a8a8);
                mPageIndicators.addView(indicator, params);
            }
        }
    }

    // 根據CoverFlow選取項目改變指標圖
    private void changeActiveCoverFlowItem(int pos)
    {
        // A position at or beyond the dot count leaves every dot gray.
        int indicatorNum = mPageIndicators.getChildCount();
        for (int i = 0; i < indicatorNum; ++i)
        {
            ImageView indicator = (ImageView) mPageIndicators.getChildAt(i);
            if (i == pos)
            {
                indicator.setBackgroundResource(R.drawable.cover_flow_oval_lightgray);
            }
            else
            {
                indicator.setBackgroundResource(R.drawable.cover_flow_oval_gray_a8a8a8);
            }
        }
    }

    /**
     * The listener receives the clicked position, which is the index into the drawable array given
     * to getCoverFlowView.
     */
    public void setOnBannerItemClickListener(OnBannerItemClickListener listener)
    {
        this.onItemClickListener = listener;
    }

    public static interface OnBannerItemClickListener
    {
        public void onClick(int position);
    }
}
