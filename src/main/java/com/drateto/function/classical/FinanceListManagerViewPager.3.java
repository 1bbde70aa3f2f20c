package com.drateto.function.classical;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import java.util.ArrayList;

public class FinanceListManagerViewPager extends BaseFragment
    implements ClassicalFinanceInterface, ITradeNotification
{
    protected String[] columnKeys;
    protected ArrayList<STKItem> queryResultList;
    protected ArrayList<STKItem> allItemList;
    protected int columnWidth;
    protected int scrollDistance;
    protected ArrayList<View> pageViews;
    protected float screenWidth;
    DratetoDialog alertDialog;
    protected float textSize;
    protected float subTextSize;
    protected float descriptionTextSize;
    String gid;
    private Bundle mCustomItemData;
    private Bundle mPosition;
    private String[] mPositionList;
    private PublishTelegram.MarketName marketName;
    private String marketType;
    String myStocks;
    private String[] originalPositionList;
    private View rightDnBtn;
    private View rightUpBtn;
    private View title;
    private ArrayList<CustomAdapter> viewsAdapter;
    protected boolean errorTextHidden;
    protected boolean isPullDownEnabled;
    protected int firstVisibleGroup;
    protected int firstVisibleChild;
    protected boolean hasReceivedData;
    protected int pendingCount;
    private boolean isOrignal;
    private boolean useCrossExchange;
    private boolean comeFromeInternational;
    private boolean onStockDescriptionTagSetting;
    private int total;
    private int count;
    private int totalPage;
    private int len;
    private int startIndex;
    private String registerMarket;
    protected int currentPage;
    protected Handler mainHandler;
    private ICallback queryTW;
    protected IObserver marketObserver;

    private class ViewDataHolder
    {
        TextView descriptionView;
        DratetoTextView codeView;
        LinearLayout beforeMatchLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView backgroundText;
        DratetoTextView changeNameView;
        TextView nameSubView1;
        TextView extraView;
        ImageView arrowIcon;
        ImageView productStateImage1;
        ImageView badgeIcon;
        FinanceTextView financeText;
        TextView delayBubbleView;
        TextView amountView;
    }

    private int compareDouble(String s1, String s2, boolean isPositive, int typeFlag)
    {
        try
        {
            Double obj1;
            Double obj2;
            try
            {
                obj1 = Double.parseDouble(s1);
            }
            catch (Exception e)
            {
                obj1 = 0.0;
            }

            try
            {
                obj2 = Double.parseDouble(s2);
            }
            catch (Exception e)
            {
                obj2 = 0.0;
            }

            if (typeFlag == 1)
            {
                obj1 = obj1 / 1000;
            }

            if (typeFlag == 2)
            {
                obj2 = obj2 / 1000;
            }

            if (typeFlag == 3)
            {
                obj1 = obj1 / 1000;
                obj2 = obj2 / 1000;
            }

            if (isPositive)
            {
                return obj1.compareTo(obj2);
            }
            else
            {
                return obj2.compareTo(obj1);
            }
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    private String getStr()
    {
        String s = "";
        for (int i = 0; i < mPositionList.length; i++)
        {
            s += mPositionList[i];
            if (i != mPositionList.length - 1)
            {
                s += ",";
            }
        }
        return s;
    }

    private void handleQueryData(int index, STKItem stkItem, int position)
    {
        try
        {
            // Position of this group's header row in the flattened list, so it can be tested
            // against the visible window and mapped to a child view index.
            int gPos = ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(index));

            // Sound flags are only re-read from TTS storage when the sound setting has changed;
            // otherwise the incoming item keeps whatever soundOn it arrived with.
            if (CommonInfo.isSoundSettingChanged)
            {
                if (TTSManager.isExistItem(mContext, gid, stkItem.code))
                {
                    stkItem.soundOn = true;
                }
            }

            // Merges the fresh quote into the stored item for this code, so the rows below read
            // the merged item from mCustomItemData rather than the raw stkItem.
            STKItemUtility.updateItem((STKItem) mCustomItemData.getParcelable(mPositionList[index]), stkItem);

            // Only refresh rows that are currently visible
            if (gPos >= ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getFirstVisiblePosition()
                    && gPos < ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getFirstVisiblePosition()
                    + ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getChildCount())
            {
                // Converts the flat position to an index among the list's current child views,
                // e.g. gPos 12 with first visible 10 gives child 2.
                int vGpos = gPos - ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getFirstVisiblePosition();
                ViewDataHolder holder = (ViewDataHolder) ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getChildAt(vGpos).getTag();
                STKItem item = (STKItem) mCustomItemData.getParcelable(mPositionList[index]);

                // Recycled row views can be rebound to another group; each view's tag holds the
                // group index it was last bound to, and a mismatch means this row now shows a
                // different item and must not be overwritten.
                if ((Integer) holder.descriptionView.getTag() == index)
                {
                    String productStatus = item.productStatus;
                    if (productStatus != null)
                    {
                        // An unparsable status is treated as 0, so no description text is set for
                        // it.
                        long result;
                        try
                        {
                            result = Long.parseLong(productStatus);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            result = 0;
                        }

                        // Bit 128 selects one of two sell labels depending on bit 512; bit 8 is
                        // only checked when bit 128 is clear. For example status 640 (128+512)
                        // shows CAN_REALTIME_SELL, and status 136 (128+8) shows CAN_FIRST_SELL,
                        // not DELAY_CLOSE.
                        if ((result & 128) > 0)
                        {
                            if ((result & 512) > 0)
                            {
                                holder.descriptionView.setText(getLanguageProperties(mContext).getProperty("CAN_REALTIME_SELL"));
                            }
                            else
                            {
                                holder.descriptionView.setText(getLanguageProperties(mContext).getProperty("CAN_FIRST_SELL"));
                            }

                            holder.descriptionView.setTextSize(0, descriptionTextSize);
                            holder.descriptionView.postInvalidate();
                        }
                        else if ((result & 8) > 0)
                        {
                            holder.descriptionView.setText(getLanguageProperties(mContext).getProperty("DELAY_CLOSE"));
                            holder.descriptionView.setTextSize(0, descriptionTextSize);
                            holder.descriptionView.postInvalidate();
                        }
                    }
                }

                // The name view is refreshed only when all three name-area views are still bound
                // to this index.
                if ((Integer) holder.changeNameView.getTag() == index && (Integer) holder.nameSubView1.getTag() == index && (Integer) holder.extraView.getTag() == index)
                {
                    holder.changeNameView.setSTKItem(item);
                    holder.changeNameView.postInvalidate();
                }

                if ((Integer) holder.inOutBar.getTag() == index)
                {
                    FinanceListUtility.setupInOutBar(mContext, holder.inOutBar, item);
                }

                // The new-law path sets both the bar and the state icons in one call, gated on the
                // kBar tag; the old path refreshes the state icons even when the kBar tag no
                // longer matches.
                if (CommonInfo.isNewLaw)
                {
                    if ((Integer) holder.kBar.getTag() == index)
                    {
                        FinanceListUtility.setProductState(mContext, item, holder.kBar, holder.beforeMatchLayout, holder.changeNameView, holder.nameSubView1, holder.nameSubView1, holder.badgeIcon);
                    }
                }
                else
                {
                    if ((Integer) holder.kBar.getTag() == index)
                    {
                        FinanceListUtility.setupKBar_BeforeMatch(mContext, item, holder.kBar, holder.beforeMatchLayout);
                    }
                    FinanceListUtility.setProductStateIcon(mContext, item, holder.changeNameView, holder.nameSubView1, holder.nameSubView1, holder.productStateImage1, holder.badgeIcon, onStockDescriptionTagSetting);
                }

                if ((Integer) holder.financeText.getTag() == index)
                {
                    holder.financeText.setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[index]));
                    holder.financeText.postInvalidate();
                }

                // An item carrying an error hides the quote text and delay bubble and shows the
                // error text in the amount view, auto-sized to three quarters of the screen width.
                if ((Integer) holder.amountView.getTag() == index)
                {
                    if (item.error != null)
                    {
                        holder.financeText.setVisibility(View.GONE);
                        holder.delayBubbleView.setVisibility(View.GONE);
                        UICalculator.setAutoText(holder.amountView, item.error, (int) screenWidth * 3 / 4, textSize);
                        holder.amountView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.financeText.setVisibility(View.VISIBLE);
                        holder.financeText.setStkItem(item);
                        holder.financeText.invalidate();
                        holder.amountView.setVisibility(View.GONE);
                        // For HK/US delay close animation
                        if (CommonInfo.pullRefreshOn(item) && configBundle.getBoolean("Custom", false))
                        {
                            // The delay bubble animates only in the custom list when myStocks is
                            // null, and only once per item: isDelayTagShown or an animation
                            // already running on the view suppresses it.
                            if (myStocks == null)
                            {
                                if (!item.isDelayTagShown && holder.delayBubbleView.getAnimation() == null)
                                {
                                    FinanceListUtility.doHKUSDelayAnimation(item, holder.delayBubbleView, languageProperties.getProperty("DELAY_TEXT", ""), 3000);
                                }
                            }
                            else
                            {
                                holder.delayBubbleView.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            holder.delayBubbleView.setVisibility(View.GONE);
                        }
                    }
                }

                // Runs the same delay-bubble logic again, keyed on the bubble's own tag, so the
                // bubble is updated even when the amount view's tag points to another group.
                if ((Integer) holder.delayBubbleView.getTag() == index)
                {
                    if (CommonInfo.pullRefreshOn(item) && configBundle.getBoolean("Custom", false) )
                    {
                        if (myStocks == null)
                        {
                            if (!item.isDelayTagShown && holder.delayBubbleView.getAnimation() == null)
                            {
                                FinanceListUtility.doHKUSDelayAnimation(item, holder.delayBubbleView, getLanguageProperties(mContext).getProperty("DELAY_TEXT", "延遲"), 3000);
                            }
                        }
                        else
                        {
                            holder.delayBubbleView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        holder.delayBubbleView.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void handleTopRightEnable()
    {
        if (title.findViewById(R.id.actionbar_right) != null)
            title.findViewById(R.id.actionbar_right).setEnabled(true);

        // Paging buttons are needed only when the market holds more items than one page; len is
        // the page size.
        if (total > len)
        {
            showUpDnPageLayout();
            switchTopRightButtonStatus();
        }
        else
        {
            hideUpDnPageLayout();
        }
    }

    private void hideUpDnPageLayout()
    {
        // Cross-exchange international lists and custom lists never use the paging buttons, so
        // they are left untouched.
        if ((comeFromeInternational && useCrossExchange) || configBundle.getBoolean("Custom"))
        {
            return;
        }
        title.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);
        title.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
    }

    private void jumpToAlertSetting(STKItem stkItem)
    {
        Bundle data = new Bundle();
        Bundle config = new Bundle();
        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "AlertNotification");

        config.putParcelable("stkItem", stkItem);
        data.putBundle("Config", config);
        functionCallback.doFunctionEvent(data);
    }

    private void sendTelegram()
    {
        // Custom lists query the stored stock codes; market lists query one page range of the
        // market.
        if (configBundle.getBoolean("Custom", false))
        {
            if (myStocks != null)
            {
                // An empty string or a literal pair of quotes both mean the list has no codes.
                // State is reset to empty and message 0 is posted so the UI redraws without
                // sending a request.
                if (myStocks.length() > 0 && !myStocks.equals("\"\""))
                {
                    PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(myStocks, null), queryTW);
                }
                else
                {
                    total = 0;
                    count = 0;
                    totalPage = 0;
                    queryResultList = null;
                    allItemList = new ArrayList<>();

                    functionCallback.dismissProgressDialog();
                    mainHandler.sendEmptyMessage(0);
                }
            }
            else
            {
                queryCustomStock(true);
            }
        }
        else
        {
            if (marketType != null)
            {
                functionCallback.showProgressDialog();

                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                String str = publishTelegram.getServerNameFromMarketTypeV2(marketName, true);
                // Requests len items starting at startIndex * len, e.g. page 2 with len 20 fetches
                // items 40 to 59.
                int result = publishTelegram.send(str, FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
                // A negative return means the request was not sent; the progress dialog is
                // dismissed here because no reply will arrive to close it.
                if (result < 0)
                {
                    ToastUtility.showMessage(mContext, getErrorMessage(result));
                    functionCallback.dismissProgressDialog();
                }
            }
        }
    }

    //reset default data
    private void setBlankdefault(String[] gidStkArr)
    {
        if (gidStkArr != null)
        {
            for (int i = 0; i < gidStkArr.length; i++)
            {
                STKItem stkItem = new STKItem();
                stkItem.code = gidStkArr[i];

                // Pull-down stays enabled once any code qualifies; it is never switched off here.
                if (!isPullDownEnabled)
                {
                    if (CommonInfo.pullRefreshOn(stkItem))
                    {
                        isPullDownEnabled = true;
                    }
                }
                // Every code first gets a blank item and its list position, so rows can draw
                // before quotes arrive, and handleQueryData can look items up by code.
                mCustomItemData.putParcelable(gidStkArr[i], stkItem);
                mPosition.putInt(gidStkArr[i], i);
            }
            // Stops before updating the pull-down state when the current page has no list view.
            if ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview) == null)
                return;

            for (int i = 0, m = pageViews.size(); i < m; i++)
            {
                ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setPullDownEnable(isPullDownEnabled);
            }
        }
    }

    final void setDefaultData(int updateTag)
    {
        // The group id key is built from the product id and the unique id, and it selects which
        // custom list is loaded.
        gid = DBUtility.loadData(mContext, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

        Bundle mapCustomItem = CustomStockUtilityV3.getCustomList(mContext);

        if (mapCustomItem != null)
        {
            // Reuses the existing bundle only when no position list has been set yet; otherwise a
            // new bundle replaces it.
            if (mPositionList == null && mCustomItemData != null)
            {
                mCustomItemData.clear();
            }
            else
            {
                mCustomItemData = new Bundle();
            }

            if (mPosition != null)
            {
                mPosition.clear();
            }
            else
            {
                mPosition = new Bundle();
            }

            // A gid with no stored list leaves mPositionList null, and setBlankdefault then does
            // nothing.
            mPositionList = mapCustomItem.getStringArray(gid);
            originalPositionList = mPositionList;
            setBlankdefault(mPositionList);

            // Tag 1 also closes the alert dialog and resets the sort title; tag 2 redraws every
            // page's adapter; any other value only reloads the data.
            switch (updateTag)
            {
                case 1:
                    queryCustomStock(false);
                    // Assumes alertDialog has already been created before tag 1 is used.
                    if (alertDialog.isShowing())
                    {
                        alertDialog.dismiss();
                    }
                    setTitleStatus(null);
                    break;

                case 2:
                    queryCustomStock(false);
                    for (int i = 0; i < pageViews.size(); i++)
                    {
                        viewsAdapter.get(i).notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
        else
        {
            mPositionList = null;
            originalPositionList = mPositionList;
            setBlankdefault(mPositionList);
        }
    }

    /**
     * Builds one adapter per page, each told its page index, and expands every group, because rows
     * are shown as expanded groups.
     */
    private void setExpanableListViewAdapter()
    {
        int pageCount = pageViews.size();

        viewsAdapter = new ArrayList<>();
        for (int i = 0; i < pageCount; i++)
        {
            CustomAdapter myAdapter = new CustomAdapter();
            myAdapter.setPageIndex(i);
            myAdapter.setClassicalFinanceInterface(this);
            viewsAdapter.add(myAdapter);
            ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setAdapter(myAdapter);
            if (pageViews.get(i).findViewById(R.id.expanablelistview) == null)
            {
            }
            else
            {
                for (int j = 0; j < myAdapter.getGroupCount(); j++)
                {
                    ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).expandGroup(j);
                }
            }
        }
    }

    private void showHideErrorText()
    {
        // Uses group index i directly as a child view index, which holds only while the list is
        // scrolled to the top.
        for (int i = 0; i < viewsAdapter.get(currentPage).getGroupCount(); i++)
        {
            STKItem item = (STKItem) viewsAdapter.get(currentPage).getGroup(i);
            if (item.error != null)
            {
                ViewDataHolder holder = (ViewDataHolder) ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getChildAt(i).getTag();
                if (errorTextHidden)
                {
                    holder.amountView.setVisibility(View.GONE);
                }
                else
                {
                    holder.amountView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showUpDnPageLayout()
    {
        if ((comeFromeInternational && useCrossExchange) || configBundle.getBoolean("Custom"))
        {
            return;
        }
        rightUpBtn = title.findViewById(R.id.actionbar_zoom_left);
        rightDnBtn = title.findViewById(R.id.actionbar_zoom_right);
        rightUpBtn.setVisibility(View.VISIBLE);
        rightDnBtn.setVisibility(View.VISIBLE);
        ((DratetoActionBarButton) rightDnBtn).setText(mContext.getResources().getString(R.string.BtnPageDown));
        ((DratetoActionBarButton) rightUpBtn).setText(mContext.getResources().getString(R.string.BtnPageUp));
        rightUpBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null);
                isOrignal = true;
                originalPositionList = null;
                // Moves back one page. Cached scroll positions and pending messages are cleared so
                // the reply for the new page starts at the top.
                startIndex--;
                mainHandler.removeCallbacksAndMessages(null);
                firstVisibleGroup = 0;
                firstVisibleChild = 0;
                sendTelegram();
            }
        });
        rightDnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Moves forward one page. Both buttons stay disabled until handleTopRightEnable
                // re-enables them.
                startIndex++;
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null);
                isOrignal = true;
                originalPositionList = null;
                mainHandler.removeCallbacksAndMessages(null);
                firstVisibleGroup = 0;
                firstVisibleChild = 0;
                sendTelegram();
            }
        });
        // Buttons start disabled; switchTopRightButtonStatus enables them to suit the current
        // page.
        rightUpBtn.setEnabled(false);
        rightDnBtn.setEnabled(false);
    }

    private void switchTopRightButtonStatus()
    {
        // The first page disables Up, and the last page (totalPage - 1) disables Down.
        if (startIndex == 0)
        {
            rightUpBtn.setEnabled(false);
            rightDnBtn.setEnabled(true);
        }
        else if (startIndex == totalPage - 1)
        {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(false);
        }
        else
        {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(true);
        }
    }

    @Override
    protected void setupTendyButton()
    {
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Passes the current codes joined by commas, e.g. "A,B,C".
                String str = getStr();
                TradeImpl.other.setTendy(mContext, 0, str);
            }
        });

        tendyLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        tendyLayoutParams.y = 960;
    }

    @Override
    protected void handleQueryStatus(NetworkStatus status)
    {
        // Status 0 means the connection is ready, so the pending query is sent.
        if (status.status == 0)
        {
            sendTelegram();
        }
        else
        {
            functionCallback.dismissProgressDialog();
        }
    }

    protected void deregisterMarketProduct()
    {
        // Without a market name, every comma-separated market in registerMarket is deregistered,
        // and empty entries are skipped.
        if (marketName == null)
        {
            if (registerMarket != null)
            {
                PublishTelegram publishTelegram;
                String[] serviceName = registerMarket.split(",");
                for (int i = 0; i < serviceName.length; i++)
                {
                    if (serviceName[i].length() > 0)
                    {
                        publishTelegram = PublishTelegram.getInstance();
                        publishTelegram.deregister(publishTelegram.getServerNameFromMarketType(serviceName[i], false));
                    }
                }
            }
        }
        else
        {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            publishTelegram.deregister(publishTelegram.getServerNameFromMarketTypeV2(marketName, false));
        }
    }

    protected void setupTitleColumns(int groupNumber, View t, int weight)
    {
        LinearLayout dataGroup;

        TextView codeName = (TextView) t.findViewById(R.id.title_column_name);
        dataGroup = (FinanceDataLayout) t.findViewById(R.id.title_column_data);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) codeName.getLayoutParams();
        params.width = columnWidth;
        codeName.setLayoutParams(params);
        UICalculator.setAutoText(codeName, languageProperties.getProperty("STKITEM_PRODUCT", ""), columnWidth, textSize, -1);

        LinearLayout.LayoutParams ppp = (LinearLayout.LayoutParams) t.findViewById(R.id.title_column_description_layout).getLayoutParams();
        ppp.width = weight;

        ((TextView) t.findViewById(R.id.title_column_description)).setText(languageProperties.getProperty("DESCRIPTION", ""));
        ((TextView) t.findViewById(R.id.title_column_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) t.findViewById(R.id.title_column_code).getLayoutParams();
        lp.width = columnWidth;
        ((TextView) t.findViewById(R.id.title_column_code)).setText(languageProperties.getProperty("STKITEM_CODE", ""));
        ((TextView) t.findViewById(R.id.title_column_code)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The new column headers take the height set in the title layout.
        int height = dataGroup.getLayoutParams().height;
        // Each title group shows three data columns
        for (int i = groupNumber * 3, size = i + 3; i < size; i++)
        {
            TextView textView = new TextView(mContext);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            UICalculator.setAutoText(textView, languageProperties.getProperty(columnKeys[i], ""), columnWidth, textSize);
            // The tag holds the column key so the click handler can pass it as the sort field.
            textView.setTag(columnKeys[i]);
            textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, height));
            textView.setCompoundDrawables(null, null, null, null);
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Sorting is ignored until the first data has arrived.
                    if (!hasReceivedData) return;
                    if (configBundle.getBoolean("Custom", false))
                    {
                        // In the custom list, push updates are stopped before re-querying, so old
                        // updates cannot land on the reordered rows.
                        deregisterMarketProduct();
                        NetworkManager.getInstance().removeObserver(marketObserver);
                    }

                    // pendingCount cycles 1, 2, 0, stepping through three states on repeated
                    // clicks.
                    if (++pendingCount > 2)
                    {
                        pendingCount = 0;
                    }

                    setTitleStatus(v.getTag().toString());
                    updatePositionList();

                    if (!configBundle.getBoolean("Custom", false))
                    {
                        // Market lists sort through handler message 21, while custom lists
                        // re-query.
                        mainHandler.sendEmptyMessage(21);
                    }
                    else
                    {
                        queryCustomStock(true);
                    }

                }
            });
            dataGroup.addView(textView);
        }
        // Keeps the title scrolled in step with the rows: the offset is 0 when error text is
        // hidden and scrollDistance otherwise.
        t.findViewById(R.id.finance_list_manager_main_title).scrollTo(errorTextHidden ? 0 : scrollDistance, 0);
    }

}
