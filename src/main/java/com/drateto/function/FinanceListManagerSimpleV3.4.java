package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

public class FinanceListManagerSimpleV3 extends BaseFragment {
    private LinearLayout header;
    private TextView titleName, titleDescription;
    private FinanceDataLayout titleRight;
    private FinanceListExpanableListView expandableListView;
    private MultipleOrientationSlidingDrawer mCurrentDrawer;
    private CustomAdapter dataAdapter;
    private ImageView descriptionArrow;
    private ImageView nameArrow;
    private boolean isRefreshing;
    View layout_2;
    private int mColumnWidth;
    private boolean isTouchName;
    private ScrollerCompat scrollerCompatLeftMenu;
    private boolean enablePullDown;
    private int MAX_PULL_DOWN_DISTANCE;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE;
    private int scrollYPos;
    private int scrollYTop;
    private boolean mFisShowDrawer;
    private int whichRowSelected;
    private int whichDrawerSelected;
    private boolean mIsStockDetailclick;
    Handler handler;

    private void initScroller() {

        if (scrollerCompatLeftMenu == null)
            scrollerCompatLeftMenu = ScrollerCompat.create(activity);

        FinanceRowLayout layout = layout_2.findViewById(R.id.finance_list_manager_main_title);
        layout.setScroller(scrollerCompatLeftMenu);
        layout.setIsV3Version(true);
        layout.setIsTitle(true);
        layout.setHeight();
        LinearLayout.LayoutParams paramsColumnName = (LinearLayout.LayoutParams) layout_2.findViewById(R.id.title_column_name_layout).getLayoutParams();
        paramsColumnName.width = mColumnWidth;
        paramsColumnName.height = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.title_height));

        descriptionArrow = layout_2.findViewById(R.id.title_column_description_arrow);
        descriptionArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams paramsDescriptionArrow = (RelativeLayout.LayoutParams) descriptionArrow.getLayoutParams();
        paramsDescriptionArrow.height = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        paramsDescriptionArrow.width = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        titleDescription = layout_2.findViewById(R.id.title_column_description);
        titleDescription.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switchToListColumnEdit();
                return true;
            }
        });
        titleDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTouchName = !isTouchName;
                if (isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    nameArrow.setVisibility(View.GONE);

                    // Showing the description column: the scroller runs from three quarters of the
                    // screen width back to 0 over 1500 ms. On a 1080 px wide screen it starts at
                    // 810 and moves by -810.
                    scrollerCompatLeftMenu.startScroll((int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, -(int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    nameArrow.setVisibility(View.VISIBLE);

                    // Showing the name column: the scroller runs the other way, from 0 to three
                    // quarters of the screen width (810 on a 1080 px screen), over the same 1500
                    // ms.
                    scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                }

                // From SDK 17 on, invalidateViews redraws every visible row. Below that, each
                // visible row's inner layout is invalidated one by one.
                if (PhoneInfo.sdkVersionCode >= 17)
                    expandableListView.invalidateViews();
                else {
                    // The loop starts at the first visible adapter position but indexes getChildAt
                    // and stops at getChildCount, so this invalidates only the children whose
                    // index is at least that position.
                    int firstPosForUpdate = expandableListView.getFirstVisiblePosition();
                    for (int i = firstPosForUpdate; i < expandableListView.getChildCount(); i++) {
                        ((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }
        });
        nameArrow = layout_2.findViewById(R.id.title_column_name_arrow);
        titleName = layout_2.findViewById(R.id.title_column_name);
        nameArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams paramsNameArrow = (RelativeLayout.LayoutParams) nameArrow.getLayoutParams();
        paramsNameArrow.width = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        paramsNameArrow.height = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        titleName.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                switchToListColumnEdit();
                return true;
            }
        });
        titleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTouchName = !isTouchName;
                if (isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    nameArrow.setVisibility(View.GONE);

                    scrollerCompatLeftMenu.startScroll((int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, -(int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    nameArrow.setVisibility(View.VISIBLE);

                    scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                }
                if (PhoneInfo.sdkVersionCode >= 17)
                    expandableListView.invalidateViews();
                else {
                    int firstPosForUpdate = expandableListView.getFirstVisiblePosition();
                    for (int i = firstPosForUpdate; i < expandableListView.getChildCount(); i++) {
                        ((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }
        });

        // The arrows are synced to the isTouchName value the fragment already holds, so a rebuilt
        // header matches the column that is currently shown.
        if (isTouchName) {
            descriptionArrow.setVisibility(View.VISIBLE);
            nameArrow.setVisibility(View.GONE);
        } else {
            descriptionArrow.setVisibility(View.GONE);
            nameArrow.setVisibility(View.VISIBLE);
        }

        titleRight = layout_2.findViewById(R.id.title_column_data);
        // The data column spans three column widths. onTouchDown uses the same mColumnWidth * 3
        // boundary to decide whether a press counts as a stock detail click.
        titleRight.getLayoutParams().width = mColumnWidth * 3;
        titleRight.setIsTitle(true);
        titleRight.setHeight();

        expandableListView = layout_2.findViewById(R.id.expanablelistview);
        // The list view takes the pull-down header's own layout params, so changes to the header's
        // height and margin made during a pull reach the view it shows.
        expandableListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) header.getLayoutParams());
        expandableListView.setColumnNameWidth(mColumnWidth);
        expandableListView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
            @Override
            public void onSliding(int value) {
                // Only a negative slide value marks a drawer as pending. onTouchUp then opens it
                // and clears the flag.
                if (value < 0) {
                    mFisShowDrawer = true;
                }
            }

            @Override
            public void onFling(int scrollX, int scrollY, int velocityX, int velocityY, int clampedX, int maxX, int clampedY, int maxY, int deltaX, int deltaY) {

            }

            @Override
            public void onCloseLeftMenu() {
                // Closing the menu always ends with the name column shown, whatever isTouchName
                // held before. The flag is flipped here, not forced to one value, so it must
                // already be true when this is called, or the flag and the arrows end up out of
                // step.
                isTouchName = !isTouchName;

                descriptionArrow.setVisibility(View.GONE);
                nameArrow.setVisibility(View.VISIBLE);

                scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);

                if (PhoneInfo.sdkVersionCode >= 17)
                    expandableListView.invalidateViews();
            }

            @Override
            public void onOpenLeftMenu() {
                // This repeats the title click toggle. Each call flips the column, so a duplicate
                // call undoes the first one.
                isTouchName = !isTouchName;

                if (isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    nameArrow.setVisibility(View.GONE);

                    scrollerCompatLeftMenu.startScroll((int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, -(int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    nameArrow.setVisibility(View.VISIBLE);

                    scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                }
                if (PhoneInfo.sdkVersionCode >= 17)
                    expandableListView.invalidateViews();
                else {
                    int firstPosForUpdate = expandableListView.getFirstVisiblePosition();
                    for (int i = firstPosForUpdate; i < expandableListView.getChildCount(); i++) {
                        ((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }

            @Override
            public void onCloseHeader() {
                handler.sendEmptyMessage(8);
            }

            @Override
            public void onRefreshing(int HeightOfHeader, String text) {
                // This flag makes onPulling ignore further drags until the next touch down clears
                // it. Message 7 is posted 3000 ms later.
                isRefreshing = true;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();

                lp.height = HeightOfHeader;
                lp.bottomMargin = HeightOfHeader;

                ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(ProgressBar.VISIBLE);
                ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);

                handler.sendEmptyMessageDelayed(7, 3000L);
            }

            @Override
            public void onPulling(int Y, String text) {
                if (isRefreshing) return;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();

                // the header height follows its bottom margin while pulling
                lp.height = lp.bottomMargin + -Y;
                lp.bottomMargin += -Y;

                setRefreshStatus(text);

                // The header is clamped to the range 0..MAX_PULL_DOWN_DISTANCE. A margin of zero
                // or less collapses it completely.
                if (lp.bottomMargin > MAX_PULL_DOWN_DISTANCE) {
                    lp.height = MAX_PULL_DOWN_DISTANCE;
                    lp.bottomMargin = MAX_PULL_DOWN_DISTANCE;
                } else if (lp.bottomMargin <= 0) {
                    lp.height = 0;
                    lp.bottomMargin = 0;
                }
            }

            private void setRefreshStatus(String text) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
                // Above the release threshold, the header shows the release text. At zero or less,
                // the header is hidden and its text is cleared. In between, the header shows the
                // pulling text. The progress bar stays hidden in all three cases, because only
                // onRefreshing shows it.
                if (lp.bottomMargin > PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE) {
                    header.setVisibility(LinearLayout.VISIBLE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(ProgressBar.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
                } else if (lp.bottomMargin <= 0) {
                    header.setVisibility(LinearLayout.GONE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(ProgressBar.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText("");
                } else {
                    header.setVisibility(LinearLayout.VISIBLE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(ProgressBar.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                // A negative row index means no row is selected, so nothing opens and
                // mFisShowDrawer is left as it is for a later touch up.
                if (whichRowSelected < 0)
                    return;
                if (mFisShowDrawer) {
                    MultipleOrientationSlidingDrawer view = null;
                    if (expandableListView != null) {

                        // The row is found by a view id equal to the group position, so this
                        // depends on each row view's id being set to its group index.
                        View viewGroup = expandableListView.findViewById(whichRowSelected);
                        if (viewGroup != null) {
                            View view2 = ((RelativeLayout) viewGroup).findViewById(R.id.finance_drawer);
                            if (view2 != null) {
                                view = (MultipleOrientationSlidingDrawer) view2;
                            }
                        }
                    }
                    if (view != null) {
                        // Rows whose STKItem carries an error never open a drawer. The flag is
                        // still cleared below, so the slide is dropped.
                        if (((STKItem) dataAdapter.getGroup(whichRowSelected)).error == null) {
                            mCurrentDrawer = view;
                            whichDrawerSelected = whichRowSelected;
                            if (mCurrentDrawer.isOpened() == false) {
                                mCurrentDrawer.animateOpen();
                            }
                            // Touch is unlocked whether or not the drawer was already open.
                            expandableListView.setUnlockTouch(true);
                        }
                    }
                    mFisShowDrawer = false;
                }
            }

            @Override
            public void onTouchDown(float x, float y) {
                // A press inside the first three column widths counts as a stock detail click. It
                // also ends the refresh state, so later pulls move the header again.
                if (x < mColumnWidth * 3)
                    mIsStockDetailclick = true;
                else
                    mIsStockDetailclick = false;
                isRefreshing = false;
                titleRight.invalidate();
                for (int i = 0; i < expandableListView.getChildCount(); i++) {
                    // Not every row has right_data2, for example expanded child rows, so this
                    // checks for null before invalidating.
                    if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.right_data2) != null) {
                        ((RelativeLayout) expandableListView.getChildAt(i)).
                                findViewById(R.id.right_data2).invalidate();
                    }
                }
                expandableListView.setIsTouchName(isTouchName);
            }
        });
        expandableListView.setMaxPullDownDistance(MAX_PULL_DOWN_DISTANCE);
        expandableListView.setPullDownEnable(enablePullDown);
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible position is saved only once scrolling has stopped. The top
                // offset is saved on every state change, and is 0 when the list has no children.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollYPos = expandableListView.getFirstVisiblePosition();
                }
                if (expandableListView != null) {
                    View v = expandableListView.getChildAt(0);
                    scrollYTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setOnGroupExpandListener(null);
        expandableListView.setDivider(null);
        // Message 10 is posted only after the list and all of its listeners are set up.
        handler.sendEmptyMessage(10);

    }

    private void jumpToAlertSetting(STKItem selectedStkItem) {
        Bundle configBundle = new Bundle();
        // The alert screen is reached through the function callback. It needs the "EventManager"
        // type and the "AlertNotification" event, with the stock under "stkItem" inside the
        // "Config" bundle.
        configBundle.putString("FunctionType", "EventManager");
        configBundle.putString("FunctionEvent", "AlertNotification");

        Bundle data = new Bundle();
        data.putParcelable("stkItem", selectedStkItem);
        configBundle.putBundle("Config", data);

        functionCallback.doFunctionEvent(configBundle);
    }
}
