/*
 * Shows a single-column list of settings entries whose labels and codes come from two
 * comma-separated config properties, and turns a tapped entry into an action. onAttach loads the
 * message and config properties, splits the two lists and opens the preference store; onCreateView
 * depends on those, builds the custom action bar and the grid, and wires the click handler. A
 * click matches the entry's code: the phone entries open dialogs that read or write preferences,
 * the version entry opens a URL, and the rest tag a bundle with a FunctionEvent name. Every click
 * ends by passing that bundle to host.doFunctionEvent.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

public class SystemSettingFrame extends BaseFragment
{
	private final static String TAG = "SystemSettingFrame";
	private GridView gridView;
	private ItemAdapter mAdapter;

	/**
	 * Parallel with functionNames: a row's position indexes both arrays. The two config lists must
	 * be in the same order, and this one needs at least as many entries as the names list, because
	 * the adapter counts names.
	 */
	private String[] functionIDs;
	private String[] functionNames;
	/**
	 * Name of the most recently tapped row. The dialog callbacks read it later for the title and
	 * the completion toast, so it is set before any dialog opens.
	 */
	private String functionName;

	private View layout_2 = null;
	private View actionbar = null;
	/**
	 * Stays null when construction or loading fails in onAttach; the click handlers use it without
	 * a check.
	 */
	private SharePreferenceManager prefs = null;

	private Button back;// left
	private TextView title;// mid
	private Button btnRight;// right

	@Override
	public void onAttach ( Activity activity )
	{
		super.onAttach(activity);
		// properties
		this.messageProperties = CommonUtility.getMessageProperties(activity);
		this.configProperties = CommonUtility.getConfigProperties(activity);
		// String.split never returns null, so an empty value still gives a one-element array. For
		// example, "" becomes [""] and the list shows one blank row, while "A,B,C" gives three
		// rows.
		functionNames = configProperties.getProperty("APP_SET_Name", "").split(",");
		functionIDs = configProperties.getProperty("APP_SET_Code", "").split(",");

		try
		{
			// Failures here are logged rather than rethrown, so attaching still finishes without a
			// preference store.
			prefs = new SharePreferenceManager(activity);
			prefs.loadPreference();
		}
		catch(Exception e)
		{
			Log.e(TAG, "SharedPreferences is null->"+e.toString());
		}
	}

	@Override
	public View onCreateView ( final LayoutInflater inflater ,
			final ViewGroup container , Bundle savedInstanceState )
	{
		layout_2 = inflater.inflate(
				R.layout.fragment_menu_common, container, false);
		
		//action bar
		actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionbar = inflater.inflate(
					R.layout.actionbar_normal_v3, container, false);
		} 
		back = (Button) actionbar.findViewWithTag("BtnLeft");
		back.setText(messageProperties.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		
		btnRight = (Button) actionbar.findViewWithTag("BtnRight");
		// INVISIBLE rather than GONE hides the button while keeping its space in the bar layout.
		btnRight.setVisibility(View.INVISIBLE);
		
		title = (TextView) actionbar.findViewWithTag("Text");
		title.setTextColor(Color.WHITE);
		title.setText(messageProperties.getProperty("SYSTEM_SETTING_TITLE", ""));
		
		// Turns on the custom view and hides the home icon so the inflated bar replaces the
		// default content, with no background drawable behind it.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionbar);

		gridView = (GridView) layout_2.findViewById(R.id.content);

		// set adapter to gridview
		mAdapter = new ItemAdapter();
		gridView.setAdapter(mAdapter);
		// A cache color hint of 0 is transparent.
		gridView.setCacheColorHint(0);
		
		gridView.setNumColumns(1);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The position comes straight from the adapter, which indexes functionNames, so
				// the same index is used for both arrays.
				String functionID = functionIDs[position];
				functionName = functionNames[position];
				Bundle bundle_1 = new Bundle();
				bundle_1.putString( "functionID", functionIDs[position] );
				bundle_1.putString( "functionName", functionNames[position] );
				// The outer bundle nests the row's code and name under "Config" and marks it as an
				// EventManager call. The branches below add FunctionEvent where the host needs a
				// specific event.
				Bundle bundle = new Bundle();
				bundle.putBundle("Config", bundle_1);
				bundle.putString("FunctionType", "EventManager");
				// Matches the exact code CSTel or any code containing "SecuritiesTel:".
				if (functionID.equals("CSTel")
						|| functionID.indexOf("SecuritiesTel:") > -1) 
				{
					// 客服專線
					String pn = prefs.getString("SERVICE_TEL", "");
					// A built-in default is written and read back only when the stored value comes
					// back null; an empty string is kept as is.
					if (pn == null)
					{
						prefs.putString("SERVICE_TEL", "0212345678");
						pn = prefs.getString("SERVICE_TEL", "");
					}
					// dial phone
					final String phoneNumber = pn;
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							activity);
					alertDialog
							.setIcon(R.drawable.ic_alert_icon)
							.setTitle(
									messageProperties.getProperty(
											"MSG_NOTIFICATION", ""))
							.setMessage(
									messageProperties.getProperty(
											"CSTEL_MESSAGE", "")
											+ "\n" + phoneNumber)
							.setPositiveButton(
									messageProperties.getProperty("CONFIRM",
											""),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The confirm handler reads SERVICE_TEL again at click
											// time rather than using the number shown in the
											// message.
											String pn = prefs.getString(
													"SERVICE_TEL", "");
											PhoneUtility.dialPhone(activity, pn);
										}
									})
							.setNeutralButton(
									messageProperties.getProperty("CANCEL"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else if (functionID.equals("Version")) 
				{
					
					// Opens the update URL in whatever app handles ACTION_VIEW, then finishes the
					// hosting activity. The event call at the end of this handler still runs
					// afterwards, with no FunctionEvent set.
					Intent versionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getVersionUpdateUrl(activity)));
					startActivity(versionIntent);
					activity.finish();
				} else if (functionID.equals("OfflinePushSetting"))
				{
					bundle.putString("FunctionEvent", "OfflinePushSetting");
				} else if (functionID.equals("PushMessageSetting"))
				{
					bundle.putString("FunctionEvent", "PushMessageSetting");
				} else if (functionID.equals("OrderTel")) 
				{
					// 設定委託電話
					View titleItemLayout = inflater.inflate(
							R.layout.include_system_setting_edit_text, container,
							false);
					// The dialog body comes from a fresh inflation on each click, so each dialog
					// has its own edit text and summary view.
					titleItemLayout.setPadding(10, 5, 10, 5);

					final DratetoEditText text = (DratetoEditText) titleItemLayout
							.findViewById(R.id.system_setting_editText);
					text.setInputType(InputType.TYPE_CLASS_PHONE);
					text.setHint(messageProperties
							.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER",
									""));
					text.setPadding(10, 5, 5, 5);
					final TextView summaryView = (TextView) titleItemLayout
							.findViewById(R.id.system_setting_summary_textView1);
					summaryView.setTextColor(Color.WHITE);
					// The summary first shows the currently stored ORDER_TEL, fitted to the screen
					// width with a ratio width of 14.
					UICalculator.setAutoText(
							summaryView,
							prefs.getString("ORDER_TEL", ""),
							(int) UICalculator.getWidth(activity),
							UICalculator.getRatioWidth(activity, 14));

					new AlertDialog.Builder(activity)
							.setTitle(functionName)
							.setMessage(
									messageProperties
											.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER"
													)
											+ ":")
							.setView(titleItemLayout)
							.setPositiveButton(
									messageProperties.getProperty("CONFIRM"),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {

											// Accepts input of 10 to 20 characters inclusive: 9
											// characters shows the alert, while 10 or 20 are
											// saved. Only the length is checked, not the
											// characters.
											if (text.getText().toString()
													.length() >= 10
													&& text.getText()
															.toString()
															.length() <= 20) {
												prefs.putString("ORDER_TEL",
														text.getText()
																.toString());
												
												// After saving, the summary is redrawn with the new
												// number at a ratio width of 12.
												UICalculator
												.setAutoText(
														summaryView,
														text.getText()
																.toString(),
														(int) UICalculator
																.getWidth(activity),
														UICalculator
																.getRatioWidth(
																		activity, 12));
												
												ToastUtility.showNormalToast(
														activity,
														functionName
																+ messageProperties
																		.getProperty(
																				"SETTING_COMPLETE",
																				"")).show();
											} else {
												// Rejected input leaves ORDER_TEL unchanged and
												// shows a separate alert with a single confirm
												// button that dismisses it.
												new AlertDialog.Builder(activity)
														.setIcon(R.drawable.ic_alert_icon)
														.setTitle(
																messageProperties
																		.getProperty(
																				"MSG_NOTIFICATION",
																				""))
														.setMessage(
																messageProperties
																		.getProperty(
																				"ORDER_SALE_TEL_ALERT",
																				""))
														.setPositiveButton(
																messageProperties
																		.getProperty(
																				"CONFIRM",
																				""),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {

																		dialog.dismiss();
																	}
																}).show();
											}
										}
									})
							.setNeutralButton(
									messageProperties.getProperty("CANCEL", ""),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else if (functionID.equals("SaleTel")) 
				{
					// 設定業務電話
					View titleItemLayout = inflater.inflate(
							R.layout.include_system_setting_edit_text, container,
							false);
					titleItemLayout.setPadding(10, 5, 10, 5);

					// Same flow as the OrderTel branch, but it reads and writes SALE_TEL and
					// titles the dialog from functionNames[position], which equals functionName at
					// this point.
					final DratetoEditText text = (DratetoEditText) titleItemLayout
							.findViewById(R.id.system_setting_editText);
					text.setInputType(InputType.TYPE_CLASS_PHONE);

					text.setHint(messageProperties
							.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER",
									""));
					final TextView summaryView = (TextView) titleItemLayout
							.findViewById(R.id.system_setting_summary_textView1);
					summaryView.setTextColor(Color.WHITE);
					UICalculator.setAutoText(
							summaryView,
							prefs.getString("SALE_TEL", ""),
							(int) UICalculator.getWidth(activity),
							UICalculator.getRatioWidth(activity, 14));

					new AlertDialog.Builder(activity)
							.setTitle(functionNames[position])
							.setMessage(
									messageProperties
											.getProperty(
													"SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER",
													"") + ":")
							.setView(titleItemLayout)
							.setPositiveButton(
									messageProperties.getProperty("CONFIRM",
											""),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {

											// Same 10 to 20 character length rule as ORDER_TEL.
											if (text.getText().toString()
													.length() >= 10
													&& text.getText()
															.toString()
															.length() <= 20) {
												prefs.putString("SALE_TEL",
														text.getText()
																.toString());
												UICalculator
														.setAutoText(
																summaryView,
																text.getText()
																		.toString(),
																(int) UICalculator
																		.getWidth(activity),
																UICalculator
																		.getRatioWidth(
																				activity,
																				12));
												ToastUtility
														.showNormalToast(
																activity,
																functionName
																		+ messageProperties
																				.getProperty(
																						"SETTING_COMPLETE",
																						""))
														.show();
											} else {
												new AlertDialog.Builder(activity)
														.setIcon(
																R.drawable.ic_alert_icon)
														.setTitle(
																messageProperties
																		.getProperty(
																				"MSG_NOTIFICATION",
																				""))
														.setMessage(
																messageProperties
																		.getProperty(
																				"ORDER_SALE_TEL_ALERT",
																				""))
														.setPositiveButton(
																messageProperties
																		.getProperty(
																				"CONFIRM",
																				""),
																new DialogInterface.OnClickListener() {

																	public void onClick(
																			DialogInterface dialog,
																			int which) {

																		dialog.dismiss();
																	}
																}).show();
											}
										}
									})
							.setNeutralButton(
									messageProperties.getProperty("CANCEL", ""),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();
										}
									}).show();
				} else if(functionID.equals("MobileAuthorize")){
					// These branches only add an event name equal to the row code. Codes with no
					// matching branch reach the host with no FunctionEvent.
					bundle.putString("FunctionEvent", "MobileAuthorize");
				}else if ( functionID.equals("Screen") )
				{
					bundle.putString("FunctionEvent", "Screen");
				} else if ( functionID.equals("Phone") )
				{
					// 手機設定
					bundle.putString("FunctionEvent", "Phone");
				} else if ( functionID.equals("Charge") )
				{
					bundle.putString("FunctionEvent", "Charge");
				} else if ( functionID.equals("FinanceListColumn") )
				{
					bundle.putString("FunctionEvent", "FinanceListColumn");
				} else if ( functionID.equals("FinanceInOut") )
				{
					bundle.putString("FunctionEvent", "FinanceInOut");
				} else if ( functionID.equals("FinanceKBar") ) {
					bundle.putString("FunctionEvent", "FinanceKBar");
				}
				// Runs after every branch, including those that only opened a dialog, so the host
				// receives a bundle for each tap.
				host.doFunctionEvent( bundle );
			}
		});

		return layout_2;
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
	}

	/**
	 * Serves one row per entry in functionNames, showing its label; the item is the label string
	 * and the id is the position.
	 */
	class ItemAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() 
		{
			// functionNames is assigned only in onAttach, so it is null before that.
			return functionNames == null ? 0 : functionNames.length;
		}

		@Override
		public Object getItem(int position) 
		{
			return functionNames[ position ];
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			// Recycles the row view when the grid supplies one and inflates item_menu_common
			// otherwise.
			if (convertView == null) 
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent,false);
			}

			DratetoTextView tv = (DratetoTextView) convertView
					.findViewById(R.id.item);
			// Every call resets height, gravity, colors, size and text, because a recycled view
			// may still carry another row's settings. Height and text size scale with screen width
			// through getRatioWidth.
			tv.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.LTGRAY);
			
			tv.setTextSize(UICalculator.getRatioWidth(activity, 24));
			tv.setText(functionNames[ position ]);
			tv.invalidate();

			return convertView;
		}

	}

}
