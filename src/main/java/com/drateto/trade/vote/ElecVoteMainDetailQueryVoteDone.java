/*
 * Displays a previously submitted vote for one stock, meeting date and account, read-only, and
 * optionally lets the user revoke it or open an editing screen for it. onCreate reads the stock,
 * meeting, account and mode flags from the arguments, and onCreateView builds the screen and sends
 * the TDCC005 query. onRSFinish receives each reply: a successful TDCC005 reply fills the screen
 * through applyTdcc005Data and initView, and a successful TDCC006 reply shows the revocation
 * result. The delete mode sends TDCC006 with a signature and a SHA1 digest of the vote content,
 * while the fix mode replaces this fragment with ElecVoteMainDetailVote.
 */
package com.drateto.trade.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.requestdata.TDCC005;
import com.drateto.securities.vote.requestdata.TDCC006;
import com.drateto.securities.vote.responsedata.TDCC005Data;
import com.drateto.securities.vote.responsedata.TDCC006Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.SHA1;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.trade.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ElecVoteMainDetailQueryVoteDone extends BaseElecVoteMainDetail {

    /**
     * Used both as the full telegram name for building the request data and, with "TDCC" stripped
     * (giving "005"), as the code passed to sendRequest.
     */
    private String RequestID = "TDCC005";
    /**
     * Set from the DELETE argument; when true it selects the revocation title, the delete button
     * and the delete option text.
     */
    private boolean isDelete = false;
    /**
     * Set from the FIX argument; it only matters when isDelete is false, because onCreateView
     * checks the delete mode first.
     */
    private boolean isFix = false;

    /**
     * 刪除onClick
     */
    private View.OnClickListener onClickListenerDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabling the view blocks a second tap from sending a second TDCC006 revocation
            // while the first is in flight.
            v.setEnabled(false);
            doVoteDelData();
        }
    };

    /**
     * 修改onClick
     */
    private View.OnClickListener onClickListenerFix = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bundle carries FIX=true and no DELETE key, so the vote screen reads DELETE as
            // its default of false; replace uses this fragment's own container id, and the
            // back-stack entry makes Back return here.
            v.setEnabled(false);
            Bundle voteBundle = getVoteBundle(true);
            Fragment mFragment = new ElecVoteMainDetailVote();
            mFragment.setArguments(voteBundle);
            getFragmentManager().beginTransaction().replace(getId(), mFragment, "VoteMainDetailVote").addToBackStack("VoteMainDetailVote").commit();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are copied into the inherited fields before super.onCreate, so they are
        // already set when the base class runs its own onCreate.
        if (getArguments() != null) {
            stock_id = getArguments().getString("STOCK_ID");
            meeting_date = getArguments().getString("MEETING_DATE");
            account_no = getArguments().getString("ACCOUNT_NO");
            isDelete = getArguments().getBoolean("DELETE", false);
            isFix = getArguments().getBoolean("FIX", false);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is assigned before super.onCreateView so the base class works on this layout
        // rather than on a null view.
        rootView = inflater.inflate(R.layout.elec_vote_main_detail, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        String query_record_text = ACCInfo.getMessage("ELECVOTE_QUERY_RECORD_TEXT");
        if (isFix) {
            query_record_text = ACCInfo.getMessage("ELECVOTE_FIX_CONTEXT_TEXT");
        }
        // Delete mode overrides the other two texts: with DELETE and FIX both true, the title is
        // the revocation text, not the fix text.
        query_record_text = isDelete ? ACCInfo.getMessage("ELECVOTE_REVOCATION_TEXT") : query_record_text;
        setContentText(query_record_text);
        bindBackButton();
        // The query goes out before titleView is looked up below; initView later writes the record
        // title into that titleView.
        doRequest();
        setMenuButtonVisible(false, null);

        LinearLayout layout_detail_title = (LinearLayout) rootView.findViewById(R.id.layout_detail_title);
        LinearLayout layout_detail_state = (LinearLayout) rootView.findViewById(R.id.layout_detail_state);
        LinearLayout layout_detail_title_vote = (LinearLayout) rootView.findViewById(R.id.layout_detail_title_vote);
        titleView = (TextView) rootView.findViewById(R.id.tv_vote_detail_title);
        View layout_select = rootView.findViewById(R.id.layout_vote_select);
        layout_select.setVisibility(View.GONE);

        // Only one action area is shown: the delete bar, the fix/cancel pair, or neither for a
        // plain query.
        if (isDelete) {
            LinearLayout deleteTitle = (LinearLayout) rootView.findViewById(R.id.layout_vote_delete);
            deleteTitle.setVisibility(View.VISIBLE);
            deleteTitle.setOnClickListener(onClickListenerDelete);
        } else if (isFix) {
            LinearLayout layout_vote_confirm_fix_view = (LinearLayout) rootView.findViewById(R.id.layout_vote_confirm_fix_view);
            layout_vote_confirm_fix_view.setVisibility(View.VISIBLE);
            LinearLayout layout_vote_confirm_fix = (LinearLayout) layout_vote_confirm_fix_view.findViewById(R.id.layout_vote_confirm_fix);
            layout_vote_confirm_fix.setOnClickListener(onClickListenerFix);
            LinearLayout layout_vote_confirm_cancel = (LinearLayout) layout_vote_confirm_fix_view.findViewById(R.id.layout_vote_confirm_cancel);
            layout_vote_confirm_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
        return rootView;
    }

    // 發送撤銷投票的Request
    private void doVoteDelData() {
        TDCC006 request = new TDCC006();
        String sign_data = getSignData();
        // With no signature data the revocation is not sent at all: the user sees an alert and the
        // screen goes back.
        if(sign_data.equals("")) {
            showAlert(ACCInfo.getMessage("ELECVOTE_CA_NO_DATA_TEXT"));
            onBack();
            return;
        }
        JSONObject matter = new JSONObject();
        try {
            matter.put("STOCK_ID", stock_id);
            matter.put("MEETING_DATE", meeting_date);
            matter.put("ACCOUNT_NO", account_no);
            // The payload combines the identifying keys with the current matter votes and both
            // candidate lists, and its string form is what gets hashed below.
            matter.put("MATTER", voteItemUtility.getJSONObjectVote());
            matter.put("DIRECTOR", directorCandidates);
            matter.put("SUPERVISOR", supervisorCandidates);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String matter_data = "";
        try {
            // If hashing fails, matter_data stays empty and the request is still sent with an
            // empty digest.
            matter_data = SHA1.getResult(matter.toString());
        } catch (NoSuchAlgorithmException e) {
            matter_data = "";
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            matter_data = "";
            e.printStackTrace();
        }
        request.setHeader(activity, "TDCC006", requestDataMaker.getSessionID());
        request.setData("N", sign_data, matter, matter_data);
        request.setAllData();

        // "TDCC006".replace("TDCC", "") yields "006", the same short-code form that doRequest uses
        // for "005".
        sendRequest("TDCC006".replace("TDCC", ""), request.jsonObj.toString());
    }

    // 設定投票清單的內容
    @Override
    protected void showVoteMatters() {
        LinearLayout voteMatterLayout = (LinearLayout) rootView.findViewById(R.id.layout_detail_vote_matters_context);
        // The header row reuses the matter-item layout with its title and vote button hidden, so
        // only its container appears above the election rows.
        LinearLayout itemLayout = new LinearLayout(activity);
        itemLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.elec_vote_main_detail_item, null);
        TextView item_title = (TextView) itemLayout.findViewById(R.id.tv_detail_item_text);
        item_title.setVisibility(View.GONE);
        Button btnVote = (DratetoButton) itemLayout.findViewById(R.id.btn_detail_item_vote);
        btnVote.setVisibility(View.GONE);

        voteMatterLayout.addView(itemLayout);


        // Each of the four null combinations always adds exactly two rows, one for directors and
        // one for supervisors, and "無選舉" fills in for an election with no data.
        if (directorVote == null && supervisorVote == null) {
            addCandidateViews("董事", "無選舉", voteMatterLayout, null, false);
            addCandidateViews("監察人", "無選舉", voteMatterLayout, null, false);
        } else if (directorVote != null && supervisorVote == null) {
            // A JSONException skips the rest of its try block, so a bad director entry also drops
            // the supervisor row added in that block.
            try {
                item_title.setVisibility(View.GONE);
                addCandidateViews("董事", directorVote.getString("ELECTION_FN_DESC"), voteMatterLayout, parseCandidates(directorVote.getJSONArray("CANDIDATE")), false);
                addCandidateViews("監察人", "無選舉", voteMatterLayout, null, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (directorVote == null && supervisorVote != null) {
            addCandidateViews("董事", "無選舉", voteMatterLayout, null, false);
            try {
                item_title.setVisibility(View.GONE);
                addCandidateViews("監察人", supervisorVote.getString("ELECTION_FN_DESC"), voteMatterLayout, parseCandidates(supervisorVote.getJSONArray("CANDIDATE")), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The title text is set here, but its visibility is still GONE from the header
                // setup above.
                item_title.setText(directorVote.getString("DESCRIBE"));
                // The final argument is true only for the director row, and only when both
                // elections are present.
                addCandidateViews("董事", directorVote.getString("ELECTION_FN_DESC"), voteMatterLayout, parseCandidates(directorVote.getJSONArray("CANDIDATE")), true);
                addCandidateViews("監察人", supervisorVote.getString("ELECTION_FN_DESC"), voteMatterLayout, parseCandidates(supervisorVote.getJSONArray("CANDIDATE")), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 發送Request
    @Override
    protected void doRequest() {
        TDCC005 request = new TDCC005();
        request.setSTOCK_ID(stock_id);
        request.setMEETING_DATE(meeting_date);
        request.setACCOUNT_NO(account_no);
        // The three keys are serialized into the TDCC005 body, then wrapped with the telegram name
        // into the full request string.
        String jsonTDCCBody = requestDataMaker.getTDCC005RequestData(request);

        String data = requestDataMaker.getAllRequestData(RequestID, jsonTDCCBody);

        sendRequest(RequestID.replace("TDCC", ""), data);
    }

    // 新增事項項目至Matter中
    @Override
    public void initItemView(ArrayList<TDCCMattersItem> mattersItems, LinearLayout item_view) {
        LinearLayout[] item_layout = new LinearLayout[mattersItems.size()];
        for (int i = 0; i < mattersItems.size(); i++) {
            // Each matter gets its own inflated row, appended to item_view in list order; the
            // array holds each row only while it is filled in.
            item_layout[i] = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.elec_vote_main_detail_item, null);
            TextView item_title = (TextView) item_layout[i].findViewById(R.id.tv_detail_item_text);
            item_title.setText(mattersItems.get(i).getDESCRIBE());

            Button item_btn = (DratetoButton) item_layout[i].findViewById(R.id.btn_detail_item_vote);

            String voteDesc = mattersItems.get(i).getVOTE_DESC();

            // A recorded choice appears as a disabled button, so it cannot be tapped. With a null
            // or empty choice the button is made INVISIBLE rather than GONE, keeping its space so
            // the rows stay aligned.
            if (voteDesc != null && !voteDesc.equals("")) {
                item_btn.setText(voteDesc);
                item_btn.setEnabled(false);
            } else {
                item_btn.setText("");
                item_btn.setVisibility(View.INVISIBLE);
            }

            item_view.addView(item_layout[i]);
        }
    }

    public void initView(TDCC005Data tdcc005Data) {
        TextView detail_state = (TextView) rootView.findViewById(R.id.tv_detail_state);
        // The last vote time is appended directly after the localized label text, with no
        // separator added here.
        detail_state.setText(ACCInfo.getMessage("ELECVOTE_LAST_VOTE_TIME_TEXT") + tdcc005Data.getLastVoteTime());
        // 案件名稱
        titleView.setText(tdcc005Data.getTitle());
        // 股東戶名
        accountNameView.setText(tdcc005Data.getAccountName());
        // 股東帳號
        accountNoView.setText(tdcc005Data.getAccountNo());
        // 持股權數
        weightedVotesView.setText(WeightFormat.getNewFormat(tdcc005Data.getWeightedVotes()));
        // A non-empty MATTER_VOTE_AMOUNT replaces the weighted-votes text set just above, so the
        // matter vote amount wins when both are present.
        if (tdcc005Data != null && tdcc005Data.getMATTER_VOTE_AMOUNT() != null && !tdcc005Data.getMATTER_VOTE_AMOUNT().equals("")) {
            weightedVotesView.setText(WeightFormat.getNewFormat(tdcc005Data.getMATTER_VOTE_AMOUNT()));
        }

        // 初始化第一份輸入資訊的Layout
        initVoteTitleTextview1();

        // 初始化第二份輸入資訊的Layout
        initVoteTitleTextview2();

        TextView duplicate = (TextView) rootView.findViewById(R.id.tv_duplicate);


        // The duplicate notice reads the static BaseElecVote.defaultTitle, so it depends on
        // whatever value that shared field holds when the view is built.
        if (BaseElecVote.defaultTitle != null && !BaseElecVote.defaultTitle.equals("")) {
            duplicate.setVisibility(View.VISIBLE);
            duplicate.setText(BaseElecVote.defaultTitle);
        } else {
            duplicate.setVisibility(View.GONE);
        }

        showSpecialMatters();
        showReportMatters();
        showAdmitMatters();
        showDiscussMatters();
        showVoteMatters();
        showOtherMatters();
        LinearLayout optionTextView = (LinearLayout) rootView.findViewById(R.id.layout_detail_option_text);
        optionTextView.setVisibility(View.VISIBLE);
        // The option area is always shown; only delete mode swaps its text for the revocation
        // notice.
        if (isDelete) {
            TextView tv_option_text = (TextView) optionTextView.findViewById(R.id.tv_option_text);
            tv_option_text.setText(ACCInfo.getMessage("ELECVOTE_DELETE_OPTION_TEXT"));
        }
    }

    /**
     * The parameter shadows the field of the same name, so the bundle holds the value passed in,
     * which the fix listener always sets to true.
     */
    private Bundle getVoteBundle(Boolean isFix) {
        Bundle b = new Bundle();
        b.putString("STOCK_ID", stock_id);
        b.putString("MEETING_DATE", meeting_date);
        b.putString("ACCOUNT_NO", account_no);
        b.putBoolean("FIX", isFix);
        return b;
    }

    @Override
    public void onRSFinish(BaseRSTel rs) {
        // The progress dialog is closed for every reply. A reply that is not a "0000" TDCC006 or
        // TDCC005 gets no further handling here.
        stopProgressDialog();
        if (rs.getTelName().equals("TDCC006") && rs.returnCode.equals("0000")) {
            // 投票紀錄撤銷
            TDCC006Data tdcc006Data = new TDCC006Data(rs.jsonObj.toString());
            // The status template's {0} placeholder is filled with "撤銷", and the server message
            // from TDCC006Data is shown with it.
            showVoteStatus("撤銷投票結果", ACCInfo.getMessage("ELECVOTE_STATU_CONTEXT_TEXT").replace("{0}", "撤銷"), tdcc006Data.getMessage(), "繼續投票清單");
        } else if (rs.getTelName().equals("TDCC005") && rs.returnCode.equals("0000")) {
            TDCC005Data tdcc005Data = new TDCC005Data(rs.jsonObj.toString());
            // applyTdcc005Data runs before initView, so whatever it stores is already in place
            // when initView draws the sections.
            applyTdcc005Data(tdcc005Data);
            initView(tdcc005Data);
        }
    }
}
