/*
 * Base fragment that fetches one function's data when its activity is created, turns the reply
 * into an HTML page and shows it. The function, stock and type identifiers come from the fragment
 * arguments on first creation or from the saved state, and are written back on save. When
 * CommonInfo.isRDX() is true, requestData publishes a D2Q telegram built by selectmesg and reads
 * the JSON reply; otherwise it publishes a query telegram and decodes the raw reply bytes. On
 * success the subclass hooks run in order: parseData, then generatePage, then showPage through the
 * handler; every failure path shows a toast and dismisses the progress dialog.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drateto.network.Command;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.network.TelegramUtility;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.ToastUtility;

import java.util.HashMap;

public abstract class BaseWebAferView extends BaseFragment
{
	private final boolean DEBUG = false;
	private final String TAG = "BaseWebAferView";
	protected HashMap<String,String> params = new HashMap<String,String>();
	/**
	 * HTML returned by generatePage inside a request callback; the handler reads it later when it
	 * calls showPage.
	 */
	protected String page;
	protected String functionItem;
	protected String functionId;
	/**
	 * Initial value is replaced in onCreate by the bundle value, which can be null, so the query
	 * path substitutes an empty string for null.
	 */
	protected String stockId = "";
	/**
	 * Fresh creation defaults this to an empty string, but restoring from saved state uses plain
	 * getString.
	 */
	protected String type = "";
	protected String functionName;
	private String mFilePath;
	/**
	 * Built with only a callback, so it binds to the looper of the thread that creates the
	 * fragment; posting to it moves showPage and the dialog dismissal off whatever thread the
	 * network callback used.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// page is read when the message is handled, not when it was sent, so it holds the
			// value from the latest successful callback.
			showPage(page);
			host.dismissProgressDialog();
			return true;
		}
	});
	private void setFilePath(String filePath)
	{
		mFilePath = filePath;
	}
	protected String getFilePath()
	{
		return mFilePath;
	}
	// 選擇該訊息
			private String selectmesg(String F_id)
			{
				// Compares F_id against configured values in this order, and the first match picks
				// the code. For example, an F_id equal to the "AHD_2_21" value gives 11. The codes
				// jump from 29 to 42, and an unmatched F_id gives 0.
				int i = configProperties.getProperty("AHD_1_11").equals(F_id) ? 1 : configProperties.getProperty(
						"AHD_1_12").equals(F_id) ? 2 : 
					configProperties.getProperty("AHD_1_13").equals(F_id) ? 3 : 
						configProperties.getProperty("AHD_1_14").equals(F_id) ? 4 : 
							configProperties.getProperty("AHD_1_15").equals(F_id) ? 5 : 
								configProperties.getProperty("AHD_1_16").equals(F_id) ? 6 : 
									configProperties.getProperty("AHD_1_17").equals(F_id) ? 7 : 
										configProperties.getProperty("AHD_1_18").equals(F_id) ? 8 : 
											configProperties.getProperty("AHD_2_19").equals(F_id) ? 9 : 
												configProperties.getProperty("AHD_2_20").equals(F_id) ? 10 : 
													configProperties.getProperty("AHD_2_21").equals(F_id) ? 11 : 
														configProperties.getProperty("AHD_2_22").equals(F_id) ? 12 : 
															configProperties.getProperty("AHD_2_23").equals(F_id) ? 13 : 
																configProperties.getProperty("AHD_2_24").equals(F_id) ? 14 : 
																	configProperties.getProperty("AHD_2_25").equals(F_id) ? 15 : 
																		configProperties.getProperty("AHD_2_26").equals(F_id) ? 16 : 
																			configProperties.getProperty("AHD_4_27").equals(F_id) ? 17 : 
																				configProperties.getProperty("AHD_4_28").equals(F_id) ? 18 : 
																					configProperties.getProperty("AHD_4_29").equals(F_id) ? 19 : 
																						configProperties.getProperty("AHD_4_30").equals(F_id) ? 20 : 
																							configProperties.getProperty("AHD_4_31").equals(F_id) ? 21 : 
																								configProperties.getProperty("AHD_4_32").equals(F_id) ? 22 : 
																									configProperties.getProperty("AHD_4_33").equals(F_id) ? 23 : 
																										configProperties.getProperty("AHD_4_34").equals(F_id) ? 24 : 
																											configProperties.getProperty("AHD_3_35").equals(F_id) ? 25 : 
																												configProperties.getProperty("AHD_3_36").equals(F_id) ? 26 : 
																													configProperties.getProperty("AHD_3_37").equals(F_id) ? 27 : 
																														configProperties.getProperty("AHD_3_38").equals(F_id) ? 28 : 
																															configProperties.getProperty("AHD_3_40").equals(F_id) ? 29 :
																																configProperties.getProperty("AHD_3_41").equals(F_id) ? 42 :
																																	configProperties.getProperty("NSW_1_40").equals(F_id) ? 43 : 
																															configProperties.getProperty("NSW_1_41").equals(F_id) ? 44 : 
																																configProperties.getProperty("NSW_1_42").equals(F_id) ? 45 : 
																																	configProperties.getProperty("NSW_1_43").equals(F_id) ? 46 : 
																																		configProperties.getProperty("NSW_1_44").equals(F_id) ? 47 : 
																																			configProperties.getProperty("NSW_1_45").equals(F_id) ? 48 : 
																																				configProperties.getProperty("NSW_2_46").equals(F_id) ? 49 : 
																																					configProperties.getProperty("NSW_2_47").equals(F_id) ? 50 : 
																																						configProperties.getProperty("NSW_2_48").equals(F_id) ? 51 : 
																																							configProperties.getProperty("NSW_2_49").equals(F_id) ? 52 : 
																																								configProperties.getProperty("NSW_2_50").equals(F_id) ? 53 : 
																																									configProperties.getProperty("NSW_2_51").equals(F_id) ? 54 : 
																																									    configProperties.getProperty("NSW_2_52").equals(F_id) ? 55 : 
																																									        configProperties.getProperty("NSW_2_53").equals(F_id) ? 56 : 
																																									        	configProperties.getProperty("NSW_2_54").equals(F_id) ? 57 : 
                                                                                                                                                            0;

				String Mesgtitle = "";
				// Code 0 matches no case, so Mesgtitle stays empty and is still passed to getMesg
				// at the end.
				switch (i)
				{
				case 1:
					Mesgtitle = "ADTwAnaly";
					break;
				case 2:
					Mesgtitle = "ADRank1";
					break;
				case 3:
					Mesgtitle = "ADCorpRank";
					break;
				case 4:
					Mesgtitle = "ADCorpHold";
					break;
				case 5:
					Mesgtitle = "ADLoanMkt";
					break;
				case 6:
					Mesgtitle = "ADLoanRank";
					break;
				case 7:
					Mesgtitle = "ADCorpPK";
					break;
				case 8:
					Mesgtitle = "ADRank10";
					break;
				case 9:
					// Codes 9 to 12 return at once with getADCross, passing "1" to "4"
					// respectively, and never reach getMesg. So code 11 from the example above
					// returns getADCross("3").
					return FunctionTelegram.getInstance()
							.getADCross("1");
					
				case 10:
					return FunctionTelegram.getInstance()
							.getADCross("2");
				
				case 11:
					return FunctionTelegram.getInstance()
							.getADCross("3");
				
				case 12:
					return FunctionTelegram.getInstance()
							.getADCross("4");
				case 13:
					Mesgtitle = "ADPeRatio";
					break;
				case 14:
					Mesgtitle = "ADNetRatio";
					break;
				case 15:
					Mesgtitle = "ADRateRatio";
					break;
				case 16:
					Mesgtitle = "ADToRatio";
					break;
				case 17:
					Mesgtitle = "ADJornal";
					break;
				case 18:
					Mesgtitle = "ADStkRemark";
					break;
				case 19:
					Mesgtitle = "ADShrTribt";
					break;
				case 20:
					Mesgtitle = "ADShrMtg";
					break;
				case 21:
					Mesgtitle = "ADApply";
					break;
				case 22:
					Mesgtitle = "ADTransfer";
					break;
				case 23:
					Mesgtitle = "ADPledge";
					break;
				case 24:
					Mesgtitle = "ADTreasury";
					break;
				case 25:
					Mesgtitle = "ADFutCorp";
					break;
				case 26:
					Mesgtitle = "ADFutTrader";
					break;
				case 27:
					Mesgtitle = "ADOptCorp";
					break;
				case 28:
					Mesgtitle = "ADOptTrader";
					break;
				case 29:
					Mesgtitle = "ADFutOptOI";
					break;
				case 42:
					Mesgtitle = "ADFORes";
					break;
				case 43:
					Mesgtitle = "ADTShortBull";
					break;
				case 44:
					Mesgtitle = "ADTShortBear";
					break;
				case 45:
					Mesgtitle = "ADTBullback";
					break;
				case 46:
					Mesgtitle = "ADTBRebound";
					break;
				case 47:
					Mesgtitle = "ADTLongBull";
					break;
				case 48:
					Mesgtitle = "ADTLongBear";
					break;
				case 49:
					Mesgtitle = "ADFinAllBlue";
					break;
				case 50:
					Mesgtitle = "ADFinMBlue";
					break;
				case 51:
					Mesgtitle = "ADFinRWarn";
					break;
				case 52:
					Mesgtitle = "ADFinOBlue";
					break;
				case 53:
					Mesgtitle = "ADFinOStrong";
					break;
				case 54:
					Mesgtitle = "ADFinRBlue";
					break;
				case 55:
					Mesgtitle = "ADFinEpsRank";
					break;
				case 56:
					Mesgtitle = "ADFinNetRank";
					break;
				// Last case, so falling out without a break still reaches the shared getMesg call
				// below.
				case 57:
					Mesgtitle = "ADFinLowerNet";
					
				}

				return FunctionTelegram.getInstance().getMesg(
						Mesgtitle);
			}
	/**
	 * 下封包取資料
	 * 
	 * @param stockId
	 * @param type
	 * @param F_id
	 */
	protected void requestData(String stockId, String type,String F_id)
	{
		// Set by whichever publish call runs; a negative value means publishing failed at once,
		// and no callback will follow.
		int requestCode;
		if(CommonInfo.isRDX())
		{
			// The reply is identified by a message string rather than by stockId or type, which
			// this branch does not use.
			String temp = selectmesg(F_id);
			requestCode = PublishTelegram.getInstance().publishD2QTelegram(temp, new ICallback(){
				@Override
				public void callback(TelegramData telegramData) {
					// A reply counts as valid only when both the gateway and peter codes are zero;
					// any other pair goes to the generic error toast.
					int gateway = telegramData.gatewayCode;
					int peter = telegramData.peterCode;
					if((gateway == 0) &&(peter == 0))
					{
						String str = telegramData.json;
						if(str!=null)
						{
							parseData(str);
							// The list file name is functionItem plus ".lst", so a functionItem of
							// "X" loads "X.lst". A null result shows GetLstError with [M0]
							// replaced by functionItem.
							page = generatePage(functionItem + ".lst");
							if(page!=null)
							{
								setFilePath("file://" + activity.getFilesDir().getPath() + "/web/");
								
								// The progress dialog is not dismissed here; the handler does it
								// after showPage, so it stays visible until the page is handed
								// over.
								handler.sendEmptyMessage(0);
							}
							else
							{
								ToastUtility.showMessage(activity, messageProperties.getProperty("GetLstError").replace("[M0]", functionItem));
								host.dismissProgressDialog();
							}
						}
						else
						{
							ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockInfoError"));
							host.dismissProgressDialog();
						}
					}
					else
					{
						ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockInfoError"));
						host.dismissProgressDialog();
					}
				}
				@Override
				public void callbackTimeout() {
					// A timeout only reports and closes the dialog; no retry is made and page
					// keeps its earlier value.
					ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockInfoTimeout"));
					host.dismissProgressDialog();
				}});
			
		}
		else
		{
			// Query path: the telegram from getTD goes out on channel "S" under the "TDATA" label
			// with Command.FRONT_RUN, and a null stockId is replaced by an empty string before it
			// is built.
			requestCode = PublishTelegram.getInstance().publishQueryTelegram("S",
					FunctionTelegram.getInstance().getTD(stockId==null?"":stockId,
							type, "00000000000000", "", F_id, "Y"), "TDATA", new ICallback() {
		
		@Override
		public void callback(TelegramData t) {
			int gateway = t.gatewayCode;
			int peter = t.peterCode;
			if ((gateway == 0) && (peter == 0))
			{
				// This path delivers raw bytes, which TelegramUtility.readString turns into the
				// text parseData expects; the RDX path already has a JSON string.
				byte[] buffer = t.content;
				if(buffer!=null)
				{
					parseData(TelegramUtility.readString(buffer));
					page = generatePage(functionItem + ".lst");
					if(page!=null)
					{
						setFilePath("file://" + activity.getFilesDir().getPath() + "/web/");
						
						handler.sendEmptyMessage(0);
					}
					else
					{
						ToastUtility.showMessage(activity, messageProperties.getProperty("GetLstError").replace("[M0]", functionItem));
						host.dismissProgressDialog();
					}
				}
				else
				{
					ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockInfoError"));
					host.dismissProgressDialog();
				}
			}
			else
			{
				ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockInfoError"));
				host.dismissProgressDialog();
			}
		}
		
		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockInfoTimeout"));
			host.dismissProgressDialog();
		}

	},Command.FRONT_RUN);
		}
		// Checked after either branch, so a failure to publish on either path produces the same
		// toast and dismissal.
		if (requestCode < 0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(requestCode));
			host.dismissProgressDialog();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(NetworkManager.getInstance().isConnect("S"))
		{
			host.showProgressDialog();
			requestData(stockId, type,functionId);
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state takes priority over the arguments, keeping the values from before
		// recreation.
		if(savedInstanceState != null)
		{
			functionItem = savedInstanceState.getString("functionItem");
			functionName = savedInstanceState.getString("functionName");
			functionId = savedInstanceState.getString("functionID");
			stockId = savedInstanceState.getString("stkID");
			type = savedInstanceState.getString("type");
			
		}
		else
		{
			// The keys here must match those written in onSaveInstanceState ("functionID" and
			// "stkID" differ from the field names).
			functionItem = arguments.getString("functionItem");
			functionName = arguments.getString("functionName");
			functionId = arguments.getString("functionID");
			stockId = arguments.getString("stkID");
			type = arguments.getString("type","");
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("functionItem", functionItem);
		outState.putString("functionName", functionName);
		outState.putString("functionID", functionId);
		outState.putString("stkID", stockId);
		outState.putString("type", type);
	}
	/**
	 * 解析所傳遞的內容
	 * 
	 * @param str
	 */
	protected abstract void parseData(String str);
	/**
	 * 產生頁面內容
	 * @param fileName
	 */
	protected abstract String generatePage(String fileName);
	/**
	 * 顯示WebView
	 * @param html
	 */
	protected abstract void showPage(String html);
}
