/*
 * Shows a list of stock items in a full-size popup that slides in from the left over a container
 * and slides back out when its description header is tapped. A caller must pass the item list to
 * setSortItemData before slideInStockStatusView, because generateView reads its size; setTopHeight
 * sets the popup's vertical offset. generateView builds the popup content around an
 * ExpandableListView. Its adapter produces one group row per item, with no children, and binds a
 * name, a code, status labels and a K-bar chart into views cached in a ViewHolder. All sizes come
 * from scale, a quarter of the screen width in pixels, which the constructor computes.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.TextFitTextView;

import java.util.ArrayList;

public class StockTagView {
	/**
	 * Caches the views of one group row so that reusing convertView skips the findViewById
	 * lookups. It is stored as the row's tag.
	 */
	public static class ViewHolder {
        public LinearLayout descriptionLL;
        public String idCode;
        public TextView idCodeTV;
        public boolean isFraction;
        public TextFitTextView mSUB1;
        public TextFitTextView mSUB0;
        public View mColumnError;
        public LinearLayout mSUB;
        public View[] mColumns;
        public InOutBar mSubInOutBar;
        public InOutBar mInOutBar;
        public View mUnderBlankInOut;
        public KBar mKBar;
        public RelativeLayout mViewKBar;
    }
	private Context context;
    /**
     * Group row height: two fifths of scale plus a third of that. For example, a 1080 px screen
     * gives scale 270 and 108 + 36 = 144 px.
     */
    private float listRowHeight;
    /**
     * A quarter of the screen width, the unit for text sizes, widths and heights throughout the
     * popup.
     */
    private float scale;
    private PopupWindow popup;
    private ViewGroup viewPageContainer;
    /**
     * Updated by the scroll listener to the first visible row position.
     */
    private int syncItemIndex = 0;
    private ArrayList<STKItem> StkItemData;
    /**
     * Y offset passed to showAtLocation, so the popup can start below a header area.
     */
    private int TopHeight = 0;
    
    /**
     * Finds the row's views and sizes them from scale. Name text is 20dip in up to 4 lines; code,
     * error and sub-name text are scale/5 px, for example 54 px when scale is 270.
     */
    private ViewHolder createViewHolder(View resultView, boolean isSub) {
        ViewHolder holder = new ViewHolder();
        holder.mColumns = new View[4];
        
        holder.mKBar = (KBar) resultView.findViewById(R.id.kbar);
        holder.mInOutBar = (InOutBar) resultView.findViewById(R.id.view_inoutbar);
        holder.mViewKBar = (RelativeLayout) resultView.findViewById(R.id.view_kbar);
        holder.mSUB = (LinearLayout) resultView.findViewById(R.id.text_view_sub);
        holder.mSUB0 = (TextFitTextView) resultView.findViewById(R.id.text_view_sub_0);
        holder.mSUB1 = (TextFitTextView) resultView.findViewById(R.id.text_view_sub_1);
        // The error column is stored as a plain View and cast to TextView wherever text is set.
        holder.mColumnError = (TextView) resultView.findViewById(R.id.text_view_0_0);
        holder.mColumns[0] = (TextFitTextView) resultView.findViewById(R.id.text_view_0);
        
        ((TextFitTextView)holder.mColumns[0]).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ((TextFitTextView)holder.mColumns[0]).setResize(false);
        ((TextFitTextView)holder.mColumns[0]).setMaxLines(4);
        holder.descriptionLL = (LinearLayout) resultView.findViewById(R.id.description_ll);
        holder.idCodeTV = (TextView) resultView.findViewById(R.id.stk_code_tv);

        holder.idCodeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale/5);
        ((TextView)holder.mColumnError).setTextSize(TypedValue.COMPLEX_UNIT_PX,  scale/5);
        ((TextFitTextView)holder.mColumns[0]).setTextSize(TypedValue.COMPLEX_UNIT_DIP,  20);
        ((TextView)holder.mSUB.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale/5);
        ((TextView)holder.mSUB.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale/5);

        // The K-bar container is a tenth of scale wide and the bar itself 2 px narrower. With
        // scale 270 that is 27 px and 25 px.
        holder.mViewKBar.setLayoutParams(new LinearLayout.LayoutParams((int) (scale/5/2), LinearLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams lbm = (RelativeLayout.LayoutParams) holder.mKBar.getLayoutParams();
        lbm.width = (int) (scale/5/2-2);
        holder.mKBar.setLayoutParams(lbm);
        // The in/out bar is a twentieth of scale tall, for example 13 px for scale 270 after the
        // int cast.
        holder.mInOutBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (scale/20)));
        return holder;
    }
    
    /**
     * Screen metrics are read once here, so scale and listRowHeight keep the values the screen had
     * at construction time.
     */
    public StockTagView(Activity activity, ViewGroup viewPageContainer) {
        context = activity;
        this.viewPageContainer = viewPageContainer;

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The pixel width goes through integer division before becoming a float, so a 1082 px
        // width also gives 270.
        scale = dm.widthPixels / 4;
        listRowHeight = (scale/5*2.0f+scale/5*2.0f/3);
    }
  
    /**
     * Builds a new content view on each slide-in: the header row with description, code and name
     * labels, then the expandable list. It needs StkItemData to be set.
     */
    private View generateView() {
        // The count is taken now for the delayed expand loop, so items added to the list later are
        // not expanded by it.
        final int itemCount = StkItemData.size();

        StatusViewAdapter statusViewAdapter = new StatusViewAdapter();
        statusViewAdapter.setItems(StkItemData);

        View v = LayoutInflater.from(context).inflate(R.layout.ui_finance_list_status_view, null);
        View mTitle = v.findViewById(R.id.status_view_title);
        // Header height is scale/2.5 and label text is scale/4. With scale 270 that is 108 px and
        // 67.5 px.
        mTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (scale/2.5f)));
        v.setBackgroundColor(0xff000000);
        ((TextView) v.findViewById(R.id.stk_description_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale/4f);
        ((TextView) v.findViewById(R.id.stk_description_tv)).setHeight((int) (scale/2.5f));
        ((TextView) v.findViewById(R.id.stk_code_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale/4f);
        ((TextView) v.findViewById(R.id.stk_code_tv)).setHeight((int) (scale/2.5f));
        ((TextView) v.findViewById(R.id.stk_name_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale/4f);
        ((TextView) v.findViewById(R.id.stk_name_tv)).setHeight((int) (scale/2.5f));

        ((TextView) v.findViewById(R.id.stk_description_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOutStockStatusView(viewPageContainer);
            }
        });
        
        // The list is only a display surface: clicks are disabled and the group indicator is
        // removed.
        final ExpandableListView expandList = (ExpandableListView) v.findViewById(R.id.status_expand_list);
        expandList.setClickable(false);
        expandList.setAdapter(statusViewAdapter);

        expandList.setGroupIndicator(null);
        expandList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                syncItemIndex = firstVisibleItem;
            }
        });

        // Expands every group on the UI thread once the list is attached. Groups have no children,
        // so expanding them adds no rows.
        expandList.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < itemCount; i++) {
                    expandList.expandGroup(i);
                }
            }
        });

        return v;
    }

    /**
     * Expandable-list adapter with one group per item and no children. Every child method returns
     * an empty value, and the rows are group views.
     */
    private class StatusViewAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> mItems;
        /**
         * Keeps a reference to the caller's list, not a copy, so changing that list changes what
         * getGroupCount and getGroupView return.
         */
        public void setItems(ArrayList<STKItem> mItems) {
            this.mItems = mItems;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return mItems.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Reuses convertView and its ViewHolder when one is given; otherwise it inflates a row at
         * listRowHeight and caches a new holder. Every visible field is then rebound, so a reused
         * row shows nothing from its previous item.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final STKItem stkItem = mItems.get(groupPosition);

            // Description labels are rebuilt for the current item each time a row is bound, so a
            // reused view shows the labels of its new item.
            if (convertView == null) {
                convertView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ui_finance_list_status_view_group_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) listRowHeight));

                holder = createViewHolder(convertView, false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.descriptionLL.removeAllViews();
            getDescription(mItems.get(groupPosition), holder.descriptionLL);

            holder.idCode = stkItem.code;
            holder.idCodeTV.setText(stkItem.code);

            // Without a second name the single name column is shown. Otherwise the two sub labels
            // show name2[0] and name2[1], so name2 must then have at least two entries.
            if (stkItem.name2 == null) {
                ((TextFitTextView) holder.mColumns[0]).setVisibility(View.VISIBLE);
                ((TextFitTextView) holder.mColumns[0]).setText(stkItem.name);
                holder.mSUB0.setVisibility(View.GONE);
                holder.mSUB1.setVisibility(View.GONE);
            } else {
                ((TextFitTextView) holder.mColumns[0]).setVisibility(View.GONE);
                holder.mSUB0.setVisibility(View.VISIBLE);
                holder.mSUB0.setText(stkItem.name2[0]);
                holder.mSUB1.setVisibility(View.VISIBLE);
                holder.mSUB1.setText(stkItem.name2[1]);
            }
            setupKbar(holder, stkItem);
            setupInOutBar(holder, stkItem);
            return convertView;
        }

        /**
         * Adds one yellow label per status flag that is set, bit 0x80 first and then bit 0x08. For
         * example, status "136" (0x88) gives both labels, "8" gives only the second and "0" gives
         * none.
         */
        private void getDescription(STKItem item, LinearLayout descriptionLL) {
        	// productStatus must be a decimal integer string; anything else makes Integer.parseInt
        	// throw NumberFormatException while the row is bound.
        	int bit = Integer.parseInt(item.productStatus);
        	TextView tmp_cash;
            if ((bit & 0x80) > 0) {
            	tmp_cash = new TextView(context);
            	tmp_cash.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            	tmp_cash.setTextColor(0xffffff00);
            	tmp_cash.setGravity(Gravity.CENTER);
            	tmp_cash.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale/5);
            	tmp_cash.setText(" 可現沖 ");
                descriptionLL.addView(tmp_cash);
            }
            if ((bit & 0x08) > 0) {
            	tmp_cash = new TextView(context);
            	tmp_cash.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            	tmp_cash.setTextColor(0xffffff00);
            	tmp_cash.setGravity(Gravity.CENTER);
            	tmp_cash.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale/5);
            	tmp_cash.setText(" 延後收盤 ");
                descriptionLL.addView(tmp_cash);
            }
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
    
	/**
	 * Must be called before slideInStockStatusView, since generateView reads this list's size
	 * right away.
	 */
	public void setSortItemData(ArrayList<STKItem> stkItem) {
		StkItemData = stkItem;
	}
	
    public void setTopHeight(int height) {
        this.TopHeight = height;
    }

    /**
     * Creates a new popup with new content on each call and plays a 600 ms slide from 0.697 of the
     * container width left of its origin to 0. For a 1000 px container the slide starts at -697
     * px.
     */
    public void slideInStockStatusView() {
    	View v = generateView();
        final TranslateAnimation slideR = new TranslateAnimation(0 - (float) viewPageContainer.getWidth() * 0.697f, 0, 0, 0);
        slideR.setDuration(600);
        
        // The popup matches the container's current size, so the container must already be laid
        // out; otherwise both sizes are 0.
        popup = new PopupWindow(context);
        popup.setHeight(viewPageContainer.getHeight());
        popup.setWidth(viewPageContainer.getWidth());
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Focusable so the popup receives input while it is shown.
        popup.setFocusable(true);
        popup.setContentView(v);
        
        // Anchored to the left edge and pushed down by TopHeight.
        popup.showAtLocation(viewPageContainer, Gravity.LEFT, 0, TopHeight);
        v.startAnimation(slideR);
    }

    /**
     * Reverse of the slide-in. Only after the 600 ms animation ends is the popup dismissed, so the
     * content stays visible while it moves. It relies on popup having been created by
     * slideInStockStatusView.
     */
    private void slideOutStockStatusView(final ViewGroup container) {
        final TranslateAnimation slideR = new TranslateAnimation(0, 0 - (float) container.getWidth() * 0.697f, 0, 0);
        slideR.setDuration(600);
        slideR.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                popup.dismiss();
            }
        });
        popup.getContentView().startAnimation(slideR);
    }
    
    /**
     * Always shows the K-bar. The up and down limit prices are passed only when MarketType reports
     * that the item has them; otherwise "0" is passed for both.
     */
    private void setupKbar(ViewHolder viewHolder, STKItem stkItem) {
        viewHolder.mViewKBar.setVisibility(View.VISIBLE);
         
        if(MarketType.hasUpAndDownPrice(stkItem)){
        	viewHolder.mKBar.setData(stkItem.open, stkItem.deal, stkItem.hi, stkItem.low, stkItem.yClose, stkItem.upPrice, stkItem.downPrice);

        } else {
        	viewHolder.mKBar.setData(stkItem.open, stkItem.deal, stkItem.hi, stkItem.low, stkItem.yClose, "0", "0");
        }
    }

    /**
     * The in/out bar is hidden for every row, so only the K-bar chart is displayed.
     */
    private void setupInOutBar(ViewHolder viewHolder, STKItem stkItem) {    
        viewHolder.mInOutBar.setVisibility(View.GONE);
    }
}
