package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.R;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.HashMap;
import java.util.Hashtable;

public class AccountWebView implements SurfaceHolder.Callback,
        WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {
    private CustomDialogInterface mCustomDialogInterface;
    protected final String basePath;
    public AccountWebCommand accountWebCommand;
    protected DratetoWebView webView;
    private Activity mActivity;
    private String mCurrentPageCommand;
    private AccountWebViewCallback mCallback;
    private ACCInfo accInfo;
    private int mCurArrowView;// 上一頁、下一頁
    private String mOS;
    private String mIMEI;
    private String mPid;
    private String mSN;
    private String mTpProdId;
    final GestureDetector gestureDetector;
    private UserGroup group;
    private long mTimeMargin;

    private String photo1Data;
    private boolean keepPage;

    Camera.PictureCallback pictureCallback;

    private Handler handler;

    private AccountsObject ACO;


    public interface CustomDialogInterface {
        AlertDialog.Builder getCustomDialog(Context context);
    }

    private boolean formatSign2(TradeInfo aTI, String[] sa_RawData) {
        new Base64();
        aTI.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
        aTI.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
        aTI.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
        if (TPParameters.getInstance().getCAZERO() != 0)// "12345\0"
            sa_RawData[1] = sa_RawData[1] + '\0';
        sa_RawData[0] = TradeHelper.setupRawData(aTI, sa_RawData);
        FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());

        try {
            aTI.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), sa_RawData[0], TPParameters.getInstance().getP7() == 1));
            return true;
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(1, accInfo.getMessage("SNP_CASIGN_MSG")));
            return false;
        }
    }

    private String[] emptyArray(String[] aArr, int aSize) {
        String[] rT = aArr;
        if (rT.length < aSize) {
            rT = new String[aSize];
            for (int i = 0; i < rT.length; i++) {
                try {
                    rT[i] = aArr[i];
                } catch (Exception e) {
                    rT[i] = "";
                }
            }
        }
        return rT;
    }

    private String executeQueryDialog(String aName, String aCommand) {
        String rE = "";
        if (aCommand.startsWith("[") || aCommand.startsWith("{")) {
            mCallback.executeQuery(aName, aCommand, null, aCommand);

        } else if (aCommand.startsWith("$")) {
            do$Action(aCommand, false);
        } else {
            rE = processCommand(aCommand, new HashMap<String, String>());
            mCurrentPageCommand = rE;
        }
        return rE;
    }

    // Focus direction matching the arrow currently shown
    private int getCurrentBtnDirection() {
        if (mCurArrowView == R.id.leftArrow) {
            return View.FOCUS_LEFT;
        }
        if (mCurArrowView == R.id.rightArrow) {
            return View.FOCUS_RIGHT;
        }
        return 0;
    }

    private AlertDialog.Builder getDialogStyle(Context context) {
        if (mCustomDialogInterface != null) {
            return mCustomDialogInterface.getCustomDialog(context);
        } else {
            return new AlertDialog.Builder(context);
        }
    }

    private void finalDialog() {
        AlertDialog alertdialog = getDialogStyle(mActivity)
                .setMessage(TextUtils.isEmpty(photo1Data) ? accInfo.getMessage("PHOTO_OPEN_TEXT") : photo1Data)
                .setTitle("訊息").setCancelable(false)
                .setPositiveButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();

                    }
                })
                .setNeutralButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        sendCameraTelegram();
                        arg0.dismiss();

                    }
                }).create();

        alertdialog.show();

    }

    private void delete_NAS(final String[] aData) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.accounts_web_check, null);
        ((TextView) view.findViewById(R.id.TV_Data)).setText(aData[0]);

        final String key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
                .getID());
        final EditText passwordField;

        if (accInfo.isLongTouchShowPw) {
            view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            passwordField = (EditText) view.findViewById(R.id.et_show_mp);
            layoutShowPW(view);
        } else {
            passwordField = (EditText) view.findViewById(R.id.ET_TPWD);
        }
        if(mTpProdId.equals("ESUN")){
            passwordField.setFilters( new InputFilter[] { new InputFilter.LengthFilter(10) } );
            checkPWDInput(view,key,true);
        }

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.CB_TPWD);

        LinearLayout llPWDEdit = (LinearLayout) view
                .findViewById(R.id.LinearLayout02);
        ViewGroup parent = (ViewGroup) llPWDEdit.getParent();
        parent.removeView(llPWDEdit);

        AlertDialog.Builder builder = getDialogStyle(mActivity).setTitle("取消申購資訊").setView(view);

        builder.setPositiveButton(accInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        if (mTpProdId.equals("ESUN")) {
                            if (TPParameters.getInstance().getCAPWD() != 0 && (passwordField.getText().length() <= 0)) {
                                handler.sendMessage(handler.obtainMessage(2, accInfo.getMessage("A_TPPWD_W")));
                            }
                            boolean isHideTradePPdialog = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
                            if (TPParameters.getInstance().getTPWD() != 0 && !isHideTradePPdialog) {

                                if (checkBox != null && checkBox.isChecked()) {

                                    byte[] TP_PWD = passwordField.getText().toString().getBytes();
                                    DB_Utility.setPreference(mActivity, key, TP_PWD);
                                } else {
                                    DB_Utility.deletePreference(mActivity, key);
                                }
                            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                String se_ca = passwordField.getText().toString();
                                String mSavePwd = DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID());
                                if (!se_ca.equals(mSavePwd)) {
                                    handler.sendMessage(handler.obtainMessage(1, accInfo.getMessage("A_CAPWD_W")));
                                    return;
                                }
                                if (checkBox != null && checkBox.isChecked()) {
                                    group.getMapUserInfo().setCAPWD(se_ca);
                                }
                            }
                        }

                        TradeInfo aTI = new TradeInfo();
                        aTI.setStockID(aData[1]);
                        aTI.setORDERNO(aData[2]);
                        aTI.setONO(aData[3]);
                        aTI.setBID(aData[4]);
                        aTI.setAC(aData[5]);
                        if (accountWebCommand != null) {
                            accountWebCommand.setupTradeInfoAccWebParam(mActivity, aTI);
                        }
                        if (TPParameters.getInstance().isCERT64()) {
                            aTI.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                        }
                        aTI.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                        if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
                            boolean signOk;
                            if (TPParameters.getInstance().getRAWAD() != null) {
                                Hashtable<String, String> h = TPParameters.getInstance().getRAWAD();
                                h = TPUtil.setupRAWDATA(mActivity, h, aTI, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                                String s_RawData;
                                try {
                                    s_RawData = TPParameters.getInstance().getRAWAD_String(h);
                                } catch (Exception e) {
                                    handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                                    e.printStackTrace();
                                    s_RawData = "";
                                }
                                signOk = formatSign(aTI, s_RawData);
                            } else {
                                if (mTpProdId.equals("TCS") || mTpProdId.equals("SLS")) {
                                    RawDataObj obj = new RawDataObj();
                                    UserInfo uift = group.getMapUserInfo();
                                    obj.setAccount_BID(uift.getSelectSCUserDetailInfo().getBID());
                                    obj.setAccount_AC(uift.getSelectSCUserDetailInfo().getAC());
                                    if (mTpProdId.equals("TCS")) {
                                        obj.setAccount_ID(uift.getSelectSCUserDetailInfo().getID());
                                    } else
                                        obj.setAccount_ID(uift.getID());
                                    obj.setAccount_ip(uift.getIP());
                                    obj.setStock_id(aData[1]);
                                    if (mTpProdId.equals("TCS")) {
                                        obj.setsdate(aData[4]);// SDATE
                                        obj.setpdate(aData[5]);// date
                                    } else if (mTpProdId.equals("SLS")) {
                                        obj.setsdate(aData[2]);
                                    }
                                    RawDataExceptions.raw_data = obj;
                                    String[] sa_RawData = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);

                                    signOk = formatSign2(aTI, sa_RawData);
                                } else
                                    signOk = true;
                            }
                            if (!signOk)
                                return;
                        }
                        keepPage = true;

                        String W9102ORDER = TPTelegram.W9102ORDER(group.getMapUserInfo(), aTI, mSN, mIMEI, mTimeMargin, mPid);

                        W9102ORDER = filterTag(W9102ORDER);
                        publishTpTradeCommand(W9102ORDER, null);
                    }
                });
        builder.setNegativeButton(accInfo.getMessage("CANCEL"), null);
        builder.show();

    }

    private String filterTag(String aStr) {
        String rS = aStr;
        if (aStr.indexOf("]") != -1)
            rS = rS.substring(rS.indexOf("]") + 1);
        else if (aStr.indexOf("{") != -1)
            rS = rS.substring(rS.indexOf("}") + 1);
        return rS;

    }

    private String getTabPreference() {
        String rS = AccountHelper.TAB_OFUTURES;
        if (ACO.getLIST() != null) {
            rS = "證券";
        } else if (ACO.getFOLIST() != null) {
            rS = "期權";
        } else if (ACO.getGLIST() != null) {
            rS = AccountHelper.TAB_OSTOCK;
        }

        SharePreferenceManager pm = new SharePreferenceManager(mActivity);
        pm.loadPreference("thi", 0);
        rS = pm.getString("thi", rS);

        return rS;
    }

    private void loadHtml(String aHtml) {
        StringBuffer sb = new StringBuffer()
                .append("<html>")
                .append(ReadCSS())
                .append(aHtml)
                .append("</body></html>");

        webView.loadDataWithBaseURL("file://" + basePath, sb.toString(),
                "text/html", "utf-8", null);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.invalidate();
                stopProgress();
            }
        });
    }
}
