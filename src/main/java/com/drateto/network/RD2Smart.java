/*
 * Process-wide singleton that builds outgoing packets from a 25-byte big-endian header and a body
 * that may be zstd-compressed, and decodes incoming MessagePack replies. parseHandshake stores the
 * token that each later heartbeat carries, and it tracks the setting file's size and timestamp to
 * decide whether the cached JSON is stale. load() must run before compress or decompress, and
 * clear() finishes the codec it created.
 */
package com.drateto.network;

import com.drateto.util.Zstd;

import java.nio.ByteBuffer;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

public class RD2Smart {

	// 智能快攻
	public static final int GENERAL_ERROR_ACK = 1999; // for authed or not
														// authed stage. 一般錯誤
	public static final int HEARTBEAT_REQ = 1998; // Heartbeat request / 心跳請求
	public static final int HEARTBEAT_ACK = 1997; // Heartbeat response / 心跳收假

	// 一般設定
	public static final int GET_SETTING_FILE_REQ = 1003; // 取得setting檔 / get from
															// cloud.
	public static final int GET_SETTING_FILE_ACK = 1004;

	public static final int GET_ITEM_DATA_REQ = 1005; // 取得商品檔 / no use this
														// request. only by ack
														// of setting
	public static final int GET_ITEM_DATA_ACK = 1006;
	public static final int SELECTED_STRATEGY_MATCH_REQ = 1011; // 取得集體比對結果
																// / get all
																// group/strategy
																// matched data
																// which has
																// been matched
																// and sending.
	public static final int SELECTED_STRATEGY_MATCH_ACK = 1012;
	public static final int SELECTED_CUSTOMIZE_MATCH_REQ = 1023; // 取得各組相符結果
																	// merge
	public static final int SELECTED_CUSTOMIZE_MATCH_ACK = 1024;

	// 比對紀錄查詢
	public static final int NEW_SELECTED_CUSTOMIZE_MATCH_REQ = 1031; // 歷史紀錄查詢-多組合用
																		// /
																		// 依照商品、下單策略，取得單筆組合比對資料。
	public static final int STRATEGY_MATCH_REQ = 1029; // 歷史紀錄查詢-組合比對用
														// /
														// 依照商品、下單策略，取得組合比對資料(indicator/market/analysis)
	public static final int CUSTOMIZE_MATCH_REMOVED_REQ = 1017; // 歷史紀錄查詢-membership時使用
																// /
																// 火車、報價時間軸用，依照商品，取得上一次比對後結束的比對集合

	public static final int NEW_SELECTED_CUSTOMIZE_MATCH_ACK = 1032; // 歷史紀錄查詢-多組合用
																		// /
																		// 依照商品、下單策略，(回傳所有的indicator/market/analysis都有達成/無效)
	public static final int STRATEGY_MATCH_ACK = 1030; // 歷史紀錄查詢-組合比對用 /
														// 依照商品、下單策略
														// 回應各別策略(indicator/market/analysis) /
														// analytic_state
	public static final int CUSTOMIZE_MATCH_REMOVED_ACK = 1018; // 歷史紀錄查詢-membership時使用
																	// /
																	// (主推)火車、報價時間軸用，依照商品，在回應上次比對後結束的比對集合
	// 各組合失效或達成的主動推播改為直接可得結果
	public static final int GROUP_SELECTED_STRATEGY_REQ = 1019; // 取得各組相符結果
	public static final int GROUP_SELECTED_STRATEGY_ACK = 1020; // 取得各組相符結果

	// 歷史比對紀錄查詢(Ask for history MatchStrategy Group and Strategy.)
	public static final int HISTORY_NEW_SELECTED_CUSTOMIZE_MATCH_REQ = 1035; // 歷史紀錄查詢-多組合用
																				// /
																				// 依照商品、下單策略，取得歷史組合比對資料
	public static final int HISTORY_STRATEGY_MATCH_REQ = 1033; // 歷史紀錄查詢-組合比對用
																// / 依據商品清單
																// / 取得商品，在有效時間內的指標、走勢、歷史分析歷史比對結果。
	public static final int HISTORY_CUSTOMIZE_MATCH_REMOVED_REQ = 1039;

	public static final int HISTORY_NEW_SELECTED_CUSTOMIZE_MATCH_ACK = 1036;
	public static final int HISTORY_STRATEGY_MATCH_ACK = 1034;
	public static final int HISTORY_CUSTOMIZE_MATCH_REMOVED_ACK = 1040;

	public static final int HANDSHAKE_REQ = 1025; // 身份認證 / 第一次的驗證玩家身分
	public static final int HANDSHAKE_ACK = 1026; // 身份認證 / 回應授權與否

	/**
	 * Created lazily by getInstance(); the static packet builders reach the shared codec and token
	 * through it.
	 */
	private static RD2Smart instance;

	// for Setting File
	private int mFileSize;
	private String mFileJson;
	private String mFileDateTime;

	private boolean mActive;

	private Zstd mZstd;
	private boolean mLoadLib;
	/**
	 * Zero until a handshake succeeds; clearToken() or a failed handshake parse resets it to zero.
	 */
	private int mToken;

	public static synchronized RD2Smart getInstance() {
		if (instance == null)
			instance = new RD2Smart();
		return instance;
	}

	public void clear() {
		if (mZstd != null) {
			mZstd.fini();
		}
	}

	public void clearToken() {
		mToken = 0;
	}

	/**
	 * Returns null when compression throws, including when load() has not yet created mZstd.
	 */
	public byte[] compress(byte[] data) {
		byte[] compData = null;

		try {
			compData = mZstd.compress(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return compData;
	}

	public byte[] decompress(byte[] data) {
		byte[] decompData = null;
		try {
			decompData = mZstd.decompress(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decompData;
	}

	public static byte[] generateHeader(int msgLen, int msgLenC, int msgLenO,
			int msgID, int seqNo, boolean isZstd) {
		int gwSn = 0;
		int gwpId = 0;

		// ByteBuffer's default order is big-endian, so each short and int below is written high
		// byte first, unlike the little-endian ints read by the TLS socket.
		ByteBuffer buffer = ByteBuffer.allocate(25);
		buffer.put((byte) -122); // ID Flag
		buffer.put((byte) 19); // Flag Version
		buffer.put((byte) 105); // MTK Token 1
		buffer.put((byte) -126); // MTK Token 2
		// Lengths are cast to short, so only their low 16 bits are kept.
		buffer.putShort((short) msgLen);
		buffer.putShort((short) 19);
		buffer.putShort((short) msgLenC); // compressed MsgLen
		buffer.putShort((short) msgLenO); // original MsgLen
		buffer.putInt(msgID);
		buffer.put((byte) 2);
		buffer.putShort((short) seqNo);
		buffer.put((byte) 0);
		if (isZstd)
			buffer.put((byte) 1);
		else
			buffer.put((byte) 0);
		buffer.putShort((short) gwSn);
		buffer.putShort((short) gwpId);

		return buffer.array();
	}

	public static byte[] generatePacket(int messageId, byte[] data,
			int serialNo, boolean needZstd) {
		int i = 0;
		int j = 0;
		byte[] body = null;

		if (needZstd) {
			body = getInstance().compress(data);
		} else {
			body = data;
		}

		// i is the body size as sent and j the original size; the two are equal when nothing is
		// compressed.
		i = body.length;
		j = data.length;

		// k counts every byte after the first six of the 25-byte header; for example, a 100-byte
		// body gives k = 119 and a 125-byte packet, with the body copied in at offset 25.
		int k = i + 19;

		byte[] packet = new byte[6 + k];

		byte[] header = generateHeader(k, i, j, messageId, serialNo, needZstd);
		System.arraycopy(header, 0, packet, 0, header.length);
		System.arraycopy(body, 0, packet, header.length, i);

		return packet;
	}

	public static byte[] getHeartbeatCommandWrap() {
		// Heartbeats are never compressed and always use serial 0; the body carries the token from
		// the last handshake.
		return generatePacket(HEARTBEAT_REQ,
				(new RD2Smart.Heartbeat()).toMessagePack(), 0, false);
	}

	public String getSettingFileDateTime() {
		return mFileDateTime;
	}

	public String getSettingFileJson() {
		return mFileJson;
	}

	public int getSettingFileSize() {
		return mFileSize;
	}

	public TelegramData getTelegramData(DratetoPackage.RD2Header rd2Header,
			byte[] data) {
		TelegramData telegramData = null;
		byte[] unzipedData = null;

		// Any nonzero compress flag triggers decompression; if that fails, content ends up null
		// instead of the call failing.
		if (rd2Header.compress != 0)
			unzipedData = decompress(data);
		else
			unzipedData = data;

		try {
			telegramData = new TelegramData();
			telegramData.packageNo = rd2Header.serial_no;
			telegramData.ack = new TelegramData.RD2_ACK(rd2Header.message_id);
			telegramData.content = unzipedData;
		} catch (Exception e) {
			telegramData = null;
		}

		return telegramData;
	}

	public boolean isActive() {
		return mActive;
	}

	public void load() {
		// The native library is loaded at most once per instance, but each call creates and
		// initialises a new Zstd, replacing the previous one without calling fini().
		if (!mLoadLib) {
			System.loadLibrary("JNIZstd");
			mLoadLib = true;
		}

		mZstd = new Zstd();
		mZstd.init();
	}

	public TelegramData parseGeneralError(byte[] data) {
		TelegramData ret = null;
		try {
			// Expects an array whose first two elements are a short code and an int message id;
			// any unpack failure returns null.
			MessageUnpacker up = MessagePack.newDefaultUnpacker(data);
			up.unpackArrayHeader();
			short code = up.unpackShort();
			int msg_id = up.unpackInt();

			ret = new TelegramData();
			ret.ack = new TelegramData.RD2_ACK(msg_id);
			ret.ack.code = code;
		} catch (Exception e) {
			ret = null;
		}

		return ret;
	}

	public boolean parseHandshake(byte[] content) {

		boolean ret = false;
		try {
			MessageUnpacker up = MessagePack.newDefaultUnpacker(content);
			// 1026 -> [token, setting file size, setting file date time]
			up.unpackArrayHeader();
			// The token is stored before the rest is read, so a failure later in the array resets
			// it to 0 in the catch.
			mToken = up.unpackInt();

			int size = up.unpackInt();
			String dateTime = up.unpackString();

			// Cached JSON survives only if both size and date-time match the previous handshake;
			// the first handshake always clears it because mFileDateTime is still null.
			if (mFileSize != size || mFileDateTime == null
					|| mFileDateTime.compareTo(dateTime) != 0) {
				mFileJson = null;
			}

			mFileSize = size;
			mFileDateTime = dateTime;

			ret = true;
		} catch (Exception e) {
			mToken = 0;
		}

		return ret;
	}

	public boolean parseHeartbeat(byte[] content) {
		boolean ret = false;

		try {
			MessageUnpacker up = MessagePack.newDefaultUnpacker(content);
			up.unpackArrayHeader();

			String ok = up.unpackString();
			// Only an exact first-element string "0" counts as success; an unpack failure also
			// returns false.
			if (ok.compareTo("0") == 0) {
				ret = true;
			}
		} catch (Exception e) {
		}

		return ret;
	}

	public void setActive(boolean active) {
		mActive = active;
	}

	public void setSettingFileJson(String json) {
		mFileJson = json;
	}

	public int token() {
		return mToken;
	}

	public static class Handshake
	{
		public String bid;
		public String pid;

		public String device;
		public String platform;
		public String version;

		public Handshake(String bid, String pid, String platform,
				String device, String version) {
			this.bid = bid;
			this.pid = pid;
			this.platform = platform;
			this.device = device;
			this.version = version;
		}

		public byte[] toMessagePack() {
			byte[] out = null;
			try {
				MessageBufferPacker p = MessagePack.newDefaultBufferPacker();
				// The array order is bid, pid, platform, device, version, which matches the
				// constructor's parameter order, not the order the fields are declared in.
				p.packArrayHeader(5);
				p.packString(bid);
				p.packString(pid);
				p.packString(platform);
				p.packString(device);
				p.packString(version);

				out = p.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				out = null;
			}

			return out;
		}
	}

	public static class Heartbeat {
		public String code;

		public Heartbeat(){
			this.code = "0";
		}

		public byte[] toMessagePack() {
			byte[] out = null;
			try {
				MessageBufferPacker p = MessagePack.newDefaultBufferPacker();
				// Two elements: the singleton's current token, then code, which the constructor
				// sets to "0".
				p.packArrayHeader(2);
				p.packInt(RD2Smart.getInstance().token());
				p.packString(code);

				out = p.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				out = null;
			}

			return out;
		}
	}
}
