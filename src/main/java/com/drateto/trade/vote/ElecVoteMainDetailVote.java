/*
 * Runs the voting step for the special, report, admit and discuss matters, and stores each
 * per-matter button's hint in the vote JSON returned by voteItemUtility, keyed by the button's
 * tag. At view creation the FIX argument picks requestTdcc005 or doRequest, unless a stored,
 * non-empty vote object marks the screen as already submitted. In that case initView writes the
 * stored hints back onto the buttons instead. The three bulk buttons set every matter button at
 * once. Next counts unanswered buttons, may ask for confirmation, then saves and hands off to the
 * director, supervisor, other-matters or confirm fragment.
 */
package com.drateto.trade.vote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.trade.R;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ElecVoteMainDetailVote extends BaseElecVoteMainDetail implements View.OnClickListener {

    /**
     * An empty JSON object counts the same as null, so isSubmitted is true only when at least one
     * vote key is stored.
     */
    private void checkSave() {
        JSONObject temp = voteItemUtility.getJSONObjectVote();
        isSubmitted = (temp != null && temp.length() > 0);
    }

    /**
     * Counts buttons still labelled "請表決". With zero it moves on directly. With, say, 2, the
     * message's {0} becomes "2", "下一步" continues anyway and "修改投票" only closes the dialog.
     */
    private void checkfinal() {
        int count = 0;
        for (int i = 0; i < voteButtons.size(); i++) {
            if (voteButtons.get(i).getText().toString().equals("請表決"))
                count++;
        }

        if (count == 0) {
            goVoteDirector();
        } else {
            DialogUtility.showTwoButtonAlertDialog(activity5, "提示", ACCInfo.getMessage("ELECVOTE_VOTE_NO_CHOICH_TEXT").replace("{0}", String.valueOf(count)), "下一步", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Navigation runs before dismiss, so the choices are saved even though this
                    // fragment is being replaced.
                    goVoteDirector();
                    dialog.dismiss();
                }

            }, "修改投票", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Saving comes first so the choices are in the JSON before the fragment is replaced. The
     * director section wins over supervisor, and other matters or confirm are reached only when
     * both are null. Each replace is added to the back stack, so back returns here.
     */
    private void goVoteDirector() {
        saveVoteData();

        if (directorVote == null && supervisorVote == null) {
            if (otherMatters == null) {
                ElecVoteMainDetailConfirm fragment = new ElecVoteMainDetailConfirm();
                getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailVoteConfirm").addToBackStack(null).commit();
            } else {
                ElecVoteMainDetailVoteOther fragment = new ElecVoteMainDetailVoteOther();
                getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailVoteOther").addToBackStack(null).commit();
            }
        } else if (directorVote == null) {
            ElecVoteMainDetailVoteSupervisor fragment = new ElecVoteMainDetailVoteSupervisor();
            getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailVoteSupervisor").addToBackStack(null).commit();
        } else {
            ElecVoteMainDetailVoteDirector fragment = new ElecVoteMainDetailVoteDirector();
            getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailVoteDirector").addToBackStack(null).commit();
        }
    }

    /**
     * Called only after isSubmitted was set, which needs a non-empty vote object. A button whose
     * tag is missing from the JSON makes getString throw; the exception is printed, that button
     * keeps its hint and the loop goes on.
     */
    private void reSaveData() {
        JSONObject jsonObject = voteItemUtility.getJSONObjectVote();
        for (int i = 0; i < voteButtons.size(); i++) {
            DratetoButton btn = voteButtons.get(i);
            try {

                // The button's tag is the JSON key and the stored code becomes the hint, mirroring
                // how saveVoteData writes them.
                btn.setHint(jsonObject.getString(btn.getTag().toString()));

                styleButton(btn);

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Buttons without a tag are skipped. A tagged button with no hint is written as "C", the same
     * code the forfeit state sets, so an untouched tag X stores X:"C". put replaces any earlier
     * value for that key.
     */
    private void saveVoteData() {
        for (int i = 0; i < voteButtons.size(); i++) {

            Button btn = voteButtons.get(i);

            if (btn.getTag() != null) {
                JSONObject jsonObject = voteItemUtility.getJSONObjectVote();
                String vote = "C";
                if (btn.getHint() != null)
                    vote = btn.getHint().toString();


                try {
                    jsonObject.put(btn.getTag().toString(), vote);

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * States 0, 1 and 2 come from the approve, opposition and forfeit tags. Any other state leaves
     * text and hint unchanged but still resets the background. After any valid state no button
     * reads "請表決", so checkfinal then counts zero.
     */
    private void setAllVoteButtobState(int state) {
        for (int i = 0; i < voteButtons.size(); i++) {
            Button btn = voteButtons.get(i);

            if (state == 0) {
                btn.setText("贊成");
                btn.setHint("A");
            } else if (state == 1) {
                btn.setText("反對");
                btn.setHint("O");
            } else if (state == 2) {
                btn.setText("棄權");
                btn.setHint("C");
            }

            btn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        }
    }

    /**
     * Tags 0–2 go on the bulk buttons and 3 on nextButton; onClick parses these tags to route the
     * click. nextButton must already have been assigned by setupButtons.
     */
    @Override
    public void initButtonView(boolean isVisible) {

        LinearLayout voteSelectLayout = (LinearLayout) rootView.findViewById(R.id.layout_vote_select);
        if (!isVisible) {
            voteSelectLayout.setVisibility(View.GONE);
        } else {
            voteSelectLayout.setVisibility(View.VISIBLE);

            Button btnApprove = (Button) voteSelectLayout.findViewById(R.id.btn_approve);
            Button btnOpposition = (Button) voteSelectLayout.findViewById(R.id.btn_opposition);
            Button btnForfeit = (Button) voteSelectLayout.findViewById(R.id.btn_forfeit);

            btnApprove.setOnClickListener(this);
            btnApprove.setTag(0);
            btnOpposition.setOnClickListener(this);
            btnOpposition.setTag(1);
            btnForfeit.setOnClickListener(this);
            btnForfeit.setTag(2);

            nextButton.setOnClickListener(this);
            nextButton.setTag(3);
        }
    }

    @Override
    public void initView() {

        // With none of the four matter lists present there is nothing to vote on here, so it jumps
        // straight to the next section with isBackFromSub set.
        if (specialMatters == null
                && reportMatters == null
                && admitMatters == null
                && discussMatters == null) {
            isBackFromSub = true;
            goVoteDirector();
        } else {
            fillVoteInfo();

            // The weighted amount comes from getRs first and falls back to getRs005. If neither
            // has a non-empty value, the view text is left as it was.
            if (voteItemUtility.getRs() != null && voteItemUtility.getRs().getMATTER_VOTE_AMOUNT() != null && !voteItemUtility.getRs().getMATTER_VOTE_AMOUNT().equals("")) {
                weightedVotesView.setText(WeightFormat.getNewFormat(voteItemUtility.getRs().getMATTER_VOTE_AMOUNT()));
            } else if (voteItemUtility.getRs005() != null && voteItemUtility.getRs005().getMATTER_VOTE_AMOUNT() != null && !voteItemUtility.getRs005().getMATTER_VOTE_AMOUNT().equals("")){
                weightedVotesView.setText(WeightFormat.getNewFormat(voteItemUtility.getRs005().getMATTER_VOTE_AMOUNT()));
            }

            initVoteTitleTextview1();

            showSpecialMatters();

            showReportMatters();

            showAdmitMatters();

            showDiscussMatters();

            initButtonView(true);

            if (infomationArray != null) {
                infoItems = parseInfomations(infomationArray);
            }

            // Cleared before restoring so the stored hints are applied once.
            if (isSubmitted) {
                isSubmitted = false;
                reSaveData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener carries an integer tag 0–3; a non-numeric tag would make
        // parseInt throw.
        int id = Integer.parseInt(v.getTag().toString());

        if (id == 3) {//go next
            checkfinal();
        } else {
            setAllVoteButtobState(id);
        }

    }

    /**
     * A true FIX argument sets isLoaded; missing arguments or a false value clear it. This is set
     * before super.onCreate runs.
     */
    @Override
    public void onCreate(Bundle bundle) {
        if (getArguments() != null) {
            if (getArguments().getBoolean("FIX", false))
                isLoaded = true;
            else
                isLoaded = false;
        } else {
            isLoaded = false;
        }
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup group, Bundle args) {

        rootView = inflator.inflate(R.layout.elec_vote_main_detail, group, false);

        super.onCreateView(inflator, group, args);

        setContentText(ACCInfo.getMessage("ELECVOTE_TITLE_VOTE_TEXT"));

        titleView = (TextView) rootView.findViewById(R.id.tv_vote_title_text);
        dateView = (TextView) rootView.findViewById(R.id.tv_vote_title_meeting_date_text);

        setupButtons(true, true);

        // isSubmitted here still holds its earlier value, because checkSave runs only at the end
        // of this method. That result is what initView later reads.
        if (!isSubmitted) {
            if (isLoaded)
                requestTdcc005();
            else
                doRequest();
        }

        LinearLayout detail_layout = (LinearLayout) rootView.findViewById(R.id.layout_detail_title);
        LinearLayout detail_state = (LinearLayout) rootView.findViewById(R.id.layout_detail_state);
        LinearLayout detail_title_vote = (LinearLayout) rootView.findViewById(R.id.layout_detail_title_vote);

        detail_layout.setVisibility(View.GONE);
        detail_state.setVisibility(View.GONE);
        detail_title_vote.setVisibility(View.VISIBLE);

        TextView btnDataList = (TextView) detail_title_vote.findViewById(R.id.btn_browse_data);

        btnDataList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showDocumentList();
            }

        });


        // A fresh list is created on every view creation, so buttons from an earlier view are
        // dropped.
        voteButtons = new ArrayList<DratetoButton>();

        // Decides whether initView should restore stored hints rather than treat the votes as new.
        checkSave();

        return rootView;
    }

    @Override
    protected void setupButtons(boolean isShowNext, boolean isShowCancel) {

        // The dialog is kept in currentDialog so the inner listeners can dismiss it; only OK goes
        // on to onBack.
        backButton = (Button) actionBarView.findViewWithTag("BtnBack");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                currentDialog = DialogUtility.showTwoButtonAlertDialog(
                        activity5,
                        accInfo.getMessage("ELECVOTE_BACK_ALERT_TEXT"),
                        accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                currentDialog.dismiss();

                                onBack();
                            }

                        }, accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                currentDialog.dismiss();
                            }

                        });
                currentDialog.show();
            }

        });

        // Cancel asks for confirmation before popping back to the main vote selection. INVISIBLE
        // hides the button but keeps its space in the bar.
        this.cancelButton = (Button) actionBarView.findViewById(R.id.btn_vote_cancel);
        if (isShowCancel) {
            this.cancelButton.setVisibility(View.VISIBLE);
            this.cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    DialogUtility.showTwoButtonAlertDialog(activity5, "提示", ACCInfo.getMessage("ELECVOTE_CANCEL_TEXT"), "確定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            popToVoteMainSelect();
                        }

                    }, "取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).show();
                }

            });
        } else {
            this.cancelButton.setVisibility(View.INVISIBLE);
        }

        // Only visibility is set here; the click listener and tag 3 are attached later in
        // initButtonView.
        nextButton = (Button) actionBarView.findViewWithTag("BtnNext");
        if (isShowNext) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }
}
