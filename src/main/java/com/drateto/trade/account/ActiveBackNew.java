/*
 * Shows incoming order and fill messages as swipeable cards in a popup anchored to the bottom of
 * the screen, with one section for "ORDER" maps and one for "DEAL" maps. Each section keeps every
 * received map in a data list, newest last, plus up to two stacked cards in a parallel view list
 * whose badges show the data list's size. The two-argument constructor must run first because it
 * builds the layout and the popup; addEntrustBack and addDealValueBack then show the popup, append
 * the map and call inflaterView to slide a card in. One shared touch listener records the touched
 * section in orderSort and, on release, either opens a detail screen through onClickActiveView or
 * finishes a swipe in scrollLeft or scrollRight. Those paths and the delete buttons drop entries,
 * refill cards through inflaterView and dismiss the popup once both lists are empty.
 */
package com.drateto.trade.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.view.MyActiveMessageView;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.HashMap;

public class ActiveBackNew {

    /**
     * Assigned by the two-argument constructor, so getInstance hands back the most recently built
     * instance.
     */
    private static ActiveBackNew instance = null;
    public Activity activity;
    private PopupWindow popWindow;
    private View contentView;
    /**
     * The data lists grow by one map per add call and shrink only through clicks, swipes and
     * delete buttons; the view lists hold the cards on screen for the same section.
     */
    private ArrayList<HashMap> entrustList = new ArrayList<HashMap>();  // 委託明細
    private ArrayList<HashMap> dealList = new ArrayList<HashMap>();     // 成交明細
    private ArrayList entrustListView = new ArrayList();        // 委託明細顯示用
    private ArrayList dealListView = new ArrayList();       // 成交明細顯示用
    /**
     * Screen width in pixels; it is the travel distance of every slide animation and, divided by
     * three, the swipe distance that removes a card.
     */
    private int screenWidth;
    /**
     * Start value of the next movePopupWindow animation; it begins at 0 and afterwards holds the
     * last target passed in.
     */
    private int oldY;
    /**
     * Used as the popup width so the popup spans the screen.
     */
    private int rawWidth = 0;
    /**
     * downX and downY are the ACTION_DOWN position, used for the 20 px click test; downMoveX is
     * the previous x of the gesture, used to scroll by the finger's step.
     */
    private int downX = 0;
    private int downY = 0;
    private int downMoveX = 0;
    /**
     * Section ("ORDER" or "DEAL") of the card last pressed; onClickActiveView and
     * scrollByDistanceX act on this section.
     */
    private String orderSort;
    /**
     * False while the first card of the touched section has been hidden during a drag or a delete
     * animation; guards against hiding or showing it twice.
     */
    private boolean isViewShow = true;
    /**
     * Stays true until the finger moves more than 20 px from where it went down; ACTION_UP resets
     * it for the next gesture.
     */
    private boolean isClick = true;
    /**
     * Obtained on the first touch and fed every event of the shared touch listener.
     */
    private VelocityTracker velocityTracker;

    /**
     * Leaves activity, contentView and popWindow null; getInstance uses it only when no instance
     * has been built yet.
     */
    public ActiveBackNew() {
    }

    /**
     * Installed on the popup as its touch interceptor, both at construction and each time the
     * popup is shown or moved.
     */
    View.OnTouchListener outsideTouchInterceptor = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Consuming ACTION_OUTSIDE keeps the popup's own outside-touch handling from running,
            // so taps outside it do not close it; every other event returns false and reaches the
            // cards.
            return motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE;
        }
    };

    /**
     * Builds the popup once: both sections start hidden and are revealed by the first add call for
     * that section.
     */
    public ActiveBackNew(Activity activity, Bundle savedInstanceState) {
        instance = this;
        this.activity = activity;
        // Read from the default display, while rawWidth below comes from the display metrics; both
        // are widths in pixels.
        screenWidth = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        //获取表格布局
        contentView = LayoutInflater.from(activity).inflate(R.layout.active_back_view, null);
        (contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.GONE);
        (contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.GONE);
        //设置自定义popuwindow大小
        popWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup is created with wrap-content size, then widened to the full display width
        // below.
        popWindow.setAnimationStyle(R.style.PopupAnimation_bottom);

        rawWidth = activity.getResources().getDisplayMetrics().widthPixels;
        popWindow.setWidth(rawWidth);
        // These input modes are set only here, not in CreatePopWindowIfNotExist when it creates a
        // popup.
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //攔截窗口外的觸摸事件
        popWindow.setTouchInterceptor(outsideTouchInterceptor);

    }

    /**
     * Gives ObjectAnimator int setters for the property names "X" and "Y": "X" scrolls one card
     * horizontally, "Y" moves the whole popup.
     */
    private class ViewWrapper {
        private View mTarget;
        private View insideView;

        /**
         * The target view is only stored; the animated card comes from setInsideView.
         */
        public ViewWrapper(View target) {
            setmTarget(target);
        }

        public void setInsideView(View view) {
            insideView = view;
        }

        /**
         * scrollTo with a negative x draws the card's content to the right and a positive x to the
         * left, so animating from -screenWidth to 0 slides a card in from the right.
         */
        public void setX(int x) {
            insideView.scrollTo(x, 0);
        }

        /**
         * Does not use insideView, so movePopupWindow can animate a wrapper that never had one
         * set.
         */
        public void setY(int y) {
            // Width and height of -1 are left unchanged; with the popup shown at Gravity.BOTTOM, y
            // is an offset up from the bottom edge.
            popWindow.update(-1, y, -1, -1);
        }

        public void setmTarget(View mTarget) {
            this.mTarget = mTarget;
        }

    }

    /**
     * Synchronized so two threads cannot both create the bare fallback instance.
     */
    public static synchronized ActiveBackNew getInstance() {
        if (instance == null) {
            instance = new ActiveBackNew();
        }
        return instance;
    }

    /**
     * Ensures a popup exists, applies its touch settings, then shows it or moves it to yLocation.
     */
    private void CreatePopWindowIfNotExist(View parent, int yLocation) {
        // A popup is created only when none exists and the layout is present; the constructor
        // normally has already made one.
        if (popWindow == null) {
            if (contentView != null) {
                popWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }

        //使焦点失效，比如按键就无法生效了
        popWindow.setFocusable(false);
        //点击popuwindow外让其消失
        popWindow.setOutsideTouchable(true);
        //攔截窗口外的觸摸事件
        popWindow.setTouchInterceptor(outsideTouchInterceptor);

        //设置popuwindow显示与隐藏
        if (popWindow.isShowing()) {
            // These settings reach a popup that is already showing only through an update call;
            // force=true makes the update run even when the position looks unchanged.
            popWindow.update(-1, yLocation, -1, -1, true);
        } else {
            // With Gravity.BOTTOM, x=0 and yLocation lift the popup that many pixels above the
            // bottom of the parent's window.
            popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, yLocation);
        }
    }

    /**
     * 將訂單訊息資料顯示在訊息面板上
     *
     * @param activeMessageView
     * @param map
     */
    public void activeMsg(MyActiveMessageView activeMessageView, HashMap map) {
        //客戶帳號過長時縮小字體
        if (UICalculator.getAutoTextSize((TextView) activeMessageView.findViewById(R.id.tv_back_inside_account),
                (String) map.get("account"), (int) UICalculator.getWidth(activity) * 17 / 14,
                UICalculator.getRatioWidth(activity, 14)) < UICalculator.getRatioWidth(activity, 9)) {
            ((TextView) activeMessageView.findViewById(R.id.tv_back_inside_account)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 9));
        }
        //商品名稱
        ((TextView) activeMessageView.findViewById(R.id.tv_back_inside_commodity)).setText((String) map.get("commodity"));
        //買賣
        ((TextView) activeMessageView.findViewById(R.id.tv_back_inside_BS)).setText((String) map.get("BS"));
        //價格
        ((TextView) activeMessageView.findViewById(R.id.tv_back_inside_price)).setText((String) map.get("price"));
        //口數
        ((TextView) activeMessageView.findViewById(R.id.tv_back_inside_amount)).setText((String) map.get("amount"));
        //訂單狀態
        ((TextView) activeMessageView.findViewById(R.id.tv_back_inside_status)).setText((String) map.get("status"));
        //委託日期
        ((TextView) activeMessageView.findViewById(R.id.tv_back_inside_date)).setText((String) map.get("date"));
    }

    /**
     * 新增成交
     *
     * @param parent
     * @param activeMessageDataList
     * @param orderSort
     * @param yLocation
     */
    public void addDealValueBack(View parent, HashMap activeMessageDataList, String orderSort, int yLocation) {

        // Positions the popup before the card is built, so the first call makes the popup visible.
        CreatePopWindowIfNotExist(parent, yLocation);
        (contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.VISIBLE);

        // The new map goes to the end of dealList; inflaterView reads the size of that list for
        // its badges.
        dealList.add(activeMessageDataList);
        // inflaterView picks the section from the map's own "orderSort" value, not from this
        // method or its orderSort argument, so a fill map must carry "DEAL".
        inflaterView(activeMessageDataList, false);
    }

    /**
     * 新增委託
     *
     * @param parent
     * @param activeMessageDataList
     * @param orderSort
     * @param yLocation
     */
    public void addEntrustBack(View parent, HashMap activeMessageDataList, String orderSort, int yLocation) {

        // Same order of steps as addDealValueBack: show or move the popup, reveal the section,
        // append, build the card.
        CreatePopWindowIfNotExist(parent, yLocation);
        (contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.VISIBLE);

        // inflaterView places this map's card only if its "orderSort" is "ORDER".
        entrustList.add(activeMessageDataList);
        // false marks a fresh arrival: the card is appended on top, slides in, and the oldest card
        // is dropped if three are present.
        inflaterView(activeMessageDataList, false);
    }

    /**
     * 委託/成交未讀封包數改變
     *
     * @param myActiveMessageViews
     * @param activeMessageDataLists
     */
    public void amountViewRefresh(ArrayList myActiveMessageViews, ArrayList activeMessageDataLists) {
        // Every card shown gets the same number, the total of pending entries in its section, not
        // a per-card count.
        for (int i = 0; i < myActiveMessageViews.size(); i++) {
            MyActiveMessageView activeMessageView = (MyActiveMessageView) myActiveMessageViews.get(i);
            ((TextView) activeMessageView.findViewById(R.id.tv_back_inside_unread)).setText("" + activeMessageDataLists.size());
            // Redraws the card after its badge text changes.
            activeMessageView.invalidate();
        }
    }

    /**
     * 消除popupwindow
     */
    public void dismiss() {
        // Hides the popup without clearing any list, so a later add call shows the same cards and
        // counts again.
        popWindow.dismiss();
    }

    /**
     * 加載內部view
     *
     * @param activeMessageData
     * @return
     */
    public MyActiveMessageView inflaterInsideView(HashMap activeMessageData) {

        // Builds one card from a layout file; the map is wrapped in ActiveMessageData so touch,
        // click and swipe code can read it back through activeMessageDataList.map.
        MyActiveMessageView activeMessageView = (MyActiveMessageView) LayoutInflater.from(activity).inflate(R.layout.active_back_inside_view, null);
        // Later code reads "orderSort" and "type" from this wrapped map to decide a card's section
        // and which cards a click removes.
        activeMessageView.activeMessageDataList = new MyActiveMessageView.ActiveMessageData(activeMessageData);

        //加放主背景img的尺寸
        RelativeLayout rel1 = (RelativeLayout) activeMessageView.findViewById(R.id.relative_layout_back_inside);
        // Card height is a fixed share of the screen: on a 1980 px high screen, 1980 / 11 = 180 px
        // for both the background and the content row.
        rel1.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 11;
        //加放layout_back_inside的尺寸
        LinearLayout lay1 = (LinearLayout) activeMessageView.findViewById(R.id.layout_back_inside);
        lay1.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 11;
        //加放layout_back_inside_date的尺寸
        LinearLayout lay2 = (LinearLayout) activeMessageView.findViewById(R.id.layout_back_inside_date);
        // The date row takes a quarter of the card height, 180 / 4 = 45 px in the example above.
        lay2.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 11 / 4;
        //加放iv_back_inside_view的尺寸及顏色
        ImageView imageView = (ImageView) activeMessageView.findViewById(R.id.iv_back_inside_view);
        // Icon, text and delete columns split the width 1:5:1; on a 1080 px wide screen that is
        // 154, 771 and 154 px after integer division.
        imageView.getLayoutParams().width = (int) UICalculator.getWidth(activity) / 7;
        imageView.setImageResource(R.drawable.active_back_entrust);

        //加放layout_back_inside_text的尺寸
        LinearLayout lay3 = (LinearLayout) activeMessageView.findViewById(R.id.layout_back_inside_text);
        lay3.getLayoutParams().width = (int) UICalculator.getWidth(activity) * 5 / 7;
        //加放iv_back_inside_del的尺寸
        ImageView imageDel = (ImageView) activeMessageView.findViewById(R.id.iv_back_inside_del);
        imageDel.getLayoutParams().width = (int) UICalculator.getWidth(activity) / 7;
        // Every map must carry "orderSort": "ORDER" wires the delete button to
        // entrust_Del_Listener, and any other value wires it to deal_Del_Listener.
        String orderSort = (String) activeMessageData.get("orderSort");
        if (orderSort.equals("ORDER")) {
            imageDel.setOnClickListener(entrust_Del_Listener);
        } else {
            imageDel.setOnClickListener(deal_Del_Listener);
        }

        LinearLayout lay4 = (LinearLayout) activeMessageView.findViewById(R.id.layout_back_inside_text_bottom);
        // The second text row stays hidden on every card built here.
        lay4.setVisibility(View.GONE);

        //修改修改主要顯示
        TextView textView = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_account);
        // Main fields use the ratio size for 14 and the date uses 9; activeMsg may later set the
        // account text to the size for 9.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
        textView = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_amount);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
        textView = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_BS);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
        textView = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_commodity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
        textView = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_price);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
        textView = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_status);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
        textView = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_date);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 9));

        //加放layout_back_inside_unread的尺寸
        TextView tv_unread = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_unread);
        // Overwritten right below by the count for the map's own section; inflaterView sets the
        // badge once more after this method returns.
        tv_unread.setText("" + entrustList.size());
        if (orderSort.equals("ORDER")) {
            tv_unread.setText("" + entrustList.size());
        } else {
            tv_unread.setText("" + dealList.size());
        }

        // Square badge sized from the icon column: 1080 / 7 = 154, 154 / 7 = 22, times 3 gives 66
        // px on a 1080 px wide screen.
        tv_unread.getLayoutParams().height = ((int) UICalculator.getWidth(activity) / 7 / 7) * 3;
        tv_unread.getLayoutParams().width = ((int) UICalculator.getWidth(activity) / 7 / 7) * 3;
        // Placed at 7/11 of the icon column's width from the left and 1/30 of the card height from
        // the top.
        tv_unread.setX(UICalculator.getWidth(activity) / 7 / 11 * 7);
        tv_unread.setY(UICalculator.getHeight(activity) / 11 / 30);
        tv_unread.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));

        //單項活動視圖滑動事件
        activeMessageView.setOnTouchListener(touchListener);


        // Fills the text fields after their sizes are set, so a smaller account font chosen in
        // activeMsg is not overwritten by the size for 14 above.
        activeMsg(activeMessageView, activeMessageData);

        // "B" and "S" in "typeBS" each get a fixed background colour; a missing, empty or other
        // value gets a third.
        String orderBS = (String) activeMessageData.get("typeBS");
        if (!TextUtils.isEmpty(orderBS) && orderBS.equals("B")) {
            lay1.setBackgroundColor(0xFFFFCCCC);
        } else if (!TextUtils.isEmpty(orderBS) && orderBS.equals("S")) {
            lay1.setBackgroundColor(0xFF98F898);
        } else {
            lay1.setBackgroundColor(0xFFFFFFFF);
        }

        return activeMessageView;
    }

    /**
     * 動態添加子view
     *
     * @param activeMessageDataList
     * @param isReciveNew
     */
    public void inflaterView(HashMap activeMessageDataList, boolean isReciveNew) {
        // A map whose "orderSort" is neither "ORDER" nor "DEAL" builds no card and updates no
        // badge.
        String orderSort = (String) activeMessageDataList.get("orderSort");
        if (orderSort.equals("ORDER")) {
            // When called as a refill (true), a card is built only if at least two entries remain;
            // with a single entry its card is already on screen, so only the badges are refreshed.
            if (!isReciveNew || (isReciveNew && entrustList.size() >= 2)) {    //有收到新訂單就無條件添加單項view

                //加載各項view
                MyActiveMessageView activeMessageView = inflaterInsideView(activeMessageDataList);
                ImageView imageView = (ImageView) activeMessageView.findViewById(R.id.iv_back_inside_view);
                // inflaterInsideView already set this icon; the deal branch below swaps in the
                // deal icon at the same step.
                imageView.setImageResource(R.drawable.active_back_entrust);

                TextView textView = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_unread);
                textView.setText("" + entrustList.size());

                RelativeLayout relativeLayout = (RelativeLayout) contentView.findViewById(R.id.layout_entrust_main);

                // A refill card goes to index 0 of both the list and the layout without animation,
                // so it is drawn under the existing card; the view list keeps the same order as
                // the layout's children.
                if (isReciveNew) {
                    entrustListView.add(0, activeMessageView);
                    //顯示加入的個項view
                    MyActiveMessageView convertView = (MyActiveMessageView) entrustListView.get(0);
                    relativeLayout.addView(convertView, 0);
                } else {
                    // A new arrival is appended to both the list and the layout, so it is drawn
                    // over older cards and becomes the card the user swipes first.
                    entrustListView.add(activeMessageView);
                    //顯示加入的個項view
                    MyActiveMessageView convertView = (MyActiveMessageView) entrustListView.get(entrustListView.size() - 1);
                    relativeLayout.addView(convertView);
                    ViewWrapper viewWrapper = new ViewWrapper(contentView);
                    viewWrapper.setInsideView(activeMessageView);

                    // Starts the card fully scrolled to -screenWidth and slides it to 0 over 360
                    // ms.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(viewWrapper, "X", -screenWidth, 0);
                    objectAnimator.setDuration(360);
                    objectAnimator.start();

                    //顯示兩個view
                    if (entrustListView.size() > 2) {
                        relativeLayout.removeView((MyActiveMessageView) entrustListView.get(0));
                        entrustListView.remove(0);
                    }
                }
            }

            // After any change every card in the section shows the same total; five pending orders
            // make both visible cards read 5.
            for (int i = 0; i < entrustListView.size(); i++) {
                MyActiveMessageView activeMessageView = (MyActiveMessageView) entrustListView.get(i);
                TextView textView = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_unread);
                textView.setText("" + entrustList.size());
                activeMessageView.invalidate();
            }
        } else if (orderSort.equals("DEAL")) {
            // Same rule as the order branch: a refill with fewer than two fills left only
            // refreshes the badges.
            if (!isReciveNew || (isReciveNew && dealList.size() >= 2)) {    //有收到新訂單就無條件添加單項view

                //加載各項view
                MyActiveMessageView activeMessageView = inflaterInsideView(activeMessageDataList);
                ImageView imageView = (ImageView) activeMessageView.findViewById(R.id.iv_back_inside_view);
                imageView.setImageResource(R.drawable.active_back_deal);

                TextView textView = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_unread);
                textView.setText("" + dealList.size());

                // The fill branch uses layout_deal_main and dealListView, so changes here never
                // touch the order section.
                RelativeLayout relativeLayout = (RelativeLayout) contentView.findViewById(R.id.layout_deal_main);

                if (isReciveNew) {
                    dealListView.add(0, activeMessageView);
                    //顯示加入的個項view
                    MyActiveMessageView convertView = (MyActiveMessageView) dealListView.get(0);
                    relativeLayout.addView(convertView, 0);
                } else {
                    dealListView.add(activeMessageView);
                    //顯示加入的個項view
                    MyActiveMessageView convertView = (MyActiveMessageView) dealListView.get(dealListView.size() - 1);
                    relativeLayout.addView(convertView);
                    ViewWrapper viewWrapper = new ViewWrapper(contentView);
                    viewWrapper.setInsideView(activeMessageView);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(viewWrapper, "X", -screenWidth, 0);
                    objectAnimator.setDuration(360);
                    objectAnimator.start();
                    //顯示兩個view
                    if (dealListView.size() > 2) {
                        relativeLayout.removeView((MyActiveMessageView) dealListView.get(0));
                        dealListView.remove(0);
                    }
                }
            }

            // Badges in the fill section show dealList's size, counting hidden fills as well.
            for (int i = 0; i < dealListView.size(); i++) {
                MyActiveMessageView activeMessageView = (MyActiveMessageView) dealListView.get(i);
                TextView textView = (TextView) activeMessageView.findViewById(R.id.tv_back_inside_unread);
                textView.setText("" + dealList.size());
                activeMessageView.invalidate();
            }

        }
    }

    /**
     * 判斷是否在顯示中
     */
    public boolean isShowing() {
        // Reads the popup's state only; this class keeps no separate visibility flag.
        return popWindow.isShowing();
    }

    /**
     * 動態移動popupwindow
     *
     * @param location
     * @param keyBoardHeight 目標y坐標
     */
    public void movePopupWindow(final int location, final int keyBoardHeight, int displayHeight, int keyBoardInputHeight) {

        // Dims the popup for the 270 ms move and restores full opacity when the animation ends.
        contentView.setAlpha(0.2f);
        // No inside view is set because the "Y" property only moves the popup window.
        ViewWrapper viewWrapperTo = new ViewWrapper(contentView);
        // Animates from the last saved target to the new one; the first call starts from 0.
        ObjectAnimator objectAnimatorTo = ObjectAnimator.ofInt(viewWrapperTo, "Y", oldY, keyBoardHeight);
        objectAnimatorTo.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentView.setAlpha(1.0f);
            }
        });
        objectAnimatorTo.setDuration(270);
        objectAnimatorTo.start();

        //保存目前的y坐標
        oldY = keyBoardHeight;
    }

    /**
     * 點擊事件
     */
    public void onClickActiveView() {
        // Runs on a tap (ACTION_UP with isClick still true); the section comes from orderSort, set
        // when the finger went down.
        TPLibAdapter tp = TPLibAdapter.getInstance(activity);
        // Nothing happens, neither navigation nor removal, unless the finance item
        // "ACTIVE_BACK_NEW" exists.
        if (true == tp.TLHelper.containsFinanceItemKey("ACTIVE_BACK_NEW")) {
            // Orders use even indexes and fills odd ones: type "F" gives 2 for an order and 3 for
            // a fill. A non-empty type outside S, F, G and E leaves the index at 0.
            int BianMa = 0;
            String lastType = "";
            if (orderSort.equals("ORDER")) {
                // Uses the newest entry of the section, which is not necessarily the card that was
                // tapped.
                lastType = (String) entrustList.get(entrustList.size() - 1).get("type");
                //根據type不同設置位移編碼
                if (!TextUtils.isEmpty(lastType)) {
                    if (lastType.equals("S")) {
                        BianMa = 0;
                    } else if (lastType.equals("F")) {
                        BianMa = 2;
                    } else if (lastType.equals("G")) {
                        BianMa = 4;
                    } else if (lastType.equals("E")) {
                        BianMa = 6;
                    }
                }
            } else if (orderSort.equals("DEAL")) {
                lastType = (String) dealList.get(dealList.size() - 1).get("type");
                //根據type不同設置位移編碼
                if (!TextUtils.isEmpty(lastType)) {
                    if (lastType.equals("S")) {
                        BianMa = 1;
                    } else if (lastType.equals("F")) {
                        BianMa = 3;
                    } else if (lastType.equals("G")) {
                        BianMa = 5;
                    } else if (lastType.equals("E")) {
                        BianMa = 7;
                    }
                }
            }
            // Navigation needs a non-empty type and an array entry at that index; for a fill of
            // type "F" (index 3) an array of length 3 skips navigation, yet the entries below are
            // still removed.
            if (!TextUtils.isEmpty(lastType) && ((String[]) tp.TLHelper.getFinanceItem("ACTIVE_BACK_NEW")).length > BianMa) {
                String funcString = ((String[]) tp.TLHelper.getFinanceItem("ACTIVE_BACK_NEW"))[BianMa];
                //判斷單據類型區分跳頁

                AccountsDetail.LISTMODE = 0;
                // Both static fields are written before forward is called with the code 100121 and
                // the selected string.
                AccountsDetail.GOFUNCSTR = funcString;//跳頁代碼
                // The activity must implement IFunction; otherwise the cast throws
                // ClassCastException.
                AccountDetailHelper.create((IFunction) activity).forward(100121, funcString);
            }
            // After handling the tap, every order of the tapped type is removed, not only the
            // newest.
            if (orderSort.equals("ORDER")) {
                lastType = (String) entrustList.get(entrustList.size() - 1).get("type");
                if (!TextUtils.isEmpty(lastType)) {
                    // Walking backwards keeps the unvisited indexes valid: removing index 3 of
                    // [0..3] leaves 0..2 in place for the next steps.
                    for (int i = entrustList.size() - 1; i >= 0; i--) {
                        if (entrustList.get(i).get("type").equals(lastType)) {
                            entrustList.remove(i);
                        }
                    }
                    // Cards are matched by the "type" in their own map, so a card of another type
                    // stays on screen.
                    for (int i = entrustListView.size() - 1; i >= 0; i--) {
                        if (((MyActiveMessageView)entrustListView.get(i)).activeMessageDataList.map.get("type").equals(lastType)) {
                            ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).removeView((MyActiveMessageView) entrustListView.get(i));
                            entrustListView.remove(i);
                        }
                    }
                    // Refill depends on what survived: two cards only get new badges; one card
                    // with several entries gets the second-newest entry added beneath; no cards
                    // rebuild from the newest down.
                    if (entrustList.size() > 0) {
                        if(entrustListView.size() == 2){
                            amountViewRefresh(entrustListView,entrustList);
                        }else if(entrustListView.size() > 0 && entrustList.size() > 1) {
                            inflaterView(entrustList.get(entrustList.size() - 2), true);
                        }else if(entrustListView.size() == 0 ){
                            // With orders [a, b, c] and no cards, i=1 inserts c and i=2 inserts b
                            // beneath it, then the loop stops at two cards; with only [a], a is
                            // added as a fresh arrival and slides in.
                            for(int i = 1; i <= entrustList.size() && entrustListView.size() != 2; i++){
                                inflaterView(entrustList.get(entrustList.size() - i), entrustList.size() >= 2);
                            }
                        }else{
                            amountViewRefresh(entrustListView,entrustList);
                        }
                    } else {
                        (contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.GONE);
                        // The popup closes only when the other section is empty too.
                        if (entrustList.size() <= 0 && dealList.size() <= 0) {
                            popWindow.dismiss();
                        }
                    }
                }
            } else if (orderSort.equals("DEAL")) {
                // Same removal and refill as the order branch, applied to the fill lists and
                // layout_deal_main.
                lastType = (String) dealList.get(dealList.size() - 1).get("type");
                if (!TextUtils.isEmpty(lastType)) {
                    for (int i = dealList.size() - 1; i >= 0; i--) {
                        if (dealList.get(i).get("type").equals(lastType)) {
                            dealList.remove(i);
                        }
                    }
                    for (int i = dealListView.size() - 1; i >= 0; i--) {
                        if (((MyActiveMessageView)dealListView.get(i)).activeMessageDataList.map.get("type").equals(lastType)) {
                            ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).removeView((MyActiveMessageView) dealListView.get(i));
                            dealListView.remove(i);
                        }
                    }
                    if (dealList.size() > 0) {
                        if(dealListView.size() == 2){
                            amountViewRefresh(dealListView,dealList);
                        }else if(dealListView.size() > 0 && dealList.size() > 1) {
                            inflaterView(dealList.get(dealList.size() - 2), true);
                        }else if(dealListView.size() == 0 ){
                            // Same rebuild as for orders: newest fills first, until two cards
                            // exist or the list runs out.
                            for(int i = 1; i <= dealList.size() && dealListView.size() != 2; i++){
                                inflaterView(dealList.get(dealList.size() - i), dealList.size() >= 2);
                            }
                        }else {
                            amountViewRefresh(dealListView,dealList);
                        }
                    } else {
                        (contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.GONE);
                        // The order section may still hold entries, in which case the popup stays
                        // open.
                        if (entrustList.size() <= 0 && dealList.size() <= 0) {
                            popWindow.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * 佈局的touch事件
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Returns true for every event so the card keeps receiving MOVE and UP for the whole
        // gesture.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Obtained once and reused across gestures.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    //按下時紀錄是哪個等級的訊息
                    orderSort = (String) ((MyActiveMessageView) view).activeMessageDataList.map.get("orderSort");

                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // downMoveX starts at the down position and is moved forward on each MOVE,
                    // while downX and downY stay fixed for the 20 px test.
                    downMoveX = (int) event.getX();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // The card is settled first; a tap moves less than 20 px, below a third of the
                    // screen (360 px at 1080), so the card snaps back before onClickActiveView
                    // runs.
                    scrollByDistanceX(view);
                    if (isClick) {
                        onClickActiveView();
                    }
                    // Reset after every release so one drag does not suppress the next tap.
                    isClick = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    //通过View本身的scrollBy方法移动View
                    view.scrollBy((int) (downMoveX - event.getX()), 0);
                    downMoveX = (int) event.getX();

                    // Once either axis passes 20 px the gesture stops counting as a tap, even if
                    // the finger comes back.
                    if ((Math.abs(downX - event.getX())) > 20 || Math.abs(downY - event.getY()) > 20) {
                        isClick = false;
                    }

                    // Dragging left hides the first card of the section, and dragging back right
                    // shows it again; isViewShow makes each change happen once and needs more than
                    // one card in the list.
                    if (view.getScrollX() > 0 && isViewShow) {
                        //偵測需要被隱藏的view
                        if (orderSort.equals("ORDER")) {
                            if (entrustListView.size() > 1) {
                                ((View) entrustListView.get(0)).setVisibility(View.GONE);
                                isViewShow = false;
                            }
                        } else if (orderSort.equals("DEAL")) {
                            if (dealListView.size() > 1) {
                                ((View) dealListView.get(0)).setVisibility(View.GONE);
                                isViewShow = false;
                            }
                        }
                    } else if (view.getScrollX() < 0 && !isViewShow) {
                        //偵測需要被顯示的view
                        if (orderSort.equals("ORDER")) {
                            if (entrustListView.size() > 1) {
                                ((View) entrustListView.get(0)).setVisibility(View.VISIBLE);
                                isViewShow = true;
                            }
                        } else if (orderSort.equals("DEAL")) {
                            if (dealListView.size() > 1) {
                                ((View) dealListView.get(0)).setVisibility(View.VISIBLE);
                                isViewShow = true;
                            }
                        }
                    }
                    break;
                }
            }
            // Consuming all events also stops them from reaching anything under the card.
            return true;
        }
    };

    /**
     * 根據指定距離左右移動
     *
     * @param itemView
     */
    private void scrollByDistanceX(View itemView) {
        // A third of the width decides the outcome: at 1080 px, a scroll of 360 or more finishes
        // leftward, -360 or less finishes rightward, anything between snaps back.
        if (itemView.getScrollX() >= screenWidth / 3) {
            scrollLeft(itemView);
        } else if (itemView.getScrollX() <= -screenWidth / 3) {
            scrollRight(itemView);
        } else {
            // Snapping back also reveals a first card that was hidden during the drag and marks it
            // shown.
            itemView.scrollTo(0, 0);
            if (!isViewShow) {
                // Any orderSort other than "ORDER" is treated as the fill section here.
                ArrayList listView = "ORDER".equals(orderSort) ? entrustListView : dealListView;
                if (listView.size() > 0) {
                    ((View) listView.get(0)).setVisibility(View.VISIBLE);
                }
                isViewShow = true;
            }
        }
    }

    /**
     * 向左移動動畫 消失
     *
     * @param itemView
     */
    private void scrollLeft(final View itemView) {

        itemView.getScrollX();

        // Animates the card from its current scroll to screenWidth, leaving it off the left edge,
        // over 360 ms before changing any lists.
        ViewWrapper viewWrapper = new ViewWrapper(contentView);
        viewWrapper.setInsideView(itemView);
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(viewWrapper, "X", itemView.getScrollX(), screenWidth);

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A card without a map is animated away but changes nothing.
                if (((MyActiveMessageView) itemView).activeMessageDataList.map != null) {
                    String orderSort = (String) ((MyActiveMessageView) itemView).activeMessageDataList.map.get("orderSort");
                    // A left swipe clears every order, while a left swipe on a fill removes only
                    // the newest fill.
                    if (orderSort.equals("ORDER")) {
                        if (entrustList.size() > 0) {
                            //刪除整個清單
                            entrustList.removeAll(entrustList);
                            entrustListView.removeAll(entrustListView);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).removeAllViews();
                        }
                        if (entrustList.size() <= 0) {
                            (contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.GONE);
                        }

                        // The popup closes only when both sections are empty.
                        if (entrustList.size() <= 0 && dealList.size() <= 0) {
                            popWindow.dismiss();
                        }
                    } else if (orderSort.equals("DEAL")) {
                        if (dealList.size() > 0) {
                            //移除最後一項
                            dealList.remove(dealList.size() - 1);
                            // The newest fill and the last card are dropped from the lists, and
                            // the swiped card is taken out of the layout.
                            dealListView.remove(dealListView.size() - 1);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).removeView(itemView);
                            // The row under the swiped one was hidden by the drag; it is now the top row.
                            if (dealListView.size() > 0) {
                                ((View) dealListView.get(0)).setVisibility(View.VISIBLE);
                            }
                            // Reset so the next drag can hide the first card again.
                            isViewShow = true;
                        }
                        // After removing one fill, the second-newest entry is rebuilt if one exists,
                        // otherwise the one at index 0. Because inflaterView skips a rebuild when
                        // fewer than two entries remain, a single survivor is not re-added.
                        if (dealList.size() > 1) {
                            // Fills [a, b, c] become [a, b], and the refill inserts a card for a
                            // beneath the remaining card.
                            inflaterView(dealList.get(dealList.size() - 2), true);
                        } else if (dealList.size() > 0) {
                            inflaterView(dealList.get(0), true);
                        } else if (dealList.size() <= 0) {
                            (contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.GONE);
                        }
                        // Checked after the refill so a remaining order keeps the popup open.
                        if (entrustList.size() <= 0 && dealList.size() <= 0) {
                            popWindow.dismiss();
                        }
                    }
                }
            }
        });
        objectAnimator.setDuration(360);
        objectAnimator.start();
    }

    /**
     * 向右移動動畫 消失
     *
     * @param itemView
     */
    private void scrollRight(final View itemView) {
        ViewWrapper viewWrapper = new ViewWrapper(contentView);
        viewWrapper.setInsideView(itemView);
        // Animates from the current scroll to -screenWidth, leaving the card off the right edge;
        // unlike a left swipe, it removes a single entry in either section.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(viewWrapper, "X", itemView.getScrollX(), -screenWidth);

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {   //动画结束时监听执行此处

                // The card's own map decides the section here, not the orderSort field.
                if (((MyActiveMessageView) itemView).activeMessageDataList.map != null) {
                    String orderSort = (String) ((MyActiveMessageView) itemView).activeMessageDataList.map.get("orderSort");
                    if (orderSort.equals("ORDER")) {
                        if (entrustList.size() > 0) {
                            //移除最後一項
                            entrustList.remove(entrustList.size() - 1);
                            // The newest order and the last card are dropped, and the swiped card
                            // is taken out of the layout.
                            entrustListView.remove(entrustListView.size() - 1);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).removeView(itemView);
                        }

                        // Orders [a, b, c] become [a, b] and a's card is inserted beneath; with
                        // [a] left, inflaterView builds nothing and only updates the badge to 1.
                        if (entrustList.size() > 1) {
                            inflaterView(entrustList.get(entrustList.size() - 2), true);
                        } else if (entrustList.size() > 0) {
                            inflaterView(entrustList.get(0), true);
                        } else if (entrustList.size() <= 0) {
                            (contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.GONE);
                        }

                        // The popup closes only once both sections are empty.
                        if (entrustList.size() <= 0 && dealList.size() <= 0) {
                            popWindow.dismiss();
                        }
                    } else if (orderSort.equals("DEAL")) {
                        if (dealList.size() > 0) {
                            //移除最後一項
                            dealList.remove(dealList.size() - 1);
                            // Same single-entry removal for fills: the newest map, the last card
                            // and the swiped card.
                            dealListView.remove(dealListView.size() - 1);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).removeView(itemView);
                        }

                        // Same refill rule as for orders, on the fill lists.
                        if (dealList.size() > 1) {
                            inflaterView(dealList.get(dealList.size() - 2), true);
                        } else if (dealList.size() > 0) {
                            inflaterView(dealList.get(0), true);
                        } else if (dealList.size() <= 0) {
                            (contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.GONE);
                        }
                        // Checked after the refill so either section can keep the popup open.
                        if (entrustList.size() <= 0 && dealList.size() <= 0) {
                            popWindow.dismiss();
                        }
                    }
                }
            }
        });
        objectAnimator.setDuration(360);
        objectAnimator.start();
    }


    //點擊刪除委託
    private View.OnClickListener entrust_Del_Listener = new View.OnClickListener() {

        // The delete button clears every order after a 360 ms slide to the left.
        @Override
        public void onClick(View arg0) {
            //訊息多於一則時先隱藏第一個view
            if (entrustListView.size() > 1) {
                ((View) entrustListView.get(0)).setVisibility(View.GONE);
                // Marks the first card hidden so a later snap-back reveals it again.
                isViewShow = false;
            }

            // The card animated out is the last one in the view list, which is the one drawn on
            // top.
            final MyActiveMessageView message = (MyActiveMessageView) entrustListView.get(entrustListView.size() - 1);

            ViewWrapper viewWrapper = new ViewWrapper(contentView);
            viewWrapper.setInsideView(message);
            // Slides from the card's current scroll to screenWidth, the same exit as a left swipe.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(viewWrapper, "X", message.getScrollX(), screenWidth);

            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The lists change only when the animation ends, and only if the card carries
                    // a map.
                    if (message.activeMessageDataList.map != null) {
                        if (entrustList.size() > 0) {
                            //刪除整個清單
                            entrustList.removeAll(entrustList);
                            entrustListView.removeAll(entrustListView);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_entrust_main)).removeAllViews();
                        }
                        // Hides the now empty order section.
                        if (entrustList.size() <= 0) {
                            (contentView.findViewById(R.id.layout_entrust_main)).setVisibility(View.GONE);
                        }

                        // The popup stays open while fills remain.
                        if (entrustList.size() <= 0 && dealList.size() <= 0) {
                            popWindow.dismiss();
                        }
                    }
                }
            });
            // Same duration as the swipe animations, so both exits look alike.
            objectAnimator.setDuration(360);
            objectAnimator.start();
        }
    };

    //點擊刪除成交
    private View.OnClickListener deal_Del_Listener = new View.OnClickListener() {

        // The delete button on a fill card clears every fill, while a left swipe on a fill removes
        // only one.
        @Override
        public void onClick(View arg0) {
            //訊息多於一則時先隱藏第一個view
            if (dealListView.size() > 1) {
                ((View) dealListView.get(0)).setVisibility(View.GONE);
                // Marks the first card hidden so a later snap-back reveals it again.
                isViewShow = false;
            }
            // The card animated out is the last one in the fill view list, the one drawn on top.
            final MyActiveMessageView message = (MyActiveMessageView) dealListView.get(dealListView.size() - 1);

            ViewWrapper viewWrapper = new ViewWrapper(contentView);
            viewWrapper.setInsideView(message);
            // Same leftward exit to screenWidth as the order delete button.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(viewWrapper, "X", message.getScrollX(), screenWidth);

            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Nothing changes when the card has no map.
                    if (message.activeMessageDataList.map != null) {
                        if (dealList.size() > 0) {
                            //刪除整個清單
                            dealList.removeAll(dealList);
                            dealListView.removeAll(dealListView);
                            ((RelativeLayout) contentView.findViewById(R.id.layout_deal_main)).removeAllViews();
                        }

                        // Hides the now empty fill section.
                        if (dealList.size() <= 0) {
                            (contentView.findViewById(R.id.layout_deal_main)).setVisibility(View.GONE);
                        }
                        // The popup stays open while orders remain.
                        if (entrustList.size() <= 0 && dealList.size() <= 0) {
                            popWindow.dismiss();
                        }
                    }
                }
            });
            // The lists change only after these 360 ms, when the listener above runs.
            objectAnimator.setDuration(360);
            objectAnimator.start();
        }
    };
}
