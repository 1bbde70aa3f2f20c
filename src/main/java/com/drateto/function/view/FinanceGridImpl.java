/*
 * Shows a stock watch list as a two-column grid of price cells inside a ViewPager, with one
 * RecyclerView page per entry of groupCodes. setStockData copies the incoming items into stockData
 * and appends a blank item that fills the footer slot. refreshView and initViewAfterData then hand
 * stockData to the current page's RecycleAdapter, which copies it again and binds each cell's
 * colors, prices and markers. Once isUpdate is set, updateStockItem merges single live updates
 * into one cell. Swiping to another page reports ACTION_GROUP_CHANGE through financeEvent,
 * deferred until the pager is idle, while changeGroup moves the pager without that query. The
 * first visible position is kept in scrollYPos and, while ResetY is set, restored on the next
 * refreshView; saveData and initData carry both across instance state.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drateto.function.R;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.network.Logger;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.GraphView;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * Pages are built by ViewPagerAdapter and found again through the tag it sets. Every method that
 * touches the grid first looks up the current page's RecyclerView and either skips its work or
 * retries when that page is not built yet.
 */
public class FinanceGridImpl extends BaseFinanceImpl {

    /**
     * UI
     */
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Status bar height in pixels, subtracted from the screen height in initData.
     */
    private int statusHeight;
    /**
     * Screen height minus action bar, toolbar and status bar; the vertical space the grid is sized
     * to fill.
     */
    private int listViewHeight;
    /**
     * Height in pixels forced onto every stock cell's layout params in onCreateViewHolder.
     */
    private int itemHeight;
    /**
     * Row count used for the number of vertical gaps in the itemHeight formula; the formula's
     * divisor is a literal 5.
     */
    private int itemCount = 5;
    /**
     * Last scroll state reported by the pager. onPageSelected uses it to tell a switch that has
     * already settled from a swipe that is still moving.
     */
    private int viewPagerState=0;
    /**
     * Gap in pixels between cells and around the grid, applied by DefaultItemDecoration.
     */
    private int margin;
    /**
     * Inset of a cell's title and body inside its root view, so the root's frame color shows as a
     * border this many pixels thick.
     */
    private int frameMargin;
    /**
     * Set when a page is selected while the pager is still moving; onPageScrollStateChanged
     * consumes it at idle and sends the deferred query.
     */
    private boolean isPageChange=false;
    /**
     * True once the current page has been filled from stockData. It is cleared on page selection,
     * so updateStockItem ignores updates until the new group's data is shown.
     */
    private boolean isUpdate=false;
    /**
     * Set by changeGroup to swallow exactly one group-change query. Both listener paths check and
     * clear it.
     */
    private boolean noQuery=false;


    /**
     * 客製化顏色屬性
     **/
    private final int defaultFrameColor = 0xFF464D4F;

    /**
     * Frame colors painted on a cell's root for up ("+" or "*"), down ("-" or "/") and unchanged
     * ("=") flags; defaultFrameColor covers no flag or an unknown flag.
     */
    private final int redFrameColor = 0xFF812823;
    private final int greenFrameColor = 0xFF0C4603;
    private final int yellowFrameColor = 0xFF6D4E00;

    /**
     * Title and body backgrounds used unless a "*" or "/" flag fills them with a strong red or
     * green.
     */
    private final int defaultTitleColor = 0xFF292B2D;
    private final int defaultBodyColor = 0xFF111416;


    /**
     * Adapter position to restore, or the last position read by get_position or exit; it includes
     * the ad slot when ads are enabled.
     */
    private int scrollYPos = 0;
    /**
     * Pending-restore flag. While it is true, the next refreshView scrolls to scrollYPos and then
     * clears both fields.
     */
    private boolean ResetY = false;

    /**
     * Page index chosen in createView or changeGroup; it is only recorded here and is not read
     * back to move the pager.
     */
    private int currentPage = 0;


    /**
     * Text sizes derived from screen-width ratios in initData and reapplied to each cell on every
     * bind.
     */
    private float text_size_stock_name;
    private float text_size_stock_code;
    private float text_size_stock_status;
    private float text_size_stock_price;
    private float text_size_stock_change_price;
    private float text_size_stock_range;
    private float text_size_stock_error;
    private float text_size_stock_delay;
    /**
     * Radius given to each cell's change-status GraphView.
     */
    private float size_stock_change_status;

    /**
     * List the grid shows. After setStockData runs it always ends with one blank STKItem that
     * stands in the footer position.
     */
    private ArrayList<STKItem> stockData;
    private float size_stock_status_line_spacing;

    /**
     * Used as a set of stock codes, each mapped to true. Each entry makes onBindViewHolder play
     * the delay-tag animation once for that code, and the entry is then removed.
     */
    private Bundle delayItem;

    /**
     * 多元件使用 判斷類型使用
     */
    private int VIEW_TYPE_NORMAL = 1;
    /**
     * Cell kinds returned by getItemViewType. The ad appears only at position 0 and only with
     * googleAdEnabled; the footer is always the last position.
     */
    private int VIEW_TYPE_AD = 2;
    private int VIEW_TYPE_FOOTER = 3;

    /**
     * data updating processing
     */
    private final int HANDLER_DELAY_QUERY = 1;

    /**
     * True when setStockData recorded at least one delayed item; the footer then shows the delay
     * message.
     */
    private boolean Delay_Source = false;

    @Override
    public void ImplonCreateView() {

    }

    @Override
    public void ImplonResume() {

    }

    @Override
    public void ImplonStop() {

    }

    /**
     * Returning false leaves every key event unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

	/**
	 * Accepts live updates from here on and rebinds the whole current page. A pending scroll
	 * restore runs once here, before the notify; both restore fields are then reset, so later
	 * refreshes keep the user's position.
	 */
	@Override
	public void refreshView(boolean canCleardata) {
		isUpdate=true;
		RecyclerView rv = (RecyclerView) viewPagerAdapter.getCurrentItem(viewPager);
		if (rv != null) {
            RecycleAdapter adapter = (RecycleAdapter)rv.getAdapter();
            adapter.setStockData(stockData);
            if (ResetY) {
            	rv.getLayoutManager().scrollToPosition(scrollYPos);
            	scrollYPos = 0;
            	ResetY = false;
            }
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only stores the position. initData turns a positive stored value into a pending restore when
	 * there is no saved state.
	 */
	@Override
	public void set_position(int position) {
		scrollYPos = position;
	}

	/**
	 * Rebuilds the delayItem set from stockData, so the delay tag animates again on the next bind
	 * of each delayed cell. Only custom lists take part.
	 */
	@Override
	public void clearAnimationFlag() {
		if(delayItem == null)
        	delayItem = new Bundle();
        else
            delayItem.clear();

        if (stockData != null) {
        	for(int i=0; i<stockData.size();i++) {
        		if(customList && CommonInfo.isDelayItem(stockData.get(i))) {
        			delayItem.putBoolean(stockData.get(i).code, true);
        			// Resets each delayed item's shown flag along with its set entry.
        			stockData.get(i).isDelayTagShown = false;
				}
			}
        }
	}

	/**
	 * Reads the first fully visible adapter position into scrollYPos and returns it.
	 */
	@Override
	public int get_position() {
		RecyclerView rv = (RecyclerView) viewPagerAdapter.getCurrentItem(viewPager);
		// If the page is not built, rv is null and the resulting exception yields 0. If no cell is
		// fully visible, the layout manager returns -1, which passes through unchanged.
		try {
			scrollYPos = ((GridLayoutManager) rv.getLayoutManager())
					.findFirstCompletelyVisibleItemPosition();
		} catch (Exception e) {
			scrollYPos = 0;
		}
		return scrollYPos;
	}

	/**
	 * Saves the scroll position and marks it for restore by the next refreshView. It then detaches
	 * the page listener, which createView attaches again.
	 */
	@Override
	public void exit() {
		RecyclerView rv = (RecyclerView) viewPagerAdapter.getCurrentItem(viewPager);
		try {
			scrollYPos = ((GridLayoutManager) rv.getLayoutManager())
					.findFirstCompletelyVisibleItemPosition();
		} catch (Exception e) {
		}
		ResetY = true;
		viewPager.removeOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void setAlertData(Bundle data) {

	}

	@Override
	public void switchDelay(boolean isShown) {

	}

	@Override
	public void updateAlertItem(Bundle data) {

	}

	/**
	 * Computes the layout sizes and text sizes from screen metrics, then decides whether a scroll
	 * restore is pending.
	 */
	@Override
    public void initData(Activity activity, Bundle savedInstanceState) {
        super.initData(activity, savedInstanceState);

        statusHeight = UICalculator.getStatusBarHeight(activity);
        // Example: a screen 1920 px high with a 150 px action bar, a 120 px toolbar and a 75 px
        // status bar gives a grid height of 1575 px.
        listViewHeight = (int) UICalculator.getHeight(activity) - activity.getResources().getDimensionPixelSize(R.dimen.actionbar_height) - activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height) - statusHeight;

        margin = (int) UICalculator.getRatioWidth(activity, 4);
        frameMargin = (int) UICalculator.getRatioWidth(activity, 1);

        // A ratio can round down to 0 on narrow screens; the floor of 1 keeps a visible frame
        // border.
        if (frameMargin < 1) {
            frameMargin = 1;
        }

        // Example: listViewHeight 1500 and margin 10 give (1500 − 6×10)/5 = 288 px. Five rows of
        // cells plus six vertical gaps then fill the grid height.
        itemHeight=(listViewHeight-(itemCount+1)*margin)/5;

        text_size_stock_name = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_code = UICalculator.getRatioWidth(activity, 13);
        text_size_stock_status = UICalculator.getRatioWidth(activity, 12);
        text_size_stock_price =  UICalculator.getRatioWidth(activity, 32);
        text_size_stock_change_price = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_range = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_error = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_delay = UICalculator.getRatioWidth(activity, 17);
        size_stock_change_status = UICalculator.getRatioWidth(activity, 5);
        size_stock_status_line_spacing = UICalculator.getRatioWidth(activity, 2);

        
        // Without saved state, a position set earlier through set_position becomes a pending
        // restore. With saved state, both values come back under the keys written by saveData.
        if(savedInstanceState ==null) {
	        if(scrollYPos>0) {
	        	ResetY = true;
	        }else {
	        	scrollYPos = 0;
	        	ResetY = false;
	        }
        }else {
        	scrollYPos = savedInstanceState.getInt("scrollYPos");
        	ResetY = savedInstanceState.getBoolean("ResetY");
        }

    }

	/**
	 * Builds the pager with one page per group code, picks the start page, and only then attaches
	 * the page listener.
	 */
	@Override
	public void createView(ViewGroup container) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_finance_list_manager_grid, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.finance_list_manager_viewpager);
        viewPagerAdapter = new ViewPagerAdapter(activity);
        viewPagerAdapter.setCount(groupCodes == null ? 0 : groupCodes.length);
        viewPager.setAdapter(viewPagerAdapter);

        // The loop picks the start page; with no groupCodes it never runs and currentPage keeps
        // its value.
        for(int i=0;groupCodes != null && i<groupCodes.length;i++) {
            if(myStockList) {
            	int myStockIndex = findMyStockIndex();
            	// For the own-stock list, the index from findMyStockIndex is used, or the last
            	// page when it returns -1; the loop stops on its first pass.
            	currentPage = myStockIndex == -1 ? groupCodes.length -1 : myStockIndex;
            	break;
            } else if (extraGroupList) {
                // For the extra group list, this is one past the last group index, and ViewPager
                // clamps it to the last page.
                currentPage = groupCodes.length;
                break;
            } else if (!TextUtils.isEmpty(gid) && gid.equals(groupCodes[i])) {
            	currentPage = i;
            }
        }

        // The start page is set before the listener is added, so the initial selection sends no
        // group-change query.
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * onPageSelected can fire while the pager is still settling. In that case the query
     * (ACTION_GROUP_CHANGE) is postponed until the scroll state returns to idle, so one swipe sends
     * one request.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Sends the query deferred by onPageSelected once the pager comes to rest on the selected
        // page, so one swipe produces one request.
        @Override
        public void onPageScrollStateChanged(int state) {
            viewPagerState = state;

			if(viewPagerState == ViewPager.SCROLL_STATE_IDLE && isPageChange) {
                isPageChange = false;

                if(financeEvent != null) {
                    if (noQuery) {
                        noQuery = false;
                        return;
                    }

                    // Keeps any stored scroll position from being applied to the newly selected
                    // group's list.
                    ResetY = false;
                    Bundle bundle = new Bundle();
                    bundle.putInt("PagePosition", viewPager.getCurrentItem());
                    financeEvent.doEvent(FinanceEventImpl.ACTION_GROUP_CHANGE, bundle, null);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Drops live updates until the new page is filled, then either queries at once when the
        // pager is already idle or leaves the query to onPageScrollStateChanged.
        @Override
        public void onPageSelected(int position) {
        	isUpdate = false;
            isPageChange = true;

            if (viewPagerState == ViewPager.SCROLL_STATE_IDLE) {
                isPageChange = false;
                if (financeEvent != null) {
                    if (noQuery) {
                        noQuery = false;
                        return;
                    }
                    // Only this immediate path skips the query for the own-stock and extra-group
                    // lists; the deferred path does not check them.
                    if (myStockList || extraGroupList) {
                    	return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("PagePosition", position);
                    financeEvent.doEvent(FinanceEventImpl.ACTION_GROUP_CHANGE, bundle, null);
                }
            }
        }
    };

    /**
     * Refreshes the current page from stockData when it receives HANDLER_DELAY_QUERY. Any other
     * message is left unhandled by returning false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != HANDLER_DELAY_QUERY) {
                return false;
            }
            RecyclerView rv = (RecyclerView) viewPagerAdapter.getCurrentItem(viewPager);
            if (rv != null) {
                RecycleAdapter adapter = (RecycleAdapter) rv.getAdapter();
                adapter.setStockData(stockData);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * Writes the two scroll-restore values that initData reads back under the same keys.
     */
    @Override
    public void saveData(Bundle savedInstanceState){
    	savedInstanceState.putInt("scrollYPos", scrollYPos);
        savedInstanceState.putBoolean("ResetY", ResetY);
    }

    @Override
    public void querySmallDiagram(ArrayList<STKItem> stockData){

    }

    /**
     * Moves the pager to a group without sending a group-change query. noQuery is set only when
     * the page really changes, because ViewPager fires onPageSelected only on a change; a flag set
     * for an unchanged page would swallow the next swipe's query.
     */
    @Override
    public boolean changeGroup(int groupIndex) {
        noQuery = viewPager.getCurrentItem() != groupIndex;
        currentPage = groupIndex;
        viewPager.setCurrentItem(groupIndex);
        return true;
    }

    /**
     * Records the page index only; the pager is not moved.
     */
    public void setCurrentPage(int page) {
        if (page != currentPage) {
            currentPage = page;
        }
    }

	@Override
	public void setPullheaderclose() {

	}

    @Override
    public void clearDiagramData() {

    }

    /**
     * Fills the current page from stockData and enables live updates.
     */
    @Override
    public void initViewAfterData() {
		isUpdate = true;
        RecyclerView rv = (RecyclerView) viewPagerAdapter.getCurrentItem(viewPager);
        if (rv != null) {
            RecycleAdapter adapter = (RecycleAdapter)rv.getAdapter();
            adapter.setStockData(stockData);
            adapter.notifyDataSetChanged();
        } else {
            // The page's RecyclerView may not be attached yet right after creation, so the fill is
            // retried once after 500 ms and only logged if the page is still missing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView rv = (RecyclerView) viewPagerAdapter.getCurrentItem(viewPager);
                    if (rv != null) {
                        RecycleAdapter adapter = (RecycleAdapter)rv.getAdapter();
                        adapter.setStockData(stockData);
                        adapter.notifyDataSetChanged();
                    } else {
                        Logger.L("RecyclerView still null");
                    }
                }
            }, 500);
        }
    }

    /**
     * Replaces stockData with copies of the given items and rebuilds the delay set and
     * Delay_Source. A null list yields a list holding only the footer placeholder.
     */
    @Override
	public void setStockData(ArrayList<STKItem> stkItems) {
		if(delayItem== null)
			delayItem = new Bundle();
		else
			delayItem.clear();
		if (stkItems != null) {
			ArrayList<STKItem> stockData = new ArrayList<>();
			STKItem stkItem = null;
			for (int i = 0; i < stkItems.size(); i++) {
                stkItem = stkItems.get(i);
                // Each entry is a new STKItem filled by STKItemUtility.copyItem, so the list held
                // here is separate from the caller's list.
                STKItem Item = new STKItem();
                STKItemUtility.copyItem(Item,stkItem);
                stockData.add(Item);
                if(customList && CommonInfo.isDelayItem(stkItem)) {
        			delayItem.putBoolean(stkItem.code, true);
        		}
			}
            // The blank item takes the footer slot, because getItemCount uses the data size and
            // the last position is the footer. Example: 6 stocks give 7 entries, with the footer
            // at position 6, or at position 7 when the ad is shown.
            stockData.add(new STKItem());
			this.stockData = stockData;
		} else {
            ArrayList<STKItem> stockData = new ArrayList<>();
            stockData.add(new STKItem());
			this.stockData = stockData;
		}

		// The footer's delay message follows whether any delayed item was found in this data set.
		if(delayItem.size() > 0) {
			Delay_Source = true;
		}else {
			Delay_Source = false;
		}
	}

    /**
     * Merges one live update into stockData and redraws only that cell.
     */
    @Override
    public void updateStockItem(int position, STKItem stkItem, boolean resetData) {

    	// Updates are applied only after the current page has been filled, so updates arriving
    	// during a group switch are dropped.
    	if(isUpdate) {
            RecyclerView rv = (RecyclerView) viewPagerAdapter.getCurrentItem(viewPager);

            if(rv == null) return;

            RecycleAdapter adapter = (RecycleAdapter) rv.getAdapter();
            if(stockData != null) {
                // position indexes stockData directly, without the ad offset.
                STKItem ori = stockData.get(position);

                // An update whose position now holds a different stock code is ignored rather than
                // written into the wrong cell.
                if(!ori.code.equals(stkItem.code)) return;

                STKItemUtility.updateItem(ori, stkItem);

                stockData.set(position, ori);

                // Converts the list index to an adapter position, past the ad at position 0.
                if(googleAdEnabled) {
                    position++;
                }

                // The adapter copies the whole list again, but only the one changed cell is
                // rebound.
                adapter.setStockData(stockData);
                adapter.notifyItemChanged(position);
            }
    	}
	}

    /**
     * Creates one grid page per group code; every page gets its own RecyclerView and
     * RecycleAdapter.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        /**
         * Page count, set from groupCodes in createView.
         */
        private int page;

        private Context context;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return page;
        }

        public void setCount(int page) {
            this.page = page;
        }

        /**
         * instantiateItem returns the page view itself, so identity is the match test.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Builds a two-column grid page and registers it under a tag derived from its index.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            Logger.L("FinanceGridImpl->ViewPagerAdapter::instantiateItem(" + position + ")");
            RecyclerView ret = new RecyclerView(context);
            ret.setBackgroundColor(0xFF000000);
            ret.setHasFixedSize(true);
            final RecycleAdapter adapter = new RecycleAdapter(activity);
            GridLayoutManager manager = new GridLayoutManager(activity, 2);
            // The ad at position 0 and the footer each span both columns; stock cells take one
            // column each.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (googleAdEnabled && position == 0) || adapter.getItemViewType(position) == VIEW_TYPE_FOOTER ? 2 : 1;
                }
            });
            ret.setLayoutManager(manager);
            // Item ids equal positions, as returned by getItemId.
            adapter.setHasStableIds(true);
            ret.addItemDecoration(new DefaultItemDecoration());
            // With no item animator, notifyItemChanged redraws a cell in place instead of
            // crossfading the old and new views.
            ret.setItemAnimator(null);
            ret.setAdapter(adapter);
            // This tag is what getCurrentItem looks up, so it must stay in step with that format.
            ret.setTag("RecyclerView#" + position);
            container.addView(ret, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            ret.addOnChildAttachStateChangeListener(
                    new RecyclerView.OnChildAttachStateChangeListener() {

                        @Override
                        public void onChildViewAttachedToWindow(View view) {
                        }

                        // A cell scrolled off screen has its running delay-tag animation stopped
                        // and the tag hidden, so a recycled view does not carry an animation into
                        // another stock.
                        @Override
                        public void onChildViewDetachedFromWindow(View view) {
                        	DratetoTextView stockDelay = (DratetoTextView)view.findViewById(R.id.item_finance_grid_delay);
                        	if(stockDelay!=null && stockDelay.getAnimation() != null) {
                        		stockDelay.setVisibility(View.INVISIBLE);
                    			stockDelay.clearAnimation();
                        	}
                        }
                    });
            return ret;
        }

        /**
         * Returns null when the current page has not been instantiated yet.
         */
        public View getCurrentItem(ViewPager container) {
            return container.findViewWithTag("RecyclerView#" + container.getCurrentItem());
        }

    }

    /**
     * Binds one grid page. Its data is a private copy of the list given to setStockData.
     */
    private class RecycleAdapter extends RecyclerView.Adapter<ViewHolder> {

        private Context context;

        public RecycleAdapter(Context context) {
            this.context = context;
        }

        private ArrayList<STKItem> data;

        /**
         * Adds one slot for the ad when ads are enabled. With null data that leaves one slot (the
         * ad) or none.
         */
        @Override
        public int getItemCount() {
            if (googleAdEnabled) {
                return data == null ? 1 : data.size() + 1;
            }
            return data == null ? 0 : data.size();
        }

        /**
         * Example with ads and 5 data entries: the count is 6, position 0 is the ad, positions 1–4
         * are stocks, and position 5 is the footer. The ad check comes first, so a one-slot list
         * shows only the ad.
         */
        @Override
        public int getItemViewType(int position) {
            if (googleAdEnabled && position == 0) {
                return VIEW_TYPE_AD;
            }
            // 最後一行
            if (position == getItemCount() - 1) {
                return VIEW_TYPE_FOOTER;
            }
            return VIEW_TYPE_NORMAL;
        }

        /**
         * Ad cells get a banner whose unit id is read from the config properties. Footers are
         * inflated from diagram_footer. Stock cells are forced to itemHeight.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_AD) {
                AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_LIST_MANAGER_ID"));
                return new ViewHolder(context, adView, viewType);
            } else if (viewType == VIEW_TYPE_FOOTER) {
                View footer = LayoutInflater.from(activity).inflate(R.layout.diagram_footer, parent, false);
                return new ViewHolder(activity, footer, viewType);
            } else {
                View item = LayoutInflater.from(activity).inflate(R.layout.item_finance_grid, parent, false);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();
                params.height = itemHeight;
                ViewHolder holder = new ViewHolder(context, item, viewType);
                item.setBackgroundColor(0xFF464D4F);
                return holder;
            }
        }

        /**
         * Each item is copied through STKItemUtility.copyItem into a new list; null clears the
         * data.
         */
        public void setStockData(ArrayList<STKItem> data) {
            if (data != null) {
                ArrayList<STKItem> stockData = new ArrayList<>();
                STKItem stkItem = null;
                for (int i = 0; i < data.size(); i++) {
                    stkItem = new STKItem();
                    STKItemUtility.copyItem(stkItem,data.get(i));
                    stockData.add(stkItem);
                }
                this.data = stockData;
            } else this.data = null;
        }

        /**
         * Binds an ad, the footer, or a stock cell, depending on the position's view type.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_AD) {
                // A new ad request is sent on bind only while no load is in progress.
                if (!holder.adView.isLoading()) {
                    holder.adView.loadAd(adRequest);
                }
            } else if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
                // The footer shows the delay message only when the current data set contains
                // delayed items.
                if(Delay_Source) {
        			holder.delay_source.setVisibility(View.VISIBLE);
        		}else {
        			holder.delay_source.setVisibility(View.GONE);
        		}
            } else {
            	holder.stockBody.setContentDescription("SelfGrid" + position);
            	
                // Subtracts the ad offset so the position indexes the data list.
                STKItem item = googleAdEnabled ? data.get(position - 1) : data.get(position);
                holder.stockCode.setText(item.code);
                
                if(item.name!=null) {
                    // For market types "11", "12" and "13" the code is shown in place of the name;
                    // a null name also falls back to the code.
                    if(item.marketType!=null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13"))) {
                        holder.stockName.setText(item.code);
                    }else {
                    	holder.stockName.setText(item.name);
                    }
                }else {
                    holder.stockName.setText(item.code);
                }
                
                holder.stockName.setTextSize(text_size_stock_name);
                holder.stockCode.setTextSize(text_size_stock_code);
                holder.stockPrice.setTextSize(text_size_stock_price);
                holder.stockChangePrice.setTextSize(text_size_stock_change_price);
                holder.stockRange.setTextSize(text_size_stock_range);
                holder.stockError.setTextSize(text_size_stock_error);
                holder.stockDelay.setTextSize(text_size_stock_delay);
                
                // For delayed items in a custom list, a running delay animation is left alone and
                // an ended one is cleared. The tag is hidden otherwise; the animation itself is
                // started further down from delayItem.
                if(customList && CommonInfo.isDelayItem(item)) {
                	if(holder.stockDelay.getAnimation()!=null) {
                		if(holder.stockDelay.getAnimation().hasEnded()){
	            			holder.stockDelay.setVisibility(View.INVISIBLE);
	            			holder.stockDelay.clearAnimation();
	            		}
                	}else {
	            		holder.stockDelay.setVisibility(View.INVISIBLE);
                	}
                }else{
                	holder.stockDelay.setVisibility(View.INVISIBLE);
                	holder.stockDelay.clearAnimation();
                }  
                // A null error means a normal quote cell. Otherwise only the error text is shown.
                if (item.error == null) {
                    holder.stockName.setVisibility(View.VISIBLE);
                    holder.stockError.setVisibility(View.INVISIBLE);
                    holder.stockPrice.setVisibility(View.VISIBLE);
                    holder.stockChangeStatus.setVisibility(View.VISIBLE);
                    holder.stockRange.setVisibility(View.VISIBLE);
                    holder.stockChangePrice.setVisibility(View.VISIBLE);
                    int stockNameColorMode = 0xFFE1E1E1;
                    int changeColor = 0xFFFF0000;
                    boolean isLawItem = false;
                    // The base name color depends on market type "05" or "04", using the skin
                    // colors A16 and Z06.
                    if(item.marketType!=null){
                        if(item.marketType.equals("05")){
                        	stockNameColorMode = SkinUtility.getColor(SkinKey.A16);
                        }else if(item.marketType.equals("04")){
                            stockNameColorMode = SkinUtility.getColor(SkinKey.Z06);
                        }
                    }
                    
                    // A non-"0" classes value, or bit 0x20 or 0x40 set in productStatus, paints
                    // the name red and marks the item. For a marked item, the title is not filled
                    // under a "*" or "/" flag.
                    if(item.classes != null && !item.classes.equals("0")){
                    	isLawItem = true;
                    	stockNameColorMode = 0xFFFF0000;
                    }else{
                        if (item.productStatus != null && item.productStatus.length() > 0) {
                            try {
                                // A productStatus that does not parse as a long is ignored, and
                                // the name keeps its market-type color.
                                long productStatus = Long.parseLong(item.productStatus);
                                if ((productStatus & 0x20) > 0 || (productStatus & 0x40) > 0) {
                                    isLawItem = true;
                                    stockNameColorMode = 0xFFFF0000;
                                } else if((productStatus & 0x400) > 0) {

                                    // When only bit 0x400 is set, the name turns yellow unless
                                    // CommonInfo.isNewLaw is on.
                                    if (!CommonInfo.isNewLaw) {
                                        stockNameColorMode = 0XFFFFFF00;
                                    } else {
                                        stockNameColorMode = 0xFFE1E1E1;
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }

                    }   
                    holder.stockName.setTextColor(stockNameColorMode);
                    // The change price view is given the item and a key that selects how it
                    // renders.
                    holder.stockChangePrice.setSTKItem(item);
                    holder.stockChangePrice.setStkItemKey("UPDN_PRICE_LAND_GRID");
                    // The up/down flag selects the triangle or circle marker, the frame color, and
                    // whether the title and body are filled. It also sets changeColor: red by
                    // default, green for down, amber for "=", and white when there is no flag or
                    // an unknown flag.
                    if (item.upDnFlag == null) {
                        holder.stockChangeStatus.setVisibility(View.INVISIBLE);
                        changeColor = 0xFFFFFFFF;
                        holder.stockChangePrice.setText("--");
                        holder.stockRange.setText("--");
                        holder.root.setBackgroundColor(defaultFrameColor);
                        holder.stockTitle.setBackgroundColor(defaultTitleColor);
                        holder.stockBody.setBackgroundColor(defaultBodyColor);
                    } else if (item.upDnFlag.equals("+") || item.upDnFlag.equals("*")) {
                        holder.stockChangeStatus.setVisibility(View.VISIBLE);
                        holder.stockChangeStatus.setType(GraphView.TYPE_TRIANGLE);
                        holder.stockChangeStatus.setDirection(GraphView.DIRECTION_TRIANGLE_UP);
                        holder.stockChangePrice.setText(FinanceFormat.formatPrice(item.marketType, item.upDnPrice));
                        holder.stockRange.setText(item.range);
                        holder.root.setBackgroundColor(redFrameColor);
                        // "*" fills the body dark red and, unless the item is marked, the title
                        // bright red.
                        if (item.upDnFlag.equals("*")) {
                        	if(isLawItem){
                        		holder.stockTitle.setBackgroundColor(defaultTitleColor);
                        	}else {
                        		holder.stockTitle.setBackgroundColor(0xFFAF0000);
                        	}
                            holder.stockBody.setBackgroundColor(0xFF7B0000);
                        }else {
                        	holder.stockTitle.setBackgroundColor(defaultTitleColor);
                            holder.stockBody.setBackgroundColor(defaultBodyColor);
                        }
                    } else if (item.upDnFlag.equals("-") || item.upDnFlag.equals("/")) {
                        changeColor = 0xFF00FF00;
                        holder.stockChangeStatus.setType(GraphView.TYPE_TRIANGLE);
                        holder.stockChangeStatus.setVisibility(View.VISIBLE);
                        holder.stockChangeStatus.setDirection(GraphView.DIRECTION_TRIANGLE_DOWN);
                        holder.stockChangePrice.setText(FinanceFormat.formatPrice(item.marketType, item.upDnPrice));
                        holder.stockRange.setText(item.range);
                        holder.root.setBackgroundColor(greenFrameColor);
                        // "/" fills the body dark green and, unless the item is marked, the title
                        // bright green.
                        if (item.upDnFlag.equals("/")) {
                        	if(isLawItem){
                        		holder.stockTitle.setBackgroundColor(defaultTitleColor);
                        	}else {
                        		holder.stockTitle.setBackgroundColor(0xFF008400);
                        	}
                        	holder.stockBody.setBackgroundColor(0xFF005900);
                        }else {
                        	holder.stockTitle.setBackgroundColor(defaultTitleColor);
                        	holder.stockBody.setBackgroundColor(defaultBodyColor);
                        }
                    } else if (item.upDnFlag.equals("=")) {
                        changeColor = 0xFFFFB600;
                        holder.stockChangeStatus.setType(GraphView.TYPE_CIRCLE);
                        holder.stockChangeStatus.setVisibility(View.VISIBLE);
                        holder.stockChangePrice.setText("--");
                        holder.stockRange.setText("--");
                        holder.root.setBackgroundColor(yellowFrameColor);
                        holder.stockTitle.setBackgroundColor(defaultTitleColor);
                        holder.stockBody.setBackgroundColor(defaultBodyColor);
                    } else {
                        holder.stockChangeStatus.setVisibility(View.INVISIBLE);
                        changeColor = 0xFFFFFFFF;
                        holder.stockChangePrice.setText("--");
                        holder.stockRange.setText("--");
                        holder.root.setBackgroundColor(defaultFrameColor);
                        holder.stockTitle.setBackgroundColor(defaultTitleColor);
                        holder.stockBody.setBackgroundColor(defaultBodyColor);
                    }

                    // The deal is formatted only to decide the colors; the price view shows the
                    // raw item.deal.
                    String deal = FinanceFormat.formatPrice(item.marketType, item.deal);

                    // Without a deal, the marker and change texts turn white whatever the flag.
                    // Example: flag "+" with no deal gives white text instead of red.
                    if (deal == null || deal.equals("--")) {
                        changeColor = 0xFFFFFFFF;
                        holder.stockChangeStatus.setColor(changeColor);
                        holder.stockChangePrice.setTextColor(changeColor);
                        holder.stockRange.setTextColor(changeColor);
                    }else {
                        if(item.upDnFlag != null) {
                            // On the red or green filled bodies of "*" and "/", the change values
                            // are drawn white.
                            if(item.upDnFlag.equals("*") || item.upDnFlag.equals("/")) {
                                changeColor = 0xFFFFFFFF;
                                holder.stockChangeStatus.setColor(changeColor);
                                holder.stockChangePrice.setTextColor(changeColor);
                                holder.stockRange.setTextColor(changeColor);
                            }else {
                                holder.stockChangeStatus.setColor(changeColor);
                                holder.stockChangePrice.setTextColor(changeColor);
                                holder.stockRange.setTextColor(changeColor);
                            }
                        }else {
                            holder.stockChangeStatus.setColor(changeColor);
                            holder.stockChangePrice.setTextColor(changeColor);
                            holder.stockRange.setTextColor(changeColor);
                        }
					}

                    holder.stockPrice.setSTKItem(item);
                    holder.stockPrice.setStkItemKey("DEAL_LAND_GRID");
                    holder.stockPrice.setText(item.deal);
                    holder.stockVoice.setVisibility(View.INVISIBLE);

                    // Status labels, the K-bar and the day-trade icon are set by
                    // FinanceListUtility from the item.
                    FinanceListUtility.setkBar_Daytrade(activity, item, holder.stockStatus, holder.mKBar, holder.daytrade_icon);
                } else {
                    holder.stockName.setVisibility(View.INVISIBLE);
                    holder.stockError.setVisibility(View.VISIBLE);
                    holder.root.setBackgroundColor(defaultFrameColor);
                    holder.stockTitle.setBackgroundColor(defaultTitleColor);
                    holder.stockBody.setBackgroundColor(defaultBodyColor);
                    holder.stockPrice.setVisibility(View.INVISIBLE);
                    holder.stockChangePrice.setVisibility(View.INVISIBLE);
                    holder.stockChangeStatus.setVisibility(View.INVISIBLE);
                    holder.stockRange.setVisibility(View.INVISIBLE);
                    holder.stockVoice.setVisibility(View.INVISIBLE);
                    holder.stockStatus.setVisibility(View.INVISIBLE);
                    holder.mKBar.setVisibility(View.INVISIBLE);
                    holder.daytrade_icon.setVisibility(View.INVISIBLE);
                    holder.stockError.setText(item.error);
                }
                // The voice icon appears only when sound play is enabled, the list is custom, and
                // TTSManager has an entry for this group and code. The icon's image follows
                // CommonInfo.isSoundPlayOn.
                if (CommonInfo.isOpenSoundPlay) {
                    if (customList) {
                        if (TTSManager.isExistItem(context, gid, item.code)) {
                            holder.stockVoice.setVisibility(View.VISIBLE);
                            holder.stockVoice.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
                        } else holder.stockVoice.setVisibility(View.INVISIBLE);
                    } else holder.stockVoice.setVisibility(View.INVISIBLE);
                } else holder.stockVoice.setVisibility(View.INVISIBLE);

                holder.stockName.invalidate();
                holder.stockCode.invalidate();
                holder.stockPrice.invalidate();
                holder.stockChangePrice.invalidate();
                holder.stockRange.invalidate();
                holder.stockChangeStatus.invalidate();
                holder.stockError.invalidate();
                holder.daytrade_icon.invalidate();
                holder.mKBar.invalidate();
                // The underline stays hidden unless the push animation below shows it.
                holder.underLine.setVisibility(View.INVISIBLE);
                boolean isPush = false;
                // The "DEAL" push flag is removed as it is read, so the underline animation runs
                // once per pushed deal and not on every rebind.
                if (item.pushFlag != null) {
                    if (item.pushFlag.containsKey("DEAL")) {
                        item.pushFlag.remove("DEAL");
                        isPush = true;
                    }
                }
                if (isPush) {
                    Utility.doPushAnimation(context, holder.underLine, R.anim.push_fade_in_out);
                }
                // Each delayed code's animation plays once; the entry is removed until
                // clearAnimationFlag or setStockData adds it back.
                if(delayItem != null && delayItem.containsKey(item.code)){
                	delayItem.remove(item.code);
                	holder.stockDelay.clearAnimation();
                	Utility.doPushAnimationV2(context, holder.stockDelay, R.anim.push_fade_in_out_v2);
                }
            }
        }

        /**
         * Positions serve as stable ids, matching setHasStableIds in instantiateItem.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Holds the views of one cell. For ad and footer cells only adView or delay_source is set, and
     * every other field stays null.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        private View root;
        private View stockTitle;
        private DratetoTextView stockName;
        private DratetoTextView stockCode;
        private LinearLayout stockStatus;
        private DratetoTextView stockPrice;
        private GraphView stockChangeStatus;
        private DratetoTextView stockChangePrice;
        private DratetoTextView stockRange;
        private ImageView stockVoice;
        private View underLine;
        private View stockBody;
        private DratetoTextView stockError;
        private DratetoTextView stockDelay;
        private TextView delay_source;
        private ImageView daytrade_icon;
        private KBar mKBar;
        private AdView adView;

        public ViewHolder(Context context,View root, int viewType) {
            super(root);
            // A holder takes the ad form only when ads are enabled as well as the view type being
            // the ad type.
            if (googleAdEnabled && viewType == VIEW_TYPE_AD) {
                adView = (AdView) root;
            } else if (viewType == VIEW_TYPE_FOOTER) {
                root.findViewById(R.id.notification_patent_layout).setBackgroundColor(Color.TRANSPARENT);
                root.findViewById(R.id.notification_patent_text).setVisibility(View.GONE);
                TextView hint = (TextView) root.findViewById(R.id.hint_message);
                hint.setText(CommonUtility.getMessageProperties(activity).getProperty("SWIPE_HINT", ""));
                hint.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(activity, 12));
                
                delay_source = (TextView) root.findViewById(R.id.delay_message);
				delay_source.setBackgroundColor(Color.TRANSPARENT);
				delay_source.setText(CommonUtility.getMessageProperties(activity).getProperty("DELAY_MESSAGE", ""));
				delay_source.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(activity, 12));
            }else{
            	
            	// Both the root and the body forward clicks and long clicks to this holder.
            	this.root = root;
                this.root.setOnClickListener(this);
                this.root.setOnLongClickListener(this);

                stockTitle = root.findViewById(R.id.item_finance_grid_title);
                stockName = (DratetoTextView) root.findViewById(R.id.item_finance_grid_stock_name);
                stockCode = (DratetoTextView) root.findViewById(R.id.item_finance_grid_stock_code);
                stockStatus = (LinearLayout) root.findViewById(R.id.item_finance_grid_stock_status);
                stockPrice = (DratetoTextView) root.findViewById(R.id.item_finance_grid_stock_price);
                stockChangeStatus = (GraphView) root.findViewById(R.id.item_finance_grid_stock_change_status);
                stockChangePrice = (DratetoTextView) root.findViewById(R.id.item_finance_grid_stock_change_price);
                stockRange = (DratetoTextView) root.findViewById(R.id.item_finance_grid_stock_range);
                stockVoice = (ImageView) root.findViewById(R.id.item_finance_grid_stock_voice);
                underLine = root.findViewById(R.id.item_finance_grid_under_line);
                stockBody = root.findViewById(R.id.item_finance_grid_body);
                stockError = (DratetoTextView) root.findViewById(R.id.item_finance_grid_error);
                stockDelay = (DratetoTextView) root.findViewById(R.id.item_finance_grid_delay);
                daytrade_icon = root.findViewById(R.id.daytrade_icon);
                daytrade_icon.getLayoutParams().width = daytrade_icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 10);
                mKBar = root.findViewById(R.id.view_kbar);

                stockBody.setOnClickListener(this);
                stockBody.setOnLongClickListener(this);


                // Title and body are inset by frameMargin on their outer edges, so the root's
                // frame color shows around them as the cell border.
                MarginLayoutParams titleParams = (MarginLayoutParams) stockTitle.getLayoutParams();
                titleParams.setMargins(frameMargin, frameMargin, frameMargin, 0);
                stockTitle.setLayoutParams(titleParams);

                MarginLayoutParams delayParams = (MarginLayoutParams) stockDelay.getLayoutParams();
                delayParams.setMargins(0, frameMargin, frameMargin, 0);
                stockDelay.setLayoutParams(delayParams);
                
                MarginLayoutParams bodyParams = (MarginLayoutParams) stockBody.getLayoutParams();
                bodyParams.setMargins(frameMargin, 0 , frameMargin, frameMargin);
                stockBody.setLayoutParams(bodyParams);

                // The error text sits five frame margins in from each side.
                MarginLayoutParams errorParams = (MarginLayoutParams) stockError.getLayoutParams();
                errorParams.setMargins(frameMargin * 5, 0, frameMargin * 5, frameMargin);
                stockError.setLayoutParams(errorParams);

                stockTitle.setBackgroundColor(defaultTitleColor);   
                stockBody.setBackgroundColor(defaultBodyColor);

                // Default colors and alignment, which onBindViewHolder then overrides per quote.
                stockName.setTextColor(0xFFE1E1E1);
                stockName.setGravity(Gravity.LEFT);
                stockCode.setTextColor(0xFFA3AEB2);
                stockPrice.setGravity(Gravity.CENTER);
                stockRange.setGravity(Gravity.LEFT);
                stockChangeStatus.setRadius(size_stock_change_status);
                stockError.setText(CommonUtility.getMessageProperties(context).getProperty("ERROR_ITEM", "無此商品或停止交易"));
                stockError.setTextColor(0xFFFF0000);
                stockError.setGravity(Gravity.CENTER);
                stockDelay.setTextColor(0xFFFF6200);
                stockDelay.setText(CommonUtility.getMessageProperties(context).getProperty("DELAY_TEXT2", "延遲15分鐘"));
                stockError.setTextColor(0xFFFF0000);
                stockError.setGravity(Gravity.CENTER);
            	
            }
        }

        /**
         * Reports a tap on a stock cell through financeEvent.
         */
        @Override
        public void onClick(View v) {
            if (financeEvent != null) {
                Bundle bundle = new Bundle();
                // Subtracts the ad slot so ItemPosition indexes the stock list rather than the
                // adapter.
                bundle.putInt("ItemPosition", googleAdEnabled ? getLayoutPosition() - 1 : getLayoutPosition());
                financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_CLICK, bundle, null);
            }
        }

		/**
		 * Records the scroll position through get_position before reporting the long press, with
		 * the cell's voice icon passed as the event's view.
		 */
		@Override
        public boolean onLongClick(View v) {
        	if (financeEvent != null) {
                get_position();
                Bundle bundle = new Bundle();
                bundle.putInt("ItemPosition", googleAdEnabled ? getLayoutPosition() - 1 : getLayoutPosition());
                financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_LONG_CLICK, bundle, stockVoice);
                return true;
            }
            return false;
        }
    }

    /**
     * Passes each animation call straight to DefaultItemAnimator unchanged.
     */
    private class CustomItemAnimator extends DefaultItemAnimator {

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
            return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
        }

        @Override
        public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            return super.animateMove(holder, fromX, fromY, toX, toY);
        }

        @Override
        public boolean animateAdd(RecyclerView.ViewHolder holder) {
            return super.animateAdd(holder);
        }

        @Override
        public boolean animateRemove(RecyclerView.ViewHolder holder) {
            return super.animateRemove(holder);
        }
    }

    /**
     * Spaces grid cells by margin: equal gaps at both outer edges and between the two columns, a
     * top gap on every row, and a bottom gap only on the last row.
     */
    private class DefaultItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * These kinds are local to the decoration; its VIEW_TYPE_AD hides the outer field of the
         * same name inside this class.
         */
        private final int VIEW_TYPE_RIGHT = 0;
        private final int VIEW_TYPE_LEFT = 1;
        private final int VIEW_TYPE_LAST_RIGHT = 2;
        private final int VIEW_TYPE_LAST_LEFT = 3;
        private final int VIEW_TYPE_AD = 4;

        private DefaultItemDecoration() {
        }

        /**
         * Sorts a position into left or right column, last row or not, or the ad.
         */
        private int getViewType(int current, int count) {
            if (googleAdEnabled) {
                if (current == 0) {
                    return VIEW_TYPE_AD;
                }
                // With the ad spanning row 0, odd positions start a row (left column) and even
                // positions end it.
                if (current % 2 == 1) { // LEFT
                    return current == count - 1 || current == count - 2 ? VIEW_TYPE_LAST_LEFT : VIEW_TYPE_LEFT;
                } else { // RIGHT
                    return current == count - 1 ? VIEW_TYPE_LAST_RIGHT : VIEW_TYPE_RIGHT;
                }
            }
            // Example without ads and count 6 (five stocks plus the footer): positions 0 and 2 are
            // LEFT, 1 and 3 are RIGHT, 4 is LAST_LEFT as count−2, and the footer at 5 is
            // LAST_RIGHT.
            if (current % 2 == 0) { // LEFT
                return current == count - 1 || current == count - 2 ? VIEW_TYPE_LAST_LEFT : VIEW_TYPE_LEFT;
            } else { // RIGHT
                return current == count - 1 ? VIEW_TYPE_LAST_RIGHT : VIEW_TYPE_RIGHT;
            }
        }

        /**
         * Maps the position's kind to offsets. A left cell carries margin on both sides and a
         * right cell on its right only, so the gap between the columns is one margin.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int count = parent.getAdapter().getItemCount();
            int current = parent.getChildAdapterPosition(view);
            int viewType = getViewType(current, count);
            switch (viewType) {
                case VIEW_TYPE_RIGHT:
                    outRect.set(0, margin, margin, 0);
                    break;
                case VIEW_TYPE_LEFT:
                    outRect.set(margin, margin, margin, 0);
                    break;
                case VIEW_TYPE_LAST_RIGHT:
                    outRect.set(0, margin, margin, margin);
                    break;
                case VIEW_TYPE_LAST_LEFT:
                    outRect.set(margin, margin, margin, margin);
                    break;
                // The ad gets no offsets and sits flush with the page edges.
                case VIEW_TYPE_AD:
                    outRect.set(0, 0, 0, 0);
                    break;
            }
        }

    }
}
