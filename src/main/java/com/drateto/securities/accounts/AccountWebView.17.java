package com.drateto.securities.accounts;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IUpLoadPicture;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.TPLib;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class AccountWebView implements SurfaceHolder.Callback
		, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {
	// $RANGE 輸入頁次後，用來從 func_Action 取得要執行的命令
	private String							jump_command;
	public AccountWebCommand				accountWebCommand;
	private AccountWebViewCallback			mCallback;
	private CustomDialogInterface			mCustomDialogInterface;
	private AccountHelper.CaCheckListener	onCACheckListener;
	protected DratetoWebView					webView;
	private Handler							handler;
	private Activity						mActivity;
	private long							mTimeMargin;
	private String							mSN;
	private ACCInfo							accInfo;
	private UserGroup						group;
	private String							mIMEI;
	private TPLib							mTPLib;
	private boolean							isReload;
	private IFingerTouchHelper				fingerTouchHelper;
	private ITPLoginHelper					mTpLoginHelper;
	public onSTKCalendarListener			mSTKCalendarListener;
	Camera.PictureCallback					pictureCallback;

	private String	FORMSTR		= null;
	public Hashtable<String, String>	func_Action;
	private String						pParam;
	private String						photoRaw;
	private int							imageBlockSize;
	private ArrayList<byte[]>			ArrayImageByte;
	private String						photoPath1;
	private String						photoPath2;
	private String						photo1Data;
	private File tmpFile;
	private boolean						isFirstPicture;
	private String FUNCSTR =		null;

	public boolean						isNewAO;		// 為 true 時才處理 $AO 命令

	public void do$Action(String action, boolean bUrlDecode) {
		Logger.debug("AccountWebView::do$Action(" + action + "," + bUrlDecode + ")");

//region 選單命令
		// Command 對應生成方式.
		accountWebCommand = null;
		try {
			// 此功能只開放給 CSC 使用.
			if(accInfo.getTPProdID().equals("CSC"))
				accountWebCommand = AccountWebCommandFactory.create(action);
		} catch (Exception e) {
			e.printStackTrace();
			accountWebCommand = null;
		}
//endregion
		int p1 = action.indexOf("(") + 1;
		int p2 = action.indexOf(")");

		if (action.startsWith("$SS") || action.startsWith("$SP") || action.startsWith("$SN")
				|| action.startsWith("$FSEX")
				|| action.startsWith("$FS")
				|| action.startsWith("$GS")
				|| action.startsWith("$ES")
				|| action.startsWith("$EP")) {
			UserInfo mapUserInfo = group.getMapUserInfo();
			Boolean isExist = AccountHelper.isUserCAExist(mActivity, mapUserInfo,
					AccountHelper.AccountType.mapTypeFromCommand(action), onCACheckListener, mCustomDialogInterface);

			if (!isExist) {
				return;
			}

			// http cgi (service=SS)
			// command: $SS(order_type,order_price,order_volume,
			// order_day_trade,order_euro_deal_time,can_change_vO,
			// can_change_P)

			String[] params = action.substring(action.indexOf("(") + 1, action.lastIndexOf(")")).split(",", -1);
			params[0] = TPUtil.replaceFullSpace(params[0], "\n");
			final String[] fields = emptyArray(params, 8);
			if (accountWebCommand != null)
			accountWebCommand.getWebCommandObject().obj = fields;
			ACCInfo.getInstance().setNewAccountPopupWindow(false);
			if (action.startsWith("$SS")) {
				if (fields[5].equals("Y"))
					setSOActionPopUpWindow(fields, new String[]{"刪單"}, false);
				else if (fields[5].equals("N"))
					setSOActionPopUpWindow(fields, new String[]{"刪單", "改量"}, false);
			} else if (action.startsWith("$SP")) {
				if (fields[5].equals("Y") && fields[6].equals("Y") && fields[7].equals("Y"))
					if (!fields[0].contains("市價")) {
						setSOActionPopUpWindow(fields, new String[]{"刪單", "改量",
								ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")}, true);
					} else {
						setSOActionPopUpWindow(fields, new String[]{"刪單", "改量"}, true);
					}
				else if (fields[5].equals("Y") && fields[6].equals("Y"))
					setSOActionPopUpWindow(fields, new String[]{"刪單", "改量"}, true);
				else if (fields[5].equals("Y") && fields[7].equals("Y"))
					if (!fields[0].contains("市價")) {
						setSOActionPopUpWindow(fields, new String[]{"刪單",
								ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")}, true);
					} else {
						setSOActionPopUpWindow(fields, new String[]{"刪單"}, true);
					}
				else
					setSOActionPopUpWindow(fields, new String[]{"刪單"}, true);
			} else if (action.startsWith("$SN")) {
				ACCInfo.getInstance().setNewAccountPopupWindow(true);
				if (fields[10].equals("Y") && fields[11].equals("Y")&&fields[12].equals("Y"))
					if (!fields[13].contains("市價")) {
						setNewSOActionPopUpWindow(fields, new String[]{"刪單",
								ACCInfo.getMessage("ORDER_ALERTPRICE_MENU"), "改量"});
					} else{
						setNewSOActionPopUpWindow(fields, new String[]{"刪單", "改量"});
					}
				else if (fields[10].equals("Y") && fields[11].equals("Y"))
					setNewSOActionPopUpWindow(fields, new String[]{"刪單", "改量"});
				else if (fields[10].equals("Y") && fields[12].equals("Y"))
					if (!fields[13].contains("市價")) {
						setNewSOActionPopUpWindow(fields, new String[]{"刪單",
								ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")});
					} else {
						setNewSOActionPopUpWindow(fields, new String[]{"刪單"});
					}
				else
					setNewSOActionPopUpWindow(fields, new String[]{"刪單"});

			} else if (action.startsWith("$GS")) {
				if (fields[4].equals("Y")) {
					View delView = checkConfirmDialog4Esun(fields,false);
					if(delView!=null)
						deleteGOSTOCKOK(fields,delView);
					else
						deleteGOSTOCK(fields);
				} else if (fields[4].equals("N")) {
					final String[] items = new String[]{"刪單", "改量"};
					getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
							.setItems(items, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int item) {
									if (item == 0) {
										View delView = checkConfirmDialog4Esun(fields,false);
										if(delView!=null)
											deleteGOSTOCKOK(fields,delView);
										else
											deleteGOSTOCK(fields);
									} else if (item == 1) {
										AlterGOSTOCK(fields);
									}
								}
							}).show();
				}
			} else if (action.startsWith("$ES")) {
				if (fields[3].equals("Y")) {
					deleteEOSTOCK(fields, false);
				} else if (fields[3].equals("N")) {
					final String[] items = new String[]{"刪單", "改量"};
					getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
							.setItems(items, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int item) {
									if (item == 0) {
										deleteEOSTOCK(fields, false);
									} else if (item == 1) {
										AlterEOSTOCK(fields, false);
									}

								}
							}).show();

				}

			} else if (action.startsWith("$EP")) {
				// http cgi (service=EP)
				// order:
				// pl_order_type,pl_bus_key,pl_pl_order_volume,modify_pl_order_volume,can_change_pl
				// confirm_dialog
				// command:
				// $EP(pl_order_type,pl_bus_key,pl_pl_order_volume,can_change_pl,order_day_trade)
				// ($EP(B,211189838,1,1,Y,N))
				if (fields[3].equals("Y") && fields[4].equals("Y")) {
					// http cgi (service=EU)
					// order:
					// pl_order_type,pl_bus_key,old_order_type,order_type,contract_price,modify_pl_order_volume,pl_order_cnt
					// command:
					// $EP(pl_order_type,pl_bus_key,modify_pl_order_volume,can_change_pl,order_day_trade,can_change_price)

					String[] items;
					if (TPParameters.getInstance().getTrade2703() == 1 && fields[5].equals("Y")) {
						items = new String[]{"刪單", "改量", "改價"};
					} else {
						items = new String[]{"刪單", "改量"};
					}
					getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
							.setItems(items, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int item) {
									if (item == 0) {
										deleteEOSTOCK(fields, true);
									} else if (item == 1) {
										AlterEOSTOCK(fields, true);
									} else if (item == 2) {
										mCallback.onChangeEOSTOCK(fields);
									}
								}
							}).show();
				} else if (fields[3].equals("Y") && fields[4].equals("N")) {
					if (TPParameters.getInstance().getTrade2703() == 1 && fields[5].equals("Y")) {
						final String[] items = new String[]{"刪單", "改價"};
						getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
								.setItems(items, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int item) {
										if (item == 0) {
											deleteEOSTOCK(fields, true);
										} else if (item == 1) {
											// 改價
											mCallback.onChangeEOSTOCK(fields);
										}
									}
								}).show();
					} else {
						deleteEOSTOCK(fields, true);
					}
				}
			} else if (action.startsWith("$FSEX")) {
				// http cgi (service=FU)
				// order: order_type,order_price,bus_key
				// command: FSEX($FSEX(RSIPD,order_type,bus_key))
				String rsipd = fields[3];
				if (rsipd != null) {
					final String codes[] = new String[rsipd.length()];
					String names[] = new String[rsipd.length()];

					for (int i = 0; i < rsipd.length(); i++) {
						switch (rsipd.charAt(i)) {
							case 'S':
								names[i] = "改量";
								break;
							case 'P':
								names[i] = "改價";
								break;
							case 'R':
								names[i] = "執行";
								break;
							case 'I':
								names[i] = "暫停";
								break;
							case 'D':
								names[i] = "刪單";
								break;
						}

						codes[i] = String.valueOf(rsipd.charAt(i));
					}

					getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
							.setItems(names, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int item) {

									String code = codes[item];

									if (code.equals("D")) {
										View delView = checkConfirmDialog4Esun(codes,true);
										if(delView!=null)
											deleteFOSTOCKOK(codes,delView);
										else
											deleteFOSTOCK(codes, true);
									} else if (code.equals("S")) {
										AlterFOSTOCK(codes);
									} else if (code.equals("P")) {
										ChangeFOSTOCK(codes);
									} else if (code.equals("I")) {
										RS_FOSTOCK("SUSPEND", codes);
									} else if (code.equals("R")) {
										RS_FOSTOCK("RUN", codes);
									}

								}
							}).show();
				}
			} else // FS
			if (fields[3].equals("Y")) {
				// <applield> =
				// order_type,order_price,order_volume,can_change_vO,can_change_P,can_change_vI,order_product,order_day_trade,order_position,order_euro_deal_time,bus_key
				// http cgi (service=FU)
				// order: order_type,order_price,bus_key
				// command: FS($FS(order_type,bus_key,fu_client_type))
				if ((fields[6].equals("ROD") || fields[6].equals(""))
						&& TPParameters.getInstance().getTrade2103() == 1) {
					String[] items = new String[]{"刪單", "改價"};

					// command: $FO(D,book_id)
					getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
							.setItems(items, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int item) {
									if (item == 0) {
										View delView = checkConfirmDialog4Esun(fields,false);
										if(delView!=null)
											deleteFOSTOCKOK(fields,delView);
										else
											deleteFOSTOCK(fields, false);
									} else if (item == 1) {
										ChangeFOSTOCK(fields);

									}
								}
							}).show();

				} else {
					View delView = checkConfirmDialog4Esun(fields,false);
					if(delView!=null)
						deleteFOSTOCKOK(fields,delView);
					else
						deleteFOSTOCK(fields, false);
				}
			} else if (fields[3].equals("N")) {
				// command: FO($FO(order_type,order_price,can_change_vO,can_change_P,can_change_vI,order_product))
				String[] items = new String[]{"刪單", "改量"};
				if ((fields[6].equals("ROD") || fields[6].equals(""))
						&& TPParameters.getInstance().getTrade2103() == 1) {
					items = new String[]{"刪單", "改量", "改價"};
					// command: $FO(D,book_id)
				}

				getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
						.setItems(items, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									View delView = checkConfirmDialog4Esun(fields,false);
									if(delView!=null)
										deleteFOSTOCKOK(fields,delView);
									else
										deleteFOSTOCK(fields, false);
								} else if (item == 1) {
									AlterFOSTOCK(fields);
								} else if (item == 2) {
									ChangeFOSTOCK(fields);
								}

							}
						}).show();

			}
		} else if (action.startsWith("$FORM")) {
			FORMSTR = TPUtil.ParseFuncStr(action, UserGroup.getInstance().getMapUserInfo());
			int starIndex = action.indexOf("*");
			if (starIndex > -1) {
				// "*" 之後到 "]" 為要呼叫的 javascript 函式名稱
				FUNCSTR = action.substring(starIndex + 1, action.indexOf("]", starIndex));
				if (isScriptFunctionName(FUNCSTR)) {
					webView.loadUrl("javascript:" + FUNCSTR + "()");
				} else {
					Logger.debug("AccountWebView::do$Action invalid function name: " + FUNCSTR);
				}
			} else {
				publishTPCommand(action.substring(action.indexOf("(") + 1, action.lastIndexOf(")")), "");
			}
		} else if (action.startsWith("$SO") || action.startsWith("$SY")
				|| action.startsWith("$FO") || action.startsWith("$GO")
				|| action.startsWith("$EO")
				|| action.startsWith("$ST(")) {
			String[] params = action.substring(p1, p2).split(",", -1);

			if (action.startsWith("$SOX")) {
				onForward(ForwardId.StockSpeedOrder, params);
			}
			else if (action.startsWith("$SOEX")) {
            	/*
            	 * order: ma_account_id,ma_bs_kind,ma_order_kind,ma_territorial,
            	 * ma_order_price, ma_order_volume, ma_client_id, ma_order_view,
            	 * ma_order_rxtra
            	 *
            	 * command: 0123456789A=+0123456789B+0123456789C+
            	 * command:
            	 * $SOEX(0123456789a,J,J,0,0.0,1,,L${888888888}&99999999&0003&.OD)
            	 */
				// ($SOEX(a,ab,cde,f,g,h,i,i0,j|k|l|m.n|o|p)) parse
				String[] tmparray = new String[8];

				tmparray[0] = params[2];
				tmparray[1] = params[3];
				tmparray[2] = params[4];
				tmparray[3] = params[5];
				tmparray[4] = params[6];
				if (params.length > 7) {
					tmparray[5] = params[7];
				} else {
					tmparray[5] = "";
				}
				tmparray[6] = params[0];
				tmparray[7] = params[1];

				if (!TextUtils.isEmpty(tmparray[0])
						&& tmparray[0].endsWith(".OD")) {
					onForward(ForwardId.OddLotOrder, tmparray);
				} else {
					onForward(ForwardId.StockOrder, tmparray);
				}
			} // 新單
			else if (action.startsWith("$SO")) {
				if (!TextUtils.isEmpty(params[0])
						&& params[0].endsWith(".OD")) {
					onForward(ForwardId.OddLotOrder, params);
				} else {
					onForward(ForwardId.StockOrder, params);
				}
			} else if (action.startsWith("$SY")) {
				if (!TextUtils.isEmpty(params[0])
						&& params[0].endsWith(".OD")) {
					onForward(ForwardId.OddLotOrder, params);
				} else {
					onForward(ForwardId.StockDayTradeOrder, params);
				}
			} else if (action.startsWith("$ST(")) {
				// http cgi (service=ST)
				// command: $ST(order_type,order_price,order_volume,order_day_trade,order_euro_deal_time,can_change_vO,can_change_P,order_market_type,pl_order_cnt)
				// ST($ST(09:02:07,0;09:02:15,1673297;09:02:23,1673293))

				if (!TextUtils.isEmpty(params[0])
						&& params[0].endsWith(".OD")) {
					onForward(ForwardId.OddLotOrder, params);
				} else {
					onForward(ForwardId.StockDayTradeDefaultPriceOrder, params);
				}
			} else if (action.startsWith("$GO")) {
					onForward(ForwardId.SubBrokerageOrder, params);
			} else if (action.startsWith("$EOEX")) {
				String[] tmparray = new String[10];
				tmparray[0] = params[1];
				tmparray[1] = params[2];
				tmparray[2] = params[3];
				tmparray[3] = params[4];
				tmparray[4] = params[5];
				tmparray[5] = "";
				if (params.length > 6) {
					String temp = "0000000" + params[6];
					tmparray[6] = temp.substring(temp.length() - 7);
				}
				if (params.length > 7) {
					tmparray[7] = params[7];
				}
				if (!TextUtils.isEmpty(tmparray[7])
						&& (tmparray[7].equals("C") || tmparray[7].equals("P"))) {
					tmparray[8] = ".IO";
				} else {
					tmparray[8] = "";
				}
				tmparray[9] = params[0];

				onForward(ForwardId.OverseasFuturesOrder, tmparray);
			} else if (action.startsWith("$EOX")) {
				onForward(ForwardId.OverSeasSpeedOrder, params);
			} else if (action.startsWith("$EO")) {
				if (params.length < 7) {
					// 海外期權新單
					onForward(ForwardId.OverseasFuturesOrder, params);
				} else {
					// 海外期貨新單
					String[] tmparray = new String[9];
					tmparray[0] = params[0];
					tmparray[1] = params[1];
					tmparray[2] = params[2];
					tmparray[3] = params[3];
					tmparray[4] = params[4];
					tmparray[5] = "";
					String temp = "0000000" + params[5];
					tmparray[6] = temp.substring(temp.length() - 7);
					tmparray[7] = params[6];
					if (!TextUtils.isEmpty(tmparray[7])
							&& (tmparray[7].equals("C") || tmparray[7]
									.equals("P"))) {
						tmparray[8] = ".IO";
					} else {
						tmparray[8] = "";
					}
					onForward(ForwardId.OverseasFuturesOrder, tmparray);
				}
			} else if (action.startsWith("$FO1")) {
				onForward(ForwardId.AccChangeOrder, params);
			} else if (action.startsWith("$FOX")) {
				boolean isCP = false;
				if (params.length >= 4
						&& !TextUtils.isEmpty(params[3])
						&& ((params[3].equalsIgnoreCase("C") || params[3]
								.equalsIgnoreCase("P")))) {
					isCP = true;
				}

				if (!isCP) {
					// 期貨速刪改單
					onForward(ForwardId.FuturesSpeedOrder, params);
				} else {
					// 選擇權速刪改單
					onForward(ForwardId.OptionSpeedOrder, params);
				}
			} else {// 國內期權
				onForward(ForwardId.FuturesOptionsOrder, params);
			}

		} else if (action.startsWith("$DO") || action.startsWith("$DS")
				|| action.startsWith("$DOEX") || action.startsWith("$DSEX")
				|| action.startsWith("$GDOEX") || action.startsWith("$GDSEX")
				|| action.startsWith("$EDOEX") || action.startsWith("$EDSEX")
				|| action.startsWith("$CO")) // 速刪改
		{
			if (bUrlDecode)
				isReload = true;
			String[] tmparray;
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			tmparray = action.substring(p_1, p_2).split(",");
			if (accountWebCommand != null)
				accountWebCommand.getWebCommandObject().obj = tmparray;
			if (action.startsWith("$DOEX")) {
				// order: multi_cancel_order, multi_bus_key
				// command: $DOEX(D,${order_bus_key})
				// command: $DOEX(D,163500536&163501746)
				new_DOEX(tmparray);

			} else if (action.startsWith("$DO")) {
				// order: id,ma_client_id,ma_product,ma_bus_key
				// command:
				// $DO(D,${order_bus_key},${otfa_short_name},${ma_bus_key},${order_location})
				new_DO(tmparray);
			} else if (action.startsWith("$GDOEX")) {
				// order: multi_cancel_order, multi_bus_key
				// command: $GDOEX(multi_cancel_order, multi_bus_key)
				// command: $GDOEX(D,163500536&163501746)
				new_GDOEX(tmparray);

			} else if (action.startsWith("$GDSEX")) {
				// order: old_order_type,order_type,order_price,current_match_price,pl_order_cnt,order_bus_key
				delete_GDSEX(tmparray);

			} else if (action.startsWith("$DSEX")) {
				// order: old_order_type,order_type,order_price,current_match_price,pl_order_cnt,order_bus_key
				delete_DSEX(tmparray);

			} else if (action.startsWith("$DS")) {
				// order: book_id,otfa_short_name,bus_key
				delete_DS(tmparray);
			} else if (action.startsWith("$EDOEX")) {
				// order: multi_cancel_order, multi_bus_key
				// command: $EDOEX(multi_cancel_order, multi_bus_key)
				// command: $EDOEX(D,163500536&163501746)
				new_EDOEX(tmparray);

			} else if (action.startsWith("$EDSEX")) {
				// order: old_order_type,order_type,order_price,current_match_price,pl_order_cnt,order_bus_key
				delete_EDSEX(tmparray);

			} else if (action.startsWith("$CO")) {
				// order: ma_bus_key
				new_CO(tmparray);
			}

		} else if (action.startsWith("$AO") || action.startsWith("$NAO")
				|| action.startsWith("$AS") || action.startsWith("$NAS")
				|| action.startsWith("$IS")) {
			UserInfo mapUserInfo = group.getMapUserInfo();
			boolean isExist = AccountHelper.isUserCAExist(mActivity, mapUserInfo,
					AccountHelper.AccountType.mapTypeFromCommand(action), onCACheckListener, mCustomDialogInterface);
			if (!isExist) {
				if(accInfo.subscription_caaply) {
					// 在 CA 選單，若未發現 CA，直接提供申請服務.
					TPLoginInfo tpInfo = new TPLoginInfo();
					tpInfo.SN = mSN;
					tpInfo.TimeMargin = mTimeMargin;
					tpInfo.PhoneIMEI = mIMEI;
					TPLoginCallback callback = new TPLoginCallback(mTpLoginHelper,
							tpInfo, fingerTouchHelper);
					callback.checkCAStatus();
				}
				return;
			}

			String[] tmparray = action.substring(action.indexOf("(") + 1, action.length())
					.split(",");
			tmparray[tmparray.length - 1] = tmparray[tmparray.length - 1]
					.replace(")", "");
			if (accountWebCommand != null)
				accountWebCommand.getWebCommandObject().obj = tmparray;
			if (action.startsWith("$NAO")) {
				// order: ,ma_fact_acc,ma_bs_kind,ma_trade_amt,ma_exchange_price
				new_NAO(tmparray);
			} else if (action.startsWith("$AO")) {
				// order:
				// old_ma_bs_kind,ma_bs_kind,ma_service_rate,ma_fact_acc,ma_exchange_want,ma_exchange_rate,ma_total_weights,ma_bs_kind,ma_service_rate,ma_fact_acc,ma_exchange_want,ma_exchange_rate,ma_total_weights,ma_bus_key,ma_bond_date
				// command: $AO(${ca_oc_order_terms},${as_mapid},BS)
				if (isNewAO)
					new_AO(tmparray);
			} else if (action.startsWith("$NAS")) {
				// $NAS(${ot_fr_currency},${ot_ta_currency},${ca_center_account},${client_account_fe},${ca_delv_account},${ca_curr_type},${ot_remittance_order},${ot_cur_buy_exr},${csj_cust_id},${ma_oc_terms}3,${nt_statement_channel},${ca_mail_acct_id},${ca_office_fax},${pp_client_email},${cacoYN},${nocacoYN})
				delete_NAS(tmparray);
			} else if (action.startsWith("$AS")) {
				// command: $AS(${orders_bus_key},${ca_oc_order_status},${submie})
				delete_AS(tmparray);
			} else if (action.startsWith("$IS")) {
				// command: $IS(${invoice_group_acc},${invoice_acc})
				delete_IS(tmparray);
			}
		} else if (action.startsWith("$INFO")) {
			try{
				String tmpaction = bUrlDecode?URLDecoder.decode(action):action;
				handler.sendMessage(handler.obtainMessage(21, tmpaction));
    		}catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1, "處理$INFO資訊異常，無法顯示訊息內容!"));
			}

		} else if (action.startsWith("$URL")) {
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			String[] tmpstringarray = action.substring(p_1, p_2).split(",");
			ShowURLData(tmpstringarray);
		} else if (action.startsWith("$CANCEL")) {
			onForward(ForwardId.back, null);
		} else if (action.startsWith("$END")) {
			onForward(ForwardId.account, null);
		} else if (action.startsWith("$UPPAGE")) {
			onForward(ForwardId.historyBack, null);

		} else if (action.startsWith("$STOCK")) {
			// stkcode
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			String stkcode = action.substring(p_1, p_2);
			onForward(ForwardId.RtDiagram, stkcode);
		} else if (action.startsWith("$GEN")) {// 透過webservice回應解值，發出msgbox的類型有不同的key儲存的值轉換。
			final String tmpaction = URLDecoder.decode(action);
			int p_1 = tmpaction.indexOf("(") + 1;
			int p_2 = tmpaction.lastIndexOf(")");
			GENDialog(tmpaction.substring(p_1, p_2));
		} else if (action.startsWith("$SCRIPT")) {
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			RunScript(action.substring(p_1, p_2));
		} else if (action.startsWith("$RANGE")) {// $RANGE(美國證券參考文件-庫存証券說明書 送達(手動)
			// (一年)),品種查詢,40,48,T-CNK061,T-CNK062)
			final String[] params_range = action.substring(action.indexOf("(") + 1, action.lastIndexOf(")")).split(",");
			final EditText input = new EditText(mActivity);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(params_range[3]);
			jump_command = params_range[4];
			final String maxValue = params_range[2];
			getDialogStyle(mActivity).setTitle(params_range[0]).setView(input)
					.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String tValue = input.getText().toString().trim();
							boolean isEnableOK = true;

							if (TextUtils.isEmpty(maxValue) || TextUtils.isEmpty(tValue)
							        || (Integer.valueOf(tValue) > Integer.valueOf(maxValue))
							        || (Integer.valueOf(tValue) < 1))
								isEnableOK = false;


							if (isEnableOK) {
								String sub_Action = func_Action.get(jump_command); // 取的$GO動作
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("POS", tValue);
								sub_Action = processCommand(sub_Action, map);
								publishTPCommand(sub_Action, null);
							} else {
								Toast.makeText(mActivity, "頁次輸入錯誤", Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();

		} else if (action.startsWith("$CALENDAR")) {
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			String id = action.substring(p_1, p_2);
			mSTKCalendarListener.onSTKCalendar(id);
		} else if (action.startsWith("$PHOTO1")) {
			if (checkCA()) {
				final String tmpaction = URLDecoder.decode(action);
				int p_1 = tmpaction.indexOf("(") + 1;
				int p_2 = tmpaction.lastIndexOf(")");
				final String[] photoarr = tmpaction.substring(p_1, p_2).split(",");
				getDialogStyle(mActivity).setTitle("訊息").setMessage(photoarr[3])
						.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								pParam = photoarr[2];
								Base64 trans = new Base64();
								photoRaw = IOUtility.readString(trans.decode(photoarr[1]));
								photo1Data = photoarr[4];

								photoPath1 = IOUtility.readString(trans.decode(photoarr[5]));
								photoPath2 = IOUtility.readString(trans.decode(photoarr[6]));

								Intent intent;
								try {
									if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
											|| Environment.isExternalStorageLegacy()){
										tmpFile = new File(Environment.getExternalStorageDirectory(), "image.jpg");
									}else{
										tmpFile = new File(mActivity.getExternalCacheDir(), "image.jpg");
									}

									Uri mFileUri;
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										mFileUri = FileProvider.getUriForFile(mActivity, "com.drateto.securities.fileProvider", tmpFile);
									} else {
										mFileUri = Uri.fromFile(tmpFile);
									}

									intent = new Intent("android.media.action.IMAGE_CAPTURE");
									intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
									mActivity.startActivityForResult(intent, 91);
									mTPLib.setUploadPicture(new IUpLoadPicture() {
										
										@Override
										public void uploadPicture(byte[] imageByte, boolean bFirst) {
											ArrayImageByte = getDivByte(
													imageByte, imageBlockSize);
											if(bFirst)
												isFirstPicture = true;
											else
												isFirstPicture = false;
											new Thread(new Runnable() {
												public void run() {
													sendPhotoFile(isFirstPicture?photoPath1:photoPath2);
												}
											}).start();
											
										}
									});
								} catch (ActivityNotFoundException e) {
									Toast.makeText(mActivity, "Take Picture Error", Toast.LENGTH_SHORT).show();
								}

							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
			}

		} else if (action.startsWith("$PHOTO")) {
			if (checkCA()) {
				final String tmpaction = URLDecoder.decode(action);
				int p_1 = tmpaction.indexOf("(") + 1;
				int p_2 = tmpaction.lastIndexOf(")");
				final String[] arr_Param = tmpaction.substring(p_1, p_2).split(",");

				getDialogStyle(mActivity).setTitle("訊息").setMessage(arr_Param[3])
						.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								pParam = arr_Param[2];
								Base64 trans = new Base64();
								photoRaw = IOUtility.readString(trans.decode(arr_Param[1]));
								// $PHOTO("E04","語系參數(GUID的參數,
								// DLL key)","日期電文序號(DLL
								// Order)","交易動作([1:申請,2:覆核,3:異動]-[1:申請,2:取消,3:異動]-[動作時間：14碼yyyyMMddHHmmss])",統編,帳號種類,存入單號,存入批號,身分證補換補發,申請原因1補發,...申請原因n)

								photoPath1 = IOUtility.readString(trans.decode(arr_Param[4]));
								photoPath2 = IOUtility.readString(trans.decode(arr_Param[5]));
								CameraDialog(ACCInfo.getMessage("PHOTO_TITLE1_TEXT"), false);

							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();

			}
		} else if (action.startsWith("$SCHEME")) {// 開啟外部apk
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			String packageName = action.substring(p_1, p_2);
			PackageManager packageManager = mActivity.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent == null) {
				intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		}
	}
//end region 選單命令

	private static boolean isScriptFunctionName(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}
}
