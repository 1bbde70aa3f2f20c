package com.drateto.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPParser;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.W7003;
import com.drateto.securities.tpparser.W7008;
import com.drateto.securities.tpparser.W7014;
import com.drateto.securities.tpparser.W9901;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TPLoginTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		UserGroup.clear();
		ACCInfo.getInstance().setTPProdID("DCN");
		ACCInfo.getInstance().setActivity(app);
	}

	private static Map<String, String> fields(String telegram) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : telegram.split(";")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return map;
	}

	/** 身分證登入電文：輸入的帳密、產品代碼與依時間算出的檢查碼 */
	@Test
	public void loginTelegramCarriesTheInputAndItsCheckCode() {
		// TIME and CHKCODE each read the clock: build again when a second turned in between
		Map<String, String> f = null;
		for (int tries = 0; tries < 3 && (f == null || !TPUtil.getchkcode("", "A123456789", f.get("TIME")).equals(f.get("CHKCODE"))); tries++) {
			f = fields(TPTelegram.login7003_ID("A123456789", "p&w", "1.0.0", "UC01", 0, "DCN", ""));
		}

		assertEquals("W7003", f.get("FUN"));
		assertEquals("A123456789", f.get("ID"));
		assertEquals("p&w", f.get("PWD"));
		assertEquals("p%26w", f.get("PWDU"));
		assertEquals("DCN", f.get("PID"));
		assertEquals(14, f.get("TIME").length());
		assertEquals(TPUtil.getchkcode("", "A123456789", f.get("TIME")), f.get("CHKCODE"));
		assertFalse(f.containsKey("PWDTYPE"));
	}

	/** 外幣交易密碼變更電文：NEWPWD、CURRTPWD 帶原文，NEWPWDU、CURRTPWDU 帶 URL 編碼 */
	@Test
	public void currencyPasswordChangeSendsRawAndEncodedPasswords() {
		Map<String, String> f = fields(TPTelegram.changeCURRPassword("o&d", "n&w", "A123456789", "1020", "0012345", "", "1.0.0", "", "UC01", 0, "DCN"));

		assertEquals("W7104", f.get("FUN"));
		assertEquals("o&d", f.get("CURRTPWD"));
		assertEquals("o%26d", f.get("CURRTPWDU"));
		assertEquals("n&w", f.get("NEWPWD"));
		assertEquals("n%26w", f.get("NEWPWDU"));
	}

	/** 登入回覆：第一行是使用者，"|>" 開頭的行是帳號，結果放進 UserGroup */
	@Test
	public void loginAnswerIsParsedIntoTheUserGroup() {
		String answer = "|>02|>1N|>4127.0.0.1|>6王小明|>CA123456789|>IKEY01\r\n"
				+ "|>8S|>91020|>A0012345|>BN|>G合庫|>K王小明\r\n"
				+ "|>8F|>9F002|>A7654321|>BY|>G期貨\r\n";
		TPTelegramData data = new TPTelegramData();
		data.prodID = "DCN";
		data.funcID = "W7003";

		TPParser parser = new W7003();
		assertTrue(parser.parse(app, data, answer));

		UserInfo user = UserGroup.getInstance().getUser(0);
		assertEquals("王小明", user.getName());
		assertEquals("A123456789", user.getPersonalID());
		assertEquals("KEY01", user.getKEY());
		assertEquals("127.0.0.1", ACCInfo.getInstance().getPhoneIP());
		assertEquals(2, user.getAllAccountList().size());
		UserDetailInfo stock = user.getAllAccountList().get(0);
		assertEquals("1020", stock.getBID());
		assertEquals("0012345", stock.getAC());
		assertEquals("W7003", data.parse_funcID);
	}

	/** 登入回覆的 #RAWSO 範本：下單簽章字串含最後一個欄位之後的文字 */
	@Test
	public void rawTemplateFromTheLoginKeepsTheTextAfterItsLastField() {
		String answer = "|>02|>1N|>4127.0.0.1|>6王小明|>CA123456789|>IKEY01\r\n"
				+ "|>8S|>91020|>A0012345|>BN|>G合庫|>K王小明\r\n"
				+ "#RAWSO=SO;\u0002STKID,%s,S\u0002;QTY=\u0002QTY,%s,S\u0002;END\r\n";
		TPTelegramData data = new TPTelegramData();
		data.prodID = "DCN";
		data.funcID = "W7003";
		assertTrue(new W7003().parse(app, data, answer));

		java.util.Hashtable<String, String> raw = TPParameters.getInstance().getRAWSO();
		raw.put("STKID", "1101");
		raw.put("QTY", "2");
		assertEquals("SO;1101;QTY=2;END", TPParameters.getInstance().getRAWSO_String(raw));
	}

	/** 憑證註記回覆：標籤 1 為 Y 才算成功，檢查碼存入 ACCInfo */
	@Test
	public void certificateMarkAnswerSetsSuccessOnlyOnY() {
		TPTelegramData ok = new TPTelegramData();
		new W7008().parse(app, ok, "|>0CHK9|>1Y|>2完成");
		assertTrue(ok.isW7008Success);
		assertEquals("CHK9", ACCInfo.getInstance().ServerCHKCODE);

		TPTelegramData fail = new TPTelegramData();
		new W7008().parse(app, fail, "|>0CHK9|>1N|>2密碼錯誤");
		assertFalse(fail.isW7008Success);
		assertEquals("密碼錯誤", fail.tp);
	}

	/** 接收方式回覆 (W7014)：首列的檢查碼與 token 歸結果，其後每列一組聯絡方式 (以身分證或帳號查詢皆同) */
	@Test
	public void otpContactAnswerKeepsTheCheckCodeAndTokenOfItsFirstRow() {
		for (W7014.QueryType type : W7014.QueryType.values()) {
			W7014.queryType = type;
			TPTelegramData data = new TPTelegramData();
			new W7014().parse(app, data, "|>0CHK5|>6TK1\r\n|>1001|>21234567|>3S|>40912345678|>5a@b.tw|>7S");
			W7014.W7014Result result = (W7014.W7014Result) data.tp;
			assertEquals("CHK5", data.checkCode);
			assertEquals("TK1", result.token);
			assertEquals(1, result.otpMediaInfoArrayList.size());
			assertEquals("0912345678", result.getOtpMediaInfo(0).phoneNumber.get(0));
		}
		W7014.queryType = W7014.QueryType.personalId;
	}

	/** 分公司帳號回覆 (W9901)：只有檢查碼列、沒有帳號列時，檢查碼存入 ACCInfo，帳號清單為空 */
	@Test
	public void branchAccountAnswerWithOnlyTheCheckCodeRow() {
		TPTelegramData data = new TPTelegramData();
		assertTrue(new W9901().parse(app, data, "CODE=0\r\n3CHK7"));
		assertEquals("CHK7", ACCInfo.getInstance().ServerCHKCODE);
		assertEquals(0, data.accounts.length);
	}

	/** 檢查碼隨帳號、身分證與時間而變 */
	@Test
	public void checkCodeDependsOnEveryPart() {
		String base = TPUtil.getchkcode("1020", "A123456789", "20260101093000");
		assertEquals(8, base.length());
		assertNotEquals(base, TPUtil.getchkcode("1021", "A123456789", "20260101093000"));
		assertNotEquals(base, TPUtil.getchkcode("1020", "A123456789", "20260101093001"));
	}

	/** 數值與代碼規則 */
	@Test
	public void numberAndCodeRules() {
		assertEquals("0", TPUtil.Math_Div_Zero(2, "10", "0"));
		assertEquals("3.33", TPUtil.Math_Div_Zero(2, "10", "3"));
		assertEquals("2.5", TPUtil.removeTailZero("2.500"));
		assertEquals("25", TPUtil.removeTailZero("25.00"));
		assertEquals("10.02", TPUtil.Math_Add("10.01", "0.01"));
		assertEquals("TX2", TPUtil.replaceOption("TXO", "202401W2"));
		assertEquals("TXO", TPUtil.replaceOption("TXO", "202401"));
		assertEquals("1AB", TPUtil.trimLeft("0001AB", '0'));
		assertEquals("A12****789", TPUtil.getShowUID("A123456789"));
	}

	/** 推播帳號加密後不同於原文，且可還原 */
	@Test
	public void xorEncryptionRoundTrips() {
		ACCInfo acc = ACCInfo.getInstance();
		acc.setXOREncrypt(app);
		String cipher = acc.xorEncrypt("A123456789");
		assertNotEquals("A123456789", cipher);
		assertEquals("A123456789", acc.xorDecrypt(cipher));
	}

	/** 輸入的密碼留在記憶體供登入使用，但不寫入保存的狀態：Bundle、JSON 與 Parcel 都不帶它 */
	@Test
	public void typedPasswordIsLeftOutOfTheSavedState() {
		UserGroup group = UserGroup.getInstance();
		group.setUserKeyInID("A123456789");
		group.setUserKeyInPW("1234");
		String hex = IOUtility.bytesToHex(IOUtility.readBytes("1234"));

		Bundle bundle = group.createBundle();
		for (String key : bundle.keySet()) {
			assertFalse(key, String.valueOf(bundle.get(key)).contains(hex));
		}
		assertFalse(group.createJson(new Bundle()).toString().contains(hex));
		Parcel parcel = Parcel.obtain();
		group.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		UserGroup copy = UserGroup.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals("A123456789", copy.getUserKeyInID());
		assertEquals("", copy.getUserKeyInPW());

		assertEquals("1234", group.getUserKeyInPW());
	}
}
