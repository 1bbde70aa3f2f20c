package com.drateto.trade.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;

public class WebViewFragment extends BaseFragment {

	private String FORMSTR = "", FUNCSTR = "";
	private String mSN;
	private String mIMEI;
	private long mTimeMargin;
	private String jump_command = "";


	private UserGroup group;
	private Activity mActivity;

	private Handler handler;

	private TPLibAdapter TPLib;

    private DratetoWebViewForAccountsV2 wv;

	private ACCInfo accInfo;

	private AccountWebView.CustomDialogInterface mCustomDialogInterface;

	private AccountHelper.CaCheckListener onCACheckListener;

	public Hashtable<String, String> func_Action;
	//判斷是不是新APP複委託下單
	public boolean isNewAO=true;
    public AccountWebView.onSTKCalendarListener mSTKCalendarListener;

	private boolean doAction(String actionStr, boolean msg) {

		if (actionStr.startsWith("$SS") || actionStr.startsWith("$SP")||
        actionStr.startsWith("$SN") ||
        actionStr.startsWith("$FSEX") ||
        actionStr.startsWith("$FS") ||
        actionStr.startsWith("$GS")||
        actionStr.startsWith("$ES")){

          UserInfo mUserInfo = group.getMapUserInfo();
            if(!AccountHelper.isUserCAExist(mActivity,mUserInfo,AccountHelper.AccountType.mapTypeFromCommand(actionStr),
              onCACheckListener,mCustomDialogInterface))
            {
              return true;
            }
            ACCInfo.getInstance().setNewAccountPopupWindow(false);
            String temp = actionStr.substring(actionStr.indexOf("(") + 1,
                actionStr.lastIndexOf(")"));
            final String[] data = temp.split(",", -1);
            // 將要顯示的文字欄位解碼
            data[0] = URLDecoder.decode(TPUtil.replaceFullSpace(data[0],"\n"));
            if (actionStr.startsWith("$SN")) {
              data[1] = URLDecoder.decode(TPUtil.replaceFullSpace(data[1],"\n"));
              data[3] = URLDecoder.decode(TPUtil.replaceFullSpace(data[3],"\n"));
              data[16] = URLDecoder.decode(TPUtil.replaceFullSpace(data[16],"\n"));
            }
            final String[] source = emptyArray(data, 8);
            if (actionStr.startsWith("$SS")) {
              if (source[5].equals("Y")) {
                  setSOActionPopUpWindow(source,
                          new String[]{"刪單"},false);
                } else if (source[5].equals("N")) {
                  setSOActionPopUpWindow(source,
                          new String[]{"刪單",
                              "改量"},false);
                }
            }else if (actionStr.startsWith("$SP")) {
              if (source[5].equals("Y") && source[6].equals("Y") && source[7].equals("Y")) {
                  if(!source[0].contains("市價"))
                      setSOActionPopUpWindow(source,
                              new String[]{"刪單", "改量", ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")},true);
                    else
                      setSOActionPopUpWindow(source,
                              new String[]{"刪單", "改量"},true);
                } else if (source[5].equals("Y") && source[6].equals("Y")) {
                  setSOActionPopUpWindow(source,
                          new String[]{"刪單",
                              "改量"},true);
                } else if (source[5].equals("Y") && source[7].equals("Y")) {
                  if(!source[0].contains("市價"))
                      setSOActionPopUpWindow(source,
                              new String[]{"刪單",
                                  ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")},true);
                    else
                      setSOActionPopUpWindow(source,
                            new String[]{"刪單"},true);
                } else {
                  setSOActionPopUpWindow(source,
                          new String[]{"刪單"},true);
                }
            }else if (actionStr.startsWith("$SN")) {
              ACCInfo.getInstance().setNewAccountPopupWindow(true);
              if (source[10].equals("Y") && source[11].equals("Y") && source[12].equals("Y")) {
                if(!source[13].contains("市價"))
                    setNewSOActionPopUpWindow(source,
                            new String[]{"刪單", ACCInfo.getMessage("ORDER_ALERTPRICE_MENU"),
                                "改量"});
                else
                    setNewSOActionPopUpWindow(source,
                            new String[]{"刪單",
                                "改量"});
              } else if (source[10].equals("Y") && source[11].equals("Y")) {
                setNewSOActionPopUpWindow(source,
                        new String[]{"刪單",
                            "改量"});
              } else if (source[10].equals("Y") && source[12].equals("Y")) {
                if(!source[13].contains("市價"))
                    setNewSOActionPopUpWindow(source,
                            new String[]{"刪單",
                                ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")});
                else
                    setNewSOActionPopUpWindow(source,
                            new String[]{"刪單"});
              } else {
                setNewSOActionPopUpWindow(source,
                        new String[]{"刪單"});
              }
            }else if (actionStr.startsWith("$GS")) {
              if (source[4].equals("Y")) {
                   View mDialogView = checkConfirmDialog4Esun(source,false);
                   if(mDialogView != null)
                      deleteGOSTOCKOK(source, mDialogView);
                   else
                    deleteGOSTOCK(source);
              } else if (source[4].equals("N")) {
                  final String[] array = new String[]{"刪單",
                      "改量"};
                  getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
                      .setItems(array,
                          new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                int position) {
                              if (position == 0) {
                                View mDialogView = checkConfirmDialog4Esun(source,false);
                                if(mDialogView != null)
                                    deleteGOSTOCKOK(source, mDialogView);
                                else
                                    deleteGOSTOCK(source);
                              } else if (position == 1) {
                                AlterGOSTOCK(source);
                              }
                            }
                          }).show();
              }
            }else if (actionStr.startsWith("$ES")) {
              if (source[3].equals("Y")) deleteEOSTOCK(source);
              else if (source[3].equals("N")) {
                final String[] array = new String[]{"刪單",
                    "改量"};
                getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
                    .setItems(array,
                        new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog,
                              int position) {
                            if (position == 0) deleteEOSTOCK(source);
                            else if (position == 1) AlterEOSTOCK(source);
                          }
                        }).show();
              }
            }else if (actionStr.startsWith("$FSEX")) {
            int i =0;
              String mCZO = source[3];
              if(mCZO != null) {
                final String[] codes = new String[mCZO.length()];
                final String[] labels = new String[mCZO.length()];/* 顯示名稱 */
                for(i=0;i<mCZO.length();i++){
                  if(mCZO.charAt(i) == 'D') labels[i] = "刪單";
                  else if(mCZO.charAt(i) == 'S') labels[i] = "改量";
                  else if(mCZO.charAt(i) == 'P') labels[i] = "改價";
                  else if(mCZO.charAt(i) == 'R') labels[i] = "執行";
                  else if (mCZO.charAt(i) == 'I') labels[i] = "暫停";
                  codes[i] = String.valueOf(mCZO.charAt(i));
                }
                getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
                    .setItems(labels, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int position) {
                        String temp = codes[position];
                        if (temp.equals("D")) {
                          View mDialogView = checkConfirmDialog4Esun(codes,true);
                          if(mDialogView != null)
                              deleteFOSTOCKOK(codes, mDialogView);
                          else
                              deleteFOSTOCK(codes, true);
                        } else if (temp.equals("S")) {
                          AlterFOSTOCK(codes);
                        } else if (temp.equals("P")) {
                          ChangeFOSTOCK(codes);
                        }
                      }
                    }).show();
              }
            } else if (actionStr.startsWith("$FS")) {
              if (source[3].equals("Y")) {
                if ((source[6].equals("ROD") || source[6].equals(""))
                    && TPParameters.getInstance().getTrade2103() == 1) {
                  final String[] array = new String[]{"刪單",
                      "改價"};
                  getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
                      .setItems(array,
                          new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                int position) {
                              if (position == 0) {
                                deleteFOSTOCK(source,false);
                              } else if (position == 1) {
                                ChangeFOSTOCK(source);
                              }
                            }
                          }).show();
                } else {
                  deleteFOSTOCK(source,false);
                }
              } else if (source[3].equals("N")) {
                String[] array = new String[]{"刪單",
                    "改量"};
                if ((source[6].equals("ROD") || source[6].equals("")) && TPParameters.getInstance().getTrade2103() == 1)
                  array = new String[]{"刪單", "改量", "改價"};
                getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
                    .setItems(array,
                        new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog,
                              int position) {
                            if (position == 0) {
                              deleteFOSTOCK(source,false);
                            } else if (position == 1) {
                              AlterFOSTOCK(source);
                            } else if (position == 2) {
                              ChangeFOSTOCK(source);
                            }
                          }
                        }).show();
              }
            }
      }else if (actionStr.startsWith("$FORM")) {
			FORMSTR = TPUtil.ParseFuncStr(actionStr, UserGroup.getInstance()
					.getMapUserInfo());
			int count = actionStr.indexOf("*");
			if (count > -1) {
				FUNCSTR = actionStr.substring(count + 1,
						actionStr.indexOf("]", count));
				String Ss = "javascript:" + FUNCSTR + "()";
		    	wv.loadUrl(Ss);
			} else {
				String functioncmd = actionStr.substring(
						actionStr.indexOf("(") + 1, actionStr.lastIndexOf(")"));
					publishTPCommand(functioncmd,"");
			}
		} else if (actionStr.startsWith("$SO") || actionStr.startsWith("$SY")||
                  actionStr.startsWith("$FO")||actionStr.startsWith("$GO")||
                  actionStr.startsWith("$EO")||actionStr.startsWith("$ST(")) {
			String functioncmd = actionStr.substring(
					actionStr.indexOf("(") + 1, actionStr.lastIndexOf(")"));
			final String[] data = functioncmd.split(",");
				if (actionStr.startsWith("$SOX")) {
					onForward(ForwardId.StockSpeedOrder, functioncmd.split(","));
				} else if (actionStr.startsWith("$SOEX")) {
					final String[] input = new String[8];
					input[0] = data[2];
					input[1] = data[3];
					input[2] = data[4];
					input[3] = data[5];
					input[4] = data[6];
					if(data.length > 7)
						input[5] = data[7];
					else
						input[5] = "";
					input[6] = data[0];
					input[7] = data[1];
					if (!TextUtils.isEmpty(input[0]) && input[0].endsWith(".OD")) {
						// 零股下單
						onForward(ForwardId.OddLotOrder, input);
					} else {
						// 整股下單
						onForward(ForwardId.StockOrder, input);
					}
				} else if (actionStr.startsWith("$SO")) {
                    if (!TextUtils.isEmpty(data[0])&&data[0].endsWith(".OD")) {
                        // 零股下單
                        onForward(ForwardId.OddLotOrder, data);
                    } else {
                        // 整股下單
                        onForward(ForwardId.StockOrder, data);
                    }
				} else if (actionStr.startsWith("$SY")) {
                    if (!TextUtils.isEmpty(data[0])&&data[0].endsWith(".OD")) {
                        // 零股下單
                        onForward(ForwardId.OddLotOrder, data);
                    }else {
                        onForward(ForwardId.StockDayTradeOrder, functioncmd.split(","));
                    }
				} else if (actionStr.startsWith("$ST(")) {
                    if (!TextUtils.isEmpty(data[0])&&data[0].endsWith(".OD")) {
                        // 零股下單
                        onForward(ForwardId.OddLotOrder, data);
                    }else {
                        onForward(ForwardId.StockDayTradeDefaultPriceOrder, functioncmd.split(","));
                    }
				} else if (actionStr.startsWith("$GO")) {
					onForward(ForwardId.SubBrokerageOrder, functioncmd.split(","));
				} else if (actionStr.startsWith("$EOEX")) {
					final String[] input = new String[10];
					input[0] = data[1];
					input[1] = data[2];
					input[2] = data[3];
					input[3] = data[4];
					input[4] = data[5];
					input[5] = "";
					if(data.length > 6)
						input[6] = ("0000000" + data[6]).substring(("0000000" + data[6]).length() - 7);
					if(data.length > 7)
						input[7] = data[7];
					if (!TextUtils.isEmpty(input[7])&& (input[7].equals("C") || input[7].equals("P"))) {
						input[8] = ".IO";
					} else
						input[8] = "";
					input[9] = data[0];
					onForward(ForwardId.OverseasFuturesOrder, input);
				} else if (actionStr.startsWith("$EO")) {
					if (data.length < 7) {
						onForward(ForwardId.OverseasFuturesOrder, functioncmd
								.split(","));
					} else {
						final String[] input = new String[9];
						input[0] = data[0];
						input[1] = data[1];
						input[2] = data[2];
						input[3] = data[3];
						input[4] = data[4];
						input[5] = "";
						input[6] = ("0000000" + data[5]).substring(("0000000" + data[5]).length() - 7);
						input[7] = data[6];
						if (!TextUtils.isEmpty(input[7])
								&& (input[7].equals("C") || input[7]
										.equals("P")))
							input[8] = ".IO";
						else
							input[8] = "";

						onForward(ForwardId.OverseasFuturesOrder, input);
					}
				} else if (actionStr.startsWith("$FO1")) {
					onForward(ForwardId.AccChangeOrder, functioncmd.split(","));

				} else if (actionStr.startsWith("$FOX")) {
					boolean isOption = false;
					if(data.length >= 4 && !TextUtils.isEmpty(data[3]) &&
							(data[3].equalsIgnoreCase("C") ||  (data[3].equalsIgnoreCase("P")))){
						isOption = true;
					}
					if(isOption)
						onForward(ForwardId.OptionSpeedOrder, functioncmd.split(","));
					else
						onForward(ForwardId.FuturesSpeedOrder, functioncmd.split(","));
				} else {// $FO
					onForward(ForwardId.FuturesOptionsOrder,
							functioncmd.split(","));
				}
			} else if (actionStr.startsWith("$AO") || actionStr.startsWith("$NAO") ||
                  actionStr.startsWith("$AS") || actionStr.startsWith("$NAS") ||
                  actionStr.startsWith("$IS")) {
			//判斷憑證是否存在
			 UserInfo mUserInfo = group.getMapUserInfo();
			 if(!AccountHelper.isUserCAExist(mActivity,mUserInfo,AccountHelper.AccountType.mapTypeFromCommand(actionStr),
				 onCACheckListener,mCustomDialogInterface)){
				 if (accInfo.subscription_caaply) {
					 TPLoginInfo info =new TPLoginInfo();
				        info.SN = mSN;
				        info.TimeMargin = mTimeMargin;
				     	info.PhoneIMEI = mIMEI;
					//查詢憑證申請狀態
			    	new TPLoginCallback(TPLib.TLHelper,info,TPLib.fingerTouchHelper).checkCAStatus();
				    }
				return false;
			}else{
				String functioncmd = actionStr.substring(
						actionStr.indexOf("(") + 1, actionStr.lastIndexOf(")"));
				final String[] data = functioncmd.split(",");
                if(actionStr.startsWith("$NAO")){
                  new_NAO(data);
                }else if(actionStr.startsWith("$AO")){
                    if(isNewAO)
                      new_AO(data);
                }else if(actionStr.startsWith("$NAS")){
                  delete_NAS(data);
                }else if(actionStr.startsWith("$AS")){
                  delete_AS(data);
                }else if(actionStr.startsWith("$IS")) {
                    delete_IS(data);
                }
            }
		} else if (actionStr.startsWith("$INFO")) {
			if (msg) {
				String string = URLDecoder.decode(actionStr.substring(
						actionStr.indexOf("(") + 1, actionStr.lastIndexOf(")")));
				handler.sendMessage(handler.obtainMessage(1,
						ACCInfo.getMessage(string)));
			} else {
				String functioncmd = actionStr.substring(
						actionStr.indexOf("(") + 1, actionStr.lastIndexOf(")"));
				String[] result = { functioncmd.substring(0,
						functioncmd.indexOf(",")),
						functioncmd.substring(functioncmd.indexOf(",") + 1) };
				WebView view = new DratetoWebView(mActivity);
				String html = "<html>" + ReadCSS() + result[1] + "</body></html>";
				view.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
				getDialogStyle(mActivity).setTitle(result[0]).setView(view)
						.setPositiveButton("關\u3000閉", null)
						.show();
			}
		} else if (actionStr.startsWith("$URL"))
        {
			String functioncmd = actionStr.substring(
					actionStr.indexOf("(") + 1, actionStr.lastIndexOf(")"));
			final String[] data = functioncmd.split(",");
          	ShowURLData(data);
		} else if (actionStr.startsWith("$CANCEL")) {
			onForward(ForwardId.back, null);
		} else if (actionStr.startsWith("$END")) {
			onForward(ForwardId.account, null);
		} else if (actionStr.startsWith("$UPPAGE")) {
			onForward(ForwardId.historyBack, null);
		} else if (actionStr.startsWith("$STOCK")) {
			String functioncmd = actionStr.substring(
					actionStr.indexOf("(") + 1, actionStr.lastIndexOf(")"));
			onForward(ForwardId.RtDiagram, functioncmd);
		} else if (actionStr.startsWith("$GEN")) {
			String functioncmd = URLDecoder.decode(actionStr);
			GENDialog(functioncmd
					.substring(functioncmd.indexOf("(") + 1, functioncmd
							.lastIndexOf(")")));
		} else if (actionStr.startsWith("$SCRIPT")) {
			String functioncmd = actionStr.substring(
					actionStr.indexOf("(") + 1, actionStr.lastIndexOf(")"));
			RunScript(functioncmd);
		} else if (actionStr.startsWith("$RANGE")) {
			String functioncmd = actionStr.substring(
					actionStr.indexOf("(") + 1, actionStr.lastIndexOf(")"));
			final String[] s = functioncmd.split(",");

			final EditText input = new EditText(mActivity);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(s[3]);
			jump_command = s[4];
			final String maxText = s[2];
			getDialogStyle(mActivity).setTitle(s[0]).setView(input)
                  .setPositiveButton(ACCInfo.getMessage("OK"),
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                            int whichButton) {
                          String temp = input.getText().toString().trim();
                          boolean check = true;

                          if (TextUtils.isEmpty(maxText)
                              || TextUtils.isEmpty(temp)
                              || Integer.valueOf(temp) > Integer
                              .valueOf(maxText)
                              || Integer.valueOf(temp) < 1
                              )
                            check = false;
                          if (check) {
                            String command = func_Action
                                .get(jump_command);
                            String functioncmd;
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            parameters.put("POS", temp);
                            functioncmd = processCommand(command,
                                parameters);
                            publishTPCommand(functioncmd,null);

                          } else {
                            Toast.makeText(mActivity, "頁次輸入錯誤",
                                Toast.LENGTH_SHORT).show();
                          }
                        }
                      })
                  .setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
                  .show();
        }else if (actionStr.startsWith("$CALENDAR")){
        String functioncmd = actionStr.substring(
            actionStr.indexOf("(") + 1, actionStr.lastIndexOf(")"));
        mSTKCalendarListener.onSTKCalendar(functioncmd);
      }
		return true;
	}

    private String[] emptyArray(String[] source,int subNum)
    {
        String[] result = new String[subNum];
        if(source.length < subNum)
        {
            for( int i = 0; i < subNum ; i++)
            {
                try
                {
                    result[i] = source[i];
                }catch(Exception e)
                {
                    result[i] = "";
                }
            }

            return result;
        }

        return source;
    }
}
