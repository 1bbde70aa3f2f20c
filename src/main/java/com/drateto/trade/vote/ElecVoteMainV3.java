/*
 * Runs the main electronic-voting screen as a fragment: a securities search field, a vote-status
 * picker and a right-side drawer menu that opens help pages, a web view or a query fragment.
 * Searching builds a Bundle from the search text and the status letter from getVoteState, then
 * replaces this fragment with ElecVoteMainSelect. The selected status lives in the static
 * voteIndex, so it is shared by every instance and is read back into the picker hint each time
 * onCreateView runs. onCreateView inflates rootView before super.onCreateView, then binds the
 * action bar buttons and builds the drawer before it wires up the content view.
 */
package com.drateto.trade.vote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.connection.ConnectionRSListener;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.SimpleSideDrawer;
import com.drateto.widget.utility.DialogUtility;

public class ElecVoteMainV3 extends BaseElecVote implements ConnectionRSListener {
	View contentView;
	/**
	 * tv_vote_state is an EditText used only as a tap target; the chosen status is shown as its
	 * hint, never as its text.
	 */
	private EditText et_vote_search , tv_vote_state;
	private String[] voteMenu = { "未投票","已投票","已截止"};
	/**
	 * Static, so a choice made here still holds when the fragment is recreated; its values 0 to 2
	 * match the positions in voteMenu and the VOTE_ constants below.
	 */
	private static int voteIndex = 0;

	private static final int VOTE_NO = 0;
	private static final int VOTE_DONE = 1;
	private static final int VOTE_TIME_LIMIT = 2;
	protected AdapterRightMenu rightMenuAdapter;

	/**
	 * Holds the arguments read by ElecVoteMainSelect: SECURITIES is the raw search text and may be
	 * empty, and VOTE_STATUS is the single letter from getVoteState.
	 */
	private Bundle getVoteBundle() {
		Bundle bundle = new Bundle();

		bundle.putString("SECURITIES", et_vote_search.getText().toString());
		bundle.putString("VOTE_STATUS", getVoteState());

		return bundle;
	}

	/**
	 * In debug mode the host segment "stockvote" becomes "stockvote-t". When defaultDocType is
	 * "1", the first-data URL is used instead of the save-data URL. defaultDocType must not be
	 * null here; the only call site checks this first.
	 */
	private void goToSaveData() {
		String url = accInfo.getMessage("ELECVOTE_SAVE_DATA_URL_TEXT");
		if(debugMode)
			url = accInfo.getMessage("ELECVOTE_SAVE_DATA_URL_TEXT").replace("stockvote","stockvote-t");

		if(defaultDocType.equals("1")){
			url = accInfo.getMessage("ELECVOTE_FIRST_DATA_URL_TEXT");
			if(debugMode)
				url = accInfo.getMessage("ELECVOTE_FIRST_DATA_URL_TEXT").replace("stockvote","stockvote-t");
			}
		openBrowser2(url, "股東資料留存", false, requestDataMaker.getSessionID());
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW, so the page leaves this screen, unlike
	 * openBrowser2, which also passes the session ID.
	 */
	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity5.startActivity(intent);
	}

	/**
	 * Inflates the drawer layout into the side drawer and fills its list with seven fixed entries.
	 * The name, code and window arrays are matched by index.
	 */
	private void setRightSlidingMenuView() {
		View menuView = ((SimpleSideDrawer) menuFunction.getSimpleSideDrawer())
				.setRightBehindContentView(R.layout.sliding_menu_vote_main);
		if(debugMode) {
			TextView tv = menuView.findViewById(R.id.tv_vote_version);
			tv.setText(activity5.getResources().getString(R.string.elec_vote_ver) + "(" +
					activity5.getResources().getString(R.string.elec_vote_code_ver) + ")");
		}
		// The drawer width is the screen width minus the menu button width minus a small ratio
		// margin, so the menu button stays visible. For example, with a 1080 px screen, a 150 px
		// button and a margin of 10, the drawer is 920 px wide.
		menuView.getLayoutParams().width = (int) (UICalculator.getWidth(activity5) - actionBarView.findViewWithTag("BtnMenu")
				.getLayoutParams().width - UICalculator.getRatioWidth(activity5, 5));

		candidateListView = (ListView) menuView.findViewWithTag("ListView");
		candidateListView.setDivider(activity5.getApplication().getResources()
				.getDrawable(R.drawable.bg_sepa_hori));
		candidateListView.setOnItemClickListener(rightMenuItemClickListener);

		UICalculator.setAutoText((TextView) menuView.findViewWithTag("MenuText"), "功能選單",
				(int) (UICalculator.getWidth(activity5) - UICalculator.getRatioWidth(activity5, 40)),
				UICalculator.getRatioWidth(activity5, 20), SkinUtility.getColor(SkinKey.Z06));

		String[] name = { "投票作業", "股東資料留存","未兌換商品查詢","查詢操作紀錄","操作手冊", "常見問題", "投票教學"};
		String[] code = { "vote_work", "vote_save_data", "vote_points","vote_query", "vote_book", "vote_quest", "vote_edu"};
		String[] window = { "1", "1", "1", "1","1","1","1"};
		rightMenuAdapter = new AdapterRightMenu(name);
		rightMenuAdapter.setWindow(window);
		rightMenuAdapter.setCode(code);
		rightMenuAdapter.setMenuView(menuView);
		candidateListView.setAdapter(rightMenuAdapter);
	}

	/**
	 * Dispatches on the row's code rather than its label. Help and tutorial links open outside the
	 * app, the manual goes to browseDocument, the points and save-data pages open in openBrowser2
	 * with the session ID, and the query pushes ElecVoteQuery in place of this fragment.
	 */
	private AdapterView.OnItemClickListener rightMenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
			String[] code = rightMenuAdapter.getCode();
			switch (code[index]) {
			case "vote_edu":
				String url = accInfo.getMessage("ELECVOTE_EDU_URL_TEXT");
				openUrl(url);
				break;
			case "vote_quest":
				url = accInfo.getMessage("ELECVOTE_QUEST_URL_TEXT");
				if(debugMode)
					url = accInfo.getMessage("ELECVOTE_QUEST_URL_TEXT").replace("stockvote","stockvote-t");

				openUrl(url);
				break;
			case "vote_book":
				url = accInfo.getMessage("ELECVOTE_BOOK_URL_TEXT");
				if(debugMode)
					url = accInfo.getMessage("ELECVOTE_BOOK_URL_TEXT").replace("stockvote","stockvote-t");

				browseDocument(url, "操作手冊", true);
				break;
			case "vote_query":
				ElecVoteQuery mainSelectFragment = new ElecVoteQuery();
				// Added to the back stack without a name, so Back returns here. onBack's inclusive
				// pop of "ELEC_VOTE" also removes it.
				getFragmentManager().beginTransaction().replace(getId(), mainSelectFragment, "VoteQuery").addToBackStack(null).commit();
				break;
			case "vote_points":
				url = accInfo.getMessage("ELECVOTE_POINTS_URL_TEXT");
				if(debugMode)
					url = accInfo.getMessage("ELECVOTE_POINTS_URL_TEXT").replace("stockvote","stockvote-t");

				openBrowser2(url, "未兌換商品查詢", false, requestDataMaker.getSessionID());
				break;
			case "vote_save_data":
				url = accInfo.getMessage("ELECVOTE_SAVE_DATA_URL_TEXT");
				if(debugMode)
					url = accInfo.getMessage("ELECVOTE_SAVE_DATA_URL_TEXT").replace("stockvote","stockvote-t");

				openBrowser2(url, "股東資料留存", false, requestDataMaker.getSessionID());
				break;
			default:
				break;
			}
			if(!code[index].equals("vote_about"))
				((SimpleSideDrawer) menuFunction.getSimpleSideDrawer())
					.toggleRightDrawer();
		}
	};

	/**
	 * Backs the drawer list. getItem reads name while getView reads code by the same position, so
	 * the two arrays must be the same length, or a row past the shorter one throws.
	 */
	protected class AdapterRightMenu extends BaseAdapter {

		private String[] name;
		private String[] window;
		private String[] code;
		View menuView;

		public String[] getCode() {
			return code;
		}

		@Override
		public int getCount() {
			// In single-window new-one mode the count comes from code, otherwise from name; with
			// the arrays set above both give 7.
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {
				return (code != null) ? code.length : 0;
			} else {
				return (name != null) ? name.length : 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return name[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public String[] getWindow() {
			return window;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled convertView is given. Icon, label and row
			// size are set for every position.
			if (convertView == null) {
				convertView = activity5.getLayoutInflater().inflate(R.layout.elec_vote_menu_listitem, parent, false);
			}

				ImageView icon = (ImageView) convertView.findViewById(R.id.img_vote_menu);
				// An unknown code leaves the icon from whatever row this view showed before,
				// because recycled views are not cleared.
				switch (code[position]) {
					case "vote_work":
						icon.setImageResource(R.drawable.vote_main);
						break;
					case "vote_save_data":
						icon.setImageResource(R.drawable.vote_stockholder);
						break;
					case "vote_quest":
						icon.setImageResource(R.drawable.vote_about);
						break;
					case "vote_points":
						icon.setImageResource(R.drawable.vote_points);
						break;
					case "vote_query":
						icon.setImageResource(R.drawable.vote_history);
						break;
					case "vote_book":
						icon.setImageResource(R.drawable.vote_restrict);
						break;
					case "vote_edu":
						icon.setImageResource(R.drawable.vote_join);
						break;
					default:
						break;
				}
				TextView tv = (TextView) convertView.findViewById(R.id.tv_vote_menu);
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)tv.getLayoutParams();
				params.leftMargin=(int) UICalculator.getRatioWidth(activity5, 20);
				tv.setLayoutParams(params);
				// The text size is the raw ratio width in pixels.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity5, 20));
				tv.setText((String)getItem(position));
				// Row height is the ratio width for 48, replacing any height the layout gave.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity5, 48)));

			return convertView;
		}

		public void setCode(String[] code) {
			this.code = code;
		}

		public void setMenuView(View menuView) {
			this.menuView = menuView;
		}

		public void setName(String[] name) {
			this.name = name;
		}

		public void setWindow(String[] window) {
			this.window = window;
		}

		private AdapterRightMenu(String[] name) {
			this.name = name;
		}
	}

	@Override
	protected void bindBackButton() {
		Button backButton = (Button) actionBarView.findViewWithTag("BtnBack");
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doLogoutRequest();
					onBack();
				}
			});
		}


		Button menuButton = (Button) actionBarView.findViewWithTag("BtnMenu");
		if (menuButton != null) {
			menuButton.setVisibility(View.VISIBLE);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hides the keyboard from the search field so it does not stay over the opened
					// drawer.
					InputMethodManager imm = (InputMethodManager) activity5.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null && et_vote_search != null){
						imm.hideSoftInputFromWindow(et_vote_search.getWindowToken(),0);
					}
					if ( ((SimpleSideDrawer) menuFunction.getSimpleSideDrawer()).isRightSideOpened()) {
						((SimpleSideDrawer) menuFunction.getSimpleSideDrawer()).closeRightSide();
					} else {
						((SimpleSideDrawer) menuFunction.getSimpleSideDrawer()).openRightSide();
					}
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	protected void onBack() {
		if (((SimpleSideDrawer) menuFunction.getSimpleSideDrawer()).isRightSideOpened()) {
			((SimpleSideDrawer) menuFunction.getSimpleSideDrawer()).closeRightSide();
		}
		getFragmentManager().popBackStack("ELEC_VOTE", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Maps voteIndex to the status letter sent to the server. For example, 1 (VOTE_DONE) gives
	 * "V", 2 gives "E", and 0 or any other value gives "U".
	 */
	public String getVoteState() {
		String state = "U";
		if (voteIndex == VOTE_DONE) {
			state = "V";
		} else if (voteIndex == VOTE_TIME_LIMIT) {
			state = "E";
		}
		return state;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.elec_vote_main, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		bindBackButton();
		// This is the static ACCInfo.getMessage, not the accInfo field used elsewhere in this
		// class.
		setContentText(ACCInfo.getMessage("ELECVOTE_MENU_WORK_TEXT"));
		contentView = inflater.inflate(R.layout.elec_vote_main_v3, container, false);
		setRightSlidingMenuView();
		et_vote_search = (EditText) contentView.findViewById(R.id.et_vote_main_query);
		et_vote_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// The hardware Enter key fires once for its down and once for its up event. Only
				// the down event, or a null event from an IME action button, opens the result
				// screen, so the fragment is not pushed twice.
				if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN)
					return false;
				Bundle bundle = getVoteBundle();
					ElecVoteMainSelect mainSelectFragment = new ElecVoteMainSelect();
					mainSelectFragment.setArguments(bundle);
					// Returns false even after navigating, so the editor's own handling of the
					// action still runs.
					getFragmentManager().beginTransaction().replace(getId(), mainSelectFragment, "VoteMainSelect").addToBackStack("VoteMainSelect").commit();
				return false;
			}
		});

		tv_vote_state = (EditText) contentView.findViewById(R.id.tv_vote_state);

		// Restores the hint from the static voteIndex, so a reopened screen shows the status
		// chosen before.
		if(voteIndex == VOTE_NO)
			tv_vote_state.setHint("未投票");
		else if(voteIndex == VOTE_DONE)
			tv_vote_state.setHint("已投票");
		else if(voteIndex == VOTE_TIME_LIMIT)
			tv_vote_state.setHint("已截止");
		// The field and the surrounding layout open the same status dialog. A pick updates both
		// the hint and voteIndex, and the dialog is kept in currentDialog so the item listener can
		// dismiss it.
		tv_vote_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentDialog = DialogUtility.showMenuAlertDialog(activity5, voteMenu, "投票狀況", true, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						tv_vote_state.setHint(voteMenu[position]);
						voteIndex = position;
						currentDialog.dismiss();
					}
				});
				currentDialog.show();
			}
		});

		LinearLayout voteMenuLayout = (LinearLayout) contentView.findViewById(R.id.layout_vote_select);
		voteMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentDialog = DialogUtility.showMenuAlertDialog(activity5, voteMenu, "投票狀況", true, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						tv_vote_state.setHint(voteMenu[position]);
						voteIndex = position;
						currentDialog.dismiss();
					}
				});
				currentDialog.show();
			}
		});

		// Starts the same search as the keyboard action, using the current text and status.
		LinearLayout voteSearch = (LinearLayout) contentView.findViewById(R.id.layout_vote_search);
		voteSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = getVoteBundle();
				ElecVoteMainSelect mainSelectFragment = new ElecVoteMainSelect();
				mainSelectFragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(getId(), mainSelectFragment, "VoteMainSelect").addToBackStack("VoteMainSelect").commit();
			}
		});

		// Opens the shareholder data page automatically on the first view creation while
		// defaultDocType is "1". isEnabled is cleared first, so later view recreations do not open
		// it again unless something sets the flag back.
		if(defaultDocType != null && defaultDocType.equals("1") && isEnabled) {
			isEnabled = false;
			goToSaveData();
		}

		return contentView;
	}
}
