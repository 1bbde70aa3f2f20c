/*
 * Holds one agenda item with its id, description and chosen vote as four string fields, each
 * defaulting to "" and set through a setter that maps null to "".
 */
package com.drateto.securities.vote.object;

/**
 * 議案（議案編號、說明與投票選項）
 */
public class TDCCMattersItem implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String DESCRIBE = "";
	private String MATTER_ID = "";
	/**
	 * VOTE_CODE and VOTE_DESC are separate fields, so setting one does not update the other;
	 * callers keep them consistent.
	 */
	private String VOTE_CODE = "";
	private String VOTE_DESC = "";

	public String getDESCRIBE() {
		return DESCRIBE;
	}

	public void setDESCRIBE(String DESCRIBE) {
		this.DESCRIBE = DESCRIBE == null ? "" : DESCRIBE;
	}

	public String getMATTER_ID() {
		return MATTER_ID;
	}

	public void setMATTER_ID(String MATTER_ID) {
		this.MATTER_ID = MATTER_ID == null ? "" : MATTER_ID;
	}

	public String getVOTE_CODE() {
		return VOTE_CODE;
	}

	public void setVOTE_CODE(String VOTE_CODE) {
		this.VOTE_CODE = VOTE_CODE == null ? "" : VOTE_CODE;
	}

	public String getVOTE_DESC() {
		return VOTE_DESC;
	}

	public void setVOTE_DESC(String VOTE_DESC) {
		this.VOTE_DESC = VOTE_DESC == null ? "" : VOTE_DESC;
	}
}
