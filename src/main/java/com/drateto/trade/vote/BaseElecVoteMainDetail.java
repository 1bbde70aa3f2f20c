/*
 * Shows the detail page of an electronic shareholder-meeting vote for one stock, meeting date and
 * account, and lets the user mark a vote on each matter. onCreate reads the three keys from the
 * fragment arguments, doRequest (TDCC003) or requestTdcc005 sends them, and onRSFinish sends a
 * successful reply through applyTdcc003Data or applyTdcc005Data. Those methods fill the shared
 * JSON fields, copy them into voteItemUtility, and call initView to render the header, section
 * titles and matter lists. Each matter list is parsed by parseMatterItems and built by
 * initItemView, which collects the vote buttons in voteButtons and opens showVoteOptions when one
 * is tapped. initView does not call showVoteMatters, showOtherMatters or initVoteTitleTextview2.
 */
package com.drateto.trade.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.object.InfomationItem;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.requestdata.TDCC003;
import com.drateto.securities.vote.requestdata.TDCC005;
import com.drateto.securities.vote.responsedata.TDCC003Data;
import com.drateto.securities.vote.responsedata.TDCC005Data;
import com.drateto.securities.vote.tel.BaseRSTel;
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

public class BaseElecVoteMainDetail extends BaseElecVote {
    protected TextView specialMattersView, reportMattersView, admitMattersView, discussMattersView;
    protected TextView voteMattersView, otherMattersView;
    /**
     * Serves two jobs: it is the wrapper code in doRequest and the telegram name that onRSFinish
     * matches a reply against. Changing it changes both, so the request and the reply branch stay
     * in step.
     */
    protected String requestCode = "TDCC003";
    /**
     * Each section object comes from the latest reply. A null section makes its show method hide
     * that section's title and content.
     */
    protected JSONObject specialMatters = null, reportMatters = null, admitMatters = null, discussMatters = null;
    protected JSONObject voteMatters = null, otherMatters = null;
    /**
     * Taken from the DIRECTOR and SUPERVISOR keys of voteMatters. A failed lookup leaves the field
     * as it was, which is null on first load.
     */
    protected JSONObject directorVote = null, supervisorVote = null;
    protected JSONArray directorCandidates = null, supervisorCandidates = null;
    /**
     * When the 003 reply has no information array, this stays null and documentUrl takes the
     * reply's string form instead.
     */
    protected JSONArray infomationArray = null;
    /**
     * initItemView appends every visible matter button here. Nothing in this class clears the
     * list.
     */
    protected ArrayList<DratetoButton> voteButtons = new ArrayList<>();

    /**
     * 接收從上一頁傳回來的相關資訊
     */
    public String stock_id = "";
    /**
     * Together with stock_id, these keys fill both the TDCC003 and TDCC005 requests, and they are
     * copied into voteItemUtility after a successful reply. Bundle.getString returns null for a
     * missing key, which replaces the empty default.
     */
    public String meeting_date = "";
    public String account_no = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {


        // The arguments are read before super.onCreate runs, so the base class already sees the
        // filled values. With no arguments, all three stay empty strings.
        if (getArguments() != null) {
            stock_id = getArguments().getString("STOCK_ID");
            meeting_date = getArguments().getString("MEETING_DATE");
            account_no = getArguments().getString("ACCOUNT_NO");
            getArguments().getString("STATE");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first super call must run before the lookups below, because they all search
        // rootView.
        super.onCreateView(inflater, container, savedInstanceState);
        //綁定回上頁按鈕
        bindBackButton();
        setMenuButtonVisible(false, null);

        accountNameView = (TextView) rootView.findViewById(R.id.tv_vote_account_name);
        accountNoView = (TextView) rootView.findViewById(R.id.tv_vote_account_no);
        weightedVotesView = (TextView) rootView.findViewById(R.id.tv_vote_account_weight_votes);
        specialMattersView = (TextView) rootView.findViewById(R.id.tv_vote_detail_special_matters);
        reportMattersView = (TextView) rootView.findViewById(R.id.tv_vote_detail_report_matters);
        admitMattersView = (TextView) rootView.findViewById(R.id.tv_vote_detail_admit_matters);
        discussMattersView = (TextView) rootView.findViewById(R.id.tv_vote_detail_discuss_matters);
        voteMattersView = (TextView) rootView.findViewById(R.id.tv_vote_detail_vote_matters);
        otherMattersView = (TextView) rootView.findViewById(R.id.tv_vote_detail_other_matters);
        // The confirm area belongs to a later step and is hidden on this detail screen.
        rootView.findViewById(R.id.layout_vote_confirm_view).setVisibility(View.GONE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Builds a three-choice dialog (approve, oppose, abstain). The chosen label becomes the button
     * text, and its one-letter code (A, O or C) is stored in the button hint. The background then
     * switches to skin colour W00, the same look initItemView gives a matter that already has a
     * vote. Unanswered buttons use W03.
     */
    protected void showVoteOptions(final DratetoButton button) {
        final String[] items = {"贊成", "反對", "棄權"};
        currentDialog = DialogUtility.showMenuAlertDialog(activity5, items, "請表決", true, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                button.setText(items[position]);
                if (items[position].equals("贊成")) {
                    button.setHint("A");
                } else if (items[position].equals("反對")) {
                    button.setHint("O");
                } else if (items[position].equals("棄權")) {
                    button.setHint("C");
                }
                button.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
                // currentDialog is a shared field; it is assigned before show(), so this listener
                // dismisses the dialog that this call opened.
                currentDialog.dismiss();
            }
        });
        currentDialog.show();
    }

    /**
     * Uses the same three keys as doRequest, but with the fixed code TDCC005 and the short name
     * 005. The reply is handled by the TDCC005 branch of onRSFinish.
     */
    protected void requestTdcc005() {
        TDCC005 tdcc005 = new TDCC005();
        tdcc005.setSTOCK_ID(stock_id);
        tdcc005.setMEETING_DATE(meeting_date);
        tdcc005.setACCOUNT_NO(account_no);

        String requestData = requestDataMaker.getTDCC005RequestData(tdcc005);
        requestData = requestDataMaker.getAllRequestData("TDCC005", requestData);
        sendRequest("005", requestData);
    }

    /**
     * A present section is parsed into items and drawn into its content layout. A null section
     * hides both its title row and its content.
     */
    protected void showAdmitMatters() {
        LinearLayout layout = (LinearLayout) rootView
                .findViewById(R.id.layout_detail_admit_matters_context);
        if (admitMatters != null) {
            ArrayList<TDCCMattersItem> array = parseMatterItems(admitMatters);
            initItemView(array, layout);

        } else {
            ((LinearLayout) rootView.findViewById(R.id.layout_detail_admit_matters_title)).setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * When candidates is null or empty, adds one block that shows only the election-method header
     * (titleContent plus the method suffix) and titleDesc, with the description and candidate
     * table hidden. Otherwise it adds one block per candidate in list order, and only the first
     * block carries the method header. For example, two candidates give two blocks, with the
     * header on the first.
     */
    protected void addCandidateViews(String titleContent, String titleDesc,
                                     LinearLayout context, ArrayList<CandidateItem> candidates, boolean isDirectType) {
        if (candidates == null || candidates.size() == 0) {
            LinearLayout candidateView = (LinearLayout) activity5
                    .getLayoutInflater().inflate(
                            R.layout.elec_vote_candidate_view, null);
            candidateView.findViewById(R.id.layout_vote_matter_describe)
                    .setVisibility(View.GONE);
            candidateView.findViewById(R.id.layout_fn_name).setVisibility(
                    View.VISIBLE);
            ((TextView) candidateView.findViewById(R.id.tv_fn_name))
                    .setText(titleContent + "選舉方式");
            TextView textView = (TextView) candidateView
                    .findViewById(R.id.tv_fn_desc);
            textView.setVisibility(View.VISIBLE);
            textView.setText(titleDesc);
            candidateView.findViewById(R.id.vote_table_list).setVisibility(View.GONE);
            context.addView(candidateView);
            return;
        }

        LinearLayout[] views = new LinearLayout[candidates.size()];
        for (int i = 0; i < candidates.size(); i++) {
            views[i] = (LinearLayout) activity5.getLayoutInflater().inflate(
                    R.layout.elec_vote_candidate_view, null);
            if (i == 0) {
                // 第一筆要先show出來
                if (isDirectType) {
                    views[i].findViewById(R.id.layout_vote_matter_describe).setVisibility(View.VISIBLE);
                    TextView tv_describe = (TextView) views[i].findViewById(R.id.tv_vote_matter_describe);
                    String vote_desc = "";
                    try {
                        // If directorVote is null or has no DESCRIBE, the exception is caught and
                        // the description is shown empty.
                        vote_desc = (directorVote.getString("DESCRIBE"));
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }

                    tv_describe.setText(vote_desc);
                }

                views[i].findViewById(R.id.layout_fn_name).setVisibility(
                        View.VISIBLE);
                ((TextView) views[i].findViewById(R.id.tv_fn_name))
                        .setText(titleContent + "選舉方式");
                ((TextView) views[i].findViewById(R.id.tv_fn_desc))
                        .setText(titleDesc);
            }

            TextView tvCandidateTypeDesc = (TextView) views[i]
                    .findViewById(R.id.tv_candidate_type_desc);
            TextView tvCandidateAccountNo = (TextView) views[i]
                    .findViewById(R.id.tv_candidate_account_no);
            TextView tvCandidateIdentity = (TextView) views[i]
                    .findViewById(R.id.tv_candidate_id);
            TextView tvCandidateName = (TextView) views[i]
                    .findViewById(R.id.tv_candidate_name);
            TextView tvCandidateAgent = (TextView) views[i]
                    .findViewById(R.id.tv_candidate_agency_name);
            TextView tvCandidateState = (TextView) views[i]
                    .findViewById(R.id.tv_candidate_state);

            CandidateItem item = candidates.get(i);
            tvCandidateTypeDesc.setText(item.getCANDIDATE_TYPE_DESC());
            tvCandidateAccountNo.setText(item.getACCOUNT_NO());
            tvCandidateIdentity.setText(item.getID_NO_MASK());
            tvCandidateAgent.setText(item.getAGENCY_NAME());
            tvCandidateName.setText(item.getNAME());
            // The formatted weight is shown first. An empty WEIGHTED_VOTES then overwrites it with
            // the not-voted label; for example, "" gives 未投票. A null value keeps whatever
            // WeightFormat returns.
            tvCandidateState.setText(WeightFormat.getNewFormat(item
                    .getWEIGHTED_VOTES()));
            if ((item.getWEIGHTED_VOTES() != null) && item.getWEIGHTED_VOTES().equals("")) {
                tvCandidateState.setText("未投票");
            }

            context.addView(views[i]);


        }
    }

    /**
     * Same rule as the other section methods: a null section hides its content and title, and
     * otherwise its items are drawn.
     */
    protected void showDiscussMatters() {
        LinearLayout layout = (LinearLayout) rootView
                .findViewById(R.id.layout_detail_discuss_matters_context);
        if (discussMatters == null) {
            layout.setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.layout_detail_discuss_matters_title)).setVisibility(View.GONE);
        } else {
            ArrayList<TDCCMattersItem> array = parseMatterItems(discussMatters);
            initItemView(array, layout);
        }
    }

    /**
     * Besides the title and content, a null other-matters section also hides linearLayout2.
     */
    protected void showOtherMatters() {
        LinearLayout layout = (LinearLayout) rootView
                .findViewById(R.id.layout_detail_other_matters_context);
        if (otherMatters == null) {
            layout.setVisibility(View.GONE);
            rootView.findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_detail_other_matters_title).setVisibility(View.GONE);
        } else {
            ArrayList<TDCCMattersItem> array = parseMatterItems(otherMatters);
            initItemView(array, layout);
        }
    }

    protected void showReportMatters() {
        LinearLayout layout = (LinearLayout) rootView
                .findViewById(R.id.layout_detail_report_matters_context);
        if (reportMatters != null) {
            ArrayList<TDCCMattersItem> array = parseMatterItems(reportMatters);
            initItemView(array, layout);
        } else {
            layout.setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.layout_detail_report_matters_title)).setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other sections, this one sets its content layout VISIBLE again before drawing the
     * items.
     */
    protected void showSpecialMatters() {
        LinearLayout layout = (LinearLayout) rootView
                .findViewById(R.id.layout_detail_special_matters_context);
        if (specialMatters != null) {
            layout.setVisibility(View.VISIBLE);
            ArrayList<TDCCMattersItem> array = parseMatterItems(specialMatters);
            initItemView(array, layout);
        } else {
            layout.setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.layout_detail_special_matters_title)).setVisibility(View.GONE);
        }
    }

    /**
     * Always adds a header row whose vote button is hidden, then adds director and supervisor
     * candidate blocks in that order. The branches cover the four cases of which vote object is
     * present; a missing election gets a no-election block. The header description is hidden when
     * only one election exists and shows the director DESCRIBE when both exist.
     */
    protected void showVoteMatters() {
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.layout_detail_vote_matters_context);
        LinearLayout subTitleView = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_main_detail_item, null);
        TextView describeView = (TextView) subTitleView.findViewById(R.id.tv_detail_item_text);
        DratetoButton vote = (DratetoButton) subTitleView.findViewById(R.id.btn_detail_item_vote);
        vote.setVisibility(View.GONE);
        layout.addView(subTitleView);

        // With neither object present, only the two no-election blocks are added and the header
        // row keeps its default text.
        if (directorVote == null && supervisorVote == null) {
            addCandidateViews("董事", "無選舉", layout, null, false);
            addCandidateViews("監察人", "無選舉", layout, null, false);
            return;
        }

        if (directorVote != null && supervisorVote == null) {
            try {
                describeView.setVisibility(View.GONE);//本次選人規定表格不顯示描述
                addCandidateViews("董事", directorVote.getString("ELECTION_FN_DESC"), layout, parseCandidates(directorVote.getJSONArray("CANDIDATE")), false);
                addCandidateViews("監察人", "無選舉", layout, null, false);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else if (directorVote == null && supervisorVote != null) {
            addCandidateViews("董事", "無選舉", layout, null, false);
            try {
                describeView.setVisibility(View.GONE);//本次選人規定表格不顯示描述
                addCandidateViews("監察人", supervisorVote.getString("ELECTION_FN_DESC"), layout, parseCandidates(supervisorVote.getJSONArray("CANDIDATE")), false);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // All three calls share one try. If director DESCRIBE or ELECTION_FN_DESC is missing,
            // the exception skips both candidate blocks. A failure on the supervisor fields keeps
            // only the director block.
            try {
                describeView.setText(directorVote.getString("DESCRIBE"));
                addCandidateViews("董事", directorVote.getString("ELECTION_FN_DESC"), layout, parseCandidates(directorVote.getJSONArray("CANDIDATE")), false);
                addCandidateViews("監察人", supervisorVote.getString("ELECTION_FN_DESC"), layout, parseCandidates(supervisorVote.getJSONArray("CANDIDATE")), false);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one CandidateItem per array entry, in order. Fields are read through getJsonString
     * from the base class. If an entry is not an object, the exception is logged and an item with
     * whatever fields were already set is still added, so the result length always equals
     * array.length().
     */
    protected ArrayList<CandidateItem> parseCandidates(JSONArray array) {
        ArrayList<CandidateItem> result = new ArrayList<CandidateItem>();
        for (int i = 0; i < array.length(); i++) {
            CandidateItem item = new CandidateItem();
            try {
                JSONObject jsonObj = array.getJSONObject(i);
                item.setCANDIDATE_TYPE(getJsonString(jsonObj, "CANDIDATE_TYPE"));
                item.setCANDIDATE_TYPE_DESC(getJsonString(jsonObj, "CANDIDATE_TYPE_DESC"));
                item.setACCOUNT_NO(getJsonString(jsonObj, "ACCOUNT_NO"));
                item.setNAME(getJsonString(jsonObj, "NAME"));
                item.setID_NO(getJsonString(jsonObj, "ID_NO"));
                item.setID_NO_SEQ(getJsonString(jsonObj, "ID_NO_SEQ"));
                item.setID_NO_MASK(getJsonString(jsonObj, "ID_NO_MASK"));
                item.setAGENCY_NAME(getJsonString(jsonObj, "AGENCY_NAME"));
                item.setIDENTITY_TYPE(getJsonString(jsonObj, "IDENTITY_TYPE"));
                item.setWEIGHTED_VOTES(getJsonString(jsonObj, "WEIGHTED_VOTES"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            result.add(item);
        }
        return result;
    }


    /**
     * Each of the three file fields falls back to "" on its own when missing. A null array raises
     * NullPointerException, which is caught, and the list built so far (empty) is returned.
     */
    protected ArrayList<InfomationItem> parseInfomations(JSONArray array) {
        ArrayList<InfomationItem> result = new ArrayList<InfomationItem>();
        try {
            for (int i = 0; i < array.length(); i++) {
                InfomationItem informationItem = new InfomationItem();

                String FILE_URE = "";
                try {
                    FILE_URE = array.getJSONObject(i).getString(
                            "FILE_URE");
                } catch (JSONException e) {
                }
                String FILE_NAME = "";

                try {
                    FILE_NAME = array.getJSONObject(i).getString(
                            "FILE_NAME");
                } catch (JSONException e) {
                }
                String FILE_CREATE_TIME = "";
                try {
                    FILE_CREATE_TIME = array.getJSONObject(i).getString(
                            "FILE_CREATE_TIME");
                } catch (JSONException e) {
                }

                informationItem.setFILE_CREATE_TIME(FILE_CREATE_TIME);
                informationItem.setFILE_NAME(FILE_NAME);
                informationItem.setFILE_URE(FILE_URE);
                result.add(informationItem);
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each nested lookup has its own try, so a missing DIRECTOR still lets SUPERVISOR and its
     * candidates be read. With a null voteMatters, all four lookups fail and those fields keep
     * their earlier values.
     */
    protected void applyTdcc003Data(TDCC003Data rs) {
        specialMatters = rs.getSpecialMatters();
        reportMatters = rs.getReportMatters();
        admitMatters = rs.getAdmit();
        discussMatters = rs.getDiscussMatters();
        voteMatters = rs.getVoteMatters();
        try {
            directorVote = voteMatters.getJSONObject("DIRECTOR");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            directorCandidates = directorVote.getJSONArray("CANDIDATE");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            supervisorVote = voteMatters.getJSONObject("SUPERVISOR");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            supervisorCandidates = supervisorVote.getJSONArray("CANDIDATE");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        otherMatters = rs.getOtherMatters();
        // documentUrl is reset on every reply. It is filled from the string form only when the
        // reply carries no information array.
        documentUrl = "";

        infomationArray = rs.getInfomation();
        if (infomationArray == null) {
            documentUrl = rs.getInfomationString();
        }
    }

    /**
     * Mirrors applyTdcc003Data for the 005 reply, with the same per-lookup fallbacks. It does not
     * assign infomationArray, so the documentUrl branch depends on what an earlier 003 reply left
     * there: documentUrl is null on a fresh screen, and it stays empty once an array has been
     * stored.
     */
    protected void applyTdcc005Data(TDCC005Data rs) {
        specialMatters = rs.getSpecialMatters();
        reportMatters = rs.getReportMatters();
        admitMatters = rs.getAdmit();
        discussMatters = rs.getDiscussMatters();
        voteMatters = rs.getVoteMatters();
        try {
            directorVote = voteMatters.getJSONObject("DIRECTOR");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            directorCandidates = directorVote.getJSONArray("CANDIDATE");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            supervisorVote = voteMatters.getJSONObject("SUPERVISOR");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            supervisorCandidates = supervisorVote.getJSONArray("CANDIDATE");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        otherMatters = rs.getOtherMatters();
        documentUrl = "";
        if (infomationArray == null) {
            documentUrl = rs.getInfomation();
        }
        // defaultTitle comes from the reply's vote-duplicate value.
        defaultTitle = rs.getVoteDuplicate();
    }

    /**
     * Reads the ITEM_LIST array, and each of DESCRIBE, MATTER_ID, VOTE_CODE and VOTE_DESC defaults
     * to "" when missing. For example, {"ITEM_LIST":[{"MATTER_ID":"1"}]} gives one item with
     * MATTER_ID "1" and the rest empty. A null object or a missing ITEM_LIST gives an empty list,
     * so the section draws nothing.
     */
    protected ArrayList<TDCCMattersItem> parseMatterItems(JSONObject jsonObject) {
        ArrayList<TDCCMattersItem> result = new ArrayList<TDCCMattersItem>();
        try {
            JSONArray array = jsonObject.getJSONArray("ITEM_LIST");
            for (int i = 0; i < array.length(); i++) {
                TDCCMattersItem item = new TDCCMattersItem();

                String DESCRIBE = "";
                try {
                    DESCRIBE = array.getJSONObject(i).getString("DESCRIBE");
                } catch (JSONException e) {
                }

                String MATTER_ID = "";
                try {
                    MATTER_ID = array.getJSONObject(i).getString("MATTER_ID");
                } catch (JSONException e) {
                }

                String VOTE_CODE = "";
                try {
                    VOTE_CODE = array.getJSONObject(i).getString("VOTE_CODE");
                } catch (JSONException e) {
                }

                String VOTE_DESC = "";
                try {
                    VOTE_DESC = array.getJSONObject(i).getString("VOTE_DESC");
                } catch (JSONException e) {
                }

                item.setDESCRIBE(DESCRIBE);
                item.setMATTER_ID(MATTER_ID);
                item.setVOTE_CODE(VOTE_CODE);
                item.setVOTE_DESC(VOTE_DESC);
                result.add(item);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void doRequest() {
        TDCC003 tdcc003 = new TDCC003();
        tdcc003.setSTOCK_ID(stock_id);
        tdcc003.setMEETING_DATE(meeting_date);
        tdcc003.setACCOUNT_NO(account_no);

        String requestData = requestDataMaker.getTDCC003RequestData(tdcc003);
        requestData = requestDataMaker.getAllRequestData(requestCode, requestData);
        // The short name drops the TDCC prefix, so TDCC003 is sent as 003. onRSFinish still
        // matches replies on the full requestCode.
        sendRequest(requestCode.replace("TDCC", ""), requestData);
    }

    /**
     * @param itemArray 表決資訊
     * @param layout    放置表決項目的版面
     */
    public void initItemView(ArrayList<TDCCMattersItem> itemArray, LinearLayout layout) {
        // Inflates one row per item, in list order, and appends each row to layout. The views
        // array only holds these rows locally.
        LinearLayout[] views = new LinearLayout[itemArray.size()];
        for (int i = 0; i < itemArray.size(); i++) {
            views[i] = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_main_detail_item, null);

            ((TextView) views[i].findViewById(R.id.tv_detail_item_text)).setText(itemArray.get(i).getDESCRIBE());
            Button v = (DratetoButton) views[i].findViewById(R.id.btn_detail_item_vote);
            String tag = itemArray.get(i).getMATTER_ID();
            String vote_desc = itemArray.get(i).getVOTE_DESC();

            // An item with an empty MATTER_ID is text only and its vote button is hidden. The
            // empty default from parseMatterItems keeps this equals call from meeting null.
            if (!tag.equals("")) {
                // With no stored vote, the button asks for a vote in colour W03. With a stored
                // vote, it shows VOTE_DESC in colour W00 and keeps VOTE_CODE in the hint, the same
                // convention showVoteOptions uses.
                if (vote_desc.equals("")) {
                    v.setText("請表決");
                    v.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
                } else {
                    v.setText(vote_desc);
                    // The item's VOTE_DESC is cleared after use, so drawing the same list again
                    // would show that matter as unvoted.
                    itemArray.get(i).setVOTE_DESC("");
                    v.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
                    v.setHint(itemArray.get(i).getVOTE_CODE());
                }

                // The MATTER_ID tag ties each button to its matter.
                v.setTag(tag);
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showVoteOptions((DratetoButton) v);
                    }
                });

                voteButtons.add((DratetoButton) v);
            } else {
                v.setVisibility(View.GONE);
            }
            layout.addView(views[i]);
        }
    }

    /**
     * Fills the header from voteItemUtility, then the four section titles and their item lists,
     * then the initButtonView hook, and finally the information items when an array exists.
     * onRSFinish calls it only after voteItemUtility has been updated.
     */
    protected void initView() {
        titleView.setText(voteItemUtility.getTitle());
        if (dateView != null) {
            String mDate = voteItemUtility.getMEETING_DATE();
            // Only an eight-character date goes through transYears; any other value, including
            // null, is shown as stored.
            if (mDate != null && mDate.length() == 8) {
                String date = transYears(mDate);
                dateView.setText(date);
            } else {
                dateView.setText(voteItemUtility.getMEETING_DATE());
            }
        }
        accountNameView.setText(voteItemUtility.getAccountName());
        accountNoView.setText(voteItemUtility.getACCOUNT_NO());
        weightedVotesView.setText(WeightFormat.getNewFormat(voteItemUtility.getWeightedVotes()));

        // The account weight shown first is replaced by the 003 reply's MATTER_VOTE_AMOUNT when
        // that value is present and non-empty. A screen filled only from 005 keeps whatever rs
        // voteItemUtility already held.
        if (voteItemUtility.getRs() != null && voteItemUtility.getRs().getMATTER_VOTE_AMOUNT() != null
                && !voteItemUtility.getRs().getMATTER_VOTE_AMOUNT().equals("")) {
            weightedVotesView.setText(WeightFormat.getNewFormat(voteItemUtility.getRs().getMATTER_VOTE_AMOUNT()));
        }

        initVoteTitleTextview1();
        showSpecialMatters();
        showReportMatters();
        showAdmitMatters();
        showDiscussMatters();

        initButtonView(true);
        if (infomationArray != null)
            infoItems = parseInfomations(infomationArray);
    }

    /**
     * Each title has its own try, so a null section or a missing ITEM_NAME leaves only that title
     * unchanged.
     */
    public void initVoteTitleTextview1() {
        try {
            specialMattersView.setText(specialMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            reportMattersView.setText(reportMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            admitMattersView.setText(admitMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            discussMattersView.setText(discussMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the vote and other section titles with the same per-title fallback.
     */
    public void initVoteTitleTextview2() {
        try {
            voteMattersView.setText(voteMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            otherMattersView.setText(otherMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty here; initView calls it with true after the sections are drawn.
     */
    public void initButtonView(boolean mode) {
    }

    @Override
    protected void bindBackButton() {
        // The back button is found by its tag in the action bar, and a tap pops this screen from
        // the fragment back stack.
        backButton = (Button) actionBarView.findViewWithTag("BtnBack");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }

        });
    }

    /**
     * The base handler and stopProgressDialog run for every reply. A reply is applied only when
     * its name matches and its return code is 0000; any other reply leaves the screen's data
     * unchanged.
     */
    @Override
    public void onRSFinish(BaseRSTel tel) {
        super.onRSFinish(tel);
        stopProgressDialog();
        // The 003 branch stores more than the 005 branch: the whole reply as rs, the election type
        // names, and the trimmed last-vote and revocation times.
        if (tel.getTelName().equals(requestCode) && tel.returnCode.equals("0000")) {
            TDCC003Data rs = new TDCC003Data(tel.jsonObj.toString());
            applyTdcc003Data(rs);
            voteItemUtility.setSTOCK_ID(stock_id);
            voteItemUtility.setMEETING_DATE(meeting_date);
            voteItemUtility.setACCOUNT_NO(account_no);

            voteItemUtility.setJSONarrayDirector(directorCandidates);
            voteItemUtility.setJSONarraySupervisor(supervisorCandidates);
            voteItemUtility.setJSONObjectDirector(directorVote);
            voteItemUtility.setJSONObjectSupervisor(supervisorVote);
            voteItemUtility.setJSONOther(otherMatters);
            voteItemUtility.setRs(rs);
            voteItemUtility.setJSONVote(voteMatters);
            voteItemUtility.setDIRECTOR_VOTE_TYPE_NAME(rs.getDirectorDataTypeName());
            voteItemUtility.setSUPERVISIOR_VOTE_TYPE_NAME(rs.getDirectorDataTypeName());
            voteItemUtility.setLast_vote_time(rs.getLastVoteTime().trim());
            voteItemUtility.setLast_revocation_time(rs.getRevocationTime().trim());

            voteItemUtility.setTitle(rs.getTitle());
            voteItemUtility.setAccountName(rs.getAccountName());
            voteItemUtility.setWeightedVotes(rs.getWeightedVotes());
            // isLoaded from the base class is passed to setFix before initView renders.
            voteItemUtility.setFix(isLoaded);
            initView();
        } else if (tel.getTelName().equals("TDCC005") && tel.returnCode.equals("0000")) {
            TDCC005Data rs = new TDCC005Data(tel.jsonObj.toString());
            applyTdcc005Data(rs);
            voteItemUtility.setSTOCK_ID(stock_id);
            voteItemUtility.setMEETING_DATE(meeting_date);
            voteItemUtility.setACCOUNT_NO(account_no);
            voteItemUtility.setJSONarrayDirector(directorCandidates);
            voteItemUtility.setJSONarraySupervisor(supervisorCandidates);
            voteItemUtility.setJSONObjectDirector(directorVote);
            voteItemUtility.setJSONObjectSupervisor(supervisorVote);
            voteItemUtility.setJSONOther(otherMatters);
            voteItemUtility.setRs005(rs);
            voteItemUtility.setJSONVote(voteMatters);

            voteItemUtility.setTitle(rs.getTitle());
            voteItemUtility.setAccountName(rs.getAccountName());
            voteItemUtility.setWeightedVotes(rs.getWeightedVotes());
            voteItemUtility.setFix(isLoaded);
            initView();
        }
    }
}
