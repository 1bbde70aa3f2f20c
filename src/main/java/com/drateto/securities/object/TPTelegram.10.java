package com.drateto.securities.object;
import android.text.TextUtils;
import com.drateto.securities.utility.TPUtil;

import java.net.URLEncoder;
import java.util.Map;

public class TPTelegram {

	protected static String appName="";
	public static String mDeviceType = "GPHONE";
	
	public static String TWCAAPPLY(String cn, String csr, String id, String verionTP, String clientIP, String uCode, String sharekey, long baseTime, String birthdate)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=");
		temp.append("TWCAAPPLY");
		temp.append(";OSVER=");
		temp.append(trimNullString(mDeviceType));
		temp.append(";VER=");
		temp.append(trimNullString(verionTP));
		
		// app資訊
		temp.append(";APNAME=");
		temp.append(trimNullString(appName));
		temp.append(";CLIENTIP=");
		temp.append(trimNullString(clientIP));
		temp.append(";UCODE=");
		temp.append(trimNullString(uCode));
		temp.append(";TIME=");
		temp.append(trimNullString(TPUtil.getPhoneDateTime(baseTime)));
		
		temp.append(";ID=");
		temp.append(trimNullString(id));
		
		temp.append(";CN=");
		temp.append(trimNullString(cn));
		temp.append(";CSR=");
		temp.append(trimNullString(csr));
		temp.append(";ORG=");
		temp.append(trimNullString(mDeviceType));
		temp.append(";KEY=");
		temp.append(trimNullString(sharekey));
		if(!TextUtils.isEmpty(birthdate))
		{
			temp.append(";BDATE=");
			temp.append(birthdate);
		}
		ACCInfo acc = ACCInfo.getInstance();
		if(!acc.getFTIME().equals(""))
		{
			temp.append(";FTIME="+trimNullString(acc.getFTIME()));
		}
		temp.append(";");
		
		return temp.toString();
	}
	
	public static String TWCARENEW(String id, String csr, String cn, String SNO, String sign, String verionTP, String clientIP, String uCode, String sharekey, long baseTime, String birthdate)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=");
		temp.append("TWCARENEW");
		temp.append(";OSVER="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(verionTP));
		
		// app資訊
		temp.append(";APNAME="+trimNullString(appName));
		temp.append(";CLIENTIP="+trimNullString(clientIP));
		temp.append(";UCODE="+trimNullString(uCode));
		temp.append(";TIME="+trimNullString(TPUtil.getPhoneDateTime(baseTime)));
		temp.append(";OSVER="+trimNullString(android.os.Build.VERSION.RELEASE)); 
		
		temp.append(";ID="+trimNullString(id));
		
		temp.append(";CN="+trimNullString(cn));
		temp.append(";CSR="+trimNullString(csr));
		temp.append(";SNO="+trimNullString(SNO));
		temp.append(";SIGN="+trimNullString(sign));
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";KEY="+trimNullString(sharekey));
		if(!TextUtils.isEmpty(birthdate))
		{
			temp.append(";BDATE=");
			temp.append(birthdate);
		}
		ACCInfo acc = ACCInfo.getInstance();
		if(!acc.getFTIME().equals(""))
		{
			temp.append(";FTIME="+trimNullString(acc.getFTIME()));
		}
		temp.append(";");
		
		return temp.toString();
	}
	
	public static String W7008(UserInfo user, String type, String ac, String version, String uCode, long baseTime, String birthday, String cas, String caCN, String caDate)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=W7008");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(version));
		temp.append(";PID="+trimNullString(ACCInfo.getInstance().getTPProdID()));

		temp.append(";CLIENTIP=" + trimNullString(user.getIP()));
		temp.append(";UCODE=" + trimNullString(uCode));
		temp.append(";TIME=" + trimNullString(TPUtil.getPhoneDateTime(baseTime)));
		
		temp.append(";ID=" + trimNullString(user.getID()));
		
		temp.append(";BID=" + trimNullString(type));
		
		temp.append(";AC=" + trimNullString(ac));
		
		temp.append(";PWDU=" + trimNullString(URLEncoder.encode(user.getPWD()))); 
		temp.append(";PWD=" + trimNullString(user.getPWD()));
		temp.append(";PWDTYPE=" + trimNullString(user.getPWDTYPE()));
		
		temp.append(";BIRTHDAY=" + trimNullString(birthday));
		temp.append(";CASNO=" + trimNullString(cas));
		temp.append(";CACN=" + trimNullString(caCN));
		temp.append(";CADATE=" + trimNullString(caDate));
		
		temp.append(";KEY=" + trimNullString(user.getKEY()));
		temp.append(";MKEY=" + trimNullString(trimNullString((UserGroup.getInstance()).getMKEY())));
		
		temp.append(";CHKCODE=" + TPUtil.getchkcode("", trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(baseTime))));
		
		return temp.toString();
	}

	public static String W7015(UserInfo user, String version, String uCode, long baseTime, String oldPhone, String email, String guid, String bid, String ac,
							   String fbid, String fac, String ebid, String eac, String gbid, String gac, String birthday, String gcode, String goal)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=W7015");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(version));
		temp.append(";PID="+trimNullString(ACCInfo.getInstance().getTPProdID()));

		temp.append(";CLIENTIP=" + trimNullString(user.getIP()));
		temp.append(";UCODE=" + trimNullString(uCode));
		temp.append(";TIME=" + trimNullString(TPUtil.getPhoneDateTime(baseTime)));
		
		temp.append(";ID=" + trimNullString(user.getID()));

		temp.append(";BID=" + trimNullString(bid));
		temp.append(";AC=" + trimNullString(ac));
		temp.append(";FBID=" + trimNullString(fbid));
		temp.append(";FAC=" + trimNullString(fac));
		temp.append(";EBID=" + trimNullString(ebid));
		temp.append(";EAC=" + trimNullString(eac));
		temp.append(";GBID=" + trimNullString(gbid));
		temp.append(";GAC=" + trimNullString(gac));
		temp.append(";BIRTHDAY=" + trimNullString(birthday)); // 生日

		temp.append(";CPNO=" + trimNullString(oldPhone));
		temp.append(";EMAIL=" + trimNullString(email));
		temp.append(";GCODE=" + trimNullString(gcode));
		temp.append(";TOKEN=" + trimNullString(guid));
		temp.append(";GOAL=" + trimNullString(goal));
		
		temp.append(";PWD=" + trimNullString(user.getPWD())); 
		temp.append(";PWDU=" + trimNullString(URLEncoder.encode(user.getPWD())));
		
		temp.append(";KEY=" + trimNullString(user.getKEY()));
		
		temp.append(";CHKCODE=" + TPUtil.getchkcode("", trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(baseTime))));
		
		return temp.toString();
	}

	public static String W7017(UserInfo user, UserDetailInfo detailInfo, String version, String uCode, long baseTime, String captcha, String idCode, String guid, String goal, String prevCode, String ptoken)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=W7017");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(version));
		temp.append(";PID="+trimNullString(ACCInfo.getInstance().getTPProdID()));

		temp.append(";CLIENTIP=" + trimNullString(user.getIP()));
		temp.append(";UCODE=" + trimNullString(uCode));
		temp.append(";TIME=" + trimNullString(TPUtil.getPhoneDateTime(baseTime)));
		
		temp.append(";ID=" + trimNullString(user.getID()));
		
		String bid=null;
		String ac=null;
		String fbid=null;
		String fac=null;
		String gbid=null;
		String gac=null;
		String ebid=null;
		String eac=null;

		// 當selectToBind -> 為null，則 selectToBind 設為第一個可用證券戶帳號
		if(detailInfo == null)
		{
			detailInfo = user.getAvailableFirstAccount();
		}

		if(detailInfo != null)
		{
			if (detailInfo.getTYPE().equals("S"))
			{
				bid=detailInfo.getBID();
				ac=detailInfo.getAC();
			}
			else if (detailInfo.getTYPE().equals("F"))
			{
				fbid=detailInfo.getBID();
				fac=detailInfo.getAC();
			}
			else if (detailInfo.getTYPE().equals("G"))
			{
				gbid=detailInfo.getBID();
				gac=detailInfo.getAC();
			}
			else if (detailInfo.getTYPE().equals("E"))
			{
				ebid=detailInfo.getBID();
				eac=detailInfo.getAC();
			}
		}

		temp.append(";BID="+ trimNullString(bid));
		temp.append(";AC="+ trimNullString(ac));
		temp.append(";FBID="+ trimNullString(fbid));
		temp.append(";FAC="+ trimNullString(fac));
		temp.append(";EBID="+ trimNullString(ebid));
		temp.append(";EAC="+ trimNullString(eac));
		temp.append(";GBID="+ trimNullString(gbid));
		temp.append(";GAC="+ trimNullString(gac));
		temp.append(";GOAL="+ trimNullString(goal));

		temp.append(";BIRTHDAY=" + trimNullString(idCode));
		temp.append(";TOKEN=" + trimNullString(ptoken));
		temp.append(";GUID=" + trimNullString(guid));

		temp.append(";PREVCODE=" + trimNullString(prevCode));
		temp.append(";VCODE=" + trimNullString(captcha));

		temp.append(";PWD=" + trimNullString(user.getPWD()));
		temp.append(";PWDU=" + trimNullString(URLEncoder.encode(user.getPWD())));

		temp.append(";KEY=" + trimNullString(user.getKEY()));

		temp.append(";CHKCODE=" + TPUtil.getchkcode("", trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(baseTime))));
		
		return temp.toString();
	}
	
	public static String W9000(String group, String time, String chkCode, String aProc, String clietIP, String ID, String ubn, String date, long baseTime, String uCode)
	{
		return W9000(group, time, chkCode, aProc, clietIP, ID, ubn, date, baseTime, uCode, ACCInfo.getInstance().getAPSOURCE());
	}

	/**
	 * 修改密碼
	 * @param aoldID
	 * @param aBID
	 * @param aAC
	 * @param aACTYPE
	 * @param aKey
	 * @param aOldPWD
	 * @param aPWD
	 * @param aVersion
	 * @param aUCode
	 * @param aTime
	 * @param aAPSource
	 * @param aEmail
	 * @param aPhoneNumber
	 * @param aMKEY
	 * @param aPWDType
	 * @param aSyncPWD
	 * @param aCHGTYPE
	 * @return
	 */
	public static String changePassword(
			String aoldID,
			String aBID,
			String aAC,
			String aACTYPE,
			String aKey,
			String aOldPWD,
			String aPWD,
			String aVersion,
			String aUCode,
			long aTime, 
			String aAPSource,
			String aEmail, 
			String aPhoneNumber,
			String aMKEY, 
			String aPWDType, 
			String aSyncPWD,
			String aCHGTYPE)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=").append("W7004");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(aVersion));
		
		// app資訊
		temp.append(";CLIENTIP="+trimNullString(ACCInfo.getInstance().getPhoneIP()));
		temp.append(";PID="+trimNullString(aAPSource));
		temp.append(";UCODE="+trimNullString(aUCode));
		temp.append(";TIME="+trimNullString(TPUtil.getPhoneDateTime(aTime)));
		
		temp.append(";ID="+trimNullString(aoldID));
		
		temp.append(";BID="+trimNullString(aBID));
		temp.append(";AC="+trimNullString(aAC));
		temp.append(";ACTYPE="+trimNullString(aACTYPE));
		temp.append(";EMAIL="+trimNullString(aEmail));
		temp.append(";CPNO="+trimNullString(aPhoneNumber));
		
		temp.append(";PWD="+trimNullString(aOldPWD));
		temp.append(";PWDU="+trimNullString(URLEncoder.encode(aOldPWD)));
		temp.append(";CHGTYPE="+trimNullString(aCHGTYPE));
		temp.append(";NEWPWD="+trimNullString(aPWD));
		temp.append(";NEWPWDU="+trimNullString(URLEncoder.encode(aPWD)));
		
		temp.append(";KEY="+trimNullString(aKey));
		
		temp.append(";MID="+trimNullString(aMKEY));
		temp.append(";PWDTYPE="+trimNullString(aPWDType));
		temp.append(";SYNCPWD="+trimNullString(aSyncPWD));
		
		// 檢核碼
		temp.append(";CHKCODE="+TPUtil.getchkcode(trimNullString(aBID+aAC),trimNullString(aoldID),trimNullString(TPUtil.getPhoneDateTime(aTime))));
		
		temp.append(";");
		return temp.toString();
	}
	
	public static String getFQS(String qs, Map<String, String> dataTable, boolean aIsSubscribeEncryption)
	{
		if (TextUtils.isEmpty(qs) || dataTable == null || dataTable.isEmpty())
		{
			return "FUN=GFQS;QS=";
		}
		StringBuilder builder = new StringBuilder();

		// FUN
		builder.append("FUN=GFQS;QS=").append(qs).append(";");

		// QS parameter. ex: A=B, C=D, E=F, ...
		for (Map.Entry<String, String> e : dataTable.entrySet())
		{
			String key = e.getKey();
			String value = e.getValue();
			builder.append(key).append("=").append(trimNull(value)).append(";");
		}

		// UTF-8
		builder.append("UTF8=").append(aIsSubscribeEncryption ? "Y" : "N");
		return builder.toString();
	}
	
	public static String doTradeNew(UserInfo aUser, TradeInfo fbTrade, String aVersion, String uCode, long baseTime, String aPID, boolean aIsSubscribeEncryption)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=W1001");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(aVersion));
		
		// app資訊
		temp.append(";APNAME="+trimNullString(appName));
		temp.append(";CLIENTIP="+trimNullString(aUser.getIP()));
		
		temp.append(";PID="+trimNullString(aPID));
		
		temp.append(";UCODE="+trimNullString(uCode));
		temp.append(";TIME="+trimNullString(TPUtil.getPhoneDateTime(baseTime, aIsSubscribeEncryption)));
		
		temp.append(";ID="+trimNullString(aUser.getID()));
		temp.append(";BID="+trimNullString(aUser.getSelectSCUserDetailInfo().getBID()));
		temp.append(";AC="+trimNullString(aUser.getSelectSCUserDetailInfo().getAC()));
		
		temp.append(";PARAM="+trimNullString(ACCInfo.getInstance().getAPSOURCE()));
		
		temp.append(";PWD="+trimNullString(aUser.getPWD()));
		temp.append(";PWDU="+trimNullString(URLEncoder.encode(aUser.getPWD())));
		
		temp.append(";CASRC="+trimNullString(aUser.getCATYPE()));
		temp.append(";STYPE="+trimNullString(fbTrade.getType()));
		temp.append(";STKID="+trimNullString(fbTrade.getStockID()));
		temp.append(";MT="+trimNullString(fbTrade.getMT()));
		temp.append(";STKTYPE="+trimNullString(fbTrade.getSTKTYPE()));
		temp.append(";BS="+trimNullString(fbTrade.getBS()));
		temp.append(";VOL="+trimNullString(fbTrade.getVol()));
		temp.append(";TRADEUNIT="+trimNullString(fbTrade.getUnit()));
		temp.append(";CURR="+trimNullString(fbTrade.curr));
		temp.append(";MARKET="+trimNullString(fbTrade.getMarket()));
		temp.append(";SFBA="+trimNullString(fbTrade.getSFBA()));
		temp.append(";BFSA="+trimNullString(fbTrade.getBFSA()));
		temp.append(";SSR="+trimNullString(fbTrade.getSSR()));
		
		if(ACCInfo.getInstance().isOpenStockMatching()){
			// 具備隨時交易功能之下單
			temp.append(";ORCN="+trimNullString(fbTrade.getORCN()));
		}

		temp.append(";ORDERPRICE=" + trimNullString(fbTrade.getPrice()));
		
		if(fbTrade.getRECOM() != null)
		{
			temp.append(";RECOM=" + trimNullString(fbTrade.getRECOM()));
		}
		if(!fbTrade.getSTOP().equals(""))
		{
			temp.append(";STOP=" + trimNullString(fbTrade.getSTOP()));
		}
		if(!fbTrade.getOPTYPE().equals(""))
		{
			temp.append(";OPTYPE=" + trimNullString(fbTrade.getOPTYPE()));
		}
		if (!TextUtils.isEmpty(fbTrade.getTPpwd()))
		{	
			temp.append(";TPWD=");
			temp.append(trimNullString(fbTrade.getTPpwd()));
		}
		
		temp.append(AddStr(0, aUser, fbTrade));
		
		temp.append(";CN=" + trimNullString(fbTrade.getCertID()));
		temp.append(TPTelegram.trimNullString(getP7()));
		temp.append(";CACN=" + trimNullString(fbTrade.getCACN()));			
		temp.append(";CASN=" + trimNullString(fbTrade.getCASN()));			
		temp.append(";OU=" + trimNullString(URLEncoder.encode(fbTrade.getOU())));
		
		// 檢核碼、明文值、加密電子簽章
		temp.append(";FMODE=" + (aIsSubscribeEncryption ? "Y" : "N"));
		temp.append(";CHKCODE=");
		temp.append(TPUtil.getchkcode(trimNullString(aUser.getSelectSCUserDetailInfo().getAC()),trimNullString(aUser.getID()),trimNullString(TPUtil.getPhoneDateTime(baseTime))));
		temp.append(";RawData=" + trimNullString(fbTrade.getRawData()));
		temp.append(";SIGN=" + trimNullString(fbTrade.getSignCA()));			
				
		temp.append(";");
		
		return temp.toString();
	}
	
	
	/*期貨交易*/
	public static String doFOTradeNew(UserInfo aUser, TradeInfo fbTrade, String aVersion, String uCode, long baseTime, String aPID, boolean aIsSubscribeEncryption)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=W1011");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(aVersion));
		
		// app資訊
		temp.append(";APNAME="+trimNullString(appName));
		temp.append(";CLIENTIP="+trimNullString(aUser.getIP()));
		
		temp.append(";UCODE="+trimNullString(uCode));
		temp.append(";TIME="+trimNullString(TPUtil.getPhoneDateTime(baseTime, aIsSubscribeEncryption)));
		
		temp.append(";PID="+trimNullString(aPID));
		temp.append(";ID="+trimNullString(aUser.getID()));
		
		temp.append(";MID="+trimNullString(getMainUserId()));
		temp.append(";FBID="+trimNullString(aUser.getSelectFCUserDetailInfo().getBID()));
		temp.append(";FAC="+trimNullString(aUser.getSelectFCUserDetailInfo().getAC()));
		temp.append(";PARAM="+trimNullString(ACCInfo.getInstance().getAPSOURCE()));
		
		
		temp.append(";PWD="+trimNullString(aUser.getPWD()));
		temp.append(";PWDU="+trimNullString(URLEncoder.encode(aUser.getPWD())));
		temp.append(TPTelegram.trimNullString(getP7()));
		
		temp.append(";OTRADE="+fbTrade.getOTRADE());
		temp.append(";PLOY="+fbTrade.getPLOY());
		temp.append(";STOCKID="+trimNullString(fbTrade.getStockID()));
		temp.append(";DATE="+trimNullString(fbTrade.getFODATE()));
		temp.append(";DATE2="+fbTrade.getFODATE2());
		temp.append(";STPRICE="+fbTrade.getSTPRICE());
		temp.append(";STPRICE2="+fbTrade.getSTPRICE2());
		temp.append(";BS="+trimNullString(fbTrade.getBS()));
		temp.append(";BS2="+fbTrade.getBS2());
		temp.append(";CAPU="+fbTrade.getCAPU());
		temp.append(";CAPU2="+fbTrade.getCAPU2());
		temp.append(";VOL="+trimNullString(fbTrade.getVol()));
		temp.append(";CURR="+trimNullString(fbTrade.curr));
		temp.append(";ORDERPRICE="+trimNullString(fbTrade.getORDERPRICE()));
		temp.append(";CASRC="+trimNullString(aUser.getCATYPE()));
		temp.append(";ORCN="+trimNullString(fbTrade.getORCN()));
		
		temp.append(";FMARKET=" + fbTrade.fMarket);
		
		if (!TextUtils.isEmpty(fbTrade.getTPpwd()))
		{		
			temp.append(";TPWD=");
			temp.append(trimNullString(fbTrade.getTPpwd()));
		}

		temp.append(AddStr(0, aUser, fbTrade));			
		
		temp.append(";CN=" + trimNullString(fbTrade.getCertID()));
		temp.append(";CACN=" + trimNullString(fbTrade.getCACN()));			
		temp.append(";CASN=" + trimNullString(fbTrade.getCASN()));			
		temp.append(";OU=" + trimNullString(URLEncoder.encode(fbTrade.getOU())));
		
		// 檢核碼、明文值、加密電子簽章
		temp.append(";FMODE=" + (aIsSubscribeEncryption ? "Y" : "N"));
		temp.append(";CHKCODE=");
		temp.append(TPUtil.getchkcode(trimNullString(aUser.getSelectFCUserDetailInfo().getAC()),trimNullString(aUser.getID()),trimNullString(TPUtil.getPhoneDateTime(baseTime))));
		temp.append(";RAWDATA=" + trimNullString(fbTrade.getRawData()));
		temp.append(";SIGN=" + trimNullString(fbTrade.getSignCA()));			
		
		temp.append(";");

		return temp.toString();
	}
}
