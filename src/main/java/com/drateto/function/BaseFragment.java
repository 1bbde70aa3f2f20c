package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drateto.function.util.Utility;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Base of every function screen. It keeps the host activity, its IFunction, the screen's config
 * bundle (the "Config" bundle of the event that opened it), the message and config properties and
 * the support action bar, and listens to the network status when a screen asks for it.
 */
public class BaseFragment extends Fragment implements IFragmentEvent {

	public static final String BUNDLE_CONFIG = "Config";
	public static final String BUNDLE_FUNCTION_TYPE = "FunctionType";
	public static final String BUNDLE_FUNCTION_EVENT = "FunctionEvent";
	public static final String EVENT_MANAGER = "EventManager";

	/** 主畫面；ownerActivity、mActivity、hostActivity 是同一個 */
	protected Activity activity, ownerActivity, mActivity, hostActivity;
	protected Context context;
	/** 主畫面提供的功能；其餘名稱是同一個 */
	protected IFunction host, ownerFunction, functionCallback, progressHelper, mainActivity, functionHost,
			callback, progressDialog, eventCallback, progressDialogHelper, functionEventHandler,
			functionController, activityCallback, function;
	/** 開啟此畫面的設定 (事件的 "Config")；其餘名稱是同一個 */
	protected Bundle arguments, args, configArgs, settings, config, fragmentArgs, configBundle;
	/** 訊息設定；其餘名稱是同一個 */
	protected Properties messageProperties, messageProps, mMessageProperties, properties;
	/** 程式設定；其餘名稱是同一個 */
	protected Properties configProperties, configProps, mConfigProperties;
	protected ActionBar actionBar;

	/** 是否為個股主頁內的組合畫面 (設定的 "Composite")；其餘名稱是同一個 */
	protected boolean isComposite, inComposite, isCompositeMode, isChildFragment, composite;
	/** 是否為新個股主頁 (設定的 "NewStockDetail") */
	protected boolean isNewStockDetail, inNewStockDetail;
	/** 是否為組合畫面中的簡化子畫面 (設定的 "CompositeChild")，不跟著視窗觸控切換 */
	protected boolean isCompositeChild;
	/** 畫面已釋放 (onDestroyView 後)：Handler 收到仍在佇列中的訊息時丟棄 */
	protected boolean isReleased;
	/** 上層分頁設為目前選取的頁面時，畫面建立後立即載入內容；畫面建立時也設 viewCreated (子畫面讀的另一個名稱) */
	public boolean isSelectedPage;
	/** 在 super.onCreateView 前設為 true 時開始監聽網路狀態；其餘名稱是同一個 */
	protected boolean needsNetworkListener, listenNetwork, networkListenerEnabled, viewCreated, isViewCreated,
			useCustomActionBar;
	protected INetworkListener networkListener;
	/** checkTips 要指出的畫面元件 */
	protected ArrayList<View> tipsViewList;

	protected WindowManager windowManager;
	protected WindowManager.LayoutParams tendyLayoutParams = null;
	public ImageView TendyButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		bind(activity, getArguments());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 畫面被回收後重建時，取回當時的設定
		if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_CONFIG)) {
			bind(activity == null ? getActivity() : activity, savedInstanceState.getBundle(BUNDLE_CONFIG));
		} else if (activity == null) {
			bind(getActivity(), getArguments());
		}

		// 畫面要求時鍵盤不推動畫面，否則畫面隨鍵盤上移
		activity.getWindow().setSoftInputMode(softKeyBoardLockScreen()
				? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
				: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/** Whether the window should not adjust for the soft keyboard; false by default. */
	@Override
	public boolean softKeyBoardLockScreen() {
		return false;
	}

	/**
	 * Sets the host activity, its IFunction, the config bundle and the properties under all their
	 * names.
	 */
	private void bind(Activity owner, Bundle bundle) {
		activity = ownerActivity = mActivity = hostActivity = owner;
		context = owner;

		// Retain reference to IFunction implement to use its methods
		IFunction f = (owner instanceof IFunction) ? (IFunction) owner : CommonInfo.function;
		host = ownerFunction = functionCallback = progressHelper = mainActivity = functionHost = callback = f;
		progressDialog = eventCallback = progressDialogHelper = functionEventHandler = f;
		functionController = activityCallback = function = f;

		// 沒有 arguments 時沿用加入前交給畫面的設定 (如 StockInfo_Content.setBundle)
		Bundle b = (bundle != null) ? bundle : (arguments != null ? arguments : new Bundle());
		arguments = args = configArgs = settings = config = fragmentArgs = configBundle = b;
		isComposite = inComposite = isCompositeMode = isChildFragment = composite = b.getBoolean("Composite", false);
		isNewStockDetail = inNewStockDetail = b.getBoolean("NewStockDetail", false);
		isCompositeChild = b.getBoolean("CompositeChild", false);

		messageProperties = messageProps = mMessageProperties = properties = CommonUtility.getMessageProperties(owner);
		configProperties = configProps = mConfigProperties = CommonUtility.getConfigProperties(owner);

		getActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isReleased = false;
		// Network listening is opt-in through needsNetworkListener and is removed again in
		// onDestroyView.
		if (needsNetworkListener || listenNetwork || networkListenerEnabled || viewCreated || isViewCreated
				|| useCustomActionBar) {
			registerNetworkListener();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 子畫面不一定呼叫 super.onCreateView，畫面建立後一律重新開始接收訊息
		isReleased = false;
		// 上層設為選取頁的子畫面 (isSelectedPage) 畫面建立即載入內容；有的子畫面以 viewCreated 讀這個旗標 (如 NativeSpNewCorp)
		if (isSelectedPage) viewCreated = true;
	}

	@Override
	public void onDestroyView() {
		isReleased = true;
		super.onDestroyView();
		removeNetworkStatusListener();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (windowManager != null && TendyButton != null && TendyButton.getParent() != null) {
			windowManager.removeView(TendyButton);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (arguments != null) {
			outState.putBundle(BUNDLE_CONFIG, arguments);
		}
	}

	/**
	 * 開啟此畫面的設定，沒有時為空的 Bundle
	 */
	public Bundle getConfig() {
		return arguments;
	}

	/**
	 * 主畫面的 support action bar；主畫面不是 AppCompatActivity 時為 null
	 */
	public ActionBar getActionBar() {
		if (actionBar == null && activity instanceof AppCompatActivity) {
			actionBar = ((AppCompatActivity) activity).getSupportActionBar();
		}
		return actionBar;
	}

	public ActionBar actionBar() {
		return getActionBar();
	}

	public ActionBar getCustomActionBar() {
		return getActionBar();
	}

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	public ActionBar getActionBarCompat() {
		return getActionBar();
	}

	public ActionBar getActionBarView() {
		return getActionBar();
	}

	public ActionBar getFragmentActionBar() {
		return getActionBar();
	}

	public ActionBar getBaseActionBar() {
		return getActionBar();
	}

	public ActionBar getTitleBar() {
		return getActionBar();
	}

	/**
	 * 送出電文的回傳碼轉成訊息
	 */
	public String getErrorMessage(int code) {
		return Utility.getSendTelegramErrorMessage(activity, code);
	}

	public String getSendErrorMessage(int code) {
		return getErrorMessage(code);
	}

	public String errorMessage(int code) {
		return getErrorMessage(code);
	}

	public Properties getMessageProperties(Context context) {
		return CommonUtility.getMessageProperties(context);
	}

	public Properties getConfigProperties(Context context) {
		return CommonUtility.getConfigProperties(context);
	}

	/**
	 * 以逗號分開的設定值，例如 "a,b" 得到 ["a","b"]；沒有這個 key 時為 null
	 */
	public String[] getPropertyArray(String key) {
		String value = configProperties.getProperty(key);
		return value == null ? null : value.split(",");
	}

	public String[] getStringArray(String key) {
		return getPropertyArray(key);
	}

	/** 設定中是否有這個 key */
	public boolean hasSetting(String key) {
		return configProperties.getProperty(key) != null;
	}

	/**
	 * 以功能代碼開啟畫面，例如 openFunction("FinanceListManager", config)
	 */
	public void openFunction(String event, Bundle config) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_FUNCTION_TYPE, EVENT_MANAGER);
		bundle.putString(BUNDLE_FUNCTION_EVENT, event);
		bundle.putBundle(BUNDLE_CONFIG, config == null ? new Bundle() : config);
		host.doFunctionEvent(bundle);
	}

	public void ShowBottomMenu(boolean isShow) {
		host.setBottomMenuEnable(isShow);
	}

	public boolean isShowOldMode() {
		return CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW;
	}

	/** 此畫面的快捷代碼；預設沒有 */
	public String getShortCutCode() {
		return null;
	}

	/** 是否要切到新增自選頁；預設否 */
	public boolean isNeedChangeAddStockPage() {
		return false;
	}

	/** 是否需要下單鈕；預設否 */
	public boolean isNeedTradeOrder() {
		return false;
	}

	/** 上一頁傳回的資料；預設不處理 */
	public void setBackData(int requestCode, Bundle data) {
	}

	/** 回傳 true 表示按鍵已處理 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/** 重新取得資料；預設不處理 */
	@Override
	public void refreshData() {
	}

	/** 市場資料更新；預設不處理 */
	@Override
	public void refreshAll(String name) {
	}

	/**
	 * 第一次開啟 name 畫面時，顯示訊息設定 "TIPS_" + name 的提示；沒有提示文字或已顯示過時不顯示
	 */
	public void checkTips(String name) {
		String tips = messageProperties.getProperty("TIPS_" + name);
		SharedPreferences shown = activity.getSharedPreferences("Tips", Context.MODE_PRIVATE);
		if (tips == null || shown.getBoolean(name, false)) {
			return;
		}
		shown.edit().putBoolean(name, true).apply();
		new AlertDialog.Builder(activity).setMessage(tips)
				.setPositiveButton(messageProperties.getProperty("CONFIRM", "確定"), null).show();
	}

	/** 換股；預設不處理 */
	@Override
	public void setSTKItem(STKItem item) {
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	/** 個股已換，重新查詢；預設不處理 */
	@Override
	public void changeStock() {
	}

	/** 個股推播；預設不處理 */
	@Override
	public void pushStock(STKItem item, STKItem lastItem) {
	}

	/** 回復版面；預設不處理 */
	@Override
	public void restoreLayout() {
	}

	/** 網路狀態改變；預設不處理。handleNetworkStatus、onNetworkStatusChanged 是同一個通知的其他名稱 */
	protected void onNetworkStatus(NetworkStatus status) {
	}

	protected void handleNetworkStatus(NetworkStatus status) {
	}

	protected void onNetworkStatusChanged(NetworkStatus status) {
	}

	/**
	 * Removes any earlier listener first, so one fragment never registers twice under its toString
	 * key.
	 */
	protected void registerNetworkListener() {
		removeNetworkStatusListener();
		networkListener = new INetworkListener() {
			@Override
			public void onNetworkStatusChanged(NetworkStatus status) {
				onNetworkStatus(status);
				handleNetworkStatus(status);
				BaseFragment.this.onNetworkStatusChanged(status);
			}
		};
		NetworkManager.getInstance().appendNetworkListener(toString(), networkListener);
	}

	/**
	 * Returns true only when a listener was registered and has now been removed.
	 */
	public boolean removeNetworkStatusListener() {
		if (networkListener != null) {
			NetworkManager.getInstance().removeNetworkListener(toString());
			networkListener = null;
			return true;
		}
		return false;
	}

	// Tendy Methods--Start
	protected void setupTendyButton() {
	}

	/**
	 * Adds a 64x64 floating image at the top-left that neither takes focus nor blocks touches
	 * outside itself; subclasses style it in setupTendyButton before it is added.
	 */
	public void initTendyView() {
		windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		tendyLayoutParams = new WindowManager.LayoutParams();
		tendyLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		tendyLayoutParams.format = PixelFormat.RGBA_8888;
		tendyLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		tendyLayoutParams.x = 0;
		tendyLayoutParams.y = 0;
		tendyLayoutParams.width = 64;
		tendyLayoutParams.height = 64;

		TendyButton = new ImageView(activity);
		setupTendyButton();
		windowManager.addView(TendyButton, tendyLayoutParams);
	}
	// TendyMethods--End
}
