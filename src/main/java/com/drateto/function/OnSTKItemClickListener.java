/*
 * Wires the buttons of a stock pop-up window (PopWindowDialog) to actions on one stock item. The
 * actions are adding it to a custom list, opening its quote detail, and opening trend or finance
 * diagnosis. The add and quote handlers read mIsLogin when clicked, not when registered. When it
 * is false they store the code in AppInfo's static fields and back out of the activity instead of
 * acting. The two diagnosis handlers send a stock query through the shared PublishTelegram and
 * wait for the callback. On a successful reply they forward the first parsed STKItem to the
 * IFunction as an EventManager event. Each handler dismisses the window once it has started its
 * work.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.PopWindowDialog;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 點擊股票共用功能 僅代碼欄位為全域變數
 */
public class OnSTKItemClickListener
{
	private final boolean DEBUG = false;
    private final String TAG = OnSTKItemClickListener.class.getSimpleName();

    /**
     * Loaded in the constructor and used for the text of error and timeout toasts.
     */
    protected Properties messageProperties;
	/**
	 * Builds the query content sent by the diagnosis handlers.
	 */
	private FunctionTelegram telegramContent;
	/**
	 * Sends that content and reports the reply through an ICallback.
	 */
	private PublishTelegram telegram;

	/**
	 * Overwritten by each call to setDialogListener. The click handlers use their own captured
	 * itemCode parameter, not this field.
	 */
	private String code;

	private Activity activity;
	private IFunction function;
	private View layout;
	private String gstks = "";
	private String gsn = "";
    private Utility utility;
    private String[] customGroupCode, customGroupName;
    private String gid = "1";
    /**
     * Starts true, so the normal paths run until setIsLogin(false) is called. Because the handlers
     * read it at click time, a change also affects handlers that were already installed.
     */
    private boolean mIsLogin = true;



    /**
     * Leaves layout null. Otherwise it matches the three-argument constructor.
     */
    public OnSTKItemClickListener(Activity activity, IFunction function)
	{
		this.activity = activity;
		this.function = function;
		this.layout = null;
		CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);

		telegramContent = FunctionTelegram.getInstance();
		telegram = PublishTelegram.getInstance();
	}

	public OnSTKItemClickListener(Activity activity, IFunction function, View layout)
	{
		this.layout = layout;
		this.activity = activity;
		this.function = function;
		CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);

		telegramContent = FunctionTelegram.getInstance();
		telegram = PublishTelegram.getInstance();
	}

	/**
	 * Attaches the order and sell listeners only when the window is tradable. A null listener
	 * leaves that button's current listener in place. It then delegates to the four-argument
	 * overload, so the common handlers are set in every case, with tt passed through as the market
	 * type.
	 */
	public void setDialogListener(final PopWindowDialog window, String name, String code, String tt, View.OnClickListener listener1, View.OnClickListener listener2)
	{
		if(window.tradable)
		{
			if(listener1 != null)
				window.setOnOrderButtonClickListener(listener1);

			if(listener2 != null)
				window.setOnSellClickListener(listener2);
		}

		setDialogListener(window, name, code, tt);
	}

    public void setIsLogin(boolean isLogin)
    {
        mIsLogin = isLogin;
    }

	/**
	 * 設定彈出視窗的自選、報價、趨勢診斷與財務診斷點擊事件
	 *
	 * @param window
	 * @param name
	 * @param itemCode
	 * @param marketType
	 */
	public void setDialogListener(final PopWindowDialog window, String name, String itemCode, String marketType)
	{
		code = itemCode;

		//自選
		window.setOnAddCustomClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                // Not logged in: record the code and raise the add-list flag in AppInfo, then
                // leave through onBackPressed. The return skips building the STKItem.
                if (!mIsLogin)
                {
                    AppInfo.appWidgetIDCode = itemCode;
                    AppInfo.appWidgetShowAddCustomList = true;
                    activity.onBackPressed();

                    window.dismiss();
                    return;
                }

				STKItem item = new STKItem();
				item.code = itemCode;
				item.name = name;
				item.marketType = marketType;

                Bundle data = new Bundle();
                // The STKItem carries only code, name and market type. Nothing is queried from the
                // server before adding.
                DratetoPopwindow.getCommonAddCustom(activity, function, data, item, false);

				window.dismiss();
			}
		});

		//報價
		window.setOnOfferPriceClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                // Unlike the add handler, this path records only the code and sets no extra flag.
                if (!mIsLogin)
                {
                    AppInfo.appWidgetIDCode = itemCode;
                    activity.onBackPressed();

                    window.dismiss();
                    return;
                }

				// Removes any stored WINDOWS_STATUS entry before switching to the detail screen.
				AppInfo.info.remove(AppInfoKey.WINDOWS_STATUS);

				Bundle stockDetailFunction = new Bundle();
				stockDetailFunction.putString("FunctionType", "EventManager");
				stockDetailFunction.putString("FunctionEvent", "StockDetail");

				Bundle configBundle = new Bundle();

				// A one-item list with ItemPosition 0 makes the detail screen open on this stock.
				ArrayList<STKItem> list = new ArrayList<STKItem>();
				STKItem item = new STKItem();
				item.code = itemCode;
				item.name = name;
				item.marketType = marketType;
				list.add(item);

				configBundle.putParcelableArrayList("ItemSet", list);
				configBundle.putInt("ItemPosition", 0);
				stockDetailFunction.putBundle("Config", configBundle);
				function.doFunctionEvent(stockDetailFunction);

				window.dismiss();
			}
		});

		window.setOnTrendDiagnoseClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// send returns an index, and the negative check below relies on it. The window is
				// dismissed right after send returns, whatever the index is.
				int index = telegram.send("S", telegramContent.getSTK(itemCode), new ICallback()
				{
					@Override
					public void callback(TelegramData data)
					{
						// A reply counts as success only when both gatewayCode and peterCode are
						// 0. Any other value shows the server's own message.
						if (data.gatewayCode == 0 && data.peterCode == 0)
						{
							ArrayList<STKItem> itemSet = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, data.content).list;
							// Only the first parsed item is forwarded. A null list, an empty list,
							// or a null first element shows the GetStockOptionInfoError text
							// instead.
							if (itemSet != null && !itemSet.isEmpty() && itemSet.get(0) != null)
							{
								Bundle functionStockDiagnose = new Bundle();
								functionStockDiagnose.putString("FunctionType", "EventManager");
								functionStockDiagnose.putString("FunctionEvent", "TrendAnalysis");
								Bundle config = new Bundle();
								config.putParcelable("stkItem", itemSet.get(0));
								// The config carries both the parsed item and the code that was
								// queried.
								config.putString("Code", itemCode);

								functionStockDiagnose.putBundle("Config", config);
								function.doFunctionEvent(functionStockDiagnose);
							}
							else
							{
								ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
							}
						}
						else
						{
							ToastUtility.showMessage(activity, data.message);
						}
					}

					@Override
					public void callbackTimeout()
					{
						ToastUtility.showMessage(activity,messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					}
				});

				//電文發送失敗時顯示錯誤訊息
				if (index < 0)
				{
					ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, index));
				}

				window.dismiss();
			}
		});

		// Runs the same query-and-parse flow as the trend handler. The only difference is that it
		// raises FunctionEvent FinanceAnalysis.
		window.setOnFinanceDiagnoseClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int index = telegram.send("S", telegramContent.getSTK(itemCode), new ICallback()
				{
					@Override
					public void callback(TelegramData data)
					{
						if (data.gatewayCode == 0 && data.peterCode == 0)
						{
							ArrayList<STKItem> itemSet = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, data.content).list;
							if (itemSet != null && !itemSet.isEmpty() && itemSet.get(0) != null)
							{
								Bundle functionStockDiagnose = new Bundle();
								functionStockDiagnose.putString("FunctionType", "EventManager");
								functionStockDiagnose.putString("FunctionEvent", "FinanceAnalysis");
								Bundle config = new Bundle();
								config.putParcelable("stkItem", itemSet.get(0));
								config.putString("Code", itemCode);

								functionStockDiagnose.putBundle("Config", config);
								function.doFunctionEvent(functionStockDiagnose);
							}
							else
							{
								ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
							}
						}
						else
						{
							ToastUtility.showMessage(activity, data.message);
						}
					}

					@Override
					public void callbackTimeout()
					{
						ToastUtility.showMessage(activity,messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					}
				});

				//電文發送失敗時顯示錯誤訊息
				if (index < 0)
				{
					ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, index));
				}

				window.dismiss();
			}
		});
	}
}
