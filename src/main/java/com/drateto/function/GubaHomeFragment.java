/*
 * Builds a Guba home screen as an expandable list with six fixed groups: a search row, then five
 * sections filled from the lists in mGubaHomeList. onCreateView sets up a custom action bar, sizes
 * the pull-down header and configures the list, then starts a thread that posts a JSON getAppIndex
 * request. The response callback parses the reply into mGubaHomeList and sends SET_ADTAPTER to the
 * handler, which builds a fresh GubaAdapter and expands every group. Pull gestures from the list
 * view resize the header through its layout params, and isRefreshing is shared between the gesture
 * listener and the handler so that pulling is ignored during the three-second refresh. Avatar rows
 * in the user groups load images through Downloadpicture tasks that fill a process-wide LRU bitmap
 * cache.
 */
package com.drateto.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoHttpPost;
import com.drateto.telegram.parser.GubaParser;
import com.drateto.variable.object.GubaHomeList;
import com.drateto.variable.object.GubaHotItem;
import com.drateto.variable.object.GubaHotStock;
import com.drateto.variable.object.GubaHotTopic;
import com.drateto.variable.object.GubaHotUser;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceListExpanableListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members it does not declare (messageProps, ownerActivity, ownerFunction, getActionBar,
 * hasSetting), so it only works under BaseFragment's setup. Row clicks become Bundles passed to
 * ownerFunction.doFunctionEvent.
 */
public class GubaHomeFragment extends BaseFragment{

    private final String TAG=GubaHomeFragment.class.getSimpleName();
    private final boolean DEBUG = false;
    /**
     * Root view returned by onCreateView. initPullRefreshLlayout and setExpanableListView look up
     * their children from it, so it must be inflated before either runs.
     */
    private View layout_2;
    private FinanceListExpanableListView listView;
    /**
     * The list that shows the adapter and reports the pull, refresh and scroll events handled
     * below.
     */
    private FinanceListExpanableListView expandableListView;
    /**
     * Half the screen width as reported by UICalculator. The header is twice this wide and the
     * progress bar half of it; a 1080 px wide screen gives 540, a 1080 px header and a 270 px
     * progress bar.
     */
    private int mColumnWidth;
    private LinearLayout header;
    /**
     * Both distances are set in setExpanableListView from the screen height. A 1920 px tall screen
     * gives a maximum of 1920/15 = 128 and a release-text threshold of 1920/24 = 80.
     */
    private int MAX_PULL_DOWN_DISTANCE=0;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE=0;
    /**
     * Updated by the scroll listener: the first visible position only when scrolling stops, and
     * the top offset of the first child on every state change.
     */
    private int scrollYPos=0;
    private int scrollYTop=0;
    private STKItem currentItem;
    private String[] tabMenuCode;
    private String[] tabMenuName;
    /**
     * Stands in the title slot of group 0. getGroupView never splits it, because group 0 takes its
     * own branch.
     */
    private final String SEARCH_TITLE="search_title";
    /**
     * Null until the first non-empty response is parsed. While it is null, every group reports
     * zero children, so only group headers are drawn.
     */
    private GubaHomeList mGubaHomeList;
    /**
     * Its length fixes the group count at six. Entries 1 to 5 each hold one comma: the text before
     * it becomes the group title and the text after it becomes the label of the clickable view on
     * the right.
     */
    private final String[] Group_Title={SEARCH_TITLE,"熱門帖子,更多","熱門個股吧,更多",
            "熱門主題吧,更多","活躍用戶, ","知名認證用戶, "};
    private GubaAdapter dataAdapter;
    private String detailMenuName = "DETAIL_MENU";
    /**
     * Set when a refresh starts and cleared by the REFRESH message. While it is true, onPulling
     * leaves the header alone.
     */
    private boolean isRefreshing = false;
    /**
     * Process-wide bitmap cache held in a static, so it outlives this fragment and is shared by
     * every Downloadpicture task and every getChildView call. Keys are the group index followed by
     * the child index.
     */
    public static class GubaHomeCacheHandler{

        /**
         * Created lazily by the first getInstance call and reused after that.
         */
        private static  GubaHomeCacheHandler  instance=null;
        private LruCache<String, Bitmap> cache;
        private GubaHomeCacheHandler(){
            // The size is in kilobytes, a quarter of the heap limit; for example a 256 MB
            // maxMemory gives 65536. sizeOf counts each bitmap in kilobytes, so this number caps
            // the bitmaps' bytes, not their count.
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) /4;
            // Once the summed sizeOf values exceed cacheSize, the least recently used entries are
            // evicted.
            cache = new LruCache<String, Bitmap>(cacheSize){
                @Override
                protected int sizeOf(String key, Bitmap value){
                    // Integer division in kilobytes: a 100 x 100 ARGB_8888 bitmap has 40000 bytes
                    // and counts as 39, and a bitmap smaller than 1024 bytes counts as 0.
                    return value.getByteCount() / 1024;
                }
            };
        }

        /**
         * The first call constructs the cache, and every later call returns that same object.
         */
        public static  GubaHomeCacheHandler  getInstance(){
            if(instance==null){
                instance=new GubaHomeCacheHandler();
            }
            return instance;
        }

        /**
         * Inserts only when the key has no entry. A second bitmap for the same key is dropped
         * while the first one stays. The lookup also refreshes the existing entry's recency.
         */
        public void addToCache(String key,Bitmap bitmap){

            if(getFromCache(key)==null){
                cache.put(key,bitmap);
            }
        }

        /**
         * Returns null when the key was never added or has been evicted, and marks a hit as most
         * recently used.
         */
        public Bitmap getFromCache(String key){
            return cache.get(key);
        }
    }

    /**
     * Order matters: the header has to be sized before setExpanableListView reads its layout
     * params and mColumnWidth. The network thread starts last, so the handler and the list exist
     * before any response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        View actionBarView1 = inflater.inflate(R.layout.actionbar_normal_v3,container,false);
        // The action bar buttons and the title are found by view tag, not by id.
        Button btnBack=(Button)actionBarView1.findViewWithTag("BtnLeft");
        // Falls back to an empty label when messageProps has no BACK entry.
        btnBack.setText(messageProps.getProperty("BACK", ""));
        View btnMore=actionBarView1.findViewWithTag("BtnRight");
        btnMore.setVisibility(View.GONE);
        TextView titleText=(TextView)actionBarView1.findViewWithTag("Text");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the previous fragment on the back stack.
                getFragmentManager().popBackStack();
            }
        });
        titleText.setTextColor(Color.WHITE);
        titleText.setText("股吧");

        // The custom view replaces the standard home and title display, and the background
        // drawable is removed.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView1);
        layout_2=inflater.inflate(R.layout.fragment_home_guba,null);
        listView=(FinanceListExpanableListView)layout_2.findViewById(R.id.listview);
        initPullRefreshLlayout();
        setExpanableListView();
        InitGuba();
        // sendHomeTel calls the post's run() directly, so the whole request runs on this new
        // thread and not on the thread creating the view.
        Thread t = new Thread(sendHomeTelTask);
        t.start();
        return layout_2;
    }

    /**
     * Sizes the pull-down header to one eighth of the screen height (1920 px gives 240) and twice
     * mColumnWidth wide, and makes the progress bar a square half of mColumnWidth. The progress
     * bar's params are cast to LinearLayout.LayoutParams, so its parent must be a LinearLayout.
     */
    private void initPullRefreshLlayout(){
        header = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = (int) (UICalculator.getHeight(ownerActivity) / 8f);
        mColumnWidth = (int) (UICalculator.getWidth(ownerActivity) / 2f);
        header.getLayoutParams().width = mColumnWidth * 2;

        ProgressBar progress = (ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar);
        int progressSize = mColumnWidth / 2;
        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) progress
                .getLayoutParams();
        progressParams.width = progressSize;
        progressParams.height = progressSize;
        progress.setLayoutParams(progressParams);

        TextView txtHeader = (TextView) header.findViewById(R.id.finance_list_maamger_header_text);
        // The initial prompt text is fitted to the full header width, using a text size that
        // UICalculator.getRatioWidth derives from 14.
        UICalculator.setAutoText(txtHeader, messageProps.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"),
                mColumnWidth * 2, UICalculator.getRatioWidth(ownerActivity, 14));
    }

    private void InitGuba(){

    }

    private void setExpanableListView(){
        // expandableListView
        expandableListView = (FinanceListExpanableListView)layout_2.findViewById(R.id.expanablelistview);
        RelativeLayout mainLayout = (RelativeLayout)layout_2.findViewById(R.id.guba_finance_list_manager_main_body);
        // The header's params are cast to RelativeLayout.LayoutParams here and in the listener
        // below, so the header's parent in the layout must be a RelativeLayout.
        expandableListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) header.getLayoutParams());
        expandableListView.setColumnNameWidth(mColumnWidth);
        // The release-text threshold (height/24) is smaller than the maximum pull (height/15); on
        // a 1920 px screen that is 80 against 128.
        PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = (int) (UICalculator.getHeight(ownerActivity) / 24f);
        MAX_PULL_DOWN_DISTANCE = (int) (UICalculator.getHeight(ownerActivity) / 15f);
        expandableListView.setOnListener(ownerActivity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {

            @Override
            public void onRefreshing(int pullDownHeight, String status) {
                isRefreshing = true;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
                params.height = pullDownHeight;
                params.bottomMargin = pullDownHeight;

                ProgressBar progressBar = (ProgressBar) header
                        .findViewById(R.id.finance_list_maamger_header_progressbar);
                progressBar.setVisibility(View.VISIBLE);

                TextView text = (TextView) header.findViewById(R.id.finance_list_maamger_header_text);
                text.setText(status);

                handler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
            }

            @Override
            public void onCloseHeader() {
                handler.sendEmptyMessage(PULL_DOWN_NOT_ENOUGH_TO_REFRESH);
            }

            @Override
            public void onCloseLeftMenu() {

            }

            // Uses the header's bottom margin as the current pull depth. Any positive margin,
            // whether above the threshold (say 100 with a threshold of 80) or below it (say 40),
            // shows the header with the status text and the progress bar hidden. A margin of 0 or
            // less hides the header and clears the text.
            private void setRefreshStatus(String refreshStatus) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
                if (params.bottomMargin > PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE) {
                    header.setVisibility(View.VISIBLE);

                    ProgressBar progressBar = (ProgressBar) header
                            .findViewById(R.id.finance_list_maamger_header_progressbar);
                    progressBar.setVisibility(View.GONE);

                    TextView text = (TextView) header.findViewById(R.id.finance_list_maamger_header_text);
                    text.setText(refreshStatus);

                } else {
                    if (params.bottomMargin > 0) {
                        header.setVisibility(View.VISIBLE);
                        ProgressBar progressBar = (ProgressBar) header
                                .findViewById(R.id.finance_list_maamger_header_progressbar);
                        progressBar.setVisibility(View.GONE);

                        TextView text = (TextView) header.findViewById(R.id.finance_list_maamger_header_text);
                        text.setText(refreshStatus);
                    } else {
                        header.setVisibility(View.GONE);
                        ProgressBar progressBar = (ProgressBar) header
                                .findViewById(R.id.finance_list_maamger_header_progressbar);
                        progressBar.setVisibility(View.GONE);
                        TextView text = (TextView) header.findViewById(R.id.finance_list_maamger_header_text);
                        text.setText("");
                    }
                }
            }

            @Override
            public void onPulling(int pullDownHeight, String status) {
                if (isRefreshing)
                    return;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
                // Height and margin are both set to the new depth, so they move together.
                params.height = params.bottomMargin + -pullDownHeight;
                params.bottomMargin += -pullDownHeight;

                setRefreshStatus(status);
                // clamp to the max pull-down distance
                if (params.bottomMargin > MAX_PULL_DOWN_DISTANCE) {
                    // With a maximum of 128, a margin of 140 is cut to 128, and a margin of -10
                    // resets both values to 0.
                    params.height = MAX_PULL_DOWN_DISTANCE;
                    params.bottomMargin = MAX_PULL_DOWN_DISTANCE;
                } else if (params.bottomMargin <= 0) {
                    params.height = 0;
                    params.bottomMargin = 0;
                }
            }

            @Override
            public void onOpenLeftMenu() {
            }

            @Override
            public void onTouchUp(float x, float y) {
            }

            @Override
            public void onTouchDown(float x, float y) {
            }

            @Override
            public void onSliding(int slidingDistance) {
            }

            @Override
            public void onFling(int e1x, int e1y, int e2x, int e2y, int diffX, int diff_y,
                                int viewWidth, int flingDistance, int velocityX, int velocityY) {
            }
        });
        expandableListView.setMaxPullDownDistance(MAX_PULL_DOWN_DISTANCE);
        expandableListView.setPullDownEnable(true);
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible position is saved only once the list stops, so positions
                // passed during a fling are not recorded.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollYPos = expandableListView.getFirstVisiblePosition();
                }

                if (expandableListView != null) {
                    // getChildAt(0) is null when the list has no visible rows, and the top offset
                    // then falls back to 0.
                    View itemView = expandableListView.getChildAt(0);
                    scrollYTop = itemView == null ? 0 : itemView.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        // Removes the default expand/collapse arrow, and a cache color hint of 0 makes the
        // scrolling background transparent.
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setOnGroupExpandListener(null);

    }

    /**
     * Tries settings keys from most specific to least specific and returns the first one
     * hasSetting accepts. For the name COLOR, the first key is the item code followed by _COLOR,
     * then marketType and type followed by _COLOR, then type wrapped in underscores. Next comes
     * marketType followed by _COLOR, and if none match it returns the bare name.
     */
    private String loadSettingValuesName(STKItem mSTKItem, String uniqueValuesName) {
        String nameWithMarket = mSTKItem.code + "_" + uniqueValuesName;
        if (hasSetting(nameWithMarket)) {
            return nameWithMarket;
        }

        nameWithMarket = mSTKItem.marketType + mSTKItem.type + "_" + uniqueValuesName;
        if (hasSetting(nameWithMarket)) {
            return nameWithMarket;
        }

        nameWithMarket = "_" + mSTKItem.type + "_" + uniqueValuesName;
        if (hasSetting(nameWithMarket)) {
            return nameWithMarket;
        }

        String normalName = uniqueValuesName;
        if (hasSetting(mSTKItem.marketType + "_" + uniqueValuesName)) {
            normalName = mSTKItem.marketType + "_" + uniqueValuesName;
        }

        return normalName;
    }

    /**
     * Message codes for the handler below; they only need to be distinct. REFRESH_TIME is a delay
     * in milliseconds for sendEmptyMessageDelayed.
     */
    private static final int REFRESH_TIME = 3000;
    private static final int REFRESH = 7;
    private static final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH = 8;
    private static final int SET_ADTAPTER = 10;

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that constructs the
     * fragment. All header resets and adapter creation go through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch(msg.what){
                case PULL_DOWN_NOT_ENOUGH_TO_REFRESH:
                    // Collapses the header when a pull ends without starting a refresh.
                    header.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
                    params.height = 0;
                    params.bottomMargin = 0;
                    break;
                case REFRESH:
                    isRefreshing = false;
                    // Clears every pending message and callback on this handler, so only one reset
                    // runs even if onRefreshing queued several REFRESH messages.
                    handler.removeCallbacksAndMessages(null);

                    header.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) header.getLayoutParams();
                    params1.height = 0;
                    params1.bottomMargin = 0;

                    expandableListView.setRefreshingStatus(false);
                    break;
                case SET_ADTAPTER:
                        // A new adapter is built for each parsed response. It reads mGubaHomeList
                        // each time a row is drawn, not once here.
                        dataAdapter = new GubaAdapter();
                        dataAdapter.notifyDataSetChanged();
                        expandableListView.setAdapter(dataAdapter);
                        // Returning true consumes group clicks, so the list never runs its own
                        // expand/collapse and groups stay as expanded below.
                        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                                return true;
                            }
                        });
                    if (expandableListView != null && dataAdapter != null) {
                        // Runs after setAdapter so that all six groups exist to be expanded.
                        for (int i = 0; i < dataAdapter.getGroupCount(); i++) {
                            expandableListView.expandGroup(i);
                        }
                    }
                    break;
            }

            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Wraps sendHomeTel so that onCreateView can run it on a new Thread.
     */
    final Runnable sendHomeTelTask = new Runnable() {

        @Override
        public void run() {
            sendHomeTel();
        }
    };

    /**
     * Posts a JSON body of the form action getAppIndex with a param object holding page "0",
     * together with platform and device headers. The reply is delivered to home_callback. A
     * JSONException from building the body is printed, and no request is sent.
     */
    private void sendHomeTel()
    {
           DratetoHttpParams params = new DratetoHttpParams();
           params.url = "http://127.0.0.1:18080/action/noLogin";
           params.header = new String[2][2];
           params.header[0][0]="platform";
           params.header[0][1]="android";

           params.header[1][0]="device";
           params.header[1][1]="phone";
        try {
            JSONObject j= new JSONObject(  );
            j.put("action","getAppIndex");
            JSONObject j1= new JSONObject( );
            j1.put( "page","0" );
            j.put( "param",j1 );
            // String.valueOf gives the compact JSON text of j, which is encoded with the platform
            // default charset.
            params.b = String.valueOf(j).getBytes();
            params.callback = home_callback;
            params.C2SDataType = 1;
            params.S2CDataType = 2;
            Log.d(TAG,"AAAAA params "+params.toString());
            DratetoHttpPost requese = new DratetoHttpPost(params);
            requese.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty replies are skipped, which leaves mGubaHomeList and the list as they were.
     * Otherwise the parsed result replaces mGubaHomeList, and the adapter is rebuilt on the
     * handler's thread.
     */
    private IHttpCallback home_callback=new IHttpCallback() {
        @Override
        public void callback(HttpData httpData) {
            if(httpData.data!=null && !"".equals(httpData.data)) {
                Log.d( TAG, "home_callback  httpData.data " + httpData.data );
                mGubaHomeList = GubaParser.parserGubaHome(httpData.data);
                handler.sendEmptyMessage(SET_ADTAPTER);
            }
        }

        @Override
        public void exception(int i, String s) {
            // Failures are only logged. No retry is made, and the list keeps its current content.
            Log.d(TAG," exception code "+i+" message "+s);
        }
    };



    /**
     * Always reports six groups, whatever data has arrived. Group 0 is the search row and has no
     * children. Groups 1 to 5 map to hotItems, stockItems, topicsItems, hotUsers and publicUsers.
     */
    private class GubaAdapter extends BaseExpandableListAdapter {
        private ArrayList<NCData> ncDatas;
        private GubaAdapter() {
        }
        private ArrayList<STKItem> customAdapterItemData;

        public void setCustomAdapterItemData(ArrayList<STKItem> customAdapterItemData) {
            this.customAdapterItemData = customAdapterItemData;
        }

        public void setNCDatas(ArrayList<NCData> ncDatas) {
            this.ncDatas = ncDatas;
        }

        /**
         * Returns null when the list is null or empty; otherwise code must be a valid index, or
         * ArrayList.get throws IndexOutOfBoundsException.
         */
        private NCData getNCData(int code) {
            if (ncDatas == null || ncDatas.isEmpty())
                return null;
            return ncDatas.get(code);
        }

        @Override
        public int getGroupCount() {

            return Group_Title.length;
        }

        /**
         * A null mGubaHomeList or a null list for the group gives 0, so a group with no data shows
         * only its header.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0){
                return 0;
            }
            else if(groupPosition == 1 && mGubaHomeList !=null && mGubaHomeList.hotItems !=null){
                return mGubaHomeList.hotItems.size();
            }else if (groupPosition == 2 && mGubaHomeList !=null && mGubaHomeList.stockItems !=null){
                return mGubaHomeList.stockItems.size();
            }else if (groupPosition == 3 && mGubaHomeList !=null && mGubaHomeList.topicsItems !=null){
                return mGubaHomeList.topicsItems.size();
            }else if (groupPosition == 4 && mGubaHomeList !=null && mGubaHomeList.hotUsers !=null){
                return mGubaHomeList.hotUsers.size();
            }else if (groupPosition == 5 && mGubaHomeList !=null && mGubaHomeList.publicUsers !=null){
                return mGubaHomeList.publicUsers.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {

            return Group_Title[groupPosition];
        }

        /**
         * Uses the same group-to-list mapping as getChildrenCount. childPosition must be below
         * that list's size, or get throws.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (groupPosition == 0){
                return null;
            }
            else if(groupPosition == 1 && mGubaHomeList !=null && mGubaHomeList.hotItems !=null){
                return mGubaHomeList.hotItems.get(childPosition);
            }else if (groupPosition == 2 && mGubaHomeList !=null && mGubaHomeList.stockItems !=null){
                return mGubaHomeList.stockItems.get(childPosition);
            }else if (groupPosition == 3 && mGubaHomeList !=null && mGubaHomeList.topicsItems !=null){
                return mGubaHomeList.topicsItems.get(childPosition);
            }else if (groupPosition == 4 && mGubaHomeList !=null && mGubaHomeList.hotUsers !=null){
                return mGubaHomeList.hotUsers.get(childPosition);
            }else if (groupPosition == 5 && mGubaHomeList !=null && mGubaHomeList.publicUsers !=null){
                return mGubaHomeList.publicUsers.get(childPosition);
            }
            return null;
        }

        /**
         * Every group and child id is 0 and hasStableIds is false, so the list cannot use ids to
         * track rows across data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {

            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return 0;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        /**
         * Base sizes that are converted to pixels through UICalculator.getRatioWidth before use.
         */
        private final int ITEM_HEIGHT = 80;
        private final int DEAL_TEXT_SIZE = 32;
        private final int OTHER_TEXT_SIZE = 16;
        private final int ICON_SIZE = 12;
        private final int INOUTBAR_HEIGHT = 3;
        private final int FLASH_LINE_HEIGHT = 2;
        private final int USER_PICTURE = 30;
        private final int SEARCH_PICTURE=20;

        private final int REPORT_NAME_TEXTSIZE=14;
        private final int SEARCH_TEXTSIZE=12;
        private final int SRC_TEXTSIZE =10;
        private final int RIGHT_UP_TAB_WIDTH=70;
        private final int RIGHT_UP_TAB_HEIGHT=20;
        private final int ARROW_SIZE=15;

        /**
         * Group header views are recycled through a ViewGroupHolder kept in the view's tag. Both
         * branches set the visibility of all three parts, because a recycled view may have shown
         * the other kind of group.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            ViewGroupHolder viewHolder;
            if(convertView==null){
                convertView = ownerActivity.getLayoutInflater().inflate(R.layout.head_view_guba, parent, false);
                viewHolder=new ViewGroupHolder();

                viewHolder.firstLayout=(LinearLayout)convertView.findViewById(R.id.first_layout);
                viewHolder.titleTopic=(TextView)convertView.findViewById(R.id.title_topic);
                viewHolder.moreChange=(TextView)convertView.findViewById(R.id.more_change);
                viewHolder.moreChange.setVisibility(View.GONE);
                convertView.setTag(viewHolder);

            }else{
                viewHolder=(ViewGroupHolder)convertView.getTag();
            }
            // The view id becomes the group index. For groups other than 0, moreChange gets the
            // same id, which the click log reads back.
            convertView.setId(groupPosition);
            if(groupPosition==0){
                viewHolder.moreChange.setVisibility( View.GONE);
                viewHolder.titleTopic.setVisibility( View.GONE );
                viewHolder.firstLayout.setVisibility(View.VISIBLE);
                float titleText_size = UICalculator.getRatioWidth(ownerActivity, SEARCH_TEXTSIZE);
                TextView searchTitle=(TextView)viewHolder.firstLayout.findViewById(R.id.search_title);
                searchTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleText_size);
                ImageView searchImage=(ImageView)viewHolder.firstLayout.findViewById(R.id.search_image);
                float searchImage_Size= UICalculator.getRatioWidth(ownerActivity, SEARCH_PICTURE);
                searchImage.getLayoutParams().width=(int)searchImage_Size;
                searchImage.getLayoutParams().height=(int)searchImage_Size;
                // A tap on the search row sends Gubasearch with the group index to ownerFunction.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubasearch");
                        Bundle config = new Bundle();
                        config.putInt("groupPosition", groupPosition);
                        bundle.putBundle("Config",config);
                        ownerFunction.doFunctionEvent(bundle);
                    }
                });

            }else{
                viewHolder.firstLayout.setVisibility( View.GONE );
                // Splitting "熱門帖子,更多" gives the title "熱門帖子" and the label "更多". For groups 4 and
                // 5 the text after the comma is a single space, so the label shows blank.
                String arr[] = ((String)getGroup(groupPosition)).split(",");
                viewHolder.titleTopic.setText( arr[0] );
                viewHolder.moreChange.setText( arr[1] );
                float titleText_size = UICalculator.getRatioWidth(ownerActivity, SEARCH_TEXTSIZE);
                viewHolder.moreChange.setVisibility(View.VISIBLE);
                viewHolder.moreChange.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleText_size);
                viewHolder.titleTopic.setVisibility(View.VISIBLE);
                viewHolder.titleTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleText_size);
                viewHolder.moreChange.setId(groupPosition);
            }
            // Attached for every group, including 0 where moreChange is hidden. It sends Gubahot
            // together with the captured group index, so the receiver knows which section was
            // asked for.
            viewHolder.moreChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "AAAAAAAAAAAA setOnClickListener v.getId = " + ((TextView)v).getId());
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubahot");
                    Bundle config = new Bundle();
                    config.putInt("groupPosition", groupPosition);
                    bundle.putBundle("Config",config);
                    ownerFunction.doFunctionEvent(bundle);
                }
            });


            viewHolder.firstLayout.invalidate();
            viewHolder.titleTopic.invalidate();
            viewHolder.moreChange.invalidate();

            return  convertView;
        }

        /**
         * Child views are recycled through a ViewChildHolder in the tag. Each group branch sets
         * the visibility of titleImage, userIconImage and hitText, and then attaches its own click
         * listener, replacing the generic logging one set first.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ViewChildHolder viewChildHolder;
            if (convertView == null) {
                convertView = ownerActivity.getLayoutInflater().inflate(R.layout.listview_guba_home_item, parent, false);
                viewChildHolder=new ViewChildHolder();
                viewChildHolder.userIconImage=(ImageView)convertView.findViewById(R.id.user_icon_image);
                viewChildHolder.titleText=(TextView)convertView.findViewById(R.id.item_title);
                viewChildHolder.sourceText=(TextView)convertView.findViewById(R.id.item_source);
                viewChildHolder.hitText=(TextView)convertView.findViewById(R.id.item_hit);
                viewChildHolder.titleImage=(ImageView)convertView.findViewById(R.id.title_image);
                convertView.setTag(viewChildHolder);
            }else{
                viewChildHolder=(ViewChildHolder)convertView.getTag();
            }

            convertView.setBackgroundColor(Color.WHITE);
            // Only a fallback listener: every group from 1 to 5 replaces it below, and group 0 has
            // no children.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewChildHolder data=(ViewChildHolder)v.getTag();
                    Log.d(TAG," childonclick v.getTAG "+data.toString()+" position "+childPosition);

                }
            });

            // Pixel sizes for text and icons, derived from the base constants for each bind.
            int titleSize=(int)UICalculator.getRatioWidth(ownerActivity,
                    REPORT_NAME_TEXTSIZE);
            int iconSize=(int)UICalculator.getRatioWidth(ownerActivity,USER_PICTURE);
            int titleImageSize=(int)UICalculator.getRatioWidth(ownerActivity,ARROW_SIZE);
            int otherSize=(int)UICalculator.getRatioWidth(ownerActivity,
                    SRC_TEXTSIZE);

            viewChildHolder.titleImage.getLayoutParams().width=titleImageSize;
            viewChildHolder.titleImage.getLayoutParams().height=titleImageSize;
            viewChildHolder.userIconImage.getLayoutParams().height=iconSize;
            viewChildHolder.userIconImage.getLayoutParams().width=iconSize;
            viewChildHolder.titleText.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleSize );
            viewChildHolder.hitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,otherSize);
            viewChildHolder.sourceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,otherSize);

            // This branch is never reached in practice, because getChildrenCount returns 0 for
            // group 0.
            if(groupPosition == 0){
                //search

                return null;
            }else if(groupPosition == 1){
                // A hot post row shows its title and laud count. The source is set but kept
                // hidden, and no icons are shown.
                viewChildHolder.titleImage.setVisibility(View.GONE);
                viewChildHolder.userIconImage.setVisibility(View.GONE);
                viewChildHolder.sourceText.setVisibility(View.GONE);
                viewChildHolder.sourceText.setText(((GubaHotItem)getChild(groupPosition,childPosition)).source);
                viewChildHolder.titleText.setText(((GubaHotItem)getChild(groupPosition,childPosition)).title);
                viewChildHolder.hitText.setText(((GubaHotItem)getChild(groupPosition,childPosition)).lauds+" 讚");
                viewChildHolder.userIconImage.setVisibility(View.GONE);
                viewChildHolder.hitText.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The event carries selectItem 1 and no fields of the clicked post.
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubacontent");
                        Bundle config = new Bundle();
                        config.putInt("selectItem", 1);
                        bundle.putBundle("Config",config);
                        ownerFunction.doFunctionEvent(bundle);
                    }
                });
            }else if(groupPosition == 2){
                // A stock bar row shows the default head image and the bar name. The fan and post
                // counts are built into sourceText but kept hidden.
                viewChildHolder.titleImage.setVisibility(View.VISIBLE);
                viewChildHolder.userIconImage.setVisibility(View.VISIBLE);
                String postcount ="粉絲 "+((GubaHotStock)getChild(groupPosition,childPosition)).fans_number+",  帖子 "+((GubaHotStock)getChild(groupPosition,childPosition)).contern_number;
                viewChildHolder.sourceText.setText(postcount);
                viewChildHolder.sourceText.setVisibility(View.GONE);
                viewChildHolder.titleText.setText(((GubaHotStock)getChild(groupPosition,childPosition)).guba_name);
                viewChildHolder.userIconImage.setImageDrawable( getActivity().getResources().getDrawable( R.drawable.img_head_m ) );
                viewChildHolder.hitText.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The rowkey and guba_name are read from mGubaHomeList at click time, not
                        // at bind time, so a newer response changes what a later click sends.
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubastock");
                        Bundle config = new Bundle();
                        config.putInt("selectItem", 1);
                        config.putString("code", ((GubaHotStock)getChild(groupPosition,childPosition)).rowkey);
                        config.putString("name", ((GubaHotStock)getChild(groupPosition,childPosition)).guba_name);

                        bundle.putBundle("Config",config);
                        ownerFunction.doFunctionEvent(bundle);
                    }
                });
            }else if(groupPosition == 3 ){
                // A topic bar row has the same layout and handling as a stock row, but reads from
                // topicsItems and sends Gubahotbar.
                viewChildHolder.titleImage.setVisibility(View.VISIBLE);
                viewChildHolder.userIconImage.setVisibility(View.VISIBLE);
                viewChildHolder.sourceText.setVisibility(View.GONE);
                String postcount ="粉絲 "+((GubaHotTopic)getChild(groupPosition,childPosition)).user_fans+",  帖子 "+((GubaHotTopic)getChild(groupPosition,childPosition)).user_discuss;
                viewChildHolder.sourceText.setText(postcount);
                viewChildHolder.sourceText.setVisibility(View.GONE);
                viewChildHolder.titleText.setText(((GubaHotTopic)getChild(groupPosition,childPosition)).guba_name);
                viewChildHolder.userIconImage.setImageDrawable( getActivity().getResources().getDrawable( R.drawable.img_head_m ) );
                viewChildHolder.hitText.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubahotbar");
                        Bundle config = new Bundle();
                        config.putInt("selectItem", 1);
                        config.putString("code", ((GubaHotTopic)getChild(groupPosition,childPosition)).rowkey);
                        config.putString("name", ((GubaHotTopic)getChild(groupPosition,childPosition)).guba_name);
                        bundle.putBundle("Config",config);
                        ownerFunction.doFunctionEvent(bundle);
                    }
                });
            }
            else if(groupPosition == 4 ){
                // An active user row. The summary skips counts that are null, empty or "0": texts
                // "12", fans "0" and concerns "3" give "討論 12條 , 關注 3人". Putting null last in each
                // test is harmless, because equals on a string literal returns false for null.
                viewChildHolder.titleImage.setVisibility(View.VISIBLE);
                viewChildHolder.userIconImage.setVisibility(View.VISIBLE);
                String concerns=((GubaHotUser)getChild(groupPosition,childPosition)).concerns;
                String texts=((GubaHotUser)getChild(groupPosition,childPosition)).texts;
                String fans=((GubaHotUser)getChild(groupPosition,childPosition)).fans;
                String output="";
                if(!"".equals(texts) && !"0".equals(texts) && texts!=null){
                    output="討論 "+texts+"條"+" , ";
                }
                if(!"".equals(fans) && !"0".equals(fans) && fans!=null){
                    output+="粉絲 "+fans+"個"+" , ";
                }
                if(!"".equals(concerns) && !"0".equals(concerns) && concerns!=null){
                    output+="關注 "+concerns+"人";
                }

                viewChildHolder.sourceText.setText(output);
                viewChildHolder.sourceText.setVisibility(View.VISIBLE);
                viewChildHolder.titleText.setText( ((GubaHotUser)getChild(groupPosition,childPosition)).nick_name);
                // Like group 5, this click sends the user's code and name.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Gubauser_out");
                    Bundle config = new Bundle();
                    config.putInt("selectItem", 1);
                    config.putString("code", ((GubaHotUser)getChild(groupPosition,childPosition)).rowkey);
                    config.putString("name", ((GubaHotUser)getChild(groupPosition,childPosition)).nick_name);
                    bundle.putBundle("Config",config);
                    ownerFunction.doFunctionEvent(bundle);
                    }
                });
                viewChildHolder.hitText.setVisibility(View.GONE);

            } else{
                // Reached only by group 5, the last of the six. It shows the user's description as
                // the source line and sends the same Gubauser_out event as group 4.
                viewChildHolder.titleImage.setVisibility(View.VISIBLE);
                viewChildHolder.userIconImage.setVisibility(View.VISIBLE);
                viewChildHolder.sourceText.setText(((GubaHotUser)getChild(groupPosition,childPosition)).description);
                viewChildHolder.titleText.setText( ((GubaHotUser)getChild(groupPosition,childPosition)).nick_name);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubauser_out");
                        Bundle config = new Bundle();
                        config.putInt("selectItem", 1);
                        config.putString("code", ((GubaHotUser)getChild(groupPosition,childPosition)).rowkey);
                        config.putString("name", ((GubaHotUser)getChild(groupPosition,childPosition)).nick_name);
                        bundle.putBundle("Config",config);
                        ownerFunction.doFunctionEvent(bundle);
                    }
                });
                viewChildHolder.hitText.setVisibility(View.GONE);
            }

            // Only the user groups (4 and 5) have avatars. The key is the group digit followed by
            // the child index, so group 4 child 12 gives "412", and keys from the two groups never
            // clash.
            if(groupPosition>=4){
                String bitmapKey=String.valueOf(groupPosition)+String.valueOf(childPosition);
                Bitmap b=GubaHomeCacheHandler.getInstance().getFromCache(bitmapKey);
                // The tag is set before any download starts, so Downloadpicture can tell whether
                // this view still shows the same row when the image arrives.
                viewChildHolder.userIconImage.setTag( bitmapKey );
                // An empty photo string gets the bundled default head. A cached bitmap is shown at
                // once, and a cache miss starts a download.
                if("".equals(((GubaHotUser)getChild(groupPosition,childPosition)).photo)){

                    viewChildHolder.userIconImage.setImageDrawable( getActivity().getResources().getDrawable( R.drawable.img_head_m ) );
                }else if(b==null){
                    String origin_photo_url=((GubaHotUser)getChild(groupPosition,childPosition)).photo;
                    viewChildHolder.userIconImage.setTag( bitmapKey );
                    // Each cache miss starts its own AsyncTask. The bitmap only becomes visible if
                    // the tag still matches when the task finishes.
                    new Downloadpicture(origin_photo_url,
                            viewChildHolder.userIconImage, bitmapKey).execute();
                }else{
                    viewChildHolder.userIconImage.setImageBitmap(b);
                }

            }

            // Redraws every part of the recycled row after its content and sizes have changed.
            viewChildHolder.titleImage.invalidate();
            viewChildHolder.sourceText.invalidate();
            viewChildHolder.userIconImage.invalidate();
            viewChildHolder.titleText.invalidate();
            viewChildHolder.hitText.invalidate();
            viewChildHolder.sourceText.invalidate();
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Holds the looked-up header views so that findViewById runs once per inflated view, not on
     * every bind.
     */
    private class ViewGroupHolder{
        LinearLayout firstLayout;
        TextView titleTopic;
        TextView moreChange;
    }

    /**
     * Holds the looked-up child row views for the same reason, stored in the row's tag. The
     * fallback click listener reads it back from there.
     */
    private class ViewChildHolder{
        ImageView userIconImage;
        TextView titleText;
        TextView sourceText;
        TextView hitText;
        ImageView titleImage;
    }


    /**
     * Downloads one avatar in the background and hands it to the bound ImageView and the shared
     * cache. The result travels through the bitmap field, not through the Long result, which is
     * always null.
     */
    private class Downloadpicture extends AsyncTask<URL,Integer,Long> {

        private String mUrl;
        /**
         * The cache key of the row, and also the exact String object set as the ImageView's tag
         * when the task was made.
         */
        private String mPosition;
        private ImageView mImageView;
        private Bitmap bitmap;

        public Downloadpicture(String Url,ImageView imageView,String position){
            mUrl =Url;
            mImageView =imageView;
            mPosition=position;
        }
        /**
         * Uses mUrl and ignores the urls argument. Only a 200 response is decoded, and
         * decodeStream yields null for data it cannot decode. The finally block closes the stream
         * and disconnects on every path, including exceptions.
         */
        protected Long doInBackground(URL...urls){
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                URL aURL = new URL(mUrl);

                conn = (HttpURLConnection) aURL.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                final int response = conn.getResponseCode();
                if(response==200) {
                    is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }


        protected  void onProgressUpdate(Integer...progress){

        }


        /**
         * AsyncTask runs this on the main thread, so it may touch the ImageView directly.
         */
        protected void onPostExecute(Long result){
            // the tag and the key are the same String instance when this view still shows the row
            if(((String)mImageView.getTag())== mPosition){
               mImageView.setImageBitmap(bitmap);
               mImageView.invalidate();
           }
           // The bitmap is cached even when the row has scrolled away, so the next getChildView
           // finds it without a new download. When the response is not 200 or the stream fails,
           // bitmap is still null here and is not cached.
           if (bitmap != null) {
               GubaHomeCacheHandler.getInstance().addToCache(mPosition, bitmap);
           }

        }
    }

}
