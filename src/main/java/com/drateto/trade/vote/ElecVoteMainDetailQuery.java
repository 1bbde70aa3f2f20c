/*
 * Shows a read-only record of a shareholder's earlier vote for one meeting. onCreateView inflates
 * the shared detail layout, starts the record query with doRequest, hides the vote-style title and
 * selection menu, and binds titleView. initView shows the last-vote and revocation times or a 未投票
 * state, the account header and every matter section. initItemView labels each matter row from its
 * VOTE_DESC and MATTER_ID.
 */
package com.drateto.trade.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.trade.R;

import java.util.ArrayList;

/**
 * 電子投票 - 查詢
 *
 */
public class ElecVoteMainDetailQuery extends BaseElecVoteMainDetail {


    public ElecVoteMainDetailQuery() {
        super();
    }

    /**
     * Adds one row per matter. A matter with an empty VOTE_DESC gets a fixed background color and
     * the label 未投票. A matter with an empty MATTER_ID has its button text cleared afterwards, so
     * the blank text wins even when both are empty. The button is never disabled or hidden here.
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

            // 未投票
            if (items.get(i).getVOTE_DESC().equals("")) {
                btn_detail_item_vote.setBackgroundColor(0xff111416);
                btn_detail_item_vote.setText("未投票");
            }

            if (matterID.equals("")) {
                btn_detail_item_vote.setText("");
            }
            layout_main_detail_context.addView(voteMatterLayout[i]);
        }
    }

    @Override
    protected void initView() {
        // 投票紀錄 -- 最新時間

        final TextView tv_detail_state = (TextView) rootView.findViewById(R.id.tv_detail_state);

        // 顯示需求
        // 若最後投票時間不為空 和 最後投票時間不為空 = 顯示 最後一次異動
        // 若最後投票時間為空，最後撤銷時間不為空，不顯示最後一次異動(顯示未投票)

        boolean doShowNotVote = false;
        // A non-empty last vote time hides the plain state line and shows the time in its own row;
        // a null or empty time sets up the 未投票 state.
        if (voteItemUtility.getLast_vote_time() != null && !voteItemUtility.getLast_vote_time().equals("")) {
            tv_detail_state.setVisibility(View.GONE);
            final LinearLayout vote_time_layout = (LinearLayout) rootView.findViewById(R.id.layout_last_vote_time);
            vote_time_layout.setVisibility(View.VISIBLE);

            final TextView tv_last_vote_time = vote_time_layout.findViewById(R.id.tv_last_vote_time);
            tv_last_vote_time.setText(voteItemUtility.getLast_vote_time());
        } else {
            doShowNotVote = true;
        }

        // The revocation row needs a non-null revocation time and a non-empty vote time, so an
        // empty revocation string still shows the row. With no vote time, a revocation alone leads
        // to 未投票, as the note above describes.
        if (voteItemUtility != null && voteItemUtility.getLast_revocation_time() != null &&
                voteItemUtility.getLast_vote_time() != null && !voteItemUtility.getLast_vote_time().equals("")) {

            tv_detail_state.setVisibility(View.GONE);

            final LinearLayout revocation_layout = (LinearLayout) rootView.findViewById(R.id.layout_last_revocation_time);
            revocation_layout.setVisibility(View.VISIBLE);

            final TextView tv_last_revocation_time = revocation_layout.findViewById(R.id.tv_last_revocation_time);
            tv_last_revocation_time.setText(voteItemUtility.getLast_revocation_time());

            doShowNotVote = false;
        }

        // Reached only when the last vote time is null or empty, for example vote time "" with a
        // revocation time set.
        if(doShowNotVote){
            tv_detail_state.setVisibility(View.VISIBLE);
            tv_detail_state.setText("未投票");
        }


        titleView.setText(voteItemUtility.getTitle());

        // 帳號(股東代號)
        accountNameView.setText(voteItemUtility.getAccountName());
        // 委職別(統一編號)
        accountNoView.setText(voteItemUtility.getACCOUNT_NO());
        // 股東手中代表之有效表決權
        weightedVotesView.setText(WeightFormat.getNewFormat(voteItemUtility.getWeightedVotes()));

        // 出席股數
        if (voteItemUtility.getRs() != null && voteItemUtility.getRs().getMATTER_VOTE_AMOUNT() != null &&
                !voteItemUtility.getRs().getMATTER_VOTE_AMOUNT().equals("")) {
            // Only getRs() can override the weighted votes here; unlike the confirm page there is
            // no getRs005() fallback.
            weightedVotesView.setText(WeightFormat.getNewFormat(voteItemUtility.getRs().getMATTER_VOTE_AMOUNT()));
        }

        initVoteTitleTextview1();

        initVoteTitleTextview2();

        // 特殊事項
        showSpecialMatters();

        // 報告事項
        showReportMatters();

        // 承認事項
        showAdmitMatters();

        // 討論事項
        showDiscussMatters();

        // 電子投票類型 ,被選舉人(董監)
        showVoteMatters();

        // other matter
        showOtherMatters();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.elec_vote_main_detail, container,
                false);
        super.onCreateView(inflater, container, savedInstanceState);
        setContentText(ACCInfo.getMessage("ELECVOTE_QUERY_RECORD_TEXT"));


        bindBackButton();

        // 查詢投票紀錄
        doRequest();

        setMenuButtonVisible(false, null);

        // 切換title
        final LinearLayout title_vote_match = (LinearLayout) rootView.findViewById(R.id.layout_detail_title_vote);
        title_vote_match.setVisibility(View.GONE);

        // title 資訊
        titleView = (TextView) rootView.findViewById(R.id.tv_vote_detail_title);


        // 隱藏投票選單
        final View layout_vote_select = rootView.findViewById(R.id.layout_vote_select);
        layout_vote_select.setVisibility(View.GONE);


        return rootView;
    }

}
