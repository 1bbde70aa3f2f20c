package com.drateto.trade.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.securities.R;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountPageInfoHelper;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveOrderView;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class WebViewFragment extends BaseFragment {

    public interface IOrderActionListener {
        void onForward(ForwardId forwardId, String data);
    }

    private IOrderActionListener orderActionListener;
    private ACCInfo accInfo;
    private String FORMSTR = "";
    private String FUNCSTR = "";
    private String jump_command = "";
    private String poc_command = "";
    private String currentURL;
    private String currentIdCode;
    private String mCurrentPageCommand = "";
    private String mTpProdId;
    private int accountType;
    private LinearLayout main_layout;
    private ProgressBar mProgress;
    private TPLibAdapter TPLib;
    private NewOrderFrame.MyAccountWebViewCallback mCallback;
    private Activity mActivity;
    private TextView mFrameAccountTitle, mOrderAccountTitle, mSecOrderAccountTitle;
    private TabLayout tabLayout;
    private AccountDialog dialog;
    private long mTimeMargin;
    private String mOS;
    private String mSN;
    private String mIMEI;
    private String mProdId;
    private String mPid;
    public AccountPageInfoHelper pageInfoHelper;
    private ImageView filterBtn;
    private PopupWindow soActionWindow;
    protected ActionViewPagerAdapter actionViewPagerAdapter;
    private IFunction function;
    public Hashtable<String, String> func_Action;
    public AccountWebView.onSTKCalendarListener mSTKCalendarListener;
    private AccountWebView.CustomDialogInterface mCustomDialogInterface;
    private boolean isReload;
    public String CSS = "";
    public boolean isNewAO = true;
    private boolean keepPage;
    private UserGroup group;
    private final String EMPTY_VALUE = "";
    private final int CHANGE_SO_STOCK = 27;
    private final int BEST_FIVE_PUSH = 33;
    private final int BEST_FIVE_SETUP = 34;
    private String queryKind;
    private STKItem stkItem;
    private BestFiveOrderView bestFiveViewForChangePrice;
    private BestFiveOrderView bestFiveViewForChangeVol;
    private BestFiveOrderView bestFiveViewForDeleteStock;
    private DratetoWebViewForAccountsV2 wv;

    public WebViewFragment() {
    }

    /**
     * CA檢查監聽類
     */
    private AccountHelper.CaCheckListener onCACheckListener = new AccountHelper.CaCheckListener() {

        @Override
        public void onDownloadCA(String brokerId, String pkcs7data) {
            // The CA download is passed to TPLib using this fragment's product ID.
            TPLib.getCA(brokerId, pkcs7data, mTpProdId);
        }
    };

    /**
     * 1: 提示對話框, 2: Toast, CHANGE_SO_STOCK: 更換刪改單商品, BEST_FIVE_PUSH / BEST_FIVE_SETUP: 五檔更新
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Message 1 shows an alert dialog with HTML text, and message 2 shows a long toast.
            if (what == 1) {
                String msg = (String) message.obj;
                getDialogStyle(getActivity())
                        .setIcon(mActivity.getResources().getDrawable(R.drawable.alert_icon))
                        .setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                        .setMessage(Html.fromHtml(msg))
                        .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            } else if (what == 2) {
                Toast.makeText(mActivity, (String) message.obj, Toast.LENGTH_LONG).show();
            } else if (what == CHANGE_SO_STOCK) {
                // The CHANGE_SO_STOCK message object must be a list holding a String[] at index 0
                // and an STKItem at index 1.
                ArrayList list = (ArrayList) message.obj;
                changeSoStock((String[]) list.get(0), (STKItem) list.get(1));
            } else if (what == BEST_FIVE_PUSH) {
                refreshBestFiveView();
            } else if (what == BEST_FIVE_SETUP) {
                refreshBestFiveView();
                // The observer is removed before registering the new code and added back
                // afterwards, so exactly one pushStock observer is attached when switching
                // products.
                if (NetworkManager.getInstance().hasObserver(pushStock)) {
                    NetworkManager.getInstance().removeObserver(pushStock);
                }
                PublishTelegram.getInstance().register("P", stkItem.code);
                if (!NetworkManager.getInstance().hasObserver(pushStock)) {
                    NetworkManager.getInstance().addObserver(pushStock);
                }
            }
        }
    };

    /**
     * 目前商品的即時報價推播
     */
    private IObserver pushStock = new IObserver() {
        @Override
        public void pushAlarm(String s, String s1, byte[] data) {
            if (Logger.getMode() > 0) {
                Logger.debug(IOUtility.readString(data));
            }
            // Only the first parsed item is used. Pushes for a code other than currentIdCode are
            // ignored.
            STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list.get(0);
            if (!TextUtils.isEmpty(currentIdCode) && item != null && currentIdCode.equals(item.code)) {
                pushStockData(item);
            }
        }

        @Override
        public void pushMessage(String s, String s1) {
        }
    };

    /**
     * 改單 處理動作
     */
    private void AlterEOSTOCK(String[] str) {

        int ESCanalVol; //預設最高改量
        // The highest amount that can be changed is the remaining quantity in str[2] minus one, so
        // at least one unit stays open; for example a remaining quantity of 5 allows changes of 1
        // to 4. A remaining quantity of 1 gives 0, and then no entered amount can pass the range
        // check below.
        ESCanalVol = Integer.parseInt(str[2]) - 1; //扣減最低剩餘量 = 1
        LayoutInflater alterInflater = LayoutInflater.from(mActivity);
        View alterView = alterInflater.inflate(R.layout.accounts_web_alter, null);
        String stockMsg = str[0];
        //顯示 剩餘可改數量
        String message = stockMsg + "\n\n" + "可變更數量:" + ESCanalVol + "口" + "\n";
        ((TextView) alterView.findViewById(R.id.TV_Data)).setText(message);

        String title;

        // When ESUBVOL is 1, the field is labelled as the quantity to keep; otherwise it is
        // labelled as the quantity to reduce. In both cases the value is sent as Subvol.
        if (TPParameters.getInstance().getESUBVOL() == 1)
            title = "保留量";
        else
            title = "欲減量";

        final EditText passwordInput;
        ((TextView) alterView.findViewById(R.id.TV_AlterTitle)).setText(title);
        ((TextView) alterView.findViewById(R.id.TV_Unit)).setText("口");

        String encTPPWD = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());

        final CheckBox CB_TPWD = alterView.findViewById(R.id.CB_TPWD);
        // With long-press reveal switched on, the password is read from the alternate field, not
        // from ET_TPWD.
        if (accInfo.isLongTouchShowPw) {
            alterView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);    //密碼正常模糊顯示
            alterView.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);    //密碼長按顯示
            passwordInput = ((EditText) alterView.findViewById(R.id.et_show_mp));
            layoutShowPW(alterView);
        } else {
            passwordInput = ((EditText) alterView.findViewById(R.id.ET_TPWD));
        }

        //ESUN密碼長度上限10位
        if (mTpProdId.equals("ESUN"))
        {
            passwordInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(10)
            });
        }

        checkPWDInput(alterView, encTPPWD, accInfo.isEOUseTPWD());
        getDialogStyle(mActivity).setTitle(accInfo.getMessage("DIALOG_ALTER_TITLE"))
                .setView(alterView)
                .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        boolean isHideDialog = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
                        // A password is required when the trade password is switched on and its
                        // dialog is not hidden for this user, or whenever the CA password is
                        // switched on. In that case an empty field stops the order and shows a
                        // toast.
                        if ((TPParameters.getInstance().getTPWD() != 0 && !isHideDialog) || TPParameters.getInstance().getCAPWD() != 0) {
                            if (passwordInput.getText().length() <= 0) {
                                handler.sendMessage(handler.obtainMessage(2, accInfo.getMessage("A_TPPWD_W")));
                                return;
                            }
                        }

                        // The trade password check takes priority over the CA password. When both
                        // are switched on, only the trade password branch runs here, and the CA
                        // password is never compared against the stored one.
                        if (TPParameters.getInstance().getTPWD() != 0 && !isHideDialog) {
                            if (CB_TPWD != null && CB_TPWD.isChecked()) {
                                // When the box is ticked, the typed trade password is saved under
                                // the per-user key. When it is not ticked, any saved copy is
                                // deleted, so the stored value always follows the latest choice.
                                DB_Utility.setPreference(mActivity, encTPPWD, passwordInput.getText().toString().getBytes());
                            } else {
                                DB_Utility.deletePreference(mActivity, encTPPWD);
                            }
                        } else if (TPParameters.getInstance().getCAPWD() != 0) {

                            String CAPwd = passwordInput.getText().toString();
                            String cpass = DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID());
                            // If the CA password does not match the stored one, the order is
                            // stopped and an alert dialog is shown. Nothing is sent to the server.
                            if (!CAPwd.equals(cpass)) {
                                handler.sendMessage(handler.obtainMessage(1,
                                        accInfo.getMessage("A_CAPWD_W")));
                                return;
                            } else {
                                if (CB_TPWD != null && CB_TPWD.isChecked()) {
                                    group.getMapUserInfo().setCAPWD(passwordInput.getText().toString());
                                }
                            }
                        }

                        String ALTERVOL = ((EditText) alterView.findViewById(R.id.ET_Alter)).getText()
                                .toString().trim();

                        //判斷改量是否符合規範
                        if (!(ALTERVOL.equals("")) && (Integer.parseInt(ALTERVOL) > 0) && (Integer.parseInt(ALTERVOL) <= ESCanalVol)) {

                        } else {
                            Toast.makeText(mActivity, // 通知
                                    accInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        TradeInfo data = new TradeInfo();
                        data.setOriginalVol(str[1]);
                        data.setChangeVol(str[2]);
                        data.setORDERNO(str[4]); //委託書號
                        data.setONO(str[5]);
                        if (passwordInput != null) {
                            data.setTPpwd(passwordInput.getText().toString().trim());
                        }
                        // With the password dialog hidden, the saved trade password replaces
                        // whatever was typed, so the typed value set just above is overwritten.
                        if (isHideDialog) {
                            data.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
                        }
                        // The amount is parsed and turned back into a string, which removes
                        // leading zeros; for example "05" is sent as "5".
                        data.setSubvol(String.valueOf(Integer.parseInt(ALTERVOL)));//欲減量
                        //CERT64
	                    if (TPParameters.getInstance().isCERT64()) {
		                    data.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
	                    }
	                    data.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
	                    // Signing only happens when the selected account needs a certificate.
	                    // Otherwise the alter command is built without a signature.
	                    if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA())
                        {
                            String rawesSign = "";
                            // When RAWES parameters exist, the raw data is built from them and
                            // signed through formatSign. If building the string throws, an alert
                            // is shown but formatSign still runs, using an empty signature string.
                            if (TPParameters.getInstance().getRAWES() != null) {
                                Hashtable<String, String> RAWES = TPParameters.getInstance().getRAWES();
                                Hashtable<String, String> rawDataHashtable = TPUtil.setupRAWDATA(mActivity, RAWES, data, group.getMapUserInfo()
                                        , mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                                try {
                                    rawesSign = TPParameters.getInstance().getRAWES_String(rawDataHashtable);
                                } catch (Exception e)
                                {
                                    handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                                    e.printStackTrace();
                                }
                                // A false result from formatSign stops the order before any
                                // command is published.
                                if(!formatSign(data, rawesSign))
                                    return ;
                            } else {
                                // Without RAWES, the raw data is taken from the selected account
                                // and handed to RawDataExceptions through a static field, which
                                // getRawData then reads.
                                RawDataObj raw = new RawDataObj();
                                raw.setAccount_type(group.getMapUserInfo().getSelectECUserDetailInfo().getTYPE());
                                raw.setAccount_BID(group.getMapUserInfo().getSelectECUserDetailInfo().getBID());
                                raw.setAccount_AC(group.getMapUserInfo().getSelectECUserDetailInfo().getAC());
                                raw.setAccount_ID(group.getMapUserInfo().getID());
                                // For MLS the raw data also carries the login password, str[6],
                                // the IP address and the reduce amount. For this product str must
                                // therefore hold at least seven entries.
                                if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                                    raw.setAccount_PW(group.getMapUserInfo().getPWD());
                                    raw.setFo_Odo(str[6]);
                                    raw.setAccount_ip(group.getMapUserInfo().getIP());
                                    raw.setFo_Vol(data.getSubvol());
                                }
                                RawDataExceptions.raw_data = raw;
                                String[] rawData = RawDataExceptions.getRawData(mActivity, mTpProdId, "13", mTimeMargin);
                                Base64 base64 = new Base64();
                                data.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                data.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                data.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                // For DCN, MD5 is switched off globally. The certificate ID and
                                // serial fields are swapped compared with other products, and
                                // rawData[1] is sent Base64-encoded. Other products rebuild
                                // rawData[0] from the trade data instead.
                                if (mTpProdId.equals("DCN")) {
                                    TPParameters.getInstance().setMD5(0);
                                    data.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                    data.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                    data.setRawData(base64.encode(IOUtility.readBytes(rawData[1])));
                                } else {
                                    rawData[0] = TradeHelper.setupRawData(data, rawData);
                                }
                                // This must run before signing so that signIn uses the certificate
                                // state stored for this user.
                                FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
                                // If signing fails, the order is aborted and an alert dialog is
                                // shown instead of sending an unsigned change.
                                try { //改單簽章
                                    data.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), rawData[0]
                                            ,TPParameters.getInstance().getP7() == 1));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.debug("S2=pid==" + mTpProdId + "\nuid==" + group.getMapUserInfo().getID() + "\n" + mTimeMargin + "\n" + e.getMessage());
                                    handler.sendMessage(handler.obtainMessage(1, accInfo.getMessage("SNP_CASIGN_MSG")));
                                    return;
                                }
                            }
                        }
                        String TPCommand = TPTelegram.doEOTradeAlter(group.getMapUserInfo(), data, mSN, mIMEI, mTimeMargin, mPid);
                        // The command goes through filterTag before it is published. No callback
                        // is passed, so the reply is handled elsewhere.
                        publishTPCommand(filterTag(TPCommand), null);
                    }
                }).setNegativeButton(accInfo.getMessage("CANCEL"), null).show();
    }

}
