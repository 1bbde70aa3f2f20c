/*
 * Holds one director or supervisor candidate as plain string fields, each read and written through
 * a getter and setter pair; every setter turns null into "", so with the "" defaults no getter
 * returns null.
 */
package com.drateto.securities.vote.object;

/**
 * 董監事候選人（投票時填入的候選人與分配的權數）
 */
public class CandidateItem implements java.io.Serializable {
	/**
	 * Kept explicit so the serialized form's identity does not depend on the computed default,
	 * which changes with any change to the class members.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each field starts as "" rather than null, matching what the setters store for null input.
	 */
	private String ACCOUNT_NO = "";
	private String AGENCY_NAME = "";
	private String CANDIDATE_TYPE = "";
	private String CANDIDATE_TYPE_DESC = "";
	private String FN_TYPE = "";
	private String IDENTITY_TYPE = "";
	private String IDENTITY_TYPE_DESC = "";
	private String ID_NO = "";
	private String ID_NO_MASK = "";
	private String ID_NO_SEQ = "";
	private String NAME = "";
	/**
	 * Weighted vote count kept as text; nothing here parses it, so callers must convert it and
	 * handle "" themselves.
	 */
	private String WEIGHTED_VOTES = "";

	public String getACCOUNT_NO() {
		return ACCOUNT_NO;
	}

	public void setACCOUNT_NO(String ACCOUNT_NO) {
		// Same null-to-"" rule as every setter below.
		this.ACCOUNT_NO = ACCOUNT_NO == null ? "" : ACCOUNT_NO;
	}

	public String getAGENCY_NAME() {
		return AGENCY_NAME;
	}

	public void setAGENCY_NAME(String AGENCY_NAME) {
		this.AGENCY_NAME = AGENCY_NAME == null ? "" : AGENCY_NAME;
	}

	public String getCANDIDATE_TYPE() {
		return CANDIDATE_TYPE;
	}

	public void setCANDIDATE_TYPE(String CANDIDATE_TYPE) {
		this.CANDIDATE_TYPE = CANDIDATE_TYPE == null ? "" : CANDIDATE_TYPE;
	}

	public String getCANDIDATE_TYPE_DESC() {
		return CANDIDATE_TYPE_DESC;
	}

	public void setCANDIDATE_TYPE_DESC(String CANDIDATE_TYPE_DESC) {
		this.CANDIDATE_TYPE_DESC = CANDIDATE_TYPE_DESC == null ? "" : CANDIDATE_TYPE_DESC;
	}

	public String getFN_TYPE() {
		return FN_TYPE;
	}

	public void setFN_TYPE(String FN_TYPE) {
		this.FN_TYPE = FN_TYPE == null ? "" : FN_TYPE;
	}

	public String getIDENTITY_TYPE() {
		return IDENTITY_TYPE;
	}

	public void setIDENTITY_TYPE(String IDENTITY_TYPE) {
		this.IDENTITY_TYPE = IDENTITY_TYPE == null ? "" : IDENTITY_TYPE;
	}

	public String getIDENTITY_TYPE_DESC() {
		return IDENTITY_TYPE_DESC;
	}

	public void setIDENTITY_TYPE_DESC(String IDENTITY_TYPE_DESC) {
		this.IDENTITY_TYPE_DESC = IDENTITY_TYPE_DESC == null ? "" : IDENTITY_TYPE_DESC;
	}

	public String getID_NO() {
		return ID_NO;
	}

	public void setID_NO(String ID_NO) {
		this.ID_NO = ID_NO == null ? "" : ID_NO;
	}

	public String getID_NO_MASK() {
		return ID_NO_MASK;
	}

	public void setID_NO_MASK(String ID_NO_MASK) {
		this.ID_NO_MASK = ID_NO_MASK == null ? "" : ID_NO_MASK;
	}

	public String getID_NO_SEQ() {
		return ID_NO_SEQ;
	}

	public void setID_NO_SEQ(String ID_NO_SEQ) {
		this.ID_NO_SEQ = ID_NO_SEQ == null ? "" : ID_NO_SEQ;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String NAME) {
		this.NAME = NAME == null ? "" : NAME;
	}

	public String getWEIGHTED_VOTES() {
		return WEIGHTED_VOTES;
	}

	public void setWEIGHTED_VOTES(String WEIGHTED_VOTES) {
		// Null becomes "", so code reading the votes can test for an empty string instead of null.
		this.WEIGHTED_VOTES = WEIGHTED_VOTES == null ? "" : WEIGHTED_VOTES;
	}
}
