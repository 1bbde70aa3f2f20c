package com.drateto.trade.vote;

import android.content.DialogInterface;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.responsedata.TDCC008Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.FullForm;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.securities.vote.widget.DratetoCheckBox;
import com.drateto.trade.R;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElecVoteMainDetailVoteDirector extends BaseElecVote implements OnClickListener {

	/**
	 * Tags for the three bulk-action buttons and the continue button; onClick reads them back with
	 * Integer.parseInt on the tag's text, so each button's tag must be one of these four values.
	 */
	private static final int VOTE_ALL_CHOICE = 0;
	private static final int VOTE_ALL_CHOICE_AVG = 1;
	private static final int VOTE_ALL_FORFEIT = 2;
	private static final int VOTE_ALL_COMPLETE_CONTINUE = 3;

	/**
	 * Labels for the seat description and the vote tally; tv_weight_votes_done shows votes used
	 * and tv_weight_votes_not shows votes left, the latter turned red by setWeightVotes when
	 * negative.
	 */
	private TextView tv_vote_matter_title, tv_director_describe, tv_fn_desc, tv_chairman_desc, tv_weights_vote,
			tv_weight_votes_done, tv_weight_votes_not;
	/**
	 * Director section of the vote, read in onCreate; loadCandidateList takes its "CANDIDATE"
	 * array from here.
	 */
	private JSONObject JSONObjectDirector = null;

	/**
	 * Per-row holders for candidates of type "D" and "I", filled while rows are built; all
	 * tallies, bulk actions, restores and saves iterate these two lists.
	 */
	private ArrayList<CandidateNominate> Array_Chairman;
	private ArrayList<CandidateNominate> Array_Independent;

	/**
	 * countChairman is the total number of seats from CHAIRMAN_COUNT, independents included;
	 * checkChoichLimit caps non-independent choices at countChairman minus countIndependent.
	 */
	private int countChairman = 0;
	private int countIndependent = 0;

	/**
	 * Whole vote pool for this election, computed in initView from unitVotes and CHAIRMAN_COUNT;
	 * it stays "0" when either input is missing.
	 */
	private String weightVotes = "0";

	/**
	 * State of the select-all toggle: true means the next press checks every row; mathCheckBox
	 * resets it from the real checkbox states.
	 */
	private boolean isAllChoich = true;
	/**
	 * Number of checked rows, written only when checkChoichLimit finds every limit met, and used
	 * as the divisor in doChoichAvg.
	 */
	private int totalCheckCount = 0;
	private String fn_Code = "";
	private String unitVotes = "";
	/**
	 * Turned false when the first candidate in the source list has type "I", so independent rows
	 * are shown and saved ahead of director rows.
	 */
	private boolean isChairmanFirst = true;
	/**
	 * Nominees from the last save, split into those entered with an account number and those
	 * entered with an ID number; the account list is sent with TDCC008 and both go to
	 * checkAccountInfo.
	 */
	private ArrayList<CandidateItem> arrayCandidateACCOUNT;
	private ArrayList<CandidateItem> arrayCandidateID;

	/**
	 * Candidate data split by type, from the source JSON or, after a save, from the stored items;
	 * views and restores read from these.
	 */
	private ArrayList<CandidateItem> arrayDirectorChairman;
	private ArrayList<CandidateItem> arrayDirectorIndependent;
	TextView textViewExperienceCht, textViewExperienceEng;
	/**
	 * Kept as fields so the click listeners made in initView read the final link values.
	 */
	private String urlCht = "";
	private String urlEng = "";

	/**
	 * Reads the fixed-data flag, the per-unit weighted votes and the director JSON before any view
	 * exists, since initView and loadCandidateList depend on all three.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isLoaded = voteItemUtility.isFix();
		unitVotes = voteItemUtility.getWeightedVotes();
		JSONObjectDirector = voteItemUtility.getJSONObjectDirector();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.elec_vote_vote_matters, container, false);

		super.onCreateView(inflater, container, savedInstanceState);

		// The select-all button is set to its "choose all" label here, matching the initial
		// isAllChoich value of true.
		setupButtons(true, true);
		setMenuButtonVisible(false, null);

		setContentText(ACCInfo.getMessage("ELECVOTE_DIRECTORS_ELECTION_TEXT"));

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
		Button btnChoice = (Button) rootView.findViewById(R.id.btn_choice);
		btnChoice.setText(activity5.getResources().getText(R.string.vote_all_choice));

		// checkSave must run before initView, because loadCandidateList chooses between stored and
		// source candidates by isSubmitted.
		checkSave();
		initView();

		final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		
		return rootView;
	}

	/**
	 * Shows or hides the bulk-action bar; when shown, it tags the three bulk buttons and the
	 * continue button with their action codes and routes all four clicks to onClick.
	 */
	public void initButtonView(boolean isChoich) {
		LinearLayout layoutButtonMain = (LinearLayout) rootView.findViewById(R.id.layout_vote_select);

		if (!isChoich) {
			layoutButtonMain.setVisibility(View.GONE);
			return;
		} else
			layoutButtonMain.setVisibility(View.VISIBLE);

		Button btnChoice = (Button) layoutButtonMain.findViewById(R.id.btn_choice);
		Button btnChoiceAvg = (Button) layoutButtonMain.findViewById(R.id.btn_choice_avg);
		Button btnForfeit = (Button) layoutButtonMain.findViewById(R.id.btn_forfeit);

		btnChoice.setOnClickListener(this);
		btnChoice.setTag(VOTE_ALL_CHOICE);
		btnChoiceAvg.setOnClickListener(this);
		btnChoiceAvg.setTag(VOTE_ALL_CHOICE_AVG);
		btnForfeit.setOnClickListener(this);
		btnForfeit.setTag(VOTE_ALL_FORFEIT);

		nextButton.setOnClickListener(this);
		nextButton.setTag(VOTE_ALL_COMPLETE_CONTINUE);
	}

	/**
	 * Dispatches on the button's tag; continue runs the full save-and-check path, and the others
	 * change checkboxes or vote fields in bulk.
	 */
	@Override
	public void onClick(View v) {
		int action = Integer.parseInt(v.getTag().toString());

		switch (action) {
		case VOTE_ALL_COMPLETE_CONTINUE:
			// The button stays disabled while the checks run and is re-enabled on both ways out of
			// this case.
			v.setEnabled(false);
			// Refreshes the tally first, so the limit check and the saved values reflect what is
			// on screen.
			mathWeightVotes();

			// With false, the limit check counts rows whose vote field is non-empty and non-zero,
			// not checked boxes, so an unchecked row holding votes still counts.
			if (!checkChoichLimit(false)) {
				v.setEnabled(true);
				return;
			}

			// Stores the rows into voteItemUtility and rebuilds the account and ID nominee lists
			// before any request is sent; the returned string is the sum of all votes.
			String votes = saveVoteData();
			// checkWeightVotesLimit only runs when the candidate-type check passes; it returns
			// true only for an exact match with the pool, while a shortfall lets its own dialog
			// send TDCC008 instead.
			if (checkCandidateTypeDirector(fn_Code) && checkWeightVotesLimit(votes))
				sendTdcc008(arrayCandidateACCOUNT);
			v.setEnabled(true);

			break;

		case VOTE_ALL_CHOICE:
			setAllVoteCheckBocState();
			break;
		case VOTE_ALL_CHOICE_AVG:
			doChoichAvg();
			break;
		case VOTE_ALL_FORFEIT:
			doForfeit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRSFinish(BaseRSTel rs) {
		super.onRSFinish(rs);
		String telName = rs.getTelName();

		// Only a successful TDCC008 reply, with return code "0000", moves on to the account check.
		// When that check passes, doNext leads to the next vote page.
		if (telName.equals("TDCC008") && rs.returnCode.equals("0000")) {
			TDCC008Data tdcc008Data = new TDCC008Data(rs.jsonObj.toString());
			checkAccountInfo(tdcc008Data.getLIST(), arrayCandidateACCOUNT, arrayCandidateID,
					voteItemUtility.getJSONArrayDirectorVote());
		}
	}

	/**
	 * Called after the TDCC008 account check passes; it moves to the next section of the vote.
	 */
	@Override
	protected void doNext() {
		goVoteSupervisor();
	}

	/**
	 * A saved director list that is non-null and non-empty counts as submitted; null or empty
	 * leaves isSubmitted false.
	 */
	private void checkSave() {
		isSubmitted = voteItemUtility.getArrayCandidateItemDirector() != null
				&& voteItemUtility.getArrayCandidateItemDirector().size() != 0;
	}

	/**
	 * Fills headers, seat counts, the vote pool and experience links, then resets the row lists
	 * and builds the candidate rows. Each lookup has its own try block, so a missing key or a null
	 * JSON object only skips that part.
	 */
	public void initView() {
		fillVoteInfo();

		try {
			JSONObject jsonObject = voteItemUtility.getJSONVote();
			String item_name = jsonObject.getString("ITEM_NAME");
			tv_vote_matter_title.setText(item_name);
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}

		try {
			String describe = voteItemUtility.getJSONObjectDirector().getString("DESCRIBE");
			tv_director_describe.setText(describe);

			String fn_desc = voteItemUtility.getJSONObjectDirector().getString("ELECTION_FN_DESC");
			tv_fn_desc.setText(fn_desc);

			fn_Code = voteItemUtility.getJSONObjectDirector().getString("ELECTION_FN_CODE");
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}

		// Stays "0" if CHAIRMAN_COUNT cannot be read, which then feeds the pool calculation below.
		String str_chairman = "0";
		try {
			str_chairman = voteItemUtility.getJSONObjectDirector().getString("CHAIRMAN_COUNT");
			if (str_chairman != null && !str_chairman.equals(""))
				countChairman = Integer.parseInt(str_chairman);

			String str_independent = voteItemUtility.getJSONObjectDirector().getString("INDEPENDENT_COUNT");
			if (str_independent != null && !str_independent.equals(""))
				countIndependent = Integer.parseInt(str_independent);

			// The seat text is built from the raw strings, so an empty INDEPENDENT_COUNT shows no
			// independent part.
			SpannableStringBuilder spannedStr = createCountStr(str_chairman, str_independent);
			tv_chairman_desc.setText(spannedStr);

		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		
		try {
			// The pool is seats times per-seat votes: for example, unitVotes "1000" with
			// CHAIRMAN_COUNT "5" gives 5000, shown as both the pool and the initial remaining
			// amount.
			weightVotes = MathUtility.mul(unitVotes, str_chairman);
			tv_weights_vote.setText(WeightFormat.getNewFormat(weightVotes));
			tv_weight_votes_not.setText(WeightFormat.getNewFormat(weightVotes));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		textViewExperienceCht = (TextView) rootView.findViewById(R.id.tv_experience_cht);
		textViewExperienceEng = (TextView) rootView.findViewById(R.id.tv_experience_eng);

		// Reset before reading, so a missing key leaves the value empty for the hide check further
		// down.
		urlCht = "";

		try {
			urlCht = voteItemUtility.getJSONObjectDirector().getString("EXPERIENCE_CHT");
			// A JSON null comes back from org.json's getString as the text "null", so that value
			// is treated as no link, the same as an empty string.
			if (urlCht == null || urlCht.equals("") || urlCht.equals("null")) {
				textViewExperienceCht.setVisibility(View.INVISIBLE);
			} else {
				textViewExperienceCht.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						browseDocument(urlCht, "候選人經歷", false);
					}
				});
			}
		} catch (JSONException e) {
			textViewExperienceCht.setVisibility(View.INVISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		urlEng = "";

		try {
			urlEng = voteItemUtility.getJSONObjectDirector().getString("EXPERIENCE_ENG");
			if (urlEng == null || urlEng.equals("") || urlEng.equals("null")) {
				textViewExperienceEng.setVisibility(View.INVISIBLE);
			} else {
				textViewExperienceEng.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						browseDocument(urlEng, "候選人經歷", false);
					}
				});
			}
		} catch (JSONException e) {
			textViewExperienceEng.setVisibility(View.INVISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// The whole experience block is removed only when both links are "null" or both are empty.
		if ((urlCht.equals("null") && urlEng.equals("null")) || (urlCht.equals("") && urlEng.equals(""))) {
			LinearLayout llExperience = (LinearLayout) rootView.findViewById(R.id.layout_experience);
			llExperience.setVisibility(View.GONE);
		}

		registerKeyboardListener();

		// New lists each time the view is built, so returning to this page through the back stack
		// does not add rows onto the previous holders.
		Array_Chairman = new ArrayList<CandidateNominate>();
		Array_Independent = new ArrayList<CandidateNominate>();
		arrayDirectorChairman = new ArrayList<>();
		arrayDirectorIndependent = new ArrayList<>();

		loadCandidateList();
		initButtonView(true);
	}

	/**
	 * Adds a header bar with its text and button hidden, then builds rows for the current mode:
	 * "S" builds fixed rows in isChairmanFirst order, "N" builds countChairman nomination rows,
	 * and "P" builds fixed independent rows plus countChairman minus countIndependent nomination
	 * rows (7 seats with 3 independents gives 4).
	 */
	protected void loadCandidateList() {
		LinearLayout layoutContext = (LinearLayout) rootView.findViewById(R.id.layout_detail_vote_matters_context);
		new LinearLayout(activity5);

		LinearLayout layoutBar = (LinearLayout) activity5.getLayoutInflater()
				.inflate(R.layout.elec_vote_main_detail_item, null);
		TextView tv_vote_issue_text = (TextView) layoutBar.findViewById(R.id.tv_detail_item_text);
		tv_vote_issue_text.setVisibility(View.GONE);
		DratetoButton btnVote = (DratetoButton) layoutBar.findViewById(R.id.btn_detail_item_vote);
		btnVote.setVisibility(View.GONE);
		layoutContext.addView(layoutBar);

		try {
			if (fn_Code.equals("S")) {

				JSONArray arrayDirector = JSONObjectDirector.getJSONArray("CANDIDATE");

				// After a save, rows come from the stored items and their votes are copied back in
				// onResume; otherwise they come from the source JSON.
				if(isSubmitted) {
					replyDataItem();
				} else {
					parseCandidateArray(arrayDirector);
				}

				if (isChairmanFirst) {
					addCandidateViews(layoutContext, arrayDirectorChairman);
					addCandidateViews(layoutContext, arrayDirectorIndependent);
				} else {
					addCandidateViews(layoutContext, arrayDirectorIndependent);
					addCandidateViews(layoutContext, arrayDirectorChairman);
				}
			} else if (fn_Code.equals("N")) {

				// In "N" mode the source list is parsed only for fixed data that has not been
				// saved; addNominateCandidateViews uses it to prefill rows. Saved nominations are
				// restored later by onResume instead.
				if (isLoaded && !isSubmitted) {
					JSONArray arrayDirector = JSONObjectDirector.getJSONArray("CANDIDATE");
					parseCandidateArray(arrayDirector);
				} else if(isSubmitted) {
					replyDataItem();
				}

				addNominateCandidateViews(layoutContext, countChairman, "D");
			} else if (fn_Code.equals("P")) {
				JSONArray arrayDirector = JSONObjectDirector.getJSONArray("CANDIDATE");

				if(isSubmitted) {
					replyDataItem();
				} else {
					parseCandidateArray(arrayDirector);
				}

				addCandidateViews(layoutContext, arrayDirectorIndependent);
				addNominateCandidateViews(layoutContext, countChairman - countIndependent, "D");
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}

		// With fixed data the rows may already hold votes, so the tally is refreshed once all rows
		// exist.
		if (isLoaded)
			mathWeightVotes();
	}

	/**
	 * Appends one CandidateItem per JSON entry to the type lists, so those lists must be empty
	 * beforehand. Type "I" goes to the independent list and any other type to the director list.
	 * WEIGHTED_VOTES is read only for fixed data. A JSONException on one entry leaves that item
	 * with whatever fields were set before the failure.
	 */
	protected void parseCandidateArray(JSONArray arrayDirector) {
		for (int i = 0; i < arrayDirector.length(); i++) {
			CandidateItem candidateItem = new CandidateItem();
			try {
				JSONObject jsonObject = arrayDirector.getJSONObject(i);
				candidateItem.setCANDIDATE_TYPE(getJsonString(jsonObject, "CANDIDATE_TYPE"));
				candidateItem.setCANDIDATE_TYPE_DESC(getJsonString(jsonObject, "CANDIDATE_TYPE_DESC"));
				candidateItem.setACCOUNT_NO(getJsonString(jsonObject, "ACCOUNT_NO"));
				candidateItem.setIDENTITY_TYPE(getJsonString(jsonObject, "IDENTITY_TYPE"));
				candidateItem.setIDENTITY_TYPE_DESC(getJsonString(jsonObject, "IDENTITY_TYPE_DESC"));
				candidateItem.setNAME(getJsonString(jsonObject, "NAME"));
				candidateItem.setID_NO(getJsonString(jsonObject, "ID_NO"));
				candidateItem.setID_NO_SEQ(getJsonString(jsonObject, "ID_NO_SEQ"));
				candidateItem.setID_NO_MASK(getJsonString(jsonObject, "ID_NO_MASK"));
				candidateItem.setAGENCY_NAME(getJsonString(jsonObject, "AGENCY_NAME"));
				if (isLoaded) {
					candidateItem.setWEIGHTED_VOTES(getJsonString(jsonObject, "WEIGHTED_VOTES"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only the first entry decides the order: an "I" at index 0 puts independents first.
			if (candidateItem.getCANDIDATE_TYPE().equals("I")) {
				if (i == 0) {
					isChairmanFirst = false;
				}
				arrayDirectorIndependent.add(candidateItem);
			} else {
				arrayDirectorChairman.add(candidateItem);
			}
		}
	}

	/**
	 * Inflates one fixed-candidate row per item and appends it to rootLayout. Each row's checkbox
	 * carries the ID number as its tag and the account number as its content description. A holder
	 * is made for every row, but only types "D" and "I" join a holder list, so rows of any other
	 * type are shown and never tallied or saved.
	 */
	protected void addCandidateViews(LinearLayout rootLayout, ArrayList<CandidateItem> arrayCandidate) {
		int j = 0;
		LinearLayout[] containers = new LinearLayout[arrayCandidate.size()];
		for (int i = 0; i < arrayCandidate.size(); i++) {
			containers[j] = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_candidate_view_s,
					null);

			DratetoCheckBox cb_candidate = (DratetoCheckBox) containers[j].findViewById(R.id.cb_candidate);
			cb_candidate.setOnClickListener(cbListener);

			TextView tv_candidate_type_desc = (TextView) containers[j].findViewById(R.id.tv_candidate_type_desc);
			TextView tv_candidate_type = (TextView) containers[j].findViewById(R.id.tv_candidate_type);
			TextView tv_candidate_account_no = (TextView) containers[j].findViewById(R.id.tv_candidate_account_no);

			TextView tv_candidate_id = (TextView) containers[j].findViewById(R.id.tv_candidate_id);
			TextView tv_candidate_name = (TextView) containers[j].findViewById(R.id.tv_candidate_name);
			TextView tv_candidate_agency_name = (TextView) containers[j].findViewById(R.id.tv_candidate_agency_name);
			EditText et_candidate_vote = (EditText) containers[j].findViewById(R.id.et_candidate_votes);
			// Fixed rows tag their vote field "Y"; nomination rows use "N".
			et_candidate_vote.setTag("Y");

			CandidateItem candidateItem = arrayCandidate.get(i);
			cb_candidate.setTag(candidateItem.getID_NO());
			String account_no = candidateItem.getACCOUNT_NO();
			cb_candidate.setContentDescription(account_no);

			String candidate_type = candidateItem.getCANDIDATE_TYPE();
			tv_candidate_type_desc.setText(candidateItem.getCANDIDATE_TYPE_DESC());
			tv_candidate_type.setText("");
			tv_candidate_account_no.setText(account_no);
			tv_candidate_id.setText(candidateItem.getID_NO_MASK());
			tv_candidate_agency_name.setText(candidateItem.getAGENCY_NAME());
			tv_candidate_name.setText(candidateItem.getNAME());

			// Every keystroke in a vote field recomputes the used/remaining tally and the
			// select-all label.
			et_candidate_vote.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					mathWeightVotes();
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				public void afterTextChanged(Editable s) {

				}
			});

			// When restoring, the stored votes are shown and the checkbox is left unchecked; empty
			// or "0" votes show "0".
			if (isSubmitted || isLoaded) {
				if (candidateItem.getWEIGHTED_VOTES() != null && !candidateItem.getWEIGHTED_VOTES().equals("")
						&& !candidateItem.getWEIGHTED_VOTES().equals("0")) {
					cb_candidate.setChecked(false);
					et_candidate_vote.setText(candidateItem.getWEIGHTED_VOTES());
				} else {
					cb_candidate.setChecked(false);
					et_candidate_vote.setText("0");
				}
			}

			CandidateNominate nominate = new CandidateNominate();
			nominate.checkBox = cb_candidate;
			nominate.weightedVotesEdit = et_candidate_vote;
			nominate.candidateItem = candidateItem;

			if (candidate_type.equals("D"))
				Array_Chairman.add(nominate);
			else if (candidate_type.equals("I"))
				Array_Independent.add(nominate);

			rootLayout.addView(containers[j]);
			j++;
		}
	}

	/**
	 * Builds count nomination rows of the given type ("D" or "I") with editable account, ID, name
	 * and agency fields, an identity picker and a vote field. Rows are prefilled from the parsed
	 * director list only for unsaved fixed data. A count of zero or less adds no rows.
	 */
	protected void addNominateCandidateViews(LinearLayout rootLayout, int count, String type) {
		int j = 0;
		for (int i = 0; i < count; i++) {
			final LinearLayout[] containers = new LinearLayout[count];
			containers[j] = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_candidate_view_n,
					null);
			ImageView ivDivider = (ImageView) containers[j].findViewById(R.id.imageView6);
			ivDivider.setAlpha(0.5f);

			final CheckBox cb_candidate = (CheckBox) containers[j].findViewById(R.id.cb_candidate);
			cb_candidate.setChecked(false);
			cb_candidate.setOnClickListener(cbListener);
			
			final TextView tv_candidate_type_desc = (TextView) containers[j].findViewById(R.id.tv_candidate_type_desc);
			final TextView tv_identity_type = (TextView) containers[j].findViewById(R.id.tv_identity_type);

			final LinearLayout layout_identity_type = (LinearLayout) containers[j]
					.findViewById(R.id.layout_identity_type);

			final EditText et_candidate_account_no = (EditText) containers[j]
					.findViewById(R.id.et_candidate_account_no);
			final EditText et_candidate_id = (EditText) containers[j].findViewById(R.id.et_candidate_id);
			final EditText et_candidate_name = (EditText) containers[j].findViewById(R.id.et_candidate_name);
			final EditText et_candidate_agency_name = (EditText) containers[j]
					.findViewById(R.id.et_candidate_agency_name);
			EditText et_candidate_vote = (EditText) containers[j].findViewById(R.id.et_candidate_votes);

			// When the name field loses focus, its text is passed through FullForm.getFullFormWord
			// and written back 300 ms later; the text captured at focus loss is used, so anything
			// typed within that delay is replaced.
			et_candidate_name.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						final String s = et_candidate_name.getText().toString();

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								et_candidate_name.setText(FullForm.getFullFormWord(s));
							}
						}, 300L);
					}
				}

			});

			et_candidate_agency_name.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						final String s = et_candidate_agency_name.getText().toString();

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								et_candidate_agency_name.setText(FullForm.getFullFormWord(s));
							}
						}, 300L);
					}
				}

			});

			et_candidate_vote.setTag("N");
			et_candidate_vote.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					mathWeightVotes();
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});

			if (type.equals("D")) {
				tv_candidate_type_desc.setText("董事");
				tv_candidate_type_desc.setTag("D");
			} else if (type.equals("I")) {
				tv_candidate_type_desc.setText("獨立董事");
				tv_candidate_type_desc.setTag("I");
			}

			tv_identity_type.setTag("N");
			// The picker lists six identity options; choosing one clears and re-enables the
			// account and ID fields and passes the chosen index, counted from zero in the list
			// order, to setIdentityView.
			layout_identity_type.setOnClickListener(new OnClickListener() {
				final String[] s = { "自然人", "法人", "法人代表人", "外國自然人", "外國法人", "外國法人代表人" };

				@Override
				public void onClick(View v) {
					currentDialog = DialogUtility.showMenuAlertDialog(activity5, s, null, true, new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View view, int which, long arg3) {
							tv_identity_type.setText(s[which]);
							
							et_candidate_account_no.setEnabled(true);
							et_candidate_account_no.setText("");
							et_candidate_id.setEnabled(true);
							et_candidate_id.setText("");
							
							setIdentityView(which, "", tv_identity_type, et_candidate_id, et_candidate_agency_name);
							currentDialog.dismiss();
						}
					});

					currentDialog.show();
				}
			});

			// Any text in the account field disables the ID field, and emptying it enables the ID
			// field again; the ID watcher below does the same in reverse, so a nominee is normally
			// entered by only one of the two.
			et_candidate_account_no.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() > 0) {					
						et_candidate_id.setEnabled(false);
					} else {
						et_candidate_id.setEnabled(true);						
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});

			et_candidate_id.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					final String text = et_candidate_id.getText().toString();
					
					// upper-case a single lower-case first letter after a short delay
					if(text.length() == 1 && (text.charAt(0)>='a' && text.charAt(0)<='z')) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {						
									String cur = et_candidate_id.getText().toString();
									// Checks again after the delay, so a letter removed or already
									// capitalised in the meantime is left alone; the cursor is
									// then moved to the end.
									if (cur.length() > 0 && cur.charAt(0) >= 'a' && cur.charAt(0) <= 'z') {
										et_candidate_id.setText(cur.substring(0, 1).toUpperCase() + cur.substring(1));
										et_candidate_id.setSelection(et_candidate_id.getText().length());
									}
							}
						}, 300L);
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {					
						et_candidate_account_no.setEnabled(false);					
					} else {
						et_candidate_account_no.setEnabled(true);						
					}
				}
			});

			// Row i is prefilled from the i-th parsed director item while one exists; rows past
			// the end of that list stay blank.
			if (isLoaded && !isSubmitted) {

				if (arrayDirectorChairman.size() > 0 && arrayDirectorChairman.size() >= i + 1) {
					CandidateItem item = arrayDirectorChairman.get(i);

					cb_candidate.setChecked(false);
					tv_candidate_type_desc.setText(item.getCANDIDATE_TYPE_DESC());
					tv_candidate_type_desc.setTag(item.getCANDIDATE_TYPE());
					tv_identity_type.setTag(item.getIDENTITY_TYPE());
					tv_identity_type.setText(item.getIDENTITY_TYPE_DESC());
					et_candidate_name.setText(item.getNAME());
					et_candidate_agency_name.setText(item.getAGENCY_NAME());
					et_candidate_id.setText(item.getID_NO());
					et_candidate_vote.setText(item.getWEIGHTED_VOTES());
					et_candidate_account_no.setText(item.getACCOUNT_NO());
					
					if (et_candidate_agency_name.getText() != null && !et_candidate_agency_name.getText().toString().equals("")) {
						et_candidate_agency_name.setEnabled(true);
					}
				}
			} else {

				if (et_candidate_agency_name.getText() != null && !et_candidate_agency_name.getText().toString().equals("")) {
					et_candidate_agency_name.setEnabled(true);
				}
			}

			// Nomination holders get all edit fields, but no candidateItem is assigned;
			// replyDataChairman and replyDataIndependent skip holders whose candidateItem is null.
			CandidateNominate nominate = new CandidateNominate();
			nominate.candidateTypeView = tv_candidate_type_desc;
			nominate.identityTypeView = tv_identity_type;
			nominate.accountNoEdit = et_candidate_account_no;
			nominate.idNoEdit = et_candidate_id;
			nominate.nameEdit = et_candidate_name;
			nominate.agencyNameEdit = et_candidate_agency_name;
			nominate.checkBox = cb_candidate;
			nominate.weightedVotesEdit = et_candidate_vote;
			et_candidate_id.setTag("N");

			if (type.equals("D")) {
				Array_Chairman.add(nominate);
			} else if (type.equals("I")) {
				Array_Independent.add(nominate);
			}

			rootLayout.addView(containers[j]);
			j++;
		}
	}

	/**
	 * Shared by every row checkbox; a click only updates the select-all state and label, not any
	 * vote.
	 */
	private OnClickListener cbListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mathCheckBox();
		}
	};

	/**
	 * Rebuilds the account and ID nominee lists, collects each group's votes in mode order, and
	 * stores the collected items and their JSON array in voteItemUtility. It returns the sum of
	 * both groups. In "N" mode only director nomination rows exist, so the independent sum is "0".
	 */
	private String saveVoteData() {

		JSONArray arrayDirectorVote = new JSONArray();
		String voteChairman = "0";
		String voteIndependent = "0";
		ArrayList<CandidateItem> arrayCandidateItem = new ArrayList<CandidateItem>();
		arrayCandidateACCOUNT = new ArrayList<CandidateItem>();
		arrayCandidateID = new ArrayList<CandidateItem>();

		if (fn_Code.equals("S")) {

			if (isChairmanFirst) {
				voteChairman = addVoteData(arrayDirectorVote, arrayCandidateItem, Array_Chairman);
				voteIndependent = addVoteData(arrayDirectorVote, arrayCandidateItem, Array_Independent);
			} else {
				voteIndependent = addVoteData(arrayDirectorVote, arrayCandidateItem, Array_Independent);
				voteChairman = addVoteData(arrayDirectorVote, arrayCandidateItem, Array_Chairman);
			}

		} else if (fn_Code.equals("N")) {

			voteChairman = addVoteDataNominate(arrayDirectorVote, arrayCandidateItem, Array_Chairman);
			voteIndependent = addVoteDataNominate(arrayDirectorVote, arrayCandidateItem, Array_Independent);

		} else if (fn_Code.equals("P")) {

			voteIndependent = addVoteData(arrayDirectorVote, arrayCandidateItem, Array_Independent);
			voteChairman = addVoteDataNominate(arrayDirectorVote, arrayCandidateItem, Array_Chairman);

		}

		voteItemUtility.setArrayCandidateItemDirector(arrayCandidateItem);
		voteItemUtility.setJSONArrayDirectorVote(arrayDirectorVote);

		return MathUtility.add(voteChairman, voteIndependent);
	}

	/**
	 * Every fixed row is saved, zero votes included. An empty vote field is rewritten to "0" in
	 * the view, which also fires its text watcher. Each item's WEIGHTED_VOTES is updated in place,
	 * and the group total is returned; for example, fields "2000", "" and "1500" give "3500".
	 */
	private String addVoteData(JSONArray arrayDirectorVote, ArrayList<CandidateItem> arrayCandidateItem,
			ArrayList<CandidateNominate> ArrayList) {
		String vote = "0";

		for (int i = 0; i < ArrayList.size(); i++) {
			String votes;
			EditText eT_votes = ArrayList.get(i).weightedVotesEdit;
			if (eT_votes.getText() != null && !eT_votes.getText().toString().equals("")) {
				votes = eT_votes.getText().toString();
			} else {
				eT_votes.setText("0");
				votes = "0";
			}

			CandidateItem candidateItem = ArrayList.get(i).candidateItem;
			putVoteData(arrayDirectorVote, candidateItem, votes);
			candidateItem.setWEIGHTED_VOTES(votes);
			arrayCandidateItem.add(candidateItem);
			vote = MathUtility.add(vote, votes);
		}
		return vote;
	}

	/**
	 * Saves only nomination rows whose votes are neither empty nor "0", each into a new
	 * CandidateItem built from the row's fields. A saved nominee joins the account list when an
	 * account number was typed, otherwise the ID list when an ID was typed, and neither list when
	 * both are empty.
	 */
	private String addVoteDataNominate(JSONArray arrayDirectorVote, ArrayList<CandidateItem> arrayCandidateItem,
			ArrayList<CandidateNominate> arrayList) {
		String vote = "0";

		for (int i = 0; i < arrayList.size(); i++) {

			EditText eT_votes = arrayList.get(i).weightedVotesEdit;
			EditText et_candidate_account_no = arrayList.get(i).accountNoEdit;
			EditText eT_candidate_id = arrayList.get(i).idNoEdit;
			if (eT_votes.getText() != null && !eT_votes.getText().toString().equals("")
					&& !eT_votes.getText().toString().equals("0")) {

				CandidateItem candidateItem = new CandidateItem();
				saveCandidateItem(arrayList.get(i), candidateItem);
				putCandidateItemeToJSONArray(arrayDirectorVote, candidateItem);
				arrayCandidateItem.add(candidateItem);
				// The sum uses the field text with "0" as the fallback, the same value the check
				// above found non-empty.
				vote = MathUtility.add(vote, getViewText(arrayList.get(i).weightedVotesEdit, "0"));

				if (et_candidate_account_no.getText() != null
						&& !et_candidate_account_no.getText().toString().equals("")) {
					arrayCandidateACCOUNT.add(candidateItem);
				} else if (eT_candidate_id.getText() != null && !eT_candidate_id.getText().toString().equals("")) {
					arrayCandidateID.add(candidateItem);
				}

			}
		}
		return vote;
	}

	/**
	 * Adds one JSON object with eight keys per candidate; the votes come from the argument, the
	 * text just read from the row. A JSONException only prints, and the partly filled object is
	 * still appended.
	 */
	private void putVoteData(JSONArray arrayDirectorVote, CandidateItem candidateItem, String votes) {
		JSONObject jsonObjectVote = new JSONObject();
		try {
			jsonObjectVote.put("ID_NO", candidateItem.getID_NO());
			jsonObjectVote.put("ACCOUNT_NO", candidateItem.getACCOUNT_NO());
			jsonObjectVote.put("NAME", candidateItem.getNAME());
			jsonObjectVote.put("CANDIDATE_TYPE", candidateItem.getCANDIDATE_TYPE());
			jsonObjectVote.put("IDENTITY_TYPE", candidateItem.getIDENTITY_TYPE());
			jsonObjectVote.put("AGENCY_NAME", candidateItem.getAGENCY_NAME());
			jsonObjectVote.put("WEIGHTED_VOTES", votes);
			jsonObjectVote.put("ID_NO_SEQ", candidateItem.getID_NO_SEQ());
		} catch (JSONException e) {
			e.printStackTrace();
		}


		arrayDirectorVote.put(jsonObjectVote);
	}

	/**
	 * Checks or unchecks every row according to isAllChoich, then flips the flag and the button
	 * label; vote fields are left unchanged.
	 */
	private void setAllVoteCheckBocState() {

		for (int i = 0; i < Array_Chairman.size(); i++) {
			CheckBox checkBox = Array_Chairman.get(i).checkBox;
			if (isAllChoich)
				checkBox.setChecked(true);
			else
				checkBox.setChecked(false);
		}

		for (int i = 0; i < Array_Independent.size(); i++) {
			CheckBox checkBox = Array_Independent.get(i).checkBox;
			if (isAllChoich)
				checkBox.setChecked(true);
			else
				checkBox.setChecked(false);
		}

		Button btnChoice = (Button) rootView.findViewById(R.id.btn_choice);

		if (isAllChoich) {
			isAllChoich = false;
			btnChoice.setText(getResources().getText(R.string.vote_all_cancel));
		} else {
			isAllChoich = true;
			btnChoice.setText(getResources().getText(R.string.vote_all_choice));
		}
	}

	/**
	 * Counts checked rows across both groups; when every row is checked, the button offers "cancel
	 * all", otherwise "choose all". With no rows at all, 0 >= 0 also selects "cancel all".
	 */
	private void mathCheckBox() {
		int count_chairman = 0;
		for (int i = 0; i < Array_Chairman.size(); i++) {
			CheckBox checkBox = Array_Chairman.get(i).checkBox;
			if (checkBox.isChecked()) {
				count_chairman++;
			}
		}

		int count_independent = 0;
		for (int i = 0; i < Array_Independent.size(); i++) {
			CheckBox checkBox = Array_Independent.get(i).checkBox;
			if (checkBox.isChecked()) {
				count_independent++;
			}
		}

		Button btnChoice = (Button) rootView.findViewById(R.id.btn_choice);

		if ((count_chairman + count_independent) >= Array_Chairman.size() + Array_Independent.size()) {
			isAllChoich = false;
			btnChoice.setText(getResources().getText(R.string.vote_all_cancel));
		} else {
			isAllChoich = true;
			btnChoice.setText(getResources().getText(R.string.vote_all_choice));
		}
	}

	// the first "avg" checked candidates each get one extra vote from the remainder
	private void setWeightVotesAdd(String votes, int avg) {

		int avg_count = 0;

		// Both branches walk the groups in display order, so the extra votes land on the first
		// checked rows on screen. For example, a pool of 5000 over 3 checked rows gives a quotient
		// of 1666 and a remainder of 2, so the first two checked rows get 1667 and the third 1666,
		// summing to 5000. Unchecked rows are set to "0".
		if (isChairmanFirst) {
			for (int i = 0; i < Array_Chairman.size(); i++) {
				CheckBox checkBox = Array_Chairman.get(i).checkBox;
				if (checkBox.isChecked()) {
					String vote_per = votes;
					if (avg_count < avg) {
						vote_per = MathUtility.add(votes, "1");
						avg_count++;
					}
					Array_Chairman.get(i).weightedVotesEdit.setText(vote_per);
				} else
					Array_Chairman.get(i).weightedVotesEdit.setText("0");
			}

			for (int i = 0; i < Array_Independent.size(); i++) {
				CheckBox checkBox = Array_Independent.get(i).checkBox;
				if (checkBox.isChecked()) {
					String vote_per = votes;
					if (avg_count < avg) {
						vote_per = MathUtility.add(votes, "1");
						avg_count++;
					}
					Array_Independent.get(i).weightedVotesEdit.setText(vote_per);
				} else
					Array_Independent.get(i).weightedVotesEdit.setText("0");
			}
		} else {
			for (int i = 0; i < Array_Independent.size(); i++) {
				CheckBox checkBox = Array_Independent.get(i).checkBox;
				if (checkBox.isChecked()) {
					String vote_per = votes;
					if (avg_count < avg) {
						vote_per = MathUtility.add(votes, "1");
						avg_count++;
					}
					Array_Independent.get(i).weightedVotesEdit.setText(vote_per);
				} else
					Array_Independent.get(i).weightedVotesEdit.setText("0");
			}

			for (int i = 0; i < Array_Chairman.size(); i++) {
				CheckBox checkBox = Array_Chairman.get(i).checkBox;
				if (checkBox.isChecked()) {
					String vote_per = votes;
					if (avg_count < avg) {
						vote_per = MathUtility.add(votes, "1");
						avg_count++;
					}
					Array_Chairman.get(i).weightedVotesEdit.setText(vote_per);
				} else
					Array_Chairman.get(i).weightedVotesEdit.setText("0");
			}
		}

		// Each setText above already fires mathWeightVotes; this final call sets the display to
		// the whole pool used and none left.
		setWeightVotes(weightVotes, "0");
	}

	/**
	 * Gives every checked row the same amount and every unchecked row "0", then shows the whole
	 * pool as used. It is only called when the division left no remainder.
	 */
	private void setWeightVotes(String votes) {

		for (int i = 0; i < Array_Chairman.size(); i++) {
			CheckBox checkBox = Array_Chairman.get(i).checkBox;
			if (checkBox.isChecked()) {
				Array_Chairman.get(i).weightedVotesEdit.setText(votes);
			} else
				Array_Chairman.get(i).weightedVotesEdit.setText("0");
		}

		for (int i = 0; i < Array_Independent.size(); i++) {
			CheckBox checkBox = Array_Independent.get(i).checkBox;
			if (checkBox.isChecked()) {
				Array_Independent.get(i).weightedVotesEdit.setText(votes);
			} else
				Array_Independent.get(i).weightedVotesEdit.setText("0");
		}

		setWeightVotes(weightVotes, "0");
	}

	/**
	 * Shows the used and remaining amounts. The remaining label is blue by default and red when
	 * the remaining text parses as negative; text that fails to parse keeps it blue.
	 */
	private void setWeightVotes(String votes1, String votes2) {

		tv_weight_votes_done.setText(WeightFormat.getNewFormat(votes1));
		tv_weight_votes_not.setText(WeightFormat.getNewFormat(votes2));

		tv_weight_votes_not.setTextColor(0xff0791d0);

		try {
			if (Long.parseLong(votes2) < 0 || votes2.contains("-"))
				tv_weight_votes_not.setTextColor(0xffff0000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts from the pool and subtracts each non-empty, non-zero vote field: with a pool of 5000
	 * and fields of 2000 and 1500, used is 3500 and left is 1500, while a single 6000 leaves
	 * -1000, shown in red. Inside the loops, the local EditText named weightVotes hides the pool
	 * field, and cur_votes holds the pool.
	 */
	private void mathWeightVotes() {

		String cur_votes = weightVotes;
		String use_votes = "0";
		int count_chairman = 0;
		int count_independent = 0;

		for (int i = 0; i < Array_Chairman.size(); i++) {
			EditText weightVotes = Array_Chairman.get(i).weightedVotesEdit;
			if (weightVotes.getText() != null && !weightVotes.getText().toString().equals("")
					&& !weightVotes.getText().toString().equals("0")) {
				count_chairman++;
				String curVotes = Array_Chairman.get(i).weightedVotesEdit.getText().toString();
				if (!curVotes.equals("") && !curVotes.equals("0")) {
					use_votes = MathUtility.add(use_votes, curVotes);
					cur_votes = MathUtility.sub(cur_votes, curVotes);
				}
			}
		}
		for (int i = 0; i < Array_Independent.size(); i++) {
			EditText weightVotes = Array_Independent.get(i).weightedVotesEdit;
			if (weightVotes.getText() != null && !weightVotes.getText().toString().equals("")
					&& !weightVotes.getText().toString().equals("0")) {
				count_independent++;
				String curVotes = Array_Independent.get(i).weightedVotesEdit.getText().toString();
				if (!curVotes.equals("") && !curVotes.equals("0")) {
					use_votes = MathUtility.add(use_votes, curVotes);
					cur_votes = MathUtility.sub(cur_votes, curVotes);
				}
			}
		}

		setWeightVotes(use_votes, cur_votes);

		// The select-all button follows the checkboxes, the same as in mathCheckBox.
		mathCheckBox();

	}

	/**
	 * The next page is the supervisor section if one exists, else other matters, else
	 * confirmation. The current fragment is replaced and put on the back stack, so Back returns
	 * here and rebuilds this view.
	 */
	private void goVoteSupervisor() {

		if (voteItemUtility.getJSONObjectSupervisor() != null) {
			ElecVoteMainDetailVoteSupervisor director = new ElecVoteMainDetailVoteSupervisor();
			getFragmentManager().beginTransaction().replace(getId(), director, "VoteMainDetailVoteSupervisor")
					.addToBackStack(null).commit();
		} else if (voteItemUtility.getJSONOther() != null) {
			ElecVoteMainDetailVoteOther director = new ElecVoteMainDetailVoteOther();
			getFragmentManager().beginTransaction().replace(getId(), director, "VoteMainDetailVoteOther")
					.addToBackStack(null).commit();
		} else {
			ElecVoteMainDetailConfirm director = new ElecVoteMainDetailConfirm();
			getFragmentManager().beginTransaction().replace(getId(), director, "VoteMainDetailConfirm").addToBackStack(null)
					.commit();
		}
	}

	/**
	 * Restored votes are applied here, after onCreateView has built the rows; clearing isSubmitted
	 * first means later resumes do not overwrite the user's edits with the saved values again.
	 */
	public void onResume() {
		super.onResume();

		if (isSubmitted) {
			isSubmitted = false;
			replyData();
		}
	}

	/**
	 * Copies saved choices back into the rows for the current mode: fixed rows by field matching,
	 * nomination rows by position.
	 */
	private void replyData() {
		if (fn_Code.equals("S")) {
			replyDataChairman();
			replyDataIndependent();
		} else if (fn_Code.equals("N")) {
			replyDataChairmanNominate();
		} else if (fn_Code.equals("P")) {
			replyDataIndependent();
			replyDataChairmanNominate();
		}
	}

	/**
	 * Splits the stored director items by type with the same first-entry ordering rule as
	 * parseCandidateArray. It runs only when isSubmitted is true, which checkSave sets only for a
	 * non-null, non-empty list.
	 */
	private void replyDataItem() {
		ArrayList<CandidateItem> arrayCandidateItem = voteItemUtility.getArrayCandidateItemDirector();

		arrayDirectorChairman = new ArrayList<>();
		arrayDirectorIndependent = new ArrayList<>();

		for (int i = 0; i < arrayCandidateItem.size(); i++) {
			if (arrayCandidateItem.get(i).getCANDIDATE_TYPE().equals("I")) {
				if (i == 0) {
					isChairmanFirst = false;
				}
				arrayDirectorIndependent.add(arrayCandidateItem.get(i));
			} else {
				arrayDirectorChairman.add(arrayCandidateItem.get(i));
			}
		}
	}

	/**
	 * First resets every nomination row to its defaults (director type, identity tag "N", empty
	 * fields, agency disabled, votes empty, unchecked), then gives row i the values of stored item
	 * i. Stored items with empty or "0" votes leave their row blank. The stored list must not be
	 * longer than Array_Chairman, since row i is taken directly by index.
	 */
	private void replyDataChairmanNominate() {

		for (int i = 0; i < Array_Chairman.size(); i++) {
			Array_Chairman.get(i).accountNoEdit.setText("");
			Array_Chairman.get(i).nameEdit.setText("");
			Array_Chairman.get(i).idNoEdit.setText("");
			Array_Chairman.get(i).idNoEdit.setTag("N");
			Array_Chairman.get(i).candidateTypeView.setText("董事");
			Array_Chairman.get(i).candidateTypeView.setTag("D");
			Array_Chairman.get(i).identityTypeView.setText("自然人");
			Array_Chairman.get(i).identityTypeView.setTag("N");
			Array_Chairman.get(i).agencyNameEdit.setText("");
			Array_Chairman.get(i).agencyNameEdit.setEnabled(false);

			Array_Chairman.get(i).weightedVotesEdit.setText("");
			Array_Chairman.get(i).checkBox.setChecked(false);
		}

		for (int i = 0; i < arrayDirectorChairman.size(); i++) {
			String votes = arrayDirectorChairman.get(i).getWEIGHTED_VOTES();
			if (votes.equals("") || votes.equals("0")) {

			} else {
				Array_Chairman.get(i).accountNoEdit
						.setText(arrayDirectorChairman.get(i).getACCOUNT_NO());
				Array_Chairman.get(i).nameEdit.setText(arrayDirectorChairman.get(i).getNAME());
				Array_Chairman.get(i).idNoEdit.setText(arrayDirectorChairman.get(i).getID_NO());
				Array_Chairman.get(i).candidateTypeView
						.setText(arrayDirectorChairman.get(i).getCANDIDATE_TYPE_DESC());
				Array_Chairman.get(i).candidateTypeView
						.setTag(arrayDirectorChairman.get(i).getCANDIDATE_TYPE());
				Array_Chairman.get(i).identityTypeView
						.setText(arrayDirectorChairman.get(i).getIDENTITY_TYPE_DESC());
				Array_Chairman.get(i).identityTypeView
						.setTag(arrayDirectorChairman.get(i).getIDENTITY_TYPE());
				Array_Chairman.get(i).agencyNameEdit
						.setText(arrayDirectorChairman.get(i).getAGENCY_NAME());
				// The agency field is re-enabled only when the stored agency name is non-empty;
				// otherwise it stays disabled from the reset above.
				if (arrayDirectorChairman.get(i).getAGENCY_NAME() != null
						&& !arrayDirectorChairman.get(i).getAGENCY_NAME().equals("")) {
					Array_Chairman.get(i).agencyNameEdit.setEnabled(true);
				}

				Array_Chairman.get(i).weightedVotesEdit.setText(votes);
				Array_Chairman.get(i).checkBox.setChecked(false);
			}
		}
	}

	/**
	 * Sets every fixed director row to "0" and unchecked, then copies the votes of any stored item
	 * whose account, ID, name and agency all match. Stored items with empty or "0" votes are
	 * skipped, so such rows keep "0". The row's four fields must be non-null, since equals is
	 * called on them.
	 */
	private void replyDataChairman() {

		for (int i = 0; i < Array_Chairman.size(); i++) {

			if (Array_Chairman.get(i).candidateItem == null)
				continue;

			String accountNo = Array_Chairman.get(i).candidateItem.getACCOUNT_NO();
			String id_no = Array_Chairman.get(i).candidateItem.getID_NO();
			String name = Array_Chairman.get(i).candidateItem.getNAME();
			String agencyName = Array_Chairman.get(i).candidateItem.getAGENCY_NAME();

			final EditText eT = Array_Chairman.get(i).weightedVotesEdit;
			eT.setText("0");
			CheckBox cb = Array_Chairman.get(i).checkBox;
			cb.setChecked(false);

			for (int j = 0; j < arrayDirectorChairman.size(); j++) {
				if (accountNo.equals(arrayDirectorChairman.get(j).getACCOUNT_NO())
						&& id_no.equals(arrayDirectorChairman.get(j).getID_NO())
						&& name.equals(arrayDirectorChairman.get(j).getNAME())
						&& agencyName.equals(arrayDirectorChairman.get(j).getAGENCY_NAME())) {
					String votes = arrayDirectorChairman.get(j).getWEIGHTED_VOTES();
					if (votes.equals("") || votes.equals("0"))
						continue;
					cb.setChecked(false);
					eT.setText(votes);
				}
			}
		}
	}

	/**
	 * Same restore as replyDataChairman, applied to the independent rows and the stored
	 * independent items.
	 */
	private void replyDataIndependent() {

		for (int i = 0; i < Array_Independent.size(); i++) {

			if (Array_Independent.get(i).candidateItem == null)
				continue;

			String accountNo = Array_Independent.get(i).candidateItem.getACCOUNT_NO();
			String id_no = Array_Independent.get(i).candidateItem.getID_NO();
			String name = Array_Independent.get(i).candidateItem.getNAME();
			String agencyName = Array_Independent.get(i).candidateItem.getAGENCY_NAME();

			final EditText eT = Array_Independent.get(i).weightedVotesEdit;
			eT.setText("0");
			CheckBox cb = Array_Independent.get(i).checkBox;
			cb.setChecked(false);

			for (int j = 0; j < arrayDirectorIndependent.size(); j++) {
				if (accountNo.equals(arrayDirectorIndependent.get(j).getACCOUNT_NO())
						&& id_no.equals(arrayDirectorIndependent.get(j).getID_NO())
						&& name.equals(arrayDirectorIndependent.get(j).getNAME())
						&& agencyName.equals(arrayDirectorIndependent.get(j).getAGENCY_NAME())) {

					String votes = arrayDirectorIndependent.get(j).getWEIGHTED_VOTES();
					if (votes.equals("") || votes.equals("0"))
						continue;
					cb.setChecked(false);
					eT.setText(votes);
				}
			}
		}
	}

	/**
	 * Zeroes every vote field and unchecks every row, then shows nothing used and the whole pool
	 * remaining.
	 */
	private void doForfeit() {

		for (int i = 0; i < Array_Chairman.size(); i++) {
			EditText editTex = Array_Chairman.get(i).weightedVotesEdit;
			editTex.setText("0");
		}
		for (int i = 0; i < Array_Independent.size(); i++) {
			EditText editTex = Array_Independent.get(i).weightedVotesEdit;
			editTex.setText("0");
		}

		for (int i = 0; i < Array_Chairman.size(); i++) {
			Array_Chairman.get(i).checkBox.setChecked(false);
		}
		for (int i = 0; i < Array_Independent.size(); i++) {
			Array_Independent.get(i).checkBox.setChecked(false);
		}

		setWeightVotes("0", weightVotes);
	}

	/**
	 * Splits the pool evenly across checked rows, but only when the checked counts are within the
	 * seat limits and at least one row is checked. When the division leaves a remainder, an alert
	 * naming the remainder is shown, and setWeightVotesAdd gives that many rows one extra vote.
	 */
	private void doChoichAvg() {

		boolean isOkReturn = checkChoichLimit(true);
		if (!isOkReturn)
			return;
		if (totalCheckCount <= 0)
			return;

		String avg_num = "0";
		String avg_last = "0";
		try {
			String[] result = MathUtility.divRemainder(weightVotes, String.valueOf(totalCheckCount));
			avg_num = result[0];
			avg_last = result[1];
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		if (avg_last.equals("0")) {
			setWeightVotes(avg_num);
		} else {
			String alert = ACCInfo.getMessage("ELECVOTE_CHOICH_AVG_TEXT");

			alert = alert.replace("{0}", avg_last);

			showAlert(alert);
			setWeightVotesAdd(avg_num, Integer.parseInt(avg_last));
		}
	}

	/**
	 * Counts choices per group, by checked boxes when isChoice is true or by non-zero vote fields
	 * when false, and shows the first limit that fails. For 7 seats with 3 independents, more than
	 * 7 choices in total fail first, then more than 4 directors, then more than 3 independents.
	 * totalCheckCount changes only when all three pass.
	 */
	private boolean checkChoichLimit(boolean isChoice) {
		boolean isOkReturn = true;
		int count_chairman = 0;
		int count_independent = 0;

		if (isChoice) {
			for (int i = 0; i < Array_Chairman.size(); i++) {
				CheckBox cBox = Array_Chairman.get(i).checkBox;
				if (cBox.isChecked()) {
					count_chairman++;
				}
			}
			for (int i = 0; i < Array_Independent.size(); i++) {
				CheckBox cBox = Array_Independent.get(i).checkBox;
				if (cBox.isChecked()) {
					count_independent++;
				}
			}
		} else {
			for (int i = 0; i < Array_Chairman.size(); i++) {
				EditText weightVotes = Array_Chairman.get(i).weightedVotesEdit;
				if (weightVotes.getText() != null && !weightVotes.getText().toString().equals("")
						&& !weightVotes.getText().toString().equals("0")) {
					count_chairman++;
				}
			}
			for (int i = 0; i < Array_Independent.size(); i++) {
				EditText weightVotes = Array_Independent.get(i).weightedVotesEdit;
				if (weightVotes.getText() != null && !weightVotes.getText().toString().equals("")
						&& !weightVotes.getText().toString().equals("0")) {
					count_independent++;
				}
			}
		}

		if (count_chairman + count_independent > countChairman) {
			String alert = ACCInfo.getMessage("ELECVOTE_VOTE_LIMIT_DIRECTOR_TEXT");
			alert = alert.replace("{0}", String.valueOf(countChairman));
			showAlert(alert);
			isOkReturn = false;
		} else if (count_chairman > countChairman - countIndependent) {
			String alert = ACCInfo.getMessage("ELECVOTE_VOTE_LIMIT_CHAIRMAN_TEXT");
			alert = alert.replace("{0}", String.valueOf(countChairman - countIndependent));
			showAlert(alert);
			isOkReturn = false;
		} else if (count_independent > countIndependent) {
			String alert = ACCInfo.getMessage("ELECVOTE_VOTE_LIMIT_INDEPENDENT_TEXT");
			alert = alert.replace("{0}", String.valueOf(countIndependent));
			showAlert(alert);
			isOkReturn = false;
		} else {
			totalCheckCount = count_chairman + count_independent;
		}

		return isOkReturn;
	}

	/**
	 * Compares the vote sum with the pool; both must be integer strings for Long.parseLong. Over
	 * the pool shows a one-button dialog and returns false; for example, 5200 against 5000. Under
	 * the pool, for example 4000 against 5000, a dialog shows 1000 left and offers to go on, its
	 * next button sending TDCC008 itself, so this method still returns false and the caller does
	 * not send it twice. An exact match returns true.
	 */
	private boolean checkWeightVotesLimit(String votes) {

		String alert;
		if (Long.parseLong(votes) > Long.parseLong(weightVotes)) {
			alert = ACCInfo.getMessage("ELECVOTE_VOTE_WEIGHTS_LIMIT_DIRECTOR_TEXT");
			alert = alert.replace("{0}", WeightFormat.getNewFormat(votes));
			alert = alert.replace("{1}", WeightFormat.getNewFormat(weightVotes));
			
			DialogUtility.showOneButtonAlertDialog(activity5, android.R.drawable.ic_dialog_alert, "提示", alert, "修改投票", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();					
				}
			}, false).show();
			
			return false;						
		} else if (Long.parseLong(votes) < Long.parseLong(weightVotes)) {
			String leftVotes = MathUtility.sub(weightVotes, votes);
			alert = ACCInfo.getMessage("ELECVOTE_VOTE_WEIGHTS_NOT_TEXT");
			alert = alert.replace("{0}", WeightFormat.getNewFormat(leftVotes));
		
			DialogUtility.showTwoButtonAlertDialog(activity5, "提示", alert, "下一步", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					sendTdcc008(arrayCandidateACCOUNT);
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
	 * Builds the seat sentence and colours the numbers. The sentence is the fixed prefix, the
	 * director seat count and the seat character, plus a bracketed independent part when that
	 * count is neither empty nor "0".
	 */
	private SpannableStringBuilder createCountStr(String str_chairman, String str_independent) {

		final StringBuilder totalStr = new StringBuilder();
		totalStr.append("本次應選董事");
		totalStr.append(str_chairman);
		totalStr.append("席");

		boolean hasIndependent = false;

		if (!str_independent.equals("") && !str_independent.equals("0")) {
			hasIndependent = true;
			totalStr.append("(");
			totalStr.append("含獨立董事");
			totalStr.append(str_independent);
			totalStr.append("席");
			totalStr.append(")");
		}

		String totalStrResult = totalStr.toString();
		SpannableStringBuilder SS = new SpannableStringBuilder(totalStrResult);
		// highlight starts right after the six-character prefix
		int firstIndex = 6;
		// For "7" seats, the first span runs from index 6 up to the first seat character at index
		// 7, covering "7"; a two-digit count such as "10" gives the span from 6 to 8.
		int lastIndex = totalStrResult.indexOf("席");

		int highLightColor = R.color.weight_votes_color;
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(highLightColor));
		SS.setSpan(fcs, firstIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		if (hasIndependent) {

			// The second span starts after the last occurrence of the two-character director word,
			// which ends the independent label, and stops at the last seat character, so only the
			// independent count is coloured.
			firstIndex = totalStrResult.lastIndexOf("董事") + "董事".length();
			lastIndex = totalStrResult.lastIndexOf("席");
			fcs = new ForegroundColorSpan(getResources().getColor(highLightColor));
			SS.setSpan(fcs, firstIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		}
		return SS;

	}
}
