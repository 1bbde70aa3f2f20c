/*
 * Shows a scrolling list of news rows, each a name/value pair drawn as a date line and a content
 * line, and can slot a native content ad into every sixth row. Text size comes from one of three
 * sources: a zoom offset changed in steps of 2 and stored under NEWS_FONT_SIZE, a stage from 1 to
 * 5 kept in shared preferences, or pixel sizes scaled to the screen width. Size changes reach the
 * list through handler message 8, which rebinds every row. The scroll position is captured
 * whenever scrolling stops, kept in the saved instance state, and restored before the first draw.
 * In composite mode, gesture detectors turn single taps into the onItemClick hook and double taps
 * into window-change notifications or calls to the parent fragment's onActivityResult.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoRecyclerView;

import java.util.List;

import org.apache.http.NameValuePair;

public class NewsList extends BaseFragment
{
    protected View zoomInButton, zoomOutButton;
    protected ImageButton toTopButton;
    /**
     * Read from config with defaults 10 and -10; the zoom listeners disable a button only on exact
     * equality, so bounds must be reachable from the stored offset in steps of 2.
     */
    protected int zoomMax, zoomMin;
    protected RelativeLayout progressBar;
    protected RelativeLayout viewNotSupport;
    /**
     * Base sizes in dip; the shown size adds an offset, e.g. a zoom of 4 gives date 20 and content
     * 22.
     */
    private final int TEXT_SIZE_DATE = 16;// 預設日期文字大小
    private final int TEXT_SIZE_CONTENT = 18;// 預設內容文字大小
    /**
     * Zoom offset in dip added to both base sizes; it falls back to 0 when loading or parsing the
     * stored value throws.
     */
    private int mZoomSize = 0;

    public static int NEWSID_RESULT_CODE = 101;
    public static final String NEWS_ID = "NEWS_ID";
    public static final String TYPE_STK = "STK", TYPE_MB = "MB", TYPE_NEWS = "NEWS";

    protected String functionCode;

    private DratetoRecyclerView listview;
    protected NewsListAdapter adapter;

    /**
     * Adapter position of the top row and that row's top pixel offset, both updated only when
     * scrolling goes idle, then saved and restored as a pair.
     */
    protected int firstVisiblePosition = 0;
    private int mListviewY = 0;
    private View rootView;
    /**
     * adEnabled changes both the row count and the position-to-item mapping, so it must not change
     * while rows are shown without notifying the adapter; useRatioTextSize switches to pixel sizes
     * scaled by screen width.
     */
    protected boolean adEnabled, useRatioTextSize = false, simpleMode;
    /**
     * Stage 1..5, default 3; multi-window rows add 2*stage-4 dip, so stage 1 gives -2, stage 3
     * gives 0 and stage 5 gives +6.
     */
    protected int textSizeStage = 3;
    private TextView textNewsList;
    /**
     * When 0 or more at the first pre-draw, the restore drops the saved pixel offset and aligns
     * the saved row to the top; it is then reset to -1.
     */
    protected int pendingScrollPosition = -1;
    private int VIEW_TYPE_NORMAL = 1, VIEW_TYPE_AD = 2;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Only a composite, multi-window fragment flagged Medium reports itself to its parent
        // fragment, using request code 1 and passing its FunctionCode; a parent fragment must
        // exist in that case.
        if(isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && args.getBoolean("Medium"))
        {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", args.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Brings back the pair written by onSaveInstanceState, defaulting to the top of the list.
        if(savedInstanceState != null)
        {
            firstVisiblePosition = savedInstanceState.getInt("ListviewPosition", 0);
            mListviewY = savedInstanceState.getInt("ListviewY", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // The font size is stored as text; any exception from loading or parsing resets the
            // zoom to 0 instead of failing the view.
            mZoomSize = Integer.parseInt(DBUtility.loadData(activity, "NEWS_FONT_SIZE"));
        }
        catch(Exception e)
        {
            mZoomSize = 0;
        }
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        // Same key that textSizeListener writes, so a chosen stage survives recreation.
        textSizeStage = manager.getInt("NewsDetailStage3Textsize", 3);

        configProperties = CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);

        // Config values must be integers; the defaults allow five steps of 2 each way from 0.
        zoomMax = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MAX", "10"));
        zoomMin = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MIN", "-10"));

        rootView = inflater.inflate(R.layout.fragment_news_list, container, false);
        progressBar = (RelativeLayout) rootView.findViewWithTag("ProgressBar");
        viewNotSupport = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");

        // The root view takes the fragment's id, and the title and divider views in the layout are
        // hidden.
        rootView.setId(getId());
        rootView.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);
        rootView.findViewWithTag("ViewLine").setVisibility(View.GONE);
        listview = rootView.findViewById(R.id.Recyclerview);
        adapter = new NewsListAdapter();
        listview.setAdapter(adapter);
        // Adapter and layout manager are set before the pre-draw listener runs, because the
        // restore casts the layout manager to LinearLayoutManager.
        listview.setLayoutManager(new LinearLayoutManager(activity));
        listview.getViewTreeObserver().addOnPreDrawListener(mlistlistener);
        listview.addOnScrollListener(listener);
        // In composite mode, one detector serves both the root and the list, so a double tap on
        // either reaches GestureWindow; each listener returns the detector's result.
        if(isComposite)
        {
            final GestureDetector gestureDetector = new GestureDetector(activity, new GestureWindow());
            rootView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            getListView().setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        // A Simple list in multi-window mode cannot take focus.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && args.getBoolean("Simple"))
        {
            listview.setFocusable(false);
            listview.setFocusableInTouchMode(false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaches the scroll listener, the item click listener and the adapter so the list no
        // longer refers back to this fragment after its view is gone.
        listview.removeOnScrollListener(listener);
        listview.setOnItemClickListener(null);
        listview.setAdapter(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the last idle values, not positions from a scroll still in progress.
        outState.putInt("ListviewPosition", firstVisiblePosition);
        outState.putInt("ListviewY", mListviewY);
    }

    // restores the saved scroll position once before the first draw
    private ViewTreeObserver.OnPreDrawListener mlistlistener = new ViewTreeObserver.OnPreDrawListener()
    {
        @Override
        public boolean onPreDraw()
        {
            // Removes itself first so the restore runs only once; returning true lets the frame
            // draw.
            rootView.getViewTreeObserver().removeOnPreDrawListener(mlistlistener);
            if(pendingScrollPosition >= 0)
            {
                pendingScrollPosition = -1;
                ((LinearLayoutManager) listview.getLayoutManager()).scrollToPositionWithOffset(firstVisiblePosition, 0);
            }
            else
                ((LinearLayoutManager) listview.getLayoutManager()).scrollToPositionWithOffset(firstVisiblePosition, mListviewY);

            return true;
        }
    };

    private RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            // Only the idle state is recorded; the first child's top is 0 or negative, e.g. -30
            // when the row is 30 px above the edge, and scrollToPositionWithOffset later puts it
            // back there.
            if(newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                firstVisiblePosition = ((LinearLayoutManager) listview.getLayoutManager()).findFirstVisibleItemPosition();
                mListviewY = listview.getChildAt(0) == null ? 0 : listview.getChildAt(0).getTop();
            }
        }
    };

    protected NewsListAdapter getNewsListAdapter()
    {
        return adapter;
    }

    protected DratetoRecyclerView getListView()
    {
        return listview;
    }

    protected int getZoomSize()
    {
        return mZoomSize;
    }

    protected void invalidateList()
    {
        listview.invalidate();
    }

    protected void setZoomSize(int zoomSize)
    {
        mZoomSize = zoomSize;
        DBUtility.saveData(activity, "NEWS_FONT_SIZE", String.valueOf(mZoomSize));
    }

    /**
     * Maps adapter positions to list items, leaving ad slots when ads are enabled.
     */
    protected class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.RecyclerViewHolder>
    {
        /**
         * Set by setNewsList, which only stores the reference; a refresh must be triggered
         * separately.
         */
        List<NameValuePair> newsItems;

        // with ads enabled, one ad row follows every five news rows
        @Override
        public int getItemCount()
        {
            // Adds one ad row per full five items once there are at least five: 12 items give 12 +
            // 2 = 14 rows, and 5 items give 6 with the ad last.
            return adEnabled ? (newsItems == null ? 0 : (newsItems.size() < 5 ? newsItems.size() : newsItems.size() + (newsItems.size() / 5))) : (newsItems != null ? newsItems.size() : 0);
        }

        @Override
        public int getItemViewType(int position)
        {
            // Positions 5, 11, 17 and so on are ads, which matches the count above.
            return adEnabled ? (((position + 1) % 6 != 0) ? VIEW_TYPE_NORMAL : VIEW_TYPE_AD) : VIEW_TYPE_NORMAL;
        }

        public void setNewsList(List<NameValuePair> newsList)
        {
            newsItems = newsList;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position)
        {
            // The ad unit id comes from config; a new loader is built and a request sent on each
            // bind of an ad row, and the views are filled later in the callback.
            if(getItemViewType(holder.getAdapterPosition()) == VIEW_TYPE_AD)
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdLoader.Builder builder = new AdLoader.Builder(activity, CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_LIST_ID"));
                // 设置内容广告加载完成时候的回调函数
                builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener()
                {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentad)
                    {
                        ((TextView) holder.adView.getHeadlineView()).setText(contentad.getHeadline());
                        ((TextView) holder.adView.getBodyView()).setText(contentad.getBody());
                        contentad.getLogo();
                        contentad.getCallToAction();
                        contentad.getAdvertiser();
                        // The content description uses the position passed to this bind.
                        holder.adView.setContentDescription("AdView" + position);
                        holder.adView.setNativeAd(contentad);
                        // Ad text follows the same sizing rules as news rows: ratio pixels 12 and
                        // 14, or the dip base sizes plus the zoom offset.
                        if(useRatioTextSize)
                        {
                            ((TextView) holder.adView.getHeadlineView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
                            ((TextView) holder.adView.getBodyView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 14));
                        }
                        else
                        {
                            ((TextView) holder.adView.getHeadlineView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DATE + mZoomSize);
                            ((TextView) holder.adView.getBodyView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_CONTENT + mZoomSize);
                        }
                    }
                });
                // 在Builder上调用build()来创建原生广告加载程序
                AdLoader adLoader = builder.build();
                // 调用此adLoader的loadAd方法请求广告
                adLoader.loadAd(adRequest);
            }
            else
            {
                // Stored for onClick, which forwards this value rather than asking the holder
                // again.
                holder.adapterPosition = holder.getAdapterPosition();
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                {
                    holder.itemView.setBackgroundColor(Color.BLACK);
                    holder.dateView.setBackgroundColor(Color.BLACK);
                }
                // Ratio mode lets content wrap without ellipsis; in multi-window the row height is
                // one fifth of the ratio width for 192.
                if(useRatioTextSize)
                {
                    holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 14));
                    holder.contentView.setSingleLine(false);
                    holder.contentView.setEllipsize(null);
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                        holder.container.getLayoutParams().height = ((int) UICalculator.getRatioWidth(activity, 192)) / 5;
                }
                else
                {
                    holder.itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                    {
                        // Stage sizing, e.g. stage 4 adds 4 dip: date 20, content 22, with content
                        // cut to two lines.
                        holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DATE + ((textSizeStage * 2) - 4));
                        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_CONTENT + ((textSizeStage * 2) - 4));
                        holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                        holder.contentView.setMaxLines(2);
                    }
                    else
                    {
                        // Outside multi-window, the zoom offset applies and content is not
                        // ellipsized.
                        holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DATE + mZoomSize);
                        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_CONTENT + mZoomSize);
                        holder.contentView.setEllipsize(null);
                    }
                }
                holder.itemView.setContentDescription("News" + position);
                NameValuePair nvp;
                // Subtracts the ad rows before this position: position 6 reads item 5 and position
                // 13 reads item 11.
                if(adEnabled)
                    nvp = newsItems.get(holder.getAdapterPosition() - (holder.getAdapterPosition() / 6));
                else
                    nvp = newsItems.get(holder.getAdapterPosition());
                if(newsItems != null)
                {
                    holder.dateView.setText(nvp.getName());
                    holder.contentView.setText(nvp.getValue());
                }
                else
                {
                    // Blanks both lines when no list is set.
                    holder.dateView.setText("");
                    holder.contentView.setText("");
                }
                if(isComposite)
                {
                    // The row's adapter position is fixed into its detector at bind time.
                    final GestureDetector detector = new GestureDetector(activity, new GestureWindow2(holder.itemView, holder.getAdapterPosition()));
                    final View pressView = holder.itemView;
                    pressView.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            // Clears the pressed highlight when the touch ends, is cancelled or
                            // moves outside, then passes every event to the detector.
                            switch(event.getAction())
                            {
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_OUTSIDE:
                                    pressView.setBackgroundColor(Color.TRANSPARENT);
                            }

                            return detector.onTouchEvent(event);
                        }
                    });
                    // Outside multi-window, the row gets the system list selector background.
                    if(CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                        holder.itemView.setBackgroundResource(android.R.drawable.list_selector_background);
                }
            }
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view;
            // Ad rows and news rows inflate different layouts; multi-window news rows use the
            // stage-3 layout.
            if(viewType == VIEW_TYPE_AD)
                view = LayoutInflater.from(activity).inflate(R.layout.item_news_list_ad,parent,false);
            else
            {
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                    view = activity.getLayoutInflater().inflate(R.layout.list_news_list_stage3, parent, false);
                else
                    view = activity.getLayoutInflater().inflate(R.layout.list_news_list, parent, false);
            }
            return new RecyclerViewHolder(view,viewType == VIEW_TYPE_AD);
        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            TextView dateView;
            TextView contentView;
            NativeContentAdView adView;
            int adapterPosition;
            LinearLayout container;

            /**
             * Ad holders fill only adView, registering its headline and body views; news holders
             * fill the date, content and container views and the click listener.
             */
            public RecyclerViewHolder(View itemView,boolean isAd)
            {
                super(itemView);
                if(isAd)
                {
                    adView = itemView.findViewById(R.id.native_content_ad_view);
                    // 设置标题和正文
                    TextView headlineView = adView.findViewById(R.id.native_content_ad_title);
                    adView.setHeadlineView(headlineView);
                    TextView bodyView = adView.findViewById(R.id.native_content_ad_body);
                    adView.setBodyView(bodyView);
                }
                else
                {
                    itemView.setOnClickListener(this);
                    // The news row layout's root must be a LinearLayout, or this cast throws.
                    container = (LinearLayout) itemView;
                    dateView = (TextView) itemView.findViewWithTag("TextDate");
                    // In multi-window mode the date color comes from the current skin.
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                        dateView.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    contentView = (TextView) itemView.findViewWithTag("TextContent");
                    // The holder is stored as the row's tag.
                    itemView.setTag(this);
                }
            }

            @Override
            public void onClick(View view)
            {
                // Needs an item click listener set on the list; the position is the one recorded
                // at the last bind.
                listview.getOnItemClickListener().onItemClick(view, adapterPosition);
            }
        }
    }

    /**
     * Each tap adds 2, saves the value and disables zoom-in on reaching the maximum, e.g. 8 to 10
     * with the default; zoomInButton and zoomOutButton must be assigned before any click.
     */
    protected View.OnClickListener zoomInListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mZoomSize += 2;
            DBUtility.saveData(activity, "NEWS_FONT_SIZE", String.valueOf(mZoomSize));
            if(mZoomSize == zoomMax)
                zoomInButton.setEnabled(false);
            zoomOutButton.setEnabled(true);
            handler.sendEmptyMessage(8);
        }
    };

    /**
     * Mirror of zoom-in: subtracts 2, disables zoom-out exactly at the minimum and re-enables
     * zoom-in.
     */
    protected View.OnClickListener zoomOutListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mZoomSize -= 2;
            DBUtility.saveData(activity, "NEWS_FONT_SIZE", String.valueOf(mZoomSize));
            if(mZoomSize == zoomMin)
                zoomOutButton.setEnabled(false);
            zoomInButton.setEnabled(true);
            handler.sendEmptyMessage(8);
        }
    };

    /**
     * Message 6 clears a row's pressed highlight, message 7 sends a window-change notification
     * with the bundle in obj, and message 8 rebinds all rows; other codes return false.
     */
    Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 6:
                    View pressView = (View) msg.obj;
                    pressView.setBackgroundColor(Color.TRANSPARENT);
                    return true;
                case 7:
                    AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, (Bundle) msg.obj, null);
                    return true;
                case 8:
                    // notifyDataSetChanged is run on the UI thread so every row rebinds with the
                    // new sizes.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    return true;
            }
            return false;
        }
    });

    // cycles the stage 3 text size through 1..5
    protected View.OnClickListener textSizeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(textSizeStage < 5)
                textSizeStage = textSizeStage + 1;
            else
                textSizeStage = 1;
            // Written under the key onCreateView reads; the stage runs 3, 4, 5, 1, 2 on repeated
            // taps.
            SharePreferenceManager manager = new SharePreferenceManager(activity);
            manager.loadPreference();
            manager.putInt("NewsDetailStage3Textsize", textSizeStage);
            handler.sendEmptyMessage(8);
        }
    };

    /**
     * Per-row tap handling for composite mode; the position is the adapter position at bind time.
     */
    private class GestureWindow2 extends GestureDetector.SimpleOnGestureListener
    {
        View itemView;
        int position;

        private GestureWindow2(View view, int pos)
        {
            position = pos;
            itemView = view;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true on down keeps the detector receiving the gesture, so taps and double
            // taps can be recognized.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // A confirmed single tap outside multi-window shows the pressed drawable and queues
            // message 6 to clear it 100 ms later, before calling the hook.
            if(CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
            {
                itemView.setBackgroundResource(R.drawable.list_selector_background_pressed);
                Message msg = new Message();
                msg.what = 6;
                msg.obj = itemView;
                handler.sendMessageDelayed(msg, 100);
            }
            onItemClick(position);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            if(isComposite)
            {
                // In multi-window, a Simple fragment sends request code 100 with its Area and
                // otherwise sends 101; elsewhere the FRAME title goes out as message 7 after 250
                // ms.
                String title = args.getString("FRAME");

                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                {
                    if(args.getBoolean("Simple"))
                        getParentFragment().onActivityResult(100, args.getInt("Area"), null);
                    else
                        getParentFragment().onActivityResult(101, 0, null);
                }
                else
                {
                    // A missing FRAME still consumes the double tap but does nothing.
                    if(title == null)
                        return true;
                    {
                        Bundle b = new Bundle();
                        b.putString("FRAME", title);
                        Message msg = new Message();
                        msg.what = 7;
                        msg.obj = b;
                        handler.sendMessageDelayed(msg, 250);
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Consumes the rest of the double-tap events only in composite mode.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return isComposite;
        }
    }

    /**
     * Double tap on the root or the list; the notification is sent at once rather than through the
     * handler, and a missing FRAME is consumed silently.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            String title = args.getString("FRAME");
            if(title == null)
                return true;
            Bundle b = new Bundle();
            b.putString("FRAME", title);
            AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }
    }

    /**
     * No-op here; GestureWindow2 calls it on a confirmed single tap with the row's adapter
     * position.
     */
    protected void onItemClick(int position)
    {
    }
}
