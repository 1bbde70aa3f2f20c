/*
 * Collects user-behavior events in an in-memory JSON array and posts them as URL-encoded form data
 * to a logging endpoint, using one shared instance. The add methods map an internal event name to
 * a server key through getFormatTag, stamp it with a time and append it to eventsLogArray, calling
 * sendBegin first while no session is open. SendingRunnable, started by init, sendData or
 * tryRestart, wakes every BEHAVIOR_FREQUENCY seconds, takes the queue together with any events
 * persisted in storage, and posts the batch. saveBehaviorToDB and saveEnd persist pending events,
 * the last batch body and a session-end record under fixed storage keys, and the next sendBegin
 * posts those before its own session-begin record. Most entry points return early unless
 * BEHAVIOR_FUNCTION_ENABLE is set, and the sending and saving paths also require
 * TeleCharge.getCharge() to be 0.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.loginflow.MobileAuth;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.MD5;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the queue, session flags and cached calendar and properties as instance state; the
 * synchronized add methods and the sender thread's swap of eventsLogArray use this object's
 * monitor.
 */
public class BehaviorUtility {

	/**
	 * Pending events, each an object with key, time and optionally extra; most add methods create
	 * it when null, and it is replaced by a fresh array after each send or save.
	 */
	private JSONArray eventsLogArray;
    /**
     * Fallback interval in seconds when BEHAVIOR_FREQUENCY is unset; the sender multiplies it by
     * 1000, so 30 gives a 30000 ms sleep.
     */
    private int defaultFrequency = 30;
    /**
     * Fallback endpoint, used wherever BEHAVIOR_URL has no value in AppInfo.
     */
    private String serverURL = "http://10.99.0.20/i/log";

    /**
     * The current sender loop; sendData kills any earlier one before starting another, and a
     * killed loop stops at its next loop check, which comes after the iteration in progress has
     * finished.
     */
    private SendingRunnable sendBhavRunnable;

    /**
     * Set by init and by addToQueue(Context); resource, storage and property access all go through
     * it, so those paths throw (and the throw is caught) until one of those calls has run.
     */
    private Context mContext;
    private TimeZone timeZone;
    /**
     * Created once by getCurrentUTCTime and reused; only its millisecond value is read back, so
     * its zone does not change the returned seconds.
     */
    private Calendar calendar;
    /**
     * Maps internal event names to server keys; loaded on the first getFormatTag call and cached
     * afterwards.
     */
    private Properties behaviorProperties;
	/**
	 * Sent as the org form field of every post built here.
	 */
	private final String ORG = "GPHONE";

    public static int requestCode = 25812;
    private static JSONObject metrics;

	public boolean funCtionEnable = false;
    /**
     * Must be set to true by other code before tryRestart will restart the sender.
     */
    public boolean hasCheckEnable = false;
    /**
     * True once sendBegin has dispatched a session start; add methods call sendBegin while it is
     * false, the sender skips sending while it is false, and saveEnd clears it.
     */
    public boolean haveBeginSession = false;

	private int sentFrequency = 30000;

    /**
     * Checksum and build of a notification click that arrived while logging was disabled, kept for
     * checkBehaviorTempData to replay.
     */
    private String[] tempPersonalNotificationClickEvent;
    private boolean handlerRunning = false;
    /**
     * Marks that the held click above has not yet been replayed.
     */
    private boolean tempInfoExist = false;

	private static BehaviorUtility instance;
	
	/**
	 * Gates debug logging and toasts; init forces it off when the isOnline resource is "1".
	 */
	public boolean DEBUG = false;
	
	private final String TAG = "BehaviorUtility";
	
	/**
	 * Creates the shared instance on the first call, taking the class lock only when none exists
	 * yet, and returns the same object afterwards.
	 */
	public static BehaviorUtility getInstance(){
		if (instance == null) {
			synchronized (BehaviorUtility.class) {
				if (instance == null) {
					instance = new BehaviorUtility();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Does nothing; the context and queue are set up later by init and the add methods.
	 */
	public BehaviorUtility() {

	}
	
	/**
	 * Periodic sender loop run on its own thread; it reads the interval again on every pass, so a
	 * changed BEHAVIOR_FREQUENCY applies from the next sleep.
	 */
	public class SendingRunnable implements Runnable {
    	/**
    	 * Volatile so that kill, called from another thread, is seen by the loop.
    	 */
    	private volatile boolean isRunning = true;
    	
        public void kill() {
        	isRunning = false;
        }
		
		@Override
		public void run() {
			try {
				if(DEBUG) Logger.L(TAG, "定時Thread開跑 " + AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000);
				while (isRunning) {
					try {
						// The sleep comes before the first send, so the first batch goes out one
						// interval after the thread starts; an interrupt only ends the sleep
						// early.
						Thread.sleep(AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000);
					} catch (InterruptedException ignored) { }
					
					// Events stay queued until sendBegin has run, and the loop simply sleeps
					// again.
					if(haveBeginSession == false){
						if(DEBUG) Logger.L(TAG, "還沒開始連線 不做S_B");
						continue;
					}
					
					if(DEBUG) Logger.L(TAG, "準備發送 讀取內容:\n");
					// 取出清單並換新，送出期間新增的事件留到下一次
					JSONArray events;
					// Same monitor as the synchronized add methods, so no event can be appended
					// between merging stored events, taking the array and replacing it.
					synchronized (BehaviorUtility.this) {
						getQueueList();
						events = eventsLogArray;
						eventsLogArray = new JSONArray();
					}
					
					// An empty batch is not posted; the loop goes back to sleep.
					if(events == null || events.length() <= 0){
						if(DEBUG) Logger.L(TAG, "無資料 不送內容:");
						handlerRunning = true;
						continue;
					}
					
					// Form body of pid, org, the salted uid and a URL-encoded log, e.g.
					// log=[{"session_d":30},{"events":[...]}].
					String sendData = "pid=" + mContext.getString(R.string.app_pid) + "&org=" + ORG + "&uid=" + autoSaltedID() + "&log=";

					JSONArray put = new JSONArray();

					try {
						JSONObject object = new JSONObject();
						// session_d is the interval in seconds; the *1000/1000 cancels out, so a
						// frequency of 30 sends 30.
						object.put("session_d", AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000 / 1000);
						put.put(object);
						
						JSONObject object1 = new JSONObject();
						object1.put("events", events);
						put.put(object1);
						
						if(DEBUG) Logger.L(TAG, "物件 =  " + put.toString());

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						// If encoding fails the body becomes empty, and the post below is still
						// made.
						sendData += URLEncoder.encode(put.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						sendData = "";
					}
					
					// The response is used only for logging; the taken events are not put back
					// whatever excutePost returns.
					String result = excutePost(AppInfo.info.getString(AppInfoKey.BEHAVIOR_URL, serverURL), sendData);

					if(DEBUG) Logger.L(TAG, "SEND_BEHAVIOR發送\n" + sendData + "\nSEND_BEHAVIOR回傳\n" + result);
					
					handlerRunning = true;
				}
				
			} catch (Exception e) {
				// An exception escaping the loop, for example from a null mContext, ends this
				// thread; sendData or tryRestart has to start a new one.
				if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
				e.printStackTrace();
			}

		}
		
	}
    
	/**
	 * Keeps the context and, when the stored flag is on and getCharge() is 0, starts the sender;
	 * otherwise it writes the flag back as false, which also makes every later enable check in the
	 * add and send methods fail.
	 */
	public void init(Context context){
		try {
			if(context.getString(com.drateto.function.R.string.isOnline).equals("1") == true){
				DEBUG = false;
			}
			
			if(DEBUG) Logger.L(TAG, "觸發init");
			
			if(context != null){
				mContext = context;
			}
			
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) && TeleCharge.getCharge() == 0 ){
				if(DEBUG) Logger.L(TAG, "funCtionEnable = true, 更新頻率:"
						+ AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000);  
				if(DEBUG) Logger.L("Bhav:funCtionEnable = true, 更新頻率:"
						+ AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000);

			}else{
				// Clearing the stored flag disables the add methods as well, not only the sender.
				AppInfo.info.putBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false);
			}
			
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false)){
				sendData();
				handlerRunning = true;
			}
			
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Turns a navigation bundle into an event: FunctionEvent names the screen, known screens get a
	 * more specific event name and extra fields, and the resolved server key is written back to
	 * the bundle as bViewCode for getCurrentViewCode. Unknown names are queued as they are, and
	 * any failure, such as a null bundle or a missing key, is swallowed.
	 */
	public static void addBehavior(Activity activity, EnumSet.EventType eventType, Fragment fragment, Bundle bundle){
		try {
			String behaviorValue = bundle.getString("FunctionEvent");
			// Bundles without a FunctionEvent are not logged.
			if(behaviorValue == null || behaviorValue.length() == 0){
				return;
			}

			// FinanceListManager splits on the Internation flag into two event names, each
			// carrying the market type as cat_id.
			if(behaviorValue.equals("FinanceListManager") && bundle.getString("MarketType") != null && bundle.getBoolean("Internation", false) == false){
				JSONObject obj = new JSONObject();
				try {
					obj.put("cat_id", bundle.getString("MarketType"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getInstance().addToQueueWithInfo("FinanceListManagerTypeQuote", obj);
				getInstance().addViewCodeToBundle(bundle, "FinanceListManagerTypeQuote");
			}else if(behaviorValue.equals("FinanceListManager") && bundle.getString("MarketType") != null && bundle.getBoolean("Internation", false) == true){
				getInstance().addToQueueWithInfo("FinanceListManagerInternation", "cat_id", bundle.getString("MarketType"));
				getInstance().addViewCodeToBundle(bundle, "FinanceListManagerInternation");
			
			}else if(behaviorValue.equals("TypeQuoteListFrame") && bundle.getString("marketMenuCode") != null && bundle.getString("MarketType") != null){
				// cat_id joins the menu code and the market type, e.g. "A" and "B" give "AB".
				getInstance().addToQueueWithInfo("TypeQuoteListFrame", "cat_id", bundle.getString("marketMenuCode") + bundle.getString("MarketType"));
				getInstance().addViewCodeToBundle(bundle, "TypeQuoteListFrame");
				
			}else if(behaviorValue.equals("StockDetail")){
				JSONObject obj = new JSONObject();
				try {
					ArrayList<STKItem> list = bundle.getParcelableArrayList("ItemSet");
					// ItemPosition indexes the ItemSet list; a missing list or an index out of
					// range throws a non-JSON exception that only the outer catch handles, so
					// nothing is queued.
					STKItem temp = list.get(bundle.getInt("ItemPosition"));
					obj.put("stk_id", temp.code);
					obj.put("market", temp.marketType);
					obj.put("type", temp.type);
					
				    int mode = CommonInfo.showMode;
				    // The event name follows CommonInfo.showMode; a mode other than 0, 1 or 2
				    // queues nothing.
				    switch (mode) {
						case 0:{
							getInstance().addToQueueWithInfo("StockDetailShowMode0", obj);
							getInstance().addViewCodeToBundle(bundle, "StockDetailShowMode0");
							break;
						}
						case 1:{
							getInstance().addToQueueWithInfo("StockDetailShowMode1", obj);
							getInstance().addViewCodeToBundle(bundle, "StockDetailShowMode1");
							break;
						}
						case 2:{
							getInstance().addToQueueWithInfo("StockDetailShowMode2", obj);
							getInstance().addViewCodeToBundle(bundle, "StockDetailShowMode2");

							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// If filling the extra fails, the same mode-specific event is queued without
					// extra.
					int mode = CommonInfo.showMode;
				    switch (mode) {
						case 0:{
							getInstance().addToQueue("StockDetailShowMode0");
							getInstance().addViewCodeToBundle(bundle, "StockDetailShowMode0");
							break;
						}
						case 1:{
							getInstance().addToQueue("StockDetailShowMode1");
							getInstance().addViewCodeToBundle(bundle, "StockDetailShowMode1");
							break;
						}
						case 2:{
							getInstance().addToQueue("StockDetailShowMode2");
							getInstance().addViewCodeToBundle(bundle, "StockDetailShowMode2");
							break;
						}
					}
				}
			}else if(behaviorValue.equals("SubscriptionPrefectureDetail")){
				getInstance().addToQueueWithInfo("SubscriptionPrefectureDetail", "stk_id", bundle.getString("code"));
				getInstance().addViewCodeToBundle(bundle, "SubscriptionPrefectureDetail");
			}else if(behaviorValue.equals("FinanceListEditManager")){
				getInstance().addToQueueWithInfo("FinanceListEditManager", "grp_id", bundle.getString("Gid"));
				getInstance().addViewCodeToBundle(bundle, "FinanceListEditManager");
			}else if(behaviorValue.equals("AlertNotification")){
				STKItem temp = bundle.getParcelable("stkItem");
				if(temp != null && temp.code != null){
					getInstance().addToQueueWithInfo("AlertNotification", "stk_id", temp.code);
					getInstance().addViewCodeToBundle(bundle, "AlertNotification");
				}else{
					getInstance().addToQueue("AlertNotification");
					getInstance().addViewCodeToBundle(bundle, "AlertNotification");
				}
			}else if(behaviorValue.equals("FinanceNewsDetail")){
				int newsIdx = bundle.getInt("newsIndex");
				// The news id is the second column of the parsed row at newsIndex.
				String[][] newsIDs = ParserTelegram.parseNews(bundle.getByteArray("rawData"));

				getInstance().addToQueueWithInfo("FinanceNewsDetail", "news_id", newsIDs[newsIdx][1]);
				getInstance().addViewCodeToBundle(bundle, "FinanceNewsDetail");
			}else if(behaviorValue.equals("WebAfterViewV2")){
				String from = bundle.getString("eventFrom");
				
				if(from == null){
					return;
				}
				
				if(from.equals("BaseAfterMarketInfo")){
					int type = bundle.getInt("newsIndex");
					String sid = bundle.getString("functionID");

					getInstance().addToQueueWithInfo("WebAfterViewV2FromBaseAfterMarketInfo", "code", sid);
					getInstance().addViewCodeToBundle(bundle, "WebAfterViewV2FromBaseAfterMarketInfo");

				}else if(from.equals("StockInfoMenuV2")){
					JSONObject obj1 = new JSONObject();
					obj1.put("stk_id", bundle.getString("stkID"));
					obj1.put("code", bundle.getString("functionID"));
					getInstance().addToQueueWithInfo("WebAfterViewV2FromStockInfoMenuV2", obj1);
					getInstance().addViewCodeToBundle(bundle, "WebAfterViewV2FromStockInfoMenuV2");
				}
			
			}else if(behaviorValue.equals("StockOptionListV2")){
				JSONObject obj = new JSONObject();
				try {
					// A missing parameter object throws a NullPointerException, which the outer
					// catch handles rather than the inner one.
					WarrantParameter stockOptionParam = (WarrantParameter) bundle.getSerializable("StockOptionParam");
					
					obj.put("dealer", stockOptionParam.getSecurities());
					obj.put("stk_id", stockOptionParam.getQueryStockName());
					getInstance().addToQueueWithInfo("StockOptionListV2", obj);
					getInstance().addViewCodeToBundle(bundle, "StockOptionListV2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}else if(behaviorValue.equals("TechniqueDiagram")){
				STKItem stkitem = bundle.getParcelable("stkItem");
				if(stkitem != null && stkitem.code != null){
					getInstance().addToQueueWithInfo("TechniqueDiagram", "stk_id", stkitem.code);
					getInstance().addViewCodeToBundle(bundle, "TechniqueDiagram");

				}else{
					getInstance().addToQueue("TechniqueDiagram");
					getInstance().addViewCodeToBundle(bundle, "TechniqueDiagram");

				}
			}else if(behaviorValue.equals("OptionTFrame")){
				String code = bundle.getString("functionID");
				getInstance().addToQueueWithInfo("OptionTFrame", "opt_id", code);
				getInstance().addViewCodeToBundle(bundle, "OptionTFrame");

			}else if(behaviorValue.equals("IndexFundsFlowPortrait")){
				String market = bundle.getString("MarketType");
				// The two market codes are rewritten to short labels and any other value is sent
				// as it is; a null MarketType throws into the outer catch.
				if(market.equals("01ZZ")){
					market = "POW";
				}else if(market.equals("02ZZ")){
					market = "OTC";
				}
				
				getInstance().addToQueueWithInfo("IndexFundsFlowPortrait", "market", market);
				getInstance().addViewCodeToBundle(bundle, "IndexFundsFlowPortrait");

			}else if(behaviorValue.equals("JiangBoDiagram")){
				String market = bundle.getString("MarketType");
	
				getInstance().addToQueueWithInfo("JiangBoDiagram", "market", market);
				getInstance().addViewCodeToBundle(bundle, "JiangBoDiagram");
			}else if(behaviorValue.equals("FinanceNewsList")){
				String FunctionID = bundle.getString("FunctionID");
				// The type is the third underscore-separated part, e.g. "a_b_c" gives "c"; fewer
				// than three parts throws and nothing is queued.
				String[] split = FunctionID.split("_");
				getInstance().addToQueueWithInfo("FinanceNewsList", "type", split[2]);
				getInstance().addViewCodeToBundle(bundle, "FinanceNewsList");
			}else if(behaviorValue.equals("WebAfterView")){
				String type = bundle.getString("eventFrom");
				String code = bundle.getString("functionID");
				if(type == null){
					return;
				}
				// Only these two eventFrom sources are logged for WebAfterView.
				if(type.equals("SmartChooseStockV3")){
					getInstance().addToQueueWithInfo("WebAfterViewFromSmartChooseStockV3", "code", code);
					getInstance().addViewCodeToBundle(bundle, "WebAfterViewFromSmartChooseStockV3");
				}else if(type.equals("WarrantPopularRank")){
					getInstance().addToQueueWithInfo("WebAfterViewWarrantPopularRank", "code", code);
					getInstance().addViewCodeToBundle(bundle, "WebAfterViewWarrantPopularRank");
				}
			}else if(behaviorValue.equals("StockInfoMenu")){
			    STKItem stkitem = bundle.getParcelable("stkItem");
                if(stkitem != null && stkitem.code != null){
                    getInstance().addToQueueWithInfo("StockInfoMenu", "stk_id", stkitem.code);
                    getInstance().addViewCodeToBundle(bundle, "StockInfoMenu");

                }else{
                    getInstance().addToQueue("StockInfoMenu");
                    getInstance().addViewCodeToBundle(bundle, "StockInfoMenu");

                }
            }else if(behaviorValue.equals("CooperationAreaSubMenu")){
			    String code = bundle.getString("Code");
			    // From this submenu only the STOCK_DOG code is logged.
			    if(code != null && code.equals("STOCK_DOG")){
                    getInstance().addToQueue("STOCK_DOG");
                    getInstance().addViewCodeToBundle(bundle, "STOCK_DOG");
                }
            }else{
				// Fallback path: the behavior name itself is looked up inside addToQueue, and the
				// activity also becomes mContext.
				getInstance().addToQueue(activity, behaviorValue);
				getInstance().addViewCodeToBundle(bundle, behaviorValue);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the server key for an internal event name. An unmapped name is returned unchanged
	 * only when the config property BEHAVIOR_SEND_UNLISTED_BEHAVIOR is "Y", otherwise "" is
	 * returned, and every caller treats an empty result as not to be logged; any exception also
	 * gives "".
	 */
	public String getFormatTag(String type){
		try {
			if(behaviorProperties == null){
				// Lazy load needs mContext, so lookups before init or addToQueue(Context) fall
				// into the catch.
				behaviorProperties = CommonUtility.getBehaviorProperties(mContext);
			}
			
			String targetType = behaviorProperties.getProperty(type);
			if(targetType == null || targetType.length() <= 0){
				
				// The config properties are loaded again on every unmapped lookup.
				Properties config = CommonUtility.getConfigProperties(mContext);
				boolean sendType = config.getProperty("BEHAVIOR_SEND_UNLISTED_BEHAVIOR", "N").equals("Y");
				
				if(sendType){
					return type;
				}else{
					return "";
				}
			}
			
			return targetType;
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Returns epoch seconds from the local clock shifted by NetworkManager's datatimeMargin
	 * milliseconds; e.g. a margin of 2000 ms and a clock of 1700000000000 ms give 1700000002.
	 */
	private int getCurrentUTCTime(){
		try {
			if (calendar == null) {
				timeZone = TimeZone.getTimeZone("GMT+08:00");
				calendar = Calendar.getInstance(timeZone, Locale.TAIWAN);
			}
			
			calendar.setTimeInMillis(NetworkManager.getInstance().datatimeMargin + System.currentTimeMillis());
			return (int) (calendar.getTimeInMillis() / 1000);
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
		
		// A fixed value is returned when anything above throws.
		return 1234567890;
	}
	
	/**
	 * Merges events stored under BehaviorList ahead of the in-memory queue and deletes the stored
	 * copy, so they go out once with the next batch. Returns null and leaves the queue untouched
	 * when logging is disabled or the charge is not 0.
	 */
	private JSONArray getQueueList(){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) && TeleCharge.getCharge() == 0){
				String listStr = DBUtility.loadData(mContext, "BehaviorList");
				if(listStr != null && listStr.length() > 0){
					JSONArray getData = new JSONArray(listStr);
					// After this delete the stored events exist only in eventsLogArray.
					DBUtility.deleteData(mContext, "BehaviorList");
					
					eventsLogArray = combineJsonArray(getData, eventsLogArray);
				}
			}else{
				return null;
			}
		} catch (JSONException e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
		return eventsLogArray;
	}
	
	/**
	 * Appends every object of data2 to data1 in place and returns data1, so [a,b] and [c] give
	 * [a,b,c]; a null side returns the other. If an element of data2 is not an object the
	 * appending stops and data2 is returned, while data1 keeps what was already added.
	 */
	private JSONArray combineJsonArray(JSONArray data1, JSONArray data2){
		if(data1 == null){
			return data2;
		}
		
		if(data2 == null){
			return data1;
		}
		
		try {
			for(int i = 0; i < data2.length(); i++){
				data1.put(data2.getJSONObject(i));
			}
		} catch (JSONException e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
			return data2;
		}
		
		return data1;
	}
	
	/**
	 * While logging is disabled only the latest click is held, a second call overwriting the
	 * first, until checkBehaviorTempData runs; otherwise it is queued at once with code "01".
	 * Exceptions are dropped silently.
	 */
	public synchronized void addTempNotifacationClick(String checksum, String build) {
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false)) {
                tempInfoExist = true;

                tempPersonalNotificationClickEvent = new String[2];
                tempPersonalNotificationClickEvent[0] = checksum;
                tempPersonalNotificationClickEvent[1] = build;

                return;
            }
            addPersonalMsgClick("01", checksum, build);
        } catch (Exception e) {
		}
	}
	
	/**
	 * Persists state for a later launch: stops the sender, appends pending events to the stored
	 * BehaviorList, stores the body a send would have posted as BehaviorLastData and the current
	 * endpoint as BehaviorIP, then empties the queue. Needs logging enabled, an open session and
	 * charge 0; the next sendBegin posts the stored data and deletes these keys.
	 */
	public synchronized void saveBehaviorToDB(){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) && haveBeginSession && TeleCharge.getCharge() == 0){
				if(sendBhavRunnable != null){
                    sendBhavRunnable.kill();
                    sendBhavRunnable = null;
                }
				handlerRunning = false;

				if(sendBhavRunnable != null){
                    sendBhavRunnable.kill();
                    sendBhavRunnable = null;
                }
				
				if(DEBUG) Logger.L(TAG, "觸發儲存 saveBehaviorToDB");
				if(DEBUG) Logger.L(TAG, "本次記錄的數量  = " + eventsLogArray.length());
				
				String listStr = DBUtility.loadData(mContext, "BehaviorList");
				
				if(listStr != null && listStr.length() > 0){
					if(DEBUG) Logger.L(TAG, "有前一次存檔資料  = " + listStr);
					
					JSONArray oldData = new JSONArray(listStr);
					
					// Stored events come first and the current ones are appended after them.
					oldData = combineJsonArray(oldData, eventsLogArray);
					
					DBUtility.saveData(mContext, "BehaviorList", oldData.toString());
				}else {
					// With no stored data and an empty queue nothing is written to BehaviorList.
					if(eventsLogArray.length() > 0){
						DBUtility.saveData(mContext, "BehaviorList", eventsLogArray.toString());
					}
				}
				
				// BehaviorLastData holds only the current in-memory events, not the merged stored
				// ones.
				if(eventsLogArray != null && eventsLogArray.length() > 0){
					String sendData = "pid=" + mContext.getString(R.string.app_pid) + "&org=" + ORG + "&uid=" + autoSaltedID() + "&log=";

					JSONArray put = new JSONArray();

					try {
						JSONObject object = new JSONObject();
						object.put("session_d", AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000 / 1000);
						put.put(object);

						JSONObject object1 = new JSONObject();
						object1.put("events", eventsLogArray);
						put.put(object1);
						
						if(DEBUG) Logger.L(TAG, "物件 =  " + put.toString());
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						sendData += URLEncoder.encode(put.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						sendData = "";
					}
					
					if(sendData != null && sendData.length() > 0){
						DBUtility.saveData(mContext, "BehaviorLastData", sendData);
					}
				}
				
				// The queue starts empty again; its events now live only in storage.
				eventsLogArray = new JSONArray();
				
				// Storing the endpoint lets sendBegin replay to the address that was active when
				// the data was saved.
				DBUtility.saveData(mContext, "BehaviorIP", AppInfo.info.getString(AppInfoKey.BEHAVIOR_URL, serverURL));
				
			}else{
				return;
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * On a background thread, clears haveBeginSession and stores a session-end record with the
	 * current time as BehaviorEnd; that record is only posted by the next sendBegin. Does nothing
	 * when no session is open.
	 */
	public void saveEnd(){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) && TeleCharge.getCharge() == 0){
				if(DEBUG) Logger.L(TAG, "儲存saveEnd");
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Clearing the flag makes the sender skip sends and lets the next add call
						// open a new session.
						if(haveBeginSession){
							haveBeginSession = false;
						}else{
							if(DEBUG) Logger.L(TAG, "尚未開始SESSION,不做");
							return;
						}
						
						String sendData = "pid=" + mContext.getString(R.string.app_pid) + "&org=" + ORG + "&uid=" + autoSaltedID() + "&log=";

						JSONArray put = new JSONArray();
						
						try {
							JSONObject object = new JSONObject();
							object.put("time", getCurrentUTCTime());
							object.put("session_e", "1");
							put.put(object);					
							
							if(DEBUG) Logger.L(TAG, put.toString());
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							sendData += URLEncoder.encode(put.toString(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							sendData = "";
						}
						
						// Stored only when encoding succeeded; sendBegin replays it only when
						// BehaviorIP is also present.
						if(sendData != null && sendData.length() > 0){
							DBUtility.saveData(mContext, "BehaviorEnd", sendData);
						}
					}
				}).start();
			}
				
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Starts a new SendingRunnable on a fresh thread after killing any previous one, when logging
	 * is enabled and the charge is 0.
	 */
	public void sendData(){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) && TeleCharge.getCharge() == 0){
				if(sendBhavRunnable != null){
                    sendBhavRunnable.kill();
                    sendBhavRunnable = null;
                }
				sendBhavRunnable = new SendingRunnable();
				new Thread(sendBhavRunnable).start();
			}else{
				return;
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a session once. A background thread first posts any stored previous session (last
	 * batch, then end record) to the stored endpoint and deletes all four storage keys, then posts
	 * a session_b record with time, device metrics and client IP to the current endpoint.
	 */
	public void sendBegin(){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) && TeleCharge.getCharge() == 0){
				if(haveBeginSession == true){
					return;
				}
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							haveBeginSession = true;
							
							String begin_url = DBUtility.loadData(mContext, "BehaviorIP");
							String beginMsg_last = DBUtility.loadData(mContext, "BehaviorLastData");
							String sendData_end = DBUtility.loadData(mContext, "BehaviorEnd");
							
							// Replay needs both a stored endpoint and a stored end record, and the
							// last batch is optional; e.g. with BehaviorIP and BehaviorEnd but no
							// BehaviorLastData only the end record is posted.
							if(begin_url != null && begin_url.length() > 0 && sendData_end != null && sendData_end.length() > 0){
								if(beginMsg_last != null && beginMsg_last.length() > 0){
									if(DEBUG) Log.d(TAG, "last : " + beginMsg_last);
									
									String result_begin = excutePost(begin_url, beginMsg_last);
									if(DEBUG) Log.d(TAG, "last return: " + result_begin);
								}
								
								if(DEBUG) Log.d(TAG, "last end : " + sendData_end);
								
								String result_end = excutePost(begin_url, sendData_end);
								if(DEBUG) Log.d(TAG, "last end return: " + result_end);
								
								// The keys are deleted whatever the replay posts returned.
								DBUtility.deleteData(mContext, "BehaviorList");
								DBUtility.deleteData(mContext, "BehaviorIP");
								DBUtility.deleteData(mContext, "BehaviorLastData");
								DBUtility.deleteData(mContext, "BehaviorEnd");
							}else{
								if(DEBUG) Log.d(TAG, "BU no data.");
							}
						} catch (Exception e) {
							if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
							e.printStackTrace();
						}
						// Runs even when the replay threw, so the new session start is still sent.
						JSONArray array = new JSONArray();
						String beginMsg = "";
						try {
							String sendData = "pid=" + mContext.getString(R.string.app_pid) + "&org=" + ORG + "&uid=" + autoSaltedID() + "&log=";

							JSONObject object = new JSONObject();
							object.put("time", getCurrentUTCTime());
							object.put("session_b", 1);
							
							object.put("metrics", getMetrics(mContext));

                            // "NO" is sent when no client IP is known.
                            object.put("ip", PhoneInfo.clientIp != null? PhoneInfo.clientIp : "NO");

                            array.put(object);
							sendData += URLEncoder.encode(array.toString(), "UTF-8");
							beginMsg = sendData;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// If building the body threw, beginMsg is still "" and an empty body is
						// posted.
						String result = excutePost(AppInfo.info.getString(AppInfoKey.BEHAVIOR_URL, serverURL), beginMsg);
						if(DEBUG) Logger.L(TAG, "BEGIN_SESSION發送\n" + array.toString() + "\nBEGIN_SESSION回傳\n" + result);
					}
				}).start();
			
				// Set on the calling thread too, so a second call made before the worker runs
				// returns early.
				haveBeginSession = true;
				
			}else{
				return;
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Queues a StockInfoViewSelect event whose extra holds the current screen's view code and the
	 * given code; nothing is queued when the tag maps to "".
	 */
	public synchronized void addStockInfoViewSelect(Activity activity, String code){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) == false){
				return;
			}

			if(eventsLogArray == null){
				if(DEBUG) Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}
			
			if(haveBeginSession == false){
				sendBegin();
			}
			
			if(getFormatTag("StockInfoViewSelect") != null && getFormatTag("StockInfoViewSelect").length() > 0){
				String viewName = getCurrentViewCode(activity);
				String targetType = getFormatTag("StockInfoViewSelect");

				if(DEBUG) Logger.L(TAG, "queue新增(" + targetType + ")");
				
				try {
					JSONObject extra = new JSONObject();
					extra.put("view", viewName);
					extra.put("code", code);
					
					JSONObject obj = new JSONObject();
					obj.put("key", targetType);
					obj.put("time", getCurrentUTCTime());

					obj.put("extra", extra);
					eventsLogArray.put(obj);
					
					if(DEBUG) Logger.L(TAG, "清單新增 " + obj.toString());
					if(DEBUG) Toast.makeText(mContext, obj.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
			
	/**
	 * 技術線圖切換頻率：記錄目前畫面與選到的頻率
	 */
	public synchronized void addTechnicalDiagramFrequencyChange(Activity activity, int frequency){
		// Same flow as addStockInfoViewSelect with the frequency number in the extra; a
		// JSONException here is handled by the outer catch.
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) == false){
				return;
			}

			if(eventsLogArray == null){
				eventsLogArray = new JSONArray();
			}

			if(haveBeginSession == false){
				sendBegin();
			}

			String targetType = getFormatTag("TechnicalDiagramFrequencyChange");
			if(targetType != null && targetType.length() > 0){
				JSONObject extra = new JSONObject();
				extra.put("view", getCurrentViewCode(activity));
				extra.put("frequency", frequency);

				JSONObject obj = new JSONObject();
				obj.put("key", targetType);
				obj.put("time", getCurrentUTCTime());
				obj.put("extra", extra);
				eventsLogArray.put(obj);
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Wraps one key/value pair as the extra and passes it to the JSONObject overload.
	 */
	public synchronized void addToQueueWithInfo(String info, String key, String value){
		try {
			JSONObject obj = new JSONObject();
			obj.put(key, value);
			getInstance().addToQueueWithInfo(info, obj);
		} catch (JSONException e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates mContext from the caller before queuing, so later sends use the latest context.
	 */
	public synchronized void addToQueue(Context context, String info){
		try {
			if(context != null){
				mContext = context;
			}
			addToQueue(info);
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * The key is the PersonalMsgClick tag with code appended, e.g. tag "p" and code "01" give
	 * "p01"; the extra holds checksum as id and build as cat.
	 */
	public synchronized void addPersonalMsgClick(String code, String checksum, String build){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) == false){
				return;
			}

			if(eventsLogArray == null){
				if(DEBUG) Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}
			if(haveBeginSession == false){
				sendBegin();
			}
			
			if(getFormatTag("PersonalMsgClick") != null && getFormatTag("PersonalMsgClick").length() > 0){
				String targetType = getFormatTag("PersonalMsgClick") + code;

				if(DEBUG) Logger.L(TAG, "queue新增(" + targetType + ")");
				
				try {
					JSONObject extra = new JSONObject();
					extra.put("id", checksum);
					extra.put("cat", build);
					
					JSONObject obj = new JSONObject();
					obj.put("key", targetType);
					obj.put("time", getCurrentUTCTime());
					obj.put("extra", extra);
					
					eventsLogArray.put(obj);
					
					if(DEBUG) Logger.L(TAG, "清單新增 " + obj.toString());
					if(DEBUG) Toast.makeText(mContext, obj.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Main path for events with extra data: needs logging enabled and a non-empty mapped tag,
	 * opens a session if needed and appends {key, time, extra}. Unlike addToQueue it does not
	 * create eventsLogArray, so an earlier call must have done so.
	 */
	public synchronized void addToQueueWithInfo(String info, JSONObject data){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) == false){
				return;
			}

			// sendBegin is triggered only for events that will be logged, so unmapped names never
			// open a session.
			if(getFormatTag(info) != null && getFormatTag(info).length() > 0){
				if(haveBeginSession == false){
					sendBegin();
				}
			}

			if(DEBUG) Logger.L(TAG, "queue新增(" + info + "/" + getFormatTag(info) + ") " + data.toString());

			if(getFormatTag(info) != null && getFormatTag(info).length() > 0){
				if(DEBUG) Logger.L("Bhav:" + info + "/" + getFormatTag(info));
				try {
					JSONObject obj = new JSONObject();
					obj.put("key", getFormatTag(info));
					obj.put("time", getCurrentUTCTime());
					obj.put("extra", data);

					eventsLogArray.put(obj);

					if(DEBUG) Logger.L(TAG, "清單新增 " + obj.toString());
					if(DEBUG){
						try{
							// Toasts need a Looper thread; the failure is ignored because the
							// event is already queued.
							Toast.makeText(mContext, obj.toString(), Toast.LENGTH_SHORT).show();
						}catch (RuntimeException e){

						}
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends {key, time} with no extra for a mapped event name; a null name or disabled logging
	 * does nothing.
	 */
	public synchronized void addToQueue(String info){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) == false || info == null){
				return;
			}
			if(eventsLogArray == null){
				if(DEBUG) Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}
			
			if(getFormatTag(info) != null && getFormatTag(info).length() > 0){
				if(haveBeginSession == false){
					sendBegin();
				}
			}
			
			if(DEBUG) Logger.L(TAG, "queue新增(" + info + "/" + getFormatTag(info) + ")");

			if(getFormatTag(info) != null && getFormatTag(info).length() > 0){
				try {
					JSONObject obj = new JSONObject();
					obj.put("key", getFormatTag(info));
					obj.put("time", getCurrentUTCTime());
					eventsLogArray.put(obj);
					
					if(DEBUG) Logger.L(TAG, "清單新增 " + obj.toString());
					if(DEBUG) Toast.makeText(mContext, obj.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Skips getFormatTag, so the key is sent as given; an empty key is still queued, though only a
	 * non-empty one opens a session.
	 */
	public synchronized void addToQueueDirect(String key){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) == false || key == null){
				return;
			}
			if(eventsLogArray == null){
				if(DEBUG) Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}
			
			if(key != null && key.length() > 0){
				if(haveBeginSession == false){
					sendBegin();
				}
			}
			
			if(DEBUG) Logger.L(TAG, "queue新增(" + key + ")");
			
			
			try {
				JSONObject obj = new JSONObject();
				obj.put("key", key);
				obj.put("time", getCurrentUTCTime());
				eventsLogArray.put(obj);
				
				if(DEBUG) Logger.L(TAG, "清單新增 " + obj.toString());
				if(DEBUG) Toast.makeText(mContext, obj.toString(), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps sid as the extra; if building it fails the event is queued without extra.
	 */
	public synchronized void addToQueueWithSid(String info, String sid){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) == false){
				return;
			}
			try{
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				addToQueueWithInfo(info, obj);
			} catch (JSONException e) {
				e.printStackTrace();
				addToQueue(info);
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * The request code is appended to the name before lookup, e.g. "X" and 3 give "X3".
	 */
	public synchronized void addToQueueWithRequestCode(Context context, String info, int requestCode){
		try {
			addToQueue(context, info + requestCode);
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	public synchronized void addToQueueWithBottomMenuClicked(Activity activity, String targetType, int which){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) == false){
				return;
			}
			if(eventsLogArray == null){
				if(DEBUG) Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}
			
			if(haveBeginSession == false){
				sendBegin();
			}
			
			// which is zero-based and becomes a one-based suffix of at least two digits: 0 gives
			// "01", 9 gives "10", 99 gives "100".
			String whichStr = String.valueOf(which + 1);
			if(whichStr.length() < 2){
				whichStr = "0" + whichStr;
			}
			if(getFormatTag("bottomMenuClick") != null && getFormatTag("bottomMenuClick").length() > 0){
				
				String info = getFormatTag("bottomMenuClick") + whichStr;

				if(DEBUG) Logger.L(TAG, "queue新增(" + info + ")");
				
				try {
					JSONObject extra = new JSONObject();
					extra.put("func_code", targetType);
					extra.put("view", getCurrentViewCode(activity));
					
					JSONObject obj = new JSONObject();
					obj.put("key", info);
					obj.put("time", getCurrentUTCTime());
					obj.put("extra", extra);
					
					eventsLogArray.put(obj);
					
					if(DEBUG) Logger.L(TAG, "清單新增 " + obj.toString());
					if(DEBUG) Toast.makeText(mContext, obj.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	public synchronized void addToQueueWithMenuClicked(String targetType){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) == false){
				return;
			}
			String whichStr = "";
			// Only the listed menu ids get a two-digit suffix and any other id is not logged; e.g.
			// MENU_I25 gives the menuClick tag plus "08".
			if(targetType.equals("MENU_I1")){
				whichStr = "00";
			}else if(targetType.equals("MENU_I2")){
				whichStr = "01";
			}else if(targetType.equals("MENU_I3")){
				whichStr = "02";
			}else if(targetType.equals("MENU_I4")){
				whichStr = "03";
			}else if(targetType.equals("MENU_I5")){
				whichStr = "04";
			}else if(targetType.equals("MENU_I6")){
				whichStr = "05";
			}else if(targetType.equals("MENU_I7")){
				whichStr = "06";
			}else if(targetType.equals("MENU_I9")){
				whichStr = "07";
			}else if(targetType.equals("MENU_I25")){
				whichStr = "08";
			}else if(targetType.equals("MENU_I15")){
				whichStr = "09";
			}else if(targetType.equals("MENU_I16")){
				whichStr = "10";
			}else if(targetType.equals("MENU_I18")){
				whichStr = "11";
			}else if(targetType.equals("MENU_I42")){
				whichStr = "12";
			}else if(targetType.equals("MENU_I19")){
				whichStr = "13";
			}else if(targetType.equals("MENU_I37")){
				whichStr = "14";
			}else if(targetType.equals("MENU_I10")){
				whichStr = "15";
			}else if(targetType.equals("MENU_I22")){
				whichStr = "16";
			}else if(targetType.equals("MENU_I29")){
				whichStr = "17";
			}else if(targetType.equals("MENU_I39")){
				whichStr = "18";
			}else if(targetType.equals("MENU_I30")){
				whichStr = "19";
			}else if(targetType.equals("MENU_I41")){
				whichStr = "20";
			}else if(targetType.equals("MENU_I87")){
				whichStr = "21";
			}else{
				return;
			}
			
			if(eventsLogArray == null){
				if(DEBUG) Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}
			
			if(haveBeginSession == false){
				sendBegin();
			}
			
			if(getFormatTag("menuClick") != null && getFormatTag("menuClick").length() > 0){
				
				String info = getFormatTag("menuClick") + whichStr;

				if(DEBUG) Logger.L(TAG, "queue新增(" + info + ")");
				
				try {
					JSONObject obj = new JSONObject();
					obj.put("key", info);
					obj.put("time", getCurrentUTCTime());
					
					eventsLogArray.put(obj);
					
					if(DEBUG) Logger.L(TAG, "清單新增 " + obj.toString());
					if(DEBUG) Toast.makeText(mContext, obj.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Only writes a debug log; nothing is queued.
	 */
	public synchronized void addToQueueWithRightMenuClick(String titleNmae){
		try {
			if(DEBUG) Logger.L(TAG, "(尚未實作)addToQueueWithRightMenuClick " + titleNmae);
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * The suffix comes from the page name at itemPosition and the tag from whether the expand came
	 * from the tab bar or a double click; the stock's market and type go into extra, as "" when
	 * missing. An index out of range ends in the outer catch.
	 */
	public synchronized void addToQueueWithDetailFrameDoubleViewExpand(String[] functionDoublePageItems, int itemPosition, boolean isTabbar, STKItem stkIvoItem){
		try {
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) == false){
				return;
			}
			String values = functionDoublePageItems[itemPosition];
			String whichStr = "";
			String behaviorInfo = "";
			if(isTabbar){
				behaviorInfo = "detailFrameDoubleViewExpandTab";
			}else{
				behaviorInfo = "detailFrameDoubleViewExpandDoubleClick";
			}
			if(values.equals("TransactionDetail")){
				whichStr = "11";
			}else if(values.equals("RTDiagram")){
				whichStr = "12";
			}else if(values.equals("TechniqueDiagram")){
				whichStr = "13";
			}else if(values.equals("StockInfoMenu")){
				whichStr = "14";
			}else if(values.equals("TrendAnalysis")){
				whichStr = "15";
			}else if(values.equals("FinanceAnalysis")){
				whichStr = "16";
			}else if(values.equals("DetailQuoteFrame")){
				whichStr = "21";
			}else if(values.equals("BestFiveFrame")){
				whichStr = "22";
			}else if(values.equals("DealVolFrame")){
				whichStr = "23";
			}else if(values.equals("NewsList")){
				whichStr = "24";
			}else if(values.equals("AlertNotification")){
				whichStr = "25";
			}else{
				return;
			}
			
			if(eventsLogArray == null){
				if(DEBUG) Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}
			
			if(haveBeginSession == false){
				sendBegin();
			}
			
			if(getFormatTag(behaviorInfo) != null && getFormatTag(behaviorInfo).length() > 0){
				String info = getFormatTag(behaviorInfo) + whichStr;

				if(DEBUG) Logger.L(TAG, "queue新增(" + info + ")");
				
				try {
					JSONObject obj = new JSONObject();
					obj.put("key", info);
					obj.put("time", getCurrentUTCTime());
					
					JSONObject extra = new JSONObject();
					extra.put("market", stkIvoItem == null || stkIvoItem.marketType == null ? "" : stkIvoItem.marketType);
					extra.put("type", stkIvoItem == null || stkIvoItem.type == null ? "" : stkIvoItem.type);
					
					obj.put("extra", extra);
					
					eventsLogArray.put(obj);
					
					if(DEBUG) Logger.L(TAG, "清單新增 " + obj.toString());
					if(DEBUG) Toast.makeText(mContext, obj.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Replays the held notification click once; tempInfoExist is cleared first, so if logging is
	 * still disabled addPersonalMsgClick drops the click.
	 */
	public void checkBehaviorTempData(){
		if(tempInfoExist){
			tempInfoExist = false;
			if(tempPersonalNotificationClickEvent != null && tempPersonalNotificationClickEvent.length == 2){
				addPersonalMsgClick("01", tempPersonalNotificationClickEvent[0], tempPersonalNotificationClickEvent[1]);
			}
		}
	}
	
	/**
	 * Restarts the sender only after hasCheckEnable was set elsewhere and logging is enabled; the
	 * charge is checked inside sendData.
	 */
	public void tryRestart(){
		try {
			if(hasCheckEnable && AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false)){
				if(DEBUG) Logger.L(TAG, "tryRestart");
				sendData();
				handlerRunning = true;
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
	
	// Compares the custom stock lists before and after editing ("grp:code,code@grp:...")
	// and queues the added and removed codes of each group.
	public synchronized void updateCustomStockData(String oldList, String newList){
		try {
			// Null or empty input on either side produces no event.
			if(oldList == null || newList == null || oldList.length() == 0 || newList.length() == 0){
				return;
			}
			
			String[] oldGroups = oldList.split("@");
			String[] newGroups = newList.split("@");
			
			JSONObject data = new JSONObject();
			JSONArray alter = new JSONArray();
			
			// Groups are paired by position, e.g. old "1:a,b@2:c" and new "1:b,d@2:c" give one
			// alter entry {grp_id 1, add [d], del [a]}. A pair whose ids differ is skipped, and a
			// new list with fewer groups throws into the catch, so nothing is queued.
			for(int i = 0; i < oldGroups.length; i++){
				JSONArray addArray = new JSONArray();
				JSONArray delArray = new JSONArray();
				
				String groupId = oldGroups[i].split(":")[0];
				if(groupId.equals(newGroups[i].split(":")[0])){
					ArrayList<String> oldItems;
					// A group written as "grp:" or "grp" has no codes and yields an empty list.
					if(oldGroups[i].split(":").length > 1){
						oldItems = new ArrayList<>(Arrays.asList(oldGroups[i].split(":")[1].split(",")));
					}else{
						oldItems = new ArrayList<>();
					}
					
					ArrayList<String> newItems;
					if(newGroups[i].split(":").length > 1){
						newItems = new ArrayList<>(Arrays.asList(newGroups[i].split(":")[1].split(",")));
					}else{
						newItems = new ArrayList<>();
					}
					
					ArrayList<String> addedItems = new ArrayList<>(newItems);
					addedItems.removeAll(oldItems);
					if(addedItems.size() > 0){
						String addedStr = "";
						for(int j = 0; j < addedItems.size(); j++){
							addedStr = addedStr + addedItems.get(j) + ",";
							addArray.put(addedItems.get(j));
						}
					}
					
					ArrayList<String> keptItems = new ArrayList<>(newItems);
					keptItems.retainAll(oldItems);
					// Removing the codes kept in both lists leaves the ones that were deleted.
					oldItems.removeAll(keptItems);
					if(oldItems.size() > 0){
						String removedStr = "";
						for(int j = 0; j < oldItems.size(); j++){
							removedStr = removedStr + oldItems.get(j) + ",";
							delArray.put(oldItems.get(j));
						}
					}
					
					if(addArray.length() > 0 || delArray.length() > 0){
						JSONObject group = new JSONObject();
						group.put("grp_id", groupId);
						group.put("add", addArray);
						group.put("del", delArray);
						alter.put(group);
					}
				}
			}
			
			data.put("alter", alter);
			// Queued only when at least one group changed.
			if(alter.length() > 0){
				addToQueueWithInfo("GlobalEventEditCustomList", data);
			}
		} catch (Exception e) {
			if(DEBUG) Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Posts the body as form data and returns the response lines, each followed by a carriage
	 * return, or null on any failure; the connection is disconnected in every case. A 5-second
	 * connect timeout is set only for bodies containing session_e.
	 */
	public static String excutePost(String url, String paramsStr) {
    	HttpURLConnection con = null;
    	try {
    		String str = null;
        	StringBuffer sb = new StringBuffer();
        	URL mURL = new URL(url);
        	con = (HttpURLConnection) mURL.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if(paramsStr != null && paramsStr.contains("session_e"))
           	 con.setConnectTimeout(5000);
            // paramsStr must be non-null from here on; a null body throws and null is returned.
            con.setRequestProperty("Content-Length", Integer.toString(paramsStr.length()));
            con.setRequestProperty("Content-Language", "UTF-8");
    
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
			
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			
			dos.write(paramsStr.getBytes());
		
			dos.flush();
			dos.close();
			// getInputStream throws for error status codes, which also leads to a null result.
			InputStream is = con.getInputStream();
			BufferedReader in=new BufferedReader(new InputStreamReader(is));
			while((str=in.readLine())!=null){
				  sb.append( str ).append( '\r' );
				 }

			in.close();
	    	
			return sb.toString();
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}finally
    	{
    		if(con != null)
    		{
    			con.disconnect();
    		}
    	}
    	
    	return null;
    }
	
	/**
	 * Stores the resolved server key as bViewCode so the screen can be identified later; for
	 * FinanceListManager a fixed code is set first and is overwritten when the name is mapped.
	 */
	private void addViewCodeToBundle(Bundle bundle, String tag){
		if(tag.equals("FinanceListManager"))
			bundle.putString("bViewCode", "v05");
		
		if(getFormatTag(tag) != null && getFormatTag(tag).length() > 0){
			bundle.putString("bViewCode", getFormatTag(tag));
		}
	}

	/**
	 * Reads bViewCode from the config bundle of the fragment in content_frame; returns "NA" when
	 * the activity, fragment or bundle doesn't supply one.
	 */
	private String getCurrentViewCode(Activity activity){
		if(activity instanceof BaseActivity) {
			FragmentManager manager = ((BaseActivity) activity).getSupportFragmentManager();
			Fragment f = manager.findFragmentById(R.id.content_frame);
			
			if(f != null && f instanceof BaseFragment) {
				if(((BaseFragment) f).getConfig() != null) {
					Bundle b = ((BaseFragment) f).getConfig();
					return b.getString("bViewCode", "NA");
				}
			}
		}
		return "NA";
	}

	
	/**
	 * Chooses the uid sent with every post: a customized id when TradeImpl enables one, else a
	 * hash of the unique phone, else of CommonInfo.uniqueID (productType 100001 uses
	 * saltedRealID), else of the entered user id. Any exception gives a fixed marker string.
	 */
	private String autoSaltedID() {  
		try{
			if(TradeImpl.other.isUseCustomizedSaltedId() ){
				return TradeImpl.other.getCustomizedSaltedId() ;
			}
			
			
			if (MobileAuth.getUniquePhone() != null && MobileAuth.getUniquePhone().length() > 0)
				return saltedOtherID(MobileAuth.getUniquePhone());
			
			if (CommonInfo.uniqueID != null && CommonInfo.uniqueID.length() > 0) {
				if (CommonInfo.productType == 100003) {
					return saltedOtherID(CommonInfo.uniqueID);
				} else if (CommonInfo.productType == 100001) {
					return saltedRealID(CommonInfo.uniqueID);
				} else {
					return saltedOtherID(CommonInfo.uniqueID);
				}
			}
			return saltedOtherID(TradeImpl.accInfo.getInputUserID());
		}catch(Exception e){
			return "saException";
		
		}
	}
	
	/**
	 * For a 10-character id whose second character is "1" or "2", returns that digit followed by
	 * the upper-case MD5 string of the id plus a fixed suffix; every other id goes to
	 * saltedOtherID, whose results start with "0".
	 */
	private String saltedRealID(String id) {
		if (id != null && id.length() == 10) {
			if (id.substring(1, 2).equals("1")) {
				return "1" + new MD5().getMD5ofStr(id + "8613").toUpperCase();
			} else if (id.substring(1, 2).equals("2")) {
				return "2" + new MD5().getMD5ofStr(id + "6982").toUpperCase();
			} else {
				return saltedOtherID(id);
			}
		} else {
			return saltedOtherID(id);
		}
	}

	/**
	 * Prefixes "0" to the upper-case MD5 string of the id plus a fixed suffix; a null id gives a
	 * fixed failure marker instead of a hash.
	 */
	private String saltedOtherID(String id) {
		if (id == null) {
			return "saFAIL" + "0";
		}
		return "0" + new MD5().getMD5ofStr(id + "2563").toUpperCase();
	}
	
	/**
	 * Builds the metrics object for the session-begin record: OS level, model, screen size,
	 * version fields, package and device id, plus a settings object drawn from shared preferences
	 * and the push configuration. Any failure returns an empty object rather than a partial one.
	 */
	public static JSONObject getMetrics(Context context) {
        JSONObject msgObj = new JSONObject();
        String mIMEI = com.drateto.variable.object.PhoneInfo.imei;
        try
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point screenSize = new Point();
            wm.getDefaultDisplay().getSize(screenSize);

            int screenWidth = screenSize.x;
            int screenHeight = screenSize.y;
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            msgObj.put("_os", "ANDROID");
            msgObj.put("_os_ver", String.valueOf(Build.VERSION.SDK_INT) != null ? String.valueOf(Build.VERSION.SDK_INT) : "");
            msgObj.put("_device", Build.MODEL != null ? Build.MODEL : "");
            msgObj.put("_resolution", String.valueOf(screenWidth) + "x" + String.valueOf(screenHeight));
            msgObj.put("_app_ver", "G:" + CommonInfo.getProdId() + CommonInfo.getSimpleSN());
            msgObj.put("_store_ver", info.versionName != null ? info.versionName : "");
            msgObj.put("_deploy_ver", String.valueOf(info.versionCode) != null ? String.valueOf(info.versionCode) : "");
            msgObj.put("_app_key", CommonInfo.getPackageName() != null ? CommonInfo.getPackageName() : "");
            msgObj.put("_hid", mIMEI != null ? mIMEI : "");
            // The version label gets a (DEBUG) suffix unless isOnline is "1".
            msgObj.put("_b_version", "2.10" + (context.getString(R.string.isOnline).equals("1") ? "" : "(DEBUG)"));

            JSONObject settings = new JSONObject();
			SharePreferenceManager pm = new SharePreferenceManager(context);
			pm.loadPreference();
            settings.put("showMode", pm.getInt("ShowMode", 1));
            int listMode = pm.getInt("FinanceListMode", 0);
            // Stored list modes 0, 3 and 4 are reported as 0, 1 and 2, and any other value as -1.
            if(listMode == 0){
            	settings.put("listMode", 0);
            }else if(listMode == 3){
            	settings.put("listMode", 1);
            }else if(listMode == 4){
            	settings.put("listMode", 2);
            }else{
            	settings.put("listMode", -1);
            }
            settings.put("csCel", pm.getString("SERVICE_TEL", ""));
            settings.put("orderCell", pm.getString("ORDER_TEL", ""));
            settings.put("dealerCell", pm.getString("SaleTel", ""));
            
            PushConfigure instance = PushConfigure.getInstance();
            
            if(instance.openOfflinePush()){
            	settings.put("offlinePush", 1);
            }else{
            	settings.put("offlinePush", 0);
            }
            
            ArrayList<PushConfigure.PushItem> items = instance.getAllPushItem();
            
            if(items != null && items.size() > 0){
            	JSONObject pushSettings = new JSONObject();
            	
            	for(int i = 0; i < items.size(); i++){
            		PushConfigure.PushItem pushItem = items.get(i);
            		
            		if(pushItem.open){
            			pushSettings.put(pushItem.type, 1);
            		}else{
            			pushSettings.put(pushItem.type, 0);
            		}
            	}
            	settings.put("pushSetting", pushSettings);
            	
            	// A dataPlan from the charge is set only when there is at least one push item; a
            	// recognized stored dataPlan below overrides it.
            	if(TeleCharge.getCharge() == 0){
            		settings.put("dataPlan", "normal");
            	}else if(TeleCharge.getCharge() == 1){
            		settings.put("dataPlan", "cht");
            	}else if(TeleCharge.getCharge() == 2){
            		settings.put("dataPlan", "fet");
            	}
            }
            
            String dataPlan = DBUtility.loadData(context, "dataPlan");
            
            if(dataPlan != null){
	            if(dataPlan.equals("0")){
	        		settings.put("dataPlan", "normal");
	        	}else if(dataPlan.equals("1")){
	        		settings.put("dataPlan", "cht");
	        	}else if(dataPlan.equals("2")){
	        		settings.put("dataPlan", "fet");
	        	}
            }

            if(pm.getBoolean("screenOn", false)){
            	settings.put("screenOn", 1);
            }else{
            	settings.put("screenOn", 0);
            }

			if(pm.getBoolean("inOutShowEnable", false)){
            	settings.put("inOutBar", 1);
            }else{
            	settings.put("inOutBar", 0);
            }
            
            if(pm.getBoolean("kBarShowEnable", false)){
            	settings.put("kBar", 1);
            }else{
            	settings.put("kBar", 0);
            }

			if(pm.getBoolean("StockDescriptionTagSetting", false)){
            	settings.put("stockTag", 1);
            }else{
            	settings.put("stockTag", 0);
            }

            msgObj.put("settings", settings);

        }
        catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }

        return msgObj;
    }

}
