/*
 * Shows a list of STKItem quotes as an expandable list. Each group row has a left name area and a
 * horizontally scrollable data area kept in step with a title row, and each group's children are
 * alert entries looked up by item code. initData picks or restores the columns, createView builds
 * the title and list, and initViewAfterData attaches CustomAdapter. setStockData and
 * updateStockItem feed item copies, which handleQueryData merges and redraws. Taps, sorts, alerts
 * and pull-to-refresh go out through financeEvent.doEvent, and when googleAdEnabled is set, group
 * 0 is an ad and every item index shifts by one.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

public class FinanceListImpl extends BaseFinanceImpl {
    /**
     * Alert lists per item: each key is an STKItem code and each value is a parcelable ArrayList
     * of Bundles, one per alert. getChildrenCount and getChild read it with stockData[group].code
     * as the key, so an item with no entry has no children.
     */
    private Bundle alertData;
    private Properties configProperties;
    /**
     * Created anew by each initViewAfterData call. refreshView calls notifyDataSetChanged on it
     * only when it is non-null.
     */
    private CustomAdapter dataAdapter;
    private ImageView descriptionArrow;
    /**
     * Found in initScroller, so every method that touches the list needs createView to have run
     * first.
     */
    private FinanceListExpanableListView expandableListView;
    /**
     * Pull-to-refresh header above the list. Its height and bottomMargin are always set to the
     * same value: 0 when closed, growing with the drag up to MAX_PULL_DOWN_DISTANCE, and the
     * refresh height while refreshing.
     */
    private LinearLayout header;
    /**
     * isPulling and isSliding are reset to false in initData and are read only by the long-press
     * guards, which refuse a long press while either is true.
     */
    private boolean isPulling;
    private boolean isRefreshing;
    private boolean isSliding;
    /**
     * Data column keys in display order. Each key is also the tag of its title TextView, the
     * lookup key for the title text in the message properties and, for odd-lot lists, the input to
     * asSTKItemKey.
     */
    private String[] mColumnName;
    /**
     * A quarter of the screen width, set in createView (1080 px gives 270). Most widths in the
     * layout are multiples or fractions of it.
     */
    private int mColumnWidth;
    TextView delayMessage;
    private ImageView nameArrow;
    /**
     * Handed unchanged to each row's FinanceTextView through setStkCode.
     */
    private String[] originalPositionList;
    /**
     * One scroller shared by the title data area and every row's right_data layout, so a single
     * fling moves all of them in step.
     */
    private ScrollerCompat scrollerCompat;
    /**
     * Shared by the title row and every row's FinanceRowLayout. startScroll on it slides all of
     * them together by three quarters of the screen width.
     */
    private ScrollerCompat scrollerCompatLeftMenu;
    /**
     * Copies of the caller's items, made in setStockData. A group position maps to index group-1
     * when googleAdEnabled, otherwise to index group.
     */
    private ArrayList<STKItem> stockData;
    /**
     * Side length in pixels of the sort arrow drawn on a column title. initData sets it to a third
     * of a ratio width.
     */
    private int titleArrowSize;
    private TextView titleDescription;
    private TextView titleName;
    private FinanceDataLayout titleRight;
    /**
     * Column key whose title currently shows a sort arrow, or null when none does. setTitleStatus
     * compares against it to tell a repeat tap from a tap on a new column.
     */
    private String titleTag;
    private TextView tvSymbol;
    private final int HANDLER_ANIMATION = 1;
    private final int HANDLER_CHANGE_DELAY_HINT = 2;
    /**
     * Duration in milliseconds of each left-menu slide started on scrollerCompatLeftMenu.
     */
    private final int LEFT_MENU_SCROLL_TIME = 1500;
    /**
     * Left-menu state. When true, the row layouts sit at scroll x 0 and horizontal sliding and
     * flinging of the data area are ignored. When false, they sit at three quarters of the screen
     * width. Every toggle must also call expandableListView.setIsTouchName so the list's own touch
     * handling agrees.
     */
    private boolean isTouchName = false;
    /**
     * Records whether the last horizontal move pinned the data area to an edge with scrollTo
     * (true) or moved it relatively with scrollBy (false). createView replays scrollXPos with the
     * matching call.
     */
    private boolean isScrollTo = false;
    /**
     * Pull-to-refresh works only while this is true. The delay-hint handler turns it on when any
     * delay item arrives, and switchDelay and refreshView(true) can set it either way.
     */
    private boolean enablePullDown = false;
    /**
     * Guards against opening an item twice. A click clears it before dispatching, and it is set
     * back only by exit(), by an error item or by a failed order call, so later clicks do nothing
     * until then.
     */
    private boolean isItemClicked = true;
    private boolean onStockDescriptionTagSetting = true;
    /**
     * Milliseconds passed to doHKUSDelayAnimation for the delay bubble's fade.
     */
    private final int FADE_OUT_MILLISECONDS = 3000;
    /**
     * Set in initData to a fifteenth of the screen height (1920 px gives 128). onPulling clamps
     * the header to this height.
     */
    private int MAX_PULL_DOWN_DISTANCE = 0;
    /**
     * Set in initData to a twenty-fourth of the screen height (1920 px gives 80). setRefreshStatus
     * compares the header's bottomMargin against it.
     */
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = 0;
    /**
     * With ANIMATION_RANGE_TIME of 250, the scheduling loop in handleQueryData posts redraws at 0,
     * 250, 500, 750, 1000 and 1250 ms, six in all, before reaching this limit.
     */
    private final int TOTAL_ANIMATION_TIME = 1500;
    private final int ANIMATION_RANGE_TIME = 250;
    /**
     * Number of whole columns the data area can scroll past. It is length-3 normally, because
     * three columns fit in view, and length-1 in special mode. Its product with mColumnWidth is
     * the right-hand scroll limit.
     */
    private int scrollerMaxColumn = 0;
    /**
     * Horizontal offset in pixels of the data area. Sliding, flinging and edge pinning update it,
     * and saveData/initData carry it across recreation.
     */
    private int scrollXPos = 0;
    /**
     * First visible list position, recorded when scrolling goes idle, by get_position and by
     * set_position. refreshView(false) restores it together with scrollYTop, the top offset of the
     * first child.
     */
    private int scrollYPos = 0;
    private int scrollYTop = 0;
    private boolean canClickTitle = false;
    /**
     * Sort tap state for the current titleTag: 0 means no sort, 1 means the down arrow and 2 means
     * the up arrow.
     */
    private int titleTapCount = 0;
    /**
     * Inclusive range of column indexes whose changed values get a push animation.
     * calPushAnimationRange recomputes it from scrollXPos on every push.
     */
    private double limitUpdateRangeStart = 0.0d;
    private double limitUpdateRangeEnd = 2.0d;
    private int animationTime = 0;
    /**
     * Set by calPushAnimationRange when any pushed column differs from the stored value.
     * handleQueryData uses it to schedule redraws and then clears it.
     */
    private boolean isUpdatePushData = false;
    private ViewTreeObserver.OnGlobalLayoutListener viewComplete = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), so older devices
            // use the earlier name for the same removal.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                FinanceListImpl.this.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                FinanceListImpl.this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // ACTION_LAYOUT_COMPLETE fires once, after the first layout pass, because the listener
            // removes itself first.
            FinanceEventImpl financeEventImpl = FinanceListImpl.this.financeEvent;
            if (financeEventImpl != null) {
                financeEventImpl.doEvent(FinanceEventImpl.ACTION_LAYOUT_COMPLETE, null, null);
            }
        }
    };
    /**
     * Created with the looper of the thread that builds this object. It carries push-animation
     * redraws and delay-hint changes, which touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean pullDownEnabled = false;
            switch (message.what) {
                // Each message redraws the row's data text once. Several messages spaced
                // ANIMATION_RANGE_TIME apart make the push animation advance over
                // TOTAL_ANIMATION_TIME.
                case HANDLER_ANIMATION:
                    ViewDataHolder viewDataHolder = (ViewDataHolder) message.obj;
                    viewDataHolder.rightData.invalidate();
                    return true;
                // Once any delay item has been seen, pull-down stays enabled, because this branch
                // never turns it off. The footer's delay message shows or hides with the flag of
                // the latest data set.
                case HANDLER_CHANGE_DELAY_HINT:
                    boolean hasDelayItem = ((Boolean) message.obj).booleanValue();
                    if (!FinanceListImpl.this.enablePullDown && hasDelayItem) {
                        FinanceListImpl.this.enablePullDown = true;
                    }
                    if (hasDelayItem) {
                        FinanceListImpl.this.delayMessage.setVisibility(View.VISIBLE);
                    } else {
                        FinanceListImpl.this.delayMessage.setVisibility(View.GONE);
                    }
                    FinanceListExpanableListView financeListExpanableListView = FinanceListImpl.this.expandableListView;
                    if (FinanceListImpl.this.enablePullDown) {
                        pullDownEnabled = true;
                    }
                    financeListExpanableListView.setPullDownEnable(pullDownEnabled);
                    return true;
                default:
                    return false;
            }
        }
    });

    public FinanceListImpl() {
    }

    @Override
    public void setPullheaderclose() {
        this.expandableListView.getListener().onCloseHeader();
    }

    /**
     * Maps odd-lot column keys that start with FINANCE_ to the STKItem field keys without that
     * prefix, matching case-insensitively. For example, "finance_odd_intra_range" gives
     * "ODD_INTRA_RANGE". Any other key comes back unchanged, so plain keys such as "DEAL" pass
     * through as they are.
     */
    private String asSTKItemKey(String key) {
        String result = key.equalsIgnoreCase("FINANCE_ODD_INTRA_DEAL") ? "ODD_INTRA_DEAL" : key;
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_UPDN_PRICE")) {
            result = "ODD_INTRA_UPDN_PRICE";
        }
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_RANGE")) {
            result = "ODD_INTRA_RANGE";
        }
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_STARTDAY")) {
            result = "ODD_INTRA_STARTDAY";
        }
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_VOLUME")) {
            result = "ODD_INTRA_VOLUME";
        }
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_SPREAD")) {
            result = "ODD_INTRA_SPREAD";
        }
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_SPREAD_RATE")) {
            result = "ODD_INTRA_SPREAD_RATE";
        }
        return key.equalsIgnoreCase("FINANCE_ODD_INTRA_DATE") ? "ODD_INTRA_DATE" : result;
    }

    /**
     * Returns the STKItem keys for mColumnName in the same order and length, so column positions
     * in the data text line up with the title columns.
     */
    private String[] getConvertedOddLotColumnKeyArray() {
        ArrayList keys = new ArrayList();
        for (String columnName : this.mColumnName) {
            keys.add(asSTKItemKey(columnName));
        }
        return (String[]) keys.toArray(new String[0]);
    }

    /**
     * Compares each column of the incoming push with the stored item. It must run before
     * STKItemUtility.updateItem merges the push, or every value would compare equal. A changed
     * column sets isUpdatePushData, and if its index lies in the visible window, the row's
     * FinanceTextView is told to animate that cell, except BUY and SELL on items of type "ZZ".
     */
    private void calPushAnimationRange(ViewDataHolder viewDataHolder, STKItem pushItem, STKItem storedItem) {
        boolean hasPartialColumn;
        // The window starts at the first visible column index. For example, scrollXPos 540 with a
        // column width of 270 gives 2, so columns 2 through 5 of the limit range can animate.
        double scrolledColumns = this.scrollXPos / this.mColumnWidth;
        if (scrolledColumns == ((int) scrolledColumns)) {
            hasPartialColumn = false;
        } else {
            hasPartialColumn = true;
        }
        if (hasPartialColumn) {
            double columnStart = this.scrollXPos / this.mColumnWidth;
            this.limitUpdateRangeStart = columnStart;
            this.limitUpdateRangeEnd = 2.0d + columnStart;
        } else {
            double columnStart = this.scrollXPos / this.mColumnWidth;
            this.limitUpdateRangeStart = columnStart;
            this.limitUpdateRangeEnd = 3.0d + columnStart;
        }
        int i = 0;
        while (true) {
            String[] columnNames = this.mColumnName;
            if (i >= columnNames.length) {
                return;
            }
            // A null push value means the field was not sent in this push, so it counts as
            // unchanged. Only non-null values that differ from the stored value count as changes.
            if (STKItemUtility.getSTKItemColumn(pushItem, columnNames[i]) != null && !STKItemUtility.getSTKItemColumn(pushItem, this.mColumnName[i]).equals(STKItemUtility.getSTKItemColumn(storedItem, this.mColumnName[i]))) {
                this.isUpdatePushData = true;
                if (i >= this.limitUpdateRangeStart && i <= this.limitUpdateRangeEnd) {
                    if (storedItem.type != null && storedItem.type.equals("ZZ")) {
                        if (!this.mColumnName[i].equals("BUY") && !this.mColumnName[i].equals("SELL")) {
                            viewDataHolder.rightData.setAnimationPosition(pushItem.code, this.mColumnName[i]);
                        }
                    } else {
                        viewDataHolder.rightData.setAnimationPosition(pushItem.code, this.mColumnName[i]);
                    }
                }
            }
            i++;
        }
    }

    /**
     * Merges one item into stockData and redraws its row if the row is on screen. i is the group
     * position, with the ad offset already added by updateStockItem, and the stored index is i-1
     * when ads are enabled. Off-screen rows only merge data, because getGroupView will bind the
     * merged copy later.
     */
    private void handleQueryData(int i, STKItem item, boolean isPush) {
        new SharePreferenceManager(this.activity).loadPreference();
        try {
            // Converts the group into its flat list position, which also counts expanded alert
            // child rows above it, so the on-screen test compares like with like.
            int flatListPosition = this.expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
            // In custom lists whose sound setting has changed, an item already known to TTSManager
            // takes its soundOn flag from the real-time setting of its market, or true for other
            // markets.
            if (this.customList) {
                if (CommonInfo.isSoundSettingChanged && TTSManager.isExistItem(this.activity, this.gid, item.code)) {
                    if (STKItem.isHkItem(item)) {
                        item.soundOn = CommonInfo.isHKSTKRealTime();
                    } else if (STKItem.isUSItem(item)) {
                        item.soundOn = CommonInfo.isUSSTKRealTime();
                    } else if (STKItem.isChinaItem(item)) {
                        item.soundOn = CommonInfo.isCNSTKRealTime();
                    } else {
                        item.soundOn = true;
                    }
                }
            }
            // The row is off screen when its flat position is before the first visible one or at
            // or past first visible plus child count. For example, first visible 10 with 8
            // children covers positions 10 to 17.
            if (flatListPosition < this.expandableListView.getFirstVisiblePosition() || flatListPosition >= this.expandableListView.getFirstVisiblePosition() + this.expandableListView.getChildCount()) {
                STKItem storedItem = this.stockData.get(this.googleAdEnabled ? i - 1 : i);
                STKItemUtility.calDnUp(item);
                STKItemUtility.updateItem(storedItem, item);
                this.stockData.set(this.googleAdEnabled ? i - 1 : i, storedItem);
                return;
            }
            // Child views are indexed from the first visible position, so flat position 13 with
            // first visible 10 is child 3.
            int childIndex = flatListPosition - this.expandableListView.getFirstVisiblePosition();
            ViewDataHolder viewDataHolder = (ViewDataHolder) this.expandableListView.getChildAt(childIndex).getTag();
            STKItem storedItem = this.stockData.get(this.googleAdEnabled ? i - 1 : i);
            STKItemUtility.calDnUp(item);
            if (isPush) {
                calPushAnimationRange(viewDataHolder, item, storedItem);
            }
            STKItemUtility.updateItem(storedItem, item);
            this.stockData.set(this.googleAdEnabled ? i - 1 : i, storedItem);
            // Odd-lot lists read their status from the odd-intra field. The description is
            // refreshed only when that status is non-null.
            String productStatus = isOddFinanceList() ? storedItem.oddIntraProductStatus : storedItem.productStatus;
            // Each sub-view's tag holds the group position it was last bound to in getGroupView. A
            // recycled view now showing another group has a different tag, so these checks skip
            // views that no longer belong to group i.
            if (((Integer) viewDataHolder.description.getTag()).intValue() == i && productStatus != null) {
                viewDataHolder.description.setText(Utility.getDescriptionText(storedItem, CommonUtility.getMessageProperties(this.activity), isOddFinanceList()));
                viewDataHolder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, this.activity.getResources().getInteger(R.integer.list_two_line_font_size)));
                viewDataHolder.description.invalidate();
            }
            // Flashes the name background on pushes only, and only when the
            // FlashingItemNameSetting flag stayed on in initData.
            if (this.flashingItemNameSetting && isPush) {
                Utility.doPushAnimation(this.activity, viewDataHolder.textBg, R.anim.push_fade_in_out);
            }
            if (((Integer) viewDataHolder.name.getTag()).intValue() == i && ((Integer) viewDataHolder.nameSub1.getTag()).intValue() == i && ((Integer) viewDataHolder.nameSub2.getTag()).intValue() == i) {
                viewDataHolder.name.setSTKItem(storedItem);
                viewDataHolder.name.invalidate();
            }
            // Odd-lot lists hide the in-out bar in getGroupView, so it is refreshed only for other
            // lists.
            if (!this.oddFinanceList && ((Integer) viewDataHolder.inOutBar.getTag()).intValue() == i) {
                FinanceListUtility.setupInOutBar(this.activity, viewDataHolder.inOutBar, storedItem, isOddFinanceList());
            }
            // Under CommonInfo.isNewLaw a single setProductState call sets the K bar, the
            // before-match view, the name lines and the state icon. Otherwise the K bar and the
            // icons are set by two separate calls, each behind its own tag check.
            if (CommonInfo.isNewLaw) {
                if (((Integer) viewDataHolder.kBar.getTag()).intValue() == i && ((Integer) viewDataHolder.name.getTag()).intValue() == i && ((Integer) viewDataHolder.nameSub1.getTag()).intValue() == i && ((Integer) viewDataHolder.nameSub1.getTag()).intValue() == i && ((Integer) viewDataHolder.productState1.getTag()).intValue() == i && ((Integer) viewDataHolder.productState2.getTag()).intValue() == i) {
                    FinanceListUtility.setProductState(this.activity, storedItem, viewDataHolder.kBar, viewDataHolder.beforeMatch, viewDataHolder.name, viewDataHolder.nameSub1, viewDataHolder.nameSub1, viewDataHolder.productState2, isOddFinanceList());
                }
            } else {
                if (((Integer) viewDataHolder.kBar.getTag()).intValue() == i) {
                    FinanceListUtility.setupKBar_BeforeMatch(this.activity, storedItem, viewDataHolder.kBar, viewDataHolder.beforeMatch, isOddFinanceList());
                }
                if (((Integer) viewDataHolder.name.getTag()).intValue() == i && ((Integer) viewDataHolder.nameSub1.getTag()).intValue() == i && ((Integer) viewDataHolder.nameSub1.getTag()).intValue() == i && ((Integer) viewDataHolder.productState1.getTag()).intValue() == i && ((Integer) viewDataHolder.productState2.getTag()).intValue() == i) {
                    FinanceListUtility.setProductStateIcon(this.activity, storedItem, viewDataHolder.name, viewDataHolder.nameSub1, viewDataHolder.nameSub1, viewDataHolder.productState1, viewDataHolder.productState2, this.onStockDescriptionTagSetting, isOddFinanceList());
                }
            }
            // The bar beside the name is visible only while the K bar or the before-match view is
            // visible.
            if (((Integer) viewDataHolder.leftNameBar.getTag()).intValue() == i) {
                if (viewDataHolder.kBar.getVisibility() == View.GONE && viewDataHolder.beforeMatch.getVisibility() == View.GONE) {
                    viewDataHolder.leftNameBar.setVisibility(View.GONE);
                } else {
                    viewDataHolder.leftNameBar.setVisibility(View.VISIBLE);
                }
            }
            if (((Integer) viewDataHolder.rightData.getTag()).intValue() == i) {
                viewDataHolder.rightData.setStkItem(storedItem);
                viewDataHolder.rightData.invalidate();
            }
            // An item with an error swaps the data text and delay bubble for the error text. The
            // error text is fitted to three quarters of the screen width, which is 810 px on a
            // 1080 px screen.
            if (((Integer) viewDataHolder.error.getTag()).intValue() == i) {
                if (storedItem.error != null) {
                    viewDataHolder.rightData.setVisibility(View.GONE);
                    viewDataHolder.delayBubble.setVisibility(View.GONE);
                    TextView errorView = viewDataHolder.error;
                    String errorText = storedItem.error;
                    int width = ((int) UICalculator.getWidth(this.activity)) * 3;
                    UICalculator.setAutoText(errorView, errorText, width / 4, UICalculator.getRatioWidth(this.activity, this.activity.getResources().getInteger(R.integer.list_font_size)));
                    viewDataHolder.error.setVisibility(View.VISIBLE);
                } else {
                    viewDataHolder.rightData.setVisibility(View.VISIBLE);
                    viewDataHolder.rightData.setStkItem(storedItem);
                    viewDataHolder.rightData.invalidate();
                    viewDataHolder.error.setVisibility(View.GONE);
                    // The delay bubble plays only for delay items in custom lists, and only once
                    // per item until clearAnimationFlag clears isDelayTagShown.
                    if (CommonInfo.isDelayItem(storedItem) && this.customList) {
                        if (!storedItem.isDelayTagShown && viewDataHolder.delayBubble.getAnimation() == null) {
                            FinanceListUtility.doHKUSDelayAnimation(storedItem, viewDataHolder.delayBubble, CommonUtility.getMessageProperties(this.activity).getProperty("DELAY_TEXT", ""), FADE_OUT_MILLISECONDS);
                        }
                    } else {
                        viewDataHolder.delayBubble.setVisibility(View.GONE);
                    }
                }
            }
            if (((Integer) viewDataHolder.delayBubble.getTag()).intValue() == i) {
                if (CommonInfo.isDelayItem(storedItem) && this.customList) {
                    if (!storedItem.isDelayTagShown && viewDataHolder.delayBubble.getAnimation() == null) {
                        FinanceListUtility.doHKUSDelayAnimation(storedItem, viewDataHolder.delayBubble, CommonUtility.getMessageProperties(this.activity).getProperty("DELAY_TEXT", "延遲"), FADE_OUT_MILLISECONDS);
                    }
                } else {
                    viewDataHolder.delayBubble.setVisibility(View.GONE);
                }
            }
            // Schedules redraws at 0, 250, …, 1250 ms while a pushed change was found. Each redraw
            // first sets the stored, already merged item. The flag is then cleared so the next
            // push starts fresh.
            if (viewDataHolder != null) {
                this.animationTime = 0;
                while (this.isUpdatePushData && this.animationTime < TOTAL_ANIMATION_TIME) {
                    viewDataHolder.rightData.setStkItem(this.stockData.get(this.googleAdEnabled ? i - 1 : i));
                    Message obtain = Message.obtain();
                    obtain.what = HANDLER_ANIMATION;
                    obtain.obj = viewDataHolder;
                    this.handler.sendMessageDelayed(obtain, this.animationTime);
                    this.animationTime += ANIMATION_RANGE_TIME;
                }
                this.isUpdatePushData = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the title row, the list, the footer and all touch listeners. It needs mColumnName from
     * initData and header from createView, and createColumn depends on the titleName and
     * titleRight views it looks up.
     */
    private void initScroller() {
        if (this.scrollerCompat == null) {
            // The scrollers are created only once and then reused, so a recreated view keeps the
            // same scroller objects and their current positions.
            this.scrollerCompat = ScrollerCompat.create(this.activity);
        }
        ((FinanceDataLayout) this.rootView.findViewById(R.id.title_column_data)).setScroller(this.scrollerCompat);
        if (this.scrollerCompatLeftMenu == null) {
            this.scrollerCompatLeftMenu = ScrollerCompat.create(this.activity);
        }
        FinanceRowLayout financeRowLayout = (FinanceRowLayout) this.rootView.findViewById(R.id.finance_list_manager_main_title);
        financeRowLayout.setScroller(this.scrollerCompatLeftMenu);
        financeRowLayout.setIsTitle(true);
        financeRowLayout.setHeight();
        // The title row spans every data column plus four more, for example 270 × (8 + 4) = 3240
        // px for eight columns, so it can slide left and right under scrollerCompatLeftMenu.
        financeRowLayout.getLayoutParams().width = this.mColumnWidth * (this.mColumnName.length + 4);
        ((LinearLayout.LayoutParams) this.rootView.findViewById(R.id.title_column_name_layout).getLayoutParams()).width = this.mColumnWidth;
        this.descriptionArrow = (ImageView) this.rootView.findViewById(R.id.title_column_description_arrow);
        this.descriptionArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.descriptionArrow.getLayoutParams();
        // The description arrow is a square a third of the scaled title height.
        layoutParams.width = ((int) UICalculator.getRatioWidth(this.activity, this.activity.getResources().getInteger(R.integer.list_title_height))) / 3;
        layoutParams.height = ((int) UICalculator.getRatioWidth(this.activity, this.activity.getResources().getInteger(R.integer.list_title_height))) / 3;
        this.titleDescription = (TextView) this.rootView.findViewById(R.id.title_column_description);
        // A tap on the description title toggles the left menu. Opening scrolls from three
        // quarters of the screen width back to 0, and closing scrolls from 0 forward by the same
        // amount (810 px on a 1080 px screen), both over LEFT_MENU_SCROLL_TIME.
        this.titleDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FinanceListImpl.this.isTouchName = !FinanceListImpl.this.isTouchName;
                if (FinanceListImpl.this.isTouchName) {
                    FinanceListImpl.this.descriptionArrow.setVisibility(View.VISIBLE);
                    FinanceListImpl.this.nameArrow.setVisibility(View.GONE);
                    FinanceListImpl.this.scrollerCompatLeftMenu.startScroll((int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, -((int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f)), 0, LEFT_MENU_SCROLL_TIME);
                } else {
                    FinanceListImpl.this.descriptionArrow.setVisibility(View.GONE);
                    FinanceListImpl.this.nameArrow.setVisibility(View.VISIBLE);
                    FinanceListImpl.this.scrollerCompatLeftMenu.startScroll(0, 0, (int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
                }
                FinanceListImpl.this.expandableListView.setIsTouchName(FinanceListImpl.this.isTouchName);
                // From API 17 on, invalidateViews redraws every row. Earlier versions invalidate
                // each row layout one by one instead.
                if (PhoneInfo.sdkVersionCode >= 17) {
                    FinanceListImpl.this.expandableListView.invalidateViews();
                    return;
                }
                for (int childIndex = 0; childIndex < FinanceListImpl.this.expandableListView.getChildCount(); childIndex++) {
                    ((RelativeLayout) FinanceListImpl.this.expandableListView.getChildAt(childIndex)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                }
            }
        });
        this.nameArrow = (ImageView) this.rootView.findViewById(R.id.title_column_name_arrow);
        this.titleName = (TextView) this.rootView.findViewById(R.id.title_column_name);
        this.nameArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.nameArrow.getLayoutParams();
        layoutParams2.width = ((int) UICalculator.getRatioWidth(this.activity, this.activity.getResources().getInteger(R.integer.list_title_height))) / 3;
        layoutParams2.height = ((int) UICalculator.getRatioWidth(this.activity, this.activity.getResources().getInteger(R.integer.list_title_height))) / 3;
        // The code title toggles the left menu exactly as the description title does.
        this.rootView.findViewById(R.id.title_column_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FinanceListImpl.this.isTouchName = !FinanceListImpl.this.isTouchName;
                if (FinanceListImpl.this.isTouchName) {
                    FinanceListImpl.this.descriptionArrow.setVisibility(View.VISIBLE);
                    FinanceListImpl.this.nameArrow.setVisibility(View.GONE);
                    FinanceListImpl.this.scrollerCompatLeftMenu.startScroll((int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, -((int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f)), 0, LEFT_MENU_SCROLL_TIME);
                } else {
                    FinanceListImpl.this.descriptionArrow.setVisibility(View.GONE);
                    FinanceListImpl.this.nameArrow.setVisibility(View.VISIBLE);
                    FinanceListImpl.this.scrollerCompatLeftMenu.startScroll(0, 0, (int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
                }
                FinanceListImpl.this.expandableListView.setIsTouchName(FinanceListImpl.this.isTouchName);
                if (PhoneInfo.sdkVersionCode >= 17) {
                    FinanceListImpl.this.expandableListView.invalidateViews();
                    return;
                }
                for (int firstVisiblePosition = FinanceListImpl.this.expandableListView.getFirstVisiblePosition(); firstVisiblePosition < FinanceListImpl.this.expandableListView.getChildCount(); firstVisiblePosition++) {
                    FinanceListImpl.this.expandableListView.getChildAt(firstVisiblePosition).findViewById(R.id.finance_list_item_row_layout).invalidate();
                }
            }
        });
        // The name title toggles the left menu the same way.
        this.titleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FinanceListImpl.this.isTouchName = !FinanceListImpl.this.isTouchName;
                if (FinanceListImpl.this.isTouchName) {
                    FinanceListImpl.this.descriptionArrow.setVisibility(View.VISIBLE);
                    FinanceListImpl.this.nameArrow.setVisibility(View.GONE);
                    FinanceListImpl.this.scrollerCompatLeftMenu.startScroll((int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, -((int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f)), 0, LEFT_MENU_SCROLL_TIME);
                } else {
                    FinanceListImpl.this.descriptionArrow.setVisibility(View.GONE);
                    FinanceListImpl.this.nameArrow.setVisibility(View.VISIBLE);
                    FinanceListImpl.this.scrollerCompatLeftMenu.startScroll(0, 0, (int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
                }
                FinanceListImpl.this.expandableListView.setIsTouchName(FinanceListImpl.this.isTouchName);
                if (PhoneInfo.sdkVersionCode >= 17) {
                    FinanceListImpl.this.expandableListView.invalidateViews();
                    return;
                }
                for (int firstVisiblePosition = FinanceListImpl.this.expandableListView.getFirstVisiblePosition(); firstVisiblePosition < FinanceListImpl.this.expandableListView.getChildCount(); firstVisiblePosition++) {
                    FinanceListImpl.this.expandableListView.getChildAt(firstVisiblePosition).findViewById(R.id.finance_list_item_row_layout).invalidate();
                }
            }
        });
        // Sets the arrows to match an isTouchName value that may have been restored in initData.
        if (this.isTouchName) {
            this.descriptionArrow.setVisibility(View.VISIBLE);
            this.nameArrow.setVisibility(View.GONE);
        } else {
            this.descriptionArrow.setVisibility(View.GONE);
            this.nameArrow.setVisibility(View.VISIBLE);
        }
        this.titleRight = (FinanceDataLayout) this.rootView.findViewById(R.id.title_column_data);
        // The title data area is three columns wide, the same three columns that scrollerMaxColumn
        // leaves in view.
        this.titleRight.getLayoutParams().width = this.mColumnWidth * 3;
        this.titleRight.setIsTitle(true);
        this.titleRight.setHeight();
        this.expandableListView = (FinanceListExpanableListView) this.rootView.findViewById(R.id.expanablelistview);
        // The list gets the header's own layout params so it can resize the header while the user
        // pulls down.
        this.expandableListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) this.header.getLayoutParams());
        this.expandableListView.setColumnNameWidth(this.mColumnWidth);
        // The footer is inflated with its hint and patent text hidden. Only the delay message is
        // used, and the HANDLER_CHANGE_DELAY_HINT message shows or hides it.
        View footerView = LayoutInflater.from(this.activity).inflate(R.layout.diagram_footer, (ViewGroup) null, false);
        footerView.findViewById(R.id.hint_message).setVisibility(View.GONE);
        footerView.findViewById(R.id.notification_patent_text).setVisibility(View.GONE);
        this.delayMessage = (TextView) footerView.findViewById(R.id.delay_message);
        this.delayMessage.setBackgroundColor(Color.TRANSPARENT);
        this.delayMessage.setText(CommonUtility.getMessageProperties(this.activity).getProperty("DELAY_MESSAGE", ""));
        this.delayMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 12));
        this.expandableListView.addFooterView(footerView);
        this.expandableListView.setOnListener(this.activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
            @Override
            public void onCloseHeader() {
                // Ignored while pull-down is disabled. Otherwise it leaves the refreshing state
                // and collapses the header to zero height and margin.
                if (!FinanceListImpl.this.enablePullDown) {
                    return;
                }
                FinanceListImpl.this.expandableListView.setRefreshingStatus(false);
                FinanceListImpl.this.isRefreshing = false;
                FinanceListImpl.this.header.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) FinanceListImpl.this.header.getLayoutParams();
                layoutParams3.height = 0;
                layoutParams3.bottomMargin = 0;
            }

            @Override
            public void onCloseLeftMenu() {
                // Flips isTouchName, then always shows the name arrow and runs the closing slide
                // from 0 forward by three quarters of the screen width.
                FinanceListImpl.this.isTouchName = !FinanceListImpl.this.isTouchName;
                FinanceListImpl.this.descriptionArrow.setVisibility(View.GONE);
                FinanceListImpl.this.nameArrow.setVisibility(View.VISIBLE);
                FinanceListImpl.this.scrollerCompatLeftMenu.startScroll(0, 0, (int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
                if (PhoneInfo.sdkVersionCode >= 17) {
                    FinanceListImpl.this.expandableListView.invalidateViews();
                }
                FinanceListImpl.this.expandableListView.setIsTouchName(FinanceListImpl.this.isTouchName);
            }

            @Override
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                // Flings are ignored while the left menu is open. The fling starts at the title's
                // current scroll x and is capped at scrollerMaxColumn × mColumnWidth, for example
                // 5 × 270 = 1350 px. scrollXPos takes the fling's final x at once, before the
                // animation finishes.
                if (FinanceListImpl.this.isTouchName) {
                    return;
                }
                FinanceListImpl.this.scrollerCompat.fling(FinanceListImpl.this.titleRight.getScrollX(), startY, velocityX, velocityY, minX, FinanceListImpl.this.scrollerMaxColumn * FinanceListImpl.this.mColumnWidth, minY, maxY, overX, overY);
                FinanceListImpl.this.titleRight.invalidate();
                for (int i = 0; i < FinanceListImpl.this.expandableListView.getChildCount(); i++) {
                    if (FinanceListImpl.this.expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {
                        FinanceListImpl.this.expandableListView.getChildAt(i).findViewById(R.id.right_data).invalidate();
                    }
                }
                FinanceListImpl.this.scrollXPos = FinanceListImpl.this.scrollerCompat.getFinalX();
            }

            @Override
            public void onOpenLeftMenu() {
                // Toggles the left menu with the same steps as the title clicks.
                FinanceListImpl.this.isTouchName = !FinanceListImpl.this.isTouchName;
                if (FinanceListImpl.this.isTouchName) {
                    FinanceListImpl.this.descriptionArrow.setVisibility(View.VISIBLE);
                    FinanceListImpl.this.nameArrow.setVisibility(View.GONE);
                    FinanceListImpl.this.scrollerCompatLeftMenu.startScroll((int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, -((int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f)), 0, LEFT_MENU_SCROLL_TIME);
                } else {
                    FinanceListImpl.this.descriptionArrow.setVisibility(View.GONE);
                    FinanceListImpl.this.nameArrow.setVisibility(View.VISIBLE);
                    FinanceListImpl.this.scrollerCompatLeftMenu.startScroll(0, 0, (int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
                }
                FinanceListImpl.this.expandableListView.setIsTouchName(FinanceListImpl.this.isTouchName);
                if (PhoneInfo.sdkVersionCode >= 17) {
                    FinanceListImpl.this.expandableListView.invalidateViews();
                    return;
                }
                for (int firstVisiblePosition = FinanceListImpl.this.expandableListView.getFirstVisiblePosition(); firstVisiblePosition < FinanceListImpl.this.expandableListView.getChildCount(); firstVisiblePosition++) {
                    FinanceListImpl.this.expandableListView.getChildAt(firstVisiblePosition).findViewById(R.id.finance_list_item_row_layout).invalidate();
                }
            }

            @Override
            public void onPulling(int i, String text) {
                // Pulling is ignored while pull-down is disabled or a refresh is running.
                if (!FinanceListImpl.this.enablePullDown) {
                    return;
                }
                if (FinanceListImpl.this.isRefreshing) {
                    return;
                }
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) FinanceListImpl.this.header.getLayoutParams();
                int bottomMargin = layoutParams3.bottomMargin;
                // i is the drag delta, and a downward drag gives a negative i that grows the
                // header. For example, margin 40 with i = -30 gives 70. The result is then clamped
                // between 0 and MAX_PULL_DOWN_DISTANCE, so 150 with a maximum of 128 becomes 128.
                layoutParams3.height = bottomMargin + -i;
                layoutParams3.bottomMargin = bottomMargin + -i;
                // setRefreshStatus reads the bottomMargin set just above, before the clamp below.
                FinanceListImpl.this.setRefreshStatus(text);
                if (layoutParams3.bottomMargin > FinanceListImpl.this.MAX_PULL_DOWN_DISTANCE) {
                    layoutParams3.height = FinanceListImpl.this.MAX_PULL_DOWN_DISTANCE;
                    layoutParams3.bottomMargin = FinanceListImpl.this.MAX_PULL_DOWN_DISTANCE;
                } else if (layoutParams3.bottomMargin <= 0) {
                    layoutParams3.height = 0;
                    layoutParams3.bottomMargin = 0;
                }
            }

            @Override
            public void onRefreshing(int height, String text) {
                // A release past the threshold opens the header at the given height, shows the
                // progress bar and asks for fresh data through ACTION_QUERY_STOCK.
                if (!FinanceListImpl.this.enablePullDown) {
                    return;
                }
                // ACTION_QUERY_STOCK asks for the data to be reloaded. onCloseHeader ends the
                // refreshing state.
                FinanceListImpl.this.isRefreshing = true;
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) FinanceListImpl.this.header.getLayoutParams();
                layoutParams3.height = height;
                layoutParams3.bottomMargin = height;
                ((ProgressBar) FinanceListImpl.this.header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.VISIBLE);
                ((TextView) FinanceListImpl.this.header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
                FinanceEventImpl financeEventImpl = FinanceListImpl.this.financeEvent;
                if (financeEventImpl != null) {
                    financeEventImpl.doEvent(FinanceEventImpl.ACTION_QUERY_STOCK, null, null);
                }
            }

            @Override
            public void onSliding(int i) {
                if (FinanceListImpl.this.isTouchName) {
                    return;
                }
                if (FinanceListImpl.this.titleRight.getScrollX() > 0 || i >= 0) {
                    // The limit is scrollerMaxColumn × mColumnWidth, checked against the scroll
                    // position before this move.
                    if (FinanceListImpl.this.titleRight.getScrollX() > FinanceListImpl.this.scrollerMaxColumn * FinanceListImpl.this.mColumnWidth && i > 0) {
                        for (int i2 = 0; i2 < FinanceListImpl.this.expandableListView.getChildCount(); i2++) {
                            if (FinanceListImpl.this.expandableListView.getChildAt(i2).findViewById(R.id.right_data) != null) {
                                FinanceListImpl.this.expandableListView.getChildAt(i2).findViewById(R.id.right_data).scrollTo(FinanceListImpl.this.scrollerMaxColumn * FinanceListImpl.this.mColumnWidth, 0);
                            }
                        }
                        FinanceListImpl.this.titleRight.scrollTo(FinanceListImpl.this.scrollerMaxColumn * FinanceListImpl.this.mColumnWidth, 0);
                        FinanceListImpl.this.scrollXPos = FinanceListImpl.this.scrollerMaxColumn * FinanceListImpl.this.mColumnWidth;
                        FinanceListImpl.this.isScrollTo = true;
                    } else {
                        for (int i3 = 0; i3 < FinanceListImpl.this.expandableListView.getChildCount(); i3++) {
                            if (FinanceListImpl.this.expandableListView.getChildAt(i3).findViewById(R.id.right_data) != null) {
                                FinanceListImpl.this.expandableListView.getChildAt(i3).findViewById(R.id.right_data).scrollBy(i, 0);
                            }
                        }
                        FinanceListImpl.this.titleRight.scrollBy(i, 0);
                        FinanceListImpl.this.scrollXPos = FinanceListImpl.this.scrollXPos + i;
                        FinanceListImpl.this.isScrollTo = false;
                    }
                } else {
                    for (int i4 = 0; i4 < FinanceListImpl.this.expandableListView.getChildCount(); i4++) {
                        if (FinanceListImpl.this.expandableListView.getChildAt(i4).findViewById(R.id.right_data) != null) {
                            FinanceListImpl.this.expandableListView.getChildAt(i4).findViewById(R.id.right_data).scrollTo(0, 0);
                        }
                    }
                    FinanceListImpl.this.titleRight.scrollTo(0, 0);
                    FinanceListImpl.this.scrollXPos = 0;
                    FinanceListImpl.this.isScrollTo = true;
                }
            }

            @Override
            public void onTouchDown(float x, float y) {
                FinanceListImpl.this.isRefreshing = false;
                if (FinanceListImpl.this.scrollerCompat.computeScrollOffset()) {
                    FinanceListImpl.this.scrollerCompat.abortAnimation();
                    for (int i = 0; i < FinanceListImpl.this.expandableListView.getChildCount(); i++) {
                        if (FinanceListImpl.this.expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {
                            FinanceListImpl.this.expandableListView.getChildAt(i).findViewById(R.id.right_data).scrollTo(FinanceListImpl.this.scrollerCompat.getCurrX(), 0);
                            FinanceListImpl.this.expandableListView.getChildAt(i).findViewById(R.id.right_data).invalidate();
                        }
                    }
                    FinanceListImpl.this.titleRight.scrollTo(FinanceListImpl.this.scrollerCompat.getCurrX(), 0);
                    FinanceListImpl.this.titleRight.invalidate();
                    FinanceListImpl.this.expandableListView.setIsTouchName(FinanceListImpl.this.isTouchName);
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
            }
        });
        this.expandableListView.setMaxPullDownDistance(this.MAX_PULL_DOWN_DISTANCE);
        this.expandableListView.setPullDownEnable(this.enablePullDown);
        this.expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A scroll state of 0 is AbsListView.SCROLL_STATE_IDLE, so the first visible
                // position is recorded only once scrolling stops. The first child's top offset is
                // recorded on every state change, and refreshView(false) restores both values.
                if (scrollState == 0) {
                    FinanceListImpl.this.scrollYPos = FinanceListImpl.this.expandableListView.getFirstVisiblePosition();
                }
                if (FinanceListImpl.this.expandableListView != null) {
                    View childAt = FinanceListImpl.this.expandableListView.getChildAt(0);
                    FinanceListImpl.this.scrollYTop = childAt != null ? childAt.getTop() : 0;
                }
            }
        });
        // No group indicator arrows are drawn. Groups stay expanded, because initViewAfterData
        // expands every one.
        this.expandableListView.setGroupIndicator(null);
        this.expandableListView.setCacheColorHint(0);
        this.expandableListView.setOnGroupExpandListener(null);
    }

    /**
     * Chooses the header look from its bottomMargin. Above the release distance (80 px on a 1920
     * px screen) it shows the given text, at 0 or below it hides the header and clears the text,
     * and in between it also shows the text. The progress bar stays hidden in all three cases.
     */
    private void setRefreshStatus(String text) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.header.getLayoutParams();
        int bottomMargin = layoutParams.bottomMargin;
        if (bottomMargin > this.PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE) {
            this.header.setVisibility(View.VISIBLE);
            this.header.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
            ((TextView) this.header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
        } else if (bottomMargin <= 0) {
            this.header.setVisibility(View.GONE);
            this.header.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
            ((TextView) this.header.findViewById(R.id.finance_list_maamger_header_text)).setText("");
        } else {
            this.header.setVisibility(View.VISIBLE);
            this.header.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
            ((TextView) this.header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
        }
    }

    /**
     * For each group whose item has an error, hides the error text while the left menu is open and
     * shows it otherwise.
     */
    private void showHideErrorText() {
        for (int i = 0; i < this.dataAdapter.getGroupCount(); i++) {
            if (((STKItem) this.dataAdapter.getGroup(i)).error != null) {
                ViewDataHolder viewDataHolder = (ViewDataHolder) this.expandableListView.getChildAt(i).getTag();
                if (this.isTouchName) {
                    viewDataHolder.error.setVisibility(View.GONE);
                } else {
                    viewDataHolder.error.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds the title texts and one TextView per data column inside titleRight. Each TextView is
     * tagged with its column key so setTitleStatus can find it with findViewWithTag. It needs
     * initScroller to have set titleName and titleRight.
     */
    private void createColumn() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.titleName.getLayoutParams();
        layoutParams.width = this.mColumnWidth;
        this.titleName.setLayoutParams(layoutParams);
        TextView textView = this.titleName;
        String property = CommonUtility.getMessageProperties(this.activity).getProperty("STKITEM_PRODUCT", "商品");
        int columnWidth = this.mColumnWidth;
        UICalculator.setAutoText(textView, property, columnWidth, UICalculator.getRatioWidth(this.activity, this.activity.getResources().getInteger(R.integer.list_font_size)), Color.WHITE);
        ((LinearLayout.LayoutParams) this.rootView.findViewById(R.id.title_column_description_layout).getLayoutParams()).width = this.mColumnWidth * 2;
        ((TextView) this.rootView.findViewById(R.id.title_column_description)).setText(CommonUtility.getMessageProperties(this.activity).getProperty("DESCRIPTION", "說明"));
        TextView descriptionTitle = (TextView) this.rootView.findViewById(R.id.title_column_description);
        descriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, this.activity.getResources().getInteger(R.integer.list_font_size)));
        ((LinearLayout.LayoutParams) this.rootView.findViewById(R.id.title_column_code).getLayoutParams()).width = this.mColumnWidth;
        ((TextView) this.rootView.findViewById(R.id.title_column_code)).setText(CommonUtility.getMessageProperties(this.activity).getProperty("STKITEM_CODE", "股號"));
        TextView codeTitle = (TextView) this.rootView.findViewById(R.id.title_column_code);
        codeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, this.activity.getResources().getInteger(R.integer.list_font_size)));
        // The height set on titleRight by setHeight in initScroller is reused for every column
        // title.
        int titleHeight = this.titleRight.getLayoutParams().height;
        for (int i = 0; i < this.mColumnName.length; i++) {
            TextView columnTitle = new TextView(this.activity);
            columnTitle.setTextColor(Color.WHITE);
            columnTitle.setGravity(Gravity.CENTER);
            // A RECOMMEND_NOTE column gets a title three columns wide. Every other column gets one
            // column.
            if (this.mColumnName[i].equals("RECOMMEND_NOTE")) {
                String property2 = CommonUtility.getMessageProperties(this.activity).getProperty(this.mColumnName[i], "");
                int noteWidth = this.mColumnWidth * 3;
                UICalculator.setAutoText(columnTitle, property2, noteWidth, UICalculator.getRatioWidth(this.activity, this.activity.getResources().getInteger(R.integer.list_font_size)));
                columnTitle.setLayoutParams(new LinearLayout.LayoutParams(this.mColumnWidth * 3, titleHeight));
            } else {
                // Odd-lot lists use a font four units smaller before ratio scaling, so the longer
                // odd-lot titles fit one column.
                float fontSize = this.activity.getResources().getInteger(R.integer.list_font_size);
                if (isOddFinanceList()) {
                    fontSize -= 4.0f;
                }
                UICalculator.setAutoText(columnTitle, CommonUtility.getMessageProperties(this.activity).getProperty(this.mColumnName[i], ""), this.mColumnWidth, UICalculator.getRatioWidth(this.activity, (int) fontSize));
                columnTitle.setLayoutParams(new LinearLayout.LayoutParams(this.mColumnWidth, titleHeight));
            }
            columnTitle.setTag(this.mColumnName[i]);
            columnTitle.setCompoundDrawables(null, null, null, null);
            columnTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count cycles 1 -> 2 -> 0 -> 1. setTitleStatus draws a down arrow for 1,
                    // an up arrow for 2 and no arrow for 0. The same count is sent with ACTION_SORT
                    // as the sort state.
                    FinanceListImpl.this.titleTapCount++;
                    if (FinanceListImpl.this.titleTapCount > 2) {
                        FinanceListImpl.this.titleTapCount = 0;
                    }
                    // setTitleStatus resets the count to 1 whenever the tapped column differs from
                    // titleTag, and the bundle is filled afterwards. For example, with column A at
                    // count 2, a tap on column B raises the count to 3, wraps it to 0, resets it
                    // to 1 and sends 1 with B.
                    FinanceListImpl.this.setTitleStatus(view.getTag().toString());
                    if (FinanceListImpl.this.financeEvent != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("TitleTapCount", FinanceListImpl.this.titleTapCount);
                        bundle.putString("TitleSortTag", view.getTag().toString());
                        FinanceListImpl.this.financeEvent.doEvent(FinanceEventImpl.ACTION_SORT, bundle, null);
                    }
                }
            });
            this.titleRight.addView(columnTitle);
        }
    }

    /**
     * Compares two numeric strings; unparsable values count as 0. scaleMode 1 divides the
     * first value by 1000, 2 the second, 3 both.
     */
    private int compareDouble(String first, String second, boolean ascending, int scaleMode) {
        try {
            Double firstValue;
            try {
                firstValue = Double.valueOf(Double.parseDouble(first));
            } catch (Exception e) {
                firstValue = Double.valueOf(0.0d);
            }
            Double secondValue;
            try {
                secondValue = Double.valueOf(Double.parseDouble(second));
            } catch (Exception e) {
                secondValue = Double.valueOf(0.0d);
            }
            // For example, with scaleMode 1, "2500" and "3" compare as 2.5 and 3, so ascending
            // gives a negative result. Descending swaps the operands instead of negating the
            // result.
            if (scaleMode == 1) {
                firstValue = Double.valueOf(firstValue.doubleValue() / 1000.0d);
            }
            if (scaleMode == 2) {
                secondValue = Double.valueOf(secondValue.doubleValue() / 1000.0d);
            }
            if (scaleMode == 3) {
                firstValue = Double.valueOf(firstValue.doubleValue() / 1000.0d);
                secondValue = Double.valueOf(secondValue.doubleValue() / 1000.0d);
            }
            if (ascending) {
                return firstValue.compareTo(secondValue);
            }
            return secondValue.compareTo(firstValue);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns a new list of copied items sorted by sortKey and leaves the input list unchanged. It
     * returns null for a null or empty list. Keys with no branch compare equal, and
     * Collections.sort is stable, so those lists keep their original order.
     */
    public ArrayList<STKItem> sortData(ArrayList<STKItem> list, final String sortKey, final boolean ascending) {
        ArrayList sortedList = new ArrayList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                STKItem copy = new STKItem();
                STKItemUtility.copyItem(copy, list.get(i));
                sortedList.add(copy);
            }
            Collections.sort(sortedList, new Comparator<STKItem>() {
                @Override
                public int compare(STKItem item1, STKItem item2) {
                    // Odd-lot keys are converted on each comparison, so "FINANCE_ODD_INTRA_DEAL"
                    // sorts by the oddIntraDeal field.
                    String key = FinanceListImpl.this.asSTKItemKey(sortKey);
                    if (key.equals("DEAL") || key.equals("ODD_INTRA_DEAL")) {
                        String deal1 = key.equals("DEAL") ? item1.deal : item1.oddIntraDeal;
                        String deal2 = key.equals("DEAL") ? item2.deal : item2.oddIntraDeal;
                        return FinanceListImpl.this.compareDouble(deal1, deal2, ascending, 0);
                    }
                    // Default for the second item's value when its branch cannot set one. "--"
                    // fails to parse, so compareDouble treats it as 0.
                    String value2 = "--";
                    // Change values get their sign from the flag. "*" or "+" keep the number, "/"
                    // or "-" prefix a minus, so flag "-" with "1.5" compares as -1.5. For the
                    // first item any other flag, or a null flag, turns the value into "--", which
                    // counts as 0. For the second item the value2 default covers those cases.
                    if (key.equals("UPDN_PRICE") || key.equals("ODD_INTRA_UPDN_PRICE")) {
                        String upDnPrice1 = key.equals("UPDN_PRICE") ? item1.upDnPrice : item1.oddIntraUpDnPrice;
                        String upDnPrice2 = key.equals("UPDN_PRICE") ? item2.upDnPrice : item2.oddIntraUpDnPrice;
                        String upDnFlag1 = key.equals("UPDN_PRICE") ? item1.upDnFlag : item1.oddIntraUpDnFlag;
                        String upDnFlag2 = key.equals("UPDN_PRICE") ? item2.upDnFlag : item2.oddIntraUpDnFlag;
                        try {
                            if (upDnPrice1 != null && !upDnPrice1.equals("--")) {
                                if (!upDnFlag1.equals("*") && !upDnFlag1.equals("+")) {
                                    if (upDnFlag1.equals("/") || upDnFlag1.equals("-")) {
                                        upDnPrice1 = "-" + upDnPrice1;
                                    } else {
                                        upDnPrice1 = "--";
                                    }
                                }
                            } else if (upDnPrice1 == null) {
                                upDnPrice1 = "--";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            upDnPrice1 = "--";
                        }
                        try {
                            if (upDnPrice2 != null && !upDnPrice2.equals("--")) {
                                if (!upDnFlag2.equals("*") && !upDnFlag2.equals("+")) {
                                    if (upDnFlag2.equals("/") || upDnFlag2.equals("-")) {
                                        value2 = "-" + upDnPrice2;
                                    }
                                } else {
                                    value2 = upDnPrice2;
                                }
                            } else if (upDnPrice2 != null) {
                                value2 = upDnPrice2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return FinanceListImpl.this.compareDouble(upDnPrice1, value2, ascending, 0);
                    }
                    // Range values have any "%" and everything after it removed, then take the
                    // same sign rule as the change values. For example, "2.35%" with flag "/"
                    // compares as -2.35. A null range fails on contains and becomes "--".
                    if (key.equals("RANGE") || key.equals("ODD_INTRA_RANGE")) {
                        String range1;
                        try {
                            range1 = key.equals("RANGE") ? item1.range : item1.oddIntraRange;
                            if (range1.contains("%")) {
                                range1 = range1.substring(0, range1.indexOf("%"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            range1 = "--";
                        }
                        try {
                            String upDnFlag = key.equals("RANGE") ? item1.upDnFlag : item1.oddIntraUpDnFlag;
                            if (range1 != null && !range1.equals("--")) {
                                if (!upDnFlag.equals("*") && !upDnFlag.equals("+")
                                        && (upDnFlag.equals("/") || upDnFlag.equals("-"))) {
                                    range1 = "-" + range1;
                                }
                            } else if (range1 == null) {
                                range1 = "--";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            range1 = "--";
                        }
                        String range2;
                        try {
                            range2 = key.equals("RANGE") ? item2.range : item2.oddIntraRange;
                            if (range2.contains("%")) {
                                range2 = range2.substring(0, range2.indexOf("%"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            range2 = "--";
                        }
                        try {
                            String upDnFlag = key.equals("RANGE") ? item2.upDnFlag : item2.oddIntraUpDnFlag;
                            if (range2 != null && !range2.equals("--")) {
                                if (!upDnFlag.equals("*") && !upDnFlag.equals("+")
                                        && (upDnFlag.equals("/") || upDnFlag.equals("-"))) {
                                    range2 = "-" + range2;
                                }
                                value2 = range2;
                            } else if (range2 != null) {
                                value2 = range2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return FinanceListImpl.this.compareDouble(range1, value2, ascending, 0);
                    }
                    if (key.equals("BUY")) {
                        return FinanceListImpl.this.compareDouble(item1.buy, item2.buy, ascending, 0);
                    }
                    if (key.equals("SELL")) {
                        return FinanceListImpl.this.compareDouble(item1.sell, item2.sell, ascending, 0);
                    }
                    // Values of market "06" items are compared in units of 1000.
                    if (key.equals("STARTDAY") || key.equals("ODD_INTRA_STARTDAY")) {
                        // scale ends as 1 when only the first item is in market "06", 2 when only
                        // the second is, 3 when both are and 0 when neither is. With 1, "5000"
                        // against "4" compares 5 against 4.
                        int scale = 0;
                        try {
                            scale = item1.marketType.equals("06") ? 1 : 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            scale = !item2.marketType.equals("06") ? scale : 2;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            int bothScale = 3;
                            if (!item1.marketType.equals("06") || !item2.marketType.equals("06")) {
                                bothScale = scale;
                            }
                            scale = bothScale;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String startDay1 = key.equals("STARTDAY") ? item1.startDay : item1.oddIntraStartDay;
                        String startDay2 = key.equals("STARTDAY") ? item2.startDay : item2.oddIntraStartDay;
                        return FinanceListImpl.this.compareDouble(startDay1, startDay2, ascending, scale);
                    }
                    // Items of type "ZZ" are compared by their buy field instead of volume. The
                    // same market "06" scaling as STARTDAY then applies, and a null marketType
                    // keeps the scale found so far.
                    if (key.equals("VOLUME")) {
                        String volume1;
                        try {
                            volume1 = item1.type != null && item1.type.equals("ZZ") ? item1.buy : item1.volume;
                        } catch (Exception e) {
                            e.printStackTrace();
                            volume1 = "--";
                        }
                        try {
                            value2 = item2.type != null && item2.type.equals("ZZ") ? item2.buy : item2.volume;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int scale = 0;
                        int scaleMode = 3;
                        try {
                            scale = item1.marketType.equals("06") ? 1 : 0;
                            if (item2.marketType.equals("06")) {
                                scale = 2;
                            }
                            if (!item1.marketType.equals("06") || !item2.marketType.equals("06")) {
                                scaleMode = scale;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            scaleMode = scale;
                        }
                        return FinanceListImpl.this.compareDouble(volume1, value2, ascending, scaleMode);
                    }
                    if (key.equals("CB_VOLUME")) {
                        int scale = 0;
                        int scaleMode = 3;
                        try {
                            scale = item1.marketType.equals("06") ? 1 : 0;
                            if (item2.marketType.equals("06")) {
                                scale = 2;
                            }
                            if (!item1.marketType.equals("06") || !item2.marketType.equals("06")) {
                                scaleMode = scale;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            scaleMode = scale;
                        }
                        return FinanceListImpl.this.compareDouble(item1.cBVolume, item2.cBVolume, ascending, scaleMode);
                    }
                    if (key.equals("CS_VOLUME")) {
                        int scale = 0;
                        int scaleMode = 3;
                        try {
                            scale = item1.marketType.equals("06") ? 1 : 0;
                            if (item2.marketType.equals("06")) {
                                scale = 2;
                            }
                            if (!item1.marketType.equals("06") || !item2.marketType.equals("06")) {
                                scaleMode = scale;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            scaleMode = scale;
                        }
                        return FinanceListImpl.this.compareDouble(item1.cSVolume, item2.cSVolume, ascending, scaleMode);
                    }
                    if (key.equals("HI")) {
                        return FinanceListImpl.this.compareDouble(item1.hi, item2.hi, ascending, 0);
                    }
                    if (key.equals("LOW")) {
                        return FinanceListImpl.this.compareDouble(item1.low, item2.low, ascending, 0);
                    }
                    if (key.equals("OPEN")) {
                        return FinanceListImpl.this.compareDouble(item1.open, item2.open, ascending, 0);
                    }
                    // FLAP values have any "%" suffix removed before the numeric comparison. A
                    // null flap makes the first item "--" and leaves the second at the default.
                    if (key.equals("FLAP")) {
                        String flap1;
                        try {
                            if (item1.flap.contains("%")) {
                                flap1 = item1.flap.substring(0, item1.flap.indexOf("%"));
                            } else {
                                flap1 = item1.flap;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            flap1 = "--";
                        }
                        try {
                            if (item2.flap.contains("%")) {
                                value2 = item2.flap.substring(0, item2.flap.indexOf("%"));
                            } else {
                                value2 = item2.flap;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return FinanceListImpl.this.compareDouble(flap1, value2, ascending, 0);
                    }
                    if (key.equals("YCLOSE")) {
                        return FinanceListImpl.this.compareDouble(item1.yClose, item2.yClose, ascending, 0);
                    }
                    // Dates compare as strings, character by character, so they order correctly
                    // only when every date has the same fixed-width format. A null date makes the
                    // pair compare equal.
                    if (key.equals("DATE") || key.equals("ODD_INTRA_DATE")) {
                        if (ascending) {
                            try {
                                return item1.date.compareTo(item2.date);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }
                        }
                        try {
                            return item2.date.compareTo(item1.date);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 0;
                        }
                    }
                    if (key.equals("ODD_INTRA_SPREAD")) {
                        return FinanceListImpl.this.compareDouble(item1.oddIntraSpread, item2.oddIntraSpread, ascending, 0);
                    }
                    if (key.equals("ODD_INTRA_SPREAD_RATE")) {
                        String spreadRate1;
                        try {
                            spreadRate1 = item1.oddIntraSpreadRate.contains("%")
                                    ? item1.oddIntraSpreadRate.substring(0, item1.oddIntraSpreadRate.indexOf("%"))
                                    : item1.oddIntraSpreadRate;
                        } catch (Exception e) {
                            e.printStackTrace();
                            spreadRate1 = "--";
                        }
                        try {
                            value2 = item2.oddIntraSpreadRate.contains("%")
                                    ? item2.oddIntraSpreadRate.substring(0, item2.oddIntraSpreadRate.indexOf("%"))
                                    : item2.oddIntraSpreadRate;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return FinanceListImpl.this.compareDouble(spreadRate1, value2, ascending, 0);
                    }
                    return 0;
                }
            });
            return sortedList;
        }
        return null;
    }

    @Override
    public void initViewAfterData() {
        this.dataAdapter = new CustomAdapter();
        this.expandableListView.setAdapter(this.dataAdapter);
        if (this.expandableListView != null && this.dataAdapter != null) {
            int groupCount = this.dataAdapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                this.expandableListView.expandGroup(i);
            }
        }
    }

    @Override
    public void ImplonCreateView() {
    }

    @Override
    public void ImplonResume() {
    }

    @Override
    public void ImplonStop() {
    }

    @Override
    public void clearDiagramData() {
    }

    @Override
    public void createView(ViewGroup viewGroup) {
        this.mColumnWidth = (int) (UICalculator.getWidth(this.activity) / 4.0f);
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.fragment_finance_list_manager_v2, viewGroup, false);
        this.tvSymbol = (TextView) this.rootView.findViewById(R.id.testTV);
        this.rootView.findViewById(R.id.finance_list_manager_main_layout).getLayoutParams().width = (int) UICalculator.getWidth(this.activity);
        this.rootView.setBackgroundColor(Color.BLACK);
        this.header = (LinearLayout) this.rootView.findViewById(R.id.finance_list_manager_header);
        // The header box is an eighth of the screen height (240 px on a 1920 px screen) and four
        // columns wide.
        this.header.getLayoutParams().height = (int) (UICalculator.getHeight(this.activity) / 8.0f);
        this.header.getLayoutParams().width = this.mColumnWidth * 4;
        ProgressBar progressBar = (ProgressBar) this.header.findViewById(R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        int columnWidth = this.mColumnWidth;
        // The progress bar is a square a quarter of a column wide, for example 270 / 4 = 67 px.
        layoutParams.width = columnWidth / 4;
        layoutParams.height = columnWidth / 4;
        progressBar.setLayoutParams(layoutParams);
        TextView textView = (TextView) this.header.findViewById(R.id.finance_list_maamger_header_text);
        UICalculator.setAutoText(textView, CommonUtility.getMessageProperties(this.activity).getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), this.mColumnWidth * 2, UICalculator.getRatioWidth(this.activity, 14));
        initScroller();
        createColumn();
        boolean touchName = this.isTouchName;
        // Jumps the title row to the left-menu position without animation, 0 when open and three
        // quarters of the screen width when closed.
        this.rootView.findViewById(R.id.finance_list_manager_main_title).scrollTo(touchName ? 0 : (int) ((UICalculator.getWidth(this.activity) * 3.0f) / 4.0f), 0);
        // On a freshly inflated title the scroll x starts at 0, so scrollBy and scrollTo both land
        // on scrollXPos.
        if (!this.isScrollTo) {
            this.titleRight.scrollBy(this.scrollXPos, 0);
        } else {
            this.titleRight.scrollTo(this.scrollXPos, 0);
        }
        setTitleStatus(null);
        if (!this.customList && !this.myStockList) {
            this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this.viewComplete);
        }
    }

    @Override
    public void exit() {
        this.isItemClicked = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this.viewComplete);
        } else {
            this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this.viewComplete);
        }
    }

    @Override
    public int get_position() {
        this.scrollYPos = this.expandableListView.getFirstVisiblePosition();
        return this.scrollYPos;
    }

    @Override
    public void initData(Activity activity, Bundle bundle) {
        super.initData(activity, bundle);
        if (bundle != null && bundle.containsKey("ColumnName")) {
            this.isScrollTo = bundle.getBoolean("isScrollTo");
            this.scrollYPos = bundle.getInt("scrollYPos");
            this.scrollYTop = bundle.getInt("scrollYTop");
            this.scrollXPos = bundle.getInt("scrollXPos");
            this.isTouchName = bundle.getBoolean("isTouchName");
            this.enablePullDown = bundle.getBoolean("enablePullDown");
            this.mColumnName = bundle.getStringArray("ColumnName");
        } else {
            this.isScrollTo = false;
            // A positive scrollYPos, for example one set through set_position, is kept. Only
            // negative values are reset to 0.
            if (this.scrollYPos <= 0) {
                this.scrollYPos = 0;
            }
            this.scrollYTop = 0;
            this.scrollXPos = 0;
            this.isTouchName = false;
            this.enablePullDown = false;
            if (this.specialMode) {
                this.mColumnName = STKItemUtility.getCustomColumnNameV3(activity, 4);
            } else if (this.oddFinanceList) {
                this.mColumnName = STKItemUtility.getCustomColumnNameV3(activity, 5);
            } else {
                this.mColumnName = STKItemUtility.getCustomColumnNameV3(activity, 0);
            }
        }
        this.isSliding = false;
        this.isPulling = false;
        this.isRefreshing = false;
        this.MAX_PULL_DOWN_DISTANCE = (int) (UICalculator.getHeight(activity) / 15.0f);
        this.PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = (int) (UICalculator.getHeight(activity) / 24.0f);
        if (this.specialMode) {
            // For example, eight columns allow 8 - 3 = 5 columns of scrolling in normal mode and 7
            // in special mode.
            this.scrollerMaxColumn = this.mColumnName.length - 1;
        } else {
            this.scrollerMaxColumn = this.mColumnName.length - 3;
        }
        this.titleArrowSize = ((int) UICalculator.getRatioWidth(activity, isOddFinanceList() ? 36 : 48)) / 3;
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        this.onStockDescriptionTagSetting = sharePreferenceManager.getBoolean("StockDescriptionTagSetting", false);
        this.configProperties = CommonUtility.getConfigProperties(activity);
        // APP_SET_Code is a comma-separated list, and the flashing setting is turned off unless
        // the list names FlashingItemNameSetting. For example, "A,FlashingItemNameSetting" leaves
        // it unchanged. This line never turns the setting on.
        if (!Arrays.asList(this.configProperties.getProperty("APP_SET_Code", "").split(",")).contains("FlashingItemNameSetting")) {
            this.flashingItemNameSetting = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode != 4) {
            return false;
        }
        if (this.isTouchName) {
            this.isTouchName = !this.isTouchName;
            this.descriptionArrow.setVisibility(View.GONE);
            this.nameArrow.setVisibility(View.VISIBLE);
            this.scrollerCompatLeftMenu.startScroll(0, 0, (int) ((UICalculator.getWidth(this.activity) * 3.0f) / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
            if (PhoneInfo.sdkVersionCode >= 17) {
                this.expandableListView.invalidateViews();
            }
            this.expandableListView.setIsTouchName(this.isTouchName);
            return true;
        }
        this.expandableListView.setIsTouchName(false);
        return false;
    }

    /**
     * Forwards a long press as ACTION_ITEM_LONG_CLICK, with the data index (ad offset removed) and
     * the view to anchor on.
     */
    class OnSTKLongClickListener implements View.OnLongClickListener {
        private String gsn = "";
        ImageView anchorView;
        private int groupPosition;

        public OnSTKLongClickListener(STKItem item, ImageView anchorView, int groupPosition) {
            this.anchorView = anchorView;
            this.groupPosition = groupPosition;
        }

        @Override
        public boolean onLongClick(View view) {
            if (FinanceListImpl.this.financeEvent != null) {
                Bundle bundle = new Bundle();
                // Group positions include the ad row, so with ads enabled group 3 is reported as
                // item 2.
                bundle.putInt("ItemPosition", FinanceListImpl.this.googleAdEnabled ? groupPosition - 1 : groupPosition);
                FinanceListImpl.this.financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_LONG_CLICK, bundle, anchorView);
                return true;
            }
            return false;
        }
    }

    private class ViewAlertHolder {
        DratetoTextView alertDate;
        DratetoTextView alertName;
        DratetoTextView alertStatus;

        private ViewAlertHolder() {
        }
    }

    /**
     * Views of one group row, kept in the row's tag. In getGroupView each view's own tag is set to
     * the group position it shows, which handleQueryData checks before updating.
     */
    private class ViewDataHolder {
        DratetoTextView code;
        LinearLayout beforeMatch;
        TextView delayBubble;
        TextView description;
        TextView error;
        ImageView horn;
        InOutBar inOutBar;
        KBar kBar;
        View leftNameBar;
        DratetoTextView name;
        TextView nameSub1;
        TextView nameSub2;
        ImageView productState1;
        ImageView productState2;
        FinanceTextView rightData;
        TextView textBg;

        private ViewDataHolder() {
        }
    }

    /**
     * Groups are the items, plus the ad at position 0 when ads are enabled, and children are alert
     * Bundles. Every id is 0 and hasStableIds is false, so the list cannot match rows by id across
     * data changes.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> customAdapterItemData;

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0L;
        }

        @Override
        public long getGroupId(int i) {
            return 0L;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * The ad group has no children. Otherwise the count is the size of the alert list stored
         * under the item's code, for example stockData[2].code for group 3 with ads, or 0 when
         * there is no list.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (FinanceListImpl.this.googleAdEnabled) {
                if (groupPosition == 0) {
                    return 0;
                }
                if (FinanceListImpl.this.alertData == null) {
                    return 0;
                }
                ArrayList<Bundle> alerts = FinanceListImpl.this.alertData.getParcelableArrayList(FinanceListImpl.this.stockData.get(groupPosition - 1).code);
                if (alerts != null) {
                    return alerts.size();
                }
                return 0;
            }
            if (FinanceListImpl.this.alertData == null) {
                return 0;
            }
            ArrayList<Bundle> alerts = FinanceListImpl.this.alertData.getParcelableArrayList(FinanceListImpl.this.stockData.get(groupPosition).code);
            if (alerts != null) {
                return alerts.size();
            }
            return 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (FinanceListImpl.this.googleAdEnabled) {
                if (groupPosition == 0) {
                    return 0;
                }
                if (FinanceListImpl.this.alertData == null) {
                    return 0;
                }
                ArrayList<Bundle> alerts = FinanceListImpl.this.alertData.getParcelableArrayList(FinanceListImpl.this.stockData.get(groupPosition - 1).code);
                return alerts != null ? alerts.get(childPosition) : null;
            }
            if (FinanceListImpl.this.alertData == null) {
                return 0;
            }
            ArrayList<Bundle> alerts = FinanceListImpl.this.alertData.getParcelableArrayList(FinanceListImpl.this.stockData.get(groupPosition).code);
            return alerts != null ? alerts.get(childPosition) : null;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            ViewAlertHolder viewAlertHolder;
            Bundle bundle = (Bundle) getChild(groupPosition, childPosition);
            if (view == null) {
                view = FinanceListImpl.this.activity.getLayoutInflater().inflate(R.layout.list_item_alert_v2, viewGroup, false);
                view.setBackgroundResource(android.R.drawable.list_selector_background);
                viewAlertHolder = new ViewAlertHolder();
                viewAlertHolder.alertName = (DratetoTextView) view.findViewById(R.id.text_alert_name);
                viewAlertHolder.alertName.setGravity(Gravity.CENTER);
                viewAlertHolder.alertName.setTextSize(UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_font_size)));
                viewAlertHolder.alertName.setTextColor(-8383872);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewAlertHolder.alertName.getLayoutParams();
                // The name takes 1.25 columns minus the delete icon, for example 337.5 px minus
                // the icon width for 270 px columns.
                double d = FinanceListImpl.this.mColumnWidth * 1.25d;
                layoutParams.width = (int) (d - UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_Alert_Pic_size)));
                layoutParams.height = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_data_height2));
                viewAlertHolder.alertName.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view.findViewById(R.id.ic_alert_delete).getLayoutParams();
                layoutParams2.width = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_Alert_Pic_size));
                layoutParams2.height = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_Alert_Pic_size));
                view.findViewById(R.id.ic_alert_delete).setLayoutParams(layoutParams2);
                viewAlertHolder.alertStatus = (DratetoTextView) view.findViewById(R.id.text_alert_status);
                viewAlertHolder.alertStatus.setGravity(Gravity.LEFT);
                viewAlertHolder.alertStatus.setTextSize(UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_font_size)));
                viewAlertHolder.alertStatus.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) viewAlertHolder.alertStatus.getLayoutParams();
                // The status and date lines are each 2.75 columns wide, about 742 px for 270 px
                // columns.
                layoutParams3.width = (int) (FinanceListImpl.this.mColumnWidth * 2.75d);
                layoutParams3.height = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_data_height2));
                viewAlertHolder.alertStatus.setLayoutParams(layoutParams3);
                viewAlertHolder.alertDate = (DratetoTextView) view.findViewById(R.id.text_alert_date);
                viewAlertHolder.alertDate.setGravity(Gravity.LEFT);
                viewAlertHolder.alertDate.setTextSize(UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_font_size)));
                viewAlertHolder.alertDate.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) viewAlertHolder.alertStatus.getLayoutParams();
                layoutParams4.width = (int) (FinanceListImpl.this.mColumnWidth * 2.75d);
                layoutParams4.height = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_data_height2));
                viewAlertHolder.alertDate.setLayoutParams(layoutParams4);
                AbsListView.LayoutParams layoutParams5 = new AbsListView.LayoutParams((int) UICalculator.getWidth(FinanceListImpl.this.activity), (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_data_height2)));
                view.setLayoutParams(layoutParams5);
                view.setTag(viewAlertHolder);
            } else {
                viewAlertHolder = (ViewAlertHolder) view.getTag();
            }
            // Alert views are tagged "group_child", for example "4_1" for the second alert of
            // group 4.
            viewAlertHolder.alertName.setTag(groupPosition + "_" + childPosition);
            viewAlertHolder.alertStatus.setTag(groupPosition + "_" + childPosition);
            viewAlertHolder.alertName.setText("");
            viewAlertHolder.alertName.invalidate();
            viewAlertHolder.alertStatus.setText("");
            viewAlertHolder.alertStatus.invalidate();
            viewAlertHolder.alertName.setText(Utility.getCATName(FinanceListImpl.this.activity, bundle.getString("TYPE")));
            viewAlertHolder.alertName.invalidate();
            view.findViewById(R.id.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
            // A tap on the name area reports ACTION_DELETE_ALERT_CLICK, and a tap on the text area
            // reports ACTION_ALERT_CLICK. Both send the item index without the ad offset and the
            // alert index.
            view.findViewById(R.id.alert_name_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (FinanceListImpl.this.financeEvent != null) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("ItemPosition", FinanceListImpl.this.googleAdEnabled ? groupPosition - 1 : groupPosition);
                        bundle2.putInt("AlertPosition", childPosition);
                        FinanceListImpl.this.financeEvent.doEvent(FinanceEventImpl.ACTION_DELETE_ALERT_CLICK, bundle2, null);
                    }
                }
            });
            view.findViewById(R.id.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
            viewAlertHolder.alertStatus.setText(String.format("%s", bundle.getString("MESSAGE")));
            viewAlertHolder.alertDate.setText(String.format("%s/%s %s:%s:%s", bundle.getString("MONTH"), bundle.getString("DAY"), bundle.getString("HOUR"), bundle.getString("MINUTE"), bundle.getString("SECOND")));
            view.findViewById(R.id.text_alert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (FinanceListImpl.this.financeEvent != null) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("ItemPosition", FinanceListImpl.this.googleAdEnabled ? groupPosition - 1 : groupPosition);
                        bundle2.putInt("AlertPosition", childPosition);
                        FinanceListImpl.this.financeEvent.doEvent(FinanceEventImpl.ACTION_ALERT_CLICK, bundle2, null);
                    }
                }
            });
            viewAlertHolder.alertStatus.invalidate();
            return view;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (FinanceListImpl.this.stockData == null) {
                return new STKItem();
            }
            // With ads enabled, group 0 is the ad banner and stock groups are shifted by one.
            if (FinanceListImpl.this.googleAdEnabled) {
                // With ads, groupPosition maps to stockData[groupPosition - 1]. getGroupCount adds
                // the one extra group.
                return FinanceListImpl.this.stockData.get(groupPosition - 1);
            }
            return FinanceListImpl.this.stockData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            if (FinanceListImpl.this.stockData == null) {
                if (FinanceListImpl.this.googleAdEnabled) {
                    return 1;
                }
                return 0;
            }
            if (FinanceListImpl.this.googleAdEnabled) {
                return FinanceListImpl.this.stockData.size() + 1;
            }
            return FinanceListImpl.this.stockData.size();
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            ViewDataHolder viewDataHolder;
            if (FinanceListImpl.this.googleAdEnabled && groupPosition == 0) {
                AdView adView = new AdView(FinanceListImpl.this.activity);
                adView.setAdUnitId(CommonUtility.getConfigProperties(FinanceListImpl.this.activity).getProperty("GOOGLE_AD_FINANCE_LIST_MANAGER_ID"));
                adView.setAdSize(AdSize.SMART_BANNER);
                if (!adView.isLoading()) {
                    adView.loadAd(FinanceListImpl.this.adRequest);
                }
                return adView;
            }
            final STKItem item = (STKItem) getGroup(groupPosition);
            if (view == null || (view instanceof AdView)) {
                view = FinanceListImpl.this.activity.getLayoutInflater().inflate(R.layout.list_item_v2, viewGroup, false);
                view.setContentDescription("Column" + groupPosition);
                AbsListView.LayoutParams rowParams = (AbsListView.LayoutParams) view.getLayoutParams();
                rowParams.height = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_data_height2));
                view.setBackgroundResource(android.R.drawable.list_selector_background);
                final FinanceRowLayout financeRowLayout = (FinanceRowLayout) view.findViewById(R.id.finance_list_item_row_layout);
                financeRowLayout.setScroller(FinanceListImpl.this.scrollerCompatLeftMenu);
                financeRowLayout.setIsTitle(false);
                financeRowLayout.setHeight();
                // Each row spans every data column plus four more, the same as the title row, so
                // both slide together under scrollerCompatLeftMenu.
                financeRowLayout.getLayoutParams().width = FinanceListImpl.this.mColumnWidth * (FinanceListImpl.this.mColumnName.length + 4);
                view.getLayoutParams().width = financeRowLayout.getLayoutParams().width;
                view.getLayoutParams().height = financeRowLayout.getLayoutParams().height;
                viewDataHolder = new ViewDataHolder();
                viewDataHolder.description = (TextView) view.findViewById(R.id.finance_list_item_description);
                viewDataHolder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_two_line_font_size)));
                viewDataHolder.description.setPadding((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 5), 0, (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 5), 0);
                viewDataHolder.code = (DratetoTextView) view.findViewById(R.id.finance_list_item_code);
                viewDataHolder.code.setStkItemKey("CODE");
                viewDataHolder.code.setGravity(Gravity.CENTER);
                viewDataHolder.code.setTextSize(UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_font_size)));
                viewDataHolder.code.setTextMargin((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 10));
                viewDataHolder.beforeMatch = (LinearLayout) view.findViewById(R.id.view_before_match);
                viewDataHolder.kBar = (KBar) view.findViewById(R.id.view_kbar);
                viewDataHolder.inOutBar = (InOutBar) view.findViewById(R.id.view_inoutbar);
                viewDataHolder.textBg = (TextView) view.findViewById(R.id.text_bg);
                viewDataHolder.name = (DratetoTextView) view.findViewById(R.id.text_name);
                viewDataHolder.name.setStkItemKey("NAME", "Portfolio");
                viewDataHolder.name.setGravity(Gravity.CENTER);
                viewDataHolder.name.setTextSize(UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_font_size)));
                viewDataHolder.nameSub1 = (TextView) view.findViewById(R.id.text_name_sub_1);
                viewDataHolder.nameSub2 = (TextView) view.findViewById(R.id.text_name_sub_2);
                viewDataHolder.horn = (ImageView) view.findViewById(R.id.image_horn);
                viewDataHolder.productState1 = (ImageView) view.findViewById(R.id.image_product_states_1);
                viewDataHolder.productState2 = (ImageView) view.findViewById(R.id.image_product_states_2);
                LinearLayout.LayoutParams descriptionParams = (LinearLayout.LayoutParams) viewDataHolder.description.getLayoutParams();
                descriptionParams.width = FinanceListImpl.this.mColumnWidth * 2;
                viewDataHolder.description.setLayoutParams(descriptionParams);
                LinearLayout.LayoutParams codeParams = (LinearLayout.LayoutParams) viewDataHolder.code.getLayoutParams();
                codeParams.width = FinanceListImpl.this.mColumnWidth;
                viewDataHolder.code.setLayoutParams(codeParams);
                RelativeLayout.LayoutParams hornParams = (RelativeLayout.LayoutParams) viewDataHolder.horn.getLayoutParams();
                hornParams.width = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 12);
                hornParams.height = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 12);
                viewDataHolder.horn.setLayoutParams(hornParams);
                if (FinanceListImpl.this.isOddFinanceList()) {
                    viewDataHolder.horn.setVisibility(View.INVISIBLE);
                }
                RelativeLayout.LayoutParams productState1Params = (RelativeLayout.LayoutParams) viewDataHolder.productState1.getLayoutParams();
                productState1Params.width = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 12);
                productState1Params.height = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 12);
                viewDataHolder.productState1.setLayoutParams(productState1Params);
                RelativeLayout.LayoutParams productState2Params = (RelativeLayout.LayoutParams) viewDataHolder.productState2.getLayoutParams();
                productState2Params.width = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 12);
                productState2Params.height = (int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 12);
                viewDataHolder.productState2.setLayoutParams(productState2Params);
                if (FinanceListImpl.this.isOddFinanceList() && !CommonInfo.enableOddLotDayTrading) {
                    viewDataHolder.productState2.setVisibility(View.INVISIBLE);
                }
                // The horn and product-state icons show only when the description tag setting is
                // on and the list is not odd-lot. The per-bind code below can hide the horn again.
                if (FinanceListImpl.this.isOddFinanceList() || !FinanceListImpl.this.onStockDescriptionTagSetting) {
                    viewDataHolder.horn.setVisibility(View.INVISIBLE);
                    viewDataHolder.productState1.setVisibility(View.INVISIBLE);
                    viewDataHolder.productState2.setVisibility(View.INVISIBLE);
                } else {
                    viewDataHolder.horn.setVisibility(View.VISIBLE);
                    viewDataHolder.productState1.setVisibility(View.VISIBLE);
                    viewDataHolder.productState2.setVisibility(View.VISIBLE);
                }
                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) viewDataHolder.name.getLayoutParams();
                viewDataHolder.name.setContentDescription("NameColumn" + groupPosition);
                // The name and its sub-layouts take one column minus 12 scaled pixels, which
                // leaves room for the 12-pixel icons.
                nameParams.width = FinanceListImpl.this.mColumnWidth - ((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 12));
                nameParams.height = ((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_data_height2))) - ((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 3));
                viewDataHolder.name.setLayoutParams(nameParams);
                RelativeLayout.LayoutParams nameViewParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.view_name).getLayoutParams();
                nameViewParams.width = FinanceListImpl.this.mColumnWidth - ((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 12));
                nameViewParams.height = ((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_data_height2))) - ((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 3));
                view.findViewById(R.id.view_name).setLayoutParams(nameViewParams);
                RelativeLayout.LayoutParams nameSubLayoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.text_name_sub_layout).getLayoutParams();
                nameSubLayoutParams.width = FinanceListImpl.this.mColumnWidth - ((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 12));
                nameSubLayoutParams.height = ((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_data_height2))) - ((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 3));
                view.findViewById(R.id.text_name_sub_layout).setLayoutParams(nameSubLayoutParams);
                RelativeLayout.LayoutParams inOutBarParams = (RelativeLayout.LayoutParams) viewDataHolder.inOutBar.getLayoutParams();
                inOutBarParams.width = FinanceListImpl.this.mColumnWidth - ((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, 12));
                viewDataHolder.inOutBar.setLayoutParams(inOutBarParams);
                if (FinanceListImpl.this.isOddFinanceList()) {
                    viewDataHolder.inOutBar.setVisibility(View.INVISIBLE);
                }
                FinanceDataLayout financeDataLayout = (FinanceDataLayout) view.findViewById(R.id.right_data);
                financeDataLayout.setContentDescription("RightColumn" + groupPosition);
                // Every row's data layout shares scrollerCompat with the title, so flings move
                // rows and title together.
                financeDataLayout.setScroller(FinanceListImpl.this.scrollerCompat);
                financeDataLayout.setHeight();
                viewDataHolder.rightData = (FinanceTextView) financeDataLayout.findViewById(R.id.right_data_textview);
                viewDataHolder.rightData.setStkItem(item);
                viewDataHolder.rightData.setUsingSpecialMode(FinanceListImpl.this.specialMode);
                viewDataHolder.rightData.setColumnWidth(FinanceListImpl.this.mColumnWidth);
                viewDataHolder.rightData.setStkCode(FinanceListImpl.this.originalPositionList);
                // Odd-lot lists give the data text the converted STKItem keys, while other lists
                // pass mColumnName unchanged.
                viewDataHolder.rightData.setColumnKey(FinanceListImpl.this.isOddFinanceList() ? FinanceListImpl.this.getConvertedOddLotColumnKeyArray() : FinanceListImpl.this.mColumnName);
                viewDataHolder.rightData.setTotalAnimationTime(TOTAL_ANIMATION_TIME);
                viewDataHolder.rightData.setAnimationLineHeight(2);
                LinearLayout.LayoutParams dataLayoutParams = (LinearLayout.LayoutParams) financeDataLayout.getLayoutParams();
                if (FinanceListImpl.this.specialMode) {
                    // In special mode the data area is three columns wider, less one pixel, for
                    // example 8 × 270 - 1 + 810 = 2969 px against 2160 px normally.
                    dataLayoutParams.width = (FinanceListImpl.this.mColumnWidth * FinanceListImpl.this.mColumnName.length) - 1 + (FinanceListImpl.this.mColumnWidth * 3);
                } else {
                    dataLayoutParams.width = FinanceListImpl.this.mColumnWidth * FinanceListImpl.this.mColumnName.length;
                }
                financeDataLayout.setLayoutParams(dataLayoutParams);
                LinearLayout.LayoutParams leftNameParams = (LinearLayout.LayoutParams) view.findViewById(R.id.left_name).getLayoutParams();
                leftNameParams.width = FinanceListImpl.this.mColumnWidth;
                view.findViewById(R.id.left_name).setLayoutParams(leftNameParams);
                viewDataHolder.delayBubble = (TextView) view.findViewById(R.id.text_delay_bubble);
                RelativeLayout.LayoutParams delayBubbleParams = (RelativeLayout.LayoutParams) viewDataHolder.delayBubble.getLayoutParams();
                // The delay bubble is three quarters of a column wide and three quarters of the
                // row high. It sits 3.25 columns from the left, which is 810 + 67 = 877 px for 270
                // px columns.
                delayBubbleParams.width = (FinanceListImpl.this.mColumnWidth * 3) / 4;
                delayBubbleParams.height = ((int) UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_data_height2))) * 3;
                delayBubbleParams.height /= 4;
                delayBubbleParams.leftMargin = (FinanceListImpl.this.mColumnWidth * 3) + (FinanceListImpl.this.mColumnWidth / 4);
                viewDataHolder.delayBubble.setLayoutParams(delayBubbleParams);
                viewDataHolder.error = (TextView) view.findViewById(R.id.text_error);
                LinearLayout.LayoutParams errorParams = (LinearLayout.LayoutParams) viewDataHolder.error.getLayoutParams();
                errorParams.width = FinanceListImpl.this.mColumnWidth * 3;
                viewDataHolder.error.setLayoutParams(errorParams);
                viewDataHolder.leftNameBar = view.findViewById(R.id.left_name_bar);
                view.setTag(viewDataHolder);
            } else {
                viewDataHolder = (ViewDataHolder) view.getTag();
            }
            final ViewDataHolder holder = viewDataHolder;
            // In trade builds a long press on the name reports the item, and a tap opens an order,
            // or an item click for market "05" items. These listeners are set again on every bind,
            // so a recycled row never keeps those of another group.
            if (CommonInfo.isTrade) {
                view.findViewById(R.id.left_name).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view2) {
                        ImageView imageView;
                        // Long presses are refused while the left menu is open or sliding, or
                        // while isPulling or isSliding is set.
                        if (FinanceListImpl.this.isTouchName || FinanceListImpl.this.isPulling || FinanceListImpl.this.isSliding || !FinanceListImpl.this.scrollerCompatLeftMenu.isFinished()) {
                            return false;
                        }
                        // The horn of this row is the anchor when the row counts as visible.
                        // Otherwise a new detached ImageView is passed.
                        if (groupPosition < FinanceListImpl.this.expandableListView.getFirstVisiblePosition() || groupPosition >= FinanceListImpl.this.expandableListView.getFirstVisiblePosition() + FinanceListImpl.this.expandableListView.getChildCount()) {
                            imageView = new ImageView(FinanceListImpl.this.activity);
                        } else {
                            imageView = holder.horn;
                        }
                        FinanceListImpl.this.new OnSTKLongClickListener((STKItem) FinanceListImpl.this.dataAdapter.getGroup(groupPosition), imageView, groupPosition).onLongClick(view2);
                        return true;
                    }
                });
                view.findViewById(R.id.left_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        if (FinanceListImpl.this.isTouchName) {
                            FinanceListImpl.this.isTouchName = !FinanceListImpl.this.isTouchName;
                            FinanceListImpl.this.descriptionArrow.setVisibility(View.GONE);
                            FinanceListImpl.this.nameArrow.setVisibility(View.VISIBLE);
                            FinanceListImpl.this.scrollerCompatLeftMenu.startScroll(0, 0, (int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
                            if (PhoneInfo.sdkVersionCode >= 17) {
                                FinanceListImpl.this.expandableListView.invalidateViews();
                            }
                        } else if (FinanceListImpl.this.isItemClicked) {
                            FinanceListImpl.this.isItemClicked = false;
                            if (((STKItem) FinanceListImpl.this.dataAdapter.getGroup(groupPosition)).error != null) {
                                FinanceListImpl.this.isItemClicked = true;
                                return;
                            }
                            // Items in market "05" open the item (ACTION_ITEM_CLICK). All others go to
                            // the order screen, with odd-lot type 17 for odd lists.
                            if (item.marketType != null && !item.marketType.isEmpty() && "05".equals(item.marketType)) {
                                if (FinanceListImpl.this.financeEvent != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("ItemPosition", FinanceListImpl.this.googleAdEnabled ? groupPosition - 1 : groupPosition);
                                    FinanceListImpl.this.financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_CLICK, bundle, null);
                                }
                            } else {
                                int orderType = !FinanceListImpl.this.isOddFinanceList() ? 0 : 17;
                                // When the order call returns false, clicks are re-armed so the
                                // user can try again.
                                if (!TradeImpl.order.order(FinanceListImpl.this.activity, item, orderType, "")) {
                                    FinanceListImpl.this.isItemClicked = true;
                                    return;
                                }
                            }
                        }
                        FinanceListImpl.this.expandableListView.setIsTouchName(FinanceListImpl.this.isTouchName);
                    }
                });
            } else if (AppInfo.stocknameTostatue) {
                view.findViewById(R.id.left_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        FinanceListImpl.this.isTouchName = !FinanceListImpl.this.isTouchName;
                        if (FinanceListImpl.this.isTouchName) {
                            FinanceListImpl.this.descriptionArrow.setVisibility(View.VISIBLE);
                            FinanceListImpl.this.nameArrow.setVisibility(View.GONE);
                            FinanceListImpl.this.scrollerCompatLeftMenu.startScroll((int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, -((int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f)), 0, LEFT_MENU_SCROLL_TIME);
                        } else {
                            FinanceListImpl.this.descriptionArrow.setVisibility(View.GONE);
                            FinanceListImpl.this.nameArrow.setVisibility(View.VISIBLE);
                            FinanceListImpl.this.scrollerCompatLeftMenu.startScroll(0, 0, (int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
                        }
                        FinanceListImpl.this.expandableListView.setIsTouchName(FinanceListImpl.this.isTouchName);
                        if (PhoneInfo.sdkVersionCode >= 17) {
                            FinanceListImpl.this.expandableListView.invalidateViews();
                        } else {
                            for (int firstVisiblePosition = FinanceListImpl.this.expandableListView.getFirstVisiblePosition(); firstVisiblePosition < FinanceListImpl.this.expandableListView.getChildCount(); firstVisiblePosition++) {
                                FinanceListImpl.this.expandableListView.getChildAt(firstVisiblePosition).findViewById(R.id.finance_list_item_row_layout).invalidate();
                            }
                        }
                    }
                });
            }
            // Row taps are ignored while the left-menu slide is still running. With the menu open
            // a tap closes it. Otherwise the tap reports ACTION_ITEM_CLICK once, and the following
            // taps only sync the touch flag until exit() re-arms isItemClicked.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (!FinanceListImpl.this.scrollerCompatLeftMenu.isFinished()) {
                        return;
                    }
                    if (FinanceListImpl.this.isTouchName) {
                        FinanceListImpl.this.isTouchName = !FinanceListImpl.this.isTouchName;
                        FinanceListImpl.this.descriptionArrow.setVisibility(View.GONE);
                        FinanceListImpl.this.nameArrow.setVisibility(View.VISIBLE);
                        FinanceListImpl.this.scrollerCompatLeftMenu.startScroll(0, 0, (int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
                        if (PhoneInfo.sdkVersionCode >= 17) {
                            FinanceListImpl.this.expandableListView.invalidateViews();
                        }
                    } else {
                        if (!FinanceListImpl.this.isItemClicked) {
                            FinanceListImpl.this.expandableListView.setIsTouchName(FinanceListImpl.this.isTouchName);
                            return;
                        }
                        FinanceListImpl.this.isItemClicked = false;
                        if (((STKItem) FinanceListImpl.this.dataAdapter.getGroup(groupPosition)).error != null) {
                            FinanceListImpl.this.isItemClicked = true;
                            return;
                        }
                        if (FinanceListImpl.this.financeEvent != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("ItemPosition", FinanceListImpl.this.googleAdEnabled ? groupPosition - 1 : groupPosition);
                            FinanceListImpl.this.financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_CLICK, bundle, null);
                        }
                    }
                    FinanceListImpl.this.expandableListView.setIsTouchName(FinanceListImpl.this.isTouchName);
                }
            });
            // Same long-press rules as the name area, but the horn comes from the tapped view's
            // own holder.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view2) {
                    ImageView imageView;
                    if (FinanceListImpl.this.isTouchName || FinanceListImpl.this.isPulling || FinanceListImpl.this.isSliding || !FinanceListImpl.this.scrollerCompatLeftMenu.isFinished()) {
                        return false;
                    }
                    if (groupPosition < FinanceListImpl.this.expandableListView.getFirstVisiblePosition() || groupPosition >= FinanceListImpl.this.expandableListView.getFirstVisiblePosition() + FinanceListImpl.this.expandableListView.getChildCount()) {
                        imageView = new ImageView(FinanceListImpl.this.activity);
                    } else {
                        imageView = ((ViewDataHolder) view2.getTag()).horn;
                    }
                    FinanceListImpl.this.new OnSTKLongClickListener((STKItem) FinanceListImpl.this.dataAdapter.getGroup(groupPosition), imageView, groupPosition).onLongClick(view2);
                    return true;
                }
            });
            // A recycled row may hold the offset of an earlier menu state, so its row layout is
            // moved to match isTouchName.
            view.findViewById(R.id.finance_list_item_row_layout).scrollTo(FinanceListImpl.this.isTouchName ? 0 : (int) ((UICalculator.getWidth(FinanceListImpl.this.activity) * 3.0f) / 4.0f), 0);
            holder.beforeMatch.setTag(Integer.valueOf(groupPosition));
            holder.description.setTag(Integer.valueOf(groupPosition));
            holder.code.setTag(Integer.valueOf(groupPosition));
            holder.kBar.setTag(Integer.valueOf(groupPosition));
            holder.inOutBar.setTag(Integer.valueOf(groupPosition));
            holder.textBg.setTag(Integer.valueOf(groupPosition));
            holder.name.setTag(Integer.valueOf(groupPosition));
            holder.nameSub1.setTag(Integer.valueOf(groupPosition));
            holder.nameSub2.setTag(Integer.valueOf(groupPosition));
            holder.productState1.setTag(Integer.valueOf(groupPosition));
            holder.productState2.setTag(Integer.valueOf(groupPosition));
            holder.delayBubble.setTag(Integer.valueOf(groupPosition));
            holder.error.setTag(Integer.valueOf(groupPosition));
            holder.rightData.setTag(Integer.valueOf(groupPosition));
            holder.leftNameBar.setTag(Integer.valueOf(groupPosition));
            // Content from the row's previous group is cleared before the new item is bound, so
            // nothing stale shows if a later step skips a view.
            view.findViewById(R.id.right_data_textview).setVisibility(View.VISIBLE);
            holder.error.setText("");
            holder.error.setVisibility(View.GONE);
            holder.description.setText("");
            holder.description.invalidate();
            holder.code.setText("");
            holder.code.invalidate();
            holder.delayBubble.setVisibility(View.GONE);
            holder.productState1.setVisibility(View.INVISIBLE);
            holder.productState2.setVisibility(View.INVISIBLE);
            holder.beforeMatch.setVisibility(View.GONE);
            if (holder.textBg.getAnimation() != null) {
                holder.textBg.clearAnimation();
            }
            holder.textBg.setVisibility(View.INVISIBLE);
            // Items whose code contains ".US" show their code in the name slot. All others show
            // the name.
            if (item == null || item.code == null || !item.code.contains(".US")) {
                holder.name.setStkItemKey("NAME");
            } else {
                holder.name.setStkItemKey("CODE");
            }
            holder.name.setSTKItem(item);
            holder.name.invalidate();
            view.findViewById(R.id.left_name_bar).setVisibility(View.VISIBLE);
            if (CommonInfo.isNewLaw) {
                FinanceListUtility.setProductState(FinanceListImpl.this.activity, item, holder.kBar, holder.beforeMatch, holder.name, holder.nameSub1, holder.nameSub1, holder.productState2, FinanceListImpl.this.isOddFinanceList());
            } else {
                FinanceListUtility.setupKBar_BeforeMatch(FinanceListImpl.this.activity, item, holder.kBar, holder.beforeMatch, FinanceListImpl.this.isOddFinanceList());
                FinanceListUtility.setProductStateIcon(FinanceListImpl.this.activity, item, holder.name, holder.nameSub1, holder.nameSub1, holder.productState1, holder.productState2, FinanceListImpl.this.onStockDescriptionTagSetting, FinanceListImpl.this.isOddFinanceList());
            }
            if (holder.kBar.getVisibility() == View.GONE && holder.beforeMatch.getVisibility() == View.GONE) {
                view.findViewById(R.id.left_name_bar).setVisibility(View.GONE);
            }
            if (!FinanceListImpl.this.isOddFinanceList()) {
                FinanceListUtility.setupInOutBar(FinanceListImpl.this.activity, holder.inOutBar, item, FinanceListImpl.this.isOddFinanceList());
                // The horn shows only for non-odd custom lists with sound play open and an item
                // known to TTSManager. Its image follows CommonInfo.isSoundPlayOn.
                if (!FinanceListImpl.this.isOddFinanceList() && CommonInfo.isOpenSoundPlay && FinanceListImpl.this.customList) {
                    if (TTSManager.isExistItem(FinanceListImpl.this.activity, FinanceListImpl.this.gid, item.code)) {
                        holder.horn.setVisibility(View.VISIBLE);
                        holder.horn.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
                    } else {
                        holder.horn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.horn.setVisibility(View.INVISIBLE);
                }
            }
            holder.code.setSTKItem(item);
            holder.code.invalidate();
            // The description is filled only when productStatus is non-null. Otherwise it stays
            // blank from the reset above.
            if (item.productStatus != null) {
                holder.description.setText(Utility.getDescriptionText(item, CommonUtility.getMessageProperties(FinanceListImpl.this.activity), FinanceListImpl.this.isOddFinanceList()));
                holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_two_line_font_size)));
                holder.description.invalidate();
            }
            // Items without an error show their data and may start the delay bubble, clearing a
            // running bubble animation when pull refresh does not apply to the item. Items with an
            // error hide the data and bubble and show the error across three quarters of the
            // screen width.
            if (item != null && item.error == null) {
                holder.rightData.setStkItem(item);
                holder.rightData.invalidate();
                if (holder.delayBubble != null && !CommonInfo.pullRefreshOn(item) && holder.delayBubble.getAnimation() != null) {
                    holder.delayBubble.clearAnimation();
                }
                if (CommonInfo.isDelayItem(item) && FinanceListImpl.this.customList) {
                    if (!item.isDelayTagShown && holder.delayBubble.getAnimation() == null) {
                        FinanceListUtility.doHKUSDelayAnimation(item, holder.delayBubble, CommonUtility.getMessageProperties(FinanceListImpl.this.activity).getProperty("DELAY_TEXT", ""), FADE_OUT_MILLISECONDS);
                    }
                } else {
                    holder.delayBubble.setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.right_data_textview).setVisibility(View.GONE);
                holder.delayBubble.setVisibility(View.GONE);
                TextView errorView = holder.error;
                String errorText = item.error;
                int width = ((int) UICalculator.getWidth(FinanceListImpl.this.activity)) * 3;
                UICalculator.setAutoText(errorView, errorText, width / 4, UICalculator.getRatioWidth(FinanceListImpl.this.activity, FinanceListImpl.this.activity.getResources().getInteger(R.integer.list_font_size)));
                holder.error.setVisibility(View.VISIBLE);
            }
            // Marks the bubble as shown, so it plays at most once per item until
            // clearAnimationFlag resets the flag.
            item.isDelayTagShown = true;
            // Each branch ends up at the shared scroller's current x, so a newly bound row lines
            // up horizontally with the rows already on screen.
            if (FinanceListImpl.this.scrollXPos == 0) {
                view.findViewById(R.id.right_data).scrollTo(FinanceListImpl.this.scrollerCompat.getCurrX(), 0);
            } else if (FinanceListImpl.this.scrollXPos != FinanceListImpl.this.scrollerCompat.getCurrX()) {
                view.findViewById(R.id.right_data).scrollTo(FinanceListImpl.this.scrollerCompat.getCurrX(), 0);
            } else {
                view.findViewById(R.id.right_data).scrollTo(FinanceListImpl.this.scrollXPos, 0);
            }
            return view;
        }

        /**
         * Stores the list in customAdapterItemData. The group and child methods read stockData.
         */
        public void setCustomAdapterItemData(ArrayList<STKItem> customAdapterItemData) {
            this.customAdapterItemData = customAdapterItemData;
        }
    }

    @Override
    public void clearAnimationFlag() {
        if (this.stockData != null) {
            for (int i = 0; i < this.stockData.size(); i++) {
                this.stockData.get(i).isDelayTagShown = false;
            }
        }
    }

    @Override
    public void querySmallDiagram(ArrayList<STKItem> list) {
    }

    @Override
    public void switchDelay(boolean enablePullDown) {
        this.enablePullDown = enablePullDown;
        this.expandableListView.setPullDownEnable(enablePullDown);
    }

    @Override
    public void saveData(Bundle bundle) {
        bundle.putBoolean("isScrollTo", this.isScrollTo);
        bundle.putInt("scrollYPos", this.scrollYPos);
        bundle.putInt("scrollYTop", this.scrollYTop);
        bundle.putInt("scrollXPos", this.scrollXPos);
        bundle.putBoolean("isTouchName", this.isTouchName);
        bundle.putBoolean("enablePullDown", this.enablePullDown);
        bundle.putStringArray("ColumnName", this.mColumnName);
    }

    @Override
    public void setOriginalPositionList(String[] originalPositionList) {
        this.originalPositionList = originalPositionList;
    }

    @Override
    public void setAlertData(Bundle bundle) {
        this.alertData = new Bundle();
        this.alertData.putAll(bundle);
    }

    @Override
    public void updateAlertItem(Bundle alertData) {
        this.alertData = alertData;
    }

    @Override
    public void updateStockItem(int i, STKItem item, boolean isPush) {
        handleQueryData(this.googleAdEnabled ? i + 1 : i, item, isPush);
    }

    @Override
    public void setStockData(ArrayList<STKItem> list) {
        if (list != null) {
            ArrayList<STKItem> copies = new ArrayList<>();
            boolean hasDelayItem = false;
            for (int i = 0; i < list.size(); i++) {
                STKItem source = list.get(i);
                STKItem copy = new STKItem();
                STKItemUtility.copyItem(copy, source);
                copies.add(copy);
                if (CommonInfo.isDelayItem(source)) {
                    hasDelayItem = true;
                }
            }
            this.stockData = copies;
            this.handler.sendMessage(this.handler.obtainMessage(HANDLER_CHANGE_DELAY_HINT, Boolean.valueOf(hasDelayItem)));
        } else {
            this.stockData = null;
        }
    }

    @Override
    public void setTitleStatus(String tag) {
        int i = 0;
        while (true) {
            FinanceDataLayout financeDataLayout = this.titleRight;
            if (i >= financeDataLayout.getChildCount()) {
                break;
            }
            ((TextView) financeDataLayout.findViewWithTag(this.mColumnName[i])).setCompoundDrawables(null, null, null, null);
            i++;
        }
        if (tag == null) {
            this.titleTapCount = 0;
            this.titleTag = null;
        } else {
            if (this.titleTag == null || !this.titleTag.equals(tag)) {
                this.titleTapCount = 1;
                Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                if (drawable != null) {
                    int arrowSize = this.titleArrowSize;
                    drawable.setBounds(0, 0, arrowSize, arrowSize);
                    ((TextView) this.titleRight.findViewWithTag(tag)).setCompoundDrawables(null, null, drawable, null);
                }
                this.titleTag = tag;
                return;
            }
            int tapCount = this.titleTapCount;
            if (tapCount == 0) {
                ((TextView) this.titleRight.findViewWithTag(tag)).setCompoundDrawables(null, null, null, null);
                this.titleTag = tag;
                return;
            } else if (tapCount == 1) {
                Drawable drawable2 = this.activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                if (drawable2 != null) {
                    int arrowSize = this.titleArrowSize;
                    drawable2.setBounds(0, 0, arrowSize, arrowSize);
                    ((TextView) this.titleRight.findViewWithTag(tag)).setCompoundDrawables(null, null, drawable2, null);
                }
                this.titleTag = tag;
                return;
            } else {
                Drawable drawable3 = this.activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
                if (drawable3 != null) {
                    int arrowSize = this.titleArrowSize;
                    drawable3.setBounds(0, 0, arrowSize, arrowSize);
                    ((TextView) this.titleRight.findViewWithTag(tag)).setCompoundDrawables(null, null, drawable3, null);
                }
                this.titleTag = tag;
                return;
            }
        }
    }

    @Override
    public void set_position(int scrollYPos) {
        this.scrollYPos = scrollYPos;
    }

    @Override
    public void refreshView(boolean resetPosition) {
        // With resetPosition, pull-down is enabled only if some item is delayed, and the list
        // jumps to the top. Without it, the saved first position and top offset are restored. Both
        // paths then ask the adapter to rebind its rows.
        if (resetPosition) {
            ArrayList<STKItem> items = this.stockData;
            if (items == null || items.size() <= 0) {
                this.enablePullDown = false;
            } else {
                for (int i = 0; i < this.stockData.size(); i++) {
                    // The loop stops at the first delayed item, so for items [plain, delayed,
                    // plain] it ends at index 1 with pull-down on.
                    this.enablePullDown = CommonInfo.isDelayItem(this.stockData.get(i));
                    if (this.enablePullDown) {
                        break;
                    }
                }
            }
            this.expandableListView.setPullDownEnable(this.enablePullDown);
            this.expandableListView.setSelection(0);
            BaseExpandableListAdapter baseExpandableListAdapter = this.dataAdapter;
            if (baseExpandableListAdapter != null) {
                baseExpandableListAdapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        this.expandableListView.setSelectionFromTop(this.scrollYPos, this.scrollYTop);
        BaseExpandableListAdapter baseExpandableListAdapter2 = this.dataAdapter;
        if (baseExpandableListAdapter2 != null) {
            baseExpandableListAdapter2.notifyDataSetChanged();
        }
    }
}
