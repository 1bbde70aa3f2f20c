/*
 * Builds a category picker for a market search screen: it inflates a popup layout holding a list
 * and eight group buttons, and keeps parallel arrays of tab codes, tab names and per-tab category
 * names and codes. The constructor runs onAttach, onCreate and onCreateView in that order, because
 * each step reads what the previous one filled in. When the selected tab's name is the futures or
 * options label, a category file is parsed into four groups, and each group's codes are mapped to
 * display names through the tab's own code row. Button clicks post messages to the handler, which
 * swaps the group shown in the adapter and restyles the buttons. getView exposes the inflated
 * layout, and updateUI refreshes the list and then shows the button row that fits the tab.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.function.view.TypeItemAdapter;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.Properties;

public class BaseTypeItemViewV3 extends View {
	private final boolean DEBUG = false;
	private final String TAG = "BaseCustomViewV3";

	/**
	 * Host activity; the constructor casts the given Context to Activity, so the context passed in
	 * must be an Activity.
	 */
	Activity activity;
	IFunction function;
	Bundle bundle;

	private Properties messageProperties;
	private Properties configProperties;

	private ListView typeListView;
	private TypeItemAdapter typeItemAdapter;

	private View mType_ListView;

	/**
	 * Tab codes and tab names are parallel: the same index refers to one tab in both arrays.
	 */
	private String[] tabTypeSecondCodes; // 存放ＴＡＢ代碼
	private String[] tabTypeSecondNames; // 存放ＴＡＢ名稱

	/**
	 * Outer index is the tab index and matches tabTypeSecondCodes; each row holds that tab's
	 * category codes, and the row below holds their display names.
	 */
	private String[][] typeConentCode; // 存放分類內容代碼
	private String[][] typeConentName; // 存放分類內容文字
	private FrameLayout progressBar;

	private final int DISMISS_PROGRESS_BAR_DELAY = 200;
	private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
	private final String PROGRESS_BAR_BG_COLOR = "#77000000";

	/**
	 * Index into the tab arrays; it must be in range, because onCreate and onCreateView index
	 * tabTypeSecondNames with it without a check.
	 */
	private int currentTypeSecondTab = 0; // 儲存使用者目前所選取的TAB

	Button btnFeatureValue;
	Button btnFeatureRate;
	Button btnFeatureStock;
	Button btnEtf;

	Button btnOptValue;
	Button btnOptRate;
	Button btnOptStock;
	Button btnOptEtf;

	/**
	 * Display names for the four futures groups, in the order the category file lists them: value,
	 * rate, stock, ETF.
	 */
	private String[] Feature_Value;
	private String[] Feature_Rate;
	private String[] Feature_Stock;
	private String[] Feature_ETF;

	private String[] OPT_Value;
	private String[] OPT_Rate;
	private String[] OPT_Stock;
	private String[] OPT_ETF;

	/**
	 * Code arrays parallel to the name arrays above, at the same indexes.
	 */
	private String[] Feature_Value_Code;
	private String[] Feature_Rate_Code;
	private String[] Feature_Stock_Code;
	private String[] Feature_ETF_Code;

	private String[] OPT_Value_Code;
	private String[] OPT_Rate_Code;
	private String[] OPT_Stock_Code;
	private String[] OPT_ETF_Code;

	/**
	 * Tab-name labels compared with equals against tabTypeSecondNames to decide whether a tab
	 * shows futures or options groups.
	 */
	private final String SELECT_FEATRUE = "期貨";
	private final String SELECT_OPT = "選擇權";

	private int commonColumnHeight;
	private int commonCodeColumnWidth;
	private int commonNameColumnWidth;
	private int commonIconWidth;

	/**
	 * Message codes for the handler; CHANGE_TAB is zero and the eight selection codes run from 1
	 * to 8.
	 */
	private final int CHANGE_TAB = 0x000;

	private final int SELTCT_FEA_VALUE = 0x001;
	private final int SELTCT_FEA_RATE = 0x002;
	private final int SELTCT_FEA_STOCK = 0x003;
	private final int SELTCT_FEA_ETF = 0x004;

	private final int SELTCT_OPT_VALUE = 0x005;
	private final int SELTCT_OPT_RATE = 0x006;
	private final int SELTCT_OPT_STOCK = 0x007;
	private final int SELTCT_OPT_ETF = 0x008;

	public BaseTypeItemViewV3(Context context, IFunction paramIFunction,
							  Bundle paramBundle, int paramCurrentTypeSecondTab) {
		super(context);

		// Field initializers, including handler, have already run by this point, so the messages
		// queued in onCreateView have a handler to go to.
		activity = (Activity) context;
		bundle = paramBundle;
		function = paramIFunction;
		currentTypeSecondTab = paramCurrentTypeSecondTab;

		// configProperties is set in onAttach and read in onCreate, so this order must stay.
		onAttach();
		onCreate();
		onCreateView();
	}

	/**
	 * Reads the options or futures category file and hands its text to parseFUTCAT. If the file is
	 * absent or decoding throws, nothing is parsed and that family's group arrays stay null.
	 */
	private void divide_opt_feature(boolean Is_Opt) {
		String m_result = null;
		if (Is_Opt) {
			byte[] data = CommonUtility.loadFile(activity, "common_OPTCAT.txt");
			if (data != null) {
				try {
					m_result = Utility.readString(data);
				} catch (Exception ex) {
				}
				if (m_result != null) {
					parseFUTCAT(m_result, Is_Opt);
				}
			}
		} else {

			byte[] data = CommonUtility.loadFile(activity, "common_FUTCATN.txt");
			if (data != null) {
				try {
					m_result = Utility.readString(data);
				} catch (Exception ex) {
				}
				if (m_result != null) {
					parseFUTCAT(m_result, Is_Opt);
				}
			}
		}

	}

	/**
	 * Loads the two property sets; onCreate reads its tab and category lists from
	 * configProperties.
	 */
	private void onAttach() {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	/**
	 * Sizes the list columns from the screen width. Six gaps are removed, the code column gets a
	 * quarter of what is left, and the name column takes the rest minus the icon. For example,
	 * with width 1080, gap 10 and icon 60, the sum is 1020, the code column is 255 and the name
	 * column is 705.
	 */
	private void onCreate() {
		float m_fSpace = UICalculator.getRatioWidth(activity, 5);
		float m_fWidth = UICalculator.getWidth(activity);
		int m_iSumWidth = (int) (m_fWidth - (m_fSpace * 6));// 取得螢幕寬度
		commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);

		commonCodeColumnWidth = m_iSumWidth / 4;
		commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
		commonNameColumnWidth = m_iSumWidth - commonCodeColumnWidth
				- commonIconWidth;

		// Invest-add mode takes tabs from two comma lists in the config. Otherwise the utility
		// returns a pair whose element 0 holds the codes and element 1 the names.
		if (bundle.getBoolean("FromInvestAdd")) {
			tabTypeSecondCodes = configProperties
					.getProperty("TW_Code_Invest").trim().split(",");
			tabTypeSecondNames = configProperties
					.getProperty("TW_Name_Invest").trim().split(",");
		} else {
			String[] types = Utility.getMarketMenuInfoSearchType(activity,
					bundle.getBoolean("IsFromAlertSetting"));
			tabTypeSecondCodes = types[0].split(",");
			tabTypeSecondNames = types[1].split(",");

		}

		// One row per tab; each row is filled below from the properties "<tabCode>_Name" and
		// "<tabCode>_Code", so every tab code needs both keys.
		typeConentName = new String[tabTypeSecondCodes.length][];
		typeConentCode = new String[tabTypeSecondCodes.length][];

		if (bundle.getBoolean("FromInvestAdd")) {
			for (int i = 0; i < tabTypeSecondCodes.length; i++) {
				// In invest-add mode, tabs "01" and "02" drop the first entry of each list. For
				// example, "A,B,C" becomes {B,C}, and a single-entry list becomes an empty array.
				if (tabTypeSecondCodes[i].equals("01")
						|| tabTypeSecondCodes[i].equals("02")) {
					String[] temp_type_name = configProperties.getProperty(
							tabTypeSecondCodes[i] + "_Name").split(",");
					String[] temp_type_code = configProperties.getProperty(
							tabTypeSecondCodes[i] + "_Code").split(",");

					typeConentName[i] = new String[temp_type_name.length - 1];
					typeConentCode[i] = new String[temp_type_code.length - 1];

					// 略過第一個項目
					System.arraycopy(temp_type_name, 1, typeConentName[i], 0,
							typeConentName[i].length);

					System.arraycopy(temp_type_code, 1, typeConentCode[i], 0,
							typeConentCode[i].length);
				} else {
					typeConentName[i] = configProperties.getProperty(
							tabTypeSecondCodes[i] + "_Name").split(",");
					typeConentCode[i] = configProperties.getProperty(
							tabTypeSecondCodes[i] + "_Code").split(",");
				}
			}
		} else {
			for (int i = 0; i < tabTypeSecondCodes.length; i++) {
				typeConentName[i] = configProperties.getProperty(
						tabTypeSecondCodes[i] + "_Name").split(",");
				typeConentCode[i] = configProperties.getProperty(
						tabTypeSecondCodes[i] + "_Code").split(",");
			}
		}

		// The category file is parsed only when the current tab is the futures or options tab. The
		// parse must come before onCreateView replaces that tab's rows, because settypeName looks
		// codes up in those rows.
		if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_FEATRUE))
			divide_opt_feature(false);
		else if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT)) {
			divide_opt_feature(true);

		}

	}

	private void onCreateView() {
		mType_ListView = activity.getLayoutInflater().inflate(
				R.layout.popupwindow_type_item_v3, null);// 連接popupwindow_type_item_v3.xml

		progressBar = (FrameLayout) mType_ListView
				.findViewById(R.id.progress_bar_layout);
		// The colour is ARGB with alpha 0x77, which gives a translucent black layer behind the
		// progress indicator.
		progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));

		// Width and height use the same ratio value, so the indicator stays square.
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator
				.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

		btnFeatureValue = (Button) mType_ListView
				.findViewById(R.id.search_type_feature_value);
		btnFeatureRate = (Button) mType_ListView
				.findViewById(R.id.search_type_feature_change);
		btnFeatureStock = (Button) mType_ListView
				.findViewById(R.id.search_type_feature_stock);
		btnEtf = (Button) mType_ListView.findViewById(R.id.search_type_etf);

		btnOptValue = (Button) mType_ListView
				.findViewById(R.id.search_type_opt_value);
		btnOptRate = (Button) mType_ListView
				.findViewById(R.id.search_type_opt_change);
		btnOptStock = (Button) mType_ListView
				.findViewById(R.id.search_type_opt_stock);
		btnOptEtf = (Button) mType_ListView
				.findViewById(R.id.search_type_opt_etf);

		// Clicks do not change the list directly. Each button posts its selection code, so all
		// group switching happens in one place, the handler.
		btnFeatureValue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				handler.sendEmptyMessage(SELTCT_FEA_VALUE);
			}
		});

		btnFeatureRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				handler.sendEmptyMessage(SELTCT_FEA_RATE);
			}
		});

		btnFeatureStock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				handler.sendEmptyMessage(SELTCT_FEA_STOCK);
			}
		});

		btnEtf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				handler.sendEmptyMessage(SELTCT_FEA_ETF);
			}
		});

		btnOptValue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				handler.sendEmptyMessage(SELTCT_OPT_VALUE);
			}
		});

		btnOptRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				handler.sendEmptyMessage(SELTCT_OPT_RATE);
			}
		});

		btnOptStock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				handler.sendEmptyMessage(SELTCT_OPT_STOCK);
			}
		});

		btnOptEtf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				handler.sendEmptyMessage(SELTCT_OPT_ETF);
			}
		});

		typeListView = (ListView) mType_ListView.findViewById(R.id.type_listview);// 取得popupwindow_type_item_v3.xml中的listview
		typeItemAdapter = new TypeItemAdapter(activity, function, bundle);

		// The futures and options tabs replace their config-derived rows with the value group
		// parsed in onCreate. Other tabs keep their config rows.
		if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_FEATRUE)) {
			typeConentName[currentTypeSecondTab] = Feature_Value;
			typeConentCode[currentTypeSecondTab] = Feature_Value_Code;
		} else if (tabTypeSecondNames[currentTypeSecondTab]
				.equals(SELECT_OPT)) {
			typeConentName[currentTypeSecondTab] = OPT_Value;
			typeConentCode[currentTypeSecondTab] = OPT_Value_Code;
		}

		typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);// 將所有分類存到所對應的列表內容

		typeItemAdapter
				.setContentDataCode(typeConentCode[currentTypeSecondTab]);

		typeListView = (ListView) mType_ListView.findViewById(R.id.type_listview);// 取得popupwindow_type_item_v3.xml中的listview
		// A cache colour hint of 0 is transparent, so the list's background shows through while it
		// scrolls.
		typeListView.setCacheColorHint(0);
		typeListView.setAdapter(typeItemAdapter);

		// The first selection is queued, not run inline. The handler processes it after the
		// constructor returns, and then it highlights the value button and reloads the value
		// group.
		if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_FEATRUE)) {
			handler.sendEmptyMessage(SELTCT_FEA_VALUE);
		} else if (tabTypeSecondNames[currentTypeSecondTab]
				.equals(SELECT_OPT)) {
			handler.sendEmptyMessage(SELTCT_OPT_VALUE);
		}
	}

	/**
	 * Splits the file on CRLF and keeps the text after the first "=" on each line. A line without
	 * "=" is kept whole, since indexOf gives -1 and the start becomes 0. At least four lines are
	 * needed, in the order value, rate, stock, ETF; fewer lines throw an index error.
	 */
	private void parseFUTCAT(String time_Zone, boolean Is_Option) {
		String[] time = time_Zone.split("\r\n");

		for (int i = 0; i < time.length; i++) {
			time[i] = time[i].substring(time[i].indexOf("=") + 1,
					time[i].length());
		}

		// The current tab's code and name rows act as the lookup table that turns parsed codes
		// into display names.
		int tab = currentTypeSecondTab;

		if (!Is_Option) {
			// Each line is mapped twice: to names (true) and to codes (false). A matched code
			// equals its input, so the code arrays are always copies of the line's tokens.
			Feature_Value = settypeName(time[0].split(","), tab, true);
			Feature_Rate = settypeName(time[1].split(","), tab, true);
			Feature_Stock = settypeName(time[2].split(","), tab, true);
			Feature_ETF = settypeName(time[3].split(","), tab, true);

			Feature_Value_Code = settypeName(time[0].split(","), tab, false);
			Feature_Rate_Code = settypeName(time[1].split(","), tab, false);
			Feature_Stock_Code = settypeName(time[2].split(","), tab, false);
			Feature_ETF_Code = settypeName(time[3].split(","), tab, false);
		} else {
			OPT_Value = settypeName(time[0].split(","), tab, true);
			OPT_Rate = settypeName(time[1].split(","), tab, true);
			OPT_Stock = settypeName(time[2].split(","), tab, true);
			OPT_ETF = settypeName(time[3].split(","), tab, true);

			OPT_Value_Code = settypeName(time[0].split(","), tab, false);
			OPT_Rate_Code = settypeName(time[1].split(","), tab, false);
			OPT_Stock_Code = settypeName(time[2].split(","), tab, false);
			OPT_ETF_Code = settypeName(time[3].split(","), tab, false);
		}

	}

	/**
	 * Resets all eight buttons to the unfocused background and skin colour A04, then gives the
	 * chosen button the focused background and colour Z06. The reset must come first because the
	 * chosen button is one of the eight. Text is fitted to a quarter of the screen width at ratio
	 * size 14.
	 */
	private void setbtnColor(Button set_btn) {

		btnFeatureValue
				.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
		btnFeatureRate
				.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
		btnFeatureStock
				.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
		btnEtf.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);

		btnOptValue
				.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
		btnOptRate
				.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
		btnOptStock
				.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
		btnOptEtf.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);

		int m_iButtonValueSize = 14;

		String temp_value_str = (String) btnFeatureValue.getText();
		UICalculator
				.setAutoText(
						btnFeatureValue,
						temp_value_str,
						(int) (UICalculator.getWidth(activity) / 4.0f),
						UICalculator.getRatioWidth(activity,
								m_iButtonValueSize),
						SkinUtility.getColor(SkinKey.A04));

		String temp_rate_str = (String) btnFeatureRate.getText();
		UICalculator
				.setAutoText(
						btnFeatureRate,
						temp_rate_str,
						(int) (UICalculator.getWidth(activity) / 4.0f),
						UICalculator.getRatioWidth(activity,
								m_iButtonValueSize),
						SkinUtility.getColor(SkinKey.A04));

		String temp_stock_str = (String) btnFeatureStock.getText();
		UICalculator
				.setAutoText(
						btnFeatureStock,
						temp_stock_str,
						(int) (UICalculator.getWidth(activity) / 4.0f),
						UICalculator.getRatioWidth(activity,
								m_iButtonValueSize),
						SkinUtility.getColor(SkinKey.A04));

		String temp_etf_str = (String) btnEtf.getText();
		UICalculator
				.setAutoText(
						btnEtf,
						temp_etf_str,
						(int) (UICalculator.getWidth(activity) / 4.0f),
						UICalculator.getRatioWidth(activity,
								m_iButtonValueSize),
						SkinUtility.getColor(SkinKey.A04));

		String temp_value_str_opt = (String) btnOptValue.getText();
		UICalculator
				.setAutoText(
						btnOptValue,
						temp_value_str_opt,
						(int) (UICalculator.getWidth(activity) / 4.0f),
						UICalculator.getRatioWidth(activity,
								m_iButtonValueSize),
						SkinUtility.getColor(SkinKey.A04));

		String temp_rate_str_opt = (String) btnOptRate.getText();
		UICalculator
				.setAutoText(
						btnOptRate,
						temp_rate_str_opt,
						(int) (UICalculator.getWidth(activity) / 4.0f),
						UICalculator.getRatioWidth(activity,
								m_iButtonValueSize),
						SkinUtility.getColor(SkinKey.A04));

		String temp_stock_str_opt = (String) btnOptStock.getText();
		UICalculator
				.setAutoText(
						btnOptStock,
						temp_stock_str_opt,
						(int) (UICalculator.getWidth(activity) / 4.0f),
						UICalculator.getRatioWidth(activity,
								m_iButtonValueSize),
						SkinUtility.getColor(SkinKey.A04));

		String temp_etf_opt = (String) btnOptEtf.getText();
		UICalculator
				.setAutoText(
						btnOptEtf,
						temp_etf_opt,
						(int) (UICalculator.getWidth(activity) / 4.0f),
						UICalculator.getRatioWidth(activity,
								m_iButtonValueSize),
						SkinUtility.getColor(SkinKey.A04));

		set_btn.setBackgroundResource(R.drawable.search_type_opt_fearture_btn);
		String select_Str = (String) set_btn.getText();
		UICalculator.setAutoText(set_btn, select_Str,
				(int) (UICalculator.getWidth(activity) / 4.0f),
				UICalculator.getRatioWidth(activity, m_iButtonValueSize),
				SkinUtility.getColor(SkinKey.Z06));

	}

	// 將代碼轉換成顯示用名稱（BN為true）或對應代碼，找不到時保留原值
	private String[] settypeName(String[] Code_input, int first_, boolean BN) {
		// Compares each input code with every entry of the tab's code row. When a code appears
		// more than once in that row, the last match wins. For example, with the code row {A1,B2}
		// and names {N1,N2}, the input {B2,Z9} with BN true gives {N2,Z9}. With BN true, the name
		// row must be at least as long as the code row.
		String[] CodeFinal = new String[Code_input.length];

		for (int i = 0; i < Code_input.length; i++) {
			for (int i2 = 0; i2 < typeConentCode[first_].length; i2++) {
				if (Code_input[i].equals(typeConentCode[first_][i2])) {
					if (BN == true)
						CodeFinal[i] = typeConentName[first_][i2];
					else
						CodeFinal[i] = typeConentCode[first_][i2];
				}
			}
			// An input with no match is kept as it is, so the output always has the same length as
			// the input.
			if (CodeFinal[i] == null) {
				CodeFinal[i] = Code_input[i];
			}
		}
		return CodeFinal;
	}

	/**
	 * The handler runs callbacks on the looper of the thread that built this view, so posted
	 * selections take effect later, not during the click or constructor call.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Each selection case puts one group's names into the current tab's name row, pushes
			// those names and the group's codes to the adapter, redraws the list, and highlights
			// the matching button. The tab's code row is not updated.
			case SELTCT_FEA_VALUE:
				typeConentName[currentTypeSecondTab] = Feature_Value;
				typeItemAdapter
						.setContentData(typeConentName[currentTypeSecondTab]);
				typeItemAdapter.setContentDataCode(Feature_Value_Code);
				typeItemAdapter.notifyDataSetChanged();

				setbtnColor(btnFeatureValue);

				return true;
			case SELTCT_FEA_RATE:
				typeConentName[currentTypeSecondTab] = Feature_Rate;
				typeItemAdapter
						.setContentData(typeConentName[currentTypeSecondTab]);
				typeItemAdapter.setContentDataCode(Feature_Rate_Code);
				typeItemAdapter.notifyDataSetChanged();
				setbtnColor(btnFeatureRate);
				return true;
			case SELTCT_FEA_STOCK:
				typeConentName[currentTypeSecondTab] = Feature_Stock;
				typeItemAdapter
						.setContentData(typeConentName[currentTypeSecondTab]);
				typeItemAdapter.setContentDataCode(Feature_Stock_Code);
				typeItemAdapter.notifyDataSetChanged();
				setbtnColor(btnFeatureStock);
				return true;
			case SELTCT_FEA_ETF:
				typeConentName[currentTypeSecondTab] = Feature_ETF;
				typeItemAdapter
						.setContentData(typeConentName[currentTypeSecondTab]);
				typeItemAdapter.setContentDataCode(Feature_ETF_Code);
				typeItemAdapter.notifyDataSetChanged();
				setbtnColor(btnEtf);

				return true;

			case SELTCT_OPT_VALUE:
				typeConentName[currentTypeSecondTab] = OPT_Value;
				typeItemAdapter
						.setContentData(typeConentName[currentTypeSecondTab]);
				typeItemAdapter.setContentDataCode(OPT_Value_Code);
				typeItemAdapter.notifyDataSetChanged();

				setbtnColor(btnOptValue);
				return true;
			case SELTCT_OPT_RATE:
				typeConentName[currentTypeSecondTab] = OPT_Rate;
				typeItemAdapter
						.setContentData(typeConentName[currentTypeSecondTab]);
				typeItemAdapter.setContentDataCode(OPT_Rate_Code);
				typeItemAdapter.notifyDataSetChanged();

				setbtnColor(btnOptRate);
				return true;
			case SELTCT_OPT_STOCK:
				typeConentName[currentTypeSecondTab] = OPT_Stock;
				typeItemAdapter
						.setContentData(typeConentName[currentTypeSecondTab]);
				typeItemAdapter.setContentDataCode(OPT_Stock_Code);
				typeItemAdapter.notifyDataSetChanged();

				setbtnColor(btnOptStock);
				return true;
			case SELTCT_OPT_ETF:
				typeConentName[currentTypeSecondTab] = OPT_ETF;
				typeItemAdapter
						.setContentData(typeConentName[currentTypeSecondTab]);
				typeItemAdapter.setContentDataCode(OPT_ETF_Code);
				typeItemAdapter.notifyDataSetChanged();

				setbtnColor(btnOptEtf);
				break;

			// Hides all eight buttons and then shows the four that belong to the current tab's
			// family, queuing its value group as the default. For a tab that is neither futures
			// nor options, all eight stay hidden and no group is loaded.
			case CHANGE_TAB:

				btnFeatureValue.setVisibility(View.GONE);
				btnFeatureRate.setVisibility(View.GONE);
				btnFeatureStock.setVisibility(View.GONE);
				btnEtf.setVisibility(View.GONE);

				btnOptValue.setVisibility(View.GONE);
				btnOptRate.setVisibility(View.GONE);
				btnOptStock.setVisibility(View.GONE);
				btnOptEtf.setVisibility(View.GONE);

				if (tabTypeSecondNames[currentTypeSecondTab]
						.equals(SELECT_FEATRUE)) {
					btnFeatureValue.setVisibility(View.VISIBLE);
					btnFeatureRate.setVisibility(View.VISIBLE);
					btnFeatureStock.setVisibility(View.VISIBLE);
					btnEtf.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(SELTCT_FEA_VALUE);
				} else if (tabTypeSecondNames[currentTypeSecondTab]
						.equals(SELECT_OPT)) {
					btnOptValue.setVisibility(View.VISIBLE);
					btnOptRate.setVisibility(View.VISIBLE);
					btnOptStock.setVisibility(View.VISIBLE);
					btnOptEtf.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(SELTCT_OPT_VALUE);
				}

				return true;
			}

			// Message codes not listed above report as unhandled.
			return false;
		}
	});

	/**
	 * Callers must place this inflated layout on screen; the View subclass itself draws nothing.
	 */
	public View getView() {
		return mType_ListView;
	}

	/**
	 * Puts the current tab's name row and index into the adapter and redraws the list, then queues
	 * CHANGE_TAB so the right button row appears. The selection that CHANGE_TAB queues then
	 * reloads the value group for futures and options tabs.
	 */
	public void updateUI(int index) {
		typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
		typeItemAdapter.setIndex(currentTypeSecondTab);
		typeItemAdapter.notifyDataSetChanged();

		handler.sendEmptyMessage(CHANGE_TAB);
	}
}
