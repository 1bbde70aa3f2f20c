/*
 * Routes stock codes to named network servers and builds the command objects this program sends to
 * them through the NetworkManager singleton. The three server-name resolvers map a code suffix, a
 * numeric market type or a MarketName to a server name. The name they pick depends on whether the
 * call is for push/quote (true) or for orders (false), on the CommonInfo CNType/HKType/USType
 * settings, and on whether NetworkManager currently has that socket. getMarketStocks buckets codes
 * by market, and getMarketStocks2 merges those buckets by resolved server. The remaining methods
 * each fill one Command (server name, server type, telegram text, command code, callback) and
 * return the int result of NetworkManager.write.
 */
package com.drateto.telegram.publish;

import com.drateto.network.Command;
import com.drateto.network.ICallback;
import com.drateto.network.DratetoPackage;
import com.drateto.network.Network;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds no per-instance state, so the shared instance from getInstance can be called from
 * anywhere; each call reads the global CommonInfo settings and socket table at call time.
 */
public class PublishTelegram {

	/**
	 * Lazily created by getInstance; stays null until the first call.
	 */
	private static PublishTelegram instance;
	
	/**
	 * Pass as bathOrMerge to publishQueryPushTelegram: true selects RDX_PUSH_BATCH_SERVICE.
	 */
	public static final boolean BATCH_PUSH = true;
	/**
	 * The default used by the two-argument publishQueryPushTelegram, selecting
	 * RDX_PUSH_MERGE_SERVICE.
	 */
	public static final boolean MERGE_PUSH = false;

	/**
	 * 每個類別 群組代號、群組字串，依 01 > 07 > 09(港+上海H股) > 11(美股) > 10(IF) 排序
	 * 
	 * @param stockCodes
	 * @return
	 */
	public String[][] getMarketStocks(String[] stockCodes) {

		// 01 台股,07 上海,08 深圳
		// 09 港股(含上海H股) 10 指數期(國內) 11 美股
		String[][] type = new String[][] { { "01", "", "NO" }, { "07", "",
			"NO" }, { "09", "", "NO" }, { "11", "", "NO" }, { "10", "", "NO" } };

		// Each row is {market code, comma-terminated code list, "NO"}; the third column is never
		// changed here, and a market with no codes keeps an empty list. Null entries are skipped.
		// Codes without a dot, or whose suffix is not recognised, go to the first row. For
		// example, {"A", "B.SH", "C.US"} gives rows with "A,", "B.SH," and "C.US,".
		for (int i = 0; i < stockCodes.length; i++) {
			if (stockCodes[i] != null) {
				// Suffixes are matched with indexOf anywhere in the code, so the first matching
				// branch wins; a code containing both ".HK" and ".US" lands in the HK row.
				if (stockCodes[i].indexOf(".") > -1) {
					if(stockCodes[i].indexOf(".SH") > -1
							|| stockCodes[i].indexOf(".SZ") > -1) {
						// SH or SZ
						type[1][1] += stockCodes[i] + ",";
					} else if(stockCodes[i].indexOf(".HK") > -1) {
						// HK
						type[2][1] += stockCodes[i] + ",";
					} else if(stockCodes[i].indexOf(".US") > -1) {
						// US
						type[3][1] += stockCodes[i] + ",";
					} else if(stockCodes[i].indexOf(".IF") > -1
							|| stockCodes[i].indexOf(".IO") > -1) {
						// IF
						type[4][1] += stockCodes[i] + ",";
					} else {
						// TW
						type[0][1] += stockCodes[i] + ",";
					}
				} else {
					// TW
					type[0][1] += stockCodes[i] + ",";
				}
			}
		}

		return type;
	}

	/**
	 * Regroups getMarketStocks' buckets by the server each market resolves to, dropping empty
	 * buckets, so one request per server can be built.
	 */
	public String[][] getMarketStocks2(String[] stockCodes, boolean isPushOrQuote) {
		String[][] result = null;

		String[][] marketStocks = getMarketStocks(stockCodes);

		HashMap<String, String[]> mapStocks = new HashMap<String, String[]>();

		// When two markets resolve to the same server, the later bucket's list is appended to the
		// first one's row, which keeps the first market code. For example, if both the HK and US
		// push lookups fall back to "S", the HK row ends up holding the HK codes followed by the
		// US codes.
		for (int indexMarket = 0; indexMarket < marketStocks.length; indexMarket++) {
			if(marketStocks[indexMarket][1].length() > 0) {
				String serverName = getServerNameFromMarketType(marketStocks[indexMarket][0], isPushOrQuote);
				if(mapStocks.containsKey(serverName)) {
					String[] tmp = mapStocks.get(serverName);
					// The row mutated here is the array just created by getMarketStocks, so no
					// caller-visible state is altered.
					tmp[1] += marketStocks[indexMarket][1];
				} else {
					mapStocks.put(serverName, marketStocks[indexMarket]);
				}
			}
		}

		int indexResult = 0;
		// The rows come out in HashMap iteration order, which is unspecified, so the result is not
		// in getMarketStocks' 01, 07, 09, 11, 10 order.
		result = new String[mapStocks.size()][];
		Iterator<Map.Entry<String, String[]>> mapStocksIterator = mapStocks.entrySet().iterator();
		while (mapStocksIterator.hasNext()) {
			Map.Entry<String, String[]> entry = mapStocksIterator.next();
			result[indexResult] = entry.getValue();
			indexResult++;
		}

		return result;
	}

	/** 依市場類別、推播或下單取得對應的 SERVER_NAME
	 *
	 * @param stockkey
	 * @param isPushOrQuote
	 * @return
	 */
	public String getServerName(String stockkey, boolean isPushOrQuote) {
		String result = "";

		// The fallback for codes without a dot or with an unrecognised suffix: "S" for push/quote
		// and "P" for orders.
		String defaultSocket = "S";
		if(isPushOrQuote == true) {
			defaultSocket = "S";
		} else {
			defaultSocket = "P";
		}

		if (stockkey.indexOf(".") > -1) {
			if(stockkey.indexOf(".SH") > -1
					|| stockkey.indexOf(".SZ") > -1) {
				// SH / SZ
				if(isPushOrQuote == true) {
					String serverToCheck = "SSQ";
					if (CommonInfo.CNType.equals("1"))
						serverToCheck = "SSQ";
					else if (CommonInfo.CNType.equals("2"))
						serverToCheck = "DSSQ";
					else
						serverToCheck = "NOCN";

					// Only a real server name falls back to "S"; the NO* marker passes through so
					// callers can tell that the market has no server configured.
					if(NetworkManager.getInstance().hasSocket(serverToCheck) == false &&
							serverToCheck.equals("NOCN") == false) {
						serverToCheck = "S";
					}

					result = serverToCheck;
				} else {
					if (CommonInfo.CNType.equals("1"))
						result = "SSP";
					else if (CommonInfo.CNType.equals("2"))
						result = "DSSP";
				}
			} else if(stockkey.indexOf(".HK") > -1) {
				// HK
				if(isPushOrQuote == true) {
					String serverToCheck = "HKQ";
					if (CommonInfo.HKType.equals("1"))
						serverToCheck = "HKQ";
					else if (CommonInfo.HKType.equals("2"))
						serverToCheck = "DHKQ";
					else
						serverToCheck = "NOHK";

					if(NetworkManager.getInstance().hasSocket(serverToCheck) == false &&
							serverToCheck.equals("NOHK") == false) {
						serverToCheck = "S";
					}

					result = serverToCheck;
				} else {
					if (CommonInfo.HKType.equals("1"))
						result = "HKP";
					else if (CommonInfo.HKType.equals("2"))
						result = "DHKP";
				}
			} else if(stockkey.indexOf(".US") > -1) {
				// US
				if(isPushOrQuote == true) {
					String serverToCheck = "USQ";
					if (CommonInfo.USType.equals("1"))
						serverToCheck = "USQ";
					else if (CommonInfo.USType.equals("2"))
						serverToCheck = "DUSQ";
					else
						serverToCheck = "NOUS";

					if(NetworkManager.getInstance().hasSocket(serverToCheck) == false &&
							serverToCheck.equals("NOUS") == false) {
						serverToCheck = "S";
					}

					result = serverToCheck;
				} else {
					if (CommonInfo.USType.equals("1"))
						result = "USP";
					else if (CommonInfo.USType.equals("2"))
						result = "DUSP";
				}
			} else if(stockkey.indexOf(".IF") > -1
					|| stockkey.indexOf(".IO") > -1) {
				// IF
				if(isPushOrQuote == true) {
					// Futures codes (.IF/.IO) use "E" when that socket exists, and otherwise "S";
					// order requests always use "e".
					result = "E";
					if(NetworkManager.getInstance().hasSocket(result) == false) {
						result = "S";
					}
				} else {
					result = "e";
				}
			} else {
				result = defaultSocket;
			}

		} else {
			result = defaultSocket;
		}
		
		return result;
	}

	/**依市場類別(從股票商品代碼獲取)及是否為推播或報價，來獲取Server Name
	 * ex.isPushOrQuote = true 代表獲取報價SocketManager的Server Name
	 * @param marketType
	 * @param isPushOrQuote
	 * @return
	 */
	public String getServerNameFromMarketType(String marketType, boolean isPushOrQuote) {
		String result = "";

		String defaultSocket = "S";
		if(isPushOrQuote == true) {
			defaultSocket = "S";
		} else {
			defaultSocket = "P";
		}

		// A null marketType throws inside the try and is caught, so it resolves to the default
		// socket instead of propagating.
		try {
			// 01 台股,07 上海,08 深圳
			// 09 港股(含上海H股) 10 指數期(國內) 11 美股
			marketType = marketType.replaceFirst("STK", "");
			if(marketType.length() > 2) {
				marketType = marketType.substring(0, 2);
			}

			if (marketType.equalsIgnoreCase("07") || marketType.equalsIgnoreCase("08")
					|| marketType.equalsIgnoreCase("46") || marketType.equalsIgnoreCase("47")
					|| marketType.equalsIgnoreCase("48")) {
				// SH / SZ
				if(isPushOrQuote == true) {
					String serverToCheck = "SSQ";
					if (CommonInfo.CNType.equals("1"))
						serverToCheck = "SSQ";
					else if (CommonInfo.CNType.equals("2"))
						serverToCheck = "DSSQ";
					else
						serverToCheck = "NOCN";

					// Result is assigned before hasSocket runs, so if that check throws, the catch
					// block keeps the chosen server instead of replacing it with the default.
					result = serverToCheck;
					if(NetworkManager.getInstance().hasSocket(serverToCheck) == false &&
							serverToCheck.equals("NOCN") == false) {
						result = "S";
					}
				} else {
					if (CommonInfo.CNType.equals("1"))
						result = "SSP";
					else if (CommonInfo.CNType.equals("2"))
						result = "DSSP";
				}
			} else if (marketType.equalsIgnoreCase("09") || marketType.equalsIgnoreCase("49")) {
				// HK
				if(isPushOrQuote == true) {
					String serverToCheck = "HKQ";
					if (CommonInfo.HKType.equals("1"))
						serverToCheck = "HKQ";
					else if (CommonInfo.HKType.equals("2"))
						serverToCheck = "DHKQ";
					else
						serverToCheck = "NOHK";

					result = serverToCheck;
					if(NetworkManager.getInstance().hasSocket(serverToCheck) == false &&
							serverToCheck.equals("NOHK") == false) {
						result = "S";
					}
				} else {
					if (CommonInfo.HKType.equals("1"))
						result = "HKP";
					else if (CommonInfo.HKType.equals("2"))
						result = "DHKP";
				}
			} else if (marketType.equalsIgnoreCase("11") || marketType.equalsIgnoreCase("12")
					|| marketType.equalsIgnoreCase("13") || marketType.equalsIgnoreCase("50")) {
				// US
				if(isPushOrQuote == true) {
					String serverToCheck = "USQ";
					if (CommonInfo.USType.equals("1"))
						serverToCheck = "USQ";
					else if (CommonInfo.USType.equals("2"))
						serverToCheck = "DUSQ";
					else
						serverToCheck = "NOUS";

					result = serverToCheck;
					if(NetworkManager.getInstance().hasSocket(serverToCheck) == false &&
							serverToCheck.equals("NOUS") == false) {
						result = "S";
					}
				} else {
					if (CommonInfo.USType.equals("1"))
						result = "USP";
					else if (CommonInfo.USType.equals("2"))
						result = "DUSP";
				}
			} else if (marketType.equalsIgnoreCase("10")) {
				// IF
				if(isPushOrQuote == true) {
					result = "E";
					if(NetworkManager.getInstance().hasSocket(result) == false) {
						result = "S";
					}
				} else {
					result = "e";
				}
			} else {
				result = defaultSocket;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 若僅在檢查 socket 時失敗，保留已選定的 server
			if (result.equals("")) {
				result = defaultSocket;
			}
		}

		return result;
	}

	/**
	 * 市場類別
	 */
	public enum MarketName {
		TW, HK, CN, OSF, US, SUBBROKERAGE
	}

	/**依市場類別及是否為推播或報價，來獲取Server Name
	 * ex.isPushOrQuote = true 代表獲取報價SocketManager的Server Name
	 * @param marketName
	 * @param isPushOrQuote
	 * @return
	 */
	public String getServerNameFromMarketTypeV2(MarketName marketName, boolean isPushOrQuote) {
		String result = "";

		String defaultSocket = "S";
		if(isPushOrQuote == true) {
			defaultSocket = "S";
		} else {
			defaultSocket = "P";
		}

		// A null market gives the same value as defaultSocket.
		if(marketName == null) {
			if(isPushOrQuote == true) {
				result = "S";
			} else {
				result = "P";
			}
		} else if(marketName == MarketName.HK) {
			if(isPushOrQuote == true) {
				String serverToCheck = "HKQ";
				if (CommonInfo.HKType.equals("1"))
					serverToCheck = "HKQ";
				else if (CommonInfo.HKType.equals("2"))
					serverToCheck = "DHKQ";
				else
					serverToCheck = "S";

				if(NetworkManager.getInstance().hasSocket(serverToCheck) == false) {
					result = "S";
				} else {
					result = serverToCheck;
				}
			} else {
				if (CommonInfo.HKType.equals("1"))
					result = "HKP";
				else if (CommonInfo.HKType.equals("2"))
					result = "DHKP";
			}
		} else if(marketName == MarketName.CN) {
			if(isPushOrQuote == true) {
				String serverToCheck = "SSQ";
				if (CommonInfo.CNType.equals("1"))
					serverToCheck = "SSQ";
				else if (CommonInfo.CNType.equals("2"))
					serverToCheck = "DSSQ";
				else
					serverToCheck = "S";

				if(NetworkManager.getInstance().hasSocket(serverToCheck) == false) {
					result = "S";
				} else {
					result = serverToCheck;
				}
			} else {
				if (CommonInfo.CNType.equals("1"))
					result = "SSP";
				else if (CommonInfo.CNType.equals("2"))
					result = "DSSP";
			}
		} else if(marketName == MarketName.US) {
			if(isPushOrQuote == true) {
				String serverToCheck = "USQ";
				if (CommonInfo.USType.equals("1"))
					serverToCheck = "USQ";
				else if (CommonInfo.USType.equals("2"))
					serverToCheck = "DUSQ";
				else
					serverToCheck = "S";

				if(NetworkManager.getInstance().hasSocket(serverToCheck) == false) {
					result = "S";
				} else {
					result = serverToCheck;
				}
			} else {
				if (CommonInfo.USType.equals("1"))
					result = "USP";
				else if (CommonInfo.USType.equals("2"))
					result = "DUSP";
			}
		} else if(marketName == MarketName.OSF) {
			// OSF
			if(isPushOrQuote == true) {
				// OSF returns "E" or "e" without any socket check, unlike the IF handling in the
				// other resolvers.
				result = "E";
			} else {
				result = "e";
			}
		} else {
			// TW and SUBBROKERAGE land here and get the default socket.
			result = defaultSocket;
		}

		return result;
	}

	/**
	 * Synchronized, so concurrent first calls cannot create two shared instances.
	 */
	public static synchronized PublishTelegram getInstance() {
        if (instance == null) {
			instance = new PublishTelegram();
        }
        return instance;
	}
	
	/**
	 * A null code list makes the two-argument overload send a $CLEAR$ request instead of a
	 * deregistration.
	 */
	public int deregister(String serverName) {
		return deregister(serverName, null);
	}
	
	/**
	 * 逐次取消註冊
	 *
	 * @param serverName
	 * @param codes
	 * @return
	 */
	public int deregister(String serverName, String codes) {
		// A null codes value and an empty one behave differently. Null sends "$CLEAR$" with
		// C_S_REGDATA. An empty string sends an empty telegram with C_S_DEREGDATA.
		Command command = new Command();
		command.serverName = serverName;
		command.serverType = "PUSH_SERVER";

		StringBuilder sb = new StringBuilder();

		String[] telegrams = null;
		if (codes != null && codes.equals("") == false) {
			telegrams = codes.split(",");
		}

		if (codes == null) {
			command.telegram = "$CLEAR$";
			command.command = Network.C_S_REGDATA;

		} else {
			if (telegrams != null) {
				// Each code is followed by CRLF, so "A,B" becomes "A\r\nB\r\n".
				for (String telegram : telegrams) {
					if (telegram != null) {
						sb.append(telegram);
						sb.append("\r\n");
					}
				}
			}

			command.telegram = sb.toString();
			command.command = Network.C_S_DEREGDATA;
		}

		command.telegramType = "STKEX";

		return NetworkManager.getInstance().write(command);
	}
	
	/**
	 * 發送http1.x request
	 * 
	 * @param path
	 * @param callback
	 * @return
	 */
	public int publishD2QTelegram(String path, ICallback callback) {
		return publishD2QTelegram(path, "GET", callback);
	}
	
	/**
	 * 發送http1.x request
	 * 
	 * @param path
	 * @param requestType GET || POST
	 * @param callback
	 * @return
	 */
	public int publishD2QTelegram(String path, String requestType, ICallback callback) {
		int result = 0;

		Command command = new Command();
		command.serverName = "RDXQueryPush";
		command.serverType = "RDX_D2Q_SERVICE";

		// The comparison is case-sensitive, so only "POST" builds a body; null, "post" and any
		// other value send a GET.
		if (requestType != null && requestType.equals("POST")) {
			// For POST, the path must contain "?": the text before it becomes the request path,
			// and the text after it becomes the body. Without a "?", pathAry[1] throws
			// ArrayIndexOutOfBoundsException, and any text after a second "?" is dropped. For
			// example, "a/b?x=1" becomes "POST /a/b HTTP/1.1", a Content-Length header, a blank
			// line, and then "x=1".
			String[] pathAry = path.split("\\?");
			command.telegram = "POST /" + pathAry[0] + " HTTP/1.1"
					+ "\r\n" + "Content-Length:" + CommonUtility.readBytes(pathAry[1]).length
					+ "\r\n\r\n" + pathAry[1];
		} else {
			command.telegram = "GET /" + path + " HTTP/1.1"
					+ "\r\n\r\n";
		}

		command.callback = callback;

		result = NetworkManager.getInstance().write(command);

		return result;
	}
	
	/**
	 * 發送http1.1 post request
	 * 
	 * @param path
	 * @param data
	 * @param callback
	 * @return
	 */
	public int postD2QTelegram(String path, String data, ICallback callback) {
		int result = 0;

		Command command = new Command();
		command.serverName = "RDXQueryPush";
		command.serverType = "RDX_D2Q_SERVICE";
		// Content-Length is the length of the array CommonUtility.readBytes returns for data, not
		// data's char count; the header has no space after the colon.
		command.telegram = "POST /" + path + " HTTP/1.1"
				+ "\r\n" + "Content-Length:" + CommonUtility.readBytes(data).length
				+ "\r\n\r\n" + data;
		command.callback = callback;

		result = NetworkManager.getInstance().write(command);

		return result;
	}

	/**
	 * 送出 ws request
	 * 
	 * @param req
	 * @param callback
	 * @return
	 */
	public int publishSmartTelegram(Command.RD2_REQ req, ICallback callback) {
		int result = 0;

		Command command = new Command();
		command.serverName = "ws";
		command.serverType = "RD2_SMART_SERVER";
		command.req = req;
		command.callback = callback;

		result = NetworkManager.getInstance().write(command);

		return result;
	}	
	
	/**
	 * 發送 message push 查詢
	 *
	 * @param telegram
	 * @param callback
	 * @return
	 */
	public int publishQueryPushTelegram(String telegram, ICallback callback) {
		return publishQueryPushTelegram(telegram, false, callback);
	}
	
	/**
	 * 發送 message push 查詢
	 *
	 * @param telegram
	 * @param bathOrMerge  BATCH_PUSH / MERGE_PUSH
	 * @param callback
	 * @return
	 */
	public int publishQueryPushTelegram(String telegram, boolean bathOrMerge, ICallback callback) {
		int result = 0;

		Command command = new Command();
		command.serverName = "RDXQueryPush";
		// True (BATCH_PUSH) selects the batch service, and false (MERGE_PUSH) selects the merge
		// service.
		command.serverType = bathOrMerge ? "RDX_PUSH_BATCH_SERVICE" : "RDX_PUSH_MERGE_SERVICE";
		command.telegram = telegram;
		command.callback = callback;

		result = NetworkManager.getInstance().write(command);

		return result;
	}
	
	/**
	 * 發送訊息推播註冊電文
	 *
	 * @param telegram
	 * @return
	 */
	public int publishRegMessageTelegram(String telegram) {
		// A null telegram returns 0 without writing anything.
		if (telegram != null) {
			Command command = new Command();
			command.serverName = "P";
			command.serverType = "PUSH_SERVER";
			command.telegram = telegram;
			command.telegramType = "MSG";
			command.command = Network.C_S_REGDATA;

			return NetworkManager.getInstance().write(command);
		} else {
			return 0;
		}
	}

	/**
	 * 發送報價或下單電文
	 * 
	 * @param serverName
	 * @param telegram
	 * @param telegramType
	 * @param callback
	 * @param priority
	 * @return
	 */
	public int publishQueryTelegram(String serverName, String telegram,
			String telegramType, ICallback callback,
			int priority) {
		int result = 0;
		
		// A missing socket falls back to "S"; the existence of "S" itself is not checked here.
		if (NetworkManager.getInstance().hasSocket(serverName) == false) {
			serverName = "S";
		}

		Command command = new Command();
		command.serverName = serverName;
		command.serverType = "QUERY_SERVER";
		command.priority = priority;
		command.telegram = telegram;
		command.telegramType = telegramType;
		command.command = Network.C_S_THIRDPARTY_GET;
		command.callback = callback;

		result = NetworkManager.getInstance().write(command);

		return result;
	}
	
	/**
	 * 發送報價或下單電文
	 * 
	 * @param serverName
	 * @param telegram
	 * @param callback
	 * @return
	 */
	public int send(String serverName, String telegram, ICallback callback) {
		// Defaults to the QUERY_SERVER type and the "STK" telegram type, with no byte payload.
		return send(serverName, "QUERY_SERVER", "STK", telegram, callback);
	}

	/**
	 * 發送報價或下單電文
	 * 
	 * @param serverName
	 * @param serverType
	 * @param telegramType
	 * @param telegram
	 * @param callback
	 * @return
	 */
	public int send(String serverName, String serverType,
			String telegramType, String telegram,  ICallback callback) {
		return send(serverName, serverType, telegramType, telegram, null, callback);
	}

	/**
	 * 發送報價或下單電文
	 * 
	 * @param serverName
	 * @param serverType
	 * @param telegramType
	 * @param telegram
	 * @param byteCommand
	 * @param callback
	 * @return
	 */
	public int send(String serverName, String serverType,
			String telegramType, String telegram, byte[] byteCommand, ICallback callback) {
		NetworkManager networkManager = NetworkManager.getInstance();
		
		// Only the exact lowercase name "p" fails with -1 when its socket is missing; every other
		// missing server is redirected to "S".
		if (networkManager.hasSocket(serverName) == false) {
			if (serverName.equals("p")) {
				return -1;
			}

			serverName = "S";
		}

		Command command = new Command();
		command.serverName = serverName;
		command.serverType = serverType;
		// Every send is queued with FRONT_RUN priority, unlike publishQueryTelegram, which takes
		// the caller's priority.
		command.priority = Command.FRONT_RUN;
		command.telegram = telegram;
		command.telegramType = telegramType;
		command.command = Network.C_S_THIRDPARTY_GET;
		command.byteCommand = byteCommand;
		command.callback = callback;
		// The check code is derived from the text telegram even when byteCommand is supplied.
		command.checkCode = DratetoPackage.getCheckCode(telegram);

		return networkManager.write(command);
	}
	
	/**
	 * 逐次註冊
	 * 
	 * @param serverName
	 * @param telegram 以逗號分隔的代碼
	 * @return
	 */
	public int register(String serverName, String telegram) {
		// An empty or null list returns 0 with nothing written; otherwise the comma-split codes
		// are registered with needClear true.
		if (telegram != null && telegram.equals("") == false) {
			return register(serverName, telegram.split(","));
		} else {
			return 0;
		}
	}
	
	/**
	 * 逐次註冊
	 * 
	 * @param serverName
	 * @param codes
	 * @return
	 */
	public int register(String serverName, String[] codes) {
		if (codes != null) {
			// Registrations through this overload always clear existing registrations first.
			return register(serverName, codes, true, null);
		} else {
			return 0;
		}
	}

	/**
	 * 逐次註冊
	 * 
	 * @param serverName
	 * @param codes 以逗號分隔的代碼
	 * @param needClear
	 * @param subBrokerageId
	 * @return
	 */
	public int register(String serverName, String codes, boolean needClear, String subBrokerageId) {
		if (codes != null && codes.equals("") == false) {
			return register(serverName, codes.split(","), needClear, subBrokerageId);
		} else {
			return 0;
		}
	}	
	
	/**
	 * 逐次註冊
	 * 
	 * @param serverName
	 * @param codes
	 * @param needClear
	 * @param subBrokerageId
	 * @return
	 */
	public int register(String serverName, String[] codes, boolean needClear, String subBrokerageId) {
		// The telegram layout depends on NetworkManager's isPeterPush flag. For codes {"A","B"}
		// with needClear set, the isPeterPush form is "$CLEAR$\r\nA\r\nB\r\n", and the other form
		// is "c=remove_all,r=A,B,t=999".
		if (codes != null) {
			Command command = new Command();
			command.serverName = serverName;
			command.serverType = "PUSH_SERVER";
			command.telegramType = "STKEX";
			command.command = Network.C_S_REGDATA;

			StringBuilder sb = new StringBuilder();

			if (NetworkManager.getInstance().isPeterPush) {
				// The clear marker and subBrokerageId are alternatives: the ID line is written
				// only when needClear is false and the ID is non-empty.
				if (needClear) { // 先清除既有註冊
					sb.append("$CLEAR$");
					sb.append("\r\n");
				} else if (subBrokerageId != null && subBrokerageId.equals("") == false) {
					sb.append(subBrokerageId);
					sb.append("\r\n");
				}

				for (String code : codes) {
					if (code != null) {
						sb.append(code);
						sb.append("\r\n");
					}
				}
			} else {
				// This form always starts with remove_all and ignores both needClear and
				// subBrokerageId; each code keeps its trailing comma before "t=999".
				sb.append("c=remove_all");
				sb.append(",");
				sb.append("r=");
				for (String code : codes) {
					if (code != null) {
						sb.append(code);
						sb.append(",");
					}
				}
				sb.append("t=999");
			}

			command.telegram = sb.toString();

			return NetworkManager.getInstance().write(command);
		} else {
			return 0;
		}
	}

	/**
	 * 發送報價或下單電文註冊子券商ID
	 *
	 * @param serverName
	 * @param telegram
	 * @param subBrokerageId
	 * @return
	 */
	public int registerSubBrokerage(String serverName, String telegram, String subBrokerageId) {
		if (telegram != null) {
			Command command = new Command();
			command.serverName = serverName;
			command.serverType = "PUSH_SERVER";
			command.telegram = telegram;
			// String concatenation turns a null subBrokerageId into the type "@null".
			command.telegramType = "@" + subBrokerageId;
			command.command = Network.C_S_REGDATA;

			return NetworkManager.getInstance().write(command);
		} else {
			return 0;
		}
	}
}
