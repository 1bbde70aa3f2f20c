/*
 * Process-wide holder for the shareholder vote in progress: account and meeting identifiers,
 * director and supervisor candidates and votes, TDCC003 and TDCC005 reply data, and the
 * per-proposal choices. Screens share it through plain getters and setters, and nothing is copied,
 * so changing a returned list or JSON object changes the shared state. getInstance runs init once
 * when it creates the instance, and callers run init again to start a new vote.
 */
package com.drateto.securities.vote.util;

import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.responsedata.TDCC003Data;
import com.drateto.securities.vote.responsedata.TDCC005Data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 投票中的股東會資料（帳號、議案、候選人與使用者的選擇），各投票畫面共用；init 於開始新的投票時清除
 */
public class VoteItemUtility {
	/**
	 * Created lazily by getInstance; synchronized creation keeps concurrent first calls on one
	 * instance.
	 */
	private static VoteItemUtility instance;

	private String mACCOUNT_NO;
	private String mAccountName;
	private ArrayList<CandidateItem> mArrayCandidateItemDirector;
	private ArrayList<CandidateItem> mArrayCandidateItemSupervisor;
	private String mDIRECTOR_VOTE_TYPE_NAME;
	private JSONArray mJSONArrayDirectorVote;
	private JSONArray mJSONArraySupervisorVote;
	private JSONObject mJSONObjectDirector;
	private JSONObject mJSONObjectSupervisor;
	private JSONObject mJSONOther;
	private JSONObject mJSONVote;
	private String mLast_revocation_time;
	private String mLast_vote_time;
	private String mMEETING_DATE;
	private TDCC003Data mRs;
	private TDCC005Data mRs005;
	private String mSTOCK_ID;
	private String mSUPERVISIOR_VOTE_TYPE_NAME;
	private String mTitle;
	private String mWeightedVotes;
	private JSONArray mJSONarrayDirector;
	private JSONArray mJSONarraySupervisor;
	/** 使用者對議案的選擇（議案編號 -> 選項） */
	private JSONObject mJSONObjectVote = new JSONObject();
	private boolean mFix = false;

	public static synchronized VoteItemUtility getInstance() {
		if (instance == null) {
			instance = new VoteItemUtility();
			// Running init here gives the first instance empty strings instead of nulls in its
			// string fields.
			instance.init();
		}
		return instance;
	}

	/** 開始新的投票：清除上一次的資料與選擇 */
	public void init() {
		// String fields reset to "", list, JSON and reply fields to null, and the fixed flag to
		// false.
		mACCOUNT_NO = "";
		mAccountName = "";
		mArrayCandidateItemDirector = null;
		mArrayCandidateItemSupervisor = null;
		mDIRECTOR_VOTE_TYPE_NAME = "";
		mJSONArrayDirectorVote = null;
		mJSONArraySupervisorVote = null;
		mJSONObjectDirector = null;
		mJSONObjectSupervisor = null;
		mJSONOther = null;
		mJSONVote = null;
		mLast_revocation_time = "";
		mLast_vote_time = "";
		mMEETING_DATE = "";
		mRs = null;
		mRs005 = null;
		mSTOCK_ID = "";
		mSUPERVISIOR_VOTE_TYPE_NAME = "";
		mTitle = "";
		mWeightedVotes = "";
		mJSONarrayDirector = null;
		mJSONarraySupervisor = null;
		// A fresh object instead of null, so getJSONObjectVote never returns null.
		mJSONObjectVote = new JSONObject();
		mFix = false;
	}

	public String getACCOUNT_NO() {
		return mACCOUNT_NO;
	}

	/**
	 * Setters store the value as given, null included, so a string field is only guaranteed
	 * non-null until its first set.
	 */
	public void setACCOUNT_NO(String value) {
		mACCOUNT_NO = value;
	}

	public String getAccountName() {
		return mAccountName;
	}

	public void setAccountName(String value) {
		mAccountName = value;
	}

	/**
	 * Null until set, and again after init.
	 */
	public ArrayList<CandidateItem> getArrayCandidateItemDirector() {
		return mArrayCandidateItemDirector;
	}

	public void setArrayCandidateItemDirector(ArrayList<CandidateItem> value) {
		mArrayCandidateItemDirector = value;
	}

	public ArrayList<CandidateItem> getArrayCandidateItemSupervisor() {
		return mArrayCandidateItemSupervisor;
	}

	public void setArrayCandidateItemSupervisor(ArrayList<CandidateItem> value) {
		mArrayCandidateItemSupervisor = value;
	}

	public String getDIRECTOR_VOTE_TYPE_NAME() {
		return mDIRECTOR_VOTE_TYPE_NAME;
	}

	public void setDIRECTOR_VOTE_TYPE_NAME(String value) {
		mDIRECTOR_VOTE_TYPE_NAME = value;
	}

	public JSONArray getJSONArrayDirectorVote() {
		return mJSONArrayDirectorVote;
	}

	public void setJSONArrayDirectorVote(JSONArray value) {
		mJSONArrayDirectorVote = value;
	}

	public JSONArray getJSONArraySupervisorVote() {
		return mJSONArraySupervisorVote;
	}

	public void setJSONArraySupervisorVote(JSONArray value) {
		mJSONArraySupervisorVote = value;
	}

	public JSONObject getJSONObjectDirector() {
		return mJSONObjectDirector;
	}

	public void setJSONObjectDirector(JSONObject value) {
		mJSONObjectDirector = value;
	}

	public JSONObject getJSONObjectSupervisor() {
		return mJSONObjectSupervisor;
	}

	public void setJSONObjectSupervisor(JSONObject value) {
		mJSONObjectSupervisor = value;
	}

	public JSONObject getJSONOther() {
		return mJSONOther;
	}

	public void setJSONOther(JSONObject value) {
		mJSONOther = value;
	}

	public JSONObject getJSONVote() {
		return mJSONVote;
	}

	public void setJSONVote(JSONObject value) {
		mJSONVote = value;
	}

	public String getLast_revocation_time() {
		return mLast_revocation_time;
	}

	public void setLast_revocation_time(String value) {
		mLast_revocation_time = value;
	}

	public String getLast_vote_time() {
		return mLast_vote_time;
	}

	public void setLast_vote_time(String value) {
		mLast_vote_time = value;
	}

	public String getMEETING_DATE() {
		return mMEETING_DATE;
	}

	public void setMEETING_DATE(String value) {
		mMEETING_DATE = value;
	}

	/**
	 * The TDCC003 reply data kept for later screens; null after init.
	 */
	public TDCC003Data getRs() {
		return mRs;
	}

	public void setRs(TDCC003Data value) {
		mRs = value;
	}

	public TDCC005Data getRs005() {
		return mRs005;
	}

	public void setRs005(TDCC005Data value) {
		mRs005 = value;
	}

	public String getSTOCK_ID() {
		return mSTOCK_ID;
	}

	public void setSTOCK_ID(String value) {
		mSTOCK_ID = value;
	}

	public String getSUPERVISIOR_VOTE_TYPE_NAME() {
		return mSUPERVISIOR_VOTE_TYPE_NAME;
	}

	public void setSUPERVISIOR_VOTE_TYPE_NAME(String value) {
		mSUPERVISIOR_VOTE_TYPE_NAME = value;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String value) {
		mTitle = value;
	}

	public String getWeightedVotes() {
		return mWeightedVotes;
	}

	public void setWeightedVotes(String value) {
		mWeightedVotes = value;
	}

	public void setJSONarrayDirector(JSONArray value) {
		mJSONarrayDirector = value;
	}

	public void setJSONarraySupervisor(JSONArray value) {
		mJSONarraySupervisor = value;
	}

	/**
	 * Returns the live object, so choices put into it are kept until the next init.
	 */
	public JSONObject getJSONObjectVote() {
		return mJSONObjectVote;
	}

	/** 投票內容已確定（修改中為 false） */
	public boolean isFix() {
		return mFix;
	}

	/**
	 * Also reset to false by init.
	 */
	public void setFix(boolean fix) {
		mFix = fix;
	}
}
