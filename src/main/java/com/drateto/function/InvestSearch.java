/*
 * Browses products level by level so the user can pick one for the investment calculation. The top
 * level has two fixed codes, "01" and "02", whose children come from string arrays. Codes starting
 * with "STK" load their children from the server, and any other code is a final choice that goes
 * back to the host and closes the screen. Each opened level is pushed onto the parallel stacks
 * codesArray and namesArray so that the back button can return to the level before it.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.util.DratetoLogger;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class InvestSearch extends BaseFragment implements AdapterView.OnItemClickListener{

	private ListView mContentList;
	private String[] names;
	/**
	 * Fixed top-level codes; names holds their labels at the same positions.
	 */
	private String[] codes = { "01", "02" };

	InvestSearchAdapter adapter;
	public static final String TAG_SELECTED_STK = "SelectedSTKId";
	/**
	 * Event id sent to host.setBackData together with the chosen code; 1 << 16 is 65536.
	 */
	public final static int EVENT_BACK = 1 << 16;
	private final static String TAG = "InvestSearch";
	private FunctionTelegram telegramContent;
	private PublishTelegram telegram;

	private Button back;
	private TextView title;
	private Button btnRight;
	private View actionbar;

	/**
	 * Parallel stacks of the levels opened so far; the top entries hold the level on screen.
	 */
	private ArrayList<String[]> codesArray = new ArrayList<String[]>();
	private ArrayList<String[]> namesArray = new ArrayList<String[]>();

	/**
	 * The telegram singletons and the properties are fetched here because onCreate reads
	 * messageProperties right after attach.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		telegramContent = FunctionTelegram.getInstance();
		telegram = PublishTelegram.getInstance();
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// INVESTCALCULATING_NAME holds the comma-separated labels for the two top-level codes.
		names = messageProperties.getProperty("INVESTCALCULATING_NAME").split(",");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
			back = (Button) actionbar.findViewById(R.id.left);
			back.setBackgroundResource(R.drawable.btn_back_2);
			back.setText("返回");
			title = (TextView) actionbar.findViewById(R.id.text);
		} else {
			actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
			back = (Button) actionbar.findViewWithTag("BtnLeft");
			back.setText(messageProperties.getProperty("BACK", ""));
			btnRight = (Button) actionbar.findViewWithTag("BtnRight");
			btnRight.setVisibility(View.INVISIBLE);
			title = (TextView) actionbar.findViewWithTag("Text");
		}
		// Pops the current level and shows the one below it. With two levels, entry 1 is removed
		// and level 0 is shown again; at the top level index becomes -1 and the fragment itself is
		// popped.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DratetoLogger.log(TAG, messageProperties.getProperty("BACK", ""));
				int index = codesArray.size() - 1;
				codesArray.remove(index);
				namesArray.remove(index);

				index -= 1;
				if (index < 0) {
					getFragmentManager().popBackStack();
				}

				else {
					updateContent(codesArray.get(index), namesArray.get(index));
				}
			}
		});
		title.setTextColor(Color.WHITE);

		title.setText(messageProperties.getProperty("INVESTCALCULATING_PRODUCT_SERCH"));
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionbar);

		View v = inflater.inflate(R.layout.fragment_invest_search, null);
		mContentList = (ListView) v.findViewById(R.id.content_listview);

		// Pushes the top level, so the stacks hold one entry once the view exists.
		codesArray.add(codes);
		namesArray.add(names);

		adapter = new InvestSearchAdapter(codes, names);
		mContentList.setAdapter(adapter);
		mContentList.setOnItemClickListener(this);

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			mContentList.setDividerHeight(0);
		}

		return v;
	}

	private class InvestSearchAdapter extends BaseAdapter {

		/**
		 * Array references shared with the fragment; update() replaces the references and copies
		 * nothing.
		 */
		String[] names;
		String[] codes;
		public InvestSearchAdapter(String[] codes, String[] names) {
			this.codes = codes;
			this.names = names;
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and onItemClick identifies rows by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Builds each row in code on every call; convertView is not reused.
			FrameLayout layout = new FrameLayout(activity);
			layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
			TextView textView = new TextView(activity);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setTextColor(Color.WHITE);
			// Category codes ("01", "02" and those starting with "STK") show only their name; any
			// other code is shown as "(code) name".
			if (codes[position].equals("01") || codes[position].equals("02") || codes[position].startsWith("STK") )
			{
				textView.setText(names[position]);
			}
			else
				textView.setText("(" + codes[position] + ") " + names[position]);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 5, 10, 5);
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			layout.addView(textView, params);

			ImageView imageView = new ImageView(activity);
			imageView.setBackgroundResource(R.drawable.icon_function_next);
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 16), (int) UICalculator.getRatioWidth(activity, 16));
			params2.setMargins(10, 5, 10, 5);
			params2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			layout.addView(imageView, params2);

			// Multi-window mode shows the arrow and alternates row colours by even and odd
			// position; other modes hide the arrow and use black.
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				imageView.setVisibility(View.VISIBLE);
				if ((position % 2) == 0) {
					layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
				} else {
					layout.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
				}
			} else {
				imageView.setVisibility(View.GONE);
				layout.setBackgroundColor(Color.BLACK);
			}

			return layout;
		}

		public void update(String[] codes, String[] names) {
			this.codes = codes;
			this.names = names;
		}

	}

	// 項目點擊
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Reads the codes field, which updateContent keeps equal to the level on screen, so
		// position matches the tapped row. "01" and "02" open child lists read by getStringArray
		// under keys such as "01_Code" and "01_Name".
		if (codes[position].equals("01") || codes[position].equals("02")) {
			saveInArrayAndGetToNextLayer(getStringArray(codes[position] + "_Code"), getStringArray(codes[position] + "_Name"));
		} else if (codes[position].startsWith("STK")) {
			// Requests entries 0 to 999 of the STK range for this code. The answer arrives in the
			// callback rather than here, so the new level is pushed through runOnUiThread.
			int requestID = telegram.send("S", telegramContent.getSTKRange(codes[position], 0, 999), new ICallback() {
				@Override
				public void callback(TelegramData result) {
					// Success needs both result codes to be 0; otherwise the server's message is
					// shown and the progress dialog is closed.
					if (result.peterCode == 0 && result.gatewayCode == 0) {
						ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(result.content)).list;
						final String[] stkCodes = new String[list.size()];
						final String[] stkNames = new String[list.size()];
						for (int i = 0; i < list.size(); i++) {
							stkCodes[i] = list.get(i).code;
							stkNames[i] = list.get(i).name;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								InvestSearch.this.saveInArrayAndGetToNextLayer(stkCodes, stkNames);
							}
						});

					} else {
						ToastUtility.showMessage(activity, result.message);
						host.dismissProgressDialog();
					}
				}

				@Override
				public void callbackTimeout() {
					ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					host.dismissProgressDialog();
				}

			});
			// A negative request id means the request was not sent, so the error is reported here.
			if (requestID < 0) {
				ToastUtility.showMessage(activity, getErrorMessage(requestID));
				host.dismissProgressDialog();
			}
		} else {
			// For a leaf code, the code is returned to the host under TAG_SELECTED_STK with
			// EVENT_BACK, and onBackPressed then leaves this screen.
			Bundle bundle = new Bundle();
			bundle.putString(TAG_SELECTED_STK, codes[position]);
			host.setBackData(EVENT_BACK, bundle);
			activity.onBackPressed();
		}
	}

	/**
	 * Pushes the level onto both stacks before showing it, so the back button can return to the
	 * level shown before.
	 */
	public void saveInArrayAndGetToNextLayer(String[] codes, String[] names) {
		codesArray.add(codes);
		namesArray.add(names);
		updateContent(codes, names);
	}

	/**
	 * Example: codes ["00ZZ","1101","1102"] with names [h, n1, n2] lists 1101 and 1102 with labels
	 * n1 and n2.
	 */
	public void updateContent(String[] codes, String[] names) {
		this.codes = codes;
		this.names = names;
		// A first code ending in "ZZ" is treated as a header entry and left out of the list. names
		// must be at least as long as codes. An empty codes array is shown as an empty list.
		if (codes.length > 0 && codes[0].endsWith("ZZ")) {
			String[] subCodes = new String[codes.length - 1];
			String[] subNames = new String[names.length - 1];
			for (int i = 0; i < subCodes.length; i++) {
				subCodes[i] = codes[i + 1];
				subNames[i] = names[i + 1];
			}
			this.codes = subCodes;
			this.names = subNames;
		}
		// The stacks hold the full arrays, header included, so returning to a level strips its
		// header again here.
		adapter.update(this.codes, this.names);
		adapter.notifyDataSetChanged();
	}
}
