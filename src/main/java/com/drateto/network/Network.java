/*
 * Holds only constants shared by the networking code: numeric server codes, short server-name
 * strings, negative error results, message identifiers, telegram type tags, socket state codes and
 * configuration key names. serverNames and serverNo are parallel arrays, so index i of one matches
 * index i of the other; both hold 19 entries in the same order.
 */
package com.drateto.network;

public class Network {
	public static final int INTERNET = 0;
	public static final int TWQ = 1;
	public static final int TWP = 2;
	/**
	 * FET shares value 2 with TWP, QMA and TPQP share 4, and CHT below shares 1 with TWQ, so a
	 * code compared against these cannot tell such pairs apart.
	 */
	public static final int FET = 2;
	public static final int VIBO = 3;
	public static final int QMA = 4;
	public static final int TPQP = 4;
	public static final int TCC = 5;
	/**
	 * From OSFQ on, each code is a distinct power of two, doubling from 8 up to 131072.
	 */
	public static final int OSFQ = 8;
	public static final int OSFP = 16;
	public static final int HKQ = 32;
	public static final int HKP = 64;
	public static final int HKDQ = 128;
	public static final int HKDP = 256;
	public static final int CNQ = 512;
	public static final int CHT = 1;
	public static final int CNP = 1024;
	public static final int CNDQ = 2048;
	public static final int CNDP = 4096;
	public static final int USQ = 8192;
	public static final int USP = 16384;
	public static final int USDQ = 32768;
	public static final int USDP = 65536;
	/**
	 * RD2 and RDX share 131072, so the last two serverNo entries hold the same number although
	 * they pair with different names.
	 */
	public static final int RD2 = 131072;
	public static final int RDX = 131072;

	/**
	 * Server-name strings; OSF_QUERY and OSF_PUSH differ only by letter case, so they stay
	 * distinct only under case-sensitive comparison.
	 */
	public static final String HK_QUERY = "HKQ";
	public static final String HK_PUSH = "HKP";
	public static final String CN_QUERY = "SSQ";
	public static final String CN_PUSH = "SSP";
	public static final String HK_DELAY_QUERY = "DHKQ";
	public static final String HK_DELAY_PUSH = "DHKP";
	public static final String CN_DELAY_QUERY = "DSSQ";
	public static final String CN_DELAY_PUSH = "DSSP";
	public static final String TW_QUERY = "S";
	public static final String TW_PUSH = "P";
	public static final String OSF_QUERY = "E";
	public static final String OSF_PUSH = "e";
	public static final String TP = "p";
	public static final String US_QUERY = "USQ";
	public static final String US_PUSH = "USP";
	public static final String US_DELAY_QUERY = "DUSQ";
	public static final String US_DELAY_PUSH = "DUSP";
	public static final String RD2_SMART = "ws"; // 智能快攻
	public static final String RDX_QUERY_PUSH = "RDXQueryPush";

	public static final String CN_NO_CONNECT = "NOCN";
	public static final String HK_NO_CONNECT = "NOHK";
	public static final String US_NO_CONNECT = "NOUS";

	public static final int ZIP_FAIL = -1;// 壓縮失敗
	public static final int NOT_FIND_SOCKET = -2;// 找不到傳送點
	public static final int SOCKET_DISCONNECT = -3;// Socket已斷線
	public static final int NOT_FIND_SERVER_TYPE = -4;// 找不到ServerType
	public static final int ENCRYPTION_FAIL = -5;// 加密失敗
	public static final int NOT_AUTHORIZED = -6;// 未授權

	/**
	 * C_S_ECHO and S_C_ECHO below share 1999, so the two echo names cannot be told apart by value.
	 */
	public static final int C_S_REGDATA = 1;
	public static final int C_S_DEREGDATA = 3;
	public static final int S_C_REPREQ = 101;
	public static final int S_C_DEREGDATA = 103;
	public static final int S_C_PUSHDATA = 107;
	public static final int S_C_MSG = 9999;
	public static final int C_S_ECHO = 1999;
	public static final int C_S_LOGINEX = 2000;

	public static final int S_C_LOGINEX = 2002;
	public static final int C_S_THIRDPARTYLOGIN = 2003;
	public static final int S_C_THIRDPARTYLOGIN = 2004;
	public static final int C_S_THIRDPARTY_GET = 100000;
	public static final int C_S_THIRDPARTY_GETEX = 100100;
	public static final int S_C_THIRDPARTY_GET = 110000;
	public static final int S_C_THIRDPARTY_GETEX = 110100;
	public static final int S_C_ECHO = 1999;

	/**
	 * Reordering either array without the other breaks the name-to-code pairing; for example,
	 * index 2 pairs TP with TPQP (4).
	 */
	public static final String[] serverNames = { TW_QUERY, TW_PUSH, TP,
			OSF_QUERY, OSF_PUSH, HK_QUERY, HK_PUSH, HK_DELAY_QUERY,
			HK_DELAY_PUSH, CN_QUERY, CN_PUSH, CN_DELAY_QUERY, CN_DELAY_PUSH,
			US_QUERY, US_PUSH, US_DELAY_QUERY, US_DELAY_PUSH, RDX_QUERY_PUSH,
			RD2_SMART };

	public static final int[] serverNo = { TWQ, TWP, TPQP, OSFQ, OSFP, HKQ,
			HKP, HKDQ, HKDP, CNQ, CNP, CNDQ, CNDP, USQ, USP, USDQ, USDP, RDX,
			RD2 };

	public static final String RDX_AUTH_SERVICE = "RDX_AUTH_SERVICE";
	public static final String RDX_D2Q_SERVICE = "RDX_D2Q_SERVICE";
	public static final String RDX_PUSH_BATCH_SERVICE = "RDX_PUSH_BATCH_SERVICE";
	public static final String RDX_PUSH_MERGE_SERVICE = "RDX_PUSH_MERGE_SERVICE";

	// Nessie基礎電文
	public static final String TELEGRAM_TYPE_SYS = "SYS";// 系統
	public static final String TELEGRAM_TYPE_MIT = "MIT";// 主機
	public static final String TELEGRAM_TYPE_UTIL = "UTIL";// 共用
	public static final String TELEGRAM_TYPE_STK = "STK";// 即時
	public static final String TELEGRAM_TYPE_STK1 = "STK1";// 即時零股
	public static final String TELEGRAM_TYPE_AUTH = "AUTH";// 認證
	public static final String TELEGRAM_TYPE_JAVA = "JAVA";// JAVA
	public static final String TELEGRAM_TYPE_TDATA = "TDATA";// TDATA
	public static final String TELEGRAM_TYPE_TOOL = "TOOL";// 工具

	/**
	 * Socket state codes start at 10001, away from the small server codes and the negative error
	 * results.
	 */
	public static final int SOCKET_NOT_YET_INITIALIZED = 10001;
	public static final int SOCKET_NO_IP = 10002;
	public static final int SOCKET_CONNECT = 10003;

	public static final String IPA = "IPA";
	public static final String IPB = "IPB";
	public static final String PROXY = "Proxy";
	public final static String PUSH_SERVER = "PUSH_SERVER";
	public final static String QUERY_SERVER = "QUERY_SERVER";
	public final static String TP_SERVER = "TP_SERVER";
	public final static String RD2_SMART_SERVER = "RD2_SMART_SERVER";// 智慧快攻

	public static final int PUSH_CMD_BASE = 0;
}
