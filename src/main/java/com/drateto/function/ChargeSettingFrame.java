/*
 * Lets the user pick how a charge is billed (internet, or one of two carrier options) and saves
 * that choice. onAttach reads the stored "charge" code into selected and chargeType. onCreateView
 * builds the action bar and a spinner whose selection rewrites both fields and refreshes the
 * description text through showContent. Saving writes the code to DBUtility, TeleCharge,
 * NetworkManager and, under functionID, to both SharePreferenceManager and DBUtility. Leaving by
 * the back key or back button asks to save only when selected differs from the stored code.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SpinnerArrayAdapter;
import com.drateto.widget.utility.DialogUtility;

public class ChargeSettingFrame extends BaseFragment {

	private static final String TAG = "ChargeSettingFrame";
	private final boolean DEBUG = false;

	private Spinner spinner;
	private TextView choice_title, description_title, description, chargeMethod;
	/**
	 * Root content view inflated in onCreateView; showContent looks up its text views here, so it
	 * must not run before inflation.
	 */
	private View layout_2 = null;

	private View actionbar = null, back = null, btnRight = null;

	/**
	 * selected is the numeric charge code (0 internet, 1 CHT, 2 FET, 4 QMA, 5 TCC); the three
	 * sizes are filled by loadRes from integer resources.
	 */
	private int selected = 0, CHOICE_TITLE_TEXT_SIZE, SPINNER_TEXT_SIZE;
	private int CONTENT_TEXT_SIZE;
	/**
	 * Shown as the action bar title; read from the fragment arguments in onAttach.
	 */
	private String functionName;
	/**
	 * Key under which chargeType is saved in both shared preferences and DBUtility.
	 */
	private String functionID;
	/**
	 * Always re-derived from selected before saving, using the same code-to-name mapping
	 * everywhere.
	 */
	private String chargeType = "INTERNET";

	/**
	 * Called from onCreate, so the sizes are ready before onCreateView uses them for the title,
	 * spinner and content text.
	 */
	private void loadRes() {
		CONTENT_TEXT_SIZE = Utility.getResInteger(activity,
				R.integer.charge_setting_frame_content_text_size);
		CHOICE_TITLE_TEXT_SIZE = Utility
				.getResInteger(
						activity,
						R.integer.charge_setting_frame_choice_title_text_size);
		SPINNER_TEXT_SIZE = Utility
				.getResInteger(activity,
						R.integer.charge_setting_frame_spinner_text_size);

	}

	/**
	 * Re-finds and restyles the three description views on each call, then fills them for type; a
	 * type matching none of the three branches sets no text here.
	 */
	private void showContent(String type) {
		description_title = (TextView) layout_2.findViewById(R.id.textView2);
		description_title.setTextColor(Color.WHITE);
		description_title.setPadding(5, 5, 5, 5);

		UICalculator.setAutoText(description_title, "",
				(int) UICalculator.getWidth(activity),
				UICalculator
						.getRatioWidth(activity, CONTENT_TEXT_SIZE));

		chargeMethod = (TextView) layout_2.findViewById(R.id.textView3);
		chargeMethod.setTextColor(Color.WHITE);
		chargeMethod.setPadding(5, 5, 5, 5);

		UICalculator.setAutoText(chargeMethod, "",
				(int) UICalculator.getWidth(activity),
				UICalculator
						.getRatioWidth(activity, CONTENT_TEXT_SIZE));

		description = (TextView) layout_2.findViewById(R.id.textView4);
		description.setTextColor(Color.WHITE);
		description.setPadding(5, 5, 5, 5);
		UICalculator.setAutoText(description, "",
				(int) UICalculator.getWidth(activity),
				UICalculator
						.getRatioWidth(activity, CONTENT_TEXT_SIZE));

		// Every matched branch shows the same offline push description; only the title and the
		// method line differ, and the method line is hidden for INTERNET.
		if (type.equals("INTERNET")) {
			description_title.setText(messageProperties
					.getProperty("INTERNET_DESCRIPTION"));
			chargeMethod.setVisibility(View.GONE);
			description.setText(messageProperties
					.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		} else if (type.equals("CHT")) {
			description_title.setText(messageProperties
					.getProperty("CHT_DESCRIPTION"));
			chargeMethod.setVisibility(View.VISIBLE);
			chargeMethod
					.setText(messageProperties.getProperty("CHT_METHOD"));
			description.setText(messageProperties
					.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		} else if (type.equals("FET")) {
			description_title.setText(messageProperties
					.getProperty("FET_DESCRIPTION"));
			chargeMethod.setVisibility(View.VISIBLE);
			chargeMethod
					.setText(messageProperties.getProperty("FET_METHOD"));
			description.setText(messageProperties
					.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		}
		// postInvalidate queues a redraw, which also works when called off the UI thread.
		chargeMethod.postInvalidate();
		description_title.postInvalidate();
		description.postInvalidate();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Loaded here because onCreateView, the listeners and showContent all read
		// messageProperties.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		functionName = arguments.getString("functionName");
		functionID = arguments.getString("functionID");

		// A missing or empty stored value means internet (code 0); e.g. stored "2" gives selected
		// 2 and chargeType "FET".
		if (DBUtility.loadData(activity, "charge") != null
				&& !DBUtility.loadData(activity, "charge").equals("")) {
			selected = Integer.parseInt(DBUtility.loadData(
					activity, "charge"));
		} else {
			selected = 0;
		}

		if (selected == 1) {
			chargeType = "CHT";
		} else if (selected == 2) {
			chargeType = "FET";
		} else if (selected == 4) {
			chargeType = "QMA";
		} else if (selected == 5) {
			chargeType = "TCC";
		} else {
			chargeType = "INTERNET";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadRes();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// ask whether to save when the choice differs from the stored one
			if ((DBUtility.loadData(activity, "charge") != null ? Integer
					.parseInt(DBUtility.loadData(activity,
							"charge")) : 0) != selected) {
				// Shown only when the stored code (0 if none) differs from selected, e.g. stored
				// "1" while the spinner shows internet.
				DialogUtility.showTwoButtonAlertDialog(
						activity,
						messageProperties.getProperty(
								"SYSTEM_SETTING_CUSTOM_SAVE", ""),
						messageProperties.getProperty("YES", "是"),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								if (selected == 1) {
									chargeType = "CHT";
								} else if (selected == 2) {
									chargeType = "FET";
								} else if (selected == 4) {
									chargeType = "QMA";
								} else if (selected == 5) {
									chargeType = "TCC";
								} else {
									chargeType = "INTERNET";
								}

								// For INTERNET the "charge" row is deleted instead of saved, so
								// later reads get null and fall back to 0.
								if (chargeType
										.equals("INTERNET")) {
									DBUtility.deleteData(
											activity, "charge");
									TeleCharge
											.setShowTele(
													activity,
													true);
								} else {
									DBUtility.saveData(
											activity,
											"charge", Integer
													.toString(selected));
								}
								// Pushes the new code into the running session so it takes effect
								// without reloading from storage.
								TeleCharge.setCharge(selected);
								NetworkManager.getInstance()
										.setTelecomID(
												selected);
								// chargeType is stored twice under functionID, once in preferences
								// and once in DBUtility.
								SharePreferenceManager spManager = new SharePreferenceManager(
										activity);
								spManager.loadPreference();
								spManager.putString(
										functionID,
										chargeType);
								DBUtility.saveData(activity,
										functionID,
										chargeType);
								dialog.dismiss();
								// Leaves the screen after either answer; the dialog is dismissed
								// first.
								activity.onBackPressed();
							}
						}, messageProperties.getProperty("NO", "否"),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								activity.onBackPressed();
							}
						}).show();
			}
		}

		// Default key handling runs whether or not the save dialog was shown.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Multiple-window mode uses a layout with plain views and a "FINISH" label; the other mode
		// uses the custom action bar widgets with "BACK" and "SAVE" labels.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
			back = actionbar.findViewById(R.id.left);
			back.setBackgroundResource(R.drawable.btn_back_2);
			TextView title = (TextView)actionbar.findViewById(R.id.text);
			title.setTextColor(Color.WHITE);
			title.setText(functionName);
			btnRight = actionbar.findViewById(R.id.right);
			((Button)btnRight).setText(messageProperties.getProperty("FINISH", "完成"));
			btnRight.setVisibility(View.VISIBLE);
		}
		else {
			actionbar = inflater.inflate(R.layout.actionbar_style_simple,
					container, false);
			back = actionbar.findViewById(R.id.actionbar_left);
			((DratetoActionBarButton) back).setText(messageProperties
					.getProperty("BACK", ""));

			DratetoTextView title = (DratetoTextView) actionbar
					.findViewById(R.id.actionbar_title);
			title.setTextColor(Color.WHITE);
			title.setText(functionName);
			title.setTextSize(UICalculator.getRatioWidth(activity, 20));
			title.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.CENTER_HORIZONTAL);

			btnRight = actionbar.findViewById(R.id.actionbar_right);
			((DratetoActionBarButton) btnRight).setText(messageProperties
					.getProperty("SAVE", ""));
			btnRight.setVisibility(View.VISIBLE);
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing stored value counts as 0 (internet), matching how onAttach interprets
				// it.
				int tmpInt = DBUtility.loadData(activity, "charge") != null ? Integer
						.parseInt(DBUtility.loadData(activity, "charge"))
						: 0;

				// Unchanged choice: leave at once with no dialog.
				if (tmpInt != selected) {
					DialogUtility.showTwoButtonAlertDialog(
							activity,
							android.R.drawable.ic_dialog_alert,
							messageProperties.getProperty("MSG_NOTIFICATION", "訊息通知"),
							messageProperties.getProperty(
									"SYSTEM_SETTING_CUSTOM_SAVE", ""),
							messageProperties.getProperty("YES", "是"),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									
									if (selected == 1) {
										chargeType = "CHT";
									} else if (selected == 2) {
										chargeType = "FET";
									} else if (selected == 4) {
										chargeType = "QMA";
									} else if (selected == 5) {
										chargeType = "TCC";
									} else {
										chargeType = "INTERNET";
									}

									// Unlike the back key path, this always writes "charge",
									// storing "0" for internet rather than deleting it, and does
									// not call TeleCharge.setShowTele.
									DBUtility.saveData(activity,
											"charge",
											Integer.toString(selected));
									TeleCharge.setCharge(selected);
									NetworkManager.getInstance()
											.setTelecomID(selected);
									SharePreferenceManager spManager = new SharePreferenceManager(
											activity);
									spManager.loadPreference();
									spManager.putString(functionID,
											chargeType);
									DBUtility.saveData(activity, functionID,
											chargeType);
									dialog.dismiss();
									activity.onBackPressed();
								}
							},
							messageProperties.getProperty("NO", "否"),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									activity.onBackPressed();
								}
							}).show();
				} else {
					activity.onBackPressed();
				}
			}
		});
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves at once with no confirmation and stays on screen, reporting success with a
				// toast.
				if (selected == 1) {
					chargeType = "CHT";
				} else if (selected == 2) {
					chargeType = "FET";
				} else if (selected == 4) {
					chargeType = "QMA";
				} else if (selected == 5) {
					chargeType = "TCC";
				} else {
					chargeType = "INTERNET";
				}

				DBUtility.saveData(activity, "charge",
						Integer.toString(selected));
				TeleCharge.setCharge(selected);
				NetworkManager.getInstance().setTelecomID(selected);
				SharePreferenceManager spManager = new SharePreferenceManager(
						activity);
				spManager.loadPreference();
				spManager.putString(functionID, chargeType);
				DBUtility.saveData(activity, functionID, chargeType);

				ToastUtility.showNormalToast(activity,
								messageProperties.getProperty("CHARGE_SETTING_COMPLETE")).show();
			}
		});

		// 16: show custom view
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionbar);
		

		// Must be inflated before the spinner listener can fire, because showContent reads its
		// child views.
		layout_2 = inflater.inflate(R.layout.fragment_system_setting_combine,
				container, false);
		layout_2.setBackgroundColor(Color.BLACK);

		spinner = (Spinner) layout_2.findViewById(R.id.spinner1);
		// Array order defines the spinner positions: 0 internet, 1 CHT, 2 FET, which are the codes
		// the listener stores in selected.
		String[] chargeValue = { messageProperties.getProperty("INTERNET"),
				messageProperties.getProperty("CHT_INTERNET"),
				messageProperties.getProperty("FET_INTERNET") };

		SpinnerArrayAdapter dataAdapter = new SpinnerArrayAdapter(activity,
				chargeValue);
				dataAdapter.setTextSize((int) UICalculator
						.getRatioWidth(activity, SPINNER_TEXT_SIZE));
				dataAdapter.setTextColor(Color.WHITE);
				dataAdapter
						.setTextGravity(Gravity.CENTER_VERTICAL
								| Gravity.CENTER_HORIZONTAL);

		spinner.setAdapter(dataAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps selected and chargeType in step with the spinner; anything not listed
				// falls back to internet (0).
				switch (position) {
				case 1:
					selected = 1;
					chargeType = "CHT";
					break;
				case 2:
					selected = 2;
					chargeType = "FET";
					break;
				case 4:
					selected = 4;
					chargeType = "QMA";
					break;
				case 5:
					selected = 5;
					chargeType = "TCC";
					break;
				case 0:
				default:
					selected = 0;
					chargeType = "INTERNET";
					break;
				}

				// Refreshes the descriptions on every selection, including the first one caused by
				// setSelection below.
				showContent(chargeType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Restores the choice read in onAttach; the listener then sets selected and chargeType
		// again and shows the matching content.
		spinner.setSelection(Integer.valueOf(selected));

		choice_title = (TextView) layout_2.findViewById(R.id.textView1);
		choice_title.setTextColor(Color.WHITE);
		choice_title.setPadding(5, 5, 5, 5);
		UICalculator.setAutoText(choice_title,
				messageProperties.getProperty("PLEASE_CHOICE_CHARGE"),
				(int) UICalculator.getWidth(activity),
				UICalculator
						.getRatioWidth(activity, CHOICE_TITLE_TEXT_SIZE));

		return layout_2;

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
