/*
 * Shows the "other matters" part of an electronic vote as a fragment. onCreate reads the matters
 * JSON and the isLoaded flag from voteItemUtility, and onCreateView builds one row per sub-matter;
 * each votable row gets a button in VoteArray, tagged with its MATTER_ID. Choices live in each
 * button's text and hint (A, O or C). They are set per row through a menu dialog, or for all rows
 * at once through three bulk buttons. Next counts unvoted rows, may warn, then copies every hint
 * into the shared vote JSON and shows the confirm page. When the view is rebuilt after returning,
 * checkSave flags the saved data and onResume restores the buttons from it through replyData.
 */
package com.drateto.trade.vote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.InfomationItem;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.trade.R;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElecVoteMainDetailVoteOther extends BaseElecVote implements View.OnClickListener {

	private TextView tv_other_matter_title; // 其他議案標題


	/*
	 * 各議案的表決按鈕
	 * */
	private ArrayList<DratetoButton> VoteArray = new ArrayList<DratetoButton>();

	/**
	 * Read from voteItemUtility in onCreate; holds ITEM_NAME for the title and ITEM_LIST for the
	 * sub-matters, and either may be absent, which leaves the title unset or the list empty.
	 */
	private org.json.JSONObject JSONObjectOther = null;	//其他議案資料

	/*
	 * 相關資訊檔資料
	 * */
	protected JSONArray infomation = null;


	/**
	 * Sets isSubmitted when the shared vote JSON already holds entries, as it does after
	 * saveVoteData has run; onResume then restores the buttons. A null or empty object leaves the
	 * flag as it was.
	 */
	private void checkSave() {

		org.json.JSONObject JSONOther = voteItemUtility.getJSONObjectVote();

		if (JSONOther != null && JSONOther.length() > 0) {

			isSubmitted = true;

		}

	}

	/**
	 * Counts buttons still showing the placeholder text that initItemView gives rows without a
	 * result; for example, 2 such rows put "2" into the {0} slot of the message. The dialog's
	 * first button continues to the confirm page and the second only closes it so the user can
	 * change votes; with no unvoted rows it goes straight on.
	 */
	private void checkfinal() {

		//未表決狀況
		int notVoteCount = 0;

		for (int i = 0; i < VoteArray.size(); i++) {

			if (VoteArray.get(i).getText().toString().equals("請表決")) {

				notVoteCount += 1;

			}

		}

		//有未表決的選項 告知使用者
		if (notVoteCount != 0) {

			DialogUtility.showTwoButtonAlertDialog(
					activity5,"提示",
					ACCInfo.getMessage("ELECVOTE_VOTE_NO_CHOICH_TEXT").replace("{0}", String.valueOf(notVoteCount)),
					"下一步",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							goVoteConfirm();
							dialog.dismiss();

						}

					},
					"修改投票",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

						}

					}).show();

		}else {

			goVoteConfirm();

		}

	}

	/**
	 * Saving comes first so the shared vote JSON holds the current choices when the confirm page
	 * replaces this one; the back-stack entry lets back return here, where the rebuilt view is
	 * restored through checkSave and onResume.
	 */
	private void goVoteConfirm() {

		//儲存目前投票內容
		saveVoteData();

		//進入投票確認頁
		ElecVoteMainDetailConfirm newFragment = new ElecVoteMainDetailConfirm();
		//由原本顯示的Fragment替換成確認頁，並加入返回堆疊
		getFragmentManager().beginTransaction().replace(getId(), newFragment, "VoteMainDetailVoteConfirm").addToBackStack(null).commit();

	}

	//還原點選的狀況
	private void replyData() {

		// For each button the saved code under its MATTER_ID tag wins; when the key is missing,
		// the catch derives the code from the button's current text, so text other than the three
		// choices leaves text empty and the button gets the W03 background.
		org.json.JSONObject JSONVote =  voteItemUtility.getJSONObjectVote();
		String text = "";

		for (int i = 0; i < VoteArray.size(); i++) {

            DratetoButton btn = VoteArray.get(i);
			text = "";
			try {

				text = JSONVote.getString(VoteArray.get(i).getTag().toString());

			} catch (JSONException e) {

				e.printStackTrace();

				// Only the three known texts map to a code. Any other text leaves text empty.
				if (!btn.getText().equals("")) {

					//將表決結果的文字轉成代號 A
					if (btn.getText().equals("贊成")) {

						btn.setHint("A");
                        text = "A";

                    }

					//將表決結果的文字轉成代號 O
					else if (btn.getText().equals("反對")) {

						btn.setHint("O");
                        text = "O";

                    }

					//將表決結果的文字轉成代號 C
					else if (btn.getText().equals("棄權")) {

						btn.setHint("C");
                        text = "C";

                    }

				}

			}

			//已表決 改變button 文字＆背景
			if (text != null) {

				// Each restored key is removed from the shared object, so after a full pass it no
				// longer holds these entries until saveVoteData writes them again.
				JSONVote.remove(VoteArray.get(i).getTag().toString());

				// Codes A, O and C set the matching text and hint; any other non-empty saved code
				// leaves text and hint as they are but still gets the W00 background.
				switch (text) {

					case "A":

						btn.setText("贊成");
						btn.setHint("A");

						break;

					case "O":

						btn.setText("反對");
						btn.setHint("O");

						break;

					case "C":

						btn.setText("棄權");
						btn.setHint("C");

						break;

				}

				// W03 marks a row without a recognised choice and W00 a voted row, the same
				// pairing initItemView uses.
				if (text.equals("")) {

					btn.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));

				}else {

					btn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));

				}

			} else {

				btn.setText("未表決");
				btn.setHint("C");
				btn.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));

			}

		}

	}

	//儲存點選的狀況
	private void saveVoteData() {

		// Writes one entry per tagged button into the shared vote JSON, keyed by MATTER_ID,
		// overwriting any earlier value for that key.
		for (int i = 0; i < VoteArray.size(); i++) {

            DratetoButton btn = VoteArray.get(i);

			//有這個 button 資訊的話
			if (btn.getTag() != null) {

				org.json.JSONObject JSONVote = voteItemUtility.getJSONObjectVote();

				// A button with no hint is stored as C, so a row left unvoted when the user
				// proceeds past the warning is saved under that code if it never got a hint.
				String content = "C";

				if (btn.getHint() != null) {

					content = btn.getHint().toString();

				}

				try {

					JSONVote.put(btn.getTag().toString(), content);

				} catch (JSONException e) {

					e.printStackTrace();

				}

			}

		}

	}

	//全部 "贊成/反對/棄權" 都用相同的狀態
	private void setAllVoteButtobState(int state) {

		// State 0, 1 and 2 map to 贊成/A, 反對/O and 棄權/C; any other value changes no text or hint but
		// still switches every button to the W00 background.
		for (int i = 0; i < VoteArray.size(); i++) {

            DratetoButton button = VoteArray.get(i);

			if (state == 0) {

				button.setText("贊成");
				button.setHint("A");

			} else if (state == 1) {

				button.setText("反對");
				button.setHint("O");

			} else if (state == 2) {

				button.setText("棄權");
				button.setHint("C");

			}

			button.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));

		}

	}

	/*
	 * 顯示表決選項，選定後更新按鈕文字與代號
	*/
	protected void showVoteChoiceDialog(final DratetoButton btn) {

		// The clicked position indexes this array, so these texts must stay in step with the
		// switch below that maps each text to its code.
		final String[] options = {"贊成", "反對", "棄權"};

		// The dialog is kept in currentDialog so the item listener can close it after a choice.
		currentDialog = DialogUtility.showMenuAlertDialog(
				activity5,
				options,
				"請表決",
				true,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							AdapterView<?> parent,
							View view,
							int position,
							long rowid) {

						// A choice sets text, code and voted background together, the same three
						// values that replyData and setAllVoteButtobState write.
						btn.setText(options[position]);
						switch (options[position]) {

							case "贊成":

								btn.setHint("A");

								break;

							case "反對":

								btn.setHint("O");

								break;

							case "棄權":

								btn.setHint("C");

								break;

						}

						btn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));

						currentDialog.dismiss();

					}

				});

		currentDialog.show();

	}

	
	//其他議案
	protected void initOtherMattersView() {

		//取得其他議案
		ArrayList<TDCCMattersItem> mOtherMatters = parseMattersItems(JSONObjectOther);

		// Rows are appended to this layout, and initItemView also fills VoteArray, which
		// onCreateView clears beforehand.
		LinearLayout btnLinearLayout = (LinearLayout) rootView.findViewById(R.id.layout_detail_other_matters_context);

		//將"其他議案"內容填入到 layout 中
		initItemView(mOtherMatters, btnLinearLayout);

	}

	/*
	 * 將相關資訊檔陣列轉成 InfomationItem 的 arraylist
	*/
	protected ArrayList<InfomationItem> parseInfomationItems(JSONArray infomationArray) {

		// Each entry becomes one item whose FILE_URE, FILE_NAME and FILE_CREATE_TIME default to
		// empty when missing or when the entry isn't an object; a null array throws on length()
		// and is caught, giving an empty list.
		ArrayList<InfomationItem> infomationItems = new ArrayList<InfomationItem>();

		try {

			for (int i = 0; i < infomationArray.length(); i++) {

				InfomationItem infomationItem = new InfomationItem();

				String FILE_URE = "";

				try {

					FILE_URE = infomationArray.getJSONObject(i).getString("FILE_URE");

				} catch (JSONException e) {}

				//檔案名稱
				String FILE_NAME = "";

				try {

					FILE_NAME = infomationArray.getJSONObject(i).getString("FILE_NAME");

				} catch (JSONException e) {}

				//檔案時間
				String FILE_CREATE_TIME = "";

				try {

					FILE_CREATE_TIME = infomationArray.getJSONObject(i).getString("FILE_CREATE_TIME");

				} catch (JSONException e) {}

				infomationItem.setFILE_CREATE_TIME(FILE_CREATE_TIME);
				infomationItem.setFILE_NAME(FILE_NAME);
				infomationItem.setFILE_URE(FILE_URE);

				infomationItems.add(infomationItem);

			}

		} catch (NullPointerException ex) {

			ex.printStackTrace();

		}

		return infomationItems;

	}

	/*
	 * 將 JSONObject 轉成 其他議案 物件的 arraylist
	 */
	protected ArrayList<TDCCMattersItem> parseMattersItems(JSONObject MattersObject) {

		// A missing ITEM_LIST or a null object ends in the outer catch, which returns the list
		// built so far, here empty; a missing field in an entry becomes an empty string rather
		// than failing the entry.
		ArrayList<TDCCMattersItem> MattersItems = new ArrayList<TDCCMattersItem>();

		try {

			//取出 其他議案所有小議案的陣列
			JSONArray matters = MattersObject.getJSONArray("ITEM_LIST");

			for (int i = 0; i < matters.length(); i++) {

				TDCCMattersItem Mattersitem = new TDCCMattersItem();

				//小議案內容描述
				String DESCRIBE = "";

				try {

					DESCRIBE = matters.getJSONObject(i).getString("DESCRIBE");

				} catch (JSONException e) {}

				//小議案編號
				String MATTER_ID = "";

				try {

					MATTER_ID = matters.getJSONObject(i).getString("MATTER_ID");

				} catch (JSONException e) {}

				//小議案表決代碼
				String VOTE_CODE = "";

				try {

					VOTE_CODE = matters.getJSONObject(i).getString("VOTE_CODE");

				} catch (JSONException e) {}

				//小議案表決結果
				String VOTE_DESC = "";

				try {

					VOTE_DESC = matters.getJSONObject(i).getString("VOTE_DESC");

				} catch (JSONException e) {}


				Mattersitem.setDESCRIBE(DESCRIBE);
				Mattersitem.setMATTER_ID(MATTER_ID);
				Mattersitem.setVOTE_CODE(VOTE_CODE);
				Mattersitem.setVOTE_DESC(VOTE_DESC);

				MattersItems.add(Mattersitem);

			}

		} catch (JSONException | NullPointerException ex) {

			ex.printStackTrace();

		}

		return MattersItems;

	}

	//表決按鈕
	public void initButtonView(boolean isTDCCDetail) {

		// With false the bulk vote area is only hidden and no listeners are set; initView passes
		// true.
		LinearLayout layout_vote_select = (LinearLayout) rootView.findViewById(R.id.layout_vote_select);

		if (!isTDCCDetail) {

			//隱藏
			layout_vote_select.setVisibility(View.GONE);

		} else {

			//顯示
			layout_vote_select.setVisibility(View.VISIBLE);

			Button btn_approve = (Button) layout_vote_select.findViewById(R.id.btn_approve);
			Button btn_opposition = (Button) layout_vote_select.findViewById(R.id.btn_opposition);
			Button btn_forfeit = (Button) layout_vote_select.findViewById(R.id.btn_forfeit);

			// The tags 0 to 3 are the codes that onClick parses, so they must match its switch.
			btn_approve.setOnClickListener(this);
			btn_approve.setTag(0);

			btn_opposition.setOnClickListener(this);
			btn_opposition.setTag(1);

			btn_forfeit.setOnClickListener(this);
			btn_forfeit.setTag(2);

			//下一步
			nextButton.setOnClickListener(this);
			nextButton.setTag(3);

		}

	}

	/**
	 * 動態產生 Matter 子項目並添加至布局中
	 * @param ItemArray：議案資料
	 * @param Layout：要加入的 Layout 位置
	 * */
	public void initItemView(ArrayList<TDCCMattersItem> ItemArray, LinearLayout Layout) {

		// Every entry gets a row, but only rows with a MATTER_ID get a visible button in
		// VoteArray; for example, with two entries where the second has an empty MATTER_ID, both
		// descriptions show, while checkfinal and saveVoteData see one button.
		final LinearLayout[] item = new LinearLayout[ItemArray.size()];

		//依照議案數量，逐條動態地將 item 加入布局中
		for(int ix = 0; ix < ItemArray.size(); ix++) {

			item[ix] = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_main_detail_item, null);

			//子項目內部文字敘述
			TextView item_text = item[ix].findViewById(R.id.tv_detail_item_text);
			item_text.setText(ItemArray.get(ix).getDESCRIBE());

			//子項目表決按鈕
			DratetoButton btn = item[ix].findViewById(R.id.btn_detail_item_vote);

			//欄位 MATTER_ID: (小)議案編號
			String item_id = ItemArray.get(ix).getMATTER_ID();

			//欄位 VOTE_DESC: 表決結果
			String item_result = ItemArray.get(ix).getVOTE_DESC();

			if (!item_id.equals("")) {
				
				// A result from the server shows its VOTE_DESC text with VOTE_CODE as hint;
				// otherwise the placeholder text that checkfinal counts is shown, and no hint is
				// set here.
				if (!item_result.equals("")) {

					btn.setText(item_result);
					btn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
					btn.setHint(ItemArray.get(ix).getVOTE_CODE());

				}else {

					btn.setText("請表決");
					btn.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));

				}

				//以 item_id 作為按鈕的 tag，儲存投票內容時作為 key
				btn.setTag(item_id);

				//動態配置按鈕
				btn.setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								//顯示 選項
								showVoteChoiceDialog((DratetoButton) v);

							}

						});

				VoteArray.add(btn);

			} else {
				
				//沒有議案編號的項目 隱藏按鈕
				btn.setVisibility(View.GONE);

			}
			
			Layout.addView(item[ix]);

		}

	}

	/**
	 * Needs titleView, dateView and tv_other_matter_title assigned first, as onCreateView does
	 * before calling it.
	 */
	public void initView() {

		titleView.setText(voteItemUtility.getTitle());
		if (dateView != null) {

			String preVoteDetail = voteItemUtility.getMEETING_DATE();

			// Only an 8-character date goes through transYears; anything else, including null, is
			// shown as returned.
			if (preVoteDetail != null && preVoteDetail.length() == 8) {

				preVoteDetail = transYears(preVoteDetail);
				dateView.setText(preVoteDetail);

			} else {

				dateView.setText(voteItemUtility.getMEETING_DATE());

			}

		}

		TextView voteAccountName = rootView.findViewById(R.id.tv_vote_account_name); //投票戶名
		TextView voteAccountNo = rootView.findViewById(R.id.tv_vote_account_no); //投票帳號
		TextView voteAccountWeightVotes = rootView.findViewById(R.id.tv_vote_account_weight_votes); //投票權數

		voteAccountName.setText(voteItemUtility.getAccountName());
		voteAccountNo.setText(voteItemUtility.getACCOUNT_NO());
		voteAccountWeightVotes.setText(WeightFormat.getNewFormat(voteItemUtility.getWeightedVotes()));

		// The weight shown first is the general weighted votes; a non-empty MATTER_VOTE_AMOUNT
		// from getRs replaces it, and failing that one from getRs005.
		if (voteItemUtility.getRs() != null && voteItemUtility.getRs().getMATTER_VOTE_AMOUNT() != null && !voteItemUtility.getRs().getMATTER_VOTE_AMOUNT().equals("")) {

			voteAccountWeightVotes.setText(WeightFormat.getNewFormat(voteItemUtility.getRs().getMATTER_VOTE_AMOUNT()));

		} else if (voteItemUtility.getRs005() != null && voteItemUtility.getRs005().getMATTER_VOTE_AMOUNT() != null && !voteItemUtility.getRs005().getMATTER_VOTE_AMOUNT().equals("")) {

			voteAccountWeightVotes.setText(WeightFormat.getNewFormat(voteItemUtility.getRs005().getMATTER_VOTE_AMOUNT()));

		}

		//其他議案標題
		try {

			// A missing ITEM_NAME or a null matters object is caught, leaving the title text from
			// the layout.
			String ITEM_NAME = JSONObjectOther.getString("ITEM_NAME");
			tv_other_matter_title.setText(ITEM_NAME);

		} catch (JSONException | NullPointerException ex) {

			ex.printStackTrace();

		}
		
		//其他議案
		initOtherMattersView();

		//表決按鈕顯示
		initButtonView(true);

		//相關資訊檔
		if (isLoaded) {

			// isLoaded comes from isFix() in onCreate; this branch reads the information from
			// getRs005, while the other reads it from getRs and parses it when present.
			voteItemUtility.getRs005().getInfomation();

		} else {

			infomation = voteItemUtility.getRs().getInfomation();

			if (infomation != null) {

				parseInfomationItems(infomation);

			}

		}

	}

	/*********************************************************
	************************* Event **************************
	*********************************************************/

	@Override
	public void onClick(View view) {

		// Only the four buttons from initButtonView use this listener, each tagged with an
		// integer; any tag other than 3 goes to the bulk setter.
		int btnCode = Integer.parseInt(view.getTag().toString());

		//贊成0 反對1 棄權2 下一步3
		switch (btnCode) {

			default:

				setAllVoteButtobState(btnCode);

				break;

			case 3:

				//檢查是否還有議案尚未表決
				checkfinal();

				break;

		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Runs before onCreateView, so JSONObjectOther and isLoaded are set before initView reads
		// them.
		super.onCreate(savedInstanceState);

		//是否已投票
		isLoaded = voteItemUtility.isFix();

		voteItemUtility.getWeightedVotes();

		//其他議案
		JSONObjectOther = voteItemUtility.getJSONOther();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// rootView is inflated before the base onCreateView and before any lookups, since every
		// findViewById here and in initView goes through it.
		rootView = inflater.inflate(R.layout.elec_vote_other_matters, container, false);

		super.onCreateView(inflater, container, savedInstanceState);

        setupButtons(true, true);
        setMenuButtonVisible(false, null);
        setContentText(ACCInfo.getMessage("ELECVOTE_TITLE_OTHER_TEXT"));

		titleView = rootView.findViewById(R.id.tv_vote_title_text);                               //會議標題
		dateView = rootView.findViewById(R.id.tv_vote_title_meeting_date_text);                 //會議日期

		tv_other_matter_title = rootView.findViewById(R.id.tv_vote_detail_other_matters);                   //議案主題

		//調閱資料
		TextView iv_browse_data =  rootView.findViewById(R.id.btn_browse_data);
		iv_browse_data.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showDocumentList();

					}

				});

        // Cleared on each view creation because initItemView appends to it; otherwise, after
        // returning from the confirm page, the old view's buttons would stay in the list and be
        // counted and saved again.
        VoteArray = new ArrayList<DratetoButton>();

		// checkSave runs here, before onResume, so isSubmitted is set when onResume decides
		// whether to restore; initView first fills the buttons from server data, which replyData
		// then overrides.
		checkSave();
		initView();

		return rootView;

	}

	@Override
	public void onResume() {

		super.onResume();

		//還原先前的表決狀態
		if (isSubmitted) {

			// The flag is cleared before restoring, so a later resume restores again only if a new
			// view's checkSave sets it.
			isSubmitted = false;

			replyData();

		}

	}

}
