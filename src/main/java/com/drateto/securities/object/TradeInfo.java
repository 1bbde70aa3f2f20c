/*
 * Holds one order entry as a flat set of string fields, plus one string array and one string list,
 * and carries it between screens or out as text. Callers build it with the no-argument
 * constructor, then fill it through setters or the public fields. It leaves either as a JSON
 * string from toJSON or through Android's Parcel mechanism. In the Parcel route, writeToParcel and
 * the protected Parcel constructor must visit the fields in exactly the same order. Apart from
 * setStockID and getSOORCN_Text, every accessor only stores or returns a value with no checks, so
 * any field can end up holding null.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Parcelable so an instance can be put into an Intent or Bundle; the CREATOR field and
 * the protected Parcel constructor at the bottom rebuild it on the receiving side.
 */
public class TradeInfo implements Parcelable {
	/**
	 * EODate is public and, unlike every other field, has no initializer, so a new object holds
	 * null here; code reads and writes it directly because there is no accessor, and it is not
	 * among the values written by toJSON or writeToParcel.
	 */
	public String EODate;
	/**
	 * The Text_ fields start as empty strings, so a new object already has a non-null value for
	 * each of them; the setters accept null as well, and toJSON then leaves that key out (see
	 * toJSON).
	 */
	private String Text_Account = "";
	private String Text_Stock = "";
	private String Text_Code = "";
	private String Text_BS = "";
	private String Text_Trust = "";
	private String Text_Type = "";
	private String Text_Price = "";
	private String Text_Price2 = "";
	private String Text_Vol = "";
	private String Text_TCURR = "";
	private String Text_FBS1 = "";
	private String Text_FBS2 = "";
	private String Text_FDate1 = "";
	private String Text_FDate2 = "";
	private String Text_FPrice1 = "";
	private String Text_FPrice2 = "";
	private String Text_FCP1 = "";
	private String Text_FCP2 = "";

	private String Text_FSELECT = "";// 選擇權-現貨期貨下拉
	private String Text_FKIND = "";// 選擇權-商品種類下拉
	private String Text_FSELECT2 = "";// 選擇權-現貨期貨下拉2
	private String Text_FKIND2 = "";// 選擇權-商品種類下拉2

	/**
	 * The fields from here on also start as empty strings, except those given a different
	 * initializer; each is read and written only through its getter and setter unless it is
	 * declared public.
	 */
	private String stockID = "";
	private String MT = "";
	private String STKTYPE = "";
	private String type = "";
	private String price = "";
	private String originalVol = "";
	private String changeVol = "";
	private String vol = "";
	private String subvol = "";
	/**
	 * unit starts as the string "1000" rather than empty; nothing in this class parses or checks
	 * it, so code doing arithmetic with it must convert it and handle bad text itself.
	 */
	private String unit = "1000";
	private String rawData = "";
	private String CertID = "";
	private String signCA = "";
	/**
	 * signCATime is public with no accessor, and it is carried by the parcel as the very last
	 * value written and read.
	 */
	public String signCATime = "";
	private String ONO = "";
	private String ORDERNO = "";
	private String market = "";// 下單市場，海期使用
	/**
	 * TPmp is reached through getTPpwd and setTPpwd and is written to JSON under the key "TPpwd",
	 * so the field name, the accessor names and the JSON key all differ; search for all three when
	 * changing it.
	 */
	private String TPmp = "";
	private String SDate = "";
	private String EDate = "";
	private String OTRADE = "";
	private String EOTRADE = "";
	private String PLOY = "";
	private String BS = "";
	private String BS2 = "";
	private String FODATE = "";
	private String FODATE2 = "";
	private String STPRICE = "";
	private String STPRICE2 = "";
	private String CAPU = "";
	private String CAPU2 = "";
	private String ORCN = "";
	private String ORDERPRICE = "";
	private String DAYTRADE = "";
	private String TOUCH = "";
	private String CURR = "";
	private String AMT = "";
	private String OTRADE_2 = "";
	private String vol2 = "";
	private String ORDERPRICE2 = "";
	private String ORCN2 = "";
	private String DAYTRADE2 = "";
	private String TOUCH_HIGH = "";
	private String TOUCH_LOW = "";
	private String DOFLAG = "";
	private String MARK = "";
	private String SMARK = "";
	private String CURRACC = "";
	private String CURRTYPE = "N";// 中間貿易商登錄人幣帳號權限註記S/M
	private String TCURR = "";
	private String EORDERPRICE1 = "";
	private String EORDERPRICE2 = "";
	private String EORDERPRICE3 = "";
	private String ETOUCH1 = "";
	private String ETOUCH2 = "";
	private String ETOUCH3 = "";
	private String P0 = "";
	private String P1 = "";// 基準價
	private String P2 = "";// 基準價日
	private String P3 = "";// tradeOrAgent
	private String P4 = "";// 主動式ETF
	private String P5 = "";
	private String P6 = "";
	private String P7 = "";
	private String P8 = "";// 庫存說明
	private String P9 = "";
	/**
	 * STOP and OPTYPE, like CURRTYPE, SFBA, BFSA, GTC, SSR and FMode, start as "N" instead of
	 * empty, so a new object already carries a flag value for them without any setter being
	 * called.
	 */
	private String STOP = "N";// 停損註記
	private String OPTYPE = "N";// N為一般單,G-智能單
	/**
	 * tmpDATA is the only array field and starts as null; gettmpDATA and settmpDATA pass the same
	 * array reference in and out without copying, so a caller changing an element changes this
	 * object too.
	 */
	private String[] tmpDATA = null;
	private String RECOM = "";
	/**
	 * RECOM_NAME starts with a fixed non-empty label while RECOM starts empty, so the two only
	 * agree once a caller sets both.
	 */
	private String RECOM_NAME = "全市場撮合";
	private String TOUCHBASE = "";
	private String MOVEPOINT = "";
	private String OTRADE0 = "";// 複式條件買賣別
	private String OTRADE1 = "";
	private String OTRADE2 = "";
	private String OTRADE3 = "";
	private String CACN = "";
	private String CASN = "";
	private String ID = "";
	private String BID = "";
	private String AC = "";
	private String TOUCHDIR = "";
	private String TOUCHDATE = "";// 複式條件之觸價日期
	private String TOUCHTIME = "";// 複式條件之觸價時間
	private String STATE = "";
	private String CERT64 = "";
	private String RawSource = ""; // 原始委託書
	private String Raw64 = "";
	private String SIGNMD5 = "";
	private String SIGN = "";
	/**
	 * PARAM is public and also has getPARAM and setPARAM, so it can be changed either way; the
	 * accessors add no behaviour.
	 */
	public String PARAM = "";
	private String AON = "";// 漸進式
	private String RawData_Source = "";
	private String GPARAM = "";
	private String OU = "";
	private String SFBA = "N";// 先賣後買註記=Y先賣後買
	private String BFSA = "N";// 先買後賣註記=Y先買後賣
	private String GTC = "N";// 複式委託書效期註記=Y複式委託書效期
	private String GTCDATE = "";// 複式委託書效期截止日
	private String CALEN = "";// 複式委用迴圈次數
	private String GCURR = "";// 複式委託幣別
	/**
	 * netNOS, curr, ibid, iac and cskey are public fields with no accessors; callers assign them
	 * directly, and both toJSON and the parcel carry them.
	 */
	public String netNOS = "";// 複式委託買賣張數GROUP
	public String curr = "";// 複式委託幣別GROUP
	public String ibid = "";// 複式委託買進指定用戶
	public String iac = "";// 複式委託子帳號
	public String cskey = "";// 條件單-MPIN,推送使用,與下單 TXN SKEY 同值
	private String TOUCHVOL = "";// 停損要觸到整筆單子的張數再停損
	private String TOUCHINTERVAL = "";// 條件單日期間隔
	public String ECURR = ""; // 即期/遠期外匯幣別

	/**
	 * The list is created when the object is built, so a new instance has an empty list rather
	 * than null; after unparceling it is the list made by createStringArrayList instead.
	 */
	public ArrayList<String> paymentInfoList = new ArrayList<String>();

	/**
	 * fMarket starts as "0" and is written to JSON under the upper-case key "FMARKET".
	 */
	public String fMarket = "0";	//外匯市場別註記

	private String SSR = "N"; //是否使用zero888

	public String MPRICE = "";		//MPIN Key，複式單用

	/**
	 * FMode is public, defaults to "N", and is carried by the parcel next to the last entry.
	 */
	public String FMode = "N";	//短彈種類	N：一般即期、外匯，S：選匯換匯、匯出入匯款，F：三商銀結售/申報書，T：三商銀台幣承作申報書

	/**
	 * Leaves every field at its initializer value; the protected Parcel constructor further down
	 * is the other way an instance is made.
	 */
	public TradeInfo() {

	}

	/**
	 * 券商 Setting
	 */
	public static int foOrderPriceLength = 7;

	public String getAC() {
		return AC;
	}

	public String getAMT() {
		return AMT;
	}

	public String getAON() {
		return AON;
	}

	public String getBFSA() {
		return BFSA;
	}

	public String getBID() {
		return BID;
	}

	public String getBS() {
		return BS;
	}

	public String getBS2() {
		return BS2;
	}

	public String getCACN() {
		return CACN;
	}

	public String getCALEN() {
		return CALEN;
	}

	public String getCAPU() {
		return CAPU;
	}

	public String getCAPU2() {
		return CAPU2;
	}

	public String getCASN() {
		return CASN;
	}

	public String getCERT64() {
		return CERT64;
	}

	public String getCURR() {
		return CURR;
	}

	public String getCURRACC() {
		return CURRACC;
	}

	public String getCURRTYPE() {
		return CURRTYPE;
	}

	public String getCertID() {
		return CertID;
	}

	public String getChangeVol() {
		return changeVol;
	}

	public String getDAYTRADE() {
		return DAYTRADE;
	}

	public String getDAYTRADE2() {
		return DAYTRADE2;
	}

	public String getDOFLAG() {
		return DOFLAG;
	}

	public String getEDate() {
		return EDate;
	}

	public String getEORDERPRICE1() {
		return EORDERPRICE1;
	}

	public String getEORDERPRICE2() {
		return EORDERPRICE2;
	}

	public String getEORDERPRICE3() {
		return EORDERPRICE3;
	}

	public String getEOTRADE() {
		return EOTRADE;
	}

	public String getETOUCH1() {
		return ETOUCH1;
	}

	public String getETOUCH2() {
		return ETOUCH2;
	}

	public String getETOUCH3() {
		return ETOUCH3;
	}

	public String getFODATE() {
		return FODATE;
	}

	public String getFODATE2() {
		return FODATE2;
	}

	public String getGCURR() {
		return GCURR;
	}

	public String getGPARAM() {
		return GPARAM;
	}

	public String getGTC() {
		return GTC;
	}

	public String getGTCDATE() {
		return GTCDATE;
	}

	public String getID() {
		return ID;
	}

	public String getMARK() {
		return MARK;
	}

	public String getMOVEPOINT() {
		return MOVEPOINT;
	}

	public String getMT() {
		return MT;
	}

	public String getMarket() {
		return market;
	}

	public String getONO() {
		return ONO;
	}

	public String getOPTYPE() {
		return OPTYPE;
	}

	public String getORCN() {
		return ORCN;
	}

	public String getORCN2() {
		return ORCN2;
	}

	public String getORDERNO() {
		return ORDERNO;
	}

	public String getORDERPRICE() {
		return ORDERPRICE;
	}

	public String getORDERPRICE2() {
		return ORDERPRICE2;
	}

	public String getOTRADE() {
		return OTRADE;
	}

	public String getOTRADE0() {
		return OTRADE0;
	}

	public String getOTRADE1() {
		return OTRADE1;
	}

	public String getOTRADE2() {
		return OTRADE2;
	}

	public String getOTRADE3() {
		return OTRADE3;
	}

	public String getOTRADE_2() {
		return OTRADE_2;
	}

	public String getOU() {
		return OU;
	}

	public String getOriginalVol() {
		return originalVol;
	}

	public String getP0() {
		return P0;
	}

	public String getP1() {
		return P1;
	}

	public String getP2() {
		return P2;
	}

	public String getP3() {
		return P3;
	}

	public String getP4() {
		return P4;
	}

	public String getP5() {
		return P5;
	}

	public String getP6() {
		return P6;
	}

	public String getP7() {
		return P7;
	}

	public String getP8() {
		return P8;
	}

	public String getP9() {
		return P9;
	}

	public String getPARAM() {
		return PARAM;
	}

	public String getPLOY() {
		return PLOY;
	}

	public String getPrice() {
		return price;
	}

	public String getRECOM() {
		return RECOM;
	}

	public String getRECOM_NAME() {
		return RECOM_NAME;
	}

	public String getRaw64() {
		return Raw64;
	}

	public String getRawData() {
		return rawData;
	}

	public String getRawData_Source() {
		return RawData_Source;
	}

	public String getRawSource() {
		return RawSource;
	}

	public String getSDate() {
		return SDate;
	}

	public String getSFBA() {
		return SFBA;
	}

	public String getSIGN() {
		return SIGN;
	}

	public String getSIGNMD5() {
		return SIGNMD5;
	}

	public String getSMARK() {
		return SMARK;
	}

	/**
	 * Turns the ORCN code into a text label: "2" gives "IOC", "1" gives "FOK", and anything else
	 * (empty, null or an unknown code such as "3") falls back to "ROD". The literal sits on the
	 * left of equals, so a null ORCN does not throw. Only ORCN is read here; ORCN2 has no label
	 * method.
	 */
	public String getSOORCN_Text() {
		if ("2".equals(ORCN)) return "IOC";
		if ("1".equals(ORCN)) return "FOK";
		return "ROD";
	}

	public String getSSR() { return SSR; }

	public String getSTATE() {
		return STATE;
	}

	public String getSTKTYPE() {
		return STKTYPE;
	}

	public String getSTOP() {
		return STOP;
	}

	public String getSTPRICE() {
		return STPRICE;
	}

	public String getSTPRICE2() {
		return STPRICE2;
	}

	public String getSignCA() {
		return signCA;
	}

	public String getStockID() {
		return stockID;
	}

	public String getSubvol() {
		return subvol;
	}

	public String getTCURR() {
		return TCURR;
	}

	public String getTOUCH() {
		return TOUCH;
	}

	public String getTOUCHBASE() {
		return TOUCHBASE;
	}

	public String getTOUCHDATE() {
		return TOUCHDATE;
	}

	public String getTOUCHDIR() {
		return TOUCHDIR;
	}

	public String getTOUCHINTERVAL() {
		return TOUCHINTERVAL;
	}

	public String getTOUCHTIME() {
		return TOUCHTIME;
	}

	public String getTOUCHVOL() {
		return TOUCHVOL;
	}

	public String getTOUCH_HIGH() {
		return TOUCH_HIGH;
	}

	public String getTOUCH_LOW() {
		return TOUCH_LOW;
	}

	/**
	 * Returns TPmp; the accessor name does not match the field name.
	 */
	public String getTPpwd() {
		return TPmp;
	}

	public String getText_Account() {
		return Text_Account;
	}

	public String getText_BS() {
		return Text_BS;
	}

	public String getText_Code() {
		return Text_Code;
	}

	public String getText_FBS1() {
		return Text_FBS1;
	}

	public String getText_FBS2() {
		return Text_FBS2;
	}

	public String getText_FCP1() {
		return Text_FCP1;
	}

	public String getText_FCP2() {
		return Text_FCP2;
	}

	public String getText_FDate1() {
		return Text_FDate1;
	}

	public String getText_FDate2() {
		return Text_FDate2;
	}

	public String getText_FKIND() {
		return Text_FKIND;
	}

	public String getText_FKIND2() {
		return Text_FKIND2;
	}

	public String getText_FPrice1() {
		return Text_FPrice1;
	}

	public String getText_FPrice2() {
		return Text_FPrice2;
	}

	public String getText_FSELECT() {
		return Text_FSELECT;
	}

	public String getText_FSELECT2() {
		return Text_FSELECT2;
	}

	public String getText_Price() {
		return Text_Price;
	}

	public String getText_Price2() {
		return Text_Price2;
	}

	public String getText_Stock() {
		return Text_Stock;
	}

	public String getText_TCURR() {
		return Text_TCURR;
	}

	public String getText_Trust() {
		return Text_Trust;
	}

	public String getText_Type() {
		return Text_Type;
	}

	public String getText_Vol() {
		return Text_Vol;
	}

	public String getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

	public String getVol() {
		return vol;
	}

	public String getVol2() {
		return vol2;
	}

	/**
	 * Returns the stored array itself, which is null until settmpDATA is called or a parcel
	 * supplies one.
	 */
	public String[] gettmpDATA() {
		return tmpDATA;
	}

	public void setAC(String aC) {
		AC = aC;
	}

	public void setAMT(String aMT) {
		AMT = aMT;
	}

	public void setAON(String aON) {
		AON = aON;
	}

	public void setBFSA(String bFSA) {
		BFSA = bFSA;
	}

	public void setBID(String bID) {
		BID = bID;
	}

	public void setBS(String bS) {
		BS = bS;
	}

	public void setBS2(String bS2) {
		BS2 = bS2;
	}

	public void setCACN(String cACN) {
		CACN = cACN;
	}

	public void setCALEN(String cALEN) {
		CALEN = cALEN;
	}

	public void setCAPU(String cAPU) {
		CAPU = cAPU;
	}

	public void setCAPU2(String cAPU2) {
		CAPU2 = cAPU2;
	}

	public void setCASN(String cASN) {
		CASN = cASN;
	}

	public void setCERT64(String cERT64) {
		CERT64 = cERT64;
	}

	public void setCURR(String cURR) {
		CURR = cURR;
	}

	public void setCURRACC(String cURRACC) {
		CURRACC = cURRACC;
	}

	public void setCURRTYPE(String cURRTYPE) {
		CURRTYPE = cURRTYPE;
	}

	public void setCertID(String certID) {
		CertID = certID;
	}

	public void setChangeVol(String changeVol) {
		this.changeVol = changeVol;
	}

	public void setDAYTRADE(String dAYTRADE) {
		DAYTRADE = dAYTRADE;
	}

	public void setDAYTRADE2(String dAYTRADE2) {
		DAYTRADE2 = dAYTRADE2;
	}

	public void setDOFLAG(String dOFLAG) {
		DOFLAG = dOFLAG;
	}

	public void setEDate(String eDate) {
		EDate = eDate;
	}

	public void setEORDERPRICE1(String eORDERPRICE1) {
		EORDERPRICE1 = eORDERPRICE1;
	}

	public void setEORDERPRICE2(String eORDERPRICE2) {
		EORDERPRICE2 = eORDERPRICE2;
	}

	public void setEORDERPRICE3(String eORDERPRICE3) {
		EORDERPRICE3 = eORDERPRICE3;
	}

	public void setEOTRADE(String eOTRADE) {
		EOTRADE = eOTRADE;
	}

	public void setETOUCH1(String eTOUCH1) {
		ETOUCH1 = eTOUCH1;
	}

	public void setETOUCH2(String eTOUCH2) {
		ETOUCH2 = eTOUCH2;
	}

	public void setETOUCH3(String eTOUCH3) {
		ETOUCH3 = eTOUCH3;
	}

	public void setFODATE(String fODATE) {
		FODATE = fODATE;
	}

	public void setFODATE2(String fODATE2) {
		FODATE2 = fODATE2;
	}

	public void setGCURR(String gCURR) {
		GCURR = gCURR;
	}

	public void setGPARAM(String gPARAM) {
		GPARAM = gPARAM;
	}

	public void setGTC(String gTC) {
		GTC = gTC;
	}

	public void setGTCDATE(String gTCDATE) {
		GTCDATE = gTCDATE;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setMARK(String mARK) {
		MARK = mARK;
	}

	public void setMOVEPOINT(String mOVEPOINT) {
		MOVEPOINT = mOVEPOINT;
	}

	public void setMT(String mT) {
		MT = mT;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public void setONO(String oNO) {
		ONO = oNO;
	}

	public void setOPTYPE(String oPTYPE) {
		OPTYPE = oPTYPE;
	}

	public void setORCN(String oRCN) {
		ORCN = oRCN;
	}

	public void setORCN2(String oRCN2) {
		ORCN2 = oRCN2;
	}

	public void setORDERNO(String oRDERNO) {
		ORDERNO = oRDERNO;
	}

	public void setORDERPRICE(String oRDERPRICE) {
		ORDERPRICE = oRDERPRICE;
	}

	public void setORDERPRICE2(String oRDERPRICE2) {
		ORDERPRICE2 = oRDERPRICE2;
	}

	public void setOTRADE(String oTRADE) {
		OTRADE = oTRADE;
	}

	public void setOTRADE0(String oTRADE0) {
		OTRADE0 = oTRADE0;
	}

	public void setOTRADE1(String oTRADE1) {
		OTRADE1 = oTRADE1;
	}

	public void setOTRADE2(String oTRADE2) {
		OTRADE2 = oTRADE2;
	}

	public void setOTRADE3(String oTRADE3) {
		OTRADE3 = oTRADE3;
	}

	public void setOTRADE_2(String oTRADE_2) {
		OTRADE_2 = oTRADE_2;
	}

	public void setOU(String oU) {
		OU = oU;
	}

	public void setOriginalVol(String originalVol) {
		this.originalVol = originalVol;
	}

	public void setP0(String p0) {
		P0 = p0;
	}

	public void setP1(String p1) {
		P1 = p1;
	}

	public void setP2(String p2) {
		P2 = p2;
	}

	public void setP3(String p3) {
		P3 = p3;
	}

	public void setP4(String p4) {
		P4 = p4;
	}

	public void setP5(String p5) {
		P5 = p5;
	}

	public void setP6(String p6) {
		P6 = p6;
	}

	public void setP7(String p7) {
		P7 = p7;
	}

	public void setP8(String p8) {
		P8 = p8;
	}

	public void setP9(String p9) {
		P9 = p9;
	}

	public void setPARAM(String pARAM) {
		PARAM = pARAM;
	}

	public void setPLOY(String pLOY) {
		PLOY = pLOY;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRECOM(String rECOM) {
		RECOM = rECOM;
	}

	public void setRECOM_NAME(String rECOM_NAME) {
		RECOM_NAME = rECOM_NAME;
	}

	public void setRaw64(String raw64) {
		Raw64 = raw64;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	public void setRawData_Source(String rawData_Source) {
		RawData_Source = rawData_Source;
	}

	public void setRawSource(String rawSource) {
		RawSource = rawSource;
	}

	public void setSDate(String sDate) {
		SDate = sDate;
	}

	public void setSFBA(String sFBA) {
		SFBA = sFBA;
	}

	public void setSIGN(String sIGN) {
		SIGN = sIGN;
	}

	public void setSIGNMD5(String sIGNMD5) {
		SIGNMD5 = sIGNMD5;
	}

	public void setSMARK(String sMARK) {
		SMARK = sMARK;
	}

	public void setSSR(String SSR) {
		this.SSR = SSR;
	}

	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}

	public void setSTKTYPE(String sTKTYPE) {
		STKTYPE = sTKTYPE;
	}

	public void setSTOP(String sTOP) {
		STOP = sTOP;
	}

	public void setSTPRICE(String sTPRICE) {
		STPRICE = sTPRICE;
	}

	public void setSTPRICE2(String sTPRICE2) {
		STPRICE2 = sTPRICE2;
	}

	public void setSignCA(String signCA) {
		this.signCA = signCA;
	}

	/**
	 * Drops exactly one leading "*" before storing: "*2330" is stored as "2330", and "**X" as
	 * "*X". TextUtils.isEmpty is checked first, so null and "" are stored unchanged instead of
	 * reaching startsWith and throwing on null. The Parcel constructor assigns stockID directly,
	 * so this stripping does not run on unparceled values.
	 */
	public void setStockID(String stockID) {
		if (!TextUtils.isEmpty(stockID) && stockID.startsWith("*"))
			this.stockID = stockID.substring(1);
		else
			this.stockID = stockID;
	}

	public void setSubvol(String subvol) {
		this.subvol = subvol;
	}

	public void setTCURR(String tCURR) {
		TCURR = tCURR;
	}

	public void setTOUCH(String tOUCH) {
		TOUCH = tOUCH;
	}

	public void setTOUCHBASE(String tOUCHBASE) {
		TOUCHBASE = tOUCHBASE;
	}

	public void setTOUCHDATE(String tOUCHDATE) {
		TOUCHDATE = tOUCHDATE;
	}

	public void setTOUCHDIR(String tOUCHDIR) {
		TOUCHDIR = tOUCHDIR;
	}

	public void setTOUCHINTERVAL(String tOUCHINTERVAL) {
		TOUCHINTERVAL = tOUCHINTERVAL;
	}

	public void setTOUCHTIME(String tOUCHTIME) {
		TOUCHTIME = tOUCHTIME;
	}

	public void setTOUCHVOL(String tOUCHVOL) {
		TOUCHVOL = tOUCHVOL;
	}

	public void setTOUCH_HIGH(String tOUCH_HIGH) {
		TOUCH_HIGH = tOUCH_HIGH;
	}

	public void setTOUCH_LOW(String tOUCH_LOW) {
		TOUCH_LOW = tOUCH_LOW;
	}

	/**
	 * Writes TPmp; see getTPpwd for the name mismatch.
	 */
	public void setTPpwd(String tPpwd) {
		TPmp = tPpwd;
	}

	public void setText_Account(String text_Account) {
		Text_Account = text_Account;
	}

	public void setText_BS(String text_BS) {
		Text_BS = text_BS;
	}

	public void setText_Code(String text_Code) {
		Text_Code = text_Code;
	}

	public void setText_FBS1(String text_FBS1) {
		Text_FBS1 = text_FBS1;
	}

	public void setText_FBS2(String text_FBS2) {
		Text_FBS2 = text_FBS2;
	}

	public void setText_FCP1(String text_FCP1) {
		Text_FCP1 = text_FCP1;
	}

	public void setText_FCP2(String text_FCP2) {
		Text_FCP2 = text_FCP2;
	}

	public void setText_FDate1(String text_FDate1) {
		Text_FDate1 = text_FDate1;
	}

	public void setText_FDate2(String text_FDate2) {
		Text_FDate2 = text_FDate2;
	}

	public void setText_FKIND(String text_FKIND) {
		Text_FKIND = text_FKIND;
	}

	public void setText_FKIND2(String text_FKIND2) {
		Text_FKIND2 = text_FKIND2;
	}

	public void setText_FPrice1(String text_FPrice1) {
		Text_FPrice1 = text_FPrice1;
	}

	public void setText_FPrice2(String text_FPrice2) {
		Text_FPrice2 = text_FPrice2;
	}

	public void setText_FSELECT(String text_FSELECT) {
		Text_FSELECT = text_FSELECT;
	}

	public void setText_FSELECT2(String text_FSELECT2) {
		Text_FSELECT2 = text_FSELECT2;
	}

	public void setText_Price(String text_Price) {
		Text_Price = text_Price;
	}

	public void setText_Price2(String text_Price2) {
		Text_Price2 = text_Price2;
	}

	public void setText_Stock(String text_Stock) {
		Text_Stock = text_Stock;
	}

	public void setText_TCURR(String text_TCURR) {
		Text_TCURR = text_TCURR;
	}

	public void setText_Trust(String text_Trust) {
		Text_Trust = text_Trust;
	}

	public void setText_Type(String text_Type) {
		Text_Type = text_Type;
	}

	public void setText_Vol(String text_Vol) {
		Text_Vol = text_Vol;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Replaces the "1000" default; passing null or "" stores that value as given.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setVol(String vol) {
		this.vol = vol;
	}

	public void setVol2(String vol2) {
		this.vol2 = vol2;
	}

	/**
	 * Keeps the caller's array reference; null is allowed, and toJSON and writeToParcel both
	 * handle a null tmpDATA.
	 */
	public void settmpDATA(String[] tmpDATA) {
		this.tmpDATA = tmpDATA;
	}

	/**
	 * Builds one JSONObject from the fields and returns its string form. Keys match field names
	 * except "TPpwd" for TPmp and "FMARKET" for fMarket. With Android's org.json, putting a null
	 * value removes the key, so any field holding null is left out of the output rather than
	 * written as JSON null.
	 */
	public String toJSON() {
		// s stays empty unless every put succeeds, so a caller gets an empty string instead of an
		// exception on failure.
		String s = "";
		JSONObject jo = new JSONObject();
		try {
			jo.put("Text_Account", Text_Account);
			jo.put("Text_Stock", Text_Stock);
			jo.put("Text_Code", Text_Code);
			jo.put("Text_BS", Text_BS);
			jo.put("Text_Trust", Text_Trust);
			jo.put("Text_Type", Text_Type);
			jo.put("Text_Price", Text_Price);
			jo.put("Text_Price2", Text_Price2);
			jo.put("Text_Vol", Text_Vol);
			jo.put("Text_TCURR", Text_TCURR);
			jo.put("Text_FBS1", Text_FBS1);
			jo.put("Text_FBS2", Text_FBS2);
			jo.put("Text_FDate1", Text_FDate1);
			jo.put("Text_FDate2", Text_FDate2);
			jo.put("Text_FPrice1", Text_FPrice1);
			jo.put("Text_FPrice2", Text_FPrice2);
			jo.put("Text_FCP1", Text_FCP1);
			jo.put("Text_FCP2", Text_FCP2);
			jo.put("Text_FSELECT", Text_FSELECT);
			jo.put("Text_FKIND", Text_FKIND);
			jo.put("Text_FSELECT2", Text_FSELECT2);
			jo.put("Text_FKIND2", Text_FKIND2);
			// stockID is already free of one leading "*" if it was set through setStockID.
			jo.put("stockID", stockID);
			jo.put("MT", MT);
			jo.put("STKTYPE", STKTYPE);
			jo.put("type", type);
			jo.put("price", price);
			jo.put("originalVol", originalVol);
			jo.put("changeVol", changeVol);
			jo.put("vol", vol);
			jo.put("subvol", subvol);
			jo.put("unit", unit);
			jo.put("rawData", rawData);
			jo.put("CertID", CertID);
			jo.put("signCA", signCA);
			jo.put("ONO", ONO);
			jo.put("ORDERNO", ORDERNO);
			jo.put("market", market);		//market, 下單市場，海期使用
			// The key uses the accessor's spelling, not the field name TPmp.
			jo.put("TPpwd", TPmp);
			jo.put("SDate", SDate);
			jo.put("EDate", EDate);
			jo.put("OTRADE", OTRADE);
			jo.put("EOTRADE", EOTRADE);
			jo.put("PLOY", PLOY);
			jo.put("BS", BS);
			jo.put("BS2", BS2);
			jo.put("FODATE", FODATE);
			jo.put("FODATE2", FODATE2);
			jo.put("STPRICE", STPRICE);
			jo.put("STPRICE2", STPRICE2);
			jo.put("CAPU", CAPU);
			jo.put("CAPU2", CAPU2);
			jo.put("ORCN", ORCN);
			jo.put("ORDERPRICE", ORDERPRICE);
			jo.put("DAYTRADE", DAYTRADE);
			jo.put("TOUCH", TOUCH);
			jo.put("CURR", CURR);
			jo.put("AMT", AMT);
			jo.put("OTRADE_2", OTRADE_2);
			jo.put("vol2", vol2);
			jo.put("ORDERPRICE2", ORDERPRICE2);
			jo.put("ORCN2", ORCN2);
			jo.put("DAYTRADE2", DAYTRADE2);
			jo.put("TOUCH_HIGH", TOUCH_HIGH);
			jo.put("TOUCH_LOW", TOUCH_LOW);
			jo.put("DOFLAG", DOFLAG);
			jo.put("MARK", MARK);
			jo.put("SMARK", SMARK);
			jo.put("CURRACC", CURRACC);
			jo.put("CURRTYPE", CURRTYPE);
			jo.put("TCURR", TCURR);
			jo.put("EORDERPRICE1", EORDERPRICE1);
			jo.put("EORDERPRICE2", EORDERPRICE2);
			jo.put("EORDERPRICE3", EORDERPRICE3);
			jo.put("ETOUCH1", ETOUCH1);
			jo.put("ETOUCH2", ETOUCH2);
			jo.put("ETOUCH3", ETOUCH3);
			jo.put("P0", P0);
			jo.put("P1", P1);
			jo.put("P2", P2);
			jo.put("P3", P3);
			jo.put("P4", P4);
			jo.put("P5", P5);
			jo.put("P6", P6);
			jo.put("P7", P7);
			jo.put("P8", P8);
			jo.put("P9", P9);
			jo.put("STOP", STOP);
			jo.put("OPTYPE", OPTYPE);
			// The array is wrapped in a JSONArray so it appears as a JSON array; when tmpDATA is
			// null the ternary yields null and the key is removed, as described above.
			jo.put("tmpDATA", tmpDATA == null ? null : new JSONArray(Arrays.asList(tmpDATA)));
			jo.put("RECOM", RECOM);
			jo.put("RECOM_NAME", RECOM_NAME);
			jo.put("TOUCHBASE", TOUCHBASE);
			jo.put("MOVEPOINT", MOVEPOINT);
			jo.put("OTRADE0", OTRADE0);
			jo.put("OTRADE1", OTRADE1);
			jo.put("OTRADE2", OTRADE2);
			jo.put("OTRADE3", OTRADE3);
			jo.put("CACN", CACN);
			jo.put("CASN", CASN);
			jo.put("ID", ID);
			jo.put("BID", BID);
			jo.put("AC", AC);
			jo.put("TOUCHDIR", TOUCHDIR);
			jo.put("TOUCHDATE", TOUCHDATE);
			jo.put("TOUCHTIME", TOUCHTIME);
			jo.put("STATE", STATE);
			jo.put("CERT64", CERT64);
			jo.put("RawSource", RawSource);
			jo.put("Raw64", Raw64);
			jo.put("SIGNMD5", SIGNMD5);
			jo.put("SIGN", SIGN);
			jo.put("PARAM", PARAM);
			jo.put("AON", AON);
			jo.put("RawData_Source", RawData_Source);
			jo.put("GPARAM", GPARAM);
			jo.put("OU", OU);
			jo.put("SFBA", SFBA);
			jo.put("GTC", GTC);
			jo.put("GTCDATE", GTCDATE);
			jo.put("CALEN", CALEN);
			jo.put("GCURR", GCURR);
			jo.put("netNOS", netNOS);
			jo.put("curr", curr);
			jo.put("ibid", ibid);
			jo.put("iac", iac);
			jo.put("cskey", cskey);
			jo.put("TOUCHVOL", TOUCHVOL);
			jo.put("TOUCHINTERVAL", TOUCHINTERVAL);
			jo.put("ECURR", ECURR);
			// Upper-case key for the field fMarket; readers of this JSON must use "FMARKET".
			jo.put("FMARKET", fMarket);
			jo.put("SSR", SSR);
			// The list is put as the ArrayList object itself, not wrapped in a JSONArray the way
			// tmpDATA is.
			jo.put("paymentInfoList", paymentInfoList);
			jo.put("MPRICE", MPRICE);
			// toString produces the compact form with no indentation.
			s = jo.toString();
		} catch (JSONException e) {
			// The exception is only printed; the method still returns s, which is empty if the
			// failure came before the toString call.
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Returns 0 because the parcel holds only strings, a string array and a string list, with no
	 * file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes, in a fixed order, every value the Parcel constructor reads. A parcel stores no field
	 * names, so reading is purely positional: adding, removing or moving a line here without the
	 * same change in the constructor shifts every later value into the wrong field. A null string
	 * is written as a null marker and read back as null, replacing the field's default.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The Text_ fields go first, in the same order they are declared.
		out.writeString(Text_Account);
		out.writeString(Text_Stock);
		out.writeString(Text_Code);
		out.writeString(Text_BS);
		out.writeString(Text_Trust);
		out.writeString(Text_Type);
		out.writeString(Text_Price);
		out.writeString(Text_Price2);
		out.writeString(Text_Vol);
		out.writeString(Text_TCURR);
		out.writeString(Text_FBS1);
		out.writeString(Text_FBS2);
		out.writeString(Text_FDate1);
		out.writeString(Text_FDate2);
		out.writeString(Text_FPrice1);
		out.writeString(Text_FPrice2);
		out.writeString(Text_FCP1);
		out.writeString(Text_FCP2);
		out.writeString(Text_FSELECT);
		out.writeString(Text_FKIND);
		out.writeString(Text_FSELECT2);
		out.writeString(Text_FKIND2);
		// The order fields follow the Text_ block; the constructor reads them in this same order.
		out.writeString(stockID);
		out.writeString(MT);
		out.writeString(STKTYPE);
		out.writeString(type);
		out.writeString(price);
		out.writeString(originalVol);
		out.writeString(changeVol);
		out.writeString(vol);
		out.writeString(subvol);
		out.writeString(unit);
		out.writeString(rawData);
		out.writeString(CertID);
		out.writeString(signCA);
		out.writeString(ONO);
		out.writeString(ORDERNO);
		out.writeString(market); 	//market, 下單市場，海期使用
		out.writeString(TPmp);
		out.writeString(SDate);
		out.writeString(EDate);
		out.writeString(OTRADE);
		out.writeString(EOTRADE);
		out.writeString(PLOY);
		out.writeString(BS);
		out.writeString(BS2);
		out.writeString(FODATE);
		out.writeString(FODATE2);
		out.writeString(STPRICE);
		out.writeString(STPRICE2);
		out.writeString(CAPU);
		out.writeString(CAPU2);
		out.writeString(ORCN);
		out.writeString(ORDERPRICE);
		out.writeString(DAYTRADE);
		out.writeString(TOUCH);
		out.writeString(CURR);
		out.writeString(AMT);
		out.writeString(OTRADE_2);
		out.writeString(vol2);
		out.writeString(ORDERPRICE2);
		out.writeString(ORCN2);
		out.writeString(DAYTRADE2);
		out.writeString(TOUCH_HIGH);
		out.writeString(TOUCH_LOW);
		out.writeString(DOFLAG);
		out.writeString(MARK);
		out.writeString(SMARK);
		out.writeString(CURRACC);
		out.writeString(CURRTYPE);
		out.writeString(TCURR);
		out.writeString(EORDERPRICE1);
		out.writeString(EORDERPRICE2);
		out.writeString(EORDERPRICE3);
		out.writeString(ETOUCH1);
		out.writeString(ETOUCH2);
		out.writeString(ETOUCH3);
		out.writeString(P0);
		out.writeString(P1);
		out.writeString(P2);
		out.writeString(P3);
		out.writeString(P4);
		out.writeString(P5);
		out.writeString(P6);
		out.writeString(P7);
		out.writeString(P8);
		out.writeString(P9);
		out.writeString(STOP);
		out.writeString(OPTYPE);
		// writeStringArray records the length before the elements, and a null array is written as
		// a -1 length that createStringArray turns back into null; it must be paired with
		// createStringArray, not readString.
		out.writeStringArray(tmpDATA);
		out.writeString(RECOM);
		out.writeString(RECOM_NAME);
		out.writeString(TOUCHBASE);
		out.writeString(MOVEPOINT);
		out.writeString(OTRADE0);
		out.writeString(OTRADE1);
		out.writeString(OTRADE2);
		out.writeString(OTRADE3);
		out.writeString(CACN);
		out.writeString(CASN);
		out.writeString(ID);
		out.writeString(BID);
		out.writeString(AC);
		out.writeString(TOUCHDIR);
		out.writeString(TOUCHDATE);
		out.writeString(TOUCHTIME);
		out.writeString(STATE);
		out.writeString(CERT64);
		out.writeString(RawSource);
		out.writeString(Raw64);
		out.writeString(SIGNMD5);
		out.writeString(SIGN);
		out.writeString(PARAM);
		out.writeString(AON);
		out.writeString(RawData_Source);
		out.writeString(GPARAM);
		out.writeString(OU);
		// SFBA and BFSA are written one after the other, and the constructor reads them in the
		// same order.
		out.writeString(SFBA);
		out.writeString(BFSA);
		out.writeString(GTC);
		out.writeString(GTCDATE);
		out.writeString(CALEN);
		out.writeString(GCURR);
		out.writeString(netNOS);
		out.writeString(curr);
		out.writeString(ibid);
		out.writeString(iac);
		out.writeString(cskey);
		out.writeString(TOUCHVOL);
		out.writeString(TOUCHINTERVAL);
		out.writeString(ECURR);
		// writeStringList records the size and then each element; a null list is written as -1 and
		// read back as null by createStringArrayList.
		out.writeStringList(paymentInfoList);
		out.writeString(fMarket);
		out.writeString(SSR);
		out.writeString(MPRICE);
		// FMode and signCATime are the last two entries; a new field added to the end here must be
		// read after signCATime in the constructor.
		out.writeString(FMode);
		out.writeString(signCATime);
	}

	/**
	 * Parcelable needs a public static field named CREATOR; Android finds it by that name to
	 * rebuild instances, and createFromParcel hands the parcel to the protected constructor.
	 */
	public static final Creator<TradeInfo> CREATOR = new Creator<TradeInfo>() {
		@Override
		public TradeInfo createFromParcel(Parcel in) {
			return new TradeInfo(in);
		}

		@Override
		public TradeInfo[] newArray(int size) {
			// Returns an array of the requested size with every slot null, for code that reads an
			// array of TradeInfo from a parcel.
			return new TradeInfo[size];
		}
	};

	/**
	 * The field initializers run before this body, then every read below overwrites them, so
	 * defaults such as "1000" or "N" are replaced by whatever was parceled, null included. The
	 * reads must mirror writeToParcel line for line; a parcel written with a different field list
	 * gives shifted or failed reads.
	 */
	protected TradeInfo(Parcel in) {
		// Text_ fields are read first, matching the first writes in writeToParcel.
		Text_Account = in.readString();
		Text_Stock = in.readString();
		Text_Code = in.readString();
		Text_BS = in.readString();
		Text_Trust = in.readString();
		Text_Type = in.readString();
		Text_Price = in.readString();
		Text_Price2 = in.readString();
		Text_Vol = in.readString();
		Text_TCURR = in.readString();
		Text_FBS1 = in.readString();
		Text_FBS2 = in.readString();
		Text_FDate1 = in.readString();
		Text_FDate2 = in.readString();
		Text_FPrice1 = in.readString();
		Text_FPrice2 = in.readString();
		Text_FCP1 = in.readString();
		Text_FCP2 = in.readString();
		Text_FSELECT = in.readString();
		Text_FKIND = in.readString();
		Text_FSELECT2 = in.readString();
		Text_FKIND2 = in.readString();
		// stockID is assigned directly, so setStockID's "*" stripping does not run here.
		stockID = in.readString();
		MT = in.readString();
		STKTYPE = in.readString();
		type = in.readString();
		price = in.readString();
		originalVol = in.readString();
		changeVol = in.readString();
		vol = in.readString();
		subvol = in.readString();
		unit = in.readString();
		rawData = in.readString();
		CertID = in.readString();
		signCA = in.readString();
		ONO = in.readString();
		ORDERNO = in.readString();
		market = in.readString(); 		//market, 下單市場，海期使用
		TPmp = in.readString();
		SDate = in.readString();
		EDate = in.readString();
		OTRADE = in.readString();
		EOTRADE = in.readString();
		PLOY = in.readString();
		BS = in.readString();
		BS2 = in.readString();
		FODATE = in.readString();
		FODATE2 = in.readString();
		STPRICE = in.readString();
		STPRICE2 = in.readString();
		CAPU = in.readString();
		CAPU2 = in.readString();
		ORCN = in.readString();
		ORDERPRICE = in.readString();
		DAYTRADE = in.readString();
		TOUCH = in.readString();
		CURR = in.readString();
		AMT = in.readString();
		OTRADE_2 = in.readString();
		vol2 = in.readString();
		ORDERPRICE2 = in.readString();
		ORCN2 = in.readString();
		DAYTRADE2 = in.readString();
		TOUCH_HIGH = in.readString();
		TOUCH_LOW = in.readString();
		DOFLAG = in.readString();
		MARK = in.readString();
		SMARK = in.readString();
		CURRACC = in.readString();
		CURRTYPE = in.readString();
		TCURR = in.readString();
		EORDERPRICE1 = in.readString();
		EORDERPRICE2 = in.readString();
		EORDERPRICE3 = in.readString();
		ETOUCH1 = in.readString();
		ETOUCH2 = in.readString();
		ETOUCH3 = in.readString();
		P0 = in.readString();
		P1 = in.readString();
		P2 = in.readString();
		P3 = in.readString();
		P4 = in.readString();
		P5 = in.readString();
		P6 = in.readString();
		P7 = in.readString();
		P8 = in.readString();
		P9 = in.readString();
		STOP = in.readString();
		OPTYPE = in.readString();
		// Pairs with writeStringArray and returns null when a null array was written.
		tmpDATA = in.createStringArray();
		RECOM = in.readString();
		RECOM_NAME = in.readString();
		TOUCHBASE = in.readString();
		MOVEPOINT = in.readString();
		OTRADE0 = in.readString();
		OTRADE1 = in.readString();
		OTRADE2 = in.readString();
		OTRADE3 = in.readString();
		CACN = in.readString();
		CASN = in.readString();
		ID = in.readString();
		BID = in.readString();
		AC = in.readString();
		TOUCHDIR = in.readString();
		TOUCHDATE = in.readString();
		TOUCHTIME = in.readString();
		STATE = in.readString();
		CERT64 = in.readString();
		RawSource = in.readString();
		Raw64 = in.readString();
		SIGNMD5 = in.readString();
		SIGN = in.readString();
		PARAM = in.readString();
		AON = in.readString();
		RawData_Source = in.readString();
		GPARAM = in.readString();
		OU = in.readString();
		// SFBA and BFSA are read in the same order they are written.
		SFBA = in.readString();
		BFSA = in.readString();
		GTC = in.readString();
		GTCDATE = in.readString();
		CALEN = in.readString();
		GCURR = in.readString();
		netNOS = in.readString();
		curr = in.readString();
		ibid = in.readString();
		iac = in.readString();
		cskey = in.readString();
		TOUCHVOL = in.readString();
		TOUCHINTERVAL = in.readString();
		ECURR = in.readString();
		// Pairs with writeStringList and replaces the empty list made by the field initializer
		// with the list read from the parcel, or null if null was written.
		paymentInfoList = in.createStringArrayList();
		fMarket = in.readString();
		SSR = in.readString();
		MPRICE = in.readString();
		FMode = in.readString();
		// The last read, matching the final writeString in writeToParcel.
		signCATime = in.readString();
	}
}
