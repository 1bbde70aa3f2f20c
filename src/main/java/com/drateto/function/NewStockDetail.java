/*
 * Builds a vertically scrolling stock detail page from up to six stacked child fragment slots
 * (Func_1 to Func_6), each with a header row above it (Title_1 to Title_6). onCreateView reads the
 * section order from shared preferences and the current item from Utility.getCompositeData.
 * onActivityCreated then calls setFuncView, which for each slot sets its height with setHeight,
 * places or swaps its child with setFunc and builds its header with setTitle. Price pushes, item
 * changes, refreshes and visibility hints go out to whichever children occupy the slots, mostly
 * through a main-thread Handler keyed by small message codes. Parents and children reach this
 * fragment through onActivityResult request codes, and the diagram zoom state and scroll offset
 * are shared with other screens through AppInfo.info.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.StockDetailScrollView;

import java.util.ArrayList;
import java.util.Collections;

public class NewStockDetail extends BaseFragment implements IObserver {
    /**
     * Passed to every child created here as a boolean argument key, and to the diagram child also
     * as its FRAME string.
     */
    public static final String KEY_NSD = "NewStockDetail";
    private StockDetailScrollView scrollView;
    private LinearLayout stockDetailContent;
    /**
     * Slot views, looked up again on each setFuncView pass. func6 is the one request 102 resizes,
     * whatever section sits in the sixth slot.
     */
    private View layout_2, func1, func2, func3, func4, func5, func6;
    private RelativeLayout title1, title2, title3, title4, title5, title6;

    /**
     * Header text sizes in design units, turned into pixels through UICalculator.getRatioWidth.
     * titleText_fucSize becomes functionTitleTextSize in onCreateView, for the small expand and go
     * labels.
     */
    private int titleTextSize = 14;
    private int titleText_fucSize = 12;
    int functionTitleTextSize;

    /**
     * Main-thread handler built in the constructor. Fragment swaps, refreshes, pushes, zoom
     * changes and scroll restores go through it, so that work runs after the current call returns.
     */
    private Handler handler;
    private int scrollState = 0;

    /**
     * Current item and the list it belongs to, with itemsIndex its position. Request 100 moves the
     * index and reloads mItemData from the list, and setSTKItem replaces the list entry with the
     * same code.
     */
    private STKItem mItemData;
    private ArrayList<STKItem> mItemList;
    private int itemsIndex;
    /**
     * Swapped in onCreateView so that screenWidth is the shorter side and screenHeight the longer.
     * Every height ratio in this class is taken from screenHeight.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * height1 is the header row height (4.2% of screenHeight), height2 is 5%, and height3 is the
     * zoomed diagram height. With screenHeight 1920 they come to 80, 96 and 1074.
     */
    private int height1;
    private int height2;
    private int height3;
    private int totalHeight;

    private StockDetailScrollView.ScrollViewListener scrollViewListener;
    private boolean scrollChange = false;

    /**
     * Diagram header views, rebuilt by setTitle and restyled by resetWindow. oldColors keeps the
     * header's starting text colours so that leaving the zoomed state can restore them.
     */
    private TextView rtdTitleTextView;
    private ImageView rtdTitleIcon;
    private Drawable rtdshrinkBtn;
    private Drawable rtdenlargeBtn;
    private ColorStateList oldColors;

    /**
     * Section names in display order. Index i maps to slot Func_(i+1); entries past index 5 get no
     * slot.
     */
    private ArrayList<String> functionList;
    private String[] funCodes;
    private boolean isFirstCreate = true;
    private String settings;
    /**
     * Whether the stock info and deal volume sections are open. They are persisted as
     * Stockinfo_open (default false) and Volume_open (default true).
     */
    private boolean stockinfo_open;
    private boolean volume_open;

    private boolean isDiagramExpand = false;
    /**
     * Slot id holding the RTDiagram child, recorded by setFunc. It stays -1 until a diagram is
     * placed, so a header click before that does nothing.
     */
    private int rtDiagramViewId = -1;
    private final static int textview1_id = 1, textview2_id = 2, textview3_id = 3;

    /**
     * Order used when no StockDetailOrder preference has been saved.
     */
    private final String[] defaultFunction = new String[]{"RTDiagram",
            "DetailQuote", "TransactionDetail",
            "BestFive", "StockInfoMenu",
            "DealVolume"};

    /**
     * Handler message codes. Codes 1 to 3 drive zoom, paging and scroll restore; 4 to 8 place one
     * child type into the container id carried in the message Bundle; 9 refreshes every slot; 10
     * pushes a quote to one slot.
     */
    private final int RTD_CHANGE = 1;
    private final int HANDLER_ENABLE_VIEW_PAGER_SCROLL = 2;
    private final int HANDLER_SCROLL = 3;

    private final int Fragment_RTDiagram = 4;
    private final int Fragment_TransactionDetail = 5;
    private final int Fragment_BestFive = 6;
    private final int Fragment_DetailQuote = 7;
    private final int Fragment_DealVolume = 8;
    private final int Fragment_refresh = 9;
    private final int Fragment_pushStock = 10;

    /**
     * Section names as stored in the StockDetailOrder preference. setFuncView, setTitleView,
     * setFunc, setTitle, setHeight and resetWindow all branch on these exact strings.
     */
    private final String Fnc_RTDiagram = "RTDiagram";
    private final String Fnc_DetailQuote = "DetailQuote";
    private final String Fnc_TransactionDetail = "TransactionDetail";
    private final String Fnc_BestFive = "BestFive";
    private final String Fnc_StockInfoMenu = "StockInfoMenu";
    private final String Fnc_DealVolume = "DealVolume";

    /**
     * Menu codes passed to Utility.checkSupport or compared against the
     * CommonUtility.getPopMenuCode result, deciding whether the matching section's go link is
     * active.
     */
    private final String Fnc_StockInfoMenu_Code = "100054";
    private final String Fnc_DealVolume_Code = "100030";
    /**
     * Diagram zoom state. 0 uses the taller height3 and the shrink icon; 2 uses 34% of
     * screenHeight and the enlarge icon. updateChange toggles only between these two values.
     */
    private int mWindowState = 2;
    /**
     * Set when an expand click opens a section. The next request 1003 then pushes mItemData into
     * that slot's child once and clears the flag.
     */
    private boolean Reset_Volume = false, Reset_Stockinfo = false;
    /**
     * Header text views kept so that request 1004 and request 1009 can reach them. They are null
     * until setTitle has built the matching header.
     */
    TextView dealVolumeTitleView, stockInfoTitleView, rtDiagramHintView;
    /**
     * Index delivered with request 1009. Values below 2 select the first hint text; anything else
     * selects the second.
     */
    int rtDiagramHintIndex = 0;

    public NewStockDetail() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // isReleased is inherited from BaseFragment. Once it is set, messages still queued
                // are dropped instead of touching views or the child manager.
                if (isReleased) {
                    return false;
                }

                switch (msg.what) {
                    case RTD_CHANGE:
                        // resetWindow restyles the header and resizes the diagram slot from
                        // mWindowState, which updateChange or RTD_Ctrl set before posting this
                        // message.
                        resetWindow();

                        Bundle send = (Bundle) msg.obj;
                        // Bundle.getInt yields 0 when AFTER_STATUS is missing. That happens when
                        // updateChange saw a state other than 0 or 2 and left the Bundle empty.
                        int after = send.getInt("AFTER_STATUS");

                        BaseFragment f = (BaseFragment) getChildFragmentManager().findFragmentByTag(RTDiagram.class.getName());

                        if (f != null) {
                            // Request 101 hands the new zoom state, as the result code, to the
                            // diagram child, found by the class-name tag that setFunc and case 4
                            // use.
                            f.onActivityResult(101, after, null);
                        }

                        return true;
                    case HANDLER_ENABLE_VIEW_PAGER_SCROLL:
                        Bundle bundle = (Bundle) msg.obj;

                        // IsScroll defaults to true, so a notification without it turns paging
                        // back on.
                        scrollView.setPagingEnabled(bundle.getBoolean("IsScroll", true));
                        return true;
                    case HANDLER_SCROLL:
                        // Restores the offset saved by the scroll listener or the go links. It is
                        // posted from onActivityCreated, so it runs after setFuncView has set the
                        // slots up.
                        scrollView.scrollY = AppInfo.info.getInt(AppInfoKey.SCROLL_VALUE, 0);
                        scrollView.scrollTo(0, scrollView.scrollY);

                        return true;
                    case Fragment_RTDiagram:
                        // Cases 4 to 8 build a fresh child with composite arguments for the
                        // container id in the message. They use replace when the container already
                        // holds a fragment, so only one child sits there, and add otherwise. The
                        // class-name tag is what later findFragmentByTag lookups rely on.
                        final int containerViewId = ((Bundle) msg.obj).getInt("containerViewId");

                        RTDiagram rtDiagram = new RTDiagram();

                        Bundle rtDiagramArgs = new Bundle();
                        rtDiagramArgs.putBoolean(KEY_NSD, true);
                        rtDiagramArgs.putBoolean("Composite", true);
                        rtDiagramArgs.putBoolean("CompositeChild", true);
                        rtDiagramArgs.putString("FRAME", KEY_NSD);
                        rtDiagramArgs.putSerializable("stkItem", mItemList);
                        rtDiagramArgs.putParcelable("stkItem", mItemData);
                        rtDiagramArgs.putBoolean("IsFirst", true);

                        rtDiagram.setArguments(rtDiagramArgs);

                        if (getChildFragmentManager().findFragmentById(
                                containerViewId) != null) {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .replace(containerViewId, rtDiagram,
                                            RTDiagram.class.getName())
                                    .commitAllowingStateLoss();
                        } else {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .add(containerViewId, rtDiagram,
                                            RTDiagram.class.getName())
                                    .commitAllowingStateLoss();
                        }

                        return true;
                    case Fragment_TransactionDetail:
                        // Same replace-or-add pattern as the diagram case, but without the FRAME
                        // argument.
                        final int containerViewId_2 = ((Bundle) msg.obj).getInt("containerViewId");

                        TransactionDetail transDetail = new TransactionDetail();

                        Bundle transDetailArgs = new Bundle();
                        transDetailArgs.putBoolean(KEY_NSD, true);
                        transDetailArgs.putBoolean("Composite", true);
                        transDetailArgs.putBoolean("CompositeChild",
                                true);
                        transDetailArgs.putSerializable("stkItem", mItemList);
                        transDetailArgs.putParcelable("stkItem", mItemData);
                        transDetailArgs.putBoolean("IsFirst", true);

                        transDetail.setArguments(transDetailArgs);

                        if (getChildFragmentManager().findFragmentById(
                                containerViewId_2) != null) {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .replace(containerViewId_2, transDetail,
                                            TransactionDetail.class.getName())
                                    .commitAllowingStateLoss();
                        } else {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .add(containerViewId_2, transDetail,
                                            TransactionDetail.class.getName())
                                    .commitAllowingStateLoss();
                        }
                        return true;
                    case Fragment_BestFive:
                        final int containerViewId_3 = ((Bundle) msg.obj).getInt("containerViewId");
                        BestFive bestFive = new BestFive();
                        Bundle args = new Bundle();
                        args.putBoolean(KEY_NSD, true);
                        args.putBoolean("Composite", true);
                        args.putBoolean("CompositeChild", true);
                        // BestFive receives only the current item, with no list and no IsFirst
                        // flag.
                        args.putParcelable("stkItem", mItemData);

                        bestFive.setArguments(args);

                        if (getChildFragmentManager().findFragmentById(
                                containerViewId_3) != null) {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .replace(containerViewId_3, bestFive,
                                            BestFive.class.getName())
                                    .commitAllowingStateLoss();
                        } else {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .add(containerViewId_3, bestFive,
                                            BestFive.class.getName())
                                    .commitAllowingStateLoss();
                        }

                        return true;
                    case Fragment_DetailQuote:
                        final int containerViewId_4 = ((Bundle) msg.obj).getInt("containerViewId");

                        DetailQuote dtlQuote = new DetailQuote();
                        Bundle dqArgs = new Bundle();
                        dqArgs.putBoolean(KEY_NSD, true);
                        dqArgs.putBoolean("Composite", true);
                        dqArgs.putBoolean("CompositeChild", true);
                        dqArgs.putSerializable("stkItem", mItemList);
                        dqArgs.putParcelable("stkItem", mItemData);
                        dqArgs.putBoolean("IsFirst", true);

                        dtlQuote.setArguments(dqArgs);

                        if (getChildFragmentManager().findFragmentById(
                                containerViewId_4) != null) {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .replace(containerViewId_4, dtlQuote,
                                            DetailQuote.class.getName())
                                    .commitAllowingStateLoss();
                        } else {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .add(containerViewId_4, dtlQuote,
                                            DetailQuote.class.getName())
                                    .commitAllowingStateLoss();
                        }

                        return true;
                    case Fragment_DealVolume://add volume
                        // The deal volume section is backed by MinutePrice. Unlike the other
                        // children it gets no CompositeChild flag.
                        final int containerViewId_5 = ((Bundle) msg.obj).getInt("containerViewId");
                        MinutePrice dealVolume = new MinutePrice();
                        Bundle dealvArgs = new Bundle();
                        dealvArgs.putBoolean(KEY_NSD, true);
                        dealvArgs.putBoolean("Composite", true);
                        dealvArgs.putSerializable("stkItem", mItemList);
                        dealvArgs.putParcelable("stkItem", mItemData);
                        dealvArgs.putBoolean("IsFirst", true);

                        dealVolume.setArguments(dealvArgs);

                        if (getChildFragmentManager().findFragmentById(containerViewId_5) != null) {
                            getChildFragmentManager().beginTransaction().replace(containerViewId_5, dealVolume, MinutePrice.class.getName()).commitAllowingStateLoss();
                        } else {
                            getChildFragmentManager().beginTransaction().add(containerViewId_5, dealVolume, MinutePrice.class.getName()).commitAllowingStateLoss();
                        }

                        return true;
                    case Fragment_refresh:
                        // Each slot is checked separately, since a closed volume or stock info
                        // section leaves its slot empty.
                        if (getChildFragmentManager().findFragmentById(R.id.Func_1) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_1)).refreshData();
                        }

                        if (getChildFragmentManager().findFragmentById(R.id.Func_2) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_2)).refreshData();
                        }

                        if (getChildFragmentManager().findFragmentById(R.id.Func_3) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_3)).refreshData();
                        }

                        if (getChildFragmentManager().findFragmentById(R.id.Func_4) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_4)).refreshData();
                        }

                        if (getChildFragmentManager().findFragmentById(R.id.Func_5) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_5)).refreshData();
                        }
                        if (getChildFragmentManager().findFragmentById(R.id.Func_6) != null) {
                            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_6)).refreshData();
                        }

                        return true;
                    case Fragment_pushStock:
                        Bundle b = (Bundle) msg.obj;
                        // Func is the 1-based slot number set by pushStock. Values outside 1 to 6
                        // match no branch, so nothing is pushed.
                        int func = b.getInt("Func");
                        STKItem stk = b.getParcelable("stk");
                        STKItem update = b.getParcelable("update");

                        if (func == 1) {
                            if (getChildFragmentManager().findFragmentById(R.id.Func_1) != null) {
                                BaseFragment f_1 = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_1);
                                f_1.pushStock(stk, update);
                            }
                        } else if (func == 2) {
                            if (getChildFragmentManager().findFragmentById(R.id.Func_2) != null) {
                                BaseFragment f_2 = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_2);
                                f_2.pushStock(stk, update);
                            }
                        } else if (func == 3) {
                            if (getChildFragmentManager().findFragmentById(R.id.Func_3) != null) {
                                BaseFragment f_3 = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_3);
                                f_3.pushStock(stk, update);
                            }
                        } else if (func == 4) {
                            if (getChildFragmentManager().findFragmentById(R.id.Func_4) != null) {
                                BaseFragment f_4 = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_4);
                                f_4.pushStock(stk, update);
                            }
                        } else if (func == 5) {
                            if (getChildFragmentManager().findFragmentById(R.id.Func_5) != null) {
                                BaseFragment f_5 = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_5);
                                f_5.pushStock(stk, update);
                            }
                        } else if (func == 6) {
                            if (getChildFragmentManager().findFragmentById(R.id.Func_6) != null) {
                                BaseFragment f_6 = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_6);
                                f_6.pushStock(stk, update);
                            }
                        }

                        return true;
                }

                // Unknown message codes are reported as unhandled.
                return false;
            }
        });

        // Fires only when y differs from the cached scrollY. It then caches the value, saves it
        // under SCROLL_VALUE and reports it to the parent as request 100 with the offset as result
        // code.
        scrollViewListener = new StockDetailScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(StockDetailScrollView view, int x, int y, int oldX, int oldY) {
                if (y != view.scrollY) {
                    view.scrollY = y;
                    AppInfo.info.putInt(AppInfoKey.SCROLL_VALUE, y);

                    BaseFragment parent = (BaseFragment) getParentFragment();

                    if (parent != null) {
                        parent.onActivityResult(100, view.scrollY, null);
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // viewCreated is a BaseFragment flag, set before anything else in this method.
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // The zoom state is read from AppInfo, so a zoom chosen on another screen carries over
        // when this view is rebuilt.
        mWindowState = AppInfo.info.getInt(AppInfoKey.RTD_STATUS);
        functionTitleTextSize = (int) UICalculator.getRatioWidth(activity, titleText_fucSize);

        // Item, list and position come from a shared composite Bundle. A failure in any read is
        // only logged, so the fields keep their earlier values or stay null. Later code that
        // dereferences mItemData needs it to be set.
        Bundle bundle = Utility.getCompositeData();

        try {
            mItemData = bundle.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            mItemList = bundle.<STKItem>getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            itemsIndex = bundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // updateChange handles only these two types. Both registrations are undone in
        // onDestroyView.
        AppInfo.observer.registerObserver(this,
                EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppInfo.observer
                .registerObserver(
                        this,
                        EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        functionList = new ArrayList<>();
        SharePreferenceManager sp = new SharePreferenceManager(activity);
        sp.loadPreference();
        // StockDetailOrder holds section names separated by commas.
        settings = sp.getString("StockDetailOrder", "");
        stockinfo_open = sp.getBoolean("Stockinfo_open", false);
        volume_open = sp.getBoolean("Volume_open", true);

        // An empty value gives the six defaults. Otherwise StockInfoMenu is appended when absent
        // and DealVolume is always appended, so a saved "RTDiagram,BestFive" becomes RTDiagram,
        // BestFive, StockInfoMenu, DealVolume. A saved value that already lists DealVolume ends up
        // with it twice.
        if (settings.equals("")) {
            Collections.addAll(functionList, defaultFunction);
        } else {
            Collections.addAll(functionList, settings.split(","));
            if (!functionList.contains(Fnc_StockInfoMenu)) {
                functionList.add(Fnc_StockInfoMenu);
            }
            functionList.add(Fnc_DealVolume);
        }

        layout_2 = inflater.inflate(R.layout.fragment_new_stock_detail, container, false);

        layout_2.setBackgroundColor(Color.BLACK);
        stockDetailContent = (LinearLayout) layout_2.findViewById(R.id.StockDetailContent);
        scrollView = (StockDetailScrollView) layout_2.findViewById(R.id.StockDetailScrollView);
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        scrollView.setScrollViewListener(scrollViewListener);
        // Seeds the cached offset, so the listener ignores a callback at that same position.
        scrollView.scrollY = AppInfo.info.getInt(AppInfoKey.SCROLL_VALUE, 0);

        screenWidth = (int) UICalculator.getWidth(activity);
        screenHeight = (int) UICalculator.getHeight(activity);

        // A landscape reading of 1920 by 1080 becomes width 1080 and height 1920.
        if (screenWidth > screenHeight) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }
        height1 = (int) (screenHeight * 0.042f);
        height2 = (int) (screenHeight * 0.05f);
        height3 = (int) (screenHeight * 0.34f);
        // height3 is 34% of screenHeight, plus half of that, plus height2, truncated in two steps.
        // For 1920: 652 + (int)(326.4 + 96) = 652 + 422 = 1074.
        height3 += (int) (screenHeight * 0.34f / 2.0f + height2);
        totalHeight = 0;
        // Icons for the diagram header: shrink is shown in state 0, enlarge in any other state.
        rtdshrinkBtn = activity.getResources().getDrawable(R.drawable.b_btn_shrink2_small_p);
        rtdenlargeBtn = activity.getResources().getDrawable(R.drawable.b_btn_enlarge2_small_n);

        UICalculator.getRatioWidth(activity, 15);

        return layout_2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Slots are filled here rather than in onCreateView. The scroll restore is queued behind
        // this on the handler.
        setFuncView();

        Message msg = new Message();
        msg.what = HANDLER_SCROLL;
        handler.sendMessage(msg);
        if (actionBar() != null) {
            actionBar().hide();
        }
    }

    @Override
    public void setSTKItem(STKItem item) {
        // Keeps the shown item and overwrites the list entry with the same code, so a later
        // request 100 that reloads from the list sees the new data. A null list or a null code
        // just ends the search.
        super.setSTKItem(item);

        mItemData = item;

        try {
            for (int i = 0; i < mItemList.size(); i++) {
                if (item.code.equals(mItemList.get(i).code)) {
                    mItemList.set(i, item);
                    break;
                }
            }
        } catch (Exception e) {
        }

        // Forwards the item to each occupied slot and skips empty ones.
        if (getChildFragmentManager().findFragmentById(R.id.Func_1) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_1)).setSTKItem(item);
        }


        if (getChildFragmentManager().findFragmentById(R.id.Func_2) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_2)).setSTKItem(item);
        }


        if (getChildFragmentManager().findFragmentById(R.id.Func_3) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_3)).setSTKItem(item);
        }


        if (getChildFragmentManager().findFragmentById(R.id.Func_4) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_4)).setSTKItem(item);
        }


        if (getChildFragmentManager().findFragmentById(R.id.Func_5) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_5)).setSTKItem(item);
        }


        if (getChildFragmentManager().findFragmentById(R.id.Func_6) != null) {
            ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.Func_6)).setSTKItem(item);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registrations in onCreateView, so updates stop once the view is gone.
        AppInfo.observer.removeObserver(this,
                EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppInfo.observer
                .removeObserver(
                        this,
                        EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Children exist only while this fragment is attached. A failure while walking them is
        // logged, and the remaining children are skipped.
        if (isAdded()) {
            try {
                int size = getChildFragmentManager().getFragments().size();

                for (int i = 0; i < size; i++) {
                    Fragment childFragment = getChildFragmentManager().getFragments().get(i);

                    if (childFragment != null) {
                        childFragment.setUserVisibleHint(isVisibleToUser);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle data, Bundle send) {
        // Pager notifications without FRAME are ignored. Otherwise the data Bundle goes to the
        // handler unchanged, and only its IsScroll value is read there.
        if (type == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
            String frame = data.getString("FRAME");

            if (frame == null)
                return;

            Message msg = new Message();
            msg.what = HANDLER_ENABLE_VIEW_PAGER_SCROLL;
            msg.obj = data;
            handler.sendMessage(msg);
        } else if (type == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {
            // Toggles the state between 2 and 0 and records both values; starting from 2, the
            // Bundle holds BEFORE_STATUS 2 and AFTER_STATUS 0. Any other state is left as it is
            // and the Bundle stays empty.
            Bundle bundle = new Bundle();
            if (mWindowState == 2) {
                bundle.putInt("BEFORE_STATUS", mWindowState);
                mWindowState = 0;
                bundle.putInt("AFTER_STATUS", mWindowState);
            } else if (mWindowState == 0) {
                bundle.putInt("BEFORE_STATUS", mWindowState);
                mWindowState = 2;
                bundle.putInt("AFTER_STATUS", mWindowState);
            }
            // The new state goes to AppInfo, where setHeight reads it back, and to the
            // NewStockDetail_RTDigram_Zoom preference, before the redraw is posted.
            AppInfo.info.putInt(AppInfoKey.RTD_STATUS, mWindowState);
            SharePreferenceManager sp = new SharePreferenceManager(activity);
            sp.loadPreference();
            sp.putInt("NewStockDetail_RTDigram_Zoom", mWindowState);
            Message msg = new Message();
            msg.what = RTD_CHANGE;
            msg.obj = bundle;
            handler.sendMessage(msg);
        }

    }

    /**
     * Reapplies the stored zoom state after the item changes. It reads the state from AppInfo,
     * reports the opposite value as BEFORE_STATUS, and delays RTD_CHANGE by 500 ms. In request 100
     * that message therefore runs after the setFuncView call that follows.
     */
    private void RTD_Ctrl() {
        mWindowState = AppInfo.info.getInt(AppInfoKey.RTD_STATUS);
        Bundle bundle = new Bundle();
        if (mWindowState == 2) {
            bundle.putInt("BEFORE_STATUS", 0);
            bundle.putInt("AFTER_STATUS", mWindowState);
        } else if (mWindowState == 0) {
            bundle.putInt("BEFORE_STATUS", 2);
            bundle.putInt("AFTER_STATUS", mWindowState);
        }
        Message msg = new Message();
        msg.what = RTD_CHANGE;
        msg.obj = bundle;
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Returns true only when the item's pop-menu code list contains Fnc_DealVolume_Code. A null
     * list, a null item or any exception gives false.
     */
    private boolean checkDealVolumeSupportV2() {
        try {
            String[] codes = CommonUtility.getPopMenuCode(activity, mItemData.type, mItemData.marketType, mItemData.code);
            if (codes != null) {
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i].equals(Fnc_DealVolume_Code)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void refreshData() {

        // Rebuilds the headers and the slots for the current item, then queues Fragment_refresh,
        // so each child's refreshData runs later from the handler rather than inside this call.
        setTitleView();
        setFuncView();

        handler.sendEmptyMessage(Fragment_refresh);
    }

    @Override
    public void onResume() {
        super.onResume();

        // In the old show mode a visible page sends request 105 to its grandparent. This requires
        // both a parent and a grandparent fragment.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && getUserVisibleHint()) {
            getParentFragment().getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 carries a list index as its result code. The index becomes itemsIndex and
        // selects mItemData, so it must lie within mItemList. The zoom state is then reapplied and
        // the slots rebuilt.
        if (requestCode == 100) {
            itemsIndex = resultCode;
            mItemData = mItemList.get(resultCode);
            RTD_Ctrl();
            setFuncView();
        } else if (requestCode == 101) {
            // Request 101 scrolls to the offset given as the result code.
            scrollView.scrollTo(0, resultCode);
        } else if (requestCode == 102) {
            // Request 102 resizes the sixth slot, and only while the volume section is open. A
            // result of -1 restores 31.7% of screenHeight (608 for 1920); any other value is used
            // as a height in pixels.
            if (volume_open == true) {
                if (resultCode == -1) {
                    int height = (int) (screenHeight * 0.317f);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) func6.getLayoutParams();
                    params.height = height;
                    func6.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) func6.getLayoutParams();
                    params.height = resultCode;
                    func6.setLayoutParams(params);
                }
            }
        } else if (requestCode == 1002) {
            // Request 1002 sends request 102 to the parent, saves the scroll offset, then sends
            // 103, in that order.
            getParentFragment().onActivityResult(102, 0, null);

            AppInfo.info.putInt(AppInfoKey.SCROLL_VALUE, scrollView.scrollY);

            getParentFragment().onActivityResult(103, 0, null);
        } else if (requestCode == 1003) {
            // Request 1003 reads the slot id from container_id and applies whichever reset an
            // expand click left pending. A missing extra gives id 0, which finds no child.
            int containId = data.getIntExtra("container_id", 0);
            BaseFragment curFrag = (BaseFragment) getChildFragmentManager().findFragmentById(containId);
            // 基本資料與量
            if (stockinfo_open) {
                // The stock info child only needs the item pushed. The volume child is refreshed
                // as well.
                if (curFrag != null && Reset_Stockinfo) {
                    Reset_Stockinfo = false;
                    curFrag.setSTKItem(mItemData);
                }
            }
            if (volume_open) {
                if (curFrag != null && Reset_Volume) {
                    Reset_Volume = false;
                    curFrag.setSTKItem(mItemData);
                    curFrag.refreshData();
                }
            }
        } else if (requestCode == 1004) {//Setting up again.

            // Request 1004 re-reads both open flags, with the same defaults as onCreateView.
            SharePreferenceManager sp = new SharePreferenceManager(activity);
            sp.loadPreference();
            stockinfo_open = sp.getBoolean("Stockinfo_open", false);
            volume_open = sp.getBoolean("Volume_open", true);
            TextView tmpTv = (TextView) ((View) stockInfoTitleView.getParent()).findViewById(R.id.expand_tv);
            setTitle_Expandtv(tmpTv, stockinfo_open);
            // The title views' tags hold their slot ids, so resetFunc resizes and refills the same
            // slots. Both headers must have been built, since stockInfoTitleView and
            // dealVolumeTitleView are otherwise null.
            resetFunc(Fnc_StockInfoMenu, (Integer) stockInfoTitleView.getTag());

            tmpTv = (TextView) ((View) dealVolumeTitleView.getParent()).findViewById(R.id.expand_tv);
            setTitle_Expandtv(tmpTv, volume_open);
            resetFunc(Fnc_DealVolume, (Integer) dealVolumeTitleView.getTag());

        } else if (requestCode == 1005) {
            // Request 1005 is forwarded to the stock info child, found by its class-name tag.
            BaseFragment f = (BaseFragment) getChildFragmentManager().findFragmentByTag(NewStockDetail_StockInfo.class.getName());

            if (f != null) {
                f.onActivityResult(1005, 0, null);
            }
        } else if (requestCode == 1006) {
            getParentFragment().onActivityResult(1006, 0, null);
        } else if (requestCode == 1009) {

            // Request 1009 needs a non-null Intent and a built diagram header, because
            // rtDiagramHintView is created only when setTitle builds the RTDiagram header.
            rtDiagramHintIndex = data.getIntExtra("index", 0);
            if (rtDiagramHintIndex < 2)
                rtDiagramHintView.setText(CommonUtility.getMessageProperties(activity).getProperty("STOCK_DETAIL_RT_DIAGRAM_HINT"));
            else
                rtDiagramHintView.setText(CommonUtility.getMessageProperties(activity).getProperty("STOCK_DETAIL_RT_DIAGRAM_HINT_1"));

        }
    }

    /**
     * Walks the section list. For slot i it picks the header text, then sets the slot's tag and
     * height, places its child with setFunc, and builds its header with setTitle. Heights are
     * written straight into the existing layout params, and the final invalidate redraws the page.
     */
    private void setFuncView() {
        totalHeight = 0;
        String title;

        for (int i = 0; functionList != null && i < functionList.size(); i++) {
            String functionName = functionList.get(i);

            if (functionName.equals(Fnc_RTDiagram)) {
                title = properties.getProperty("STOCK_DETAIL_RT_DIAGRAM", "");
            } else if (functionName.equals(Fnc_TransactionDetail)) {
                // For marketType 05 the title is a fixed label. Otherwise the menu codes decide:
                // the STOCK_DETAIL_TRANSACTION text is used unless 100028 is present and 100027 is
                // absent. For example, codes {100028} give the fixed label and {100027, 100028}
                // the property text. mItemData must be non-null here.
                if ((mItemData.marketType != null && mItemData.marketType.equals("05"))) {
                    title = "今日明細";
                } else {
                    boolean isReplenish = false;
                    boolean isRapidSell = false;
                    String[] codes = CommonUtility.getPopMenuCode(activity, mItemData.type, mItemData.marketType, mItemData.code);
                    if (codes != null){
                        for (int j = 0; j < codes.length; j++) {
                            if (codes[j].equals("100027")) {
                                isReplenish = true;
                            } else if (codes[j].equals("100028")) {
                                isRapidSell = true;
                            }
                        }
                    }


                    if ((isReplenish == true) || (isRapidSell == false)) {
                        title = properties.getProperty("STOCK_DETAIL_TRANSACTION", "");
                    } else {
                        title = "今日明細";
                    }
                }

            } else if (functionName.equals(Fnc_BestFive)) {
                title = properties.getProperty("STOCK_DETAIL_BEST_FIVE");
            } else if (functionName.equals(Fnc_DetailQuote)) {
                title = properties.getProperty("STOCK_DETAIL_DETAIL_QUOTE");
            } else if (functionName.equals(Fnc_DealVolume)){
                title = properties.getProperty("STOCK_DETAIL_DEAL_VOLUME");
            } else if (functionName.equals(Fnc_StockInfoMenu)) {
                title = properties.getProperty("STOCK_DETAIL_STOCKINFOMENU");
            }else {
                title = null;
            }

            // Slot ids are fixed per index, so only the first six names get a slot. The tag on
            // each slot view records which section it holds.
            switch (i) {
                case 0:
                    func1 = layout_2.findViewById(R.id.Func_1);
                    LinearLayout.LayoutParams lp0 = (LinearLayout.LayoutParams) func1.getLayoutParams();
                    func1.setTag(functionName);
                    lp0.height = setHeight(functionName);
                    setFunc(R.id.Func_1, functionName, 0);
                    break;
                case 1:
                    func2 = layout_2.findViewById(R.id.Func_2);
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) func2.getLayoutParams();
                    func2.setTag(functionName);
                    lp1.height = setHeight(functionName);
                    setFunc(R.id.Func_2, functionName, 0);
                    break;
                case 2:
                    func3 = layout_2.findViewById(R.id.Func_3);
                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) func3.getLayoutParams();
                    func3.setTag(functionName);
                    lp2.height = setHeight(functionName);
                    setFunc(R.id.Func_3, functionName, 0);
                    break;
                case 3:
                    func4 = layout_2.findViewById(R.id.Func_4);
                    LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) func4.getLayoutParams();
                    func4.setTag(functionName);
                    lp3.height = setHeight(functionName);
                    setFunc(R.id.Func_4, functionName, 0);
                    break;
                case 4:
                    func5 = layout_2.findViewById(R.id.Func_5);
                    LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) func5.getLayoutParams();
                    func5.setTag(functionName);
                    lp4.height = setHeight(functionName);
                    setFunc(R.id.Func_5, functionName, 0);
                    break;
                case 5:
                    func6 = layout_2.findViewById(R.id.Func_6);
                    LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) func6.getLayoutParams();
                    func6.setTag(functionName);
                    lp5.height = setHeight(functionName);
                    setFunc(R.id.Func_6, functionName, 0);
                    break;
            }

            // Each header is built after its slot's child has been placed.
            switch (i) {
                case 0:
                    title1 = (RelativeLayout) layout_2.findViewById(R.id.Title_1);

                    setTitle(title, title1, functionName, R.id.Func_1);
                    break;
                case 1:
                    title2 = (RelativeLayout) layout_2.findViewById(R.id.Title_2);

                    setTitle(title, title2, functionName, R.id.Func_2);
                    break;
                case 2:
                    title3 = (RelativeLayout) layout_2.findViewById(R.id.Title_3);

                    setTitle(title, title3, functionName, R.id.Func_3);
                    break;
                case 3:
                    title4 = (RelativeLayout) layout_2.findViewById(R.id.Title_4);

                    setTitle(title, title4, functionName, R.id.Func_4);
                    break;
                case 4:
                    title5 = (RelativeLayout) layout_2.findViewById(R.id.Title_5);

                    setTitle(title, title5, functionName, R.id.Func_5);
                    break;
                case 5:
                    title6 = (RelativeLayout) layout_2.findViewById(R.id.Title_6);

                    setTitle(title, title6, functionName, R.id.Func_6);
                    break;
            }
        }

        layout_2.invalidate();
    }

    /**
     * Rebuilds only the headers, for refreshData. It picks the transaction title from marketType
     * alone, without the menu-code check that setFuncView applies, and refreshData calls
     * setFuncView right afterwards.
     */
    private void setTitleView() {
        String title;
        for (int i = 0; i < functionList.size(); i++) {
            String functionName = functionList.get(i);

            if (functionName.equals(Fnc_RTDiagram)) {
                title = properties.getProperty("STOCK_DETAIL_RT_DIAGRAM", "");
            } else if (functionName.equals(Fnc_TransactionDetail)) {
                if ((mItemData.marketType != null && mItemData.marketType.equals("05"))){
                    title = "今日明細";
                }
                else
                    title = properties.getProperty("STOCK_DETAIL_TRANSACTION", "");
            } else if (functionName.equals(Fnc_BestFive)) {
                title = properties.getProperty("STOCK_DETAIL_BEST_FIVE");
            } else if (functionName.equals(Fnc_DetailQuote)) {
                title = properties.getProperty("STOCK_DETAIL_DETAIL_QUOTE");
            } else if (functionName.equals(Fnc_DealVolume)){
                title = properties.getProperty("STOCK_DETAIL_DEAL_VOLUME");
            } else if (functionName.equals(Fnc_StockInfoMenu)) {
                title = properties.getProperty("STOCK_DETAIL_STOCKINFOMENU");
            }else {
                title = null;
            }

            switch (i) {
                case 0:
                    title1 = (RelativeLayout) layout_2.findViewById(R.id.Title_1);

                    setTitle(title, title1, functionName, R.id.Func_1);
                    break;
                case 1:
                    title2 = (RelativeLayout) layout_2.findViewById(R.id.Title_2);

                    setTitle(title, title2, functionName, R.id.Func_2);
                    break;
                case 2:
                    title3 = (RelativeLayout) layout_2.findViewById(R.id.Title_3);

                    setTitle(title, title3, functionName, R.id.Func_3);
                    break;
                case 3:
                    title4 = (RelativeLayout) layout_2.findViewById(R.id.Title_4);

                    setTitle(title, title4, functionName, R.id.Func_4);
                    break;
                case 4:
                    title5 = (RelativeLayout) layout_2.findViewById(R.id.Title_5);

                    setTitle(title, title5, functionName, R.id.Func_5);
                    break;
                case 5:
                    title6 = (RelativeLayout) layout_2.findViewById(R.id.Title_6);

                    setTitle(title, title6, functionName, R.id.Func_6);
                    break;
            }
        }
    }

    /**
     * Makes slot resId hold the child for functionName. An empty slot gets a new child added under
     * its class-name tag. A slot with a child of another type has it removed and the new one added
     * in one transaction. A slot that already holds the right type keeps its existing child.
     */
    private void setFunc(@IdRes int resId, String functionName, int isOpen) {
        Fragment f = getChildFragmentManager().findFragmentById(resId);
        Bundle b = new Bundle();

        if (functionName.equals(Fnc_RTDiagram)) {
            Bundle b2 = new Bundle();
            b2.putBoolean(KEY_NSD, true);
            b2.putBoolean("Composite", true);
            b2.putBoolean("CompositeChild", true);
            b2.putString("FRAME", KEY_NSD);
            b2.putBoolean("IsFirst", true);
            if (f == null) {
                f = new RTDiagram();
                f.setArguments(b2);

                getChildFragmentManager().beginTransaction().add(resId, f, RTDiagram.class.getName()).commitAllowingStateLoss();
            } else if (f instanceof RTDiagram) {
                Fragment.instantiate(activity, f.getClass().getName(), b2);

            } else {
                Fragment newFragment = new RTDiagram();
                newFragment.setArguments(b2);

                getChildFragmentManager().beginTransaction().remove(f)
                        .add(resId, newFragment, RTDiagram.class.getName()).commitAllowingStateLoss();
            }

            // Recorded so that the diagram header click can reach this slot's child.
            rtDiagramViewId = resId;
        } else if (functionName.equals(Fnc_TransactionDetail)) {
            Bundle b2 = new Bundle();
            b2.putBoolean(KEY_NSD, true);
            b2.putBoolean("Composite", true);
            b2.putBoolean("CompositeChild", true);
            b2.putBoolean("IsFirst", true);

            if (f == null) {
                f = new TransactionDetail();
                f.setArguments(b2);

                getChildFragmentManager().beginTransaction().add(resId, f, TransactionDetail.class.getName()).commitAllowingStateLoss();
            } else if (f instanceof TransactionDetail) {
                Fragment.instantiate(activity, f.getClass().getName(), b2);
            } else {
                Fragment newFragment = new TransactionDetail();
                newFragment.setArguments(b2);

                getChildFragmentManager().beginTransaction().remove(f).add(resId, newFragment, TransactionDetail.class.getName()).commitAllowingStateLoss();
            }
        } else if (functionName.equals(Fnc_BestFive)) {
            Bundle b2 = new Bundle();
            b2.putBoolean(KEY_NSD, true);
            b2.putBoolean("Composite", true);
            b2.putBoolean("CompositeChild", true);

            if (f == null) {
                f = new BestFive();
                f.setArguments(b2);

                getChildFragmentManager().beginTransaction().add(resId, f, BestFive.class.getName()).commitAllowingStateLoss();
            } else if (f instanceof BestFive) {
                Fragment.instantiate(activity, f.getClass().getName(), b2);
            } else {
                Fragment newFragment = new BestFive();
                newFragment.setArguments(b2);

                getChildFragmentManager().beginTransaction().remove(f).add(resId, newFragment, BestFive.class.getName()).commitAllowingStateLoss();
            }
        } else if (functionName.equals(Fnc_DetailQuote)) {
            Bundle b2 = new Bundle();
            b2.putBoolean(KEY_NSD, true);
            b2.putBoolean("Composite", true);
            b2.putBoolean("CompositeChild", true);
            b2.putBoolean("IsFirst", true);

            if (f == null) {
                f = new DetailQuote();
                f.setArguments(b2);

                getChildFragmentManager().beginTransaction().add(resId, f, DetailQuote.class.getName()).commitAllowingStateLoss();
            } else if (f instanceof DetailQuote) {
                Fragment.instantiate(activity, f.getClass().getName(), b2);
            } else {
                Fragment newFragment = new DetailQuote();
                newFragment.setArguments(b2);

                getChildFragmentManager().beginTransaction().remove(f).add(resId, newFragment, DetailQuote.class.getName()).commitAllowingStateLoss();
            }
        } else if (functionName.equals(Fnc_DealVolume)) {//add volume.

            // Only the volume and stock info sections can be closed. Closing empties their slot,
            // and setHeight shrinks it to 1% of screenHeight.
            if (volume_open) {
                b.putBoolean(KEY_NSD, true);
                b.putBoolean("Composite", true);
                b.putBoolean("IsFirst", true);

                if (f == null) {
                    f = new MinutePrice();
                    f.setArguments(b);
                    getChildFragmentManager().beginTransaction().add(resId, f, MinutePrice.class.getName()).commitAllowingStateLoss();
                } else if (f instanceof MinutePrice) {
                    Fragment.instantiate(activity, f.getClass().getName(), b);
                } else {
                    Fragment newFragment = new MinutePrice();
                    newFragment.setArguments(b);
                    getChildFragmentManager().beginTransaction().remove(f).add(resId, newFragment, MinutePrice.class.getName()).commitAllowingStateLoss();
                }
            } else {	//remove volume fragment.

                // When closed and the slot holds a child, that child is removed. An empty slot
                // needs no transaction.
                if (f != null) {
                    getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        } else if (functionName.equals(Fnc_StockInfoMenu)) {//add stock info.

            if (stockinfo_open) {
                // isSupport is added only when support is missing, and then as false.
                if (!Utility.checkSupport(activity, mItemData, Fnc_StockInfoMenu_Code)) {
                    b.putBoolean("isSupport", false);
                }
                b.putBoolean(KEY_NSD, true);
                b.putBoolean("Composite", true);
                b.putParcelable("stkItem", mItemData);
                b.putBoolean("IsFirst", true);
                b.putString("stkID", mItemData.code);
                // composite is a BaseFragment field, copied into the child's arguments.
                b.putBoolean("isComposite", composite);

                if (f == null) {
                    f = new NewStockDetail_StockInfo();
                    f.setArguments(b);
                    getChildFragmentManager().beginTransaction().add(resId, f, NewStockDetail_StockInfo.class.getName()).commitAllowingStateLoss();
                } else if (f instanceof NewStockDetail_StockInfo) {
                    Fragment.instantiate(activity, f.getClass().getName(), b);
                } else {
                    Fragment newFragment = new NewStockDetail_StockInfo();
                    newFragment.setArguments(b);
                    getChildFragmentManager().beginTransaction().remove(f).add(resId, newFragment, NewStockDetail_StockInfo.class.getName()).commitAllowingStateLoss();
                }
            } else {	//remove stock info fragment.
                if (f != null) {
                    getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Recomputes one slot's height and reconciles its child, so a single section can open or close
     * without rebuilding the others. rid must be a slot id found in layout_2.
     */
    private void resetFunc(String functionName, int rid) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_2.findViewById(rid).getLayoutParams();
        int tmpH = setHeight(functionName);
        lp.height = tmpH;
        setFunc(rid, functionName, 0);
    }

    /**
     * Clears the header layout and builds the header for the given section. Only the diagram,
     * volume and stock info headers react to clicks.
     */
    private void setTitle(String title, RelativeLayout layout,
                          final String functionName, final int rid) {
        layout.removeAllViews();

        if (functionName.equals(Fnc_RTDiagram)) {
            layout.setBackgroundColor(0xff2c3235);

            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setGravity(Gravity.CENTER_VERTICAL);

            // The fields always point at the newest diagram header, so the previous views are
            // blanked before they are replaced.
            if (rtdTitleTextView != null) {
                rtdTitleTextView.setText("");
            }
            rtdTitleTextView = new TextView(activity);
            rtdTitleTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    UICalculator.getRatioWidth(activity, titleTextSize));
            rtdTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
            rtdTitleTextView.setBackgroundColor(0xff2c3235);
            rtdTitleTextView.setTextColor(Color.WHITE);  // 標題列是深灰底
            rtdTitleTextView.setText(title);
            rtdTitleTextView.setContentDescription("RTDWindowChange");

            // Captured before any zoom colour is applied, so it holds the white set just above.
            oldColors = rtdTitleTextView.getTextColors();
            ll.addView(rtdTitleTextView);

            if (rtdTitleIcon != null) {
                rtdTitleIcon.setImageDrawable(null);
            }
            rtdTitleIcon = new ImageView(activity);
            // The icon is a square two design units smaller than the title text, with 5 units of
            // margin before it and 20 after, all converted through getRatioWidth.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, titleTextSize - 2), (int) UICalculator.getRatioWidth(activity, titleTextSize - 2));
            iconParams.setMargins((int) UICalculator.getRatioWidth(activity, 5), 0, (int) UICalculator.getRatioWidth(activity, 20), 0);
            iconParams.gravity = Gravity.CENTER_VERTICAL;

            rtdTitleIcon.setLayoutParams(iconParams);
            rtdTitleIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            rtdTitleIcon.setImageDrawable(rtdenlargeBtn);

            // State 0 is the zoomed state and gets the shrink icon and skin colour A16. Any other
            // value shows the enlarge icon and the starting text colours.
            if (mWindowState == 0) {
                rtdTitleIcon.setImageDrawable(rtdshrinkBtn);
                rtdTitleTextView.setTextColor(SkinUtility
                        .getColor(SkinKey.A16));
            } else {
                rtdTitleIcon.setImageDrawable(rtdenlargeBtn);
                rtdTitleTextView.setTextColor(oldColors);
            }

            ll.addView(rtdTitleIcon);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request 107 is forwarded to the child in the diagram slot.
                    if (rtDiagramViewId != -1) {
                        getChildFragmentManager().findFragmentById(rtDiagramViewId)
                                .onActivityResult(107, 0, null);
                    }
                }
            });

            layout.addView(ll, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, height1));

            // The hint starts empty, is aligned to the right of the header, and gets its text from
            // request 1009.
            rtDiagramHintView = new TextView(activity);
            rtDiagramHintView.setBackgroundColor(0xff2c3235);
            rtDiagramHintView.setTextColor(0xffa3aeb2);
            rtDiagramHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 10));
            rtDiagramHintView.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams rtDiagramHintLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height1);
            rtDiagramHintLayout.rightMargin = 10;
            rtDiagramHintLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addView(rtDiagramHintView, rtDiagramHintLayout);

        } else if (functionName.equals(Fnc_BestFive)) {
            // The BestFive header starts hidden. It stays hidden when marketType is null or when
            // the early return below is taken.
            layout.setVisibility(RelativeLayout.GONE);

            if (mItemData.marketType == null){
                return;
            }

            boolean isReplenish = false;

            String[] codes = CommonUtility.getPopMenuCode(activity, mItemData.type, mItemData.marketType, mItemData.code);
            if (codes != null) {
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i].equals("100026")) {
                        isReplenish = true;
                    }
                }
            }

            // With a marketType other than 05 and code 100026 in the menu, the header is shown
            // only for type ZZ. So it appears for marketType 05, when 100026 is missing, or for
            // type ZZ. For example, marketType 01 with type ST and codes {100026} returns here
            // with the header hidden.
            if (mItemData != null && mItemData.marketType != null
                    && !mItemData.marketType.equals("05") && isReplenish) {
                String marketType = mItemData.marketType;

                if (marketType == null) {
                    marketType = "";
                }

                String type = mItemData.type;

                if (type == null) {
                    type = "";
                }

                if (!(type.equals("ZZ") || marketType.equals("05"))) {
                    return;
                }
            }

            // Two labels of half the screen width sit side by side at height1: the left one on
            // red, and the right one, aligned to the parent's right edge, on blue.
            TextView buy = new TextView(activity);
            buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
            buy.setGravity(Gravity.CENTER);
            buy.setBackgroundColor(0xff990000);
            buy.setTextColor(0xffffffff);
            buy.setText("委　買");
            buy.setIncludeFontPadding(false);

            layout.addView(buy, new ViewGroup.LayoutParams(screenWidth / 2, height1));

            TextView sell = new TextView(activity);
            sell.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
            sell.setGravity(Gravity.CENTER);
            sell.setBackgroundColor(0xff000099);
            sell.setTextColor(0xffffffff);
            sell.setText("委　賣");
            sell.setIncludeFontPadding(false);
            sell.setWidth(1);

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    screenWidth / 2, height1);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addView(sell, p);

            layout.setVisibility(RelativeLayout.VISIBLE);
        } else if (functionName.equals(Fnc_TransactionDetail)) {

            // The index-style columns apply only when marketType is 01 or 02 and type is ZZ.
            boolean supportTransactionDetail = false;
            if (mItemData != null && mItemData.marketType != null
                    && mItemData.type != null && (mItemData.marketType.equals("01") || mItemData.marketType.equals("02")) && mItemData.type.equals("ZZ")) {
                supportTransactionDetail = true;
            } else {
                supportTransactionDetail = false;
            }
            TextView tv = new TextView(activity);

            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, titleTextSize));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setBackgroundColor(0xff2c3235);
            tv.setTextColor(Color.WHITE);
            tv.setText(title);
            layout.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height1));

            // Column labels are right-aligned with right margins of 10, 10 + screenWidth/4 and 10
            // + screenWidth/2; with screenWidth 1080 these are 10, 280 and 550. An item missing
            // marketType or type gets the same three labels as the supported case.
            if (mItemData != null && mItemData.marketType != null && mItemData.type != null) {
                if (supportTransactionDetail) {
                    TextView volumeFirstTitle = new TextView(activity);
                    volumeFirstTitle.setBackgroundColor(0xff2c3235);
                    volumeFirstTitle.setTextColor(0xffa3aeb2);
                    volumeFirstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
                    volumeFirstTitle.setGravity(Gravity.CENTER_VERTICAL);
                    volumeFirstTitle.setText("總額(億)");
                    RelativeLayout.LayoutParams vfLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height1);
                    vfLp.rightMargin = 10;
                    vfLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layout.addView(volumeFirstTitle, vfLp);

                    TextView volumeSecondTitle = new TextView(activity);
                    volumeSecondTitle.setBackgroundColor(0xff2c3235);
                    volumeSecondTitle.setTextColor(0xffa3aeb2);
                    volumeSecondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
                    volumeSecondTitle.setGravity(Gravity.CENTER_VERTICAL);
                    volumeSecondTitle.setText("漲跌");
                    RelativeLayout.LayoutParams vsLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height1);
                    vsLp.rightMargin = 10 + (screenWidth / 2 / 2);
                    vsLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layout.addView(volumeSecondTitle, vsLp);

                    TextView volumeThirdTitle = new TextView(activity);
                    volumeThirdTitle.setBackgroundColor(0xff2c3235);
                    volumeThirdTitle.setTextColor(0xffa3aeb2);
                    volumeThirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
                    volumeThirdTitle.setGravity(Gravity.CENTER_VERTICAL);
                    volumeThirdTitle.setText("指數");
                    RelativeLayout.LayoutParams vtLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height1);
                    vtLp.rightMargin = 10 + (screenWidth / 2);
                    vtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layout.addView(volumeThirdTitle, vtLp);
                } else {
                    TextView firstTitle = new TextView(activity);
                    firstTitle.setBackgroundColor(0xff2c3235);
                    firstTitle.setTextColor(0xffa3aeb2);
                    firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
                    firstTitle.setGravity(Gravity.CENTER_VERTICAL);
                    firstTitle.setText("漲跌");
                    RelativeLayout.LayoutParams fLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height1);
                    fLp.rightMargin = 10;
                    fLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layout.addView(firstTitle, fLp);

                    TextView secondTitle = new TextView(activity);
                    secondTitle.setBackgroundColor(0xff2c3235);
                    secondTitle.setTextColor(0xffa3aeb2);
                    secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
                    secondTitle.setGravity(Gravity.CENTER_VERTICAL);
                    secondTitle.setText("單量");
                    RelativeLayout.LayoutParams sLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height1);
                    sLp.rightMargin = 10 + (screenWidth / 2 / 2);
                    sLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layout.addView(secondTitle, sLp);

                    TextView thirdTitle = new TextView(activity);
                    thirdTitle.setBackgroundColor(0xff2c3235);
                    thirdTitle.setTextColor(0xffa3aeb2);
                    thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
                    thirdTitle.setGravity(Gravity.CENTER_VERTICAL);
                    thirdTitle.setText("成交");
                    RelativeLayout.LayoutParams tLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height1);
                    tLp.rightMargin = 10 + (screenWidth / 2);
                    tLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layout.addView(thirdTitle, tLp);
                }
            } else {
                TextView volumeFirstTitle = new TextView(activity);
                volumeFirstTitle.setBackgroundColor(0xff2c3235);
                volumeFirstTitle.setTextColor(0xffa3aeb2);
                volumeFirstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
                volumeFirstTitle.setGravity(Gravity.CENTER_VERTICAL);
                volumeFirstTitle.setText("總額(億)");
                RelativeLayout.LayoutParams vfLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height1);
                vfLp.rightMargin = 10;
                vfLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layout.addView(volumeFirstTitle, vfLp);

                TextView volumeSecondTitle = new TextView(activity);
                volumeSecondTitle.setBackgroundColor(0xff2c3235);
                volumeSecondTitle.setTextColor(0xffa3aeb2);
                volumeSecondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
                volumeSecondTitle.setGravity(Gravity.CENTER_VERTICAL);
                volumeSecondTitle.setText("漲跌");
                RelativeLayout.LayoutParams vsLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height1);
                vsLp.rightMargin = 10 + (screenWidth / 2 / 2);
                vsLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layout.addView(volumeSecondTitle, vsLp);

                TextView volumeThirdTitle = new TextView(activity);
                volumeThirdTitle.setBackgroundColor(0xff2c3235);
                volumeThirdTitle.setTextColor(0xffa3aeb2);
                volumeThirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
                volumeThirdTitle.setGravity(Gravity.CENTER_VERTICAL);
                volumeThirdTitle.setText("指數");
                RelativeLayout.LayoutParams vtLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height1);
                vtLp.rightMargin = 10 + (screenWidth / 2);
                vtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layout.addView(volumeThirdTitle, vtLp);
            }
        } else if (functionName.equals(Fnc_DealVolume)) {//add volume title
            LayoutInflater mInflater = LayoutInflater.from(activity);
            // Inflating with attach set to true returns layout itself, so the lookups below search
            // the header just added.
            View v1 = mInflater.inflate(R.layout.item_stock_detail_deal_volume_title, layout, true);

            dealVolumeTitleView = (TextView) v1.findViewById(R.id.text);
            dealVolumeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, titleTextSize));
            dealVolumeTitleView.setText(title);
            // The title and the expand label both carry the slot id, which the click handler and
            // request 1004 pass to resetFunc.
            dealVolumeTitleView.setTag(rid);

            View tmpLine = v1.findViewById(R.id.line);
            TextView tmpTv = (TextView) v1.findViewById(R.id.expand_tv);
            tmpTv.setContentDescription("分價量表展開收合");
            set_title_funcTv(tmpLine);
            set_title_funcTv(tmpTv);
            tmpTv.setTag(rid);
            setTitle_Expandtv(tmpTv, volume_open);
            tmpTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips and saves the open flag, resizes and refills the slot, marks a pending
                    // reset only when opening, updates the label, and then sends request 1003 to
                    // the parent.
                    volume_open = !volume_open;

                    int tag = (Integer) v.getTag();
                    SharePreferenceManager sp = new SharePreferenceManager(activity);
                    sp.loadPreference();
                    sp.putBoolean("Volume_open", volume_open);

                    resetFunc(functionName, tag);

                    Reset_Volume = volume_open;

                    setTitle_Expandtv((TextView) v, volume_open);
                    getParentFragment().onActivityResult(1003, 0, null);
                }
            });


            TextView tmpTv1 = (TextView) v1.findViewById(R.id.text2);
            tmpTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 10));
            tmpTv1.setText("(取現價近100筆資料)");

            TextView tmpTv2 = (TextView) v1.findViewById(R.id.go);
            set_title_funcTv(tmpTv2);
            tmpTv2.setText("前往》");
            tmpTv2.setSingleLine(true);

            // The go link is active only when the item supports the deal volume menu code.
            // Otherwise it is greyed out and gets no listener.
            boolean support = Utility.checkSupport(activity, mItemData, Fnc_DealVolume_Code);

            if (support) {
                tmpTv2.setTextColor(0xffa3aeb2);
                tmpTv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends request 102 to the parent and saves the scroll offset for the
                        // restore. It then sends request 106 to the grandparent with the menu code
                        // as SelectCode.
                        getParentFragment().onActivityResult(102, 0, null);
                        AppInfo.info.putInt(AppInfoKey.SCROLL_VALUE, scrollView.scrollY);

                        Intent in = new Intent();
                        in.putExtra("SelectCode", Fnc_DealVolume_Code);
                        getParentFragment().getParentFragment().onActivityResult(106, 0, in);
                    }
                });
            } else {
                tmpTv2.setTextColor(0xff424749);
            }
        } else if (functionName.equals(Fnc_StockInfoMenu)) {//add stock 資訊
            LayoutInflater mInflater = LayoutInflater.from(activity);
            // Reuses the volume section's header layout, with the same expand and go pattern.
            View v1 = mInflater.inflate(R.layout.item_stock_detail_deal_volume_title, layout, true);
            stockInfoTitleView = (TextView) v1.findViewById(R.id.text);
            stockInfoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, titleTextSize));
            stockInfoTitleView.setText(title);
            stockInfoTitleView.setTag(rid);

            View tmpLine = v1.findViewById(R.id.line);
            TextView tmpTv = (TextView) v1.findViewById(R.id.expand_tv);
            tmpTv.setContentDescription("盤後資訊展開收合");

            set_title_funcTv(tmpLine);
            set_title_funcTv(tmpTv);
            tmpTv.setTag(rid);
            setTitle_Expandtv(tmpTv, stockinfo_open);
            tmpTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle sequence as the volume header, driving stockinfo_open, the
                    // Stockinfo_open preference and Reset_Stockinfo.
                    stockinfo_open = !stockinfo_open;

                    int tag = (Integer) v.getTag();
                    SharePreferenceManager sp = new SharePreferenceManager(activity);
                    sp.loadPreference();
                    sp.putBoolean("Stockinfo_open", stockinfo_open);

                    resetFunc(functionName, tag);

                    Reset_Stockinfo = stockinfo_open;
                    setTitle_Expandtv((TextView) v, stockinfo_open);
                    getParentFragment().onActivityResult(1003, 0, null);
                }
            });
            TextView tmpTv2 = (TextView) v1.findViewById(R.id.go);
            set_title_funcTv(tmpTv2);
            tmpTv2.setSingleLine(true);
            tmpTv2.setText("前往》");
            boolean support = Utility.checkSupport(activity, mItemData, Fnc_StockInfoMenu_Code);

            if (support) {
                tmpTv2.setTextColor(0xffa3aeb2);
                tmpTv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the same parent notice and scroll save, the action bar is hidden
                        // and the host runs the stock info event with a Config Bundle.
                        getParentFragment().onActivityResult(102, 0, null);
                        AppInfo.info.putInt(AppInfoKey.SCROLL_VALUE, scrollView.scrollY);

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionEvent", "NewStockDetail_StockInfoMenu");
                        bundle.putString("FunctionType", "EventManager");

                        Bundle config = new Bundle();
                        config.putBoolean("back", true);
                        config.putInt("Stockinfo_Type", 0);
                        config.putBoolean("isNewStockDetail", true);

                        bundle.putBundle("Config", config);
                        actionBar().hide();
                        host.doFunctionEvent(bundle);
                    }
                });
            } else {
                tmpTv2.setTextColor(0xff424749);
            }
        } else {
            // Default header: a single full-width title row on the dark grey background.
            // DetailQuote and any unknown name take this path.
            TextView tv = new TextView(activity);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, titleTextSize));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setBackgroundColor(0xff2c3235);
            tv.setTextColor(Color.WHITE);
            tv.setText(title);
            layout.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height1));
        }
    }

    /**
     * Returns a slot height in pixels as a truncated ratio of screenHeight. For 1920: the diagram
     * gets 652, or 1074 in state 0; BestFive 608, or 685 for marketType 03; DetailQuote 578;
     * volume 608 open or 19 closed; stock info 1113 open or 19 closed; unknown names 0.
     */
    private int setHeight(String functionName) {
        if (functionName.equals(Fnc_RTDiagram)) {
            // Also refreshes mWindowState from AppInfo, so the diagram height follows the shared
            // zoom state.
            mWindowState = AppInfo.info.getInt(AppInfoKey.RTD_STATUS);

            return mWindowState == 0 ? height3 : (int) (screenHeight * 0.34f);
        } else if (functionName.equals(Fnc_TransactionDetail)) {
            // Five times the ratio width for 28 units, plus 5 pixels.
            return (int) UICalculator.getRatioWidth(activity, 28) * 5 + 5;
        } else if (functionName.equals(Fnc_BestFive)) {
            return (mItemData != null && mItemData.marketType != null && mItemData.marketType
                    .equals("03")) ? (int) (screenHeight * 0.357f)
                    : (int) (screenHeight * 0.317f);
        } else if (functionName.equals(Fnc_DetailQuote)) {
            return (int) (screenHeight * 0.3015f);
        } else if (functionName.equals(Fnc_DealVolume)) {
            return volume_open ? (int) (screenHeight * 0.317f) : (int) (screenHeight * 0.01f);
        } else if (functionName.equals(Fnc_StockInfoMenu)) {
            return stockinfo_open ? (int) (screenHeight * 0.58f) : (int) (screenHeight * 0.01f);
        } else {
            return 0;
        }
    }

    /**
     * Posts one Fragment_pushStock message per slot, numbered 1 to 6, each with its own Bundle.
     * The handler then pushes the quote into the slots that hold a child, in slot order.
     */
    @Override
    public void pushStock(STKItem currentSTKItem, STKItem changedSTKItem) {
        Bundle b = new Bundle();
        b.putParcelable("stk", currentSTKItem);
        b.putParcelable("update", changedSTKItem);
        b.putInt("Func", 1);

        Message msg = new Message();
        msg.what = Fragment_pushStock;
        msg.obj = b;

        handler.sendMessageDelayed(msg, 0);


        Bundle b2 = new Bundle();
        b2.putParcelable("stk", currentSTKItem);
        b2.putParcelable("update", changedSTKItem);
        b2.putInt("Func", 2);

        Message msg2 = new Message();
        msg2.what = Fragment_pushStock;
        msg2.obj = b2;

        handler.sendMessageDelayed(msg2, 0);


        Bundle b3 = new Bundle();
        b3.putParcelable("stk", currentSTKItem);
        b3.putParcelable("update", changedSTKItem);
        b3.putInt("Func", 3);

        Message msg3 = new Message();
        msg3.what = Fragment_pushStock;
        msg3.obj = b3;

        handler.sendMessageDelayed(msg3, 0);


        Bundle b4 = new Bundle();
        b4.putParcelable("stk", currentSTKItem);
        b4.putParcelable("update", changedSTKItem);
        b4.putInt("Func", 4);

        Message msg4 = new Message();
        msg4.what = Fragment_pushStock;
        msg4.obj = b4;

        handler.sendMessageDelayed(msg4, 0);


        Bundle b5 = new Bundle();
        b5.putParcelable("stk", currentSTKItem);
        b5.putParcelable("update", changedSTKItem);
        b5.putInt("Func", 5);

        Message msg5 = new Message();
        msg5.what = Fragment_pushStock;
        msg5.obj = b5;

        handler.sendMessageDelayed(msg5, 0);


        Bundle b6 = new Bundle();
        b6.putParcelable("stk", currentSTKItem);
        b6.putParcelable("update", changedSTKItem);
        b6.putInt("Func", 6);

        Message msg6 = new Message();
        msg6.what = Fragment_pushStock;
        msg6.obj = b6;

        handler.sendMessageDelayed(msg6, 0);
    }

    /**
     * Applies mWindowState to the diagram header and to the height of the slot holding RTDiagram.
     * The diagram header must already be built, because rtdTitleIcon and rtdTitleTextView are used
     * without null checks.
     */
    private void resetWindow() {
        int Down_height = 0;
        if (mWindowState == 0) {
            Down_height = height3;
            rtdTitleIcon.setImageDrawable(rtdshrinkBtn);
            rtdTitleTextView.setTextColor(SkinUtility.getColor(SkinKey.A16));
        } else {
            Down_height = (int) (screenHeight * 0.34f);
            rtdTitleIcon.setImageDrawable(rtdenlargeBtn);
            rtdTitleTextView.setTextColor(oldColors);
        }
        rtdTitleIcon.setContentDescription("RTDWindowChange");

        // Finds the diagram's index in the section list to know which slot's layout params to
        // change.
        for (int i = 0; i < functionList.size(); i++) {
            String functionName = functionList.get(i);
            if (functionName.equals(Fnc_RTDiagram)) {
                switch (i) {
                    case 0: {
                        func1 = layout_2.findViewById(R.id.Func_1);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) func1.getLayoutParams();
                        lp.height = Down_height;
                        break;
                    }
                    case 1: {
                        func2 = layout_2.findViewById(R.id.Func_2);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) func2.getLayoutParams();
                        lp.height = Down_height;
                        break;
                    }
                    case 2: {
                        func3 = layout_2.findViewById(R.id.Func_3);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) func3.getLayoutParams();
                        lp.height = Down_height;
                        break;
                    }
                    case 3: {
                        func4 = layout_2.findViewById(R.id.Func_4);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) func4.getLayoutParams();
                        lp.height = Down_height;
                        break;
                    }
                    case 4: {
                        func5 = layout_2.findViewById(R.id.Func_5);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) func5.getLayoutParams();
                        lp.height = Down_height;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Open sections show the TITLE_CLOSE text in grey; closed ones show TITLE_EXPAND in blue.
     */
    private void setTitle_Expandtv(TextView Expand_tv, boolean open) {
        if (open) {
            Expand_tv.setText(properties.getProperty("TITLE_CLOSE"));
            Expand_tv.setTextColor(0xffa3aeb2);
        } else {
            Expand_tv.setText(properties.getProperty("TITLE_EXPAND"));
            Expand_tv.setTextColor(0xff117eb9);
        }
    }


    /**
     * Sizes a header element. Text views get functionTitleTextSize, an eighth of the current
     * screen width (135 for 1080) and height1. Other views, such as the divider line, get half of
     * height1. Both end up visible.
     */
    private void set_title_funcTv(View tmpT) {
        if (tmpT instanceof TextView) {
            ((TextView) tmpT).setTextSize(TypedValue.COMPLEX_UNIT_PX, functionTitleTextSize);
            tmpT.getLayoutParams().width = (int) UICalculator.getWidth(activity) / 8;
            tmpT.getLayoutParams().height = height1;
        } else {
            tmpT.getLayoutParams().height = height1 / 2;
        }
        tmpT.setVisibility(View.VISIBLE);
    }

}
