package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * Quote-list screen for custom groups, hot lists and international markets, chosen by the
 * "Custom", "Hot" and "Internation" flags in config; every mode shares one layout.
 */
public class FinanceListManagerBigQuoteV3 extends BaseFragment {

	private View layout_2;
	private DratetoDialog alertDialog;
	
	private final int SELECTED_TITLE_COLOR;
	
	private View title;
	
	private boolean canPush;
	
	private ArrayList<NCData> ncDatas;
	private NCData ncData; 
	private String marketType;
	private String tabID;
	String[] hotCodes;
	String[] hotNames;
	
	private String[][] matketStocks;
	private boolean isEditButtomCanClick;
	
	private boolean isGlobal, isAmerica;
	private boolean comeFromeInternational;
	private String internationalGroupCode; 
	private String[] mShowInternational, mOriginalInternational;
	private int tabIndex; // 國際股市，目前在第幾個子功能
	private boolean hasChart;
	private String[] functionIDs;
	private String[] menuNames;
	private String orignalInternationalList;
	private String showInternationalList;
	
	private String[] mPositionList;
	private boolean enablePullDown;
	private boolean isScrollTo;
	private int scrollYPos;
	private int scrollYTop;
	private boolean isItemClicked;
	private int titleTapCount;	
	
	private ArrayList<STKItem> mItemData;
	private Bundle mPositionTW;
	private String[] originalPositionList;
	
	private ExpandableListView listviewCustomGroup;
	private AdapterTitle adapterTitle;
	private FinanceListExpanableListView expandableListView;
	
	private Bundle mPosition;
	private Bundle smallNC_stkitem;
	
	private int COLUMN_TITLE_TEXT_COLOR;
	private String gid;
	private int mColumnWidth;
	
	private boolean isUSQuote;
	private boolean isOverSea;
	private boolean useCrossExchange;
	private boolean flashingNameColumn;

	private boolean isOrignal;
	
	private ArrayList<STKItem> mSoundData;
	private SoundPlayV3 mSoundPlay;

	private Bundle mCustomItemData;
	private boolean mIsChangeStockDetail;
	
	private String[] mGidArray;
	private Bundle mCustomGroupName;
	
	private int total;
	private int count;
	private int totalPage;
	private int len;
	private int startIndex;
	
	private IObserver callbackPush;
	private Handler handler;
	private Handler handlerData;
	private Handler handlerSmallNcData;
	private Handler handlerQueryData;
	private ExpandableListView.OnGroupClickListener mGroupClickListener;
	private ExpandableListView.OnChildClickListener mCustomGroupChildListener;
	private Handler callBackCustomListHandler;
	private Handler timeHandler;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		isViewCreated = true;
		super.onCreateView(inflater, container, savedInstanceState);
		function.setBottomMenu();
		function.setBottomMenuEnable(true);
		
		isGlobal = false;
		isAmerica = false;
		hasChart = true;
		if (config.getBoolean("Internation", false)) {
			functionIDs = properties.getProperty("INTERNATIONAL_Code").split(",");
			menuNames = properties.getProperty("INTERNATIONAL_Name").split(",");
			// tabIndex selects the entry in both the code and name lists, so they must have the
			// same number of comma-separated entries or this throws ArrayIndexOutOfBounds.
			config.putString("MarketType" , functionIDs[tabIndex]);
			config.putString("FunctionName", menuNames[tabIndex]);
			// Exactly one of the codes "0502", "0504" or "0501" sets the mode flag and the group
			// code; any other code leaves internationalGroupCode unchanged from before.
			if(functionIDs[tabIndex].equals("0502")){
				isGlobal = true;
				internationalGroupCode = "0502";
			}else{
				isGlobal = false;
			}
			
			if(functionIDs[tabIndex].equals("0504")){
				isAmerica = true;
				internationalGroupCode = "0504";
			}else{
				isAmerica = false;
			}
			if(functionIDs[tabIndex].equals("0501")){
				comeFromeInternational = true;
				internationalGroupCode = "0501";
			}
		}
		
		// Each column is half the screen width, for example 1080 px gives 540.
		mColumnWidth = (int) (UICalculator.getWidth(activity) / 2f);
		layout_2 = inflater.inflate(R.layout.fragment_finance_list_manager_big_quote_v3,container,false);
		initPullRefreshLlayout();
		layout_2.findViewById(R.id.finance_list_manager_main_layout).getLayoutParams().width = (int) (UICalculator.getWidth(activity));

		layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
			
		// Custom mode reads its group names and gids before the list views are built, because
		// onTitleClick indexes mGidArray by the tapped title position.
		if(config.getBoolean("Custom", false)) {
			AppInfo.info.putBoolean("IS_CUSTOM",true);
			
			setDefaultData();
			mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity , EnumSet.CustomListType.ALL);
			ArrayList<String> list = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
			mGidArray = list.toArray(new String[list.size()]);
			if (mSoundPlay != null)
				mSoundPlay.start();
		}else{
			
			function.showProgressDialog();
			
			//國際股市自選
			if(isGlobal){
				orignalInternationalList = DBUtility.loadData(activity, "CUSTOMERINTERNATIONLIST");
				showInternationalList = DBUtility.loadData(activity, "SHOWINTERNATIONLIST");
				
				if(orignalInternationalList !=null){
					mOriginalInternational = orignalInternationalList.split(",");
				}
				if(showInternationalList !=null){
					mShowInternational = showInternationalList.split(",");
				}
			}else if(comeFromeInternational) {
				orignalInternationalList = DBUtility.loadData(activity, "CUSTOMERINTERNATIONLIST0501");
				showInternationalList = DBUtility.loadData(activity, "SHOWINTERNATIONLIST0501");
				
				if(orignalInternationalList !=null){
					mOriginalInternational = orignalInternationalList.split(",");
				}
				if(showInternationalList !=null){
					mShowInternational = showInternationalList.split(",");
				}
			}else if(isAmerica){
				orignalInternationalList = DBUtility.loadData(activity, "CUSTOMERINTERNATIONLIST0504");
				showInternationalList = DBUtility.loadData(activity, "SHOWINTERNATIONLIST0504");
				
				if(orignalInternationalList !=null){
					mOriginalInternational = orignalInternationalList.split(",");
				}
				if(showInternationalList !=null){
					mShowInternational = showInternationalList.split(",");
				}
			}
			
			// The item list is reused across view re-creation, so it is emptied rather than
			// replaced.
			if (mItemData == null)
				mItemData = new ArrayList<STKItem>();
			if (mItemData.size() > 0)
				mItemData.clear();
			// MarketType may be stored as something other than a String, so a failed getString
			// falls back to a plain cast.
			if (config.containsKey("MarketType")) {
				try {
					marketType = config.getString("MarketType");
				}
				catch(Exception ex) {
					marketType = (String) config.get("MarketType");
				}
			}
			if(config.containsKey("isOverSea")){
				isOverSea = config.getBoolean("isOverSea");
			}
			String strCrossType = null;
			try {
				strCrossType = (String) properties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
			}
			catch(Exception ex) {
				strCrossType = properties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
			}
			// A missing switch turns cross-exchange off; any value other than "true", ignoring
			// case, also gives false.
			if (strCrossType == null) {
				useCrossExchange = false;
			}
			else
				useCrossExchange = Boolean.parseBoolean(strCrossType);
			
			function.showProgressDialog();
			
		}
		String strFlashingNameColumn = DBUtility.loadData(activity, "FlashingItemNameSetting");
		try {
			// parseBoolean returns false for null or any text except "true", so an unset
			// preference leaves name flashing off.
			flashingNameColumn = Boolean.parseBoolean(strFlashingNameColumn);
		}
		catch(Exception ex) {
			flashingNameColumn = false;
		}

		initScrollTitle();
		setActionBar(inflater, container);
		initActionBar();
		setExpanableListView();	
		
		// The group picker dialog is built once and kept, reusing the listeners set up by
		// setExpanableListView.
		if(config.getBoolean("Custom", false)) {
			if (listviewCustomGroup == null) {
				listviewCustomGroup = new ExpandableListView(activity);
				adapterTitle = new AdapterTitle();
				listviewCustomGroup.setGroupIndicator(null);
				listviewCustomGroup.setOnGroupClickListener(mGroupClickListener);
				listviewCustomGroup.setCacheColorHint(0);
				listviewCustomGroup.setOnGroupExpandListener(null);
				listviewCustomGroup
				.setOnChildClickListener(mCustomGroupChildListener);
				listviewCustomGroup.setChildDivider(new ColorDrawable(
						Color.LTGRAY));
				listviewCustomGroup.setAdapter(adapterTitle);
				listviewCustomGroup.setBackgroundColor(Color.WHITE);
				if (alertDialog == null)
					alertDialog = (DratetoDialog) DialogUtility
					.showCustomAlertDialog(activity)
					.setView(listviewCustomGroup)
					.setNegativeButton(
							messages.getProperty("BACK", ""), null).create();
			}
		}
		//如果是MTK的話需要有自選股環境,VIDEO開關要為true
		if(CommonInfo.prodID.equalsIgnoreCase("MTK") && config.getBoolean("Custom") && CommonInfo.VideoShow){
			VideoUtility.getInstance().ShowVideoView(activity);
		}
		// Message 14 on the main handler starts the first load after the view is returned.
		handler.sendEmptyMessage(14);
		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		function.switchDelayHint(false);
		mIsChangeStockDetail = false;
		if (config.getBoolean("Custom")) {
			CommonInfo.isSoundSettingChanged = false;
			if (mSoundPlay != null) {
				mSoundPlay.stop();
				mSoundPlay.setData(null);
			}
			if (mSoundData != null)
				mSoundData.clear();
		}
		AppInfo.info.putBoolean("IS_CUSTOM", false);
		deregisterMarketProduct();
		NetworkManager.getInstance().removeObserver(callbackPush);
		// handlerSmallNcData is cleared both here and at the end of this method.
		handlerSmallNcData.removeCallbacksAndMessages(null);
		timeHandler.removeCallbacksAndMessages(null);
		if (smallNC_stkitem != null) {
			smallNC_stkitem.clear();
		}
		callBackCustomListHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		handlerData.removeCallbacksAndMessages(null);
		handlerQueryData.removeCallbacksAndMessages(null);
		handlerSmallNcData.removeCallbacksAndMessages(null);
		isItemClicked = true;
		isOrignal=true;
		// Column 2 of each market row is set back to "NO" so a later view starts with no market
		// marked.
		if(matketStocks!=null){
			for (int i = 0; i < matketStocks.length; i++) {
				matketStocks[i][2] = "NO";
			}
		}
		isEditButtomCanClick = true;
		function.dismissProgressDialog();

	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(matketStocks!=null){
			for (int i = 0; i < matketStocks.length; i++) {
				matketStocks[i][2] = "NO";
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch ( keyCode ){
			// Back cancels market registration and every pending message before leaving, so no
			// queued update arrives after goBack.
			case KeyEvent.KEYCODE_BACK :
				deregisterMarketProduct();
				handler.removeCallbacksAndMessages(null);
				handlerData.removeCallbacksAndMessages(null);
				handlerQueryData.removeCallbacksAndMessages(null);
				handlerSmallNcData.removeCallbacksAndMessages(null);
				timeHandler.removeCallbacksAndMessages(null);
				goBack();
				return true;
				
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(handlerSmallNcData.hasMessages(0)){
			handlerSmallNcData.removeMessages(0);
		}
		handlerSmallNcData.removeCallbacksAndMessages(null);
		if(smallNC_stkitem != null){
			smallNC_stkitem.clear();
		}
		// Video resume is switched off only when the pause was not caused by opening stock detail.
		if(mIsChangeStockDetail){
		} else {
			VideoUtility.getInstance().VideoOnResume(false);
		}
	}



	@Override
	public void onResume() {
		super.onResume();
		
		VideoUtility.getInstance().VideoOnResume(true);
		// Custom lists always ask for data; other markets ask only when their server, or "E" for
		// overseas, is connected, and nothing is sent if marketType is null.
		if (config.getBoolean("Custom", false))
			sendTelegram();
		else if (marketType != null) {
			if (isOverSea && NetworkManager.getInstance().isConnect("E"))
				sendTelegram();
			else if (NetworkManager.getInstance()
					.isConnect(PublishTelegram.getInstance().getServerNameFromMarketType(marketType, true)))
				sendTelegram();
		}
		if (TradeImpl.accInfo.getTendyInfo())
			if(config.getBoolean("Custom", false)){
				initTendyView();
			}
		// The tip anchors are looked up by index, so the title's left button must stay first and
		// the header group second.
		tipsViewList = new ArrayList<View>();
		tipsViewList.add(0,title.findViewById(R.id.left));
		tipsViewList.add(1,layout_2.findViewById(R.id.finance_list_manager_header_group));
		checkTips("FinanceListManagerBigQuoteV3");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Paging counters and scroll position are saved with the data bundles so the list comes
		// back on the same page and scroll spot.
		outState.putBundle("PositionTW", mPositionTW);
		outState.putBundle("mCustomItemData", mCustomItemData);
		outState.putBundle("Position", mPosition);
		outState.putSerializable("SoundData", mSoundData);
		outState.putBoolean("isScrollTo", isScrollTo);
		outState.putInt("scrollYPos", scrollYPos);
		outState.putInt("scrollYTop", scrollYTop);
		outState.putBoolean("enablePullDown", enablePullDown);
		outState.putInt("titleTapCount", titleTapCount);
		outState.putInt("total", total);
		outState.putInt("count", count);
		outState.putInt("len", len);
		outState.putInt("startIndex", startIndex);
		outState.putInt("totalPage", totalPage);
		outState.putBoolean("isUSQuote", isUSQuote);
		if(ncData != null){
			outState.putParcelable("NcData", ncData);
		}
		outState.putParcelableArrayList("ncDatas", ncDatas);
	}
	

	/**
	 * The index means something different in each mode: a gid position for custom lists, a HOT_SUB
	 * entry for hot lists, and a tab for international markets.
	 */
	public boolean onTitleClick(int index) {
		if(smallNC_stkitem !=null ){
			smallNC_stkitem.clear();
		}
		if (config.getBoolean("Custom", false)) {
			// Push is turned off while the new group loads; old small-quote items were already
			// cleared above.
			canPush = false;
			gid = mGidArray[index];
			DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_"
					+ CommonInfo.uniqueID, gid);
			((TextView) title.findViewById(R.id.text)).setText(mCustomGroupName
					.getString(gid));
			SharePreferenceManager sp = new SharePreferenceManager(activity);
			sp.loadPreference();
			// The title scroll offset grows with the name length and with index minus one, so
			// indexes 0 and 1 both give an offset of 0.
			if(index == 0){
				sp.putInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X , 0);
			}else{
				// For example, a name of 4 characters at index 3 with a ratio width of 14 gives 4
				// × 2 × 14 = 112.
				sp.putInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X , 
						(int)(mCustomGroupName.getString(gid).length()*(index-1)*(UICalculator.getRatioWidth(activity, 14))));
			}
			// Both arrays are filled from the same stored list, so the original order can be kept
			// apart from the edited one.
			mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
			originalPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
			enablePullDown = false;
			expandableListView.setPullDownEnable(enablePullDown);
			setDefaultData();
			queryCustomStock(true);
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		} else if(config.getBoolean("Hot",false)){
			tabID = config.getString("HotTab");
			Bundle data = new Bundle();
			data.putString("FunctionType", "EventManager");
			hotCodes = properties.getProperty("HOT_SUB_Code").split(",");
			hotNames = properties.getProperty("HOT_SUB_Name").split(",");
			Bundle config = new Bundle();
			// The hot market type is "HT" followed by the tab id and then the sub code.
			config.putString("MarketType", "HT" + tabID + hotCodes[index] );
			config.putString("FunctionName", hotNames[index ]);
			config.putString("HotTab", tabID);
			config.putBoolean("Hot", true);
			data.putString("FunctionEvent" , "FinanceListManager");
			data.putBundle("Config" , config);
			// Back is set after the bundle has been added; it still takes effect because the same
			// Bundle object is passed on.
			config.putBoolean("Back", false);
			function.doFunctionEvent(data);
		
		}else{
			tabIndex = index;
			SharePreferenceManager sp = new SharePreferenceManager(activity);
			sp.loadPreference();
			sp.putInt("INTERNATION_TAB_INDEX", tabIndex);
			// Tab views are found by the tags "tabindex1"+i for the label and "tabindex2"+i for
			// the underline; only the chosen tab gets the highlight colour and a visible
			// underline.
			for(int i=0;i<menuNames.length;i++){
				if(i==index){
					((TextView)layout_2.findViewWithTag("tabindex1"+i)).setTextColor(SELECTED_TITLE_COLOR);
					layout_2.findViewWithTag("tabindex2"+i).setVisibility(View.VISIBLE);
				}else{
					((TextView)layout_2.findViewWithTag("tabindex1"+i)).setTextColor(COLUMN_TITLE_TEXT_COLOR);
					layout_2.findViewWithTag("tabindex2"+i).setVisibility(View.INVISIBLE);
				}
			}
			
			function.showProgressDialog();
			
			Bundle data = new Bundle();
			data.putString("FunctionType", "EventManager");
			Bundle config = new Bundle();
		
			config.putString("MarketType", functionIDs[tabIndex]);
			config.putString("FunctionName", menuNames[index]);
			config.putBoolean("Internation", true);
			config.putInt("tabIndex", tabIndex);
					
			// Only the global market, code "0502", gets the Global flag; the new fragment uses it
			// to pick its saved list.
			if(functionIDs[index].equals("0502")){
				config.putBoolean("Global", true);
			}
			data.putString("FunctionEvent" , "FinanceListManager");
			config.putBoolean("Back", false);
			data.putBundle("Config" , config);
			function.doFunctionEvent(data);
			
			
		}
		return true;
	}
	
	/**
	 * Handles the server reply to a group stock update; when both result codes are 0 it mutes that
	 * stock's sound, removes it from the small quotes and hands message 102 to the custom-list
	 * handler.
	 */
	public class SetGSTKSCallback implements ICallback {
		private STKItem item;
		private String gstks;
		private String gsn;

		public SetGSTKSCallback(String gstks, String gsn, STKItem item) {
			this.gstks = gstks;
			this.gsn = gsn;
			this.item = item;
		}

		@Override
		public void callback(TelegramData td) {
			if (td.peterCode == 0 && td.gatewayCode == 0) {
				if (config.getBoolean("Custom")) {
					// The stock's row index comes from mPosition by code and then maps through
					// mPositionList to its key in mCustomItemData.
					STKItem soundItem = (STKItem) mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)]);
					soundItem.soundOn = false;
					if (mSoundPlay != null) {
						mSoundPlay.updateData(mPosition.getInt(item.code),soundItem);
					}
				}
				if(smallNC_stkitem != null){
					smallNC_stkitem.remove(((STKItem) mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)])).code);
				}
				// Message 102 carries the name, the stock list and the current gid, with GSN
				// passed in the data bundle.
				String[] params = new String[] { item.name, gstks, gid };
				Message msg = new Message();
				msg.what = 102;
				msg.obj = params;
				Bundle b = new Bundle();
				b.putString("GSN", gsn);
				msg.setData(b);
				callBackCustomListHandler.sendMessage(msg);
				
			}
			
		}
		@Override
		public void callbackTimeout() {
			// On a timeout the progress dialog is closed before the alert is shown, so the user is
			// not left with a spinner.
			function.dismissProgressDialog();
			DialogUtility.showSimpleAlertDialog(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
			
		}
	}
	@Override
	public boolean isNeedChangeAddStockPage() {
		return true;
	}


	
}
