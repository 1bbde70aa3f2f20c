/*
 * Shows a stock's tick-by-tick transaction list as a fragment, either standalone or embedded in a
 * composite parent frame. queryTick sends a tick query (a D2Q V3 telegram when CommonInfo.isRDX(),
 * otherwise GETTICK or GETETICK) and remembers its package number. The matching callback parses
 * the reply and posts it to the main-thread handler, which swaps it into mTransactionData and
 * refreshes TransactionDetailAdapter. After a reply arrives, ticks from network push (standalone)
 * or pushStock/setSTKItem (composite) are merged in through updateTickData and addticktoData,
 * keeping at most 101 rows. Real-time, All (paged) and First modes share firstIndex, lastIndex,
 * listCount, mPageCount and mTotal, and onCreateView must build the views before any query or
 * handler message touches them.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.TickData;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Implements IObserver so that, in composite mode, AppInfo.observer can deliver window-change and
 * window-touch events through updateChange.
 */
public class TransactionDetail extends BaseFragment implements IObserver
{
	private final String TAG = "TransactionDetail";
	public static boolean DEBUG = false;

    /**
     * Kept in a field so the page picker's item listener can dismiss the dialog it belongs to.
     */
    private DratetoDialog dialog;

    private TransactionDetailAdapter mAdapter;

	/**
	 * The stock being shown; composite mode reads it from Utility.getCompositeData(), standalone
	 * mode from the "stkItem" argument or saved state.
	 */
	private STKItem mItemData;
	/**
	 * Rows of the list, newest first: addticktoData inserts newer ticks at index 0 and trims the
	 * tail beyond 101 rows.
	 */
	private TickData mTransactionData;
	/**
	 * When true, addticktoData reads tick time from column 6 instead of 4, and the flag is passed
	 * on to each row view.
	 */
	private boolean mIsTWIndexPoint;

	private RelativeLayout progressBar;
	private ListView listview;

	private Button btnRealTime;
	private Button btnPageDown;
	private Button btnPageUp;
	private Button btnFirst;
	private Button btnAll;

	private DratetoTextView[] titleTextViews;
	private LinearLayout viewTitle;

	private TextView textPageCount;

	/**
	 * Message codes dispatched by the handler below; SET_ODDLOT shares the same numbering and
	 * continues after the last one.
	 */
	private final int HANDLER_WINDOW_CHANGE     = 0;
	private final int HANDLER_PROGRESS_OFF      = 1;
	private final int HANDLER_PROGRESS_ON       = 2;
	private final int HANDLER_SHOW_DIALOG       = 3;
	private final int HANDLER_UPDATE_DATA       = 4;
	private final int HANDLER_PUSH_DATA         = 5;
	private final int HANDLER_LISTVIEW_RESET    = 6;
	private final int HANDLER_STOCK_CHANGE      = 7;
	private final int HANDLER_LISTVIEW_CLEAR    = 8;
	private final int HANDLER_CALLBACK_TIMEOUT  = 9;
	private final int HANDLER_LAYOUT_CHANGE     = 10;
	private final int HANDLER_SETTITLE          = 11;
	private final int HANDLER_SHOW_VIEW_NOT_SUPPORT           = 12;
    private final int HANDLER_RESET_TICK_VIEW_KEY             = 13;

    private final int SET_ODDLOT        = 14;

	/**
	 * Display modes: real-time merges pushed ticks, All pages through the server's full list,
	 * First shows the earliest ticks in reversed order.
	 */
	private final int TRANSACTION_REALTIME   = 0;
	private final int TRANSACTION_ALL        = 1;
	private final int TRANSACTION_FIRST      = 2;

	private boolean isOddLotView = false;
	/** 嵌在五檔等組合頁內的精簡明細 (參數 CompositeChild)：沒有分頁列與觸控切換 */
	private boolean isSimpleLayout = false;
	/**
	 * Two alternative odd-lot column sets read from config, indexed by oddLotTitleIndex, which is
	 * 0 or 1 because the title popup offers only two entries.
	 */
	private String[][] mOddLotColumnName;

    /**
     * False while a tick query is outstanding; updateTickData drops pushed ticks until the reply
     * or timeout sets it back, except in new-stock-detail mode.
     */
    private boolean isQueryEnd;

	private int mTransactionState = TRANSACTION_REALTIME;

	/**
	 * Zero-based page index shown as page+1 in the page counter.
	 */
	private int mPageCount = 0;
	/**
	 * Total number of ticks reported by the last reply; updatePage and the page picker derive the
	 * page count from it.
	 */
	private int mTotal = 0;
	/**
	 * Page size sent with each query: 5 for new-stock-detail, otherwise the ListCount config
	 * value.
	 */
	private int listCount;
	/**
	 * Start index sent with the next query; -1 means none chosen, and the RDX path clamps it to 0
	 * before sending.
	 */
	private int firstIndex;
	/**
	 * The number field of the last parsed reply; page-down derives the next firstIndex from it.
	 */
	private int lastIndex;
	/**
	 * Scroll position and top offset, recorded when scrolling stops and restored after data loads,
	 * on page changes and across saved state.
	 */
	private int mListviewPosition = 0;
	private int mListviewY = 0;
	/**
	 * Package number returned by the latest send; both callbacks ignore replies carrying a
	 * different number, so an older query cannot overwrite a newer one.
	 */
	private int tickPackageNo;
	private boolean flag = true;
	private RelativeLayout viewNotSupport;

	/**
	 * Root view returned from onCreateView; touch listeners are attached to it in composite mode
	 * and removed in onDestroyView.
	 */
	private View layout_2;
	private String[] mColumnName;
	/**
	 * Loaded from shared preferences in onCreate and changed by the odd-lot title popup.
	 */
	private int oddLotTitleIndex;
    private ListPopupWindow mOddLotTitlePopup;

	private ColorDrawable drawable1 = new ColorDrawable(Color.parseColor("#0E0E0E"));
	private ColorDrawable drawable2 = new ColorDrawable(Color.parseColor("#161616"));
	/**
	 * Base title text size, scaled to the screen by UICalculator.getRatioWidth before use.
	 */
	private final int TEXT_SIZE = 16;

	/**
	 * All view changes caused by network callbacks, push and observers are posted here so they run
	 * on the thread that created the fragment; unknown codes return false so they are not treated
	 * as handled.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// arg1 and arg2 carry the window status before and after the change; nothing
				// happens unless they differ.
				case HANDLER_WINDOW_CHANGE:
					if(msg.arg1 != msg.arg2)
					{
						// Status 2 hides the bottom bar and starts a fresh query: All mode for
						// marketType "05" items other than code "POW00", real-time mode for
						// everything else.
						if(msg.arg2 == 2)
						{
							viewBottom.setVisibility(View.GONE);
							if(mItemData != null && mItemData.marketType != null && mItemData.marketType.equals("05") && mItemData.code != null && !mItemData.code.equals("POW00"))
							{
								btnAll.setBackgroundResource(R.drawable.btn_lgray);
								btnAllClick();
							}
							else
							{
								btnRealTime.setBackgroundResource(R.drawable.btn_lgray);
								btnRealTime();
							}
						}
						else
							viewBottom.setVisibility(View.VISIBLE);
					}
					break;
				case HANDLER_PROGRESS_OFF:
					progressBar.setVisibility(View.INVISIBLE);
					break;
				case HANDLER_PROGRESS_ON:
                    // New-stock-detail mode never shows the progress overlay.
                    if(!isNewStockDetail)
                        progressBar.setVisibility(View.VISIBLE);
					break;
				case HANDLER_SHOW_DIALOG:
					DialogUtility.showSimpleAlertDialog(activity, (String)msg.obj, null).show();
					break;
				case HANDLER_UPDATE_DATA:
					// updatePage needs the page counter and page buttons, which exist only with
					// the full layout; this condition is the inverse of the one that inflates the
					// simple layout in onCreateView.
					if(!isSimpleLayout && (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW || !arguments.getBoolean("Simple")))
						updatePage();

					// The parsed reply replaces the whole tick list; mTotal and lastIndex were
					// already set by the callback before this message was sent.
					mTransactionData = (TickData) msg.obj;

					if(isOddLotView)
						mAdapter.setOddlot(STKItemUtility.getAfterOddData(activity, mItemData));
					mAdapter.notifyDataSetChanged();
					break;
				case HANDLER_PUSH_DATA:
					updateTickData((ArrayList<String[]>) msg.obj);
					break;
				case HANDLER_LISTVIEW_RESET:
					// Posted 500 ms after each data update; it makes the list visible again (the
					// mode buttons hid it) and restores the saved scroll position.
					listview.setVisibility(View.VISIBLE);
					listview.setSelectionFromTop(mListviewPosition, mListviewY);
					break;
				case HANDLER_STOCK_CHANGE:
					break;
				case HANDLER_LISTVIEW_CLEAR:
					if(mTransactionData != null && mTransactionData.tick != null)
					{
						mTransactionData.tick.clear();
						mAdapter.notifyDataSetChanged();
					}
					break;
				case HANDLER_CALLBACK_TIMEOUT:
					// In composite mode the timeout text goes into the not-supported panel instead
					// of a modal dialog.
					if(isComposite)
					{
						((TextView) viewNotSupport.findViewWithTag("Text"))
								.setText(messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"));
						viewNotSupport.findViewWithTag("Text").setVisibility(View.VISIBLE);
					}
					else
						DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"), null).show();
					break;
				case HANDLER_LAYOUT_CHANGE:
					// Only reacts when this fragment is not on the composite parent's current
					// page: the root view is hidden while the other page is touched down and shown
					// again otherwise.
					if(arguments.getInt("PAGE ") != Utility.getCompositeCurrentPage(arguments))
					{
						if(msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
							layout_2.setVisibility(View.GONE);
						else
							layout_2.setVisibility(View.VISIBLE);
					}
					break;
				case HANDLER_SETTITLE:
					// Odd-lot title views are built once in onCreateView with a fixed column
					// count, so only their texts change; the break skips the restyling below.
					if(isOddLotView)
					{
						for(int j = 0; j < mColumnName.length; j++)
							titleTextViews[j].setText(messageProperties.getProperty(mColumnName[j]));
						break;
					}
					else if(mColumnName.length != viewTitle.getChildCount()){
						viewTitle.removeAllViews();
						titleTextViews = new DratetoTextView[mColumnName.length];

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

						for(int j = 0; j < mColumnName.length; j++)
						{

							DratetoTextView textView = new DratetoTextView(activity);

							titleTextViews[j] = textView;

							viewTitle.addView(textView, params);
						}
					}

					for(int j = 0; j < mColumnName.length; j++)
					{
						DratetoTextView textView = titleTextViews[j];
						textView.setText(messageProperties.getProperty(mColumnName[j]));

						textView.setGravity(Gravity.CENTER);
						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
							textView.setTextColor(Color.parseColor("#ff777E81"));
                        else
							textView.setTextColor(Color.WHITE);

						// A composite single-window view inside BestFiveFrame uses the smaller 14
						// size, matching the rows.
						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && isComposite && getParentFragment() instanceof BestFiveFrame)
							textView.setTextSize((int)UICalculator.getRatioWidth(activity, 14));
						else
							textView.setTextSize((int) UICalculator.getRatioWidth(activity, TEXT_SIZE));
						textView.invalidate();
					}

					break;
				case HANDLER_SHOW_VIEW_NOT_SUPPORT:
					if(viewNotSupport != null)
					{
						// obj is a Boolean: true shows the "function not supported" text for the
						// transaction detail, false hides the panel.
						if((Boolean)msg.obj)
                        {
							((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), messageProperties.getProperty("TRANSACTION_DETAIL")));
							viewNotSupport.setVisibility(View.VISIBLE);
						}
						else
							viewNotSupport.setVisibility(View.INVISIBLE);
					}
					break;
                case HANDLER_RESET_TICK_VIEW_KEY:
                    // Invalidating rather than just notifying makes the list rebind every row, so
                    // rows pick up the new mColumnName after an odd-lot title switch.
                    mAdapter.notifyDataSetInvalidated();
                    break;
                case SET_ODDLOT:
                    if(isOddLotView)
                    {
                        // obj is the after-hours odd-lot row from STKItemUtility.getAfterOddData;
                        // setOddlot ignores it outside odd-lot view, but the list is refreshed
                        // either way.
                        mAdapter.setOddlot((String[]) msg.obj);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    return false;
			}
			return true;
		}
	});

	/**
	 * 交易明細 Callback
	 */
	private ICallback TransactioDrtailCallback = new ICallback()
    {
		@Override
		public void callback(TelegramData data)
		{
            // Cleared before the package check, so pushed ticks are accepted again even when this
            // reply turns out to be stale.
            isQueryEnd = true;

            if(isComposite)
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);

            // A reply is treated as successful only when both gatewayCode and peterCode are zero;
            // anything else goes to the error branch.
            if ((data.gatewayCode == 0) && (data.peterCode == 0))
            {

                // A reply for an older query is dropped here; the newer query's own reply updates
                // the list.
                if (data.packageNo != tickPackageNo)
                    return;

                TickData parse = null;
                if (data.telegramID.equals("GETTICK"))
                {
                    // The odd-lot flag is passed so the parser reads the odd-lot layout of the
                    // reply.
                    parse = ParserTelegram.parseGETTICK(data.content, isOddLotView);

                    // For type "ZZ" with marketType "07", "08" or "09", and for marketType "05"
                    // with type "02" or "03", column 4 of every non-zero tick gets six zeros
                    // appended as text, e.g. "12" becomes "12000000"; "0" is left unchanged.
                    if(mItemData.marketType != null && mItemData.type != null && ((mItemData.type.equals("ZZ") && (mItemData.marketType.equals("07")||mItemData.marketType.equals("08")||mItemData.marketType.equals("09")))||(mItemData.marketType.equals("05") && (mItemData.type.equals("02")||mItemData.type.equals("03")))))
                    {
                        for (int i = 0; i < parse.tick.size(); i++)
                        {
                            String[] tmp = parse.tick.get(i);

                            if (!tmp[4].equals("0"))
                                tmp[4] = tmp[4] + "000000";

                            parse.tick.set(i, tmp);
                        }
                    }
                }
                else if (data.telegramID.equals("GETETICK"))
                    parse = ParserTelegram.parseGETETICK(data.content);

                if (parse != null)
                {
                    // lastIndex feeds the next page-down start index and mTotal feeds the page
                    // counter.
                    lastIndex = parse.number;
                    mTotal = parse.total;

                    // Standalone mode subscribes to push for the shown code ("code.OD" in odd-lot
                    // view) and adds the push observer only if it is not already registered, so
                    // repeated queries do not add duplicates.
                    if (!isComposite)
                    {
                        PublishTelegram publish = PublishTelegram.getInstance();
                        String code = mItemData.code;

                        if (isOddLotView)
                            code = code + ".OD";
                        publish.register(publish.getServerName(code, false), code);
                        if (!NetworkManager.getInstance().hasObserver(push))
                            NetworkManager.getInstance().addObserver(push);
                    }

                    Message msg = new Message();
                    msg.what = HANDLER_UPDATE_DATA;
                    msg.obj = parse;
                    handler.sendMessage(msg);
                    // The scroll restore is delayed so it runs after the list has taken the new
                    // data.
                    handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);

                }
            }
            else
            {
                // Standalone mode shows the server message in a dialog; both modes also show it as
                // a toast.
                if(!isComposite)
				{
                    Message msg = new Message();
                    msg.what = HANDLER_SHOW_DIALOG;
                    msg.obj = data.message;
                    handler.sendMessage(msg);
				}

                ToastUtility.showMessage(activity, data.message);
            }

			// Page buttons were made unclickable when a page was requested; they become clickable
			// again once any reply arrives.
			if(btnPageUp != null)
				btnPageUp.setClickable(true);
			if(btnPageDown != null)
				btnPageDown.setClickable(true);
			if(btnPageUp != null && btnPageDown != null)
			{
				btnPageUp.setClickable(true);
				btnPageDown.setClickable(true);
			}
		}

		@Override
		public void callbackTimeout()
		{
		    // The timeout also ends the query, so pushed ticks are accepted again.
		    isQueryEnd = true;

            if(isComposite)
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
			else
                handler.sendMessage(handler.obtainMessage(HANDLER_SHOW_DIALOG, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));

			if(btnPageUp != null)
				btnPageUp.setClickable(true);
			if(btnPageDown != null)
				btnPageDown.setClickable(true);
		}
	};

    /**
     * 交易明細 V3 Callback
     */
    private ICallback TransactioDrtailCallbackV3 = new ICallback()
    {
        @Override
        public void callback(TelegramData data)
        {
            isQueryEnd = true;

            if (isComposite)
                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);

            if ((data.gatewayCode == 0) && (data.peterCode == 0))
            {
                if (data.packageNo != tickPackageNo)
                    return;

                TickData parseTickV3 = null;

                // Without marketType and type nothing is parsed, so the list stays as it was.
                if (mItemData.marketType != null && mItemData.type != null)
                    parseTickV3 = ParserTelegram.parseTickV3(data.json, mItemData);

                if (parseTickV3 != null)
                {
                    lastIndex = parseTickV3.number;
                    mTotal = parseTickV3.total;

                    if (!isComposite)
                    {
                        PublishTelegram publish = PublishTelegram.getInstance();
                        // Unlike the GETTICK path, the V3 path registers push for the plain code
                        // with no ".OD" suffix.
                        String code = publish.getServerName(mItemData.code, false);
                        publish.register(code, mItemData.code);
                        if (!NetworkManager.getInstance().hasObserver(push))
                            NetworkManager.getInstance().addObserver(push);
                    }

                    Message msg = new Message();
                    msg.what = HANDLER_UPDATE_DATA;
                    msg.obj = parseTickV3;
                    handler.sendMessage(msg);
                    handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);
                }
            }
            else
            {
                if(!isComposite)
				{
                    Message msg = new Message();
                    msg.what = HANDLER_SHOW_DIALOG;
                    msg.obj = data.message;
                    handler.sendMessage(msg);
				}

                ToastUtility.showMessage(activity, data.message);
            }

			// As in the v1 callback, the buttons are checked because layouts without a bottom bar
			// do not create them.
			if(btnPageUp != null)
				btnPageUp.setClickable(true);
			if(btnPageDown != null)
				btnPageDown.setClickable(true);
        }

        @Override
        public void callbackTimeout()
        {
        	isQueryEnd = true;

            if(isComposite)
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            else
                handler.sendMessage(handler.obtainMessage(HANDLER_SHOW_DIALOG, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));

			if(btnPageUp != null)
				btnPageUp.setClickable(true);
			if(btnPageDown != null)
				btnPageDown.setClickable(true);
		}
	};

	/**
	 * 交易明細 Push
	 */
	private com.drateto.network.IObserver push = new com.drateto.network.IObserver()
	{
		@Override
		public void pushAlarm(String group, String message, byte[] packet)
		{
			ParserTelegram.ParserType type = ParserTelegram.ParserType.PUSH;
			// The packet is parsed as push data and only the first item in the parsed list is
			// used.
			STKItem item = ParserTelegram.parseSTK(type, packet).list.get(0);

			// Pushed ticks are merged only in real-time mode, and only for the shown code or its
			// ".OD" odd-lot code.
			if(mTransactionState == TRANSACTION_REALTIME)
			{
				if(mItemData != null && (item.code.equals(mItemData.code) || item.code.equals(mItemData.code + ".OD")))
				{
					ArrayList<String[]> tickData = null;

					// Odd-lot view merges the intraday odd-lot ticks; other views merge the
					// regular ticks.
					if(isOddLotView)
						tickData = item.oddIntraTick;
					else
						tickData = item.tick;

					if(tickData != null)
					{
						Message msg = new Message();
						msg.what = HANDLER_PUSH_DATA;
						msg.obj = tickData;
						handler.sendMessage(msg);
					}
					// The after-hours odd-lot row is forwarded whenever the pushed item has one,
					// independent of the tick list.
					String[] data = STKItemUtility.getAfterOddData(activity, item);
					if(data != null)
					{
                        Message msg_oddlot = new Message();
                        msg_oddlot.what = SET_ODDLOT;
                        msg_oddlot.obj = data;
                        handler.sendMessage(msg_oddlot);
					}
				}
			}
		}

		@Override
		public void pushMessage(String servername, String message)
		{
		}
	};

	/**
	 * Merges newer ticks from t1 (newest first) to the front of the list, using one column as a
	 * numeric time. The column is 4 by default, 6 for TW index points, and 1 for type "ZZ" outside
	 * marketType "01"/"02". Example: list newest time 100, t1 times [130,120,110,90]; the backward
	 * scan stops at 110 (index 2), then 110, 120 and 130 are each inserted at index 0, giving
	 * 130,120,110,100.
	 */
	private void addticktoData(ArrayList<String[]> t1)
	{
		int type = 4;
		if(mIsTWIndexPoint)
			type = 6;

		if(mItemData.type.equals("ZZ") && !(mItemData.marketType.equals("01") || mItemData.marketType.equals("02")))
			type = 1;

		long time = 0;

		// The baseline is the time of the current newest row; an empty list gives 0, or -1 in
		// new-stock-detail mode so that even a time of 0 counts as newer.
		if(mTransactionData.tick.size() > 0)
		{
			String [] tmp = mTransactionData.tick.get(0);
			if(tmp != null){
				try
				{
					time = Long.parseLong(tmp[type]);
				}catch (Exception e){
					StringBuilder sb = new StringBuilder();
					for (String line : tmp) {
						sb.append(line).append(",");
					}
					CustomSimpleException.uncaughtException(e, "Data :"+sb.toString()+"stk :"+mItemData.toSTKString());
				}
			}
		}
		else if (arguments.getBoolean("NewStockDetail"))
			time = -1;

		int j = -1;
		if(!t1.isEmpty())
		{
			// The scan runs from the oldest end of t1 and stops at the first tick newer than the
			// baseline; since t1 is newest first, every earlier entry is newer as well.
			for(int i = t1.size() - 1; i >= 0; i--)
			{
				try
				{
					long tmp = Long.parseLong(t1.get(i)[type]);


					if(tmp > time)
					{
						j = i;
						break;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		if(j >= 0)
		{
			// Inserting from j down to 0, each at index 0, leaves t1's order intact at the front
			// of the list.
			for(int i = j; i >= 0; i--)
			{
				if(i < t1.size() )
					mTransactionData.tick.add(0, t1.get(i));
			}
		}

		// The list is cut back to 101 rows by removing the oldest rows at its end.
		if(mTransactionData.tick.size() > 101)
		{
			for(int i = mTransactionData.tick.size() - 1; i >= 101; i--)
				mTransactionData.tick.remove(i);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Old-version show mode hides the action bar.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
			getActionBar().hide();

		// A medium-size composite view in multiple-window mode reports its FunctionCode to the
		// parent with request code 1.
		if(isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Medium"))
		{
			Intent in = new Intent();
			in.putExtra("FunctionCode", arguments.getString("FunctionCode"));
			getParentFragment().onActivityResult(1, 0, in);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only results carrying BehaviorUtility's request code are recorded, under the
		// "TransactionDetail" name.
		if(requestCode == BehaviorUtility.requestCode)
			BehaviorUtility.getInstance().addToQueueWithRequestCode(activity, "TransactionDetail", BehaviorUtility.requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Properties are loaded here and again in onCreateView.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		// A fresh start takes settings from the arguments; a restart takes everything from the
		// saved bundle written by onSaveInstanceState.
		if(savedInstanceState == null)
		{
			mTransactionData = new TickData();
			firstIndex = -1;
			lastIndex = -1;
			if(isNewStockDetail)
				listCount = 5;
			else
				listCount = Integer.parseInt(configProperties.getProperty("ListCount"));
			mPageCount = 0;
			mTotal = 0;

			if(isComposite)
				mItemData = (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			else
				mItemData = arguments.getParcelable("stkItem");

			// A missing "Transactionstate" argument reads as 0, i.e. real-time, and negative
			// values keep the current state.
			int tmp = arguments.getInt("Transactionstate");
			if(tmp >= 0)
				mTransactionState = tmp;

			isOddLotView = arguments.getBoolean("IsOddLotView", false);

			// A positive LimitCount caps the number of adapter rows; 0 or less leaves the cap off.
			if(arguments.getInt("LimitCount", 0) > 0)
				limitCount = arguments.getInt("LimitCount");
		}
		else
		{
			if(isComposite)
				mItemData = (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			else
				mItemData = savedInstanceState.getParcelable("stkItem");

			mListviewPosition = savedInstanceState.getInt("ListviewPosition", 0);
			mListviewY = savedInstanceState.getInt("ListviewY", 0);
			mTransactionState = savedInstanceState.getInt("TransactionState", 0);
			mPageCount = savedInstanceState.getInt("PageCount", 1);
			mTotal = savedInstanceState.getInt("PageTotal", 0);
			mTransactionData = savedInstanceState.getParcelable("TransactionData");
			// Composite mode always restores flag as true regardless of what was saved.
			flag = isComposite || savedInstanceState.getBoolean("Flag");
			firstIndex = savedInstanceState.getInt("FirstIndex");
			lastIndex = savedInstanceState.getInt("LastIndex");
			listCount = savedInstanceState.getInt("ListCount");
			isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);

			if(savedInstanceState.getInt("LimitCount", 0) > 0)
				limitCount = savedInstanceState.getInt("LimitCount");
		}

        sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        // The stored index selects between the two odd-lot column sets, defaulting to the first.
        oddLotTitleIndex = sharePreferenceManager.getInt(SharePreferenceKey.ODD_LOT_TRANSACTION_TITLE_INDEX, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

        // Both flags are read here, before the column keys and layout are chosen, and many later
        // branches depend on them.
        isNewStockDetail = arguments.getBoolean("NewStockDetail");
        isSimpleLayout = arguments.getBoolean("CompositeChild");


		// Only the standalone view asks the base class for a network listener; composite views get
		// their data through the parent instead.
		if(!isComposite)
		{
			needsNetworkListener = true;
			super.onCreateView(inflater, container, savedInstanceState);
		}

		if(isComposite)
		{
			// Window-touch events are only needed when a layout can be hidden on touch, so simple
			// layouts skip that registration.
			AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			if(!isSimpleLayout)
				AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}

		// Column keys are chosen per mode; queryTick repeats the same choice with the item it is
		// about to query, so an item that arrives later still gets the right columns.
		if(isOddLotView)
		{
			mOddLotColumnName = new String[2][];
			mOddLotColumnName[0] = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ODD_LOT_1").split(",");
			mOddLotColumnName[1] = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ODD_LOT_2").split(",");

			mColumnName = mOddLotColumnName[oddLotTitleIndex];
		}
		else if(isNewStockDetail)
		{
			// New-stock-detail uses fixed keys: any "ZZ" type gets index columns, other known
			// items get DEAL/STARTDAY, and an item missing type or market gets VOLUME.
			if(mItemData != null && mItemData.marketType != null && mItemData.type != null)
			{
                if (mItemData.type.equals("ZZ"))
                {
					mIsTWIndexPoint = true;
					mColumnName = new String[]{"DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"};
                }
                else
                {
					mIsTWIndexPoint = false;
					mColumnName = new String[]{"DATE", "DEAL", "STARTDAY", "UPDN_PRICE"};

                }
			}
			else
			{
				mIsTWIndexPoint = false;
				mColumnName = new String[]{"DATE", "DEAL", "VOLUME", "UPDN_PRICE"};
			}
		}
		else
		{
			if(mItemData != null && mItemData.marketType != null && mItemData.type != null)
			{
				// Only type "ZZ" with marketType "01" or "02" is treated as a TW index point.
				if(mItemData.type.equals("ZZ") && (mItemData.marketType.equals("01") || mItemData.marketType.equals("02")))
				{
					mIsTWIndexPoint = true;
					mColumnName = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ").split(",");
				}
				else
				{
					// Type "ZZ" with marketType "07", "08" or "09" and marketType "05" with type
					// "02" or "03" use the ZZ_NOT_TW column set, the same items whose column 4 is
					// rescaled in the reply callback.
					if((mItemData.marketType.equals("05") && (mItemData.type.equals("02") || mItemData.type.equals("03")))||(mItemData.type.equals("ZZ") && (mItemData.marketType.equals("07")||mItemData.marketType.equals("08")||mItemData.marketType.equals("09"))))
					{
						mIsTWIndexPoint=false;
						mColumnName = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_NOT_TW").split(",");
					}
					else
					{
						mIsTWIndexPoint = false;
						mColumnName = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
					}

				}
			}
			else
			{
				mIsTWIndexPoint = false;
				mColumnName = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
			}
		}

		// The simple layout is used for embedded child views and for multiple-window views flagged
		// "Simple"; the same test gates updatePage and the title sizing.
		if(isSimpleLayout || (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")))
			layout_2 = inflater.inflate(R.layout.fragment_transaction_detail_simple, container, false);
        else
            layout_2 = inflater.inflate(R.layout.fragment_transaction_detail, container, false);

        if(CommonUtility.isLayoutResponseDebug(activity))
            CommonUtility.showLayoutResponseTime("TransactionDetail", layout_2);

        layout_2.setBackgroundColor(isComposite ? Color.TRANSPARENT
                : Color.BLACK);
        // Outside multiple-window mode the shape drawable replaces the plain background color just
        // set.
        if(CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
            layout_2.setBackgroundResource(R.drawable.shape_black);

		// Both views are looked up by tag; queryTick and the handler rely on viewNotSupport
		// holding a child tagged "Text".
		progressBar = (RelativeLayout) layout_2.findViewWithTag("ProgressBar");

		viewNotSupport = (RelativeLayout) layout_2.findViewWithTag("ViewNotSupport");
		((TextView) viewNotSupport.findViewWithTag("Text")).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

		// Full-size composite views outside multiple-window mode get a small scaled inset around
		// the progress overlay.
		if(CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && isComposite && !isSimpleLayout)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar
					.getLayoutParams();
			layoutParams.topMargin = (int) UICalculator
					.getRatioWidth(activity, 5);
			layoutParams.bottomMargin = (int) UICalculator
					.getRatioWidth(activity, 5);
			layoutParams.leftMargin = (int) UICalculator
					.getRatioWidth(activity, 10);
			layoutParams.rightMargin = (int) UICalculator
					.getRatioWidth(activity, 10);

			progressBar.setLayoutParams(layoutParams);
		}

		// button
		viewBottom = layout_2.findViewWithTag("ViewBottom");

		// The bottom bar exists only in the full layout; when it is missing, the mode buttons,
		// page buttons, counter and viewPage stay null.
		if(null != viewBottom)
		{
			LinearLayout.LayoutParams paramsLayout = (LinearLayout.LayoutParams) viewBottom
					.getLayoutParams();

			paramsLayout.height = (int) UICalculator.getRatioWidth(activity, 35);

			viewBottom.setLayoutParams(paramsLayout);

			btnRealTime = (Button) viewBottom.findViewWithTag("BtnRealTime");
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) btnRealTime
					.getLayoutParams();
			params1.width = (int) UICalculator.getRatioWidth(activity, 50);
			btnRealTime.setLayoutParams(params1);
			btnRealTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UICalculator.getRatioWidth(activity, 16));
			btnRealTime.setText(messageProperties.getProperty("TRANSACTION_DETAIL_REALTIME", ""));
			btnRealTime.setContentDescription(messageProperties.getProperty("TRANSACTION_DETAIL_REALTIME", ""));
			btnRealTime.setTextColor(SkinUtility.getColor(SkinKey.A04));
            btnRealTime.setBackgroundResource(R.drawable.btn_lgray);
			// The real-time button always re-queries, even when already in real-time mode.
			btnRealTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnRealTime();
				}
			});

			btnAll = (Button) viewBottom.findViewWithTag("BtnAll");
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btnAll
					.getLayoutParams();
			params2.width = (int) UICalculator.getRatioWidth(activity, 50);
			btnAll.setLayoutParams(params2);
			btnAll.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UICalculator.getRatioWidth(activity, 16));
			btnAll.setText(messageProperties.getProperty("TRANSACTION_DETAIL_ALL", ""));
			btnAll.setContentDescription(messageProperties.getProperty("TRANSACTION_DETAIL_ALL", ""));
			btnAll.setTextColor(SkinUtility.getColor(SkinKey.A04));
            btnAll.setBackgroundResource(R.drawable.btn_lgray);
            btnAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All mode ignores a repeated click so the current page is not thrown away.
                    if (mTransactionState != TRANSACTION_ALL){
                        btnAllClick();
                    }
                }
            });

			btnFirst = (Button) viewBottom.findViewById(R.id.btn_first);
			LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) btnFirst
					.getLayoutParams();
			params3.width = (int) UICalculator.getRatioWidth(activity, 50);
			btnFirst.setLayoutParams(params3);
			btnFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UICalculator.getRatioWidth(activity, 16));
			btnFirst.setText(messageProperties.getProperty("TRANSACTION_DETAIL_FIRST", ""));
			btnFirst.setContentDescription(messageProperties.getProperty("TRANSACTION_DETAIL_FIRST", ""));
			btnFirst.setTextColor(SkinUtility.getColor(SkinKey.A04));
            btnFirst.setBackgroundResource(R.drawable.btn_lgray);
			btnFirst.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnFirst();
				}
			});

			viewPage = layout_2.findViewWithTag("ViewPage");

			// The highlighted button follows mTransactionState, which may have been restored from
			// saved state.
			if(mTransactionState == TRANSACTION_REALTIME){
				btnRealTime.setTextColor(Other_btn_pressed);
                btnRealTime.setBackgroundResource(R.drawable.btn_dgray);
            }
			else if(mTransactionState == TRANSACTION_FIRST){
				btnFirst.setTextColor(First_btn_pressed);
			    btnFirst.setBackgroundResource(R.drawable.btn_dgray);
            }
			else{
				btnAll.setTextColor(Other_btn_pressed);
                btnAll.setBackgroundResource(R.drawable.btn_dgray);
            }

			btnPageUp = (Button) viewBottom.findViewWithTag("BtnPageUp");
			btnPageUp.setBackgroundResource(R.drawable.btn_previous_page);
			LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) btnPageUp
					.getLayoutParams();
			params4.width = (int) UICalculator.getRatioWidth(activity, 30);
			params4.height = (int) UICalculator.getRatioWidth(activity, 30);
			btnPageUp.setLayoutParams(params4);
			btnPageUp.setContentDescription("TranPrePageBtn");
			// Page up moves the query start by listCount and steps back one page; both page
			// buttons stay unclickable until a reply or timeout callback re-enables them, so
			// clicks cannot stack queries.
			btnPageUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListviewPosition = 0;
					mListviewY = 0;

					firstIndex = firstIndex + listCount;

					progressBar.setVisibility(View.VISIBLE);

					mPageCount--;
					updatePage();

					btnPageUp.setClickable(false);
					btnPageDown.setClickable(false);
					queryTick();
				}
			});

			btnPageDown = (Button) viewBottom.findViewWithTag("BtnPageDown");
			btnPageDown.setBackgroundResource(R.drawable.btn_next_page);
            // Disabled until updatePage finds more than one page.
            btnPageDown.setEnabled(false);
			LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) btnPageDown
					.getLayoutParams();
			params5.width = (int) UICalculator.getRatioWidth(activity, 30);
			params5.height = (int) UICalculator.getRatioWidth(activity, 30);
			btnPageDown.setLayoutParams(params5);
			btnPageDown.setContentDescription("NextPageBtn");
			btnPageDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mListviewPosition = 0;
					mListviewY = 0;

					// The next start index comes from the last reply: RDX uses lastIndex-1 (so 21
					// gives 20) except that 1 stays 1; otherwise lastIndex 0 becomes listCount-1
					// and any other value is used as is.
					if(CommonInfo.isRDX())
					{
						if( lastIndex ==1){
							firstIndex = lastIndex;
						}else{
							firstIndex = lastIndex -1;
						}
					}
					else if(lastIndex == 0)
						firstIndex = listCount - 1;
					else
						firstIndex = lastIndex;

					progressBar.setVisibility(View.VISIBLE);

					mPageCount++;
					updatePage();

					btnPageUp.setClickable(false);
					btnPageDown.setClickable(false);

					queryTick();
				}
			});

			textPageCount = (TextView) viewBottom.findViewWithTag("TextPageCount");
			LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) textPageCount
					.getLayoutParams();
			params6.width = (int) UICalculator.getRatioWidth(activity, 84);
			textPageCount.setLayoutParams(params6);
			textPageCount.setContentDescription("PageCountBtn");
			textPageCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UICalculator.getRatioWidth(activity, 16));
			textPageCount.setTextColor(SkinUtility.getColor(SkinKey.A04));
			textPageCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Page count is the ceiling of mTotal/listCount: 95 ticks at 20 per page gives
					// 4+1 = 5 entries, "1" to "5"; mTotal 0 gives an empty menu.
					int pageTotal = mTotal / listCount
							+ ((mTotal % listCount == 0) ? 0 : 1);
					String[] list = new String[pageTotal];

					for(int i = 0; i < list.length; i++)
						list[i] = String.valueOf(i + 1);

					Bundle bundle = new Bundle();
					bundle.putString("title", messageProperties.getProperty("PAGE_DOALOG_TITLE", ""));
					bundle.putString("back", messageProperties.getProperty("CLOSE", ""));
					bundle.putStringArray("menu", list);

					dialog = DialogUtility.showPageAlertDialog(activity, bundle,
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									dialog.dismiss();

									mListviewPosition = 0;
									mListviewY = 0;

									progressBar.setVisibility(View.VISIBLE);

									mPageCount = position;

                                    // The start index counts back from the total: with 95 ticks,
                                    // 20 per page, choosing page index 2 gives 95-40-1 = 54, or 55
                                    // on RDX.
                                    if(CommonInfo.isRDX())
                                        firstIndex = mTotal - listCount * position;
                                    else
									    firstIndex = mTotal - listCount * position- 1;

									updatePage();
									queryTick();
								}
							}, mPageCount);
					dialog.show();
				}

			});

			// Paging controls are only visible in All mode.
			if(mTransactionState == TRANSACTION_ALL)
				viewPage.setVisibility(View.VISIBLE);
			else
				viewPage.setVisibility(View.INVISIBLE);

			updatePage();
		}

		viewTitle = (LinearLayout) layout_2
				.findViewById(R.id.view_transaction_detail_title);
		// Simple layouts get RelativeLayout params and the full layout LinearLayout params; title
		// height is 20, 24 or 30 scaled units depending on the container.
		if(isSimpleLayout || (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")))
		{
			if(isSimpleLayout){
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW
						&& getParentFragment() instanceof BestFiveFrame)
                    viewTitle.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) UICalculator.getRatioWidth(activity, 20)));
				else
					viewTitle.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							(int) UICalculator.getRatioWidth(activity, 24)));
			}
			else
				viewTitle.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) UICalculator.getRatioWidth(activity, 30)));
		}
		else
			viewTitle.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) UICalculator.getRatioWidth(activity, 30)));
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			viewTitle.setBackgroundColor(Color.parseColor("#ff090A0B"));
		titleTextViews = new DratetoTextView[mColumnName.length];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

		// In odd-lot view the last title is wrapped in a clickable container with a small arrow
		// that opens the popup for switching between the two odd-lot column sets.
		for(int j = 0; j < mColumnName.length; j++){
			if(isOddLotView && j==mColumnName.length-1){
                final LinearLayout viewLastTitle = new LinearLayout(activity);
                viewLastTitle.setOrientation(LinearLayout.HORIZONTAL);
                viewLastTitle.setBackgroundColor(0xff2c3235);
                viewLastTitle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mOddLotTitlePopup.show();
					}
				});

				// The popup is one fifth of the screen width and anchored to that last title cell.
				int popupWidth=(int)UICalculator.getWidth(activity)/5;


				mOddLotTitlePopup=new ListPopupWindow(activity);
				mOddLotTitlePopup.setWidth(popupWidth);
				mOddLotTitlePopup.setModal(true);
				mOddLotTitlePopup.setAnchorView(viewLastTitle);

				// The two labels are in the same order as mOddLotColumnName, so a popup position
				// doubles as the column-set index.
				PopupItemAdapter adapter=new PopupItemAdapter(new String[]{messageProperties.getProperty("ODD_STARTDAY"),messageProperties.getProperty("SPREAD")});
				mOddLotTitlePopup.setAdapter(adapter);
				mOddLotTitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{

					}
				});


				DratetoTextView textView = new DratetoTextView(activity);
				titleTextViews[j] = textView;

				viewLastTitle.addView(textView, params);

				ImageView image=new ImageView(activity);
				image.setImageResource(R.drawable.b_btn_more_small_n);
				LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams(
						UICalculator.getRatioWidthInt(activity,7),
						UICalculator.getRatioWidthInt(activity,7));
				imageParams.gravity=Gravity.BOTTOM;
				viewLastTitle.addView(image,imageParams);
				viewTitle.addView(viewLastTitle,params);
			}else{
                DratetoTextView textView = new DratetoTextView(activity);
                titleTextViews[j] = textView;
                viewTitle.addView(textView, params);
			}
        }

		for(int j = 0; j < mColumnName.length; j++)
		{
			DratetoTextView textView = titleTextViews[j];
			textView.setText(messageProperties.getProperty(mColumnName[j]));
            // Odd-lot titles get their own background colors, with the first column left-aligned
            // and the rest right-aligned; the last one is tagged "oddTitleLast".
            if (isOddLotView) {
                if (j == mColumnName.length - 1) {
                    textView.setBackgroundColor(0xff2c3235);
                    textView.setTag("oddTitleLast");
                } else
                    textView.setBackgroundColor(0xff1a2125);

                if (j == 0)
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                else
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
            else
                textView.setGravity(Gravity.CENTER);
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			    textView.setTextColor(Color.parseColor("#ff777E81"));
			else if(isOddLotView)
				textView.setTextColor(0xffa3aeb2);
			else
                textView.setTextColor(Color.WHITE);

            // Double-window simple layouts and single-window composite views inside BestFiveFrame
            // use the smaller 14 size.
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isSimpleLayout)
                textView.setTextSize((int) UICalculator.getRatioWidth(activity, 14));
            else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && isComposite && getParentFragment() instanceof BestFiveFrame)
				textView.setTextSize((int)UICalculator.getRatioWidth(activity, 14));
            else
				textView.setTextSize((int) UICalculator.getRatioWidth(activity, TEXT_SIZE));

            textView.invalidate();
		}
		// listview
		if(mAdapter == null)
			mAdapter = new TransactionDetailAdapter();
		else
			mAdapter.notifyDataSetChanged();

		listview = (ListView) layout_2.findViewWithTag("ListView");
		listview.setAdapter(mAdapter);
		listview.setSelectionFromTop(mListviewPosition, mListviewY);

		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			listview.setDivider(activity.getApplication().getResources().getDrawable(R.drawable.bg_sepa_hori));
		// Simple multiple-window lists and odd-lot lists cannot take focus.
		if((CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple"))||isOddLotView)
		{
			listview.setFocusable(false);
			listview.setFocusableInTouchMode(false);
		}

		if(!isNewStockDetail)
		{
			listview.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					// State 0 is SCROLL_STATE_IDLE; the position is stored only once scrolling
					// stops, with the first visible child's top as the offset.
					if(scrollState == 0)
					{
						mListviewPosition = listview.getFirstVisiblePosition();
						mListviewY = listview.getChildAt(0) != null ? listview.getChildAt(0).getTop() : 0;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{

				}
			});
        }
        else
        {
			// New-stock-detail shows a fixed short list that neither scrolls nor takes focus, so
			// no position is tracked.
			listview.setFocusable(false);
			listview.setFocusableInTouchMode(false);
			listview.setEnabled(false);
		}

		// Full-size composite views outside multiple-window mode drop the main view's side margins
		// and background.
		if(CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && isComposite && !isSimpleLayout)
		{
			RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) layout_2
					.findViewWithTag("ViewMain").getLayoutParams();
			rparams.leftMargin = 0;
			rparams.rightMargin = 0;
			layout_2.findViewWithTag("ViewMain").setLayoutParams(rparams);
			layout_2.findViewWithTag("ViewMain").setBackgroundDrawable(null);
		}

		// gesture
        if(isComposite)
		{
            // In double-window mode the bottom bar follows the current window status, hidden while
            // it is 2, matching the window-change handling.
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && viewBottom != null)
			{
                if(AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS) == 2)
					viewBottom.setVisibility(View.GONE);
                else
					viewBottom.setVisibility(View.VISIBLE);
            }

            // One detector serves both the root and the list so a double-tap anywhere goes to
            // GestureWindow.
            final GestureDetector gestureDetector = new GestureDetector(activity, new GestureWindow());
            layout_2.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            listview.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
		else
			viewBottom.setVisibility(View.VISIBLE);

		// New-stock-detail shows rows without a title bar.
		if(isNewStockDetail)
			viewTitle.setVisibility(View.GONE);

		return layout_2;
	}


	@Override
	protected void onNetworkStatus(NetworkStatus status)
	{
		PublishTelegram publish = PublishTelegram.getInstance();

		// Lost Connection
		if(status.status != 0)
		{
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
		else
		{
			// Reconnection of the quote server reloads the data only while the window status is 2;
			// reconnection of the push server renews the push registration in standalone mode.
			if(status.serverName.equals(publish.getServerName(mItemData.code, true)))
			{
				if(AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS) == 2)
					refreshData();
			}
			else if(status.serverName.equals(publish.getServerName(mItemData.code, false)))
			{
				if(!isComposite)
				{
					String code = publish.getServerName(mItemData.code, false);

					publish.register(code, mItemData.code);
				}
			}
		}
	}

	/**
	 * Receives a new item in composite mode and resets paging and scroll state; new-stock-detail
	 * mode then rebuilds its columns and reseeds its rows from the item.
	 */
	@Override
	public void setSTKItem(STKItem item)
	{
		mItemData = item;
		mPageCount = 0;
		mTotal = 0;
		firstIndex = -1;
		lastIndex = -1;
		mListviewPosition = 0;
		mListviewY = 0;

        if(isNewStockDetail){

            // The detail is supported only when the item's pop-menu code list contains "100028"
            // and the item has no error; otherwise the not-supported panel is shown and nothing
            // else is reset.
            String[] s = CommonUtility.getPopMenuCode(activity, item.type, item.marketType, item.code);
            boolean show_flag = false;
            if(s != null){
                for(int i = 0;i < s.length; i++){
                    if(s[i].equals("100028")){
                        show_flag = true;
                    }
                }
            }
            Message msg = new Message();
            msg.what = HANDLER_SHOW_VIEW_NOT_SUPPORT;
            if(show_flag && mItemData.error == null){
                msg.obj = false;
                handler.sendMessage(msg);
            }else{
                msg.obj = true;
                handler.sendMessage(msg);
                return;
            }

            if(mItemData != null && mItemData.marketType != null && mItemData.type != null)
            {
                if (mItemData.type.equals("ZZ"))
                {
                    mIsTWIndexPoint = true;
                    mColumnName = new String[]{"DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"};
                }
                else
                {
                    mIsTWIndexPoint = false;
                    mColumnName = new String[]{"DATE", "DEAL", "STARTDAY", "UPDN_PRICE"};
                }
            }
            else
            {
                mIsTWIndexPoint = false;
                mColumnName = new String[]{"DATE", "DEAL", "VOLUME", "UPDN_PRICE"};
            }

            // Old rows are cleared so the new item starts with an empty list before seeding.
            if(mTransactionData.tick == null){
                mTransactionData.tick = new ArrayList<>();
            }else{
                mTransactionData.tick.clear();
            }

            // Seeding happens only outside All mode and only in composite mode, from the ticks the
            // item already carries.
            if(mTransactionData.tick != null && mTransactionState != TRANSACTION_ALL){
                if(isComposite && item != null && item.tick != null && item.tick.size() > 0)
                {
                    ArrayList<String[]> t1 = new ArrayList<String[]>();
                    for(int i = 0; i < item.tick.size(); i++)
                    {
                        try
                        {
                            String[] tick_data = item.tick.get(i);
                            // For the ZZ_NOT_TW items columns 1 and 4 of each tick are swapped in
                            // place, e.g. ["t","a",…,"b"] becomes ["t","b",…,"a"]; a row whose
                            // swap throws is skipped rather than added.
                            if(mItemData.marketType != null && mItemData.type != null && ((mItemData.type.equals("ZZ") && (mItemData.marketType.equals("07")||mItemData.marketType.equals("08")||mItemData.marketType.equals("09")))||(mItemData.marketType.equals("05") && (mItemData.type.equals("02")||mItemData.type.equals("03")))))
                            {

                                String tmp = tick_data[1];
                                tick_data[1] = tick_data[4];
                                tick_data[4] = tmp;

                            }
                            t1.add(tick_data);
                        }catch (Exception e) {
                        }
                    }
                    // updateTickData may still drop these if a query is outstanding, unless
                    // new-stock-detail mode is on.
                    updateTickData(t1);
                }
            }
        }

        // The old item's after-hours odd-lot row is cleared so it is not shown for the new item.
        if (mAdapter != null && mAdapter.getOddlot() != null){
            mAdapter.setOddlot(null);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Every key here is read back in the restore branch of onCreate.
        outState.putInt("ListviewPosition", mListviewPosition);
        outState.putInt("ListviewY", mListviewY);
        outState.putInt("TransactionState", mTransactionState);
        outState.putInt("PageCount", mPageCount);
        outState.putInt("PageTotal", mTotal);
        outState.putParcelable("TransactionData", mTransactionData);
        outState.putBoolean("Flag", flag);
        outState.putInt("FirstIndex", firstIndex);
        outState.putInt("LastIndex", lastIndex);
        outState.putInt("ListCount", listCount);
        outState.putBoolean("IsOddLotView", isOddLotView);
        outState.putInt("LimitCount", limitCount);

        // composite view does not keep the stock item
        if (!isComposite)
            outState.putParcelable("stkItem", mItemData);
    }

    /**
     * Maximum number of adapter rows; 0 means no cap beyond listCount.
     */
    private int limitCount = 0;

    @Override
    public void changeStock(){

        mListviewPosition = 0;
        mListviewY = 0;

        // A new TickData drops all ticks of the previous stock, and the -1 indexes mark that no
        // page has been loaded yet.
        mTransactionData = new TickData();

        firstIndex = -1;
        lastIndex = -1;
        // The page size is reset from the config, except for new-stock-detail, which keeps the 5
        // set in onCreate.
        if(isNewStockDetail)
            listCount = 5;
        else
            listCount = Integer.parseInt(CommonUtility.getConfigProperties(activity)
                    .getProperty("ListCount"));
        mPageCount = 0;
        mTotal = 0;

        // The odd-lot row is recomputed from mItemData, which still holds the item set before this
        // call.
        if(mAdapter != null){
            if(isOddLotView)
                mAdapter.setOddlot(STKItemUtility.getAfterOddData(activity, mItemData));
            mAdapter.notifyDataSetChanged();
        }
        // drop pending messages of the previous stock
        handler.removeCallbacksAndMessages(null);
    }

	@Override
    public void pushStock(STKItem item, STKItem changeData)
    {
		// Composite-mode push entry point: the item is taken over before any check, so later
		// queries use it even when its ticks are ignored.
		mItemData = item;
        if (isNewStockDetail)
        {
            // 判斷是否有查詢功能，沒有不要接 pushStock 資料。
            String[] s = CommonUtility.getPopMenuCode(activity, item.type, item.marketType, item.code);
            boolean show_flag = false;
            if(s != null){
                for(int i = 0;i < s.length; i++){
                    if(s[i].equals("100027")){
                        show_flag = true;
                    }
                }
            }

            if(!show_flag)
                return;
        }

		// Pushed ticks are merged in every mode except All, which shows a fixed server page.
		if(mTransactionData.tick != null && mTransactionState != TRANSACTION_ALL)
		{
			if(isOddLotView)
			{
				if(isComposite && item != null && item.oddIntraTick != null && item.oddIntraTick.size() > 0)
				{
					ArrayList<String[]> t1 = new ArrayList<String[]>();
					for(int i = 0; i < item.oddIntraTick.size(); i++)
					{
						try
						{
							String[] tick_data = item.oddIntraTick.get(i);
							// The same column 1 and 4 swap as in setSTKItem is applied to the
							// ZZ_NOT_TW items, and rows that throw are skipped.
							if(mItemData.marketType != null && mItemData.type != null && ((mItemData.type.equals("ZZ") && (mItemData.marketType.equals("07")||mItemData.marketType.equals("08")||mItemData.marketType.equals("09")))||(mItemData.marketType.equals("05") && (mItemData.type.equals("02")||mItemData.type.equals("03")))))
							{

								String tmp = tick_data[1];
								tick_data[1] = tick_data[4];
								tick_data[4] = tmp;

							}
							t1.add(tick_data);
						}catch (Exception e) {
						}
					}
					updateTickData(t1);
				}
			}
			else
			{
				if(isComposite && item != null && item.tick != null && item.tick.size() > 0)
				{
					ArrayList<String[]> t1 = new ArrayList<>();
					for(int i = 0; i < item.tick.size(); i++)
					{
						try
						{
							String[] tick_data = item.tick.get(i);
							if(mItemData.marketType != null && mItemData.type != null && ((mItemData.type.equals("ZZ") && (mItemData.marketType.equals("07")||mItemData.marketType.equals("08")||mItemData.marketType.equals("09")))||(mItemData.marketType.equals("05") && (mItemData.type.equals("02")||mItemData.type.equals("03")))))
							{

								String tmp = tick_data[1];
								tick_data[1] = tick_data[4];
								tick_data[4] = tmp;

							}
							t1.add(tick_data);
						}catch (Exception e) {
						}
					}
					updateTickData(t1);
				}
			}
		}

		// The after-hours odd-lot row is posted whenever the item has one, even when its ticks
		// were not merged.
		String[] data = STKItemUtility.getAfterOddData(activity, item);
		if(data != null)
		{
            handler.sendMessage(handler.obtainMessage(SET_ODDLOT, data));
		}
	}

	@Override
	public void updateChange(EnumSet.ObserverType type, Bundle oldData, Bundle newData)
	{
		// Simple layouts ignore window changes, since they carry no bottom bar to toggle.
		if(type == EnumSet.ObserverType.WINDOW_CHANGE)
		{
			if(!isSimpleLayout)
			{
				Message msg = new Message();
				msg.what = HANDLER_WINDOW_CHANGE;
				// The before and after statuses both come from oldData, as the window-change
				// handler expects.
				msg.arg1 = oldData.getInt("BEFORE_STATUS");
				msg.arg2 = oldData.getInt("AFTER_STATUS");
				handler.sendMessage(msg);
			}
		}
		else if(type == EnumSet.ObserverType.WINDOW_TOUCH)
		{
			Message msg = new Message();
			msg.what = HANDLER_LAYOUT_CHANGE;
			// The touch state travels in newData and is read by the handler under its touch key.
			msg.setData(newData);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// 重新載入股票
		if(isShowOldMode() || arguments.getBoolean("Reload"))
		{
			if(arguments.containsKey("Reload"))
				arguments.putBoolean("Reload", false);

			NetworkManager manager = NetworkManager.getInstance();
			PublishTelegram publish = PublishTelegram.getInstance();

			String group = publish.getServerName(mItemData.code, true);

			// The query is sent only when the quote server for this code is connected;
			// new-stock-detail mode never queries here.
			if(manager.isConnect(group))
			{
                if (!isNewStockDetail)
					queryTick();
            }
        }

		// Odd-lot view reports its resume to the parent with request code 105.
		if(isOddLotView)
			getParentFragment().onActivityResult(105, 0, null);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Observers are removed in the same split as they were registered: the observer bus for
		// composite mode, network push and status for standalone mode.
		if(isComposite)
		{
			AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.removeObserver(this, EnumSet.ObserverType.STOCK_PUSH);
			if(!isSimpleLayout)
				AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
		else
		{
			NetworkManager.getInstance().removeObserver(push);
			removeNetworkStatusListener();
		}

		layout_2.setOnTouchListener(null);
		listview.setOnTouchListener(null);
		listview.setAdapter(null);
		listview.setOnScrollListener(null);

		drawable1 = null;
		drawable2 = null;

		// Pending messages are removed so no posted update touches the views being destroyed.
		handler.removeCallbacksAndMessages(null);

		// 記錄目前明細狀態
		Intent in = new Intent();
		// The current mode is passed to the parent with request code 1010.
		in.putExtra("TransactionState", mTransactionState);
		getParentFragment().onActivityResult(1010, 0, in);
	}

	@Override
    public void refreshData()
    {
        if (viewBottom != null)
        {
			// With a bottom bar, marketType "05" items other than "POW00" are forced into All mode
			// with the mode buttons hidden; other items re-run the current mode through its button
			// handler.
			if(mItemData != null && mItemData.marketType != null && mItemData.marketType.equals("05") && mItemData.code != null && !mItemData.code.equals("POW00")){
				mTransactionState = TRANSACTION_ALL;

				mPageCount = 0;
				mTotal = 0;
				firstIndex = -1;
				lastIndex = -1;
				mListviewPosition = 0;
				mListviewY = 0;

				progressBar.setVisibility(View.VISIBLE);
				listview.setVisibility(View.INVISIBLE);
				mTransactionState = TRANSACTION_ALL;

				viewPage.setVisibility(View.VISIBLE);
				btnRealTime.setVisibility(View.GONE);
				btnAll.setVisibility(View.GONE);
				btnFirst.setVisibility(View.GONE);

                if (!isNewStockDetail)
					queryTick();
			}
			else{
				if(mTransactionState == TRANSACTION_REALTIME)
					btnRealTime();
				else if(mTransactionState == TRANSACTION_ALL)
					btnAllClick();
				else if(mTransactionState == TRANSACTION_FIRST)
					btnFirst();
			}
		}
		else
		{
			// Without a bottom bar the current paging state is simply queried again, provided the
			// fragment is attached.
			if (!isNewStockDetail) {
				if (TransactionDetail.this.activity != null) {
					queryTick();
				}
			}
		}

        // In double-window mode the same "05" items are switched to All mode here too; the full
        // layout returns early in that case.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)
        {
        	if(isSimpleLayout)
        	{
        		if(mItemData != null && mItemData.marketType != null && mItemData.marketType.equals("05") && mItemData.code != null && !mItemData.code.equals("POW00"))
        		{
        			mTransactionState = TRANSACTION_ALL;
        		}
        	}
        	else
			{
				if(mItemData != null && mItemData.marketType != null && mItemData.marketType.equals("05") && mItemData.code != null && !mItemData.code.equals("POW00"))
				{
					mTransactionState = TRANSACTION_ALL;
					return;
				}
				if(AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS) == 2)
				{

				}
				else
				{

				}
			}
        }
    }

	/**
	 * First mode starts at the earliest ticks: RDX starts at index 1, otherwise at listCount, with
	 * lastIndex set to 0 and the page bar hidden.
	 */
	private void btnFirst()
	{
		lastIndex = 0;
		mListviewPosition = 0;
		mListviewY = 0;

		progressBar.setVisibility(View.VISIBLE);

		mPageCount = 0;
		if(CommonInfo.isRDX())
        {
			firstIndex = 1;
        }
		else
			firstIndex = listCount;
		mTransactionState = TRANSACTION_FIRST;

		viewPage.setVisibility(View.INVISIBLE);

		btnRealTime.setBackgroundResource(R.drawable.btn_dgray);
		btnFirst.setBackgroundResource(R.drawable.btn_lgray);
		btnAll.setBackgroundResource(R.drawable.btn_dgray);

		btnRealTime.setTextColor(SkinUtility.getColor(SkinKey.A04));
		btnFirst.setTextColor(First_btn_pressed);
		btnAll.setTextColor(SkinUtility.getColor(SkinKey.A04));

		queryTick();
	}

	private void btnRealTime()
	{
		// Real-time mode clears paging so the query returns the latest ticks; the list stays
		// hidden until the delayed reset after the reply.
		mTransactionState = TRANSACTION_REALTIME;

		mPageCount = 0;
		mTotal = 0;
		firstIndex = -1;
		lastIndex = -1;
		mListviewPosition = 0;
		mListviewY = 0;

		progressBar.setVisibility(View.VISIBLE);
		listview.setVisibility(View.INVISIBLE);
		mTransactionState = TRANSACTION_REALTIME;

		btnRealTime.setBackgroundResource(R.drawable.btn_lgray);
		btnFirst.setBackgroundResource(R.drawable.btn_dgray);
		btnAll.setBackgroundResource(R.drawable.btn_dgray);

		btnRealTime.setTextColor(Other_btn_pressed);
		btnFirst.setTextColor(SkinUtility.getColor(SkinKey.A04));
		btnAll.setTextColor(SkinUtility.getColor(SkinKey.A04));

		viewPage.setVisibility(View.INVISIBLE);

		queryTick();
	}

	private void btnAllClick()
	{
		// All mode starts at page 0 with no total; the counter shows "--/--" until the reply sets
		// mTotal.
		mTransactionState = TRANSACTION_ALL;
		mPageCount = 0;
		mTotal = 0;
		firstIndex = -1;
		lastIndex = -1;
		mListviewPosition = 0;
		mListviewY = 0;

		progressBar.setVisibility(View.VISIBLE);
		listview.setVisibility(View.INVISIBLE);
		mTransactionState = TRANSACTION_ALL;

		btnAll.setBackgroundResource(R.drawable.btn_lgray);
		btnFirst.setBackgroundResource(R.drawable.btn_dgray);
		btnRealTime.setBackgroundResource(R.drawable.btn_dgray);

		btnRealTime.setTextColor(SkinUtility.getColor(SkinKey.A04));
		btnFirst.setTextColor(SkinUtility.getColor(SkinKey.A04));
		btnAll.setTextColor(Other_btn_pressed);

		btnFirst.setVisibility(View.VISIBLE);

		viewPage.setVisibility(View.VISIBLE);

		updatePage();
        queryTick();

        // Page buttons are made clickable right after the query is sent, without waiting for its
        // reply.
        btnPageUp.setClickable(true);
        btnPageDown.setClickable(true);
    }

	/**
	 * 查詢交易明細
	 */
	private void queryTick()
	{
		// An item that is missing or carries an error shows the not-supported text instead of
		// querying.
		STKItem item = mItemData;

        if (item == null || item.error != null)
        {
                ((TextView)viewNotSupport.findViewWithTag("Text"))
                        .setText(String.format(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),
                                messageProperties.getProperty("TRANSACTION_DETAIL")));
                viewNotSupport.setVisibility(View.VISIBLE);

            return;
        }

		// From here until a reply or timeout arrives, updateTickData ignores pushed ticks.
		isQueryEnd = false;

		// The not-supported panel is hidden for the query: GONE in the simple layout, INVISIBLE
		// elsewhere.
		if(isSimpleLayout)
		{
			if(viewNotSupport != null)
				viewNotSupport.setVisibility(View.GONE);
		}
		else
		{
			if(viewNotSupport != null)
				viewNotSupport.setVisibility(View.INVISIBLE);
		}

		// marketType is replaced by an empty string when missing, so only a missing type can end
		// the query in the check below.
		String marketType = item.marketType != null ? item.marketType : "";
		String type = item.type;

		if(type == null || marketType == null)
		{
			if(isComposite)
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
			else
				activityCallback.dismissProgressDialog();
			return;
		}

		// 設定明細標題
		String telegram = "GETETICK";

		if(isOddLotView)
		{
			mColumnName = mOddLotColumnName[oddLotTitleIndex];
			telegram = "GETTICK";
		}
        else if(isNewStockDetail)
		{
			if(type.equals("ZZ")&&(marketType.equals("01")||marketType.equals("02")))
			{
				mIsTWIndexPoint = true;
				mColumnName = new String[]{"DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"};
            }
            else {
				mIsTWIndexPoint = false;
				mColumnName = new String[]{"DATE", "DEAL", "STARTDAY", "UPDN_PRICE"};
				telegram = "GETTICK";
            }
        }
		else
		{
			if(type.equals("ZZ")&&(marketType.equals("01")||marketType.equals("02")))
			{
				mIsTWIndexPoint = true;
				mColumnName = CommonUtility.getConfigProperties(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ", "").split(",");
			}
			else
			{
				if((marketType.equals("05") && (type.equals("02") || type.equals("03")))||(type.equals("ZZ") && (marketType.equals("07")||marketType.equals("08")||marketType.equals("09"))))
				{
					mIsTWIndexPoint = false;
					mColumnName = CommonUtility.getConfigProperties(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_NOT_TW").split(",");
					telegram = "GETTICK";
				}
				else
				{
					mIsTWIndexPoint = false;
					mColumnName = CommonUtility.getConfigProperties(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME", "").split(",");
					telegram = "GETTICK";
				}
			}
		}

		// The title is rebuilt by the handler after the column keys chosen above.
		handler.sendEmptyMessage(HANDLER_SETTITLE);

        if(CommonInfo.isRDX())
        {
			// The V3 query needs a non-negative start, so the -1 "no page" marker becomes 0.
			if(firstIndex < 0)
				firstIndex = 0;

			String telegramContent = FunctionTelegram.getInstance().getTickV3(mItemData.code, listCount, firstIndex);
			tickPackageNo = PublishTelegram.getInstance().publishD2QTelegram(telegramContent, TransactioDrtailCallbackV3);
		}
		else
		{
			String server = mItemData.code;

			// Odd-lot queries go to the code with ".OD" appended, for both the server lookup and
			// the request.
			if(isOddLotView)
				server = server + ".OD";

			tickPackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(server, true)
					, FunctionTelegram.getInstance().getTick(telegram, mItemData.marketType, server, firstIndex, listCount)
					, TransactioDrtailCallback);
		}

		// A negative package number means the send failed; the error text for that number is shown
		// and the progress dialog dismissed.
		if(tickPackageNo < 0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(tickPackageNo));
			activityCallback.dismissProgressDialog();
		}

		// Composite views show their own progress overlay, which the callbacks hide again.
		if(isComposite)
			handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
	}

	/**
	 * Needs textPageCount and the page buttons, so it can only run with the full layout. Example:
	 * mTotal 95, listCount 20, page 0 shows "001/005" with page up disabled and page down enabled;
	 * page 4 disables page down; mTotal 0 shows "--/--" with both disabled.
	 */
	private void updatePage()
	{
		if(mTotal > 0)
		{
			textPageCount.setText(String.format("%03d/%03d",
					mPageCount + 1, mTotal / listCount
							+ ((mTotal % listCount == 0) ? 0 : 1)));

			if(mPageCount == 0)
			{
				btnPageUp.setEnabled(false);
				if(mTotal > listCount)
                    btnPageDown.setEnabled(true);
                else
                   btnPageDown.setEnabled(false);
            }
			else if(mPageCount == mTotal / listCount
					 + ((mTotal % listCount == 0) ? 0 : 1) - 1)
			{
				btnPageUp.setEnabled(true);
				btnPageDown.setEnabled(false);
			}
			else
			{
				btnPageUp.setEnabled(true);
				btnPageDown.setEnabled(true);
			}
		}
		else
		{
			textPageCount.setText("--/--");
			btnPageUp.setEnabled(false);
			btnPageDown.setEnabled(false);
		}
	}

	private void updateTickData(ArrayList<String[]> t1)
	{
		// While a query is outstanding pushed ticks are dropped, because the reply will replace
		// the list anyway.
		if(!isNewStockDetail && !isQueryEnd)
			return;

		if(t1 != null)
		{
			// First mode stops accepting ticks once 101 rows are held.
			if(mTransactionState == TRANSACTION_FIRST)
			{
				if(mTransactionData.tick.size() >= 101)
					return;

				addticktoData(t1);
			}
			else if(t1.size() > 101)
			{
				mTransactionData.tick.clear();

				for(int i = 0; i < 101; i++)
					mTransactionData.tick.add(t1.get(i));
			}
			else
				addticktoData(t1);
		}

		// The adapter is notified even when t1 was null.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Double-tap handling for composite views: it asks the frame or parent to switch window
	 * layout.
	 */
	private class GestureWindow extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
            {
                // Outside multiple-window mode the "FRAME" argument is broadcast as a
                // window-change notification; without it the tap is consumed and nothing happens.
                String frame = arguments.getString("FRAME");

            	if (frame == null)
            		return true;
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", frame);
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}
			else
            {
                // In multiple-window mode a simple view sends request code 100 with its "Area"
                // index and a full view sends request code 101.
                boolean isSimpleView = arguments.getBoolean("Simple");
				if (isSimpleView) {
					int index = arguments.getInt("Area");
					getParentFragment().onActivityResult(100, index, null);
				} else {
					getParentFragment().onActivityResult(101, 0, null);
				}
			}

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return true;
		}
	}

	/**
	 * Presents mTransactionData.tick to the list. When an after-hours odd-lot row is set in
	 * real-time or All mode, it becomes an extra row at position 0 and tick rows shift down by
	 * one; in First mode rows are shown in reversed order.
	 */
	private class TransactionDetailAdapter extends BaseAdapter
	{
		/**
		 * These shadow the outer fields and are created on first use from the show mode.
		 */
		private ColorDrawable drawable1;
		private ColorDrawable drawable2;
		private String[] moddlot;

		/**
		 * Outside odd-lot view the row is never stored, so the extra first row never appears.
		 */
		public void setOddlot(String[] moddlot){
			if(isOddLotView)
				this.moddlot = moddlot;
        }

		public TransactionDetailAdapter()
		{
		}

		@Override
		public int getCount()
		{
			if(mTransactionData == null || mTransactionData.tick == null)
				return 0;

			// Example: 30 ticks, listCount 20 and an odd-lot row in real-time mode give 21 rows;
			// with limitCount 10 the result is 10.
			int count;
			if(moddlot != null && (mTransactionState == TRANSACTION_REALTIME || mTransactionState == TRANSACTION_ALL))
			{
				count = (mTransactionData.tick.size() >  listCount)
						? (listCount + 1) : (mTransactionData.tick.size() + 1);
			}
			else
			{
				count = (mTransactionData.tick.size() >  listCount)
						? listCount : mTransactionData.tick.size();
			}

			if(limitCount > 0 && count > limitCount)
				return limitCount;

			return count;
		}

		@Override
		public Object getItem(int position)
		{
			// The list is newest first, so First mode reads it from the end: with 5 ticks,
			// position 0 returns index 4, the oldest.
			if(mTransactionState == TRANSACTION_FIRST)
			{
				int size = mTransactionData.tick.size();
				if(moddlot != null)
                {
					return mTransactionData.tick.get(size - 1 - position);
				}
                else
                {
				    return mTransactionData.tick.get(size - 1 - position);
                }
			}
			else
            {
				// With the odd-lot row at position 0, position 1 maps to tick index 0.
				if(moddlot != null)
					return mTransactionData.tick.get(position - 1);
                else
				    return mTransactionData.tick.get(position);
            }
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Row height is set only when a new row view is inflated: 28 for odd-lot and
			// new-stock-detail, 24 for the compact composite cases, 32 otherwise.
			if(convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.list_transaction_detail_row, parent, false);

                if (isOddLotView)
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            (int) UICalculator.getRatioWidth(activity, 28)));
                else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isSimpleLayout)
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            (int) UICalculator.getRatioWidth(activity, 24)));
				else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && isComposite && getParentFragment() instanceof BestFiveFrame)
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							(int) UICalculator.getRatioWidth(activity, 24)));
                else if(isNewStockDetail){
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            (int) UICalculator.getRatioWidth(activity, 28)));
                }
                else
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            (int) UICalculator.getRatioWidth(activity, 32)));
            }

			FinanceTickView tbContent = (FinanceTickView) convertView.findViewById(R.id.view_root);
            tbContent.setGravity(Gravity.RIGHT);

            String[] tmp=null;
			// 判斷此列是否為零股盤後資料列
			if(isOddLotView && ((mTransactionState != TRANSACTION_FIRST && position == 0 )||(mTransactionData.tick.size() < listCount && mTransactionState == TRANSACTION_FIRST && position == mTransactionData.tick.size())) && moddlot !=null){
				 tmp = getOddlot();
				 tbContent.setBackgroundResource(R.drawable.oddlot_bg);
            }
			else
				tmp = (String[]) getItem(position);

			if(isOddLotView && ((mTransactionState != TRANSACTION_FIRST && position == 0 )||(mTransactionData.tick.size() < listCount && mTransactionState == TRANSACTION_FIRST && position == mTransactionData.tick.size())) && moddlot !=null )
			{
				// A clone is used so that only this row shows ODD_STARTDAY_AFTER in place of
				// ODD_STARTDAY, and mColumnName itself stays unchanged.
				String[] replaceColumnName=mColumnName.clone();
				for(int i=0;i<replaceColumnName.length;i++){
					if(replaceColumnName[i].equals("ODD_STARTDAY"))
						replaceColumnName[i]="ODD_STARTDAY_AFTER";
                }
				tbContent.setColumnKey(replaceColumnName);

            }else{
				tbContent.setColumnKey(mColumnName);
            }

			tbContent.setIsTWIndexPoint(mIsTWIndexPoint);
			tbContent.setTickData(tmp);
			tbContent.setSTKItem(mItemData);
			tbContent.setIsNewStockDetail(isNewStockDetail);
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isSimpleLayout)
            {
                tbContent.setTextSize(UICalculator.getRatioWidth(activity, 14));
                tbContent.setDateTextSize(UICalculator.getRatioWidth(activity, 13));
            }
			else
			{
				if(isNewStockDetail)
					tbContent.setTextSize(UICalculator.getRatioWidth(activity, 16));
				else
					tbContent.setTextSize(UICalculator.getRatioWidth(activity, 16));
				tbContent.setDateTextSize(UICalculator.getRatioWidth(activity, 13));
            }

			// Each row receives the column 4 value of the chronologically previous tick; in First
			// mode that is the row above, and the first row gets 0.
			if(mTransactionState == TRANSACTION_FIRST)
			{
				if(position == 0)
					tbContent.setLastVolume(0);
				else
				{

					// BigDecimal turns exponent forms such as "1.5E3" into "1500"; a value with a
					// fraction such as "12.7" fails Long.parseLong and falls back to its integer
					// part, 12.
					String s =new BigDecimal(((String[]) getItem(position - 1))[4]).toPlainString();
					try{
						tbContent.setLastVolume(Long.parseLong(s));

					}catch(NumberFormatException e){
						e.printStackTrace();
						tbContent.setLastVolume(Long.parseLong(s.substring(0,s.indexOf("."))));
					}
				}
			}
			else
			{
				// Outside First mode the previous tick is the row below; size counts the odd-lot
				// row, so with 5 ticks, listCount 20 and no odd-lot row, position 4 gets 0.
				int size = mTransactionData.tick.size() + ((isOddLotView && moddlot != null) ? 1 : 0);
                if(isOddLotView && moddlot != null && position ==0){
                    tbContent.setLastVolume(0);
                }else if((size <= listCount) &&(position == size-1)) {
                    tbContent.setLastVolume(0);
                }else{
                    String s = "0";
                    try
                    {
                        s = new BigDecimal(((String[]) getItem(position + 1))[4]).toPlainString();
                        tbContent.setLastVolume(Long.parseLong(s));
                    }
                    catch(NumberFormatException ee){
                        ee.printStackTrace();
                        tbContent.setLastVolume(Long.parseLong(s.substring(0,s.indexOf("."))));
                    }
                    catch (IndexOutOfBoundsException e)
                    {

                        e.printStackTrace();
                        tbContent.setLastVolume(0);
                    }
				}

			}

			// Multiple-window mode uses one color for both stripes, so its rows are not banded.
			if(drawable1 == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					drawable1 = new ColorDrawable(Color.parseColor("#111416"));
				else
					drawable1 = new ColorDrawable(Color.parseColor("#0E0E0E"));
			}

			if(drawable2 == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					drawable2 = new ColorDrawable(Color.parseColor("#111416"));
				else
					drawable2 = new ColorDrawable(Color.parseColor("#161616"));
			}

            // Rows alternate between the two stripe drawables by position parity, except the
            // odd-lot row, which keeps its own background.
            if(isOddLotView && ((mTransactionState != TRANSACTION_FIRST && position == 0 )||(mTransactionData.tick.size() < listCount && mTransactionState == TRANSACTION_FIRST && position == mTransactionData.tick.size())) && moddlot !=null ){
				tbContent.setBackgroundResource(R.drawable.oddlot_bg);
            }
			else if (position % 2 == 0)
			{

				// View.setBackground exists from API 16 (JELLY_BEAN); older devices use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					tbContent.setBackgroundDrawable(drawable1);
				else
					tbContent.setBackground(drawable1);
			}
			else
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					tbContent.setBackgroundDrawable(drawable2);
				else
					tbContent.setBackground(drawable2);
			}

			tbContent.invalidate();
			return convertView;
		}

		@Override
		public int getItemViewType(int position)
		{
			return position;
		}

		public String[] getOddlot(){
			return moddlot;
		}
	}

	/**
	 * Text colors for the selected mode button: white for real-time and All, a separate color for
	 * First.
	 */
	private int Other_btn_pressed = Color.WHITE;
	private int First_btn_pressed = 0xff006f92;

    /**
     * Both are null when the layout has no bottom bar; refreshData and the mode handlers use them.
     */
    private View viewPage;
    private View viewBottom;

    private SharePreferenceManager sharePreferenceManager;

    /**
     * Lists the two odd-lot column-set labels in the title popup, highlighting the chosen one.
     */
    private class PopupItemAdapter extends BaseAdapter
	{
        String[] items;
        int selectedIndex;

        public PopupItemAdapter(String[] items)
		{
            this.items=items;

            // Starts from the stored index, so the highlight matches the columns currently shown.
            selectedIndex=oddLotTitleIndex;
        }

		@Override
		public int getCount()
		{
			return items.length;
		}

		@Override
		public Object getItem(int position)
		{
			return items[position];
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);

			TextView textView = (TextView) convertView.findViewById(R.id.textview_item);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			textView.setText(items[position]);

			if(position==selectedIndex)
				convertView.setBackgroundColor(0xff0c8bce);
			else
				convertView.setBackgroundColor(0xff2d3236);

			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Choosing a different entry saves the index to preferences (read back in
					// onCreate), switches mColumnName, rebuilds the titles and rebinds every row;
					// the popup closes either way.
					if(selectedIndex!=position)
					{
						selectedIndex=position;
						TransactionDetail.this.oddLotTitleIndex=position;

						sharePreferenceManager.putInt(SharePreferenceKey.ODD_LOT_TRANSACTION_TITLE_INDEX,TransactionDetail.this.oddLotTitleIndex);
						mColumnName = mOddLotColumnName[TransactionDetail.this.oddLotTitleIndex];
						handler.sendEmptyMessage(HANDLER_SETTITLE);
						handler.sendEmptyMessage(HANDLER_RESET_TICK_VIEW_KEY);
					}

					mOddLotTitlePopup.dismiss();
				}
			});

			return convertView;
		}
	}
}
