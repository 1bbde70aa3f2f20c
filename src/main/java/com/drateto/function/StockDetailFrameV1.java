/*
 * Shows the detail screen for one stock out of a list, hosting a DetailQuoteFrame child in
 * R.id.fragment_stock_detail_old and choosing the stock by itemPosition. onCreateView restores the
 * window state and registers observers, onActivityCreated attaches the child, and onResume calls
 * query(). query() fetches the full quote, merges it into the list, refreshes the child and
 * subscribes to pushes, which the push observer feeds back through handler. Stock switches arrive
 * through updateChange or onStockChange; each drops the old push subscription and queries again.
 * Choosing a custom group runs onActivityResult(101), then save(), then SetGSTKSCallback.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.SimpleSideDrawer;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

public class StockDetailFrameV1 extends SlidingActionBarFragment implements IObserver
{
	private final String TAG = "StockDetailFrameOld";
	private final boolean DEBUG = false;
	/**
	 * Message codes for handler. Push callbacks and observer notifications post these, so view
	 * work runs on the thread that created the handler rather than the caller's thread.
	 */
	private final int HANDLER_WINDOW_CHANGE = 0;
	private final int HANDLER_STOCK_CHANGE = 1;
	private final int HANDLER_RIGHT_MENU_REFRESH = 3;
	private final int HANDLER_DIALOG = 4;
	private final int HANDLER_PUSH_DATA = 5;
	private final int HANDLER_TOAST_MESSAGE = 6;
	
	// 螢幕狀態
	private int mWindowState = 2; 
	/**
	 * Child fragment in R.id.fragment_stock_detail_old. Push and query handling look it up again
	 * in the child FragmentManager, because the instance created in onCreateView may not be the
	 * attached one.
	 */
	private IFragmentEvent fragmentMain;
	/**
	 * Page positions returned through setBackData(fromCode 1). -1 means none. onResume applies
	 * them and resets them to -1 when isNeedReSetViewPage is true.
	 */
	private int tempPageUpPosition = -1;
	private int tempPageDownPosition = -1;
	private boolean isNeedReSetViewPage = false;
	/**
	 * Full group-and-stock string that save() builds and sends with the setGSTKS telegram.
	 */
	private String fullGstks = "";
	// 現在的股票代號與時間列
	private TextView mTextStockID;
	private TextView mTextStockTime;
	private RelativeLayout layout_2;
	/**
	 * Set once in onCreate from isShowOldMode().
	 */
	private boolean isShowMode = false;
	
	/**
	 * NetworkManager calls this after query() adds it as an observer. pushAlarm merges the pushed
	 * item into the list slot that compositeItemTable maps its code to, and it posts
	 * HANDLER_PUSH_DATA only when that slot is the stock now shown.
	 */
	private com.drateto.network.IObserver push = new com.drateto.network.IObserver()
	{
		@Override
		public void pushMessage(String serverName, String message) {}
		
		@Override
		public void pushAlarm(String ServerName, String topicName, byte[] content)
		{
			// Only the first parsed item of the push payload is used.
			STKItem receiveSTK = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, content).list.get(0);
			
			// Pushes for any code other than the stock now shown are ignored.
			if (stkItemList != null && stkItemList.get(itemPosition).code.equals(receiveSTK.code))
			{
				STKItem nowSTK = stkItemList.get(compositeItemTable.getInt(receiveSTK.code));
				STKItemUtility.updateItem(nowSTK, receiveSTK);
				stkItemList.set(compositeItemTable.getInt(receiveSTK.code), nowSTK);
				//每次更新後判斷是否在同一檔股票
				if (compositeItemTable.getInt(receiveSTK.code, -1) == itemPosition)
				{
					final Message msg = new Message();
					msg.what = HANDLER_PUSH_DATA;
					msg.obj = receiveSTK;
					handler.sendMessage(msg);
				}
			}
		}
		
	};
	/**
	 * Dialog labels in the form "name (count)", built in onActivityResult(101). The array is
	 * allocated only while it is null, sized to the group count at that time.
	 */
	private String[] items;
	/**
	 * Group names and ids are parallel lists, so the dialog position indexes both.
	 */
	private ArrayList<String> gourpName;
	private ArrayList<String> groupID;
	private DratetoDialog dialog;
	private String[] eachGroupName;
	
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(final Message msg)
		{
			// Any code not handled below returns false.
			switch (msg.what)
			{
				// Forwards the BEFORE_STATUS/AFTER_STATUS bundle to WINDOW_CHANGE observers.
				case HANDLER_WINDOW_CHANGE:
					final Bundle bundleMenu = (Bundle) msg.obj;
					AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, bundleMenu, null);
					resetWindow();
					return true;
				
				// updateChange posts this after it replaces the list, table and position. This
				// case shows the new name, code and time, hands the item to the child and queries
				// again.
				case HANDLER_STOCK_CHANGE:
					actionBarView.setTextName(stkItemList.get(itemPosition).name);
					setCodeAndTime();
					fragmentMain.setSTKItem(stkItemList.get(itemPosition));
					fragmentMain.changeStock();
					query();
					return true;
				
				case HANDLER_PUSH_DATA:
					
					// This list entry was already merged by the push observer. The raw pushed item
					// goes to the child alongside it.
					final STKItem item = stkItemList.get(itemPosition);
					fragmentMain = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_stock_detail_old);
					fragmentMain.pushStock(item, (STKItem) msg.obj);
					
					// Each null time part prints as "--". For example month "03", day "15", hour
					// "09", minute "30" and second null give "03/15 09:30:--". Any exception falls
					// back to the all-dash text.
					try
					{
						mTextStockTime.setText(String.format("%s/%s %s:%s:%s", item.month == null ? "--" : item.month, item.day == null ? "--" : item.day, item.hour == null ? "--" : item.hour,
								item.minute == null ? "--" : item.minute, item.second == null ? "--" : item.second));
					}
					catch (Exception e)
					{
						mTextStockTime.setText("--/-- --:--:--");
					}
					
					return true;
				
				// Consumes the message and does nothing else.
				case HANDLER_RIGHT_MENU_REFRESH:
					return true;
				
				case HANDLER_DIALOG:
					DialogUtility.showSimpleAlertDialog(activity, (String) msg.obj).show();
					
					return true;
				case HANDLER_TOAST_MESSAGE:
					host.dismissProgressDialog();
					// A null message object shows an empty toast.
					Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
					return true;
				
			}
			return false;
			
		}
	});
	
	/**
	 * Maps a string id to a new child fragment, and any unknown id gets a plain BaseFragment. For
	 * TechniqueDiagram and RTDiagram it also writes the whole list and the current position into
	 * the given bundle, so bundle must not be null for those ids.
	 */
	private BaseFragment getFragment(String id, Bundle bundle)
	{
		BaseFragment fragment = null;
		if (id.equals("DetailQuoteFrame"))
		{
			fragment = new DetailQuoteFrame();
		}
		else if (id.equals("AlertNotification"))
		{
			fragment = new AlertNotification();
		}
		else if (id.equals("TransactionDetail"))
		{
			fragment = new TransactionDetail();
		}
		else if (id.equals("DealVolFrame"))
		{
			fragment = new MinutePrice();
		}
		else if (id.equals("BestFiveFrame"))
		{
			fragment = new BestFiveFrame();
		}
		else if (id.equals("NewsList"))
		{
			fragment = new StockNewsList();
		}
		else if (id.equals("TrendAnalysis"))
		{
			fragment = new TrendAnalysis();
		}
		else if (id.equals("FinanceAnalysis"))
		{
			fragment = new FinanceAnalysis();
		}
		else if (id.equals("StockInfoMenu"))
		{
			fragment = new StockInfoMenu();
		}
		else if (id.equals("TechniqueDiagram"))
		{
			fragment = new TechniqueDiagram();
			bundle.putParcelableArrayList("ItemSet", stkItemList);
			bundle.putInt("ItemPosition", itemPosition);
		}
		else if (id.equals("RTDiagram"))
		{
			fragment = new RTDiagram();
			bundle.putParcelableArrayList("ItemSet", stkItemList);
			bundle.putInt("ItemPosition", itemPosition);
		}
		else
		{
			fragment = new BaseFragment();
		}
		
		return fragment;
	}
	
	/**
	 * Requests the full quote of the current stock from the server named by getServerName(code,
	 * true), showing progress until the reply or timeout. On success it merges the result,
	 * refreshes the child on the UI thread, and subscribes for pushes on the server named by
	 * getServerName(code, false). onResume, stock changes and reconnects all call it.
	 */
	private void query()
	{
		String stkNo = stkItemList.get(itemPosition).code;
		String message = FunctionTelegram.getInstance().getSTKFull(stkNo);
		// 顯示進度條
		host.showProgressDialog();
		PublishTelegram pt = PublishTelegram.getInstance();
		ICallback cb = new ICallback()
		{
			
			@Override
			public void callback(TelegramData telegramData)
			{
				// 關閉進度條
				host.dismissProgressDialog();
				// 封包回來
				if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0))
				{
					final STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content)).list.get(0);
					
					// The list slot is found from the returned code, not from itemPosition. A
					// reply for a stock the user already left therefore updates that stock's slot.
					final STKItem updatedItem = stkItemList.get(compositeItemTable.getInt(item.code));
					STKItemUtility.updateItem(updatedItem, item);
					stkItemList.set(compositeItemTable.getInt(updatedItem.code), updatedItem);
					Bundle bundle = new Bundle();
					bundle.putBoolean("IsStockDetailFrame", true);
					// View changes are wrapped in runOnUiThread, whichever thread delivers this
					// callback.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Shows the code when the quote carries no name.
							if (updatedItem.name == null)
							{
								actionBarView.setTextName(updatedItem.code);
							}
							else
							{
								actionBarView.setTextName(updatedItem.name);
							}
							
							fragmentMain = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_stock_detail_old);
							if (updatedItem != null && fragmentMain != null)
							{
								fragmentMain.setSTKItem(updatedItem);
								fragmentMain.refreshData();
							}
						}
					});
					// The hasObserver check keeps repeated queries from adding the push observer
					// twice.
					if (!NetworkManager.getInstance().hasObserver(push))
					{
						NetworkManager.getInstance().addObserver(push);
					}
					// The push subscription uses the false server name. onNetworkStatus uses the
					// same pairing to decide between re-querying and re-registering.
					String serverName = PublishTelegram.getInstance().getServerName(updatedItem.code, false);
					PublishTelegram.getInstance().register(serverName, updatedItem.code);
				}
				else
				{
					host.dismissProgressDialog();
					final Message msg = new Message();
					msg.what = HANDLER_DIALOG;
					msg.obj = telegramData.message;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void callbackTimeout()
			{
				ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				host.dismissProgressDialog();
			}
			
		};
		
		String serverName = pt.getServerName(stkNo, true);
		int result = pt.send(serverName, message, cb);
		// A negative send result is shown as getErrorMessage text, and the progress dialog is
		// closed here.
		if (result < 0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(result));
			host.dismissProgressDialog();
		}
	}

	/**
	 * Adds the current stock to group groupId. It builds the new group list locally, optionally
	 * appends the group names, lets the trade layer replace the result, and sends a setGSTKS
	 * telegram to server "S". The local copy is saved only in SetGSTKSCallback after the server
	 * accepts it.
	 */
	private void save(String groupId, String groupName)
	{
		ArrayList<STKItem> customItems = new ArrayList<STKItem>();
		customItems.add(stkItemList.get(itemPosition));
		
		// Publishes a one-item list containing the current stock in the static searchSTKs.
		CustomStockUtilityV2.searchSTKs = customItems;
		String message_gsn;
		String new_gstks = CustomStockUtilityV3.addSTK(activity, groupId, stkItemList.get(itemPosition).code);
		// The gsn is the phone time adjusted by NetworkManager's datatimeMargin.
		message_gsn =  Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
		
		StringBuilder grouplist = new StringBuilder();
		// Each name is followed by "@", so a stored "A@B" becomes "A@B@".
		if (CustomStockUtilityV3.isEditMtkGroupName(activity))
		{
			eachGroupName = CustomStockUtilityV3.getCustomStockData(activity).getCustomGroupName(false).split("@");
			for (String string : eachGroupName)
			{
				grouplist.append(string).append("@");
			}
		}
		else
		{
			grouplist.append("");
		}
		
		// Group names are merged only when the IsOpenEditGroupName resource is true and
		// CommonInfo.isTrade is false.
		fullGstks = Utility.getTrueGstks(activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & (!CommonInfo.isTrade), new_gstks, grouplist.toString());

		String GSTKS_trade = TradeImpl.other.getFullGstks(fullGstks);
		// A non-null trade result replaces both the string sent and the string saved locally.
		if (GSTKS_trade != null)
		{
			fullGstks = GSTKS_trade;
			new_gstks = GSTKS_trade;
		}
		
		String message = FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, message_gsn, fullGstks, "");
		int result = PublishTelegram.getInstance().send("S", message, new SetGSTKSCallback(message_gsn, new_gstks, groupId, groupName));
		
		if (result < 0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(result));
			host.dismissProgressDialog();
		}
	}
	
	/**
	 * Writes "name(code)", for example "ABC(1234)", and the item's date and time using the same
	 * dash rules as HANDLER_PUSH_DATA.
	 */
	private void setCodeAndTime()
	{
		//设置股票名称及代號
		String nameCode = stkItemList.get(itemPosition).name + "(" + stkItemList.get(itemPosition).code + ")";
		mTextStockID.setText(nameCode);
		
		// 从本地取时间
		try
		{
			STKItem item = stkItemList.get(itemPosition);
			mTextStockTime.setText(String.format("%s/%s %s:%s:%s", item.month == null ? "--" : item.month, item.day == null ? "--" : item.day, item.hour == null ? "--" : item.hour,
					item.minute == null ? "--" : item.minute, item.second == null ? "--" : item.second));
		}
		catch (Exception e)
		{
			mTextStockTime.setText("--/-- --:--:--");
		}
	}
	
	/**
	 * Marks the bundle as Nested and adds the current item under "stkItem". The caller must pass a
	 * non-null bundle.
	 */
	private Bundle setConfig(Bundle newArguments)
	{
		newArguments.putBoolean("Nested", true);
		newArguments.putParcelable("stkItem", stkItemList.get(itemPosition));
		return newArguments;
	}
	
	private void resetWindow()
	{
	}
	
	/**
	 * A click passes the current code to TradeImpl.other.setTendy with 1. The button is anchored
	 * top-right at a y offset of 960.
	 */
	@Override
	protected void setupTendyButton()
	{
		TendyButton.setImageResource(R.drawable.tendy_info);
		TendyButton.setAlpha(120);
		TendyButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				String stkNo = stkItemList.get(itemPosition).code;
				TradeImpl.other.setTendy(activity, 1, stkNo);
			}
		});
		tendyLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		tendyLayoutParams.y = 960;
	}
	
	@Override
	protected void onNetworkStatus(NetworkStatus status)
	{
		// On status 0 from the current stock's query server it queries again. From its push server
		// it only registers the subscription again.
		if (status.status == 0)
		{
			PublishTelegram publishT = PublishTelegram.getInstance();
			STKItem stkItem = stkItemList.get(itemPosition);
			if (status.serverName.equals(publishT.getServerName(stkItem.code, true)))
			{
				query();
			}
			else if (status.serverName.equals(publishT.getServerName(stkItem.code, false)))
			{
				publishT.register(publishT.getServerName(stkItem.code, false), stkItem.code);
			}
		}
	}
	
	/**
	 * Builds the child's arguments: the list, the position, the Custom flag copied from this
	 * fragment's arguments, and VolumeType and Composite set to true. The child is added under its
	 * class-name tag only when no fragment with that tag exists, and commitAllowingStateLoss lets
	 * the commit run even after state is saved.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("stkItem", stkItemList);
		mBundle.putInt("currentPosition", itemPosition);
		if (arguments.getBoolean("Custom"))
		{
			mBundle.putBoolean("Custom", true);
		}
		else
		{
			mBundle.putBoolean("Custom", false);
		}
		
		// 價、量格式化
		mBundle.putBoolean("VolumeType", true);
		
		// 開啟組合報價狀態
		mBundle.putBoolean("Composite", true);
		fragmentMain = (BaseFragment) getChildFragmentManager().findFragmentByTag(DetailQuoteFrame.class.getName());
		if (fragmentMain == null)
		{
			fragmentMain = new DetailQuoteFrame();
			fragmentMain.getFragment().setArguments(mBundle);
			getChildFragmentManager().beginTransaction().add(R.id.fragment_stock_detail_old, fragmentMain.getFragment(), DetailQuoteFrame.class.getName()).commitAllowingStateLoss();
		}
		else
		{
			Fragment.instantiate(activity, DetailQuoteFrame.class.getName(), mBundle);
		}
	}
	
	/**
	 * Code 101 opens the custom-group picker, and onCreateView also calls it directly with null
	 * data. Code 102 starts an order for the current stock with 0 and an empty string.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101)
		{
			gourpName = CustomStockUtilityV2.getListNameArray(activity, EnumSet.CustomListType.ALL);
			groupID = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
			
			// 判断是否初始化GourpName
			if (items == null)
			{
				items = new String[gourpName.size()];
			}
			for (int i = 0; i < gourpName.size(); i++)
			{
				items[i] = String.format("%s (%s)", gourpName.get(i), String.valueOf(CustomStockUtilityV3.getCustomListSize(groupID.get(i))));
			}
			
			dialog = DialogUtility.showMenuAlertDialog(activity, items, messageProperties.getProperty("CUSTOMER_GROUP_MENU", ""), true, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Saves into the chosen group, then closes the picker.
					save(groupID.get(position), gourpName.get(position));
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		else if (requestCode == 102)
		{
			STKItem s = stkItemList.get(itemPosition);
			TradeImpl.order.order(activity, s, 0, "");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isShowMode = isShowOldMode();
	}
	
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mSavedInstanceState)
	{
		// These flags are set before super.onCreateView, so they are already set while it runs.
		compositeLoaded = true;
		needsNetworkListener = true;
		super.onCreateView(mInflater, mContainer, mSavedInstanceState);
		// After every back-stack change, whichever child is now in the container receives the
		// current item and refreshes.
		getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
		{
			@Override
			public void onBackStackChanged()
			{
				BaseFragment f = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_stock_detail_old);

				if (f != null)
				{
					f.setSTKItem(stkItemList.get(itemPosition));
					f.refreshData();
				}
			}
		});

		host.setBottomMenu();
		host.setBottomMenuEnable(true);

		// 取SharePreferenceManager
		SharePreferenceManager pref = new SharePreferenceManager(activity);
		pref.loadPreference();
		// 取得視窗切換狀態
		if (pref.contains("StockDetailFrameWindowStatus"))
		{
			mWindowState = pref.getInt("StockDetailFrameWindowStatus", 2);
			AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);
		}
		else
		{
			if (AppInfo.info.containsKey(AppInfoKey.WINDOWS_STATUS))
			{
				mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
			}
			else
			{
				mWindowState = 2;
				AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, 2);
			}
			pref.putInt("StockDetailFrameWindowStatus", mWindowState);
		}

		// These three registrations are removed again in onDestroyView.
		AppInfo.observer.registerObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
		AppInfo.observer.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
		AppInfo.observer.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		// Until onActivityCreated looks up the attached child, a detached DetailQuoteFrame stands
		// in for it.
		if (fragmentMain == null)
		{
			Bundle mBundle = new Bundle();
			BaseFragment fragment = getFragment("DetailQuoteFrame", mBundle);
			fragment.isComposite = true;
			fragment.arguments = mBundle;
			fragmentMain = fragment;
		}
		
		layout_2 = (RelativeLayout) mInflater.inflate(R.layout.fragment_stock_detail_old, mContainer, false);
		layout_2.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 將 View 上的觸控事件處理掉
				return true;
			}
		});

		showStockInfo(true);

		mTextStockID = (TextView) layout_2.findViewWithTag("TextStockID");
		mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
		mTextStockTime = (TextView) layout_2.findViewWithTag("TextStockTime");
		mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
		setCodeAndTime();

		// A one-shot flag from the app widget opens the group picker once and is cleared first.
		if (AppInfo.appWidgetShowAddCustomList)
		{
			AppInfo.appWidgetShowAddCustomList = false;
			onActivityResult(101, 101, null);
		}
		return layout_2;
	}
	
	private void showStockInfo(boolean isShow)
	{
		RelativeLayout layout = (RelativeLayout) layout_2.findViewById(R.id.view_stock_info);
		if (layout != null)
		{
			if (isShow)
			{
				layout.setVisibility(View.VISIBLE);
			}
			else
			{
				layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Handles the setGSTKS reply for save(), keeping the gsn, list string, group id and group name
	 * it was built with. On success it saves the list locally and in the phone database, then
	 * shows a toast. If the activity implements ITradeCloud, it also requests an Edit sync and
	 * ignores the result.
	 */
	public class SetGSTKSCallback implements ICallback
	{
		private String gsn;
		private String gstks;
		private String gid;
		private String groupName;
		
		public SetGSTKSCallback(String gsn, String gstks, String gid, String groupName)
		{
			this.gsn = gsn;
			this.gstks = gstks;
			this.gid = gid;
			this.groupName = groupName;
		}
		
		@Override
		public void callback(TelegramData telegramData)
		{
			host.dismissProgressDialog();
			if ((telegramData.peterCode == 0) && (telegramData.gatewayCode == 0))
			{
				CustomStockUtilityV3.updateAndSaveData(activity, gsn, gstks, null);
				Utility.updateToPhoneDatabase(activity, gsn, gstks);
				
				int groupMaxCounts = CustomStockUtilityV2.getGroupMaxCounts(gid);
				int groupCounts = CustomStockUtilityV3.getCustomListSize(gid);
				
				// The count is read after the save. When it equals the group maximum, the
				// maximum-reached message replaces the completion message.
				if (groupCounts == groupMaxCounts)
				{
					ToastUtility.showMessage(activity, messageProperties.getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""));
				}
				else
				{
					ToastUtility.showMessage(activity, String.format(messageProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), groupName, CustomStockUtilityV2.getCustomListName(activity,
							gid)));
				}
				
				if (activity instanceof ITradeCloud)
				{
					((ITradeCloud) activity).doExtraAction(gid, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener()
					{
						
						@Override
						public void onSyncComplete(ICloudSyncListener.ActionType actionType, boolean success)
						{
						}
					});
				}
			}
			else
			{
				ToastUtility.showMessage(activity, telegramData.message);
			}
		}
		
		@Override
		public void callbackTimeout()
		{
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			host.dismissProgressDialog();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always returns true. A landscape screen turns back to portrait. With the side
		// drawer closed it navigates back, and otherwise it closes the drawer's right side.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// 為橫向螢幕，返回豎向螢幕
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else
			{
				// 側欄為關閉的，關閉本Frame
				if (((SimpleSideDrawer) host.getSimpleSideDrawer()).isClosed())
				{
					List<Fragment> list = getFragmentManager().getFragments();
					// Fragments [A, FinanceListManagerV2, X, this] give size 4, and get(1) is the
					// list manager. The screen then pops to its back-stack entry by name, and flag
					// 0 keeps that entry.
					if (list != null && list.size() > 2 && (list.get(list.size() - 3) instanceof FinanceListManagerV2))
					{
						getFragmentManager().popBackStack(EnumSet.EventType.FINANCE_LIST_MANAGERV2.name(), 0);
					}
					else
					{
						// With an empty back stack it opens "Menu" with Back set to false instead
						// of leaving.
						if (getFragmentManager().getBackStackEntryCount() == 0)
						{
							Bundle bundle = new Bundle();
							bundle.putBoolean("Back", false);
							openFunction("Menu", bundle);
							
						}
						else
						{
							activity.onBackPressed();
						}
					}
				}
				else
				{
					((SimpleSideDrawer) host.getSimpleSideDrawer()).closeRightSide();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Video playback state follows this fragment's pause and resume.
		VideoUtility.getInstance().VideoOnResume(false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		VideoUtility.getInstance().VideoOnResume(true);
		// Applies page positions stored by setBackData, then derives the new window state from
		// which of them changed.
		if (isNeedReSetViewPage)
		{
			
			isNeedReSetViewPage = false;
			boolean upBtnIsNeedChange = false;
			boolean downBtnIsNeedChange = false;
			if (tempPageUpPosition != -1)
			{
				changeUpPage(tempPageUpPosition);
				tempPageUpPosition = -1;
				upBtnIsNeedChange = true;
			}
			if (tempPageDownPosition != -1)
			{
				changeDownPage(tempPageDownPosition);
				tempPageDownPosition = -1;
				downBtnIsNeedChange = true;
			}
			updateMenuPages(upBtnIsNeedChange, downBtnIsNeedChange);
		}
		
		if (TradeImpl.accInfo.getTendyInfo())
		{
			initTendyView();
		}
		
		// Queries on every resume, which also renews the push subscription.
		query();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		
		// Clears the window and composite entries this screen shares with others through
		// AppInfo.info.
		AppInfo.info.remove(AppInfoKey.WINDOWS_STATUS);
		AppInfo.info.remove(AppInfoKey.WINDOWS_HEIGHT);
		AppInfo.info.remove(AppInfoKey.COMPOSITE_ITEM_LIST);
		AppInfo.info.remove(AppInfoKey.COMPOSITE_ITEM_POSITION);
		AppInfo.info.remove(AppInfoKey.COMPOSITE_ITEM_DATA);
		AppInfo.info.remove(AppInfoKey.COMPOSITE_ITEM_TABLE);
		AppInfo.info.remove(AppInfoKey.COMPOSITE_UP_PAGE);
		AppInfo.info.remove(AppInfoKey.COMPOSITE_DOWN_PAGE);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops pending handler messages so no queued view work runs after the view is gone.
		handler.removeCallbacksAndMessages(null);
		
		AppInfo.observer.removeObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
		AppInfo.observer.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
		AppInfo.observer.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
		NetworkManager.getInstance().removeObserver(push);
		// Removes every NetworkManager observer, not only push.
		NetworkManager.getInstance().removeAllObserver();
	}
	
	@Override
	protected void onStockChange(STKItem stkItem)
	{
		// Unsubscribes pushes for the old stock before switching.
		NetworkManager.getInstance().removeObserver(push);
		PublishTelegram.getInstance().deregister("P");
		
		// With IS_FULL_BACK set, the switch is broadcast to STOCK_CHANGE observers. Otherwise the
		// labels and child are updated here and the quote is queried again.
		if (AppInfo.info.getBoolean(AppInfoKey.IS_FULL_BACK))
		{
			AppInfo.observer.notifyObserver(EnumSet.ObserverType.STOCK_CHANGE, null, null);
		}
		else
		{
			setCodeAndTime();
			
			fragmentMain.setSTKItem(stkItemList.get(itemPosition));
			fragmentMain.changeStock();
			
			query();
		}
	}
	
	/**
	 * 技術線圖轉向後回報的目前個股位置：位置不同時換股並重新查詢。
	 */
	public void rotationChangeStock(int position)
	{
		if (position != itemPosition)
		{
			selectStockItem(position, true);
		}
	}
	
	@Override
	public void setBackData(int fromCode, Bundle back)
	{
		// fromCode 0 adopts the returned item position. fromCode 1 stores page positions, with -1
		// when absent, for onResume to apply.
		if (fromCode == 0)
		{
			if (back.getInt("ItemPosition") != itemPosition)
			{
				itemPosition = back.getInt("ItemPosition");
			}
		}
		else if (fromCode == 1)
		{
			tempPageUpPosition = back.getInt("UpPosition", -1);
			tempPageDownPosition = back.getInt("DownPosition", -1);
			
		}
	}
	
	@Override
	protected void updateMenuPages(boolean upBtnIsNeedChange, boolean downBtnIsNeedChange)
	{
		// Both flags set gives state 2, up only gives 0, and down only gives 1. Each applies only
		// when it differs from the current state. For example, state 2 with up only sends
		// BEFORE_STATUS 2 and AFTER_STATUS 0, and saves 0 to AppInfo.info and the preference.
		if (upBtnIsNeedChange | downBtnIsNeedChange)
		{
			SharePreferenceManager pref = new SharePreferenceManager(activity);
			pref.loadPreference();
			Bundle bundle = new Bundle();
			if (upBtnIsNeedChange & downBtnIsNeedChange && mWindowState != 2)
			{
				bundle.putInt("BEFORE_STATUS", mWindowState);
				mWindowState = 2;
				bundle.putInt("AFTER_STATUS", mWindowState);
				AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);
				pref.putInt("StockDetailFrameWindowStatus", mWindowState);
				resetWindow();
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
			}
			else if (upBtnIsNeedChange & !downBtnIsNeedChange && mWindowState != 0)
			{
				bundle.putInt("BEFORE_STATUS", mWindowState);
				mWindowState = 0;
				AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);
				pref.putInt("StockDetailFrameWindowStatus", mWindowState);
				bundle.putInt("AFTER_STATUS", mWindowState);
				resetWindow();
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
				
			}
			else if (!upBtnIsNeedChange & downBtnIsNeedChange && mWindowState != 1)
			{
				bundle.putInt("BEFORE_STATUS", mWindowState);
				mWindowState = 1;
				AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);
				pref.putInt("StockDetailFrameWindowStatus", mWindowState);
				bundle.putInt("AFTER_STATUS", mWindowState);
				resetWindow();
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
			}
		}
	}
	
	@Override
	public void updateChange(EnumSet.ObserverType obsType, Bundle mBundle, Bundle extra)
	{
		// From state 2, "FRAME_UP " gives 0 and any other frame gives 1. From 0 with "FRAME_UP "
		// or from 1 with "FRAME_DOWN ", the state returns to 2. These strings include a trailing
		// space and must match exactly. Other combinations leave the bundle empty, so no message
		// is posted, but the state is still saved.
		if (obsType == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE)
		{
			String frame = mBundle.getString("FRAME");
			if (frame == null)
				return;
			Bundle menuBundle = new Bundle();
			if (mWindowState == 2)
			{
				menuBundle.putInt("BEFORE_STATUS", mWindowState);
				mWindowState = (frame.equals("FRAME_UP ") ? 0 : 1);
				menuBundle.putInt("AFTER_STATUS", mWindowState);
			}
			else if (mWindowState == 0 && frame.equals("FRAME_UP "))
			{
				menuBundle.putInt("BEFORE_STATUS", mWindowState);
				mWindowState = 2;
				menuBundle.putInt("AFTER_STATUS", mWindowState);
			}
			else if (mWindowState == 1 && frame.equals("FRAME_DOWN "))
			{
				menuBundle.putInt("BEFORE_STATUS", mWindowState);
				mWindowState = 2;
				menuBundle.putInt("AFTER_STATUS", mWindowState);
			}
			
			SharePreferenceManager pref = new SharePreferenceManager(activity);
			pref.loadPreference();
			AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);
			pref.putInt("StockDetailFrameWindowStatus", mWindowState);
			if (!menuBundle.isEmpty())
			{
				Message msg = new Message();
				msg.what = HANDLER_WINDOW_CHANGE;
				msg.obj = menuBundle;
				handler.sendMessage(msg);
			}
		}
		else if( obsType == EnumSet.ObserverType.STOCK_CHANGE )
        {
            // The old item is captured before the list, table and position are replaced, so its
            // push server can be deregistered.
            STKItem item = stkItemList.get(itemPosition);
            stkItemList = AppInfo.info.getParcelableArrayList( AppInfoKey.COMPOSITE_ITEM_LIST );
            compositeItemTable = AppInfo.info.getBundle( AppInfoKey.COMPOSITE_ITEM_TABLE );
            itemPosition = AppInfo.info.getInt( AppInfoKey.COMPOSITE_ITEM_POSITION );        
            
            NetworkManager.getInstance().removeObserver(push);
            String code;
            code = item.code;
            PublishTelegram publishT = PublishTelegram.getInstance();
            publishT.deregister(publishT.getServerName(code, false));
            
            Message msg = new Message();
            msg.what = HANDLER_STOCK_CHANGE;
            // The extra bundle from the notification travels as the message data.
            msg.setData( extra );
            handler.sendMessage(msg);
            handler.sendEmptyMessage(HANDLER_RIGHT_MENU_REFRESH);
        }
	}
	
	@Override
	public boolean isNeedChangeAddStockPage()
	{
		return true;
	}
	@Override
	public boolean isNeedTradeOrder()
	{
		return true;
	}
	
}
