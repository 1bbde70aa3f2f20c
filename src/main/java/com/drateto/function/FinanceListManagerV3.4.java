package com.drateto.function;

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
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

public class FinanceListManagerV3 extends BaseFragment implements ICloudGroupAssistant{

    private FinanceListExpanableListView expandableListView;
    private CustomAdapter dataAdapter;
    private View layout_2;

    private TextView titleName, titleDescription;
    private ImageView nameArrow, descriptionArrow;
    private MultipleOrientationSlidingDrawer mCurrentDrawer;
    private int whichRowSelected, whichDrawerSelected;
    private boolean isTouchName = false;

    private ScrollerCompat scrollerCompatLeftMenu;
    private ScrollerCompat scrollerCompat;

    private int scrollerMaxColumn;

    private boolean mFisShowDrawer = false;
    private boolean isScrollTo = false;
    private int scrollXPos, scrollYPos, scrollYTop;

    private FinanceDataLayout titleRight;
    private int mColumnWidth ;

    private LinearLayout header;
    private boolean isRefreshing;
    private int MAX_PULL_DOWN_DISTANCE ;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE ;
    private boolean enablePullDown;

    private Handler handler;


    private void initScroller(){
        // Scrollers are made once and kept, so running setup again does not drop a running scroll.
        if (scrollerCompat==null)
            scrollerCompat = ScrollerCompat.create(this.activity);
        ((FinanceDataLayout)layout_2.findViewById(R.id.title_column_data)).setScroller(scrollerCompat);

        if (scrollerCompatLeftMenu==null)
            scrollerCompatLeftMenu = ScrollerCompat.create(this.activity);
        // The title row uses the left menu scroller, so it slides in step with the name column.
        FinanceRowLayout layout_1 = (FinanceRowLayout)layout_2.findViewById(R.id.finance_list_manager_main_title);
        layout_1.setScroller(scrollerCompatLeftMenu);
        layout_1.setIsV3Version(true);
        layout_1.setIsTitle(true);
        layout_1.setHeight();

        RelativeLayout.LayoutParams params;


        View titleName_rl = layout_2.findViewById(R.id.title_column_name_layout);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) titleName_rl.getLayoutParams();
        param.width = mColumnWidth;

        descriptionArrow = ((ImageView)layout_2.findViewById(R.id.title_column_description_arrow));
        descriptionArrow.setVisibility(ImageView.VISIBLE);
        params = (RelativeLayout.LayoutParams)descriptionArrow.getLayoutParams();
        params.width = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        params.height = (int)UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;

        titleDescription = ((TextView)layout_2.findViewById(R.id.title_column_description));
        titleDescription.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                switchToListColumnEdit();
                return true;
            }
        });
        titleDescription.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // slide the name column in or out
                isTouchName = !isTouchName;
                if(isTouchName)
                {
                    descriptionArrow.setVisibility(ImageView.VISIBLE);
                    nameArrow.setVisibility(ImageView.GONE);
                    // Going to touched, the name column slides from 3/4 of screen width back to 0
                    // over 1.5 s; otherwise it slides from 0 out to 3/4 width. On a 1080 px screen
                    // that is 810 px.
                    scrollerCompatLeftMenu.startScroll(
                            (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, -(int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }else{
                    descriptionArrow.setVisibility(ImageView.GONE);
                    nameArrow.setVisibility(ImageView.VISIBLE);
                    scrollerCompatLeftMenu.startScroll(
                            0, 0, (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }
                // invalidate the view so it will refresh and call
                //                    computeScroll which in turn will
                // get the updated scroller position.
                if (PhoneInfo.sdkVersionCode>=17){
                    expandableListView.invalidateViews();
                }else{
                    for (int indexView = 0;indexView
                            < expandableListView.getChildCount();indexView++){
                        ((RelativeLayout)expandableListView.getChildAt(indexView)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }});

        nameArrow = ((ImageView)layout_2.findViewById(R.id.title_column_name_arrow));
        titleName = ((TextView)layout_2.findViewById(R.id.title_column_name));
        nameArrow.setVisibility(ImageView.VISIBLE);
        params = (RelativeLayout.LayoutParams)nameArrow.getLayoutParams();
        params.width = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        params.height = (int)UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;

        titleName.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                switchToListColumnEdit();
                return true;
            }
        });
        // Same toggle as the description title, so tapping either title flips the same state.
        titleName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // slide the name column in or out
                isTouchName = !isTouchName;
                if(isTouchName)
                {
                    descriptionArrow.setVisibility(ImageView.VISIBLE);
                    nameArrow.setVisibility(ImageView.GONE);
                    scrollerCompatLeftMenu.startScroll(
                            (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, -(int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }else{
                    descriptionArrow.setVisibility(ImageView.GONE);
                    nameArrow.setVisibility(ImageView.VISIBLE);
                    scrollerCompatLeftMenu.startScroll(
                            0, 0, (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }
                // invalidate the view so it will refresh and call
                //                    computeScroll which in turn will
                // get the updated scroller position.
                if (PhoneInfo.sdkVersionCode>=17){
                    expandableListView.invalidateViews();
                }else{
                    for (int indexView = 0;indexView
                            < expandableListView.getChildCount();indexView++){
                        ((RelativeLayout)expandableListView.getChildAt(indexView)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }});
        // The arrows are set from the kept isTouchName, so after re-setup they match the column's
        // position.
        if(isTouchName)
        {
            descriptionArrow.setVisibility(ImageView.VISIBLE);
            nameArrow.setVisibility(ImageView.GONE);
        }else{
            descriptionArrow.setVisibility(ImageView.GONE);
            nameArrow.setVisibility(ImageView.VISIBLE);
        }
        titleRight = ((FinanceDataLayout)layout_2.findViewById(R.id.title_column_data));
        // The data title spans three column widths.
        titleRight.getLayoutParams().width = mColumnWidth * 3;
        titleRight.setIsTitle(true);
        titleRight.setHeight();

        expandableListView = (FinanceListExpanableListView)layout_2.findViewById(R.id.expanablelistview);
        // The list gets the header's own LayoutParams, so size changes made here and in the list
        // act on the same object.
        expandableListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams)header.getLayoutParams());
        expandableListView.setColumnNameWidth(mColumnWidth);
        expandableListView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {

            public void onSliding(int l) {
                // At the left edge with a rightward drag, every visible row and the title are
                // pinned to 0 instead of scrolled further; a drag that starts with scrollXPos
                // already 0 marks the drawer to open on touch-up.
                if (titleRight.getScrollX() <= 0 && l < 0) {
                    if(scrollXPos == 0){
                        mFisShowDrawer = true;
                    }
                    for (int indexView = 0; indexView < expandableListView
                            .getChildCount(); indexView++) {
                        // Rows without right_data2 are skipped; only rows that hold it get
                        // scrolled.
                        if((((RelativeLayout) expandableListView.getChildAt(indexView)).findViewById(R.id.right_data2)) != null )
                        ((RelativeLayout) expandableListView.getChildAt(indexView))
                                .findViewById(R.id.right_data2).scrollTo(0,0);
                    }
                    titleRight.scrollTo(0,0);
                    scrollXPos = 0;
                    isScrollTo = true;
                }else{
                    // Past the right limit, scrollerMaxColumn*mColumnWidth, a further leftward
                    // drag pins rows and title there. With 3 hidden columns of 120 px the limit is
                    // 360.
                    if(titleRight.getScrollX() > scrollerMaxColumn*mColumnWidth && l > 0){
                        for (int indexView = 0; indexView < expandableListView
                                .getChildCount(); indexView++) {
                            if((((RelativeLayout) expandableListView.getChildAt(indexView)).findViewById(R.id.right_data2)) != null )
                                ((RelativeLayout) expandableListView.getChildAt(indexView))
                                        .findViewById(R.id.right_data2).scrollTo(scrollerMaxColumn*mColumnWidth,0);
                        }
                        titleRight.scrollTo(scrollerMaxColumn*mColumnWidth, 0);
                        scrollXPos = scrollerMaxColumn*mColumnWidth;
                        isScrollTo = true;
                    }else{
                        // Inside the limits, the title and each row's right_data2 scroll by the
                        // same l so the columns stay lined up; scrollXPos tracks the sum.
                        for (int indexView = 0; indexView < expandableListView
                                .getChildCount(); indexView++) {
                            if((((RelativeLayout) expandableListView.getChildAt(indexView)).findViewById(R.id.right_data2)) != null )
                                ((RelativeLayout) expandableListView.getChildAt(indexView))
                                        .findViewById(R.id.right_data2).scrollBy(l,0);
                        }
                        titleRight.scrollBy(l,0);
                        scrollXPos += l;
                        isScrollTo = false;
                    }
                }
            }//onSliding

            public void onFling(int arg0, int arg1, int arg2, int arg3, int arg4,
                                int arg5, int arg6, int arg7, int arg8, int arg9) {
                // The fling starts from the title's current scroll and its max X is capped at the
                // last column offset, so a fling cannot run past the same limit the drag uses.
                scrollerCompat.fling(
                        titleRight.getScrollX(),
                        arg1,
                        arg2,
                        arg3,
                        arg4 ,
                        scrollerMaxColumn * mColumnWidth,
                        arg6,
                        arg7,
                        arg8, arg9);
                titleRight.invalidate();
                for (int indexView = 0; indexView < expandableListView
                        .getChildCount(); indexView++) {
                    if((((RelativeLayout) expandableListView.getChildAt(indexView)).findViewById(R.id.right_data2)) != null )
                    ((RelativeLayout) expandableListView.getChildAt(indexView))
                            .findViewById(R.id.right_data2).invalidate();
                }
                // scrollXPos takes the fling's end point right away, before the animation
                // finishes.
                scrollXPos =  scrollerCompat.getFinalX();
            }//onFling

            public void onCloseHeader() {
                handler.sendEmptyMessage(8);
            }

            public void onTouchDown(float X, float Y) {
                // A new touch clears the refreshing flag so onPulling can resize the header again.
                isRefreshing = false;
                // Stopping the fling here freezes the columns where the finger lands.
                scrollerCompat.abortAnimation();
                titleRight.invalidate();

                expandableListView.setIsTouchName(isTouchName);

                for (int indexView = 0; indexView < expandableListView
                        .getChildCount(); indexView++) {
                    if((((RelativeLayout) expandableListView.getChildAt(indexView)).findViewById(R.id.right_data2)) != null )
                    ((RelativeLayout) expandableListView.getChildAt(indexView))
                            .findViewById(R.id.right_data2).invalidate();
                }
            }//onTouchDown

            public void onTouchUp(float X, float Y) {
                // A negative whichRowSelected means no row is chosen, so no drawer is opened.
                if(whichRowSelected < 0)
                    return;
                if(mFisShowDrawer){
                    if(expandableListView != null){
                        if (((RelativeLayout)expandableListView.findViewById(whichRowSelected)).findViewById(R.id.finance_drawer) != null) {
                            STKItem stkItem = (STKItem)dataAdapter.getGroup(whichRowSelected);
                            // Rows whose STKItem carries an error never get their drawer opened.
                            if(stkItem.error == null) {
                                mCurrentDrawer = (MultipleOrientationSlidingDrawer)((RelativeLayout)expandableListView.findViewById(
                                        whichRowSelected)).findViewById(R.id.finance_drawer);

                                whichDrawerSelected = whichRowSelected;
                                if(mCurrentDrawer.isOpened() == false) {
                                    mCurrentDrawer.animateOpen();
                                }
                                // Touch is unlocked only once a drawer has been opened.
                                expandableListView.setUnlockTouch(true);
                            }
                        }
                    }
                    // The drawer flag is cleared after every touch-up, so each open needs a new
                    // edge drag.
                    mFisShowDrawer = false;
                }//if(mFisShowDrawer)
            }//onTouchUp

            public void onPulling(int pullDownDistance, String status) {
                // While a refresh is showing, pulling does not change the header.
                if(isRefreshing){
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)header.getLayoutParams();
                // pullDownDistance is negative when pulling down, so subtracting it grows the
                // header; height and bottomMargin move together.
                params.height = params.bottomMargin + -pullDownDistance;
                params.bottomMargin = params.bottomMargin + -pullDownDistance;
                // The status is set before clamping, so it reads the unclamped margin.
                setRefreshStatus(status);
                // The header is clamped to 0..MAX_PULL_DOWN_DISTANCE. For a max of 200, a margin
                // of 250 becomes 200 and -10 becomes 0.
                if(params.bottomMargin > MAX_PULL_DOWN_DISTANCE){
                    params.height = MAX_PULL_DOWN_DISTANCE;
                    params.bottomMargin = MAX_PULL_DOWN_DISTANCE;
                }else if(params.bottomMargin <= 0){
                    params.height = 0;
                    params.bottomMargin = 0;
                }
            }

            private void setRefreshStatus(String text) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)header.getLayoutParams();
                // The first and last branches show the same thing; only a margin of 0 or less
                // hides the header and clears its text.
                if(params.bottomMargin > PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE){
                    header.setVisibility(View.VISIBLE);
                    ((ProgressBar)header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView)header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
                }else if(params.bottomMargin <= 0){
                    header.setVisibility(View.GONE);
                    ((ProgressBar)header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView)header.findViewById(R.id.finance_list_maamger_header_text)).setText("");
                }else{
                    header.setVisibility(View.VISIBLE);
                    ((ProgressBar)header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView)header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
                }
            }

            public void onRefreshing(int heightToRefresh, String status) {
                isRefreshing  = true;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)header.getLayoutParams();
                params.height = heightToRefresh;
                params.bottomMargin =heightToRefresh;
                ((ProgressBar)header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.VISIBLE);
                ((TextView)header.findViewById(R.id.finance_list_maamger_header_text)).setText(status);
                // Message 7 is sent 3 s after a refresh starts.
                handler.sendEmptyMessageDelayed(7,3000);
            }

            public void onOpenLeftMenu() {
                // slide the name column in or out
                isTouchName = !isTouchName;
                if(isTouchName)
                {
                    descriptionArrow.setVisibility(ImageView.VISIBLE);
                    nameArrow.setVisibility(ImageView.GONE);
                    scrollerCompatLeftMenu.startScroll(
                            (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, -(int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }else{
                    descriptionArrow.setVisibility(ImageView.GONE);
                    nameArrow.setVisibility(ImageView.VISIBLE);
                    scrollerCompatLeftMenu.startScroll(
                            0, 0, (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }

                // invalidate the view so it will refresh and call
                //                    computeScroll which in turn will
                // get the updated scroller position.
                if (PhoneInfo.sdkVersionCode>=17){
                    expandableListView.invalidateViews();
                }else{
                    for (int indexView = 0;indexView
                            < expandableListView.getChildCount();indexView++){
                        ((RelativeLayout)expandableListView.getChildAt(indexView)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }

            public void onCloseLeftMenu() {
                // Closing flips the flag and always slides out, whatever the flag was. Below API
                // 17 no invalidate is done here.
                isTouchName = !isTouchName;
                descriptionArrow.setVisibility(ImageView.GONE);
                nameArrow.setVisibility(ImageView.VISIBLE);
                scrollerCompatLeftMenu.startScroll(
                        0, 0, (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                // invalidate the view so it will refresh and call
                //                    computeScroll which in turn will
                // get the updated scroller position.
                if (PhoneInfo.sdkVersionCode>=17){
                    expandableListView.invalidateViews();
                }
            }
        });


        expandableListView.setMaxPullDownDistance(MAX_PULL_DOWN_DISTANCE);
        expandableListView.setPullDownEnable(enablePullDown);

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible position is saved only when scrolling stops; the top offset is
                // saved on every state change.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    scrollYPos = expandableListView.getFirstVisiblePosition();
                }

                if(expandableListView == null) {
                    return;
                }

                View v = expandableListView.getChildAt(0);
                // With no children the top offset falls back to 0.
                scrollYTop = (v == null) ? 0 : v.getTop();
            }

            public void onScroll(AbsListView v, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);

        // No listener reacts when a group expands.
        expandableListView.setOnGroupExpandListener(null);

        // Message 10 is sent once setup is done.
        handler.sendEmptyMessage(10);

    }


}
