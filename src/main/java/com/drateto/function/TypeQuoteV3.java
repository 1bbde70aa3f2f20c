/*
 * Shows a tabbed market menu whose tabs and row entries come from configuration properties or from
 * saved preferences. Each tab page is a prebuilt ListView driven by an ItemAdapter. Tapping a row
 * builds an EventManager bundle that opens one of three things: a finance list, a hot list, or a
 * nested second-layer copy of this fragment. The call order is onCreate, which fills the tab
 * arrays, then onCreateView, which builds the pages, then onResume, which calls changeTab. When
 * percentBarFunctionOn is set and tab "01" or "02" is chosen, changeTab queries ranking data
 * instead. The reply fills productRow, registers for push, and starts a polling thread. That
 * thread merges pushed values and posts to handler, which refreshes the list on the UI thread.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.view.BaseCommonSearchView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.PercentBar;
import com.drateto.widget.SimpleSideDrawer;

import java.util.ArrayList;

public class TypeQuoteV3 extends BaseFragment implements IObserver
{
    /**
     * Passed to checkTips in onResume as the key for this screen's tips.
     */
    private final String TAG = "TypeQuoteV3";
    private final boolean DEBUG = false;

    /**
     * Values for Message.what that handler dispatches on. CALLBACK marks a parsed query reply.
     * PUSH marks a merge by the polling thread. POW_PUSH marks a push for the first item. TIME_OUT
     * marks a query with no reply.
     */
    private static int CALLBACK = 0;
    private static int PUSH = 1;
    private static int POW_PUSH = 2;
    private static int TIME_OUT = 3;

    /**
     * Left action-bar button. queryData disables it while a query is pending, and the CALLBACK or
     * TIME_OUT branch of handler enables it again.
     */
    private Button back;

    /*top bar*/
    private ImageView btnRight;
    private LinearLayout btnPageLayout;

    private ListView listView;
    /**
     * Menu entries per tab. Row r of page p shows code functionIDs[p][r] and name
     * functionNames[p][r], so the two arrays are kept parallel.
     */
    private String[][] functionIDs;
    private String[][] functionNames;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<String> titles;
    private String[] tabIDs;
    private String[] tabNames;
    /**
     * Index of the selected tab. It stays -1 until onCreate sets it, and it is persisted under a
     * preference key that depends on isSecondLayer.
     */
    private int recordedUserLastTab = -1;
    /**
     * One adapter per tab, indexed by tab position. changeTab and ViewPagerAdapter.instantiateItem
     * look adapters up by that index.
     */
    private ArrayList<ItemAdapter> itemAdapters;
    /**
     * Items parsed from the last query reply. pushAlarm matches pushed codes against this list,
     * and productRow is built from it in the same order.
     */
    private ArrayList<STKItem> items;
    /**
     * Display rows derived from items. The range text is signed and colour coded, and the buy
     * amount is scaled into money text.
     */
    private ProductRow[] productRow;
    /**
     * Code of the selected tab. Every ItemAdapter reads it to decide what to count and draw.
     */
    private String tabID;
    /**
     * Set to "01ZZ" or "02ZZ" before a query and to null for menu tabs. It selects the server name
     * used by send, register and deregister.
     */
    private String marketType;
    private String fund;
    private String upDown;
    /**
     * Row mode. 0 draws plain menu rows, 1 draws a bar of buy amount against maxMoney, and 2 draws
     * a range bar centred at 0.5. tempShowingStatus keeps the last nonzero mode so getView can
     * restore it when data mode applies again.
     */
    private int showingStatus = 1;
    private int tempShowingStatus = 1;
    /**
     * Root content view returned by onCreateView. onResume looks up the tab strip in it.
     */
    private View layout_2;
    private ViewPager viewPager;
    /**
     * Screen width in pixels, split into columns by the weights below.
     */
    private int screenWidth = 0;
    private ArrayList<View> views;
    private ItemAdapter itemAdapter;
    private int colorOrange = 0xFFFFB400;
    private int colorItemBackground = 0xFF292F32;
    /**
     * Minimum gap in milliseconds, measured from beforePushProcessTime, before the polling thread
     * applies pushed values.
     */
    private int drawPushDataGapTime = 10000;
    private long beforePushProcessTime;
    /**
     * Set by pushAlarm for a pushed item other than the first, and cleared by handler after the
     * list is redrawn.
     */
    private boolean hasPush;
    /**
     * Loop condition of the polling thread. onDestroyView clears it, and the thread ends after its
     * current sleep.
     */
    private boolean moniterPushEvent;
    /**
     * Names of the fields that changed in the last push, as returned by Utility.setPushFlag. The
     * polling thread needs "NAME" present to merge a row and removes it afterwards.
     */
    private ArrayList<String> pushFlag = new ArrayList<String>();
    /**
     * Largest buy amount and largest iRange seen so far. Both start at 1 so the bar divisions in
     * getView never divide by zero, and both are reset to 1 before each query.
     */
    private double maxMoney = 1;
    private int maxRange = 1;
    private PopupWindow commonSearchPopwindow;
    /**
     * True once a query reply has been parsed. It makes ItemAdapter count productRow for tabs "01"
     * and "02", and makes changeTab deregister the old push subscription.
     */
    private boolean hasData = false;
    /**
     * Codes of the queried items, registered with PublishTelegram for push updates in the CALLBACK
     * branch.
     */
    private String[] idCodes;
    /**
     * While true, the polling thread skips merging pushed values.
     */
    private boolean isTouchOrder;
    /**
     * Column widths are screenWidth * weight / weightTotal. For example, with screenWidth 1080 the
     * name column is 1080*10/20 = 540, the type column 108 and the data column 162.
     */
    private int weightTotal = 20;
    private int weightName = 10;
    private int weightType = 2;
    private int weightData = 3;
    /**
     * Set in changeTab: true only when the selected tab code is "CN".
     */
    private boolean isCN = false;
    /**
     * True when this fragment was opened from a row of another instance. That row passes
     * isSecondLayer and Market in its Config bundle.
     */
    private boolean isSecondLayer = false;

    /**
     * Gates the query path in changeTab and the bar-toggle click in getView. While it is false,
     * changeTab never queries and rows open menus.
     */
    private boolean percentBarFunctionOn = false;

    /**
     * A no-argument Handler is bound to the looper of the creating thread. Messages from the
     * network callback and from the polling thread are therefore handled on the UI thread, where
     * views may be touched.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The query reply has been parsed. This branch shows the rows, subscribes to push,
            // re-enables back, closes the progress dialog and starts the polling thread.
            if (CALLBACK == msg.what)
            {
                itemAdapter = new ItemAdapter();
                listView.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();

                // Checked first so that a repeated query, for example after reconnection in
                // onNetworkStatus, does not add this observer twice.
                if (!NetworkManager.getInstance().hasObserver(TypeQuoteV3.this))
                    NetworkManager.getInstance().addObserver(TypeQuoteV3.this);

                // Registers the same codes that were queried, under the server name for
                // marketType. queryData uses the same lookup with true instead of false.
                PublishTelegram pt = PublishTelegram.getInstance();
                String type = pt.getServerNameFromMarketType(marketType, false);
                pt.register(type, idCodes);

                back.setClickable(true);
                back.setEnabled(true);
                back.setTextColor(Color.WHITE);

                functionCallback.dismissProgressDialog();

                itemAdapter = new ItemAdapter();
                listView.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();

                // Set before the thread starts, because its loop tests this flag and would
                // otherwise exit at once.
                moniterPushEvent = true;
                Thread movent = new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Polls about once per second until onDestroyView clears the flag.
                        while (true == moniterPushEvent)
                        {
                            long pushInterval = System.currentTimeMillis() - beforePushProcessTime;
                            // Merges only when no touch ordering is in effect, a push for a
                            // non-first item is pending, and more than drawPushDataGapTime ms have
                            // passed.
                            if (true != isTouchOrder && true == hasPush && pushInterval > drawPushDataGapTime)
                            {
                                int size = items.size();
                                for (int i = 0; i < size; i++)
                                {
                                    int length = productRow.length;
                                    for (int j = 0; j < length; j++)
                                    {
                                        // A row is updated only while "NAME" is still in pushFlag.
                                        // Because the flag is removed after the first match, each
                                        // pass merges at most one row.
                                        if (true == getPushFlag(pushFlag, "NAME") && productRow[j].idCode.equals(items.get(i).code))
                                        {

                                            productRow[j].range = items.get(i).range;
                                            String num = productRow[j].range;
                                            // Drops the percent sign and anything after it before
                                            // parsing. For example, "2.35%" becomes "2.35", which
                                            // gives iRange 235.
                                            if (num.indexOf("%") > -1)
                                                num = num.substring(0, num.indexOf("%"));
                                            productRow[j].iRange = (int) (Double.parseDouble(num) * 100);
                                            if (maxRange < productRow[j].iRange)
                                                maxRange = productRow[j].iRange;
                                            productRow[j].rangeColor = Color.WHITE;
                                            // Flags "+" or "*" give a red row with a "+" prefix,
                                            // and "-" or "/" give a green row with a "-" prefix.
                                            // Any other flag leaves the row white and unsigned.
                                            if (true == items.get(i).upDnFlag.equals("+") || true == items.get(i).upDnFlag.equals("*"))
                                            {
                                                productRow[j].range = "+" + productRow[j].range;
                                                productRow[j].rangeColor = Color.RED;
                                            }
                                            else if (true == items.get(i).upDnFlag.equals("-") || true == items.get(i).upDnFlag.equals("/"))
                                            {
                                                productRow[j].range = "-" + productRow[j].range;
                                                productRow[j].rangeColor = Color.GREEN;
                                            }
                                            // Adds a percent sign when it is missing. For example,
                                            // "1.5" with an up flag becomes "+1.5%".
                                            if (productRow[j].range.indexOf("%") < 0)
                                                productRow[j].range += "%";

                                            // The money text is the buy amount divided by
                                            // 100000000, with two decimals and the BILLION label.
                                            // For example, 250000000 gives "2.50" plus the label,
                                            // and iMoney 2.
                                            double d = Double.parseDouble(items.get(i).buy);
                                            num = String.format("%1.2f", (d / 100000000)) + messageProperties.getProperty("BILLION");
                                            productRow[j].buy = d;
                                            productRow[j].iMoney = (int) (d / 100000000);
                                            productRow[j].money = num;
                                            // Share of the first item's buy amount. For example, d
                                            // = 50000000 against a first item of 200000000 gives
                                            // "25.00%".
                                            num = String.format("%1.2f", (100.0 * d / Double.parseDouble(items.get(0).buy))) + "%";
                                            productRow[j].proportion = num;

                                            if (maxMoney < d)
                                                maxMoney = d;

                                            pushFlag.remove("NAME");
                                            hasData = true;

                                            break;
                                        }
                                    }
                                }
                                // Sent whenever the merge condition held, even if no row matched.
                                // handler clears hasPush, so the next merge waits for another
                                // push.
                                handler.sendEmptyMessage(PUSH);
                            }

                            try
                            {
                                // An interrupt is only printed, so the loop keeps running until
                                // moniterPushEvent is false.
                                Thread.sleep(1000);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                movent.start();
            }
            else if (PUSH == msg.what)
            {
                itemAdapter.notifyDataSetChanged();
                hasPush = false;
            }
            else if (POW_PUSH == msg.what)
            {
                itemAdapter.notifyDataSetChanged();
                hasPush = false;
            }
            else if (TIME_OUT == msg.what)
            {
                back.setClickable(true);
                back.setEnabled(true);

                ToastUtility.showNormalToast(activity, messageProperties.getProperty("TYPE_QUOTE_3_TIMEOUT")).show();
            }
        }
    };

    /**
     * Returns false for a null list, otherwise whether the list contains type.
     */
    private boolean getPushFlag(ArrayList<String> id, String type)
    {
        if (id == null)
            return false;
        return id.contains(type);
    }

    /**
     * Keeps the activity and the argument bundle. onCreate reads args without a null check, so the
     * fragment must be created with arguments.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        this.activity = activity;
        if (getArguments() != null)
            args = getArguments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        screenWidth = (int) UICalculator.getWidth(activity);
        fund = messageProperties.getProperty("FUND");
        upDown = messageProperties.getProperty("UPDOWN");

        // Chooses which config keys and which preference key hold the tab list and the last tab.
        isSecondLayer = args.getBoolean("isSecondLayer", false);

        // On a fresh start the tabs come from configuration. After recreation they come from the
        // bundle written by onSaveInstanceState.
        if (savedInstanceState == null)
        {
            SharePreferenceManager spm = new SharePreferenceManager(activity);
            spm.loadPreference();

            // Market is the parent's tab code, passed by the row click in getView. The value is
            // read as a comma-separated string property or as a String[] stored directly in
            // configProperties.
            if (isSecondLayer)
            {
                String formerClickKey = args.getString("Market");
                if (null != configProperties.getProperty(formerClickKey + "_Code"))
                    tabIDs = configProperties.getProperty(formerClickKey + "_Code").split(",");
                else if (null != configProperties.get(formerClickKey + "_Code"))
                    tabIDs = (String[]) configProperties.get(formerClickKey + "_Code");
                if (null != configProperties.getProperty(formerClickKey + "_Name"))
                    tabNames = configProperties.getProperty(formerClickKey + "_Name").split(",");
                else if (null != configProperties.get(formerClickKey + "_Name"))
                    tabNames = (String[]) configProperties.get(formerClickKey + "_Name");
                // The parent writes this key with the clicked row position just before opening
                // this instance.
                recordedUserLastTab = spm.getInt("TypeQuoteThreeCNMarketClickPosition", 0);
            }
            else
            {
                // A missing HOT or CN property defaults to "", and "".split(",") yields one empty
                // entry, so the screen then shows a single empty tab.
                if (true == args.containsKey("TypeKey"))
                {
                    if (args.getString("TypeKey").equalsIgnoreCase("ChinaHot"))
                    {
                        tabIDs = configProperties.getProperty("HOT_Code", "").split(",");
                        tabNames = configProperties.getProperty("HOT_Name", "").split(",");
                    }
                    else if (args.getString("TypeKey").equalsIgnoreCase("CNMarket"))
                    {
                        tabIDs = configProperties.getProperty("CN_Code", "").split(",");
                        tabNames = configProperties.getProperty("CN_Name", "").split(",");
                    }
                }
                else
                {
                    // Index 0 holds the comma-separated tab codes and index 1 holds the matching
                    // names.
                    String[] marketMenuInfo = Utility.getMarketMenuInfo(activity);
                    tabIDs = marketMenuInfo[0].split(",");
                    tabNames = marketMenuInfo[1].split(",");
                }
                recordedUserLastTab = spm.getInt("TypeQuoteThreeMarketClickPosition", 0);
            }
            // An index stored from an earlier, longer tab list is reset to 0 here. Without this
            // reset, tabIDs[recordedUserLastTab] would throw. The reset is written under the key
            // of the current layer.
            if (recordedUserLastTab >= tabIDs.length)
            {
                recordedUserLastTab = 0;
                if (isSecondLayer)
                    spm.putInt("TypeQuoteThreeCNMarketClickPosition", recordedUserLastTab);
                else
                    spm.putInt("TypeQuoteThreeMarketClickPosition", recordedUserLastTab);
            }
            // recordedUserLastTab is within range here because of the reset above.
            tabID = tabIDs[recordedUserLastTab];
            // For the hot type, every tab gets the same HOT_SUB code and name lists.
            if (true == args.containsKey("TypeKey") && args.getString("TypeKey").equalsIgnoreCase("ChinaHot"))
            {
                int length = tabIDs.length;
                functionIDs = new String[length][];
                functionNames = new String[length][];
                for (int i = 0; i < length; i++)
                {
                    String url = configProperties.getProperty("HOT_SUB_Code");
                    functionIDs[i] = url.split(",");
                    url = configProperties.getProperty("HOT_SUB_Name");
                    functionNames[i] = url.split(",");
                }
            }
            else
            {
                // Per-tab lists are built only when the selected tab has its own _Code or _Name
                // entry. Tabs lacking entries get [""], one empty row. For example, with tabs
                // ["01","CN"], "01_Code"="A,B" and no CN_Code, the lists are [["A","B"],[""]].
                if (configProperties.getProperty(tabID + "_Code") != null || configProperties.getProperty(tabID + "_Name") != null)
                {
                    int length = tabIDs.length;
                    functionIDs = new String[length][];
                    functionNames = new String[length][];
                    for (int i = 0; i < length; i++)
                    {
                        String url = configProperties.getProperty(tabIDs[i] + "_Code", "");
                        functionIDs[i] = url.split(",");
                        url = configProperties.getProperty(tabIDs[i] + "_Name", "");
                        functionNames[i] = url.split(",");
                    }
                }
            }
        }
        else
        {
            // functionIDs and functionNames are not saved. On this path they are set only by
            // changeTab when onResume runs.
            tabIDs = savedInstanceState.getStringArray("TabIDs");
            tabNames = savedInstanceState.getStringArray("TabNames");
            tabID = savedInstanceState.getString("TabID");
            recordedUserLastTab = savedInstanceState.getInt("RecordedUserLastTab");
        }

        // Whatever index was read above, the field leaves onCreate as 0. onResume chooses the tab
        // that is actually shown.
        recordedUserLastTab = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        useCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Enables the bottom menu while this screen is shown.
        functionCallback.setBottomMenuEnable(true);

        View view;
        // Multiple-window mode shows a menu button that switches the left menu and a search
        // button. The other mode shows a back button and an image button that opens alert
        // settings.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            view = inflater.inflate(R.layout.actionbar_normal_v2, container, false);

            back = (Button) view.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_menu);
            back.setText("選單");
            back.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, (float) 5);
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, (float) 30);
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, (float) 30);
            // Opens or closes the side menu through the host callback instead of leaving the
            // screen.
            back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    functionCallback.switchLeftMenu();
                }
            });

            // This local Button hides the btnRight field, which stays unassigned in this mode.
            Button btnRight = (Button) view.findViewById(R.id.right);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setBackgroundResource(R.drawable.tbar_search_n);
            btnRight.setText("搜尋");
            btnRight.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Builds the search popup around the listener field. The next call also sets a
                    // class-level listener on BaseCommonSearchView, whose first overload does the
                    // same as that field.
                    commonSearchPopwindow = DratetoPopwindow.getCommonSearch(activity, functionCallback, args, listener);

                    BaseCommonSearchView.setListener(new CommonSearchInterface()
                    {
                        @Override
                        public void onStkItem(STKItem item, int type)
                        {
                            // Every navigation in this class uses this shape: FunctionType
                            // "EventManager", a FunctionEvent name and a Config bundle, all handed
                            // to functionCallback.doFunctionEvent.
                            Bundle data = new Bundle();
                            data.putString("FunctionType", "EventManager");
                            data.putString("FunctionEvent", "StockDetail");
                            Bundle config = new Bundle();
                            ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                            itemSet.add(item);
                            config.putParcelableArrayList("ItemSet", itemSet);
                            // Points at the only item in the one-element ItemSet.
                            config.putInt("ItemPosition", 0);
                            data.putBundle("Config", config);

                            functionCallback.doFunctionEvent(data);

                            commonSearchPopwindow.dismiss();

                            // 關閉SideDrawer
                            SimpleSideDrawer simpleSideDrawer = (SimpleSideDrawer) functionCallback.getSimpleSideDrawer();
                            simpleSideDrawer.closeRightSide();
                        }

                        // The overload with a detail spec is not handled and returns false.
                        @Override
                        public boolean onStkItem(STKItem item, SpPdasn2sid2Detail spec, int type)
                        {
                            return false;
                        }
                    });
                }
            });

            // A second-layer instance shows no search button.
            if (isSecondLayer)
                btnRight.setVisibility(View.GONE);

            TextView tvTitle = (TextView) view.findViewById(R.id.text);
            tvTitle.setTextColor(Color.WHITE);
            // TitleName from the arguments wins over the default title. A second-layer instance
            // then overrides it by the lowercase "market" argument, "CN" or "US"; this key is not
            // the same as "Market".
            if (true == args.containsKey("TitleName"))
                tvTitle.setText(args.getString("TitleName"));
            else
                tvTitle.setText(messageProperties.getProperty("TYPE_QUOTE_FRAME_TITLE", ""));

            if (isSecondLayer)
            {
                if (args.getString("market") != null && args.getString("market").equals("CN"))
                    tvTitle.setText(messageProperties.getProperty("CHINA_MARKET", ""));
                else if (args.getString("market") != null && args.getString("market").equals("US"))
                    tvTitle.setText(messageProperties.getProperty("US_MARKET", ""));
            }

        }
        else
        {
            // Single-window mode: the action bar has a back button and an image button.
            view = inflater.inflate(R.layout.actionbar_normal, container, false);

            back = (Button) view.findViewWithTag("BtnLeft");

            back.setText(messageProperties.getProperty("BACK", ""));
            back.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Hides the soft keyboard before popping this fragment off the back stack.
                    Utility.hiddenKeyboard(activity, v);

                    getFragmentManager().popBackStack();
                }
            });

            // The text button on the right is hidden and the image button takes its place.
            view.findViewWithTag("BtnRight").setVisibility(View.GONE);

            btnRight = (ImageView) view.findViewWithTag("ImgBtnRight");
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setImageResource(R.drawable.tbar_search_n);
            btnRight.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens alert settings with ReplaceAlertSettingAsStockDetail set to true in
                    // its Config bundle.
                    Bundle data = new Bundle();

                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "AlertSetting");

                    Bundle config = new Bundle();
                    config.putBoolean("ReplaceAlertSettingAsStockDetail", true);

                    data.putBundle("Config", config);

                    functionCallback.doFunctionEvent(data);
                }
            });

            if (isSecondLayer)
                btnRight.setVisibility(View.GONE);

            TextView tvTitle = (TextView) view.findViewWithTag("Text");
            tvTitle.setTextColor(Color.WHITE);
            tvTitle.setText(messageProperties.getProperty("TYPE_QUOTE_FRAME_TITLE", ""));

            if (isSecondLayer)
            {
                // A second-layer instance always takes the CHINA_MARKET title here, with a
                // built-in fallback text.
                tvTitle.setText(messageProperties.getProperty("CHINA_MARKET", "陸股"));
            }
        }

        // Replaces the action bar content with the inflated custom view and drops its background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(view);

        layout_2 = inflater.inflate(R.layout.fragment_quote_v3, container, false);
        // Black background behind the tab pages.
        layout_2.setBackgroundColor(Color.BLACK);

        viewPager = (ViewPager) layout_2.findViewById(R.id.viewpager);

        views = new ArrayList<View>();
        itemAdapters = new ArrayList<ItemAdapter>();
        // One ListView with its own ItemAdapter per tab code. currentPage i makes page i read
        // functionIDs[i].
        for (int i = 0; i < tabIDs.length; i++)
        {
            ListView item = new ListView(activity);
            // A cache colour hint of 0 keeps the list transparent while it scrolls.
            item.setCacheColorHint(0);
            ItemAdapter itemAdapter = new ItemAdapter();
            itemAdapter.setCurrentPage(i);
            item.setDividerHeight(0);
            itemAdapters.add(itemAdapter);
            item.setAdapter(itemAdapter);
            views.add(item);
        }

        // The pager count comes from titles while views has one entry per tab code, so tabNames
        // and tabIDs must have the same length.
        titles = new ArrayList<String>();
        for (int i = 0; i < tabNames.length; i++)
        {
            titles.add(tabNames[i]);
        }

        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);

        // The tab strip drives the pager and forwards page selection to changeTab.
        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) layout_2.findViewById(R.id.tabs);
        pagerSlidingTabStrip.setViewPager(viewPager);
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                changeTab(position);
            }
        });

        return layout_2;
    }

    /**
     * In the China product type, args must contain TypeKey, since it is read without a null check.
     * CNMarket and any other value give C_MENU_5, and ChinaHot gives C_MENU_3.
     */
    @Override
    public String getShortCutCode()
    {
        if (CommonInfo.productType == CommonInfo.VERSION_CHINA)
        {
            if (args.getString("TypeKey").equalsIgnoreCase("CNMarket"))
            {
                return "C_MENU_5";
            }
            else if (args.getString("TypeKey").equalsIgnoreCase("ChinaHot"))
            {
                return "C_MENU_3";
            }
            else
                return "C_MENU_5";
        }
        else
        {
            return "MENU_I2";
        }

    }

    /**
     * Stops the polling thread, closes a pending progress dialog, unlocks back and stops receiving
     * network callbacks.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        Utility.hiddenKeyboard(activity, btnPageLayout);

        moniterPushEvent = false;

        if (true == functionCallback.isProgressDialogShowing())
        {
            functionCallback.dismissProgressDialog();
            back.setClickable(true);
            back.setEnabled(true);
        }

        NetworkManager.getInstance().removeObserver(this);
    }

    /**
     * A first-layer instance always opens on tab 0, because the stored value is overwritten right
     * after it is read. A second-layer instance opens on the position stored by its parent.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        SharePreferenceManager spm = new SharePreferenceManager(activity);
        spm.loadPreference();
        recordedUserLastTab = spm.getInt("TypeQuoteThreeMarketClickPosition", 0);
        recordedUserLastTab = 0;
        if (isSecondLayer)
            recordedUserLastTab = spm.getInt("TypeQuoteThreeCNMarketClickPosition", 0);

        changeTab(recordedUserLastTab);

        // Registers the tab strip as the first tips view before calling checkTips with this
        // screen's TAG.
        tipsViewList = new ArrayList<View>();
        tipsViewList.add(0, layout_2.findViewById(R.id.tabs));
        checkTips(TAG);
    }

    /**
     * Saves the tab arrays, the selected code and the index that onCreate restores after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putStringArray("TabIDs", tabIDs);
        outState.putStringArray("TabNames", tabNames);
        outState.putString("TabID", tabID);
        outState.putInt("RecordedUserLastTab", recordedUserLastTab);
    }

    /**
     * When server "S" reports status 0 and data was already loaded, the maxima are reset and the
     * same query is sent again.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus ns)
    {
        super.onNetworkStatus(ns);
        if (ns.serverName.equals("S") && ns.status == 0)
        {
            if (true == hasData)
            {
                maxMoney = 1;
                maxRange = 1;
                queryData();
            }
        }
    }

    /**
     * Called for each push to an observer. It parses the content as a PUSH telegram and takes its
     * first item, so the telegram must hold at least one item. It then looks for the same code in
     * items.
     */
    @Override
    public void pushAlarm(String serverName, String filename, byte[] content)
    {
        // The fields compared by Utility.setPushFlag between the stored item and the pushed one.
        String s[] = {"NAME", "BUY", "RANGE", "UPDN_PRICE"};
        ArrayList<STKItem> list = null;
        list = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(content)).list;

        STKItem item = list.get(0);
        if (items != null)
        {
            int size = items.size();
            for (int i = 0; i < size; i++)
            {
                if (items.get(i).code.equals(item.code))
                {
                    // Replaces pushFlag with the names of the fields that differ. The polling
                    // thread reads this list.
                    pushFlag = Utility.setPushFlag(items.get(i), item, s);

                    // A push for the first item redraws at once. Other items set hasPush and wait
                    // for the polling thread.
                    if (i == 0)
                    {
                        handler.sendEmptyMessage(POW_PUSH);
                    }
                    else
                        hasPush = true;

                    break;
                }
            }
        }
    }

    @Override
    public void pushMessage(String serverName, String filename)
    {

    }

    /**
     * Switches to tab position. It drops the old push subscription, persists the position, and
     * then either queries ranking data or rebuilds the menu arrays. It finally selects the pager
     * page and refreshes that page's adapter.
     */
    private void changeTab(int position)
    {
        if (true == hasData)
        {
            PublishTelegram pt = PublishTelegram.getInstance();
            String type = pt.getServerNameFromMarketType(marketType, false);
            pt.deregister(type);
            hasData = false;
        }

        // The CALLBACK branch of handler adds the observer again after a new query.
        NetworkManager.getInstance().removeObserver(this);

        recordedUserLastTab = position;

        SharePreferenceManager spm = new SharePreferenceManager(activity);
        spm.loadPreference();
        // Persists under the key of this layer, which onResume and onCreate read back.
        if (isSecondLayer)
            spm.putInt("TypeQuoteThreeCNMarketClickPosition", position);
        else
            spm.putInt("TypeQuoteThreeMarketClickPosition", position);

        tabID = tabIDs[position];

        if (tabID.equals("CN"))
            isCN = true;
        else
            isCN = false;
        // Ranking query for tab "01" or "02", only when the bar function is on. maxMoney and
        // maxRange start again from 1.
        if (tabID.equals("01") && percentBarFunctionOn)
        {
            marketType = "01ZZ";
            maxMoney = 1;
            maxRange = 1;
            queryData();
        }
        else if (tabID.equals("02") && percentBarFunctionOn)
        {
            marketType = "02ZZ";
            maxMoney = 1;
            maxRange = 1;
            queryData();
        }
        else
        {
            // Menu path: clearing hasData makes ItemAdapter count functionIDs instead of
            // productRow.
            marketType = null;
            hasData = false;
            // This tab has one fixed entry, and ItemAdapter reads index 0 for it whatever
            // currentPage is.
            if (tabID.equals("STK4834"))
            {
                functionIDs = new String[1][];
                functionNames = new String[1][];
                functionIDs[0] = new String[]{"STK4834"};
                functionNames[0] = new String[]{"滬港通"};
            }
            else if (true == args.containsKey("TypeKey") && args.getString("TypeKey").equalsIgnoreCase("ChinaHot"))
            {
                int length = tabIDs.length;
                functionIDs = new String[length][];
                functionNames = new String[length][];
                for (int i = 0; i < length; i++)
                {
                    String url = configProperties.getProperty("HOT_SUB_Code");
                    functionIDs[i] = url.split(",");
                    url = configProperties.getProperty("HOT_SUB_Name");
                    functionNames[i] = url.split(",");
                }
            }
            else if (configProperties.getProperty(tabID + "_Code") != null || configProperties.getProperty(tabID + "_Name") != null)
            {
                int length = tabIDs.length;
                functionIDs = new String[length][];
                functionNames = new String[length][];
                for (int i = 0; i < length; i++)
                {
                    String url = configProperties.getProperty(tabIDs[i] + "_Code", "");
                    functionIDs[i] = url.split(",");
                    url = configProperties.getProperty(tabIDs[i] + "_Name", "");
                    functionNames[i] = url.split(",");
                }
            }
            else if (tabID.indexOf("STK") == 0)
            {
                Bundle data = new Bundle();

                data.putString("FunctionType", "EventManager");

                Bundle config = new Bundle();
                config.putString("MarketType", tabID);
                config.putString("FunctionName", tabNames[recordedUserLastTab]);

                data.putString("FunctionEvent", "FinanceListManager");
                data.putBundle("Config", config);

                functionCallback.doFunctionEvent(data);

                recordedUserLastTab = 0;
                if (isSecondLayer)
                    spm.putInt("TypeQuoteThreeCNMarketClickPosition", recordedUserLastTab);
                else
                    spm.putInt("TypeQuoteThreeMarketClickPosition", recordedUserLastTab);
                tabID = tabIDs[recordedUserLastTab];
            }
        }

        // Uses recordedUserLastTab, which the STK branch may have reset to 0, while the adapter
        // refresh below uses position.
        viewPager.setCurrentItem(recordedUserLastTab, true);
        itemAdapters.get(position).setCurrentPage(position);
        itemAdapters.get(position).notifyDataSetChanged();

    }

    /**
     * Toggles the bar mode between 1 (amount) and 2 (range). Mode 0 is left as is, and any other
     * value becomes 1.
     */
    private void changeBar()
    {
        switch (showingStatus)
        {
            case 0:
                break;
            case 1:
                showingStatus = 2;
                tempShowingStatus = 2;
                break;
            case 2:
                showingStatus = 1;
                tempShowingStatus = 1;
                break;
            default:
                showingStatus = 1;
                tempShowingStatus = 1;
                break;
        }
        setBar();
    }

    /**
     * Redraws the adapter created in the CALLBACK branch so getView applies the new mode.
     */
    private void setBar()
    {
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Shows progress and locks back until the CALLBACK or TIME_OUT branch of handler runs. It then
     * sends the getSTKRange telegram for marketType with arguments 0 and 999.
     */
    protected void queryData()
    {
        functionCallback.showProgressDialog();
        back.setClickable(false);
        back.setEnabled(false);
        back.setTextColor(Color.GRAY);
        PublishTelegram pt = PublishTelegram.getInstance();
        pt.send(pt.getServerNameFromMarketType(marketType, true), FunctionTelegram.getInstance().getSTKRange(marketType, 0, 999), new ICallback()
        {
            @Override
            public void callback(TelegramData td)
            {
                // Parses a copy of the reply bytes as a QUERY telegram.
                ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list;

                // items, productRow and idCodes are replaced together and share indexes, so row i
                // always describes items[i].
                items = list;
                productRow = new ProductRow[list.size()];
                idCodes = new String[list.size()];
                hasData = true;
                for (int i = 0; i < list.size(); i++)
                {
                    productRow[i] = new ProductRow();
                    productRow[i].idCode = list.get(i).code;
                    productRow[i].name = list.get(i).name;
                    productRow[i].range = list.get(i).range;
                    idCodes[i] = productRow[i].idCode;
                    String num = productRow[i].range;
                    if (num.indexOf("%") > -1)
                        num = num.substring(0, num.indexOf("%"));
                    // Range times 100, truncated by the int cast. For example, "3.456" becomes
                    // 345. The value is unsigned, and the direction is carried by rangeColor.
                    productRow[i].iRange = (int) (Double.parseDouble(num) * 100);
                    if (maxRange < productRow[i].iRange)
                        maxRange = productRow[i].iRange;
                    productRow[i].rangeColor = Color.WHITE;
                    if (true == list.get(i).upDnFlag.equals("+") || true == list.get(i).upDnFlag.equals("*"))
                    {
                        productRow[i].range = "+" + productRow[i].range;
                        productRow[i].rangeColor = Color.RED;
                    }
                    else if (true == list.get(i).upDnFlag.equals("-") || true == list.get(i).upDnFlag.equals("/"))
                    {
                        productRow[i].range = "-" + productRow[i].range;
                        productRow[i].rangeColor = Color.GREEN;
                    }
                    if (productRow[i].range.indexOf("%") < 0)
                        productRow[i].range += "%";

                    // Same scaling as the push merge. For example, buy 120000000 gives "1.20" plus
                    // BILLION and iMoney 1.
                    double d = Double.parseDouble(list.get(i).buy);
                    num = String.format("%1.2f", (d / 100000000)) + messageProperties.getProperty("BILLION");
                    productRow[i].buy = d;
                    productRow[i].iMoney = (int) (d / 100000000);
                    productRow[i].money = num;
                    if (maxMoney < d)
                        maxMoney = d;
                }

                for (int i = 0; i < productRow.length; i++)
                {

                }
                // Hands control to the UI thread, where the rows are shown and the push
                // subscription is made.
                handler.sendEmptyMessage(CALLBACK);
            }

            @Override
            public void callbackTimeout()
            {
                functionCallback.dismissProgressDialog();
                handler.sendEmptyMessage(TIME_OUT);
            }
        });
    }

    /**
     * Passed to DratetoPopwindow.getCommonSearch. Choosing a search result opens stock detail for
     * that item and closes the popup and the right side drawer.
     */
    private CommonSearchInterface listener = new CommonSearchInterface()
    {
        @Override
        public void onStkItem(STKItem arg0, int arg1)
        {
            Bundle data = new Bundle();
            data.putString("FunctionType", "EventManager");
            data.putString("FunctionEvent", "StockDetail");
            Bundle config = new Bundle();
            ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
            itemSet.add(arg0);
            config.putParcelableArrayList("ItemSet", itemSet);
            config.putInt("ItemPosition", 0);
            data.putBundle("Config", config);

            functionCallback.doFunctionEvent(data);

            commonSearchPopwindow.dismiss();
            // 關閉SideDrawer
            SimpleSideDrawer simpleSideDrawer = (SimpleSideDrawer) functionCallback
                    .getSimpleSideDrawer();
            simpleSideDrawer.closeRightSide();

        }

        @Override
        public boolean onStkItem(STKItem arg0, SpPdasn2sid2Detail arg1,
                                 int arg2)
        {
            return false;
        }
    };

    /**
     * The pages are the prebuilt ListViews in views. A page removed by destroyItem stays in the
     * list and is added again by instantiateItem.
     */
    private class ViewPagerAdapter extends PagerAdapter
    {
        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title)
        {
            this.view = view;
            this.title = title;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // instantiateItem returns the view itself, so the key object and the view are the same
            // instance.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(view.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Re-adds the page at index 0 of the container and rebinds its adapter with its page
            // index, so the page draws current data.
            container.addView(view.get(position), 0);
            ItemAdapter itemAdapter = itemAdapters.get(position);
            itemAdapter.setCurrentPage(position);
            ListView listView = ((ListView) views.get(position));
            listView.setAdapter(itemAdapter);
            itemAdapters.get(position).notifyDataSetChanged();
            return view.get(position);
        }

        @Override
        public int getCount()
        {
            // A null view list gives no pages. Otherwise the count is the number of titles.
            if (view == null)
                return 0;
            return title.size();
        }
    }

    /**
     * One ranking row. range is signed text with "%", iRange is the unsigned range times 100,
     * money is buy in 100000000 units with a label, iMoney is that amount truncated, and
     * proportion is set only by the push merge.
     */
    private class ProductRow
    {
        public String name;
        public String range;
        public int iRange;
        public int rangeColor;
        public String idCode;
        public String money;
        public int iMoney;
        public String proportion;
        public double buy;
    }

    /**
     * Adapter for one tab page. Its rows depend on its currentPage and on shared fields of the
     * fragment: hasData, tabID, productRow and functionIDs.
     */
    private class ItemAdapter extends BaseAdapter
    {
        private int currentPage = 0;

        /**
         * The row count is productRow's length when data is loaded and the selected tab is "01" or
         * "02". Tab "STK4834" counts functionIDs[0]. Any other tab counts this page's menu list.
         */
        @Override
        public int getCount()
        {
            if(true == hasData && (tabID.equals("01") || tabID.equals("02")))
                return productRow != null ? productRow.length : 0;
            if (tabID.equals("STK4834"))
                return functionIDs != null ? functionIDs[0].length : 0;
            return functionIDs != null ? functionIDs[currentPage].length : 0;
        }

        /**
         * Returns a row name taken from productRow or from this page's functionNames.
         */
        @Override
        public Object getItem(int position)
        {
            if (hasData & tabID == "01" || tabID == "02")
                    return productRow[position].name;
            return functionNames[currentPage][position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Binds one row with a reused holder. It sets the click listeners, picks the row mode,
         * fills the name, type, bar and data views for that mode, and alternates the background.
         */
        @Override
        public View getView(int position, View convertView,
                            final ViewGroup parent)
        {
            final ViewHolderEdit holder;
            if (convertView == null)
            {
                holder = new ViewHolderEdit();

                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_type_quote_v3, parent, false);

                // Row height is a width-relative 48 units, so rows scale with screen width.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator
                        .getRatioWidth(activity, 48)));
                convertView.getHeight();

                // Updated in both branches, so the click handlers below send the position of the
                // row currently shown.
                holder.position = position;
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.itemName);
                holder.barArea = (LinearLayout) convertView.findViewById(R.id.itemBarArea);
                holder.typeView = (TextView) convertView
                        .findViewById(R.id.itemTypeDescription);

                holder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(activity, (float) 11));

                holder.percentBar = (PercentBar) convertView
                        .findViewById(R.id.itemPercentBar);

                holder.percentBar.setPaddingTopBottom(20);
                holder.percentBar.setPaddingLeftRight(10);

                holder.dataView = (TextView) convertView
                        .findViewById(R.id.itemBarData);

                holder.dataView.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(activity, (float) 12));

                holder.nextLayout = (LinearLayout) convertView
                        .findViewById(R.id.itemGoToNextFragmentLayout);
                holder.arrowView = (ImageView) convertView
                        .findViewById(R.id.itemGoToNextFragmentArrow);

                holder.arrowView.getLayoutParams().height = (int) UICalculator
                        .getRatioWidth(activity, 16);
                holder.arrowView.getLayoutParams().width = (int) UICalculator
                        .getRatioWidth(activity, 16);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolderEdit) convertView.getTag();
                holder.position = position;
            }

            // In bar mode, tapping the bar area toggles the bar between amount and range.
            // Otherwise the whole row navigates.
            if (percentBarFunctionOn)
            {
                holder.barArea.setClickable(true);
                holder.barArea.setOnClickListener(new View.OnClickListener()
                {


                    @Override
                    public void onClick(View v)
                    {
                        changeBar();
                    }
                });
            }
            else
            {

                convertView.setClickable(true);
                // A new listener is set on each bind. It reads code and name from the final holder
                // at click time, so it follows recycling.
                convertView.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Hot type: opens a hot finance list with MarketType "HT" + tab code + row
                        // code. For example, tab "01" and code "23" give "HT0123". HotTab and Hot
                        // are also set.
                        if (true == args.containsKey("TypeKey") && args.getString("TypeKey").equalsIgnoreCase("ChinaHot"))
                        {
                            Bundle data = new Bundle();
                            data.putString("FunctionType", "EventManager");

                            Bundle config = new Bundle();
                            config.putString("MarketType", "HT" + tabID + holder.code);
                            config.putString("HotTab", tabID);
                            config.putString("FunctionName", holder.name);
                            config.putBoolean("Hot", true);

                            data.putString("FunctionEvent", "FinanceListManager");
                            data.putBundle("Config", config);

                            functionCallback.doFunctionEvent(data);
                        }
                        else if (configProperties.getProperty(holder.code + "_Code") == null && null == configProperties.get(holder.code + "_Code"))
                        {
                            Bundle data = new Bundle();

                            data.putString("FunctionType", "EventManager");

                            Bundle config = new Bundle();
                            config.putString("MarketType", holder.code);
                            config.putString("FunctionName", holder.name);

                            data.putString("FunctionEvent", "FinanceListManager");
                            data.putBundle("Config", config);

                            functionCallback.doFunctionEvent(data);
                        }
                        else
                        {
                            // The row code has sub-menu entries. The position is stored for the
                            // child's onResume, and a second-layer instance is opened. That
                            // instance builds its tabs from this tab's code passed as Market.
                            SharePreferenceManager spm = new SharePreferenceManager(activity);
                            spm.loadPreference();
                            spm.putInt("TypeQuoteThreeCNMarketClickPosition", holder.position);
                            Bundle data = new Bundle();
                            data.putString("FunctionType", "EventManager");
                            data.putString("FunctionEvent", "TypeQuoteFrameStageThree");
                            Bundle config = new Bundle();
                            config.putString("MarketType", holder.code);
                            config.putString("FunctionName", holder.name);
                            config.putBoolean("isSecondLayer", true);
                            config.putString("Market", tabID);
                            data.putBundle("Config", config);
                            functionCallback.doFunctionEvent(data);
                        }
                    }
                });

            }

            // Data mode requires loaded data, tab index 0 or 1 and the bar function. It restores
            // the last nonzero mode, or 1 if none was kept; otherwise the current mode is saved
            // and 0 is forced.
            if (true == hasData && (recordedUserLastTab == 0 || recordedUserLastTab == 1) && percentBarFunctionOn)
            {
                if (tempShowingStatus != 0)
                    showingStatus = tempShowingStatus;
                else
                {
                    showingStatus = 1;
                    tempShowingStatus = 1;
                }
            }
            else
            {
                if (showingStatus != 0)
                    tempShowingStatus = showingStatus;
                showingStatus = 0;
            }

            // Menu row: a name is fitted into the name column minus 15 px, the bar is fully
            // transparent from 0 to 1, and the type and data texts are cleared.
            if (showingStatus == 0)
            {
                if (tabID.equals("STK4834"))
                {
                    holder.code = functionIDs[0][position];
                    holder.name = functionNames[0][position];
                }
                else
                {
                    holder.code = functionIDs[currentPage][position];
                    holder.name = functionNames[currentPage][position];
                }

                UICalculator.setAutoText(holder.nameView, holder.name,
                        screenWidth * weightName / weightTotal - 15, UICalculator
                                .getRatioWidth(activity, 18));
                holder.typeView.setText("");

                holder.percentBar.setColor(0x00000000, 0x00000000);
                holder.percentBar.setData(0, 1);
                holder.percentBar.invalidate();

                holder.dataView.setText("");
            }
            else if (showingStatus == 1)
            {
                holder.code = productRow[position].idCode;
                holder.name = productRow[position].name;

                UICalculator
                        .setAutoText(holder.nameView, productRow[position].name,
                                screenWidth * weightName / weightTotal, UICalculator
                                        .getRatioWidth(activity, 14));
                UICalculator.setAutoText(holder.typeView, fund, screenWidth
                        * weightType / weightTotal, UICalculator.getRatioWidth(
                        activity, 11));

                double pec = productRow[position].buy;
                float percent = (float) productRow[position].buy / (float) maxMoney;

                holder.percentBar.setColor(colorOrange, colorItemBackground);
                holder.percentBar.setData(0, percent);
                holder.percentBar.invalidate();

                holder.dataView.setTextColor(colorOrange);

                UICalculator.setAutoText(holder.dataView,
                        productRow[position].money, screenWidth * weightData
                                / weightTotal, UICalculator.getRatioWidth(activity,
                                12));
            }
            else if (showingStatus == 2)
            {
                holder.code = productRow[position].idCode;
                holder.name = productRow[position].name;

                UICalculator
                        .setAutoText(holder.nameView, productRow[position].name,
                                screenWidth * weightName / weightTotal, UICalculator
                                        .getRatioWidth(activity, 14));

                UICalculator.setAutoText(holder.typeView, upDown, screenWidth
                        * weightType / weightTotal, UICalculator.getRatioWidth(
                        activity, 11));

                if (productRow[position].rangeColor == Color.WHITE || productRow[position].rangeColor == Color.RED)
                {
                    float percent = (0.5f + (float) productRow[position].iRange
                            / maxRange / 2);
                    holder.percentBar.setColor(productRow[position].rangeColor,
                            colorItemBackground);
                    holder.percentBar.setData(0.5f, percent);
                }
                else if (productRow[position].rangeColor == Color.GREEN)
                {
                    float percent = (0.5f - (float) productRow[position].iRange
                            / maxRange / 2);
                    holder.percentBar.setColor(productRow[position].rangeColor,
                            colorItemBackground);
                    holder.percentBar.setData(percent, 0.5f);
                }

                holder.percentBar.invalidate();

                holder.dataView.setTextColor(productRow[position].rangeColor);

                UICalculator.setAutoText(holder.dataView,
                        productRow[position].range, screenWidth * weightData
                                / weightTotal, UICalculator.getRatioWidth(activity,
                                12));
            }

            // 下一頁按鈕
            holder.nextLayout.setClickable(true);
            // The arrow area routes like the row click. In the hot branch it sends only MarketType
            // and FunctionName. It is active in every mode.
            holder.nextLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (true == args.containsKey("TypeKey") && args.getString("TypeKey").equalsIgnoreCase("ChinaHot"))
                    {
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");

                        Bundle config = new Bundle();
                        config.putString("MarketType", "HT" + tabID + holder.code);
                        config.putString("FunctionName", holder.name);

                        data.putString("FunctionEvent", "FinanceListManager");
                        data.putBundle("Config", config);

                        functionCallback.doFunctionEvent(data);
                    }
                    else if (configProperties.getProperty(holder.code + "_Code") == null && null == configProperties.get(holder.code + "_Code"))
                    {

                        Bundle data = new Bundle();

                        data.putString("FunctionType", "EventManager");

                        Bundle config = new Bundle();
                        config.putString("MarketType", holder.code);
                        config.putString("FunctionName", holder.name);

                        data.putString("FunctionEvent", "FinanceListManager");
                        data.putBundle("Config", config);

                        functionCallback.doFunctionEvent(data);
                    }
                    else
                    {
                        SharePreferenceManager spm = new SharePreferenceManager(activity);
                        spm.loadPreference();
                        // Same hand-off as the row click: the child's onResume reads this position
                        // to choose its tab.
                        spm.putInt("TypeQuoteThreeCNMarketClickPosition", holder.position);
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "TypeQuoteFrameStageThree");
                        Bundle config = new Bundle();
                        config.putString("MarketType", holder.code);
                        config.putString("FunctionName", holder.name);
                        config.putBoolean("isSecondLayer", true);
                        config.putString("Market", tabID);
                        data.putBundle("Config", config);
                        functionCallback.doFunctionEvent(data);

                    }
                }
            });

            // Even and odd rows get alternating background selectors.
            if (position % 2 == 0)
                convertView.findViewById(R.id.quoteV3Item).setBackgroundResource(R.drawable.selector_item2);
            else
                convertView.findViewById(R.id.quoteV3Item).setBackgroundResource(R.drawable.selector_item1);
            return convertView;
        }

        /**
         * Selects which entry of functionIDs and functionNames this adapter reads for menu rows.
         */
        public void setCurrentPage(int page)
        {
            currentPage = page;
        }
    }

    /**
     * Cached views of one row, plus the code, name and position of the row now bound. The click
     * listeners read these at click time.
     */
    private class ViewHolderEdit
    {
        String name;
        String code;
        int position;
        TextView nameView;
        LinearLayout barArea;
        TextView typeView;
        PercentBar percentBar;
        TextView dataView;
        LinearLayout nextLayout;
        ImageView arrowView;
    }
}
