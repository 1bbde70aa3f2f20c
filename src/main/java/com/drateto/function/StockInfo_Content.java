/*
 * Shows stock information pages for one STKItem in a web view, picked through a two-level menu:
 * groups in a popup under the center bar, and items of the chosen group as horizontal tabs.
 * Loadmenu reads the group and item lists from properties, resolving each key for the current
 * stock, and setTitleMenu finds the group and tab matching functionID and fills Names, Codes and
 * FunctionId. Picking a group or tab posts MENU_SELECT_CHANGE to messageHandler, which updates
 * functionID and requests data. parseData stores the reply in params, generatePage fills a
 * template from params, and showPage loads the HTML. stkItem must be set by setBundle, setSTKItem
 * or saved state before onCreateView, because loadSettingValuesName reads its fields.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoWebView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class StockInfo_Content extends BaseWebAferView{
	/**
	 * Overwritten on every tab or group selection, so it holds the code of the item being shown;
	 * setTitleMenu and onBindViewHolder match against it.
	 */
	private String functionID;						// 原始進入功能代碼
	/**
	 * Stock ID sent with each request and behavior log; comes from the "stkID" bundle value or
	 * from stkItem.code in setSTKItem.
	 */
	private String idCode = "";

	private View layout_2;
	private RecyclerView recyclerView;
	private RelativeLayout actionLayout;
	private LinearLayout webViewLayout;
	private TextView text_back, centerbar;
	private InfoAdapter adapter;
	/**
	 * Codes, Names and FunctionId are parallel lists for the current group, copied from row
	 * centerbar_index of dataCode, dataName and functionCode; one index is one tab.
	 */
	private ArrayList<String> Codes;
	private ArrayList<String> Names;
	private ArrayList<String> FunctionId;
	/**
	 * tabMenuName[i] is the title of group i, and dataName[i], dataCode[i], functionCode[i] list
	 * that group's items, so all four outer arrays share one length.
	 */
	private String[] tabMenuName;
	private String[][] dataName;
	private String[][] dataCode;
	private String[][] functionCode;

	private Drawable down, up;
	private ListPopupWindow mlistpopupwindow;
	/**
	 * Group index in tabMenuName and tab position within that group; both are reset to 0 when the
	 * group index falls out of range.
	 */
	private int centerbar_index = 0;
	private int selectId = 0;
	private final int MENU_SELECT_CHANGE = 0;
	private int fontsize;
	/**
	 * True for warrant items; makes generatePage use the older template path and parseData use
	 * line-based key=value parsing.
	 */
	private boolean isOld;
	private TextView noSupport;
	private DratetoWebView dratetoWebView;
	private STKItem stkItem;

	/**
	 * Builds the menu key: warrants keep "DETAIL_MENU"; with financeInfoVersion above 1 it becomes
	 * "DETAIL_MENU_V2" when LoginType's first entry is "Y", else "_V" plus the version, e.g.
	 * version 3 gives "DETAIL_MENU_V3".
	 */
	private void Loadmenu() {
		String[] codeName, codes;
		String menuKey = "DETAIL_MENU";
		if (stkItem != null && stkItem.type != null && MarketType.isWarrantItem(context, stkItem.type)) {
			isOld = true;
		}
		else if (AppInfo.financeInfoVersion > 1) {
			isOld = false;
			String[] isV2 = getPropertyArray("LoginType");
			if (isV2 != null && isV2.length > 0 && isV2[0].equals("Y")) {
				menuKey += "_V2";
			}
			else
				menuKey += "_V" + Integer.toString(AppInfo.financeInfoVersion);
		}
		else {
			isOld = false;
		}

		if (isOld) {
			codes = getPropertyArray(loadSettingValuesName(stkItem, menuKey + "_Code"));
			tabMenuName = getPropertyArray(loadSettingValuesName(stkItem, menuKey + "_Name"));
		} else {
			codes = getPropertyArray(loadSettingValuesName(stkItem, menuKey + "_Code"));
			codeName = getPropertyArray(loadSettingValuesName(stkItem, menuKey + "_Name"));
			// Moves the first entry to the end, e.g. {A,B,C} becomes {B,C,A}; names get the same
			// rotation so indexes stay aligned. codes[0] requires at least one entry.
			ArrayList data = new ArrayList(Arrays.asList(codes));
			data.add(codes[0]);
			data.remove(0);
			codes = (String[]) data.toArray(new String[data.size()]);
			data.clear();
			data = new ArrayList(Arrays.asList(codeName));
			data.add(codeName[0]);
			data.remove(0);
			tabMenuName = new String[data.size()];
			tabMenuName = (String[]) data.toArray(tabMenuName);
		}

		// Each group code names three more settings, code_Name, code_Code and code_Item, each
		// resolved per stock by loadSettingValuesName.
		dataName = new String[codes.length][];
		dataCode = new String[codes.length][];
		functionCode = new String[codes.length][];
		for (int i = 0; i < codes.length; i++) {
			dataName[i] = getPropertyArray(loadSettingValuesName(stkItem, codes[i] + "_Name"));
			dataCode[i] = getPropertyArray(loadSettingValuesName(stkItem, codes[i] + "_Code"));
			functionCode[i] = getPropertyArray(loadSettingValuesName(stkItem, codes[i] + "_Item"));
		}
	}

	/**
	 * Returns the most specific key that exists. For code X, marketType M, type T and name V it
	 * tries "X_V", then "MT_V", "_T_V", "M_V", and falls back to plain "V".
	 */
	private String loadSettingValuesName(STKItem stkItem, String valuesName) {
		if (hasSetting(stkItem.code + "_" + valuesName)) {
			return stkItem.code + "_" + valuesName;
		} else if (hasSetting(stkItem.marketType + stkItem.type + "_" + valuesName)) {
			return stkItem.marketType + stkItem.type + "_" + valuesName;
		} else if (hasSetting("_" + stkItem.type + "_" + valuesName)) {
			return "_" + stkItem.type + "_" + valuesName;
		} else if (hasSetting(stkItem.marketType + "_" + valuesName)) {
			return stkItem.marketType + "_" + valuesName;
		} else {
			return valuesName;
		}
	}

	/**
	 * Scans every group for a tab whose code equals functionID. The break exits only the inner
	 * loop, so if the code appears in several groups the last one wins; with no match the previous
	 * indexes stay.
	 */
	private void setTitleMenu() {
		for (int i = 0; i < dataCode.length; i++) {
			for (int j = 0; j < dataCode[i].length; j++) {
				if (dataCode[i][j].equals(functionID)) {
					centerbar_index = i;
					selectId = j;
					break;
				}
			}
		}

		// Guards against an index left from an earlier, longer menu, e.g. index 4 after reloading
		// a three-group menu.
		if (centerbar_index > dataCode.length - 1) {
			centerbar_index = 0;
			selectId = 0;
		}

		// New list objects are built here, so InfoAdapter keeps the old lists until updateData
		// hands it these.
		Names = new ArrayList<>(Arrays.asList(dataName[centerbar_index]));
		Codes = new ArrayList<>(Arrays.asList(dataCode[centerbar_index]));
		FunctionId = new ArrayList<>(Arrays.asList(functionCode[centerbar_index]));

	}

	/**
	 * Tab cell styled in code: wraps its text, centers it, and uses the fragment's fontsize, which
	 * onCreateView sets before the adapter is attached.
	 */
	public class TextViewHolder extends RecyclerView.ViewHolder {
		public TextView textView;
		int padding = (int) UICalculator.getRatioWidth(context, 6);

		public TextViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.text);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(params2);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		}
	}

	/**
	 * Adapter for the horizontal tabs; names and codes are parallel lists of the current group.
	 */
	private class InfoAdapter extends RecyclerView.Adapter<TextViewHolder> {
		ArrayList<String> names;
		ArrayList<String> codes;

		public InfoAdapter(ArrayList<String> namestr, ArrayList<String> str) {
			names = namestr;
			codes = str;
		}

		@Override
		public TextViewHolder onCreateViewHolder(ViewGroup parent,
												 int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.stockinfomenu_item, parent,
					false);
			final StockInfo_Content.TextViewHolder holder = new StockInfo_Content.TextViewHolder(
					view);
			return holder;
		}

		@Override
		public void onBindViewHolder(TextViewHolder holder, int position) {
			String name = names.get(position);
			holder.textView.setText(name);
			// Highlighting matches by code rather than by position, so a tab is lit only when its
			// code equals the current functionID.
			if (codes.get(position).equals(functionID)) {
				holder.textView.setBackgroundColor(0xFF5B6164);
				holder.textView.setTextColor(0xFFE0E0E0);
			} else {
				holder.textView.setBackgroundColor(0xFF1A2125);
				holder.textView.setTextColor(0xFF848F93);
			}
			// Clicks go through messageHandler with the tab position, so selection logic lives in
			// one place shared with refreshData and the group popup.
			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message menuMsg = messageHandler.obtainMessage();
					menuMsg.what = MENU_SELECT_CHANGE;
					menuMsg.obj = position;
					messageHandler.sendMessage(menuMsg);
				}
			});
		}

		@Override
		public int getItemCount() {
			return names.size();
		}

		public void updateData(ArrayList<String> nameStr, ArrayList<String> str) {
			names = nameStr;
			codes = str;
			notifyDataSetChanged();
		}
	}

	/**
	 * Callback runs on the Looper of the thread that created the fragment. For MENU_SELECT_CHANGE,
	 * msg.obj is an Integer position into the current group's lists.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MENU_SELECT_CHANGE:
					int position = (int) msg.obj;
					// Reads the fragment's lists rather than the adapter's; they are the same
					// objects after updateData.
					functionItem = FunctionId.get(position);
					functionName = Names.get(position);
					functionID = Codes.get(position);
					selectId = (int) msg.obj;

					// Rebinding all rows moves the highlight to the new functionID.
					recyclerView.scrollToPosition(selectId);
					adapter.notifyDataSetChanged();

					// Without an "S" connection no request is made here; handleNetworkStatus
					// requests the current functionID when it gets status 0.
					if (NetworkManager.getInstance().isConnect("S")) {
						requestData(idCode, type, functionID);
					}

					// Logs the shown item code and stock ID as a "stockInfoContent" behavior
					// event, the same event setBundle logs on entry.
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("code", functionID);
						jsonObject.put("stk_id", idCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					BehaviorUtility.getInstance().addToQueueWithInfo("stockInfoContent", jsonObject);
					return true;
				default:
					return false;
			}
		}
	});

	@Override
	protected void handleNetworkStatus(NetworkStatus status) {
		if (status.status == 0) {
			requestData(idCode, type, functionID);
		} else {
			host.dismissProgressDialog();
		}
	}

	@Override
	protected String generatePage(String templete) {
		if (isOld) {
			byte[] fileOld = CommonUtility.loadFile(context, templete);
			if (fileOld == null)
				return null;

			StringBuffer strBuffer = new StringBuffer();
			String file = new String(fileOld);
			file = file.replaceAll("#", "");
			String[] result = new String[2];

			// field keys are enclosed between 0x1F separators
			int begin = 0;
			int end = file.indexOf(31);
			while (end != -1) {
				int keyStart = end + 1;
				int keyEnd = file.indexOf(31, keyStart);
				if (keyEnd != -1) {
					result[0] = file.substring(begin, end);
					result[1] = file.substring(keyStart, keyEnd);

					if (params.containsKey(result[1])) {
						result[1] = params.get(result[1]).toString();
					}
					else {
						// The old format leaves a missing key blank, while the newer format below
						// shows "--".
						result[1] = "";
					}

					strBuffer.append(result[0]);
					strBuffer.append(result[1].replaceAll("%", "％"));

					begin = keyEnd + 1;
					end = file.indexOf(31, begin);
				}
				else {
					// A separator with no closing partner: the rest of the text is appended
					// unchanged, with no lookup.
					result[0] = file.substring(begin, end);
					result[1] = file.substring(keyStart);

					strBuffer.append(result[0]);
					strBuffer.append(result[1]);
					begin = file.length();
					end = -1;
				}
			}
			if (begin < file.length()) {
				strBuffer.append(file.substring(begin));
			}

			// The old page is wrapped by hand: "<html>", then CSS.lst when it exists, then the
			// body, then closing tags.
			byte[] css = CommonUtility.loadFile(context, "CSS.lst");
			String str = "";
			if (css != null)
				str = new String(css);

			return "<html>" + str + strBuffer.toString() + "</body></html>";
		}
		// The newer template is read from the "web" folder in app file storage; any exception
		// leaves fileStream null, so the method returns null.
		byte[] fileStream = null;
		try {
			File file = context.getFileStreamPath("web");
			File webPath = new File(file.getAbsolutePath(), templete);
			FileInputStream inputStream = new FileInputStream(webPath);
			fileStream = new byte[inputStream.available()];
			inputStream.read(fileStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (fileStream == null)
			return null;

		StringBuffer strBuffer = new StringBuffer();
		String file = new String(fileStream);
		file = file.replaceAll("#", "");
		String[] result = new String[2];

		// field keys are enclosed between 0x1F separators
		int begin = 0;
		int end = file.indexOf(31);
		while (end != -1) {
			int keyStart = end + 1;
			int keyEnd = file.indexOf(31, keyStart);
			if (keyEnd != -1) {
				result[0] = file.substring(begin, end);
				result[1] = file.substring(keyStart, keyEnd);

				if (params.containsKey(result[1])) {
					result[1] = params.get(result[1]).toString();
				}
				else {
					result[1] = "--";
				}

				strBuffer.append(result[0]);
				strBuffer.append(result[1].replaceAll("%", "％"));

				begin = keyEnd + 1;
				end = file.indexOf(31, begin);
			}
			else {
				result[0] = file.substring(begin, end);
				result[1] = file.substring(keyStart);

				strBuffer.append(result[0]);
				strBuffer.append(result[1]);
				begin = file.length();
				end = -1;
			}
		}
		if (begin < file.length()) {
			strBuffer.append(file.substring(begin));
		}

		// Unlike the old path, the result is returned unwrapped, so the template holds its own
		// html structure.
		return strBuffer.toString();
	}

	@Override
	protected void showPage(String data) {
		// getFilePath is the base URL, so relative links and resources in the page resolve against
		// it.
		dratetoWebView.loadDataWithBaseURL(getFilePath(), data, "text/html", "utf-8", null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			stkItem = savedInstanceState.getParcelable("stkItem");
			functionItem = savedInstanceState.getString("functionItem");
			functionName = savedInstanceState.getString("functionName");
			functionID = savedInstanceState.getString("functionID");
			idCode = savedInstanceState.getString("stkID");
		}
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		needsNetworkListener = true;
		super.onCreateView(inflater, container, savedInstanceState);

		// Set before Loadmenu and before the adapter and popup are built, since holders and popup
		// rows read it.
		fontsize = (int) UICalculator.getRatioWidth(context, 14);
		layout_2 = inflater.inflate(R.layout.stockinfo_content, container, false);
		recyclerView = (RecyclerView) layout_2.findViewById(R.id.Recyclerview);
		actionLayout = (RelativeLayout) layout_2.findViewById(R.id.action_layout);
		webViewLayout = (LinearLayout) layout_2.findViewById(R.id.webViewLayout);
		noSupport = (TextView) layout_2.findViewById(R.id.function_no_support);
		noSupport.setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));
		// Must run before centerbar gets tabMenuName[centerbar_index] and before the adapter gets
		// Names and Codes.
		Loadmenu();
		setTitleMenu();

		actionLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 28);

		text_back = (TextView) layout_2.findViewById(R.id.Text_Back);
		text_back.setContentDescription("返回");
		text_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize - 1);
		text_back.setText(getMessageProperties(context).getProperty("BACK"));
		text_back.getLayoutParams().width = (int) UICalculator.getWidth(context) / 6;
		text_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back reports request code 1026 to the parent fragment's onActivityResult, so
				// this fragment must be nested in another fragment.
				getParentFragment().onActivityResult(1026, 0, null);
			}
		});

		centerbar = (TextView) layout_2.findViewById(R.id.center_bar);
		down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
		down.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 15), (int) UICalculator.getRatioWidth(context, 15));
		up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
		up.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 15), (int) UICalculator.getRatioWidth(context, 15));
		centerbar.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		centerbar.setText(tabMenuName[centerbar_index]);
		centerbar.setCompoundDrawables(null, null, down, null);
		centerbar.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
		centerbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mlistpopupwindow.show();
				// Shows the up arrow while the popup is open; the dismiss listener below restores
				// the down arrow.
				centerbar.setCompoundDrawables(null, null, up, null);
			}
		});

		mlistpopupwindow = new ListPopupWindow(context);
		// Popup is two thirds of screen width; the offset uses centerbar's width plus the arrow
		// size minus a third of screen width.
		mlistpopupwindow.setWidth((int) UICalculator.getWidth(context) * 2 / 3);
		mlistpopupwindow.setHeight(LayoutParams.WRAP_CONTENT);
		mlistpopupwindow.setModal(true);
		mlistpopupwindow.setAnchorView(centerbar);
		mlistpopupwindow.setHorizontalOffset(centerbar.getWidth() / 2 + (int) UICalculator.getRatioWidth(context, 15) - (int) UICalculator.getWidth(context) / 3);
		mlistpopupwindow.setAdapter(new popupAdapter(tabMenuName));
		mlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				centerbar.setCompoundDrawables(null, null, down, null);
			}
		});

		// recylerview
		recyclerView.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 28);
		LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(
				context, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(linearlayoutmanager);
		// The adapter gets the same list objects that messageHandler reads.
		adapter = new InfoAdapter(Names, Codes);
		recyclerView.setAdapter(adapter);
		recyclerView.scrollToPosition(selectId);

		// WebView
		dratetoWebView = new DratetoWebView(context);
		dratetoWebView.setBackgroundColor(Color.BLACK);
		// marketInfoWebViewMode "1" turns on zoom controls and scrollbars; any other value turns
		// them off.
		if (CommonInfo.marketInfoWebViewMode.equals("1")) {
			dratetoWebView.getSettings().setBuiltInZoomControls(true);
			dratetoWebView.setVerticalScrollBarEnabled(true);
			dratetoWebView.setHorizontalScrollBarEnabled(true);
		} else {
			dratetoWebView.getSettings().setBuiltInZoomControls(false);
			dratetoWebView.setVerticalScrollBarEnabled(false);
			dratetoWebView.setHorizontalScrollBarEnabled(false);
		}
		// JavaScript and DOM storage are on so templates can run their scripts, e.g. over the
		// "info" JSON put into params.
		dratetoWebView.getSettings().setJavaScriptEnabled(true);
		dratetoWebView.setWebViewClient(new MyWebViewClient());
		dratetoWebView.setWebChromeClient(new MyWebChromeClient());
		dratetoWebView.getSettings().setDomStorageEnabled(true);

		webViewLayout.addView(dratetoWebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		return layout_2;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys match those read in onCreate and setBundle.
		super.onSaveInstanceState(outState);
		outState.putParcelable("stkItem", stkItem);
		outState.putString("functionItem", functionItem);
		outState.putString("functionName", functionName);
		outState.putString("functionID", functionID);
		outState.putString("stkID", idCode);
	}

	@Override
	protected void parseData(String data) {
		if (isOld) {
			String[] lines;
			lines = data.split(String.valueOf('\n'));

			String[] result;
			for (int i = 0; i < lines.length; i++) {
				lines[i] = (lines[i].lastIndexOf(0) != -1 ? lines[i].substring(lines[i].lastIndexOf(0) + 1) : lines[i]).trim();
				result = lines[i].split("=", 2);
				if (result.length < 2) {
					params.put(result[0], "--");
				} else {
					if (result[1].equals("")) {
						result[1] = "--";
					}
					params.put(result[0], result[1]);
				}
			}
			if (lines.length > 0) {
				params.put("info", CommonInfo.marketInfoWebViewJSON);
			}
		} else {
			// Newer format: text after the first "result=", trimmed, goes under "result". Data
			// holding only "result" is stored whole, and data with neither leaves params
			// unchanged.
			if (data.length() > 0 && (data.indexOf("result=") > -1)) {
				String resultData = data.substring(data.indexOf("result=") + "result=".length()).trim();
				params.put("result", resultData);
				params.put("info", CommonInfo.marketInfoWebViewJSON);
			} else if (data.length() > 0 && data.indexOf("result") > -1) {
				params.put("result", data);
				params.put("info", CommonInfo.marketInfoWebViewJSON);
			}
		}
	}

	@Override
	public void refreshData() {
		Loadmenu();
		setTitleMenu();
		mlistpopupwindow.setAdapter(new popupAdapter(tabMenuName));
		if (centerbar_index > tabMenuName.length)
			centerbar_index = 0;
		centerbar.setText(tabMenuName[centerbar_index]);
		adapter.updateData(Names, Codes);

		// Shows the menu only when getV1NewCode for this stock lists "StockInfoMenu"; it then
		// posts selectId to load the current tab, otherwise only the not-supported text shows.
		if (Arrays.asList(Utility.getV1NewCode(context, stkItem)).contains("StockInfoMenu")) {
			setTitleMenu();
			centerbar.setVisibility(View.VISIBLE);
			webViewLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
			noSupport.setVisibility(View.GONE);
			Message menuMsg = messageHandler.obtainMessage();
			menuMsg.what = MENU_SELECT_CHANGE;
			menuMsg.obj = selectId;
			messageHandler.sendMessage(menuMsg);
		} else {
			centerbar.setVisibility(View.GONE);
			webViewLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			noSupport.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes the same keys as saved state and logs the entry as a behavior event with the starting
	 * code and stock ID.
	 */
	public void setBundle(Bundle bundle) {
		this.arguments = bundle;
		stkItem = bundle.getParcelable("stkItem");
		functionItem = bundle.getString("functionItem");
		functionName = bundle.getString("functionName");
		functionID = bundle.getString("functionID");
		idCode = bundle.getString("stkID");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", functionID);
			jsonObject.put("stk_id", idCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BehaviorUtility.getInstance().addToQueueWithInfo("stockInfoContent", jsonObject);
	}

	@Override
	public void setSTKItem(STKItem stkItem) {
		this.stkItem = stkItem;
		idCode = stkItem.code;
	}

	/**
	 * Lists group titles in the popup and highlights the group at centerbar_index.
	 */
	private class popupAdapter extends BaseAdapter {
		String[] items;

		public popupAdapter(String[] mitems) {
			items = mitems;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(R.layout.listpopup_item, parent, false);
			}

			TextView textview;
			textview = (TextView) convertView.findViewById(R.id.textview_item);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
			textview.setText(items[position]);

			if (position == centerbar_index)
				textview.setBackgroundColor(0xFF0C8BCE);
			else
				textview.setBackgroundColor(0xFF2D3236);

			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching group points functionID at the group's first code so setTitleMenu
					// lands on it, then posts position 0 to load it. Choosing the current group
					// only closes the popup.
					if (centerbar_index != position) {
						centerbar_index = position;

						functionID = dataCode[position][0];

						centerbar.setText(tabMenuName[position]);
						selectId = 0;
						StockInfo_Content.this.setTitleMenu();
						adapter.updateData(Names, Codes);
						Message menuMsg = messageHandler.obtainMessage();
						menuMsg.what = MENU_SELECT_CHANGE;
						menuMsg.obj = 0;
						messageHandler.sendMessage(menuMsg);
					}
					mlistpopupwindow.dismiss();
				}
			});

			return convertView;
		}
	}

	private class MyWebViewClient extends WebViewClient {

		private boolean urlsent = false;

		/**
		 * urlsent blocks re-entry: a nested call while a link is handled returns false and lets
		 * the WebView load the URL itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (urlsent)
				return false;
			urlsent = true;

			// Any URL containing "tel:" opens the dialer with the number after it instead of
			// navigating.
			if (url.indexOf("tel:") > -1) {
				urlsent = false;
				String phoneNo = url.substring(url.indexOf("tel:") + "tel:".length()).trim();
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
				context.startActivity(phoneIntent);
				return true;
			}

			// Action comes from the last path segment split on commas, e.g. ".../02,X" gives
			// ["02","X"]. Unknown actions still return true, so the page never navigates.
			String[] result = url.substring(url.lastIndexOf("/") + 1).split(",");
			if (result[0].equals("02")) {// 個股
				host.showProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "StockDetail");

				Bundle config = new Bundle();
				ArrayList<STKItem> items = new ArrayList<>();
				STKItem temp = new STKItem();
				// Only the code is set; the stock detail screen gets a one-item list positioned at
				// 0.
				temp.code = result[1];
				items.add(temp);
				config.putParcelableArrayList("ItemSet", items);
				config.putInt("ItemPosition", 0);
				bundle.putBundle("Config", config);
				host.doFunctionEvent(bundle);

			} else if (result[0].equals("01")) {// 類股

				host.showProgressDialog();
				Bundle bundle = new Bundle();
				// The first four chars of the second field are the market type; the rest,
				// URL-decoded, is the list title.
				String marketType = result[1].substring(0, 4);
				bundle.putString("MarketType", marketType);
				bundle.putString("FunctionName", URLDecoder.decode(result[1].substring(4)));
				openFunction("FinanceListManager", bundle);
				host.dismissProgressDialog();
			} else if (result[0].equals("07")) {// 市場
				host.showProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putString("MarketType", result[1]);
				bundle.putString("FunctionName", URLDecoder.decode(result[2]));
				openFunction("FinanceListManager", bundle);
				host.dismissProgressDialog();
			} else if (result[0].equals("08")) {
				host.showProgressDialog();
				// Passes the ID and decoded name as one-item lists under "functionIDs" and
				// "functionNames" to OptionTFrame.
				Bundle bun = new Bundle();
				ArrayList<String> items = new ArrayList<>();
				items.add(result[1]);
				bun.putStringArrayList("functionIDs", items);

				ArrayList<String> item = new ArrayList<>();
				item.add(URLDecoder.decode(result[2]));

				bun.putStringArrayList("functionNames", item);
				openFunction("OptionTFrame", bun);
				host.dismissProgressDialog();
			}
			urlsent = false;
			return true;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Keeps the progress dialog shown while loading and dismisses it once progress reaches
			// 100.
			host.showProgressDialog();
			if (newProgress < 100) {
				host.showProgressDialog();
			} else if (newProgress >= 100) {
				host.dismissProgressDialog();
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
