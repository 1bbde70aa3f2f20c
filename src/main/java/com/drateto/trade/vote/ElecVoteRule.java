/*
 * Shows the vote rules text and its version, and lets the user agree or decline before voting. The
 * text and version come from the fragment arguments in onCreate or, when the text is empty, from a
 * TDCC001 reply after doLoginRequest. Agreeing sets isTwseFlag and swaps in the main vote screen;
 * while the flag is set, the agree and decline buttons are hidden.
 */
package com.drateto.trade.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.responsedata.TDCC001Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.trade.R;

public class ElecVoteRule extends BaseElecVote {
	TextView tvRuleContext;
	TextView tvRuleVersion;
	
	/**
	 * Static, so values set by one instance carry over to later instances of this fragment in the
	 * same process.
	 */
	private static String strContext = "";
	private static String strVersion = "";
		
	private void initView(String context, String version){
		tvRuleContext = (TextView)rootView.findViewById(R.id.tv_vote_rule_context);
		tvRuleVersion = (TextView)rootView.findViewById(R.id.tv_vote_rule_version);
		// The rules text arrives with <br/> markers, which are turned into newlines for the
		// TextView.
		String newCon = context.replace("<br/>", "\n");
		tvRuleContext.setText(newCon);
		// With an empty version the version view keeps its layout text.
		if(!version.equals("")){
			String setVerTx = "版次：" + version;
			tvRuleVersion.setText(setVerTx);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Read before super.onCreate, so arguments from a new instance overwrite the static values
		// carried over from earlier ones.
		if(getArguments() != null){
			strContext = getArguments().getString("CONTEXT");
			strVersion = getArguments().getString("VERSION");
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView =  inflater.inflate(R.layout.elec_vote_rule, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		bindBackButton();
		setContentText(ACCInfo.getMessage("ELECVOTE_TITLE_RULE_TEXT"));
		setMenuButtonVisible(false, null);
		initView(strContext, strVersion);
		//同意選舉
		LinearLayout btnAgreeVote = (LinearLayout)rootView.findViewById(R.id.layout_vote_rule_agree);
		//不同意選舉
		LinearLayout btnNoAgreeVote = (LinearLayout)rootView.findViewById(R.id.layout_vote_rule_agree_no);
		// A set flag means the rules were already agreed, so the page is read-only.
		if(isTwseFlag){
			//不顯示
			btnAgreeVote.setVisibility(View.GONE);
			btnNoAgreeVote.setVisibility(View.GONE);
		}
		else{
			btnAgreeVote.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//同意選舉
					isTwseFlag = true;				
					// Replaces this fragment in the same container and adds it to the back stack
					// under "VoteMain", so Back returns to the rules page.
					ElecVoteMainV3 fragment = new ElecVoteMainV3();
					getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMain").addToBackStack("VoteMain").commit();
				}
			});
			
			btnNoAgreeVote.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBack();
				}
			});
		}
		
		// An empty text means no rules were passed in, so a login request fetches them and the
		// TDCC001 reply fills the views.
		if(strContext.equals("")){
			doLoginRequest();
		}
		
		return rootView;
	}
	
	@Override
	public void onRSFinish(BaseRSTel telData) {
		super.onRSFinish(telData);
				
		if(telData.getTelName().equals("TDCC001")){
			if(telData.returnCode.equals("0000")){
				// The session ID from the login reply is stored on requestDataMaker for later
				// requests; only the version is kept statically, not the text.
				requestDataMaker.setSessionID(telData.sessionID);
				TDCC001Data tdcc001Data = new TDCC001Data(telData.jsonObj.toString());
				strVersion = tdcc001Data.getLAW_VERSION();
				initView(tdcc001Data.getLAW_CONTENT(),tdcc001Data.getLAW_VERSION());
			}
		}
	}
}
