/*
 * Shows a read-only summary of the ballot held in the shared voteItemUtility so the shareholder
 * can check it, then submits it or leaves. onCreate reads isFix() into isLoaded, and onCreateView
 * uses that flag to apply either getRs005() or getRs() before initView fills the header and the
 * matter, candidate and other sections. initView then wires the three confirm buttons. OK builds
 * the TDCC004 payload in doVoteData, signs and hashes it, and sends it. onRSFinish turns a
 * successful TDCC004 reply into a result dialog. Fix pops back to the voting page, and cancel
 * resets voteItemUtility after a confirmation dialog.
 */
package com.drateto.trade.vote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.requestdata.TDCC004;
import com.drateto.securities.vote.responsedata.TDCC004Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.SHA1;
import com.drateto.securities.vote.util.VoteItemUtility;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.trade.R;
import com.drateto.widget.utility.DialogUtility;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 電子投票 - 投票確認
 *
 */
public class ElecVoteMainDetailConfirm extends BaseElecVoteMainDetail {
    /**
     * Map from matter ID to the chosen code, copied from voteItemUtility in initView; getBtnText
     * reads it, so it must be set before the matter sections are drawn.
     */
    private JSONObject JSONObjectVote;
    private LinearLayout layout_confirm;
    /**
     * Used as the request header name and matched against getTelName() in onRSFinish; with "TDCC"
     * removed it becomes "004", which is passed to sendRequest.
     */
    protected String requestName = "TDCC004";

    public ElecVoteMainDetailConfirm() {
        super();
    }

    /**
     * Builds the ballot JSON from voteItemUtility: stock, meeting date, account, and the matter,
     * director and supervisor selections. It hashes the JSON's string form with SHA1 and sends it
     * together with the sign data as a TDCC004 request.
     */
    private void doVoteData() {
        TDCC004 vote_004 = new TDCC004();
        // The sign data is obtained before the payload is built and is passed to setData
        // separately from the ballot object.
        String sid = getSignData();
        JSONObject object = new JSONObject();
        try {
            object.put("STOCK_ID", voteItemUtility.getSTOCK_ID());
            object.put("MEETING_DATE", voteItemUtility.getMEETING_DATE());
            object.put("ACCOUNT_NO", voteItemUtility.getACCOUNT_NO());

            object.put("MATTER", voteItemUtility.getJSONObjectVote());
            object.put("DIRECTOR", voteItemUtility.getJSONArrayDirectorVote());
            object.put("SUPERVISOR", voteItemUtility.getJSONArraySupervisorVote());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If SHA1.getResult throws either exception, the hash stays "" and the request is still
        // sent with it.
        String sha1 = "";

        try {
            sha1 = SHA1.getResult(object.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        vote_004.setHeader(activity5, requestName, requestDataMaker.getSessionID());
        vote_004.setData("N", sid, object, sha1);
        // setAllData runs after setHeader and setData, before jsonObj is serialised for
        // sendRequest.
        vote_004.setAllData();

        sendRequest(requestName.replace("TDCC", ""), vote_004.jsonObj.toString());
    }

    /**
     * Converts the stored code for matterID into the label shown on the matter's button: "A" gives
     * 贊成, "O" gives 反對 and "C" gives 棄權. Any other code, a missing key or a null JSONObjectVote
     * gives "". For example, a stored value of "O" returns 反對.
     */
    private String getBtnText(String matterID) {
        String voteBtnClick = null;
        try {
            voteBtnClick = JSONObjectVote.getString(matterID);
        } catch (JSONException | NullPointerException e1) {
            e1.printStackTrace();
        }

        if (voteBtnClick != null) {
            if (voteBtnClick.equals("A")) {
                return "贊成";
            } else if (voteBtnClick.equals("O")) {
                return "反對";
            } else if (voteBtnClick.equals("C")) {
                return "棄權";
            } else {
                return "";
            }

        }

        return "";
    }

    /**
     * 重新投票
     */
    private void onBackVoteFirst() {
        // With flag 0, popBackStack pops every entry above the one named "VoteMainDetailVote" and
        // leaves that voting page on top with its state.
        getFragmentManager().popBackStack("VoteMainDetailVote", 0);
    }

    private void setConfirmButton() {
        final LinearLayout okButton = layout_confirm.findViewById(R.id.layout_vote_confirm_ok);
        final LinearLayout fixButton = layout_confirm.findViewById(R.id.layout_vote_confirm_fix);
        final LinearLayout cancelButton = layout_confirm.findViewById(R.id.layout_vote_confirm_cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK and fix are disabled before the request so neither a second submit nor going
                // back can happen while it is in flight; cancel stays usable, and nothing in this
                // class enables them again.
                okButton.setEnabled(false);
                fixButton.setEnabled(false);
                doVoteData();
            }
        });

        fixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackVoteFirst();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtility.showTwoButtonAlertDialog(
                        activity5,
                        "提示",
                        ACCInfo.getMessage("ELECVOTE_CONFIRM_CANCEL_TEXT"),
                        "確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Replaces the shared voteItemUtility with a fresh init()
                                // instance, which drops every selection made so far before popping
                                // back to the selection screen.
                                voteItemUtility = new VoteItemUtility();
                                voteItemUtility.init();
                                popToVoteMainSelect();
                            }
                        },
                        "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).show();
            }
        });
    }

    /**
     * Appends the candidate rows for one election to layout_main_detail_context. With null or
     * empty items, it adds a single row showing "<titlename>選舉方式" and voteMethodDesc, hides the
     * candidate table, and ignores showTitle. Otherwise it adds one row per candidate, and only
     * the first row carries the election-method header and, when showTitle is true, the matter
     * description.
     */
    @Override
    protected void addCandidateViews(String titlename,String voteMethodDesc,
                                     LinearLayout layout_main_detail_context,
                                     ArrayList<CandidateItem> items,boolean showTitle){

        if(items == null || items.size() == 0){
            LinearLayout candidate_layout = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_candidate_view, null);
            candidate_layout.findViewById(R.id.layout_vote_matter_describe).setVisibility(View.GONE);
            candidate_layout.findViewById(R.id.layout_fn_name).setVisibility(View.VISIBLE);
            final TextView tv_fn_name = candidate_layout.findViewById(R.id.tv_fn_name);
            tv_fn_name.setText(titlename + "選舉方式");

            final TextView tv_fn_desc = candidate_layout.findViewById(R.id.tv_fn_desc);
            tv_fn_desc.setVisibility(View.VISIBLE);
            tv_fn_desc.setText(voteMethodDesc);

            candidate_layout.findViewById(R.id.vote_table_list).setVisibility(View.GONE);

            layout_main_detail_context.addView(candidate_layout);

        }else {

            final LinearLayout[] candidate_layout = new LinearLayout[items.size()];
            for (int i = 0; i < items.size(); i++) {
                candidate_layout[i] = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_candidate_view, null);

                if (i == 0) {
                    if (showTitle) {
                        candidate_layout[i].findViewById(R.id.layout_vote_matter_describe).setVisibility(View.VISIBLE);

                        final TextView tv_vote_matter_describe = (TextView) candidate_layout[i].findViewById(R.id.tv_vote_matter_describe);
                        // supervisorVote's DESCRIBE is read after directorVote's and overwrites it
                        // when present; a missing key or null object just keeps the earlier value,
                        // ending at "" if both fail.
                        String describe = "";
                        try {
                            describe = directorVote.getString("DESCRIBE");
                        } catch (JSONException | NullPointerException e1) {
                            e1.printStackTrace();
                        }

                        try {
                            describe = supervisorVote.getString("DESCRIBE");
                        } catch (JSONException | NullPointerException e1) {
                            e1.printStackTrace();
                        }
                        tv_vote_matter_describe.setText(describe);
                    }

                    candidate_layout[i].findViewById(R.id.layout_fn_name).setVisibility(View.VISIBLE);
                    final TextView tv_fn_name = candidate_layout[i].findViewById(R.id.tv_fn_name);
                    tv_fn_name.setText(titlename + "選舉方式");

                    final TextView tv_fn_desc = candidate_layout[i].findViewById(R.id.tv_fn_desc);
                    tv_fn_desc.setVisibility(View.VISIBLE);
                    tv_fn_desc.setText(voteMethodDesc);
                }

                final TextView tv_candidate_type_desc = (TextView) candidate_layout[i].findViewById(R.id.tv_candidate_type_desc);
                final TextView tv_candidate_account_no = (TextView) candidate_layout[i].findViewById(R.id.tv_candidate_account_no);
                final TextView tv_candidate_id = (TextView) candidate_layout[i].findViewById(R.id.tv_candidate_id);
                final TextView tv_candidate_name = (TextView) candidate_layout[i].findViewById(R.id.tv_candidate_name);
                final TextView tv_candidate_agency_name = (TextView) candidate_layout[i].findViewById(R.id.tv_candidate_agency_name);
                final TextView tv_candidate_state = (TextView) candidate_layout[i].findViewById(R.id.tv_candidate_state);


                final CandidateItem item = items.get(i);
                tv_candidate_type_desc.setText(item.getCANDIDATE_TYPE_DESC());
                tv_candidate_account_no.setText(item.getACCOUNT_NO().trim());
                tv_candidate_id.setText(item.getID_NO_MASK().trim());
                tv_candidate_agency_name.setText(item.getAGENCY_NAME());
                tv_candidate_name.setText(item.getNAME());

                // The weighted vote count is formatted through WeightFormat, like the shareholder
                // totals in initView.
                tv_candidate_state.setText(WeightFormat.getNewFormat(item.getWEIGHTED_VOTES()));

                layout_main_detail_context.addView(candidate_layout[i]);
            }

        }
    }

    /**
     * Chooses one of three layouts by which elections exist. If neither exists, the section title
     * is hidden and only the method names come from voteItemUtility. If both exist, a blank header
     * row is added, then directors with the description and supervisors without it, so the
     * description appears once. If only one exists, the absent side is shown as 無選舉 with no
     * candidates.
     */
    @Override
    protected void showVoteMatters(){
        final LinearLayout layout_main_detail_context = (LinearLayout) rootView.findViewById(R.id.layout_detail_vote_matters_context);
        if(this.directorVote == null && supervisorVote== null){
            final LinearLayout layout_detail_vote_matters_title = (LinearLayout) rootView.findViewById(R.id.layout_detail_vote_matters_title);
            layout_detail_vote_matters_title.setVisibility(View.GONE);

            try {
                addCandidateViews("董事" ,
                                voteItemUtility.getDIRECTOR_VOTE_TYPE_NAME(), layout_main_detail_context,null,false);
                addCandidateViews("監察人" , voteItemUtility.getSUPERVISIOR_VOTE_TYPE_NAME(), layout_main_detail_context,null,false);
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            }
        }else if(this.directorVote != null && supervisorVote != null){
            // 電子投票類型
            final LinearLayout voteMatterLayout = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_main_detail_item, null);
            final TextView tv_detail_item_text = (TextView) voteMatterLayout.findViewById(R.id.tv_detail_item_text);
            tv_detail_item_text.setVisibility(View.GONE);

            final DratetoButton btn_detail_item_vote = (DratetoButton) voteMatterLayout.findViewById(R.id.btn_detail_item_vote);
            btn_detail_item_vote.setVisibility(View.GONE);

            // 電子投票類型title
            layout_main_detail_context.addView(voteMatterLayout);

            try {
                // showTitle is true only for directors; the description reader in
                // addCandidateViews would produce the same text on the supervisor row.
                addCandidateViews("董事" ,
                                this.directorVote.getString("ELECTION_FN_DESC") , layout_main_detail_context,voteItemUtility.getArrayCandidateItemDirector(),true);
                addCandidateViews("監察人" , this.supervisorVote.getString("ELECTION_FN_DESC") , layout_main_detail_context,voteItemUtility.getArrayCandidateItemSupervisor(),false);
            }catch (JSONException | NullPointerException e){
                e.printStackTrace();
            }
        }else {
            final LinearLayout voteMatterLayout = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_main_detail_item, null);
            final TextView tv_detail_item_text = (TextView) voteMatterLayout.findViewById(R.id.tv_detail_item_text);
            tv_detail_item_text.setVisibility(View.GONE);

            final DratetoButton btn_detail_item_vote = (DratetoButton) voteMatterLayout.findViewById(R.id.btn_detail_item_vote);
            btn_detail_item_vote.setVisibility(View.GONE);

            // 電子投票類型title
            layout_main_detail_context.addView(voteMatterLayout);

            // Separate try blocks let the supervisor part still render when the director part
            // throws, and the reverse.
            try {
                if(this.directorVote != null) {
                    addCandidateViews("董事", this.directorVote.getString("ELECTION_FN_DESC"), layout_main_detail_context, voteItemUtility.getArrayCandidateItemDirector(), true);
                }else {
                    addCandidateViews("董事", "無選舉", layout_main_detail_context, null, true);
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            try {
                if(this.supervisorVote != null) {
                    addCandidateViews("監察人", this.supervisorVote.getString("ELECTION_FN_DESC"), layout_main_detail_context, voteItemUtility.getArrayCandidateItemSupervisor(), true);
                }else {
                    addCandidateViews("監察人", "無選舉", layout_main_detail_context, null, true);
                }
            }catch (JSONException | NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one row per matter with its description. The button shows the recorded choice and is
     * disabled so it cannot be changed here; a matter without a choice has its button hidden.
     */
    @Override
    public void initItemView(ArrayList<TDCCMattersItem> items, LinearLayout layout_main_detail_context){
        final LinearLayout[] voteMatterLayout = new LinearLayout[items.size()];
        for (int i = 0; i < items.size(); i++) {
            voteMatterLayout[i] = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_main_detail_item, null);
            final TextView tv_detail_item_text = (TextView) voteMatterLayout[i].findViewById(R.id.tv_detail_item_text);
            tv_detail_item_text.setText(items.get(i).getDESCRIBE());

            final DratetoButton btn_detail_item_vote = (DratetoButton) voteMatterLayout[i].findViewById(R.id.btn_detail_item_vote);
            final String matterID = items.get(i).getMATTER_ID();

            if (!getBtnText(matterID).equals("")) {
                btn_detail_item_vote.setText(getBtnText(matterID));
                btn_detail_item_vote.setEnabled(false);
            } else {
                btn_detail_item_vote.setVisibility(View.GONE);
            }
            layout_main_detail_context.addView(voteMatterLayout[i]);
        }
    }

    @Override
    public void initView() {
        titleView.setText(voteItemUtility.getTitle());

        if (dateView != null) {
            // Only an 8-character meeting date is passed through transYears; a null date or one of
            // any other length is shown as is.
            if (voteItemUtility.getMEETING_DATE() != null
                    && voteItemUtility.getMEETING_DATE().length() == 8) {
                String newMeetingDate = transYears(voteItemUtility.getMEETING_DATE());
                dateView.setText(newMeetingDate);
            } else {
                dateView.setText(voteItemUtility.getMEETING_DATE());
            }
        }

        // 帳號(股東代號)
        accountNameView.setText(voteItemUtility.getAccountName());
        // 委職別(統一編號)
        accountNoView.setText(voteItemUtility.getACCOUNT_NO());
        // 股東手中代表之有效表決權
        weightedVotesView.setText(WeightFormat.getNewFormat(voteItemUtility.getWeightedVotes()));

        // 出席股數
        if (voteItemUtility.getRs() != null && voteItemUtility.getRs().getMATTER_VOTE_AMOUNT() != null &&
                !voteItemUtility.getRs().getMATTER_VOTE_AMOUNT().equals("")) {
            // The weighted-votes line shown above is overwritten by a non-empty
            // MATTER_VOTE_AMOUNT, taken from getRs() first and from getRs005() only when getRs()
            // has none.
            weightedVotesView.setText(WeightFormat.getNewFormat(voteItemUtility.getRs().getMATTER_VOTE_AMOUNT()));
        } else if (voteItemUtility.getRs005() != null && voteItemUtility.getRs005().getMATTER_VOTE_AMOUNT() != null &&
                !voteItemUtility.getRs005().getMATTER_VOTE_AMOUNT().equals("")) {
            weightedVotesView.setText(WeightFormat.getNewFormat(voteItemUtility.getRs005().getMATTER_VOTE_AMOUNT()));

        }

        initVoteTitleTextview1();
        initVoteTitleTextview2();


        // Must come before the show…Matters calls, because getBtnText reads this field to label
        // each matter's button.
        JSONObjectVote = voteItemUtility.getJSONObjectVote();

        showSpecialMatters();

        showReportMatters();

        showAdmitMatters();

        showDiscussMatters();

        // 電子投票類型 ,被選舉人(董監)
        showVoteMatters();

        // other matter
        showOtherMatters();

        // Listeners are attached after the sections are built, from layout_confirm, which
        // onCreateView fills before calling initView.
        setConfirmButton();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, where this flag selects getRs005() over getRs().
        isLoaded = voteItemUtility.isFix();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inflated before the base onCreateView call, so it is already set when that
        // call runs.
        rootView = inflater.inflate(R.layout.elec_vote_main_detail, container,
                false);
        super.onCreateView(inflater, container, savedInstanceState);
        setContentText(ACCInfo.getMessage("ELECVOTE_TITLE_CONFIRM_TEXT"));


        bindBackButton();

        setMenuButtonVisible(false, null);

        // 切換title
        final LinearLayout layout_detail_title = (LinearLayout) rootView.findViewById(R.id.layout_detail_title);
        final LinearLayout layout_detail_state = (LinearLayout) rootView.findViewById(R.id.layout_detail_state);
        final LinearLayout layout_detail_title_vote = (LinearLayout) rootView.findViewById(R.id.layout_detail_title_vote);
        layout_detail_title.setVisibility(View.GONE);
        layout_detail_state.setVisibility(View.GONE);
        // The confirm page shows the vote-style title block and hides the plain title and state
        // rows.
        layout_detail_title_vote.setVisibility(View.VISIBLE);

        // title 資訊
        titleView = (TextView) rootView.findViewById(R.id.tv_vote_title_text);
        dateView = (TextView) rootView.findViewById(R.id.tv_vote_title_meeting_date_text);

        // 隱藏投票選單
        final View layout_vote_select = rootView.findViewById(R.id.layout_vote_select);
        layout_vote_select.setVisibility(View.GONE);

        // 投票選單 - 確認頁
        layout_confirm = rootView.findViewById(R.id.layout_vote_confirm_view);
        layout_confirm.setVisibility(View.VISIBLE);

        // 投票結果, 歷史投票大區
        if (isLoaded) {
            // Fixing an existing vote takes data from getRs005(); a first vote uses getRs().
            applyTdcc005Data(voteItemUtility.getRs005());
        } else {
            applyTdcc003Data(voteItemUtility.getRs());
        }

        initView();
        // 查看資料 按鈕
        final TextView btn_browse_data = (TextView) rootView.findViewById(R.id.btn_browse_data);
        btn_browse_data.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onRSFinish(BaseRSTel rs) {
        super.onRSFinish(rs);
        // Only a TDCC004 reply with return code "0000" is handled here; any other reply goes only
        // to the base handler.
        if (rs.getTelName().equals(requestName) && rs.returnCode.equals("0000")) {
            final TDCC004Data rsData = new TDCC004Data(rs.jsonObj.toString());

            String showMsg = ACCInfo.getMessage("ELECVOTE_STATU_CONTEXT_TEXT");
            // A non-empty server message replaces the default status text taken from ACCInfo.
            if (!rsData.getMessage().equals("")) {
                showMsg = rsData.getMessage();
            }

            String lottery = rsData.getLOTTERY();
            String msg = rsData.getLOTTERY_MSG();

            String lottery_MSG = "";
            // The lottery message is shown only when LOTTERY is "Y"; any other value leaves it
            // empty.
            if (lottery.equals("Y")) {
                lottery_MSG = msg;
            } else {
                lottery_MSG = "";
            }

            // The dialog receives both the chosen status text and the raw server message.
            showVoteStatusDialog("投票結果", showMsg, rsData.getMessage(), lottery_MSG, "繼續投票清單");

            return;
        }
    }

}
