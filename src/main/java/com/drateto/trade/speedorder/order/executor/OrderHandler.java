package com.drateto.trade.speedorder.order.executor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawData;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.WT0002.Contract.TYPE;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderHandler extends Handler {
	private Activity activity;
	private ICallback mCallback;
	private int mAccountType;
	public final static int	ORDER 	= 1;


	public OrderHandler(Activity activity, int type, Looper looper, ICallback callback) {
		super(looper);
		this.activity = activity;
		mCallback = callback;
		mAccountType = type;

	}

	private void doOrder(OrderHandlerParams params) {
		OrderExecutor executor = null;
		if (params.marketType == SpeedOrderMarket.STOCK) {
			executor = createStockOrderExecutor(activity, params, mCallback);
		} else if (params.marketType == SpeedOrderMarket.TW_FUTURES
				|| params.marketType == SpeedOrderMarket.TW_OPTIONS) {
			executor = createFOOrderExecutor(activity, params, mCallback);
		} else if (params.marketType == SpeedOrderMarket.OVERSEAS_FUTURES) {
			executor = createOSFOrderExecutor(activity, params, mCallback);
		}
		executor.execute();
	}

	private void doDelete(UserInfo userInfo, String orderNo, TYPE type, OrderHandlerParams params) {
		UserDetailInfo udi = userInfo.getCurrentAccount(mAccountType);
		SpeedOrderMarket market = params.marketType;
		TradeInfo tradeInfo = createDeleteTradeInfo(userInfo, orderNo, market, type, params);
		if (tradeInfo != null) {
			String telegram = "";
			long margin = NetworkManager.getInstance().getDataTimeMargin();
			String bid = udi.getBID();
			String ac = udi.getAC();
			String id = userInfo.getID();
			if (market == SpeedOrderMarket.TW_FUTURES || market == SpeedOrderMarket.TW_OPTIONS) {
				telegram = TPTelegram.getWTMSG(id, bid, ac, "Y",
						TPJsonMyDataTelegram.F2001(bid, ac, params.deleteParam, margin, userInfo, tradeInfo));
			} else if (market == SpeedOrderMarket.STOCK) {
				telegram = TPTelegram.getWTMSG(id, bid, ac, "Y",
						TPJsonMyDataTelegram.S2001(bid, ac, params.deleteParam, margin, userInfo, tradeInfo));
			} else if (market == SpeedOrderMarket.OVERSEAS_FUTURES) {
				telegram = TPTelegram.getWTMSG(id, bid, ac, "Y",
						TPJsonMyDataTelegram.E2001(bid, ac, params.deleteParam, margin, userInfo, tradeInfo));
			} else {
				telegram = TPTelegram.getWTMSG(id, bid, ac, "Y", "");
			}
			PublishTelegram ptt = PublishTelegram.getInstance();
			String tpProdID = ACCInfo.getInstance().getTPProdID();
			ptt.send("p", "TP_SERVER", tpProdID, telegram, mCallback);
		} else {
			String type_str = type == TYPE.ASK ? "委賣" : "委買";
			ToastUtility.showNormalToast(activity, type_str + "刪單委託失敗!", Toast.LENGTH_SHORT).show();
			if (mCallback != null) {
				TelegramData result = new TelegramData();
				result.peterCode = -9999;
				result.gatewayCode = 0;

				if (market == SpeedOrderMarket.TW_FUTURES || market == SpeedOrderMarket.TW_OPTIONS) {
					result.telegramID = "F2001";
				} else if (market == SpeedOrderMarket.STOCK) {
					result.telegramID = "S2001";
				} else if (market == SpeedOrderMarket.OVERSEAS_FUTURES) {
					result.telegramID = "E2001";
				}
				result.message = "刪單失敗，建立TradeInfo失敗‧";
				mCallback.callback(result);
			}
		}

	}

	private TradeInfo createDeleteTradeInfo(UserInfo userInfo, String orderNo, SpeedOrderMarket market, TYPE type,
			OrderHandlerParams params) {
		TradeInfo tradeInfo = null;
		String tpProdID = ACCInfo.getInstance().getTPProdID();
		UserDetailInfo udi = userInfo.getCurrentAccount(mAccountType);
		tradeInfo = new TradeInfo();
		tradeInfo.setAC(udi.getAC());
		tradeInfo.setBID(udi.getBID());
		tradeInfo.setID(udi.getID());
		tradeInfo.setORDERNO(orderNo);
		tradeInfo.setBS(type == TYPE.BID ? "B" : "S");
		tradeInfo.setStockID(params.item.code);
		tradeInfo.setMT(params.item.marketType);
		tradeInfo.setONO(params.netnos);
		byte[] oldTPPWD = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userInfo.getID()));
		if (oldTPPWD != null) {
			tradeInfo.setTPpwd(IOUtility.readString(oldTPPWD));
		}
		if (TPParameters.getInstance().isCERT64()) {
			tradeInfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));
		}
		// 下單加入憑證相關資訊
		tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdID, userInfo.getID()));// Certificate
																									// SN
		tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdID, userInfo.getID()));// 證書Common
																							// Name
		tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, tpProdID, userInfo.getID()));// Certificate
																									// SN
		tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdID, userInfo.getID()));
		FS_DB_Utility.setOldGCCAbyID(activity, tpProdID, userInfo.getID());
		prepareTradeInfo(tradeInfo);

		RawDataHelper rdh = RawDataHelper.getInstance();
		// 需要驗證RawData
		String ID = "";
		if (market == SpeedOrderMarket.STOCK) {
			ID = "#RAWSD";
		} else if (market == SpeedOrderMarket.OVERSEAS_FUTURES) {
			ID = "#RAWED";
		} else {
			ID = "#RAWFD";
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		tradeInfo.signCATime = sdf.format(new Date());
		if (rdh.hasRawData(ID)) {
			String rawData = "";
			try {
				RawData rd = rdh.findRawData(ID);
				rawData = rd.format(activity, tradeInfo, userInfo, tpProdID, CommonInfo.getProdId(),
						CommonInfo.getSN(), CommonInfo.getUserAgent(), PhoneInfo.imei, CommonUtility.getMargin());
			} catch (Exception e) {
				ToastUtility.showNormalToast(activity, e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return null;
			}
			tradeInfo.setRawData(rawData);
			if (udi.isNeedCA()) {
				if (!TradeUtility.checkAndRequestCA(activity, userInfo, TPLibAdapter.getInstance())) {
					ToastUtility.showNormalToast(activity,
							ACCInfo.getInstance().getMessage("SNP_CASIGN_MSG"),
							Toast.LENGTH_LONG).show();
					return null;
				}
				if (TPParameters.getInstance().getCAZERO() != 0) {
					rawData += '\u0000';
				}
				rawData = TradeHelper.setupRawDataFromString(tradeInfo, rawData);
				try {
					// 證券加入以下實作內容
					tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdID, userInfo.getID(), rawData,
							TPParameters.getInstance().getP7() == 1));
					Logger.debug("F1=pid==" + tpProdID + "\nuid==" + userInfo.getID() + "\ndata==" + rawData + "\nsign==" + tradeInfo.getSignCA(),null);
				} catch (Exception e) {
					ToastUtility.showNormalToast(activity,
							ACCInfo.getInstance().getMessage("SNP_CASIGN_MSG"),
							Toast.LENGTH_LONG).show();
					return null;
				}
			}
		} else {
			tradeInfo = setupCustomRawData(userInfo, tradeInfo, market, params);
		}
		return tradeInfo;
	}

	protected OrderExecutor createStockOrderExecutor(Context context, OrderHandlerParams params, ICallback callback) {
		return new StockOrderExecutor(context, params, callback);
	}

	protected OrderExecutor createFOOrderExecutor(Context context, OrderHandlerParams params, ICallback callback) {
		return new FOOrderExecutor(context, params, callback);
	}

	protected OrderExecutor createOSFOrderExecutor(Context context, OrderHandlerParams params, ICallback callback) {
		return new OSFOrderExecutor(context, params, callback);
	}

	protected RawDataObj createStockRawDataObj(UserInfo userInfo, TradeInfo tradeInfo, OrderHandlerParams params) {
		RawDataObj obj = new RawDataObj();
		UserDetailInfo udi = userInfo.getSelectSCUserDetailInfo();
		obj.setAccount_type(udi.getTYPE());
		obj.setAccount_BID(udi.getBID());
		obj.setAccount_AC(udi.getAC());
		obj.setAccount_ID(udi.getID());
		obj.setAccount_ip(userInfo.getIP());

		obj.setStock_odo(tradeInfo.getORDERNO());
		return obj;
	}

	protected RawDataObj createFuturesRawDataObj(UserInfo userInfo, TradeInfo tradeInfo, OrderHandlerParams params) {
		RawDataObj obj = new RawDataObj();
		UserDetailInfo udi = userInfo.getSelectFCUserDetailInfo();
		obj.setAccount_type(udi.getTYPE());
		obj.setAccount_BID(udi.getBID());
		obj.setAccount_AC(udi.getAC());
		obj.setAccount_ID(udi.getID());
		return obj;
	}

	protected String getStockRawDataType() {
		return "2";
	}

	protected String getFuturesRawDataType() {
		return "5";
	}

	protected String[] fetchRawData(RawDataObj rawDataObj, String rawDataType) {
		String tpProdID = ACCInfo.getInstance().getTPProdID();
		String[] rawData = RawDataExceptions.getRawData(activity, tpProdID, rawDataType, CommonInfo.margin);
		return rawData;
	}

	private TradeInfo setupCustomFuturesOptionRawData(UserInfo userInfo, TradeInfo tradeInfo, OrderHandlerParams params) {
		RawDataObj rawDataObj = createFuturesRawDataObj(userInfo, tradeInfo, params);

		RawDataExceptions.raw_data = rawDataObj;

		String rawDataType = getFuturesRawDataType();
		String[] rawData = fetchRawData(rawDataObj, rawDataType);
		tradeInfo = signRawData(rawData, tradeInfo, userInfo);
		return tradeInfo;
	}

	private TradeInfo setupCustomStockRawData(UserInfo userInfo, TradeInfo tradeInfo, OrderHandlerParams params) {
		RawDataObj rawDataObj = createStockRawDataObj(userInfo, tradeInfo, params);

		RawDataExceptions.raw_data = rawDataObj;

		String rawDataType = getStockRawDataType();
		String[] rawData = fetchRawData(rawDataObj, rawDataType);
		tradeInfo = signRawData(rawData, tradeInfo, userInfo);

		return tradeInfo;
	}

	protected TradeInfo signRawData(String[] rawDatas, TradeInfo tradeInfo, UserInfo userInfo) {
		Logger.debug("====== DELETE ======");
		Logger.debug("RAW DATA== " + ((rawDatas == null || TextUtils.isEmpty(rawDatas[0])) ? "null" : rawDatas[0]));

		String tpProdID = ACCInfo.getInstance().getTPProdID();
		rawDatas[0] = TradeHelper.setupRawData(tradeInfo, rawDatas);
		try {
			// 證券加入以下實作內容
			String data = rawDatas[0];
			tradeInfo.setSignCA(
					CertificateUtility.signIn(activity, tpProdID, userInfo.getID(),
					data,
					TPParameters.getInstance().getP7() == 1));
			Logger.debug("S2=pid==" + tpProdID + "\nuid==" + userInfo.getID() + "\ndata==" + data + "\nsign=="
					+ tradeInfo.getSignCA() + "\n" + CommonInfo.margin);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("S2=pid==" + tpProdID + "\nuid==" + userInfo.getID() + "\ndata==" + rawDatas[0]
					+ "\n" + CommonInfo.margin + "\n" + e.getMessage());
			if (userInfo.getCurrentAccount(mAccountType).isNeedCA()) {
				return null;
			}
		}
		return tradeInfo;
	}

	protected TradeInfo setupCustomRawData(UserInfo userInfo, TradeInfo tradeInfo, SpeedOrderMarket market,
			OrderHandlerParams params) {
		if (market == SpeedOrderMarket.STOCK) {
			tradeInfo = setupCustomStockRawData(userInfo, tradeInfo, params);
		} else if (market == SpeedOrderMarket.TW_FUTURES || market == SpeedOrderMarket.TW_OPTIONS) {
			tradeInfo = setupCustomFuturesOptionRawData(userInfo, tradeInfo, params);
		}
		return tradeInfo;
	}

	protected TradeInfo prepareTradeInfo(TradeInfo tradeInfo) {
		return tradeInfo;
	}

	@Override
	public void handleMessage(Message msg) {
		OrderHandlerParams params = (OrderHandlerParams) msg.obj;
		switch (msg.arg1) {
		case ORDER:
		case 3:
			doOrder(params);
			break;
		case 2: // delete buy order
		case 4: // delete sell order
			if (!TextUtils.isEmpty(params.netnos)) {
				doDelete(params.userInfo, params.netnos, 
						msg.arg1 == 2 ? TYPE.BID : TYPE.ASK, params);
			}
			break;
		}
	}
}
