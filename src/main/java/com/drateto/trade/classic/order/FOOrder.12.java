package com.drateto.trade.classic.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Futures and options order page.
 */
public class FOOrder extends BaseFragment implements
		ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {
	private int MODE = 0;
	private Spinner FO_PRODUCTS;
	private Spinner FO_ORDERKIND;
	private Spinner FO_SELECT;
	private String[] fo_data = { "\u671f\u8ca8\u55ae\u5f0f",
			"\u671f\u8ca8\u50f9\u5dee", "\u9078\u64c7\u6b0a\u55ae\u5f0f",
			"\u9078\u64c7\u6b0a\u8907\u5f0f" };
	private ScrollView SV_FO;
	private String[] fo_products_code;
	private ACCInfo a;
	private TradeUtility tu;
	private TradeInfo FO_TI = null;

	private String ReverseType;

	private StrategyDetailInfo strategyDI = null;

	private Queue<Integer> pick_M1 = new LinkedList<Integer>();

	private boolean cancelflag = true;
	private boolean isComfirm = false;

	private View SubFOView = null;

	private int selitem = 0;
	private int selitem2 = 0;

	private OrderBoxV2 oss = null;

	private String[] fo_f_list;

	private boolean isOSS = false;

	/**
	 * Shows the expandable selection list in a dialog and copies the chosen legs into the order
	 * sub-view. On a failed check, the OK handler reopens this same dialog, so the list must be
	 * detached from any previous parent each time.
	 */
	private void OpenSelectPage(final ExpandableListView listView) {
		// A View can have only one parent, so setView below would throw if the list were still
		// attached to the dialog shown last time.
		if (listView.getParent() != null) {
			((ViewGroup) listView.getParent()).removeView(listView);
		}
		final MyExpandableListAdapter adapter = (MyExpandableListAdapter) listView
				.getExpandableListAdapter();
		new AlertDialog.Builder(activity)
				.setTitle("\u5546\u54c1\u9078\u64c7" + adapter.getStrategyName())
				.setView(listView)
				.setPositiveButton(
						ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MyExpandableListAdapter adapter2 = (MyExpandableListAdapter) listView
										.getExpandableListAdapter();
								// Every group must have a choice before the rule check runs.
								// Otherwise the user sees the message and the dialog reopens with
								// the current selections kept.
								if (adapter2.checkSelectDatas()) {
									String[] checkstrs = adapter2.checkRulesDatas();
									// checkRulesDatas returns a message in slot 0 and a reverse
									// marker in slot 1. An empty slot 0 means the combination
									// passed the rules.
									if (checkstrs[0].equals("")) {

										if (checkstrs[1].equals(""))
											ReverseType = "";
										else
											ReverseType = checkstrs[1];

										// The order-kind spinner positions match fo_data indexes,
										// so the entry at this position decides which layout is
										// filled.
										int i = FO_ORDERKIND
												.getSelectedItemPosition();

										Message pass_msg = new Message();
										Bundle pass_b = new Bundle();
										StringBuffer sb = new StringBuffer();

										// The first two fo_data entries fill the futures layout in
										// the else branch. The last two fill the option layout
										// here.
										if (!fo_data[i].equals("\u671f\u8ca8\u55ae\u5f0f")
												&& !fo_data[i].equals("\u671f\u8ca8\u50f9\u5dee")) {
											String[] selectdata = adapter2
													.getSelectDatas();
											String[] codedata = adapter2
													.getSelectCodeDatas();

											// The third fo_data entry takes one option leg. Here
											// selectdata and codedata are read by position: 0
											// side, 1 date, 2 strike, 3 call/put. The visible text
											// goes into each field and its code goes into the
											// hint, so later steps can read codes back from the
											// hints.
											if (fo_data[i]
													.equals("\u9078\u64c7\u6b0a\u55ae\u5f0f")) {

												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setText(
																selectdata[0],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setHint(codedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setText(selectdata[1]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setHint(codedata[1]);

												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY1))
														.setText(selectdata[2]);
												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY1))
														.setHint(codedata[2]);

												((TextView) SubFOView
														.findViewById(R.id.TV_CP1))
														.setText(
																selectdata[3],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_CP1))
														.setHint(codedata[3]);

												// The side text is colored by checking for one of
												// two marker characters: red for the first, green
												// for the second. The scroll view background follows
												// the same split. A side text with neither marker
												// gets only the neutral background.
												Spannable amour_spannable = null;
												if (selectdata[0]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	selectdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

													SV_FO.setBackgroundColor(0xfffee2e3);
												} else if (selectdata[0]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	selectdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													// Under the "PLS" product ID, the second side gets a
													// blue background instead of the usual green.
													if (a
															.getTPProdID()
															.equals("PLS"))
														SV_FO.setBackgroundColor(0xff6ad2ff);
													else
														SV_FO.setBackgroundColor(0xffe3ffd2);

												} else {
													SV_FO.setBackgroundColor(0xfff2f1d7);
												}

												// Call is shown in red and Put in green. The check
												// uses indexOf, so any text that contains "Call" or
												// "Put" matches.
												if (selectdata[3]
														.indexOf("Call") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	selectdata[3]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												} else if (selectdata[3]
														.indexOf("Put") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	selectdata[3]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												}

												// The subscription symbol is built as product code +
												// strike code + a month code from
												// TradeUtility.getOptionDate + one digit of the date
												// code. The date code must be at least 6 characters
												// long, since characters 4..5 give the month and
												// character 3 gives the digit. The call flag is true
												// only when codedata[3] is exactly "C".
												sb.append(fo_products_code[FO_PRODUCTS
														.getSelectedItemPosition()]);
												sb.append(codedata[2]);
												sb.append(TradeUtility
														.getOptionDate(
																codedata[1]
																		.substring(
																				4,
																				6),
																codedata[3]
																		.equals("C")));
												sb.append(codedata[1]
														.substring(3, 4));
												pass_b.putString("STK", sb.toString());

											} else {

												// For two option legs, slots 0 and 5 hold two values
												// joined by "/". Slots 1–2 are leg one's date and
												// strike, and slots 3–4 are leg two's. If slot 0 or
												// 5 has no "/", index 1 is out of range.
												String[] bsdata = selectdata[0]
														.split("/");
												String[] bscodedata = codedata[0]
														.split("/");
												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setText(
																bsdata[0],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setHint(bscodedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_BS2))
														.setText(
																bsdata[1],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS2))
														.setHint(bscodedata[1]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setText(selectdata[1]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setHint(codedata[1]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE2))
														.setText(selectdata[3]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE2))
														.setHint(codedata[3]);

												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY1))
														.setText(selectdata[2]);
												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY1))
														.setHint(codedata[2]);

												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY2))
														.setText(selectdata[4]);
												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY2))
														.setHint(codedata[4]);

												// The call/put pair is split the same way as the
												// side pair. The first value goes to CP1 and the
												// second to CP2.
												String[] cpdata = selectdata[5]
														.split("/");
												String[] cpcodedata = codedata[5]
														.split("/");
												((TextView) SubFOView
														.findViewById(R.id.TV_CP1))
														.setText(
																cpdata[0],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_CP1))
														.setHint(cpcodedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_CP2))
														.setText(
																cpdata[1],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_CP2))
														.setHint(cpcodedata[1]);

												Spannable amour_spannable = null;
												// Only the first leg's side sets the background. The
												// second leg's side only colors its own text.
												if (bsdata[0]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	bsdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

													SV_FO.setBackgroundColor(0xfffee2e3);
												} else if (bsdata[0]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	bsdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													if (a
															.getTPProdID()
															.equals("PLS"))
														SV_FO.setBackgroundColor(0xff6ad2ff);
													else
														SV_FO.setBackgroundColor(0xffe3ffd2);

												} else {
													SV_FO.setBackgroundColor(0xfff2f1d7);
												}

												// The second leg's side is colored with the same two
												// markers as the first, but the background is left
												// as the first leg set it.
												if (bsdata[1]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	bsdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												} else if (bsdata[1]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	bsdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												}

												// Each leg's call/put text is colored on its own. A
												// value with neither "Call" nor "Put" stays
												// uncolored.
												if (cpdata[0].indexOf("Call") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	cpdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												} else if (cpdata[0]
														.indexOf("Put") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	cpdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												}

												if (cpdata[1].indexOf("Call") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	cpdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												} else if (cpdata[1]
														.indexOf("Put") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	cpdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												}
											}

										} else {
											// The futures layouts use only slots 0 (side) and 1
											// (date) of the selection.
											String[] selectdata = adapter2
													.getSelectDatas();
											String[] codedata = adapter2
													.getSelectCodeDatas();

											// The first fo_data entry is a single futures leg, and
											// its STK is the product code followed by the date
											// code.
											if (fo_data[i]
													.equals("\u671f\u8ca8\u55ae\u5f0f")) {

												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setText(
																selectdata[0],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setHint(codedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setText(selectdata[1]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setHint(codedata[1]);

												// The background rules here match the option
												// branches, so all modes give the same color for the
												// same side.
												Spannable amour_spannable = null;
												if (selectdata[0]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	selectdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

													SV_FO.setBackgroundColor(0xfffee2e3);
												} else if (selectdata[0]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	selectdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													if (a
															.getTPProdID()
															.equals("PLS"))
														SV_FO.setBackgroundColor(0xff6ad2ff);
													else
														SV_FO.setBackgroundColor(0xffe3ffd2);

												} else {
													SV_FO.setBackgroundColor(0xfff2f1d7);
												}

												sb.append(fo_products_code[FO_PRODUCTS
														.getSelectedItemPosition()]);
												sb.append(codedata[1]);
												pass_b.putString("STK", sb.toString());

											} else {

												// For a futures spread, both sides are joined by
												// "/". The displayed dates are split on "及", but
												// their codes are split on "/", so the two strings
												// use different separators.
												String[] bsdata = selectdata[0]
														.split("/");
												String[] bscodedata = codedata[0]
														.split("/");
												String[] datadata = selectdata[1]
														.split("及");
												String[] datacodedata = codedata[1]
														.split("/");

												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setText(
																bsdata[0],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setHint(bscodedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_BS2))
														.setText(
																bsdata[1],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS2))
														.setHint(bscodedata[1]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setText(datadata[0]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setHint(datacodedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE2))
														.setText(datadata[1]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE2))
														.setHint(datacodedata[1]);

												Spannable amour_spannable = null;

												if (bsdata[0]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	bsdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

													SV_FO.setBackgroundColor(0xfffee2e3);
												} else if (bsdata[0]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	bsdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													if (a
															.getTPProdID()
															.equals("PLS"))
														SV_FO.setBackgroundColor(0xff6ad2ff);
													else
														SV_FO.setBackgroundColor(0xffe3ffd2);

												} else {
													SV_FO.setBackgroundColor(0xfff2f1d7);
												}

												if (bsdata[1]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	bsdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												} else if (bsdata[1]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	bsdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												}

												// The spread's STK uses the whole, unsplit date code
												// (both months with their "/") after the product
												// code.
												sb.append(fo_products_code[FO_PRODUCTS
														.getSelectedItemPosition()]);
												sb.append(codedata[1]);
												pass_b.putString("STK", sb.toString());

											}
										}

										// STK is set only in three of the four branches. In the
										// two-leg option branch it stays unset, so no message goes
										// to stk_handler.
										if (pass_b.get("STK") != null) {
											pass_msg.setData(pass_b);
											stk_handler.sendMessage(pass_msg);
										}

									} else {
										// The rule-check message is shown before the dialog
										// reopens, so the user can change the selection without
										// starting over.
										showToast(checkstrs[0]);
										OpenSelectPage(listView);
									}
								} else {
									showToast("\u60a8\u5c1a\u6709\u8cc7\u6599\u672a\u586b\u5165,\u8acb\u5148\u88dc\u9f4a\u9078\u9805");
									OpenSelectPage(listView);
								}
							}
						})
				.setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
				.show();

	}

	/**
	 * Registers the code for pushed quotes and adds this fragment as a network observer only once.
	 * hasObserver prevents a duplicate entry, which would deliver each push twice.
	 */
	private void PushStock(String s) {
		PublishTelegram.getInstance().register("P", s);
		if (!NetworkManager.getInstance().hasObserver(this)) {
			NetworkManager.getInstance().addObserver(this);
		}
	}

	/**
	 * Sets cancelflag to false before sending the full-quote request for the code to the server
	 * that PublishTelegram picks for it.
	 */
	private void SENDPUSH(String code) {
		String serverName;

		cancelflag = false;
		serverName = PublishTelegram.getInstance().getServerName(code, true);
		PublishTelegram.getInstance().send(serverName,
				FunctionTelegram.getInstance().getSTKFull(code), this);

	}

	/**
	 * Builds and sends the futures/options order telegram for the selected user.
	 */
	private void SendOrder() {
		UserInfo selectedUser = getSelectedUser();

		// When a named strategy other than "自訂" is active, its setup is applied to FO_TI before
		// the order is checked.
		if (strategyDI != null && !strategyDI.getNAME().equals("自訂"))
			CheckStrategySetup(strategyDI.getNAME(), FO_TI);

		// An empty password stops the send and clears the confirm flag, so the next attempt has to
		// be confirmed again.
		if (selectedUser.getPWD().equals("")) {
			showToast(ACCInfo.getMessage("O_USERPWD_W"));
			isComfirm = false;
			return;
		}

		// The order is sent only after confirmation and with a non-empty volume. The volume is
		// cleared right after the telegram is built, so a second call cannot resend the same
		// order.
		if (isComfirm && !FO_TI.getVol().equals("")) {
			String telegram = TPTelegram.doFOTradeNew(selectedUser, FO_TI,
					CommonInfo.getSN(), PhoneInfo.imei, CommonInfo.margin,
					a.getTPProdID());
			FO_TI.setVol("");

			showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
			// A positive return from send means the telegram left. Message 13 then goes to the
			// handler, and the progress dialog stays up until it is handled. Otherwise the dialog
			// is closed here.
			if (PublishTelegram.getInstance().send("p", "TP_SERVER",
					a.getTPProdID(), telegram, this) > 0) {
				handler.sendEmptyMessage(13);
			} else
				stopProgressDialog();

		} else {
			// If the order is unconfirmed or the volume is empty, nothing is sent, and only the
			// "not finished" progress message is shown.
			showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING_NOT_FINISH"));
		}
	}

	/**
	 * Maps an fo_data entry to MODE 0–3 in array order. Any other text falls back to mode 0.
	 */
	private void SetMODE(String s) {
		if (s.equals("\u671f\u8ca8\u55ae\u5f0f"))
			MODE = 0;
		else if (s.equals("\u671f\u8ca8\u50f9\u5dee"))
			MODE = 1;
		else if (s.equals("\u9078\u64c7\u6b0a\u55ae\u5f0f"))
			MODE = 2;
		else if (s.equals("\u9078\u64c7\u6b0a\u8907\u5f0f"))
			MODE = 3;
		else
			MODE = 0;

	}

	private void SetSelItem(int item1, int item2) {
		selitem = item1;
		selitem2 = item2;
	}

	/**
	 * Applies the order-box ORCN value to the condition spinner only when isOSS is set. Modes 0
	 * and 2 use ORCN as the position directly. Mode 1 sets it with animation.
	 */
	private void SetupORCN() {

		if (isOSS) {
			int ORCN = oss.getFOORCN();

			if (MODE == 0 || MODE == 2)
				FO_SELECT.setSelection(ORCN);
			else if (MODE == 1)
				FO_SELECT.setSelection(ORCN, true);
			else if (MODE == 3) {
				// In mode 3, ORCN 1 and 2 map to positions 0 and 1. Other values leave the spinner
				// as it is.
				if (ORCN == 1) {
					FO_SELECT.setSelection(0);
				} else if (ORCN == 2) {
					FO_SELECT.setSelection(1);
				}
			}
		}

	}

	/**
	 * Queues the index of the matching futures product. With no list, it queues 0. When nothing
	 * matches, nothing is queued, so whoever reads the queue gets one fewer entry.
	 */
	private void SetupPick_M1_F(String m1_product_f) {

		if (fo_f_list == null) {
			pick_M1.offer(0);
			return;
		}

		// Only the first match is queued, even if the name appears more than once.
		for (int i = 0; i < fo_f_list.length; i++) {
			if (fo_f_list[i].equals(m1_product_f)) {
				pick_M1.offer(i);
				break;
			}
		}
	}

	/**
	 * Stores the legs swapped: secondoption becomes leg one (BS, FODATE, STPRICE, CAPU) and
	 * firstoption becomes leg two. Both arrays need at least 4 entries, in the order side, date,
	 * strike, call/put.
	 */
	private void SwitchOption(String[] firstoption, String[] secondoption,
			TradeInfo ti) {

		ti.setBS(secondoption[0]);
		ti.setFODATE(secondoption[1]);
		ti.setSTPRICE(secondoption[2]);
		ti.setCAPU(secondoption[3]);

		ti.setBS2(firstoption[0]);
		ti.setFODATE2(firstoption[1]);
		ti.setSTPRICE2(firstoption[2]);
		ti.setCAPU2(firstoption[3]);

	}

}
