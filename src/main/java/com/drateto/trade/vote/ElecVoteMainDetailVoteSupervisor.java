/*
 * Runs the supervisor-election step of an electronic vote as a fragment. It reads the election
 * object from voteItemUtility and lays out candidate rows: fixed candidates when the election code
 * is "S", nominee entry rows when it is "N" or "P". It keeps the entered weighted votes summed
 * against a total of unit votes times seats. Buttons tagged 0 to 3 route through onClick to select
 * all, split evenly, forfeit, or save and submit. Submitting runs the seat check, saveVoteData and
 * the weight check, then calls sendTdcc008, whose successful TDCC008 reply onRSFinish hands to
 * checkAccountInfo. The saved list in voteItemUtility and the isSubmitted flag let a rebuilt view
 * refill its rows in onResume.
 */
package com.drateto.trade.vote;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.responsedata.TDCC008Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.FullForm;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.trade.R;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElecVoteMainDetailVoteSupervisor extends BaseElecVote implements OnClickListener {

	/**
	 * Seats to fill, parsed from CHAIRMAN_COUNT; in nominee mode it is also the number of rows
	 * built.
	 */
	private int countCandidate = 0;
	/**
	 * Inflated row layouts, one per candidate row; reallocated by whichever add...Views method
	 * builds the list.
	 */
	private LinearLayout[] layoutCandidate;
	private JSONObject JSONObjectSupervisor = null;
	private TextView tv_vote_matter_title;
	private TextView tv_director_describe;
	private TextView tv_fn_desc;
	private TextView tv_weights_vote;
	private TextView tv_weight_votes_done;
	private TextView tv_weight_votes_not;
	private TextView tv_chairman_desc;
	/**
	 * Total weighted votes that may be cast, kept as a decimal string for MathUtility: unitVotes
	 * times the seat count, e.g. 1000 unit votes and 3 seats give "3000".
	 */
	private String weightVotes = "0";
	/**
	 * Candidate data behind the rows: parsed from CANDIDATE or copied from the saved list by
	 * replyDataItem, then read by both reply methods.
	 */
	private ArrayList<CandidateItem> candidateItemArrayList;
	/**
	 * Rows that take part in totals, checks and saving; in "S" mode only candidates of type "S"
	 * are added, in nominee mode every row.
	 */
	private ArrayList<CandidateNominate> Array_Supervisor;
	/**
	 * True when the select-all button will check every box on its next press, false when it will
	 * clear them; mathCheckBox and mathWeightVotes reset it from the current rows.
	 */
	private boolean isAllChoich = true;
	/**
	 * Election function code from ELECTION_FN_CODE: "S" lists fixed candidates, "N" and "P" show
	 * nominee rows, and any other value builds no rows and saves nothing.
	 */
	private String fn_Code = "";
	/**
	 * Row count from the last passing checkSeatLimit call, used as the divisor for the even split.
	 */
	private int totalCandidateCount = 0;
	/**
	 * Unit votes from voteItemUtility, read in onCreate before initView multiplies them by the
	 * seat count.
	 */
	private String unitVotes = "";
	private String urlCht = "";
	private String urlEng = "";
	/**
	 * These values are the tags initButtonView puts on the buttons and onClick parses back.
	 */
	private static final int VOTE_ALL_CHOICE = 0;// 全選
	private static final int VOTE_ALL_CHOICE_AVG = 1;// 平分
	private static final int VOTE_ALL_FORFEIT = 2;// 棄權
	private static final int VOTE_ALL_COMPLETE_CONTINUE = 3;// 完成繼續

	/**
	 * Nominees from the last saveVoteData, split by what identifies them; both lists are rebuilt
	 * on each save, stay empty in "S" mode and are passed to checkAccountInfo with the TDCC008
	 * reply.
	 */
	private ArrayList<CandidateItem> arrayCandidateID;
	private ArrayList<CandidateItem> arrayCandidateACCOUNT;

	/**
	 * Only a TDCC008 reply with return code "0000" goes further: its LIST is checked against the
	 * nominee lists and vote array stored by the last saveVoteData. Any other reply or code gets
	 * only the base handling.
	 */
	@Override
	public void onRSFinish(BaseRSTel vo) {
		super.onRSFinish(vo);

		if ( (vo.getTelName().equals("TDCC008") )) {
			if (vo.returnCode.equals("0000")) {
				//	成功回復後檢查再丟單
				TDCC008Data tdcc008Data = new TDCC008Data(vo.jsonObj.toString());
				JSONArray arrayVote = tdcc008Data.getLIST();
				checkAccountInfo(arrayVote, arrayCandidateACCOUNT, arrayCandidateID, voteItemUtility.getJSONArraySupervisorVote());
			}
		}
	}

	/**
	 * Refills the rows from the saved votes once after the view is built. The flag is cleared
	 * first so later resumes do not overwrite edits. It runs after onCreateView has built the
	 * rows, which replyData needs.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isSubmitted) {
			isSubmitted = false;
			replyData();
		}
	}

	/**
	 * Marks the step as already submitted when voteItemUtility holds a non-empty saved supervisor
	 * list; the flag steers showCandidateList and onResume toward restoring saved values.
	 */
	private void checkSave() {
		if (voteItemUtility.getArrayCandidateItemSupervisor() != null && voteItemUtility.getArrayCandidateItemSupervisor().size() != 0) {
			isSubmitted = true;
		} else {
			isSubmitted = false;
		}
	}

	/**
	 * Dispatches on the integer tag set in initButtonView; a tag that is not a number would make
	 * parseInt throw.
	 */
	@Override
	public void onClick(View v) {
		int tagNum = Integer.parseInt(v.getTag().toString());
		switch (tagNum) {
			case VOTE_ALL_CHOICE:
				setAllVoteCheckBocState();
				break;
			case VOTE_ALL_CHOICE_AVG:
				doChoichAvg();
				break;
			case VOTE_ALL_FORFEIT:
				doForfeit();
				break;
			case VOTE_ALL_COMPLETE_CONTINUE:
				// For submit, the seat limit counts filled vote fields, not checked boxes; a
				// failure shows an alert and stops before anything is saved.
				if (!checkSeatLimit(false))
					break;
				// Saving happens before the type and weight checks, so voteItemUtility holds the
				// entered votes even when a check then blocks sending.
				String weight = saveVoteData();
				// Sends only when both checks pass. A shortfall is handled inside
				// checkWeightVotesLimit, whose dialog can send by itself while false is returned
				// here.
				if (checkCandidateTypeSupervisor(fn_Code) && checkWeightVotesLimit(weight)) {
					sendTdcc008(voteItemUtility.getArrayCandidateItemSupervisor());
				}
				break;
			default:
				break;

		}
	}

	/**
	 * Zeroes and unchecks every row. Each setText fires that row's watcher, and the last call
	 * shows nothing cast and the full total still open.
	 */
	private void doForfeit() {
		for (int i = 0; i < Array_Supervisor.size(); i++) {
			Array_Supervisor.get(i).weightedVotesEdit.setText("0");
			Array_Supervisor.get(i).checkBox.setChecked(false);
		}
		setWeightVotes("0", weightVotes);
	}

	/**
	 * Splits the total evenly across checked rows. checkSeatLimit(true) counts checked boxes into
	 * totalCandidateCount, and the method stops when that count or the seat count is zero. E.g.
	 * 3000 over 3 rows gives 1000 each, while 1000 over 3 gives 333 remainder 1, an alert naming
	 * the 1, and shares of 334, 333 and 333.
	 */
	private void doChoichAvg() {
		if (!checkSeatLimit(true)) {
			return;
		}
		if (countCandidate <= 0) {
			return;
		}
		if (totalCandidateCount <= 0) {
			return;
		}
		String div = "0";
		String remainder = "0";
		try {
			String[] aa = MathUtility.divRemainder(weightVotes, String.valueOf(totalCandidateCount));
			div = aa[0];
			remainder = aa[1];
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (remainder.equals("0")) {
			setWeightVotes(div);
		} else {
			showAlert(ACCInfo.getMessage("ELECVOTE_CHOICH_AVG_TEXT").replace("{0}", remainder));
			setWeightVotesAdd(div, Integer.parseInt(remainder));
		}
	}

	/**
	 * Compares the summed entry with the allowed total. Above it, a one-button alert names both
	 * amounts and the method returns false. Below it, a two-button dialog names the unused amount,
	 * e.g. 3000 allowed and 2500 entered shows 500; its next button sends TDCC008 itself, and
	 * false is still returned so onClick does not send again. When the amounts are equal it
	 * returns true.
	 */
	private boolean checkWeightVotesLimit(String weight) {
		if (Long.parseLong(weight) > Long.parseLong(weightVotes)) {


			String msg = ACCInfo.getMessage("ELECVOTE_VOTE_WEIGHTS_LIMIT_DIRECTOR_TEXT");
			msg = msg.replace("{0}", WeightFormat.getNewFormat(weight));
			msg = msg.replace("{1}", WeightFormat.getNewFormat(weightVotes));

			DialogUtility.showOneButtonAlertDialog(activity,
				android.R.drawable.ic_dialog_alert, messageProperties.getProperty("MSG_NOTIFICATION", ""),
				msg,
				"修改投票",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, false).show();
			return false;
		} else if (Long.parseLong(weight) < Long.parseLong(weightVotes)) {
			String minusWeight = "";

			// This branch runs only when weight is smaller, so the difference is positive.
			minusWeight = MathUtility.sub(weightVotes, weight);

			String msg = ACCInfo.getMessage("ELECVOTE_VOTE_WEIGHTS_NOT_TEXT");
			msg = msg.replace("{0}", WeightFormat.getNewFormat(minusWeight));

			DialogUtility.showTwoButtonAlertDialog(
				activity, "提示", msg,
				"下一步", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendTdcc008(voteItemUtility.getArrayCandidateItemSupervisor());
					}
				}, "修改投票", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			return false;
		}
		return true;
	}

	/**
	 * Reads every row into the saved candidate list and the JSON vote array in voteItemUtility,
	 * and returns the vote sum as a string. The nominee split lists are reset first, so they hold
	 * only this save's nominees.
	 */
	private String saveVoteData() {
		String weight = "0";
		ArrayList<CandidateItem> candidateItemArrayList = new ArrayList<>();
		JSONArray array = new JSONArray();
		arrayCandidateACCOUNT = new ArrayList<CandidateItem>();
		arrayCandidateID = new ArrayList<CandidateItem>();
		// "S" mode saves every candidate, including zero votes. A blank field is rewritten to "0"
		// in the view, which fires its watcher. The vote is also written onto the row's
		// CandidateItem, the same object held in the parsed list.
		if (fn_Code.equals("S")) {
			for (int i = 0; i < Array_Supervisor.size(); i++) {
				EditText inputWeightedVotes = Array_Supervisor.get(i).weightedVotesEdit;
				CandidateItem item;

				String strInput = "";
				if (null != inputWeightedVotes.getText() && !inputWeightedVotes.getText().toString().equals("")) {
					strInput = inputWeightedVotes.getText().toString();
				} else {
					inputWeightedVotes.setText("0");
					strInput = "0";
				}
				item = Array_Supervisor.get(i).candidateItem;
				putVoteData(array, item, strInput);
				item.setWEIGHTED_VOTES(strInput);
				candidateItemArrayList.add(item);
				// MathUtility works on decimal strings, so the running sum is kept as text.
				weight = MathUtility.add(weight, strInput);
			}
		} else if (fn_Code.equals("N") || fn_Code.equals("P")) {
			for (int i = 0; i < Array_Supervisor.size(); i++) {
				EditText inputWeightedVotes = Array_Supervisor.get(i).weightedVotesEdit;
				CandidateItem item;

				if (null != inputWeightedVotes.getText() &&
					!inputWeightedVotes.getText().toString().equals("") &&
					!inputWeightedVotes.getText().toString().equals("0")) {
					item = new CandidateItem();
					saveCandidateItem(Array_Supervisor.get(i), item);
					putCandidateItemeToJSONArray(array, item);
					candidateItemArrayList.add(item);
					weight = MathUtility.add(weight, getViewText(Array_Supervisor.get(i).weightedVotesEdit, "0"));
					// A nominee with an account number is checked by account, one with only an ID by ID.
					if (!item.getACCOUNT_NO().equals("")) {
						arrayCandidateACCOUNT.add(item);
					} else if (!item.getID_NO().equals("")) {
						arrayCandidateID.add(item);
					}
				}
			}
		}

		voteItemUtility.setArrayCandidateItemSupervisor(candidateItemArrayList);
		voteItemUtility.setJSONArraySupervisorVote(array);

		return weight;
	}

	/**
	 * Restores saved votes into the rows by mode; any other code leaves the rows as built.
	 */
	private void replyData() {
		if (fn_Code.equals("S")) {
			replyDataSupervisor();
		} else if (fn_Code.equals("N")) {
			replyDataSupervisorNominate();
		} else if (fn_Code.equals("P")) {
			replyDataSupervisorNominate();
		}
	}

	/**
	 * Copies the saved list into a new list for this fragment; the items are the same objects, not
	 * copies.
	 */
	private void replyDataItem() {
		ArrayList<CandidateItem> candidateItemArrayList = voteItemUtility.getArrayCandidateItemSupervisor();
		this.candidateItemArrayList = new ArrayList<CandidateItem>();
		for (int i = 0; i < candidateItemArrayList.size(); i++) {
			this.candidateItemArrayList.add(candidateItemArrayList.get(i));
		}
	}

	/**
	 * Applies the select-all toggle to every row's box, then flips isAllChoich and the button
	 * label so the next press does the opposite.
	 */
	private void setAllVoteCheckBocState() {
		for (int i = 0; i < Array_Supervisor.size(); i++) {
			CheckBox cb = Array_Supervisor.get(i).checkBox;
			if (isAllChoich) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
		}
		Button btn = (Button) rootView.findViewById(R.id.btn_choice);
		if (isAllChoich) {
			isAllChoich = false;
			btn.setText(getResources().getText(R.string.vote_all_cancel));
		} else {
			isAllChoich = true;
			btn.setText(getResources().getText(R.string.vote_all_choice));
		}
	}

	/**
	 * Sets the button from the boxes: with every row checked it offers cancel-all and sets
	 * isAllChoich false, otherwise it offers select-all. An empty row list counts as all checked,
	 * since 0 >= 0.
	 */
	private void mathCheckBox() {
		int checkedCount = 0;
		for (int i = 0; i < Array_Supervisor.size(); i++) {
			CheckBox cb = Array_Supervisor.get(i).checkBox;
			if (cb.isChecked()) {
				checkedCount++;
			}
		}
		Button btn = (Button) rootView.findViewById(R.id.btn_choice);
		if (checkedCount >= Array_Supervisor.size()) {
			isAllChoich = false;
			btn.setText(getResources().getText(R.string.vote_all_cancel));
		} else {
			isAllChoich = true;
			btn.setText(getResources().getText(R.string.vote_all_choice));
		}
	}

	/**
	 * Recomputes cast and remaining votes from filled fields; every vote field's watcher calls it.
	 * E.g. a total of 3000 with fields of 1000 and 1500 shows 2500 cast and 500 left. Over-entry
	 * gives a negative remainder, which setWeightVotes colours red. The button label then follows
	 * how many fields are filled, not how many boxes are checked.
	 */
	private void mathWeightVotes() {
		String numDone = "0";
		String numNot = weightVotes;

		int checkedCount = 0;

		for (int i = 0; i < Array_Supervisor.size(); i++) {
			EditText et = Array_Supervisor.get(i).weightedVotesEdit;
			if (null != et.getText() && !et.getText().toString().equals("") && !et.getText().toString().equals("0")) {
				checkedCount++;
				String strVote = Array_Supervisor.get(i).weightedVotesEdit.getText().toString();
				if (strVote.equals("") || strVote.equals("0"))
					continue;
				numDone = MathUtility.add(numDone, strVote);
				numNot = MathUtility.sub(numNot, strVote);
			}
		}
		setWeightVotes(numDone, numNot);
		Button btn = (Button) rootView.findViewById(R.id.btn_choice);
		if (checkedCount >= Array_Supervisor.size()) {
			isAllChoich = false;
			btn.setText(getResources().getText(R.string.vote_all_cancel));
		} else {
			isAllChoich = true;
			btn.setText(getResources().getText(R.string.vote_all_choice));
		}
	}

	/**
	 * Puts the equal share into checked rows and empty text into the rest. It then shows the whole
	 * total as cast and zero left, overwriting what the watchers computed along the way.
	 */
	private void setWeightVotes(String div) {
		for (int i = 0; i < Array_Supervisor.size(); i++) {
			if (Array_Supervisor.get(i).checkBox.isChecked()) {
				Array_Supervisor.get(i).weightedVotesEdit.setText(div);
			} else {
				Array_Supervisor.get(i).weightedVotesEdit.setText("");
			}
		}
		setWeightVotes(weightVotes, "0");
	}

	/**
	 * Gives each checked row div, and the first remainder checked rows one more, so the shares add
	 * up to the total; unchecked rows get "0". E.g. a total of 1334 over 4 checked rows gives div
	 * 333, remainder 2, and shares of 334, 334, 333 and 333.
	 */
	private void setWeightVotesAdd(String div, int remainder) {
		int countForRemainder = 0;
		for (int i = 0; i < Array_Supervisor.size(); i++) {
			if (Array_Supervisor.get(i).checkBox.isChecked()) {
				String newDiv = div;
				if (countForRemainder < remainder) {
					newDiv = MathUtility.add(newDiv, "1");
					countForRemainder++;
				}
				Array_Supervisor.get(i).weightedVotesEdit.setText(newDiv);
			} else {
				Array_Supervisor.get(i).weightedVotesEdit.setText("0");
			}
		}
		setWeightVotes(weightVotes, "0");
	}

	/**
	 * Adds a header row with its text and button hidden, then the rows for the mode. "S" mode
	 * takes rows from the saved list when isSubmitted, else from the CANDIDATE array. Nominee mode
	 * copies the saved list when submitted and otherwise lets addNominateCandidateViews read
	 * CANDIDATE. When isLoaded, totals are recomputed once every row exists.
	 */
	@SuppressLint("InflateParams")
	protected void showCandidateList() {
		LinearLayout layoutDetailVoteMattersContext = (LinearLayout) rootView.findViewById(R.id.layout_detail_vote_matters_context);
		LinearLayout matterTitle = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.elec_vote_main_detail_item,
			null);
		TextView itemText = (TextView) matterTitle.findViewById(R.id.tv_detail_item_text);
		itemText.setVisibility(View.GONE);
		DratetoButton itemButton = (DratetoButton) matterTitle.findViewById(R.id.btn_detail_item_vote);
		itemButton.setVisibility(View.GONE);
		layoutDetailVoteMattersContext.addView(matterTitle);
		try {
			if (fn_Code.equals("S")) {
				JSONArray array = JSONObjectSupervisor.getJSONArray("CANDIDATE");
				ArrayList<CandidateItem> candidateItem;
				if (isSubmitted) {
					replyDataItem();
				} else {
					this.candidateItemArrayList = parseCandidateItems(array);
				}
				candidateItem = this.candidateItemArrayList;
				addSupervisorCandidateViews(layoutDetailVoteMattersContext, candidateItem);

			} else if (fn_Code.equals("N") || fn_Code.equals("P")) {
				if (isSubmitted) {
					replyDataItem();
				}
				addNominateCandidateViews(layoutDetailVoteMattersContext, countCandidate);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (isLoaded) {
			mathWeightVotes();
		}
	}

	/**
	 * Colours the seat count in the sentence. The span runs from index 7, the end of the
	 * seven-character fixed prefix, up to the unit character; e.g. count "3" gives a 9-character
	 * string and a span over index 7 only.
	 */
	private SpannableStringBuilder createCountStr(String count) {
		String str = "本次應選監察人" + count + "席";
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		int[] mRange = new int[] { 7, str.indexOf("席") };
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.weight_votes_color)), mRange[0], mRange[1],
			Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	/**
	 * Fills the header texts, reads the function code and seat count, derives weightVotes and sets
	 * up the two experience links. It then resets the row and candidate lists and builds the rows
	 * and buttons. fn_Code must be read before showCandidateList, which branches on it.
	 */
	public void initView() {

		fillVoteInfo();

		try {
			JSONObject JSONObjectVote = voteItemUtility.getJSONVote();
			String itemName = JSONObjectVote.getString("ITEM_NAME");
			tv_vote_matter_title.setText(itemName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String describe = JSONObjectSupervisor.getString("DESCRIBE");
			tv_director_describe.setText(describe);
			String fn_desc = JSONObjectSupervisor.getString("ELECTION_FN_DESC");
			tv_fn_desc.setText(fn_desc);
			fn_Code = JSONObjectSupervisor.getString("ELECTION_FN_CODE");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strCount = "0";
		try {
			strCount = JSONObjectSupervisor.getString("CHAIRMAN_COUNT");
			if (strCount != null && !strCount.equals(""))
				countCandidate = Integer.parseInt(strCount);

			tv_chairman_desc.setText(createCountStr(strCount));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// Total = unit votes times seats, e.g. unit "1000" and count "3" give "3000"; a null
			// pointer here keeps weightVotes at its earlier value.
			weightVotes = MathUtility.mul(unitVotes, strCount);
			tv_weights_vote.setText(WeightFormat.getNewFormat(weightVotes));
			tv_weight_votes_not.setText(WeightFormat.getNewFormat(weightVotes));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		final TextView tv_ex_cht = (TextView) rootView.findViewById(R.id.tv_experience_cht);
		final TextView tv_ex_eng = (TextView) rootView.findViewById(R.id.tv_experience_eng);
		try {
			urlCht = voteItemUtility.getJSONObjectSupervisor().getString("EXPERIENCE_CHT");

			// The link is hidden when the address is missing, empty or the text "null"; otherwise
			// a tap opens the document.
			if (urlCht == null || urlCht.equals("") || urlCht.equals("null")) {
				tv_ex_cht.setVisibility(View.INVISIBLE);
			} else {
				tv_ex_cht.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						browseDocument(urlCht, "候選人經歷", false);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			urlEng = voteItemUtility.getJSONObjectSupervisor().getString("EXPERIENCE_ENG");
			if (urlEng == null || urlEng.equals("") || urlEng.equals("null")) {
				tv_ex_eng.setVisibility(View.INVISIBLE);
			} else {
				tv_ex_eng.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						browseDocument(urlEng, "候選人經歷", false);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole experience section is removed only when both links are the text "null" or both
		// are empty; one missing link only hides that link.
		if ((urlCht.equals("null") && urlEng.equals("null")) || (urlCht.equals("") && urlEng.equals(""))) {
			LinearLayout layoutExperience = (LinearLayout) rootView.findViewById(R.id.layout_experience);
			layoutExperience.setVisibility(View.GONE);
		}
		registerKeyboardListener();
		// The lists are rebuilt before showCandidateList, so rows from an earlier view are not
		// kept.
		Array_Supervisor = new ArrayList<CandidateNominate>();
		candidateItemArrayList = new ArrayList<CandidateItem>();

		showCandidateList();
		initButtonView(true);
	}

	/**
	 * With isFirst, the select bar is shown, and its three buttons plus the inherited next button
	 * get tags 0 to 3 and this fragment as listener. Otherwise the bar is hidden and no listeners
	 * are set.
	 */
	public void initButtonView(boolean isFirst) {
		LinearLayout layoutSelect = (LinearLayout) rootView.findViewById(R.id.layout_vote_select);
		if (!isFirst) {
			layoutSelect.setVisibility(View.GONE);
		} else {
			layoutSelect.setVisibility(View.VISIBLE);
			Button btnChoice = (Button) layoutSelect.findViewById(R.id.btn_choice);
			Button btnChoiceAvg = (Button) layoutSelect.findViewById(R.id.btn_choice_avg);
			Button btnForfeit = (Button) layoutSelect.findViewById(R.id.btn_forfeit);

			btnChoice.setOnClickListener(this);
			btnChoice.setTag(VOTE_ALL_CHOICE);
			btnChoiceAvg.setOnClickListener(this);
			btnChoiceAvg.setTag(VOTE_ALL_CHOICE_AVG);
			btnForfeit.setOnClickListener(this);
			btnForfeit.setTag(VOTE_ALL_FORFEIT);
			nextButton.setOnClickListener(this);
			nextButton.setTag(VOTE_ALL_COMPLETE_CONTINUE);
		}
	}

	/**
	 * Moves on to the next step through goVoteOther.
	 */
	@Override
	protected void doNext() {

		goVoteOther();
	}

	/**
	 * Replaces this fragment in its container with the other-matters step when voteItemUtility has
	 * other items, else with the confirm step. Both go on the back stack, so Back returns here.
	 */
	private void goVoteOther() {
		if (voteItemUtility.getJSONOther() != null) {
			ElecVoteMainDetailVoteOther EV = new ElecVoteMainDetailVoteOther();
			getFragmentManager().beginTransaction().replace(getId(), EV, "VoteMainDetailVoteOther").addToBackStack(null).commit();
		} else {
			ElecVoteMainDetailConfirm EC = new ElecVoteMainDetailConfirm();
			getFragmentManager().beginTransaction().replace(getId(), EC, "VoteMainDetailConfirm").addToBackStack(null).commit();
		}
	}

	/**
	 * rootView is inflated before the base call. Then the views are looked up, checkSave sets the
	 * submitted flag from saved data, and initView builds the content. checkSave must run before
	 * initView so showCandidateList knows whether to restore.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.elec_vote_vote_matters, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		setupButtons(true, true);
		setMenuButtonVisible(false, null);
		setContentText(ACCInfo.getMessage("ELECVOTE_SUPERVISORS_ELECTIONS_TEXT"));

		titleView = (TextView) rootView.findViewById(R.id.tv_vote_title_text);
		dateView = (TextView) rootView.findViewById(R.id.tv_vote_title_meeting_date_text);

		tv_vote_matter_title = (TextView) rootView.findViewById(R.id.tv_vote_detail_vote_matters);
		tv_director_describe = (TextView) rootView.findViewById(R.id.tv_director_describe);
		tv_fn_desc = (TextView) rootView.findViewById(R.id.tv_fn_desc);
		tv_chairman_desc = (TextView) rootView.findViewById(R.id.tv_chairman_desc);
		tv_weights_vote = (TextView) rootView.findViewById(R.id.tv_weights_vote);
		tv_weight_votes_done = (TextView) rootView.findViewById(R.id.tv_weight_votes_done);
		tv_weight_votes_not = (TextView) rootView.findViewById(R.id.tv_weight_votes_not);

		accountNameView = (TextView) rootView.findViewById(R.id.tv_vote_account_name);
		accountNoView = (TextView) rootView.findViewById(R.id.tv_vote_account_no);
		weightedVotesView = (TextView) rootView.findViewById(R.id.tv_vote_account_weight_votes);

		final Button btnFirst = (Button) rootView.findViewById(R.id.btn_choice);
		btnFirst.setText(activity.getResources().getText(R.string.vote_all_choice));
		checkSave();

		initView();

		return rootView;
	}

	/**
	 * Counts checked boxes when isAll, else filled vote fields, and rejects more than the seat
	 * count with an alert. On success the count goes to totalCandidateCount. E.g. 3 seats and 4
	 * filled fields give an alert naming 3 and a false result.
	 */
	private boolean checkSeatLimit(boolean isAll) {
		int checkedCount = 0;
		boolean legal = false;

		if (isAll) {
			for (int i = 0; i < Array_Supervisor.size(); i++) {
				if (Array_Supervisor.get(i).checkBox.isChecked()) {
					checkedCount++;
				}
			}
		} else {
			for (int i = 0; i < Array_Supervisor.size(); i++) {
				EditText et = Array_Supervisor.get(i).weightedVotesEdit;
				if (null != et.getText() && !et.getText().toString().equals("") && !et.getText().toString().equals("0")) {
					checkedCount++;
				}
			}
		}
		if (checkedCount > countCandidate) {
			showAlert(ACCInfo.getMessage("ELECVOTE_VOTE_LIMIT_SUPERVISOR_TEXT").replace("{0}",
				String.valueOf(countCandidate)));
		} else {
			totalCandidateCount = checkedCount;
			legal = true;
		}

		return legal;
	}

	/**
	 * Reads the loaded flag, unit votes and the supervisor election object; onCreateView and
	 * initView rely on them being set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLoaded = voteItemUtility.isFix();
		unitVotes = voteItemUtility.getWeightedVotes();
		JSONObjectSupervisor = voteItemUtility.getJSONObjectSupervisor();

	}

	/**
	 * Shows the formatted cast and remaining amounts. The remaining amount keeps a fixed colour
	 * while it parses as a non-negative long and turns red when negative; text that does not parse
	 * is logged and its colour left as it was.
	 */
	private void setWeightVotes(String numDone, String numNot) {
		String done = WeightFormat.getNewFormat(numDone);
		String not = WeightFormat.getNewFormat(numNot);
		tv_weight_votes_done.setText(done);
		tv_weight_votes_not.setText(not);
		try {
			if ((Long.parseLong(numNot) >= 0) && !numNot.contains("-")) {
				tv_weight_votes_not.setTextColor(-16281136);
			} else {
				tv_weight_votes_not.setTextColor(Color.RED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the nominee rows; the loop runs to countCandidate, which showCandidateList passes in
	 * as count. When loaded and not yet submitted, the CANDIDATE array is parsed, and row i is
	 * prefilled from entry i while such an entry exists.
	 */
	protected void addNominateCandidateViews(LinearLayout detailVotteLayout, int count) {
		layoutCandidate = new LinearLayout[count];
		if (isLoaded && !isSubmitted) {
			try {
				JSONArray array = JSONObjectSupervisor.getJSONArray("CANDIDATE");
				candidateItemArrayList = parseCandidateItems(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < countCandidate; i++) {
			layoutCandidate[i] = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.elec_vote_candidate_view_n,
				null);

			ImageView iv = (ImageView) layoutCandidate[i].findViewById(R.id.imageView6);
			iv.setAlpha(0.5f);
			CheckBox cb = (CheckBox) layoutCandidate[i].findViewById(R.id.cb_candidate);
			cb.setTag("N");
			cb.setOnClickListener(cbListener);
			final TextView candidate_type_desc = (TextView) layoutCandidate[i].findViewById(R.id.tv_candidate_type_desc);
			final TextView identity_type_desc = (TextView) layoutCandidate[i].findViewById(R.id.tv_identity_type);
			LinearLayout layout_identity_type = (LinearLayout) layoutCandidate[i].findViewById(R.id.layout_identity_type);
			final EditText account_no = (EditText) layoutCandidate[i].findViewById(R.id.et_candidate_account_no);
			final EditText id_no = (EditText) layoutCandidate[i].findViewById(R.id.et_candidate_id);
			final EditText name = (EditText) layoutCandidate[i].findViewById(R.id.et_candidate_name);
			final EditText agency_name = (EditText) layoutCandidate[i].findViewById(R.id.et_candidate_agency_name);
			final EditText weight = (EditText) layoutCandidate[i].findViewById(R.id.et_candidate_votes);

			// When the name field loses focus, its text is replaced 300 ms later with
			// FullForm.getFullFormWord of the text it held at that moment.
			name.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						final String strInput = name.getText().toString();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								name.setText(FullForm.getFullFormWord(strInput));

							}
						}, 300);
					}
				}
			});
			agency_name.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						final String strInput = agency_name.getText().toString();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								agency_name.setText(FullForm.getFullFormWord(strInput));

							}
						}, 300);
					}
				}
			});
			// Every edit of the vote field recomputes the totals.
			weight.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence ss, int start, int before, int count) {
					mathWeightVotes();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			candidate_type_desc.setText("監察人");
			candidate_type_desc.setTag("S");
			identity_type_desc.setTag("N");
			// Tapping the identity row opens a six-item menu; the pick sets the label, and
			// setIdentityView then adjusts the ID and agency fields by the chosen position.
			layout_identity_type.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final String[] itemString = { "自然人", "法人", "法人代表人",
						"外國自然人", "外國法人",
						"外國法人代表人" };

					// create dialog
					currentDialog = DialogUtility.showMenuAlertDialog(activity, itemString, null, true,
						new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Read the specified data from the list
								identity_type_desc.setText(itemString[position]);
								setIdentityView(position, "", identity_type_desc, id_no, agency_name);
								currentDialog.dismiss();
							}
						});
					currentDialog.show();

				}
			});

			// Account number and ID are exclusive: typing in one disables the other until it is
			// empty again, in line with saveVoteData filing a nominee by account first, else by
			// ID.
			account_no.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						id_no.setEnabled(false);
					} else {
						id_no.setEnabled(true);
					}
				}
			});

			id_no.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					final String inputStr = id_no.getText().toString();
					// A single lowercase first letter is uppercased 300 ms later, with the cursor
					// placed at the end.
					if (inputStr.length() == 1 && (inputStr.charAt(0) >= 'a' && inputStr.charAt(0) <= 'z')) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								id_no.setText(inputStr.toUpperCase());
								id_no.setSelection(inputStr.length());

							}
						}, 300);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						account_no.setEnabled(false);
					} else {
						account_no.setEnabled(true);
					}
				}
			});

			// Entry i is used only if the parsed list has at least i + 1 entries; the agency field
			// is enabled only when an agency name is present.
			if ((isLoaded) && (!isSubmitted) && (candidateItemArrayList.size() >
				0) && (candidateItemArrayList.size() >= (i + 1))) {
				CandidateItem ci = candidateItemArrayList.get(i);
				cb.setChecked(false);
				candidate_type_desc.setText(ci.getCANDIDATE_TYPE_DESC());
				candidate_type_desc.setTag(ci.getCANDIDATE_TYPE());
				identity_type_desc.setText(ci.getIDENTITY_TYPE_DESC());
				identity_type_desc.setTag(ci.getIDENTITY_TYPE());
				name.setText(ci.getNAME());
				agency_name.setText(ci.getAGENCY_NAME());
				id_no.setText(ci.getID_NO());
				weight.setText(ci.getWEIGHTED_VOTES());
				account_no.setText(ci.getACCOUNT_NO());
				if (agency_name.getText() != null &&
					!agency_name.getText().toString().equals("")) {
					agency_name.setEnabled(true);
				}
			}

			// The row's views go into Array_Supervisor so the bulk actions, totals and save can
			// read them; candidateItem stays null for nominee rows.
			CandidateNominate candidateNominate = new CandidateNominate();
			candidateNominate.candidateTypeView = candidate_type_desc;
			candidateNominate.identityTypeView = identity_type_desc;
			candidateNominate.accountNoEdit = account_no;
			candidateNominate.idNoEdit = id_no;
			candidateNominate.nameEdit = name;
			candidateNominate.agencyNameEdit = agency_name;
			candidateNominate.checkBox = cb;
			candidateNominate.weightedVotesEdit = weight;

			id_no.setTag("N");
			Array_Supervisor.add(candidateNominate);
			detailVotteLayout.addView(layoutCandidate[i]);
		}
	}

	/**
	 * Builds one read-only row per listed candidate, showing the masked ID, with an editable vote
	 * field. When loaded or submitted, the field shows the item's vote, or "0" when it has none.
	 */
	protected void addSupervisorCandidateViews(LinearLayout layoutDetailVotteCandidate, ArrayList<CandidateItem> candidateItem) {
		layoutCandidate = new LinearLayout[candidateItem.size()];
		for (int i = 0; i < candidateItem.size(); i++) {
			layoutCandidate[i] = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.elec_vote_candidate_view_s,
				null);

			CheckBox cb = (CheckBox) layoutCandidate[i].findViewById(R.id.cb_candidate);
			cb.setTag("Y");
			cb.setOnClickListener(cbListener);
			final TextView candidate_type_desc = (TextView) layoutCandidate[i].findViewById(R.id.tv_candidate_type_desc);
			final TextView candidate_type = (TextView) layoutCandidate[i].findViewById(R.id.tv_candidate_type);
			final TextView account_no = (TextView) layoutCandidate[i].findViewById(R.id.tv_candidate_account_no);
			final TextView id_no = (TextView) layoutCandidate[i].findViewById(R.id.tv_candidate_id);
			final TextView name = (TextView) layoutCandidate[i].findViewById(R.id.tv_candidate_name);
			final TextView agency_name = (TextView) layoutCandidate[i].findViewById(R.id.tv_candidate_agency_name);
			final EditText weight = (EditText) layoutCandidate[i].findViewById(R.id.et_candidate_votes);
			weight.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					mathWeightVotes();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			CandidateItem item = candidateItem.get(i);
			// The box tag is overwritten with the candidate's ID, and its content description
			// holds the account number.
			cb.setTag(item.getID_NO());
			String accountNo = item.getACCOUNT_NO();
			cb.setContentDescription(accountNo);
			String candidateType = item.getCANDIDATE_TYPE();
			candidate_type_desc.setText(item.getCANDIDATE_TYPE_DESC());
			candidate_type.setText("");
			account_no.setText(accountNo);
			id_no.setText(item.getID_NO_MASK());
			agency_name.setText(item.getAGENCY_NAME());
			name.setText(item.getNAME());
			if (isLoaded || isSubmitted) {
				String strWeight = "0";
				if (item.getWEIGHTED_VOTES() != null && !(item.getWEIGHTED_VOTES().equals("")) && !(item.getWEIGHTED_VOTES().equals("0"))) {
					strWeight = item.getWEIGHTED_VOTES();
					cb.setChecked(false);
				} else {
					cb.setChecked(false);
				}
				weight.setText(strWeight);

			}

			// Only candidates of type "S" join Array_Supervisor; other rows are shown but left out
			// of totals, checks and saving.
			if (candidateType.equals("S")) {

				CandidateNominate candidateNominate = new CandidateNominate();
				candidateNominate.checkBox = cb;
				candidateNominate.weightedVotesEdit = weight;
				candidateNominate.candidateItem = item;
				Array_Supervisor.add(candidateNominate);
			}

			layoutDetailVotteCandidate.addView(layoutCandidate[i]);
		}
	}

	/**
	 * Each checkbox tap updates the select-all label.
	 */
	private OnClickListener cbListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			mathCheckBox();
		}
	};

	/**
	 * Maps each CANDIDATE entry to a CandidateItem. A JSON error on an entry is logged and the
	 * partly filled item still added, so list positions match array positions. Stored votes are
	 * read only when isLoaded.
	 */
	protected ArrayList<CandidateItem> parseCandidateItems(JSONArray array) {
		ArrayList<CandidateItem> candidateItemArrayList = new ArrayList<CandidateItem>();
		for (int i = 0; i < array.length(); i++) {
			CandidateItem ci = new CandidateItem();
			try {
				JSONObject objItem = array.getJSONObject(i);
				ci.setCANDIDATE_TYPE(getJsonString(objItem, "CANDIDATE_TYPE"));
				ci.setCANDIDATE_TYPE_DESC(getJsonString(objItem, "CANDIDATE_TYPE_DESC"));
				ci.setACCOUNT_NO(getJsonString(objItem, "ACCOUNT_NO"));
				ci.setIDENTITY_TYPE(getJsonString(objItem, "IDENTITY_TYPE"));
				ci.setIDENTITY_TYPE_DESC(getJsonString(objItem, "IDENTITY_TYPE_DESC"));
				ci.setNAME(getJsonString(objItem, "NAME"));
				ci.setID_NO(getJsonString(objItem, "ID_NO"));
				ci.setID_NO_SEQ(getJsonString(objItem, "ID_NO_SEQ"));
				ci.setID_NO_MASK(getJsonString(objItem, "ID_NO_MASK"));
				ci.setAGENCY_NAME(getJsonString(objItem, "AGENCY_NAME"));
				if (isLoaded) {
					ci.setWEIGHTED_VOTES(getJsonString(objItem, "WEIGHTED_VOTES"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			candidateItemArrayList.add(ci);
		}

		return candidateItemArrayList;
	}

	/**
	 * Appends one vote object holding identity fields, the given vote string and ID_NO_SEQ; the
	 * object is appended even if a put failed.
	 */
	private void putVoteData(JSONArray jsonAddVate, CandidateItem item, String strInput) {
		JSONObject objItem = new JSONObject();
		try {
			objItem.put("ID_NO", item.getID_NO());
			objItem.put("ACCOUNT_NO", item.getACCOUNT_NO());
			objItem.put("NAME", item.getNAME());
			objItem.put("CANDIDATE_TYPE", item.getCANDIDATE_TYPE());
			objItem.put("IDENTITY_TYPE", item.getIDENTITY_TYPE());
			objItem.put("AGENCY_NAME", item.getAGENCY_NAME());
			objItem.put("WEIGHTED_VOTES", strInput);
			objItem.put("ID_NO_SEQ", item.getID_NO_SEQ());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonAddVate.put(objItem);
	}

	//取代Array_Supervisor內容
	private void replyDataSupervisor() {

		// Each "S" row is first reset to "0" and unchecked. It is then filled from the first saved
		// item that matches its account number, ID, name and agency and has a non-empty, non-zero
		// vote; a row without a match stays at "0".
		for (int i = 0; i < Array_Supervisor.size(); i++) {
			if (Array_Supervisor.get(i).candidateItem == null) {
				continue;
			}
			String strCAN_No = Array_Supervisor.get(i).candidateItem.getACCOUNT_NO();
			String strID_NO = Array_Supervisor.get(i).candidateItem.getID_NO();
			String strNAME = Array_Supervisor.get(i).candidateItem.getNAME();
			String strAGENCY_NAME = Array_Supervisor.get(i).candidateItem.getAGENCY_NAME();

			EditText weightedVotesInput = Array_Supervisor.get(i).weightedVotesEdit;
			weightedVotesInput.setText("0");
			CheckBox cb = Array_Supervisor.get(i).checkBox;
			cb.setChecked(false);
			searchLoop:
			for (int j = 0; j < candidateItemArrayList.size(); j++) {
				if (strCAN_No.equals(candidateItemArrayList.get(j).getACCOUNT_NO()) &&
					strID_NO.equals(candidateItemArrayList.get(j).getID_NO()) &&
					strNAME.equals(candidateItemArrayList.get(j).getNAME()) &&
					strAGENCY_NAME.equals(candidateItemArrayList.get(j).getAGENCY_NAME())) {
					String s = candidateItemArrayList.get(j).getWEIGHTED_VOTES();
					if (!s.equals("") && !s.equals("0")) {
						cb.setChecked(false);
						weightedVotesInput.setText(s);
						break searchLoop;
					}
				}
			}
		}
	}

	/**
	 * Resets every nominee row to defaults, then fills row j from saved entry j when that entry's
	 * vote is non-empty and non-zero. Saved nominee lists hold at most one entry per row, packed
	 * in row order, so filled rows move to the top; e.g. votes once entered in rows 1 and 3 come
	 * back in rows 1 and 2.
	 */
	private void replyDataSupervisorNominate() {
		for (int i = 0; i < Array_Supervisor.size(); i++) {
			Array_Supervisor.get(i).accountNoEdit.setText("");
			Array_Supervisor.get(i).nameEdit.setText("");
			Array_Supervisor.get(i).idNoEdit.setText("");
			Array_Supervisor.get(i).idNoEdit.setTag("N");
			Array_Supervisor.get(i).candidateTypeView.setText("監察人");
			Array_Supervisor.get(i).candidateTypeView.setTag("S");
			Array_Supervisor.get(i).identityTypeView.setText("自然人");
			Array_Supervisor.get(i).identityTypeView.setTag("N");
			Array_Supervisor.get(i).agencyNameEdit.setText("");
			Array_Supervisor.get(i).agencyNameEdit.setEnabled(false);
			Array_Supervisor.get(i).weightedVotesEdit.setText("");
			Array_Supervisor.get(i).checkBox.setChecked(false);
			Array_Supervisor.get(i).checkBox.setTag("N");
		}
		for (int j = 0; j < candidateItemArrayList.size(); j++) {
			String s = candidateItemArrayList.get(j).getWEIGHTED_VOTES();
			if (!s.equals("") && !s.equals("0")) {
				Array_Supervisor.get(j).accountNoEdit.setText(candidateItemArrayList.get(j).getACCOUNT_NO());
				Array_Supervisor.get(j).nameEdit.setText(candidateItemArrayList.get(j).getNAME());
				Array_Supervisor.get(j).idNoEdit.setText(candidateItemArrayList.get(j).getID_NO());
				Array_Supervisor.get(j).candidateTypeView.setText(candidateItemArrayList.get(j).getCANDIDATE_TYPE_DESC());
				Array_Supervisor.get(j).candidateTypeView.setTag(candidateItemArrayList.get(j).getCANDIDATE_TYPE());
				Array_Supervisor.get(j).identityTypeView.setText(candidateItemArrayList.get(j).getIDENTITY_TYPE_DESC());
				Array_Supervisor.get(j).identityTypeView.setTag(candidateItemArrayList.get(j).getIDENTITY_TYPE());
				Array_Supervisor.get(j).agencyNameEdit.setText(candidateItemArrayList.get(j).getAGENCY_NAME());
				if (candidateItemArrayList.get(j).getAGENCY_NAME() != null &&
					!candidateItemArrayList.get(j).getAGENCY_NAME().equals("")) {
					Array_Supervisor.get(j).agencyNameEdit.setEnabled(true);
				}
				Array_Supervisor.get(j).weightedVotesEdit.setText(s);
				Array_Supervisor.get(j).checkBox.setChecked(false);
			}
		}

	}

}
