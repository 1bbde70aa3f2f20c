package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.net.URLDecoder;
import java.util.Hashtable;

public class AccountWebView implements
        SurfaceHolder.Callback,
        WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {
    private Activity mActivity;
    private ACCInfo accInfo;
    private Handler handler;
    final GestureDetector gestureDetector;
    Camera.PictureCallback pictureCallback;
    Camera.AutoFocusCallback autoFocusCallback;
    private String mPid;
	private AlertDialog DO_Dialog;
	private AlertDialog explain_Dialog;
	public boolean isNewAO;
	private UserGroup group;
	private String mOS;
	private String mIMEI;
	private String mSN;
	private long mTimeMargin;
	private String mTpProdId;
    private ProgressBar mProgress;

    private boolean keepPage;

	private void new_AO(final String[] data) {
		final UserInfo userInfo = group.getMapUserInfo();
		View view = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        ((TextView) view.findViewById(R.id.TV_Data)).setText(data[0]);//產生顯示想要輸入交易密碼的資料
        CheckBox cb_cacode = (CheckBox) view.findViewById(R.id.CB_TPWD);

        EditText edX;
        if(accInfo.isLongTouchShowPw){
            view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            edX = (EditText) view.findViewById(R.id.et_show_mp);
            layoutShowPW(view);
        }else{
            edX = (EditText) view.findViewById(R.id.ET_TPWD);
        }
        final EditText editText = edX;

        if(mTpProdId.equals("ESUN")){
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        if (TPParameters.getInstance().getCAPWD() == 0 && (TPParameters.getInstance().getTPWD()==0 ||
                    accInfo.getTPProdID().equals("SUN"))) {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.LinearLayout02);
            ll.setVisibility(View.GONE);
        } else if (TPParameters.getInstance().getTPWD()==1) {
            if (!userInfo.getCAPWD().equals("")) {
                editText.setText(userInfo.getCAPWD());
                cb_cacode.setChecked(true);
            }
        } else if (TPParameters.getInstance().getCAPWD() != 0) {
            TextView tv = (TextView) view
                    .findViewById(R.id.TV_TPWD);//交易密碼
            tv.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
            editText.setHint(ACCInfo.getMessage("CA_MP"));
            if (!userInfo.getCAPWD().equals("")) {
                editText.setText(userInfo.getCAPWD());
                cb_cacode.setChecked(true);
                if(TPParameters.getInstance().getCAPWD()==2){
                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.LinearLayout02);
                    ll.setVisibility(View.GONE);
                }
            }
        }
        if(!checkCACODE()){
        	return;
        }
		AlertDialog.Builder alertDialog = getDialogStyle(mActivity);
		alertDialog.setTitle(ACCInfo.getMessage("AO_TITLE"));
		alertDialog.setView(view);
		alertDialog.setPositiveButton(ACCInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {//確認
            @Override
			public void onClick(DialogInterface dialog, int which) {

				if(!accInfo.getTPProdID().equals("SUN") && TPParameters.getInstance().getTPWD()!=0 || TPParameters.getInstance().getCAPWD()!=0){//非簡單下單且需要交易密碼
					if(editText.getText().length() <=0){
						Toast.makeText(mActivity, ACCInfo.getMessage("O_TPPWD_W"), Toast.LENGTH_SHORT).show();
						return;
					}
				}
                if (TPParameters.getInstance().getCAPWD()==0 && TPParameters.getInstance().getTPWD()!=0) {
					if (cb_cacode != null && cb_cacode.isChecked()) {
						userInfo.setTPWD(editText.getText().toString());
					} else {
						userInfo.setTPWD("");
					}
				} else if (TPParameters.getInstance().getCAPWD() != 0) {
					if (editText.getText().toString().equals(
								DB_Utility.getPassword(mActivity, mTpProdId, userInfo.getID()))) {
						if (cb_cacode != null && cb_cacode.isChecked()) {
							userInfo.setCAPWD(editText.getText().toString());
						} else {
							userInfo.setCAPWD("");
						}
					} else {
						Toast.makeText(mActivity, ACCInfo.getMessage("O_CAPWD_W"),
								Toast.LENGTH_SHORT).show();	//交易密碼驗證錯誤
						return;
					}
				}

                TradeInfo tradeInfo = new TradeInfo();
                tradeInfo.setStockID(data[1]);

                if(TPParameters.getInstance().isCERT64()){
                    tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                }

				tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));


				if(group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()){
					boolean rawdataSuccess = true;
					if(TPParameters.getInstance().getRAWAO()!=null){
						Hashtable<String, String> rawAO = TPParameters.getInstance().getRAWAO();
						Hashtable<String, String> rawdataForAO = TPUtil.setupRAWDATA(mActivity, rawAO, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
						String rawData = "";
						try {
							rawData = TPParameters.getInstance().getRAWAO_String(rawdataForAO);
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
							e.printStackTrace();
						}
						rawdataSuccess = formatSign(tradeInfo, rawData);
					}else if(mTpProdId.equals("TCS") || mTpProdId.equals("SLS")){
						RawDataObj rawData = new RawDataObj();
						UserInfo userInfo = group.getMapUserInfo();
						rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
						rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
						if(mTpProdId.equals("TCS")){
							rawData.setAccount_ID(userInfo.getSelectSCUserDetailInfo().getID());
						}else{
							rawData.setAccount_ID(userInfo.getID());
						}
						rawData.setAccount_ip(userInfo.getIP());
						rawData.setStock_id(data[1]);
						rawData.setsdate(data[2]);
						if(mTpProdId.equals("TCS")){
							rawData.setpdate(data[3]);
						}
						RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "9", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
		   			}else if(mTpProdId.equals("SKIS")){
		   				RawDataObj rawData = new RawDataObj();
		   				UserInfo userInfo = group.getMapUserInfo();
		   				rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
		   				rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
		   				rawData.setStock_id(data[1]);
		   				RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "9", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
		   			}else if(mTpProdId.equals("MLS")){
		   				RawDataObj rawData = new RawDataObj();
		   				UserInfo userInfo = group.getMapUserInfo();
		   				rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
		   				rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
		   				rawData.setAccount_ID(userInfo.getID());
		   				rawData.setAccount_ip(userInfo.getIP());
		   				rawData.setStock_id(data[1]);
		   				rawData.setTrade_date(data[2]);
		   				RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "9", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
		   			}
					else if(mTpProdId.equals("HNS")){

						RawDataObj rawData = new RawDataObj();
						UserInfo userInfo = group.getMapUserInfo();
						rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
						rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
						rawData.setAccount_ID(userInfo.getID());
						rawData.setStock_id(data[1]);
						rawData.setsdate(data[2]);
						RawDataExceptions.raw_data = rawData;
						String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
						rawdataSuccess = formatSign2(tradeInfo, raw_data);
					}
					else if(mTpProdId.equals("DCN")){
						RawDataObj rawData = new RawDataObj();
						tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
						UserInfo userInfo = group.getMapUserInfo();
						rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
						rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
						rawData.setStock_id(data[1]);
						rawData.setStock_ordersum(Integer.parseInt(data[2]));
						rawData.setTrade_date(data[3]);
		   				RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
					}
					else if(mTpProdId.equals("FUL")){
		   				RawDataObj rawData = new RawDataObj();
		   				UserInfo userInfo = group.getMapUserInfo();
		   				rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
		   				rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
		   				rawData.setAccount_ID(userInfo.getID());
		   				rawData.setAccount_ip(userInfo.getIP());
		   				rawData.setStock_id(data[1]);
		   				rawData.setsdate(data[2]);
		   				rawData.setMarket(data[3]);
		   				rawData.setStock_ordersum(Integer.valueOf(data[4]));
		   				rawData.setStock_pricce(data[5]);
		   				RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
					}
					else if(mTpProdId.equals("FSC")){
		   				RawDataObj rawData = new RawDataObj();
		   				UserInfo userInfo = group.getMapUserInfo();
		   				rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
		   				rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
		   				rawData.setAccount_ID(userInfo.getID());
		   				rawData.setAccount_ip(userInfo.getIP());
		   				rawData.setStock_id(data[1]);
		   				rawData.setsdate(data[6]);
		   				rawData.setMarket(data[3]);
		   				rawData.setStock_ordersum(Integer.valueOf(data[4]));
		   				rawData.setStock_pricce(data[5]);
		   				RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
					}
					if(rawdataSuccess==false){
						return;
					}
				}


				keepPage = true;
				String telegram = TPTelegram.W9101ORDER(
						group.getMapUserInfo(),
						tradeInfo,
						mSN,
						mIMEI,
						mTimeMargin,
						mPid);
				publishTpTradeCommand(filterTag(telegram), null);

                if(mProgress!=null&&!mProgress.isShown()){
                    isNewAO = false;
                    showProgress();
                }
			}
		});

		alertDialog.setNegativeButton(ACCInfo.getMessage("CANCEL"), null);
		alertDialog.show();
	}

	private void new_CO(final String data[]) {
        View conView;
        DO_Dialog = null;
        explain_Dialog = null;
        final UserInfo userInfo = group.getMapUserInfo();
        final TradeInfo tradeInfo = new TradeInfo();
        conView = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_co, null);
        final EditText pwEdit = (EditText) conView.findViewById(R.id.ET_TPWD);
        final CheckBox pwCheckBox = (CheckBox) conView.findViewById(R.id.CB_TPWD);
        final EditText editText = (EditText) conView.findViewById(R.id.et_cawd);
        CheckBox checkBox = (CheckBox) conView.findViewById(R.id.cb_cawd);
        final String key = TPUtil.getSQLiteKey("TWPD", userInfo.getID());
        TextView tv = (TextView) conView.findViewById(R.id.tv_content);

		StringBuffer sb =  new StringBuffer();
        sb.append(Html.fromHtml(URLDecoder.decode(data[1]))).append('\n');
        tv.setText(sb);
		if (data != null && data[2]!=null) {
			if (data[2].equals("Y")) {
    			conView.findViewById(R.id.LinearLayout02).setVisibility(View.VISIBLE);
    			if(data[4]!=null&&data[4].equals("Y")){
    			    checkBox.setVisibility(View.VISIBLE);
                }
    		}
		}
        if (data != null && data[5]!=null && data[5].equals("Y")) {
            conView.findViewById(R.id.pw_layout).setVisibility(View.VISIBLE);
            if(data[7]!=null&&data[7].equals("Y")){
                pwCheckBox.setVisibility(View.VISIBLE);
                if(key!=null && !TextUtils.isEmpty(userInfo.getCAPWD())){
                    pwCheckBox.setChecked(true);
                    pwEdit.setText(userInfo.getCAPWD());
                }
            }
        }

        View customView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_doex_topbar, null);
        AlertDialog.Builder builder = getDialogStyle(mActivity);

        TextView title = (TextView)customView.findViewById(R.id.Dialog_Title);
        title.setText(URLDecoder.decode(data[0]));
        title.setGravity(Gravity.CENTER);

        builder.setCustomTitle(customView);
		builder.setView(conView);
		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        if(pwEdit.getText().length()<=0){
                            handler.sendMessage(handler.obtainMessage(2,
                                    ACCInfo.getMessage("A_CAPWD_W")));

                        }else {
                            if (pwCheckBox != null && pwCheckBox.isChecked()) {
                                DB_Utility.setPreference(mActivity, key, pwEdit.getText().toString().getBytes());
                                userInfo.setCAPWD(pwEdit.getText().toString());
                                tradeInfo.setTPpwd(pwEdit.getText().toString().trim());
                            } else {
                                DB_Utility.deletePreference(mActivity, key);
                                userInfo.setCAPWD(pwEdit.getText().toString());
                                tradeInfo.setTPpwd(pwEdit.getText().toString().trim());
                            }
                            String telegram = TPTelegram.W1103(
                                    group.getMapUserInfo(),
                                    tradeInfo,
                                    mSN,
                                    mIMEI,
                                    mTimeMargin,
                                    mPid,
                                    group.getMapUserInfo().getID(),
                                    pwEdit.getText().toString(),
                                    "",
                                    data[8],
                                    data[9]
                            );
                            publishTpTradeCommand(filterTag(telegram), null);
                        }

					}
				});
		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), null);

		DO_Dialog = builder.create();

		DO_Dialog.show();
	}
}
