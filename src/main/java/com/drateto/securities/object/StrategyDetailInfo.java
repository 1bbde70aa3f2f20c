/*
 * Holds one strategy entry as eighteen strings and moves it between Android components as a
 * Parcelable or through Java serialization. Every field starts as an empty string and is read or
 * replaced only through plain getters and setters. writeToParcel and the Parcel constructor walk
 * the fields in one fixed order, from TYPE to DETAIL. CREATOR ties the two together so the
 * platform can rebuild single instances and arrays.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 
 *         組合策略實體
 */
public class StrategyDetailInfo implements Serializable,Parcelable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -5367184625092242L;

	/** 類別編號 */
	private String TYPE = "";
	
	/** 類別名稱 */
	private String NAME = "";
	
	/** 策略類別代碼 */
	private String OTYPE = "";
	
	/** 燈號 */
	private String GTYPE = "";
	
	/** BS1 */
	private String BS1 = "";
	
	/** BS2 */
	private String BS2 = "";
	
	/** BS REL */
	private String BS_REL = "";
	
	/** DATE1，月份日期 */
	private String DATE1 = "";
	
	/** DATE2，月份日期 */
	private String DATE2 = "";
	
	/** DATE REL */
	private String DATE_REL = "";
	
	/** STPR1，履約價格 */
	private String STPR1 = "";
	
	/** STPR2，履約價格 */
	private String STPR2 = "";
	
	/** STPR REL */
	private String STPR_REL = "";
	
	/** CP1 */
	private String CP1 = "";
	
	/** CP2 */
	private String CP2 = "";
	
	/** CP REL */
	private String CP_REL = "";
	
	/** QC */
	private String QC = "";
	
	/** 說明文字 */
	private String DETAIL = "";

	/**
	 * Getters return the stored string as is; because fields start as "" they return null only if
	 * a setter or the Parcel constructor stored null.
	 */
	public String getBS1() {
		return BS1;
	}
	public String getBS2() {
		return BS2;
	}
	public String getBS_REL() {
		return BS_REL;
	}
	public String getCP1() {
		return CP1;
	}
	public String getCP2() {
		return CP2;
	}
	public String getCP_REL() {
		return CP_REL;
	}
	public String getDATE1() {
		return DATE1;
	}
	public String getDATE2() {
		return DATE2;
	}
	public String getDATE_REL() {
		return DATE_REL;
	}
	public String getDETAIL() {
		return DETAIL;
	}
	public String getGTYPE() {
		return GTYPE;
	}
	public String getNAME() {
		return NAME;
	}
	public String getOTYPE() {
		return OTYPE;
	}
	public String getQC() {
		return QC;
	}
	public String getSTPR1() {
		return STPR1;
	}
	public String getSTPR2() {
		return STPR2;
	}
	public String getSTPR_REL() {
		return STPR_REL;
	}
	public String getTYPE() {
		return TYPE;
	}
	/**
	 * Setters assign without checks, so null or any string is accepted and later written to a
	 * parcel unchanged.
	 */
	public void setBS1(String bS1) {
		BS1 = bS1;
	}
	public void setBS2(String bS2) {
		BS2 = bS2;
	}
	public void setBS_REL(String bS_REL) {
		BS_REL = bS_REL;
	}
	public void setCP1(String cP1) {
		CP1 = cP1;
	}
	public void setCP2(String cP2) {
		CP2 = cP2;
	}
	public void setCP_REL(String cP_REL) {
		CP_REL = cP_REL;
	}
	public void setDATE1(String dATE1) {
		DATE1 = dATE1;
	}
	public void setDATE2(String dATE2) {
		DATE2 = dATE2;
	}
	public void setDATE_REL(String dATE_REL) {
		DATE_REL = dATE_REL;
	}
	public void setDETAIL(String dETAIL) {
		DETAIL = dETAIL;
	}
	public void setGTYPE(String gTYPE) {
		GTYPE = gTYPE;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public void setOTYPE(String oTYPE) {
		OTYPE = oTYPE;
	}
	public void setQC(String qC) {
		QC = qC;
	}
	public void setSTPR1(String sTPR1) {
		STPR1 = sTPR1;
	}
	public void setSTPR2(String sTPR2) {
		STPR2 = sTPR2;
	}
	public void setSTPR_REL(String sTPR_REL) {
		STPR_REL = sTPR_REL;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must stay identical to the read order in the Parcel constructor;
		// inserting, removing or swapping one line shifts every later field, e.g. dropping GTYPE
		// here would make the reader put BS1's value into GTYPE.
		dest.writeString(TYPE);
		dest.writeString(NAME);
		dest.writeString(OTYPE);
		dest.writeString(GTYPE);
		dest.writeString(BS1);
		dest.writeString(BS2);
		dest.writeString(BS_REL);
		dest.writeString(DATE1);
		dest.writeString(DATE2);
		dest.writeString(DATE_REL);
		dest.writeString(STPR1);
		dest.writeString(STPR2);
		dest.writeString(STPR_REL);
		dest.writeString(CP1);
		dest.writeString(CP2);
		dest.writeString(CP_REL);
		dest.writeString(QC);
		dest.writeString(DETAIL);
	}
	
	/**
	 * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor,
	 * and newArray only allocates an array of the requested size with every slot null.
	 */
	public static final Parcelable.Creator<StrategyDetailInfo> CREATOR = new Parcelable.Creator<StrategyDetailInfo>()
	{
		@Override
		public StrategyDetailInfo createFromParcel(Parcel source)
		{
			return new StrategyDetailInfo(source);
		}

		@Override
		public StrategyDetailInfo[] newArray(int size)
		{
			return new StrategyDetailInfo[size];
		}
	};
	
	public StrategyDetailInfo(Parcel src)
	{
		// Reads the eighteen strings back in exactly the order writeToParcel wrote them.
		TYPE = src.readString();
		NAME = src.readString();
		OTYPE = src.readString();
		GTYPE = src.readString();
		BS1 = src.readString();
		BS2 = src.readString();
		BS_REL = src.readString();
		DATE1 = src.readString();
		DATE2 = src.readString();
		DATE_REL = src.readString();
		STPR1 = src.readString();
		STPR2 = src.readString();
		STPR_REL = src.readString();
		CP1 = src.readString();
		CP2 = src.readString();
		CP_REL = src.readString();
		QC = src.readString();
		DETAIL = src.readString();
	}
	
	/**
	 * Used when an entry is filled field by field through the setters; until then every field
	 * keeps its empty-string default.
	 */
	public StrategyDetailInfo() {
	}
	
}
