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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
import android.view.ViewGroup;
import java.util.HashMap;
import android.text.InputType;
import android.webkit.WebView;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.widget.DratetoWebView;
import java.net.URLDecoder;
import android.content.Context;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.utility.CommonUtility;
import java.util.List;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.content.Intent;
import android.net.Uri;
import com.drateto.securities.object.AccountsObject;
import com.drateto.widget.DratetoDialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.account.CustomSoActionViewPager;
import android.os.Bundle;
import android.view.MotionEvent;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import java.util.LinkedHashMap;
import android.webkit.WebViewClient;
import com.drateto.securities.model.IWebViewClientTelegram;
import com.drateto.securities.model.TpCommandAction;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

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
    private boolean keepPage = false;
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
                setupChangePriceView((String[]) list.get(0), (STKItem) list.get(1));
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

    /**
     * info holds the selected order's fields by position: [0] display text, [1] original volume,
     * [2] changeable volume, [4] order number, [5] ONO, and further broker-specific fields from
     * [6] on. A non-numeric info[2] throws NumberFormatException before any dialog is shown.
     */
    private void AlterFOSTOCK(final String[] info) {
        int changeVolumn = getChangableVolume(Integer.parseInt(info[2]), 0);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View root = inflater.inflate(R.layout.accounts_web_alter, null);

        String data = info[0] + "\n\n" + "可變更數量:" + changeVolumn + "口" + "\n";
        ((TextView)root.findViewById(R.id.TV_Data)).setText(data);

        // When FSUBVOL is 1 the entered number is the volume to keep, otherwise the volume to
        // reduce; only the label changes here, the value is sent as typed.
        String newVolumn = TPParameters.getInstance().getFSUBVOL() == 1 ? "保留量" : "欲減量";
        ((TextView)root.findViewById(R.id.TV_AlterTitle)).setText(newVolumn);
        ((TextView)root.findViewById(R.id.TV_Unit)).setText("口");

        final String SQLiteKey = TPUtil.getSQLiteKey("TWPD", this.group.getMapUserInfo().getID());
        final CheckBox cb_tpwd = (CheckBox) root.findViewById(R.id.CB_TPWD);

        final EditText et_tpwd;
        // With long-touch password reveal on, the plain ET_TPWD field is hidden and the input
        // comes from et_show_mp, so every later read must go through et_tpwd/passwordInput rather
        // than ET_TPWD.
        if (this.accInfo.isLongTouchShowPw) {
            root.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            root.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            et_tpwd = (EditText) root.findViewById(R.id.et_show_mp);
            layoutShowPW(root);
        } else {
            et_tpwd = ((EditText) root.findViewById(R.id.ET_TPWD));
        }
        // For ESUN the password input is capped at 10 characters.
        if (mTpProdId.equals("ESUN")) {
            et_tpwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        checkPWDInput(root, SQLiteKey, true);

        final EditText passwordInput = et_tpwd;
        getDialogStyle(mActivity)
                .setTitle(ACCInfo.getMessage("DIALOG_ALTER_TITLE"))
                .setView(root)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        TradeInfo tradeInfo;
                        boolean NeverRemind = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
                        // A password is required when the trade password is on and not suppressed
                        // by "never remind", or whenever the certificate password is on; an empty
                        // field stops here and the dialog has already closed.
                        if ((TPParameters.getInstance().getTPWD() != 0 && !NeverRemind) || TPParameters.getInstance().getCAPWD() != 0) {
                            if (passwordInput.getText().length() <= 0) {
                                handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
                                return;
                            }
                        }

                        // Trade password branch: a ticked checkbox stores the typed password under
                        // SQLiteKey for later use, an unticked one deletes any stored copy. This
                        // branch takes priority, so CAPWD is not compared when TPWD is active.
                        if (TPParameters.getInstance().getTPWD() != 0 && !NeverRemind) {
                            if (cb_tpwd != null && (cb_tpwd.isChecked())) {
                                DB_Utility.setPreference(mActivity, SQLiteKey, passwordInput.getText().toString().getBytes());
                            } else {
                                DB_Utility.deletePreference(mActivity, SQLiteKey);
                            }
                        } else if (TPParameters.getInstance().getCAPWD() != 0) {
                            // The certificate password must equal the stored one; a mismatch
                            // reports A_CAPWD_W and sends nothing.
                            if (!passwordInput.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
                                handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
                                return;
                            }

                            if (cb_tpwd != null && cb_tpwd.isChecked()) {
                                group.getMapUserInfo().setCAPWD(passwordInput.getText().toString());
                            }
                        }

                        String alterVolumn = ((EditText) root.findViewById(R.id.ET_Alter)).getText().toString().trim();
                        String raw_data = "";
                        // the entered volume must lie between 1 and the changeable volume
                        if (!alterVolumn.equals("") && Integer.parseInt(alterVolumn) > 0 &&
                                Integer.parseInt(alterVolumn) <= changeVolumn) {
                            tradeInfo = new TradeInfo();
                            tradeInfo.setOriginalVol(info[1]);
                            tradeInfo.setChangeVol(info[2]);
                            tradeInfo.setORDERNO(info[4]);
                            tradeInfo.setONO(info[5]);
                            if (passwordInput != null) {
                                tradeInfo.setTPpwd(passwordInput.getText().toString().trim());
                            }
                            // With "never remind" the stored trade password replaces whatever was
                            // typed, even an empty field.
                            if (NeverRemind) {
                                tradeInfo.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
                            }
                            // Parsing and reformatting drops leading zeros, so "05" is sent as
                            // "5".
                            tradeInfo.setSubvol(String.valueOf(Integer.parseInt(alterVolumn)));
                            if (TPParameters.getInstance().isCERT64()) {
                                tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                            }
                            tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                            // Only accounts that need CA signing build raw data and a signature;
                            // others go straight to the telegram.
                            if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {
                                // When a RAWFS template is configured it drives the raw data. If
                                // formatting throws, raw_data stays empty and is still passed to
                                // formatSign, which decides whether to continue.
                                if (TPParameters.getInstance().getRAWFS() != null) {
                                    Hashtable<String, String> value = TPParameters.getInstance().getRAWFS();
                                    Hashtable<String, String> RAWFS2MAP = TPUtil.setupRAWDATA(mActivity, value, tradeInfo,
                                            group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                                    try {
                                        raw_data = TPParameters.getInstance().getRAWFS_String(RAWFS2MAP);
                                    } catch (Exception e) {
                                        handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                                        e.printStackTrace();
                                    }

                                    if (!formatSign(tradeInfo, raw_data)) {
                                        return;
                                    }
                                } else {
                                    com.drateto.securities.object.RawDataObj obj = new com.drateto.securities.object.RawDataObj();
                                    obj.setAccount_type(group.getMapUserInfo().getSelectFCUserDetailInfo().getTYPE());
                                    obj.setAccount_BID(group.getMapUserInfo().getSelectFCUserDetailInfo().getBID());
                                    obj.setAccount_AC(group.getMapUserInfo().getSelectFCUserDetailInfo().getAC());
                                    obj.setAccount_ID(group.getMapUserInfo().getID());
                                    // CSC sets these fields here and falls through the chain below
                                    // without a further match.
                                    if (mTpProdId.toUpperCase(Locale.US).equals("CSC")) {
                                        obj.setAccount_ip(group.getMapUserInfo().getIP());
                                        obj.setFo_Odo(tradeInfo.getONO());
                                        obj.setFo_OdoSerial(tradeInfo.getORDERNO());
                                        obj.setFo_Vol(alterVolumn);
                                    }
                                    if (mTpProdId.toUpperCase(Locale.US).equals("DCN")) {
                                        // DCN sends a resulting volume instead of the entered one:
                                        // for example changeable 10, entered 3, info[8] 2 gives 10
                                        // - 3 + 2 = 9, which also overwrites the telegram's
                                        // subvol.
                                        int newVolume = Integer.parseInt(info[2]) - Integer.parseInt(alterVolumn) + Integer.parseInt(info[8]);
                                        String rawVolume = String.valueOf(newVolume);
                                        tradeInfo.setSubvol(String.valueOf(newVolume));
                                        obj.setFo_Odo(tradeInfo.getORDERNO());
                                        obj.setFo_OdoSerial(tradeInfo.getONO());
                                        obj.setFo_Vol(rawVolume);
                                        obj.setAccount_type(info[10]);
                                    } else if (mTpProdId.toUpperCase(Locale.US).equals("HNS")) {
                                        obj.setFo_Vol(alterVolumn);
                                        obj.setFo_Odo(tradeInfo.getONO());
                                        obj.setFo_OdoSerial(tradeInfo.getORDERNO());
                                    } else if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                                        obj.setAccount_ip(group.getMapUserInfo().getIP());
                                        obj.setFo_Odo(tradeInfo.getORDERNO());
                                        obj.setFo_OdoSerial(tradeInfo.getONO());
                                        obj.setFo_Vol(alterVolumn);
                                    } else if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                                        obj.setFo_Odo(info[4]);
                                        obj.setFo_OdoSerial(info[10]);
                                        obj.setAccount_type(info[11]);
                                        // SKIS adds info[8] to the entered volume, so entered 3
                                        // with info[8] 2 sends 5.
                                        obj.setFo_Vol(String.valueOf(Integer.parseInt(alterVolumn) + Integer.parseInt(info[8])));
                                    } else if (mTpProdId.toUpperCase(Locale.US).equals("PLS")) {
                                        obj.setAccount_Combination(group.getMapUserInfo().getSelectFCUserDetailInfo().getFTemp());
                                        obj.setStock_action(2);
                                        obj.setFo_Item(info[10]);
                                        obj.setFo_Vol(tradeInfo.getSubvol());

                                        // A leg string is split on "_" into call/put, date, price
                                        // and buy/sell. The first leg is read whenever the split
                                        // yields anything, so a string with fewer than four parts
                                        // throws ArrayIndexOutOfBoundsException; the second leg
                                        // falls back to empty fields when no "_" is present.
                                        String[] legCP1 = info[12].split("_");
                                        if (legCP1.length > 0) {
                                            obj.setFo_CP1(legCP1[0]);
                                            obj.setFo_Date1(legCP1[1]);
                                            obj.setFo_Price1(legCP1[2]);
                                            obj.setFo_BS1(legCP1[3]);
                                        }

                                        String[] legCP2 = info[13].split("_");
                                        if (legCP2.length > 1) {
                                            obj.setFo_CP2(legCP2[0]);
                                            obj.setFo_Date2(legCP2[1]);
                                            obj.setFo_Price2(legCP2[2]);
                                            obj.setFo_BS2(legCP2[3]);
                                        } else {
                                            obj.setFo_CP2("");
                                            obj.setFo_Date2("");
                                            obj.setFo_Price2("");
                                            obj.setFo_BS2("");
                                        }

                                        obj.setFo_Kind(info[14]);
                                        obj.setFo_Mark(info[15]);
                                        obj.setFo_Price(info[7]);
                                        obj.setFo_PriceType(info[16]);
                                        obj.setFo_TradeDate(info[17]);
                                        obj.setFo_OdoSerial(tradeInfo.getORDERNO());
                                        obj.setFo_Odo(tradeInfo.getONO());
                                        // Time-in-force codes: ROD maps to a space, FOK to "1",
                                        // IOC to "2"; any other value leaves Fo_Orcn unset.
                                        if (info[6].equals("ROD")) {
                                            obj.setFo_Orcn(" ");
                                        } else if (info[6].equals("FOK")) {
                                            obj.setFo_Orcn("1");
                                        } else if (info[6].equals("IOC")) {
                                            obj.setFo_Orcn("2");
                                        }
                                    } else if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                                        obj.setAccount_PW(group.getMapUserInfo().getPWD());
                                        // info[9] equal to "N" turns on the Double flag.
                                        if (info[9].equals("N"))
                                            obj.setfo_Double(true);
                                        obj.setFo_Odo(info[10]);
                                        obj.setAccount_ip(group.getMapUserInfo().getIP());
                                        obj.setFo_Vol(tradeInfo.getSubvol());
                                    }
                                    if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                                        obj.setAccount_ENumber(group.getMapUserInfo().getSelectSCUserDetailInfo().getENumber());
                                    }

                                    // The raw data object is handed over through a static field,
                                    // so it must be set right before getRawData reads it.
                                    RawDataExceptions.raw_data = obj;
                                    String[] raw = RawDataExceptions.getRawData(mActivity, mTpProdId, "6", mTimeMargin);
                                    Base64 base = new Base64();
                                    tradeInfo.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                    tradeInfo.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                    tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                                    // For DCN the CN and certificate serial are swapped into
                                    // CertID/CASN, MD5 is switched off globally, and raw[1] is
                                    // Base64 encoded into the trade info; every other broker
                                    // rebuilds raw[0] from the trade info instead.
                                    if(mTpProdId.equals("DCN")){
                                        TPParameters.getInstance().setMD5(0);
                                        tradeInfo.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                        tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                        tradeInfo.setRawData(base.encode(IOUtility.readBytes(raw[1])));
                                    }
                                    else
                                        raw[0] = TradeHelper.setupRawData(tradeInfo, raw);

                                    // Runs before signing so signIn sees the value that
                                    // setOldGCCAbyID sets for this user.
                                    FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
                                    try {
                                        // The P7 flag selects the signing format. On failure the
                                        // details are logged, a generic message is shown and the
                                        // order is not sent.
                                        tradeInfo.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), raw[0], TPParameters.getInstance().getP7() == 1));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.debug("S2=pid==" + mTpProdId + '\n' + "uid==" + group.getMapUserInfo().getID() + '\n' +
                                                "data==" + raw[0] + '\n' + mTimeMargin + '\n' + e.getMessage());
                                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                                        return;
                                    }
                                }
                            }
                            String command = TPTelegram.doFOTradeAlter(group.getMapUserInfo(), tradeInfo, mSN,
                                    mIMEI, mTimeMargin, mPid);
                            // Tags are filtered out of the command before publishing.
                            publishTPCommand(filterTag(command), null);
                        } else {
                            // Empty input, zero, negative values and values above the changeable
                            // volume end up here. Non-numeric text throws in parseInt instead of
                            // showing this message.
                            Toast.makeText(mActivity, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
                .show();
    }

	@SuppressWarnings("unused")
	private void AlterGOSTOCK(final String[] mSelected)
	{
		int remainVolume = Integer.parseInt(mSelected[3]);

		final View view = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_alter, null);

		String textViewString = mSelected[0] + "\n可變更數量:" + remainVolume + "股\n";
		if (mTpProdId.toUpperCase(Locale.US).equals("KGI") && mSelected.length > 7) {
			textViewString += ACCInfo.getMessage("GO_UNIT_SHOW") + mSelected[7] + "股\n";
		}
		((TextView) view.findViewById(R.id.TV_Data)).setText(textViewString);
		String dialogTitle = "";
		if (TPParameters.getInstance().getGSUBVOL() == 0) {
			dialogTitle = "欲減量";
		} else {
			dialogTitle = "保留量";

		}
		((TextView) view.findViewById(R.id.TV_AlterTitle)).setText(dialogTitle);
		((TextView) view.findViewById(R.id.TV_Unit)).setText("股");
		final String passwordStoreKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.CB_TPWD);
		EditText et = (EditText) view.findViewById(R.id.ET_TPWD);
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			et = (EditText) view.findViewById(R.id.et_show_mp);
			layoutShowPW(view);
		}
		// 證書密碼長度限制
		final EditText TP_PWD = et;
		if (mTpProdId.equals("ESUN")) {
			TP_PWD.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}
		checkPWDInput(view, passwordStoreKey, true);

		getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("DIALOG_ALTER_TITLE"))
				.setView(view)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						boolean isAuto = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());

						if (((TPParameters.getInstance().getTPWD() != 0 && !isAuto) || TPParameters.getInstance().getCAPWD() != 0)
								&& TP_PWD.getText().length() <= 0) {
							handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
							return;
						}
						if (TPParameters.getInstance().getTPWD() != 0 && !isAuto) {
							if (checkbox != null && checkbox.isChecked()) {
								DB_Utility.setPreference(mActivity, passwordStoreKey, TP_PWD.getText().toString().getBytes());
							} else {
								DB_Utility.deletePreference(mActivity, passwordStoreKey);
							}
						} else if (TPParameters.getInstance().getCAPWD() != 0) {
							if (!TP_PWD.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
								handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
								return;
							}
							if (checkbox != null) {
								if (checkbox.isChecked()) {
									group.getMapUserInfo().setCAPWD(TP_PWD.getText().toString());
								}
							}
						}

						String alterQty = ((EditText) view.findViewById(R.id.ET_Alter)).getText().toString().trim();

						if (alterQty.equals("") || Integer.parseInt(alterQty) <= 0 || Integer.parseInt(alterQty) > remainVolume) {
							Toast.makeText(mActivity, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"), Toast.LENGTH_SHORT).show();
							return;
						}

						TradeInfo info = new TradeInfo();
						info.setStockID(mSelected[1]);
						info.setOriginalVol(mSelected[2]);
						info.setONO(mSelected[6]);
						info.setORDERNO(mSelected[5]);

						if (TP_PWD != null) {
							info.setTPpwd(TP_PWD.getText().toString().trim());
						}

						// 自動帶入已儲存的交易密碼
						if (isAuto) {
							info.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity,
									TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
						}
						info.setSubvol(String.valueOf(Integer.parseInt(alterQty)));

						if (TPParameters.getInstance().isCERT64()) {
							info.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
						}

						info.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

						String Signature = "";
						if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA() && (TPParameters.getInstance().getRAWGS() != null)) {
							Hashtable<String, String> rawg = TPParameters.getInstance().getRAWGS();
							Hashtable<String, String> setupRAWDATA = TPUtil.setupRAWDATA(mActivity, rawg, info, group.getMapUserInfo(), mTpProdId, mPid, mSN,
									mOS, mIMEI, mTimeMargin);

							try {
								Signature = TPParameters.getInstance().getRAWGS_String(setupRAWDATA);
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
								e.printStackTrace();
							}
							if (!formatSign(info, Signature)) {
								return;
							}
						}

						String tp = TPTelegram.doGOTradeChange(group.getMapUserInfo(), info, mSN, mIMEI, mTimeMargin, mPid);
						publishTPCommand(filterTag(tp), null);
					}

				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	private View AlterSTOCK(String[] mSelected)
	{
		int remainSubUnit = Integer.parseInt(mSelected[4]);
		int remainVolume = Integer.parseInt(mSelected[3]);

		boolean isCanModify = (remainVolume < remainSubUnit);
		int changableVolume = getChangableVolume(Integer.parseInt(mSelected[3]), remainSubUnit);
		final View view = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_alter, null);
		String stockString = "";
		if (isCanModify) {
			stockString = "股";
			((TextView) view.findViewById(R.id.TV_Unit)).setText("股");
		} else {
			stockString = "單位";
		}
		String textViewString = mSelected[0] + "\n\n可變更數量:" + changableVolume + stockString + "\n";
		((TextView) view.findViewById(R.id.TV_Data)).setText(textViewString);
		((TextView) view.findViewById(R.id.TV_Data)).setVisibility(View.GONE);
		String dialogTitle = "";
		switch (TPParameters.getInstance().getSUBVOL()) {
			case 0:
				dialogTitle = "保留量";
				break;
			case 1:
				dialogTitle = "欲減量";
				break;
			case 2:
				if (isCanModify) {
					dialogTitle = "欲減量";
				} else {
					dialogTitle = "保留量";
				}
				break;
			case 3:
				if (isCanModify) {
					dialogTitle = "保留量";
				} else {
					dialogTitle = "欲減量";
				}
				break;
		}
		((TextView) view.findViewById(R.id.TV_AlterTitle)).setText(dialogTitle);
		final String passwordStoreKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.CB_TPWD);

		EditText et = (EditText) view.findViewById(R.id.ET_TPWD);
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			et = (EditText) view.findViewById(R.id.et_show_mp);
			layoutShowPW(view);
		}
		checkPWDInput(view, passwordStoreKey, true);

		TPLoginDialog.loginLastClickTime = 0;
		return view;
	}

	private void ChangeFOSTOCK(final String[] mSelected)
	{
		final View view = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_change, null);
		if (mSelected[7].equals("M")) {
			((TextView) view.findViewById(R.id.TV_Data)).setText("原委託價：市價");
		} else if (mSelected[7].equals("N")) {
			((TextView) view.findViewById(R.id.TV_Data)).setText("原委託價：範圍市價");
		} else {
			((TextView) view.findViewById(R.id.TV_Data)).setText("原委託價：" + mSelected[7]);
		}
		final String passwordStoreKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final EditText TP_PWD = getFOAlterPricePassword(view);
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			layoutShowPW(view);
		}
		// 證書密碼長度限制
		if (mTpProdId.equals("ESUN")) {
			TP_PWD.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}
		checkPWDInput(view, passwordStoreKey, true);

		final Spinner spinner = (Spinner) view.findViewById(R.id.SP_MPrice);
		ArrayAdapter<String> adapter;
		if (TPParameters.getInstance().isNPRICEFLAG()) {
			adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, new String[] { "限價", "市價", "範圍市價" });
		} else {
			adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, new String[] { "限價", "市價" });
		}
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			int transparentColor = mActivity.getResources().getColor(android.R.color.transparent);

			@Override
			public void onItemSelected(AdapterView<?> arg0, View selectedItemView, int position, long id)
			{
				switch (position) {
					case 0:
						view.findViewById(R.id.ET_AlterPrice).setEnabled(true);
						((EditText) view.findViewById(R.id.ET_AlterPrice)).setText("");

						// 記住原本的文字顏色
						if (transparentColor == mActivity.getResources().getColor(android.R.color.transparent)) {
							transparentColor = ((EditText) view.findViewById(R.id.ET_AlterPrice)).getCurrentTextColor();
						}

						((EditText) view.findViewById(R.id.ET_AlterPrice)).setTextColor(transparentColor);
						view.findViewById(R.id.RB_ROD).setEnabled(true);
						view.findViewById(R.id.RB_IOC).setEnabled(false);
						view.findViewById(R.id.RB_FOK).setEnabled(false);
						((RadioButton) view.findViewById(R.id.RB_ROD)).setChecked(true);
						break;
					case 1:
						((EditText) view.findViewById(R.id.ET_AlterPrice)).setText("市價");
						((EditText) view.findViewById(R.id.ET_AlterPrice)).setTextColor(0xFFFF00FF);
						view.findViewById(R.id.ET_AlterPrice).setEnabled(false);
						view.findViewById(R.id.RB_ROD).setEnabled(false);
						view.findViewById(R.id.RB_IOC).setEnabled(true);
						((RadioButton) view.findViewById(R.id.RB_IOC)).setChecked(true);
						if (!mSelected[8].equals("") && Integer.parseInt(mSelected[8]) > 0) {
							view.findViewById(R.id.RB_FOK).setEnabled(false);
						} else {
							view.findViewById(R.id.RB_FOK).setEnabled(true);
						}
						break;
					case 2:
						((EditText) view.findViewById(R.id.ET_AlterPrice)).setText("範圍市價");
						((EditText) view.findViewById(R.id.ET_AlterPrice)).setTextColor(0xFFFF00FF);
						view.findViewById(R.id.ET_AlterPrice).setEnabled(false);
						view.findViewById(R.id.RB_ROD).setEnabled(false);
						view.findViewById(R.id.RB_IOC).setEnabled(true);
						((RadioButton) view.findViewById(R.id.RB_IOC)).setChecked(true);
						if (!mSelected[8].equals("") && Integer.parseInt(mSelected[8]) > 0) {
							view.findViewById(R.id.RB_FOK).setEnabled(false);
						} else {
							view.findViewById(R.id.RB_FOK).setEnabled(true);
						}
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		showChangeFOStockDialog(mActivity, view, mSelected);
		// 限制改價欄位長度
		final EditText alterPriceET = (EditText) view.findViewById(R.id.ET_AlterPrice);
		if (alterPriceET != null && alterPriceET.isShown()) {
			alterPriceET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(TradeInfo.foOrderPriceLength) });
		}
	}

	private void GENDialog(String info)
	{
		Logger.debug("AccountWebView::GENDialog() == " + info);

		String[] splitInfo = info.split(",");
		boolean isNeedConfirm = false;
		String forwardServer = "";

		if (splitInfo.length >= 4 && !TextUtils.isEmpty(splitInfo[3]) && splitInfo[3].equalsIgnoreCase("Y")) {
			isNeedConfirm = true;
		}

		if (splitInfo.length >= 5 && !TextUtils.isEmpty(splitInfo[4]) && splitInfo[4].startsWith("IP")) {
			forwardServer = splitInfo[4];
		}

		TradeInfo info1 = new TradeInfo();
		UserInfo mapUserInfo = group.getMapUserInfo();

		String outgoingData = "";
		String msgToBeVerified = "";

		outgoingData = splitInfo[1];
		info1.setGPARAM(splitInfo[2]);

		boolean isNeedCA = false;
		UserDetailInfo udi = mapUserInfo.getCurrentAccount(mapUserInfo.currentType);
		if (udi == null) {
			udi = mapUserInfo.getAllUnhiddenAccountList().get(0);
		}
		if (udi == null || udi.isNeedCA()) {
			isNeedCA = true;
		}

		if (isNeedCA && CertificateUtility.checkCertSerialExit(mActivity, mTpProdId, group.getMapUserInfo().getID())) {
			info1.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
			info1.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
			info1.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, mapUserInfo.getID()));

			if (TPParameters.getInstance().isCERT64()) {
				info1.setCERT64(AccountUtility.getCERT64(mActivity, mapUserInfo));
			}
		}
		else if (isNeedCA) {
			handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("CA_NOT_EXIT2")));
			return;
		}

		msgToBeVerified = IOUtility.readString(new Base64().decode(outgoingData));

		StringBuilder sb = new StringBuilder();

		sb.append(msgToBeVerified);

		String verifiableMessage = TradeHelper.setupRawDataFromString(info1, sb.toString());

		if (isNeedCA && !TextUtils.isEmpty(msgToBeVerified)) {
			String base64_Sign = AccountUtility.getSignData(mActivity, mapUserInfo.getID(), verifiableMessage);
			info1.setSignCA(base64_Sign);
		} else {
			info1.setSignCA("");
		}

		String tp = TPTelegram.W1101ORDER(mapUserInfo, info1, splitInfo[2], mSN, mIMEI, mTimeMargin, mPid);

		final AccountWebView.AccountWebViewCallback.TPCommandParameter command = new AccountWebView.AccountWebViewCallback.TPCommandParameter(tp, null);
		command.forwardServer = forwardServer;
		if (isNeedConfirm) {

			TextView message = new TextView(mActivity);
			message.setText(splitInfo[0]);
			message.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);

			getDialogStyle(mActivity).setTitle("確認訊息").setView(message).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					publishTPCommand(command);
				}
			}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
					.show();
		} else {
			publishTPCommand(command);
		}

	}

    private void NAO_Dialog(String bidAc, final String[] values) {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View wAO = factory.inflate(R.layout.accounts_web_check, null);
        TextView tv = (TextView) wAO.findViewById(R.id.TV_Data);
        tv.setText(values[0]);
        LinearLayout llao = (LinearLayout) wAO.findViewById(R.id.LinearLayout02);
        ViewGroup vg = (ViewGroup) llao.getParent();
        vg.removeView(llao);
        final String[] b = bidAc.split("-");

        getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("AO_TITLE"))
                .setView(wAO)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String signAO = "";
                        TradeInfo info = new TradeInfo();
                        info.setStockID(values[1]);
                        if (!values[2].equals("")) {
                            info.setID(values[2]);
                        } else {
                            info.setID(group.getMapUserInfo().getID());
                        }
                        info.setBID(b[0]);
                        info.setAC(b[1]);

                        // 國內  CERT64
                        if (TPParameters.getInstance().isCERT64()) {
                            info.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                        }
                        //調整國內最新的OU
                        info.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                        if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
                            if (TPParameters.getInstance().getRAWAO() != null) {
                                Hashtable<String, String> raw = TPParameters.getInstance().getRAWAO();
                                Hashtable<String, String> table = TPUtil.setupRAWDATA(mActivity, raw, info, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                                try {
                                    signAO = TPParameters.getInstance().getRAWAO_String(table);
                                } catch (Exception e) {
                                    handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                                    e.printStackTrace();
                                }
                                if (!formatSign(info, signAO)) return;
                            }

                        }
                        keepPage = true;

                        String orderString = TPTelegram.W9101ORDER(group.getMapUserInfo(), info, mSN, mIMEI, mTimeMargin, mPid);
                        publishTPCommand(filterTag(orderString), null);
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    private String ReadCSS() {
        if (TextUtils.isEmpty(CSS))
            CSS = "ACCOUNTS.css";
        return new String(IOUtility.loadFile(mActivity, CSS));
    }

    private void RunScript(String script) {
        if (script.equals("")) {
            return;
        }
        String function;
        String[] parameters = null;
        String[] scripts = script.split(",");

        function = scripts[0];
        if (scripts.length > 1) {
            parameters = new String[scripts.length - 1];
            for (int i = 1; i < scripts.length; i++) {
                HashMap<String, String> attributes = new HashMap<String, String>();
                String result = processCommand(scripts[i], attributes);
                result = result.trim();
                if (result.equals("EBID") || result.equals("%02EBID%02")) {
                    parameters[i - 1] = group.getMapUserInfo()
                            .getSelectECUserDetailInfo().getBID();
                } else if (result.equals("EAC") || result.equals("%02EAC%02")) {
                    parameters[i - 1] = group.getMapUserInfo()
                            .getSelectECUserDetailInfo().getAC();
                } else {
                    parameters[i - 1] = result;
                }
            }
        }

        if (wv != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("javascript:");
            sb.append(function);
            sb.append("(");
            if (parameters != null) {
                for (int i = 0; i < parameters.length; i++) {
                    if (i == 0) {
                        sb.append("'");
                        sb.append(escapeScriptArgument(parameters[i]));
                        sb.append("'");
                    } else {
                        sb.append(",");
                        sb.append("'");
                        sb.append(escapeScriptArgument(parameters[i]));
                        sb.append("'");
                    }
                }
            }
            sb.append(")");
            wv.loadUrl(sb.toString());
        }
    }

    private static String escapeScriptArgument(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '"':
                    out.append("\\\"");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '<':
                case '>':
                case '\u2028':
                case '\u2029':
                    out.append(String.format(Locale.US, "\\u%04x", (int) c));
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    private boolean checkCACODE() {
        // 比對裝置上的憑證序號與帳戶的CACODE
        if (CertificateUtility.checkCertSerialExit(mActivity, mTpProdId, group.getMapUserInfo().getID())) {
            UserInfo mUserInfo = group.getUser(0);
            if (!mUserInfo.getCACODE().equals("")) {
                String CACODE = TPUtil.trimLeft(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()), '0');
                CACODE = CACODE.toUpperCase();
                String OldCACODE = mUserInfo.getCACODE();
                OldCACODE = TPUtil.trimLeft(OldCACODE, '0');
                OldCACODE = OldCACODE.toUpperCase();

                if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                    if (!OldCACODE.equals(CACODE)) {
                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("CA_STOP2")));
                        return false;
                    }
                } else {
                    if (!OldCACODE.equals(CACODE)) {
                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("CA_STOP2")));
                        return false;
                    }
                }

            }
        }
        return true;
    }

    private View confirmDeleteStock(final String[] s, final boolean formatSP) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.accounts_web_check, null);
        ((TextView) view.findViewById(R.id.TV_Data)).setText(s[0]);
        ((TextView) view.findViewById(R.id.TV_Data)).setVisibility(View.INVISIBLE);
        final String sqlite_key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        CheckBox remember = ((CheckBox) view.findViewById(R.id.CB_TPWD));
        EditText ETtpwd = null;


        if (accInfo.isLongTouchShowPw) {
            //長按眼睛
            view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            ETtpwd = (EditText) view.findViewById(R.id.et_show_mp);

            layoutShowPW(view);
        } else {
            ETtpwd = (EditText) view.findViewById(R.id.ET_TPWD);
        }

        checkPWDInput(view, sqlite_key, true);
        TPLoginDialog.loginLastClickTime = 0;

        ((TextView) view.findViewById(R.id.TV_Data)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.TV_Data2)).setVisibility(View.GONE);

        return view;
    }

    private void deleteEOSTOCK(final String[] values) {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View wEOSTOCK = factory.inflate(R.layout.accounts_web_check, null);
        TextView tv = (TextView) wEOSTOCK.findViewById(R.id.TV_Data);
        tv.setText(values[0]);
        final String sqlite_key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        final CheckBox remember = (CheckBox) wEOSTOCK.findViewById(R.id.CB_TPWD);
        final EditText tpwd;

        if (accInfo.isLongTouchShowPw) {
            //長按眼睛
            wEOSTOCK.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            wEOSTOCK.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            tpwd = (EditText) wEOSTOCK.findViewById(R.id.et_show_mp);

            layoutShowPW(wEOSTOCK);
        } else {
            tpwd = (EditText) wEOSTOCK.findViewById(R.id.ET_TPWD);
        }

        if (mTpProdId.equals("ESUN")) {
            tpwd.setFilters(
                    new InputFilter[]{
                            new InputFilter.LengthFilter(10)
                    }
            );
        }
        checkPWDInput(wEOSTOCK, sqlite_key, accInfo.isEOUseTPWD());

        getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
                .setView(wEOSTOCK)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String signCA = "";
                        boolean showTickDialog = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());

                        boolean savesqlitekey = false;
                        if (accInfo.isEOUseTPWD() && TPParameters.getInstance().getTPWD() != 0 && !showTickDialog) {
                            savesqlitekey = true;
                        }

                        if ((!savesqlitekey && TPParameters.getInstance().getCAPWD() == 0) || tpwd.getText().length() > 0) {
                            if (savesqlitekey && TPParameters.getInstance().getTPWD() != 0) {
                                //提示密碼
                                if (remember != null && remember.isChecked()) {
                                    DB_Utility.setPreference(mActivity, sqlite_key, tpwd.getText().toString().getBytes());  //儲存密碼
                                } else {
                                    DB_Utility.deletePreference(mActivity, sqlite_key);
                                }
                            } else {
                                if (TPParameters.getInstance().getCAPWD() != 0) {
                                    if (tpwd.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
                                        if (remember != null && remember.isChecked()) {
                                            group.getMapUserInfo().setCAPWD(tpwd.getText().toString());
                                        }
                                    } else {
                                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
                                        return;
                                    }
                                }
                            }
                            TradeInfo info = new TradeInfo();
                            info.setOriginalVol(values[1]);
                            info.setSubvol(values[2]);
                            info.setORDERNO(values[4]);
                            info.setONO(values[5]);
                            if (tpwd != null) {
                                info.setTPpwd(tpwd.getText().toString().trim());
                            }
                            if (showTickDialog) {
                                String pwd = IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID())));
                                info.setTPpwd(pwd);
                            }
                            // 國內  CERT64
                            if (TPParameters.getInstance().isCERT64()) {
                                info.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                            }
                            //調整國內最新的OU
                            info.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                            if (group.getMapUserInfo().getSelectECUserDetailInfo().isNeedCA()) {

                                if (TPParameters.getInstance().getRAWED() != null) {
                                    Hashtable<String, String> raw = TPParameters.getInstance().getRAWED();
                                    Hashtable<String, String> table = TPUtil.setupRAWDATA(mActivity, raw, info, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                                    try {
                                        signCA = TPParameters.getInstance().getRAWED_String(table);
                                    } catch (Exception e) {
                                        handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                                        e.printStackTrace();
                                    }
                                    if (!formatSign(info, signCA)) return;
                                } else {
                                    RawDataObj rd = new RawDataObj();
                                    rd.setAccount_type(group.getMapUserInfo().getSelectECUserDetailInfo().getTYPE());
                                    rd.setAccount_BID(group.getMapUserInfo().getSelectECUserDetailInfo().getBID());
                                    rd.setAccount_AC(group.getMapUserInfo().getSelectECUserDetailInfo().getAC());
                                    rd.setAccount_ID(group.getMapUserInfo().getID());
                                    rd.setAccount_ip(group.getMapUserInfo().getIP());
                                    if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                                        rd.setAccount_PW(group.getMapUserInfo().getPWD());
                                        rd.setFo_Odo(values[6]);
                                        rd.setAccount_ip(group.getMapUserInfo().getIP());
                                        rd.setFo_Vol(values[2]);
                                    }
                                    RawDataExceptions.raw_data = rd;
                                    String[] strings = RawDataExceptions.getRawData(mActivity, mTpProdId, "12", mTimeMargin);
                                    Base64 encoder = new Base64();

                                    info.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                    info.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                    info.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                                    if (mTpProdId.equals("DCN")) {
                                        TPParameters.getInstance().setMD5(0);
                                        info.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                        info.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                        info.setRawData(encoder.encode(IOUtility.readBytes(strings[1])));
                                    } else {
                                        String rawData = strings[0];
                                        rawData = TradeHelper.setupRawData(info, strings);
                                        strings[0] = rawData;
                                    }
                                    FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
                                    try {
                                        signCA = CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), strings[0], TPParameters.getInstance().getP7() == 1);
                                        info.setSignCA(signCA);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.debug("S2=pid==" + mTpProdId + "\nuid==" + group.getMapUserInfo().getID() + "\n" + mTimeMargin + "\n" + e.getMessage());
                                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                                        return;
                                    }
                                }
                            }
                            String orderString = TPTelegram.doEOTradeDelete(group.getMapUserInfo(), info, mSN, mIMEI, mTimeMargin, mPid);
                            publishTPCommand(filterTag(orderString), null);
                        } else {
                            handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
                            return;
                        }
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    private void deleteFOSTOCK(final String[] s, boolean showCFMessage) {
        String msg = s[0];
        if (showCFMessage) msg = s[0] + " 是否要刪單?";
        View view = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        ((TextView) view.findViewById(R.id.TV_Data)).setText(msg);
        final String sqlite_key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        CheckBox remember = ((CheckBox) view.findViewById(R.id.CB_TPWD));
        final EditText ETtpwd;

        if (accInfo.isLongTouchShowPw) {
            //長按眼睛
            view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            ETtpwd = (EditText) view.findViewById(R.id.et_show_mp);

            layoutShowPW(view);
        } else {
            ETtpwd = (EditText) view.findViewById(R.id.ET_TPWD);
        }

        //For ESUN
        if (mTpProdId.equals("ESUN")) {
            ETtpwd.setFilters(
                    new InputFilter[]{
                            new InputFilter.LengthFilter(10)
                    }
            );
        }

        checkPWDInput(view, sqlite_key, true);

        getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
                .setView(view)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteFOSTOCKOK(s, view);
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    private void deleteGOSTOCK(final String[] values) {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View view = factory.inflate(R.layout.accounts_web_check, null);
        TextView tv = (TextView) view.findViewById(R.id.TV_Data);
        tv.setText(values[0]);
        final String sqlite_key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        CheckBox remember = (CheckBox) view.findViewById(R.id.CB_TPWD);
        final EditText ETtpwd;

        if (accInfo.isLongTouchShowPw) {
            //長按眼睛
            view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            ETtpwd = (EditText) view.findViewById(R.id.et_show_mp);

            layoutShowPW(view);
        } else {
            ETtpwd = (EditText) view.findViewById(R.id.ET_TPWD);
        }

        //For ESUN
        if (mTpProdId.equals("ESUN")) {
            ETtpwd.setFilters(
                    new InputFilter[]{
                            new InputFilter.LengthFilter(10)
                    }
            );
        }

        checkPWDInput(view, sqlite_key, true);

        getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
                .setView(view)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteGOSTOCKOK(values, view);
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    private View deleteStock(String[] s, boolean formatSP) {
        if (formatSP) {
            s = formatSPtoSS(s);
        }
        View view = checkConfirmDialog4Esun(s, false);
        if (view != null) {
            return view;
        } else {
            return confirmDeleteStock(s, formatSP);
        }
    }
    
    /**
     * Cancels a subscription. data[0] is displayed; data[1..3] are stock id, order number and ONO
     * when present. The TCS, SLS, HNS, DCN and SKIS signing branches index data[4] to data[6]
     * without length checks, so a shorter array throws there.
     */
    private void delete_AS(final String[] data) {
		final UserInfo userInfo = group.getMapUserInfo();
		View v = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
		TextView TV_Data = (TextView)v.findViewById(R.id.TV_Data);
		TV_Data.setText(data[0]);
		final CheckBox CB_TPWD = (CheckBox)v.findViewById(R.id.CB_TPWD);
		
		final EditText pwd;
		// With long-touch reveal enabled, the eye-toggle field replaces ET_TPWD, and pwd refers to
		// whichever field is visible.
		if (accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwd = (EditText)v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwd = (EditText)v.findViewById(R.id.ET_TPWD);
		}
		
		// 交易密碼長度限制
		if (mTpProdId.equals("ESUN")) {
			pwd.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(10)
			});
		}
		
		// The password row is removed only when no CA password is needed and either no trade
		// password is needed or the product is SUN.
		if (TPParameters.getInstance().getCAPWD() == 0
				&& (TPParameters.getInstance().getTPWD() == 0 || accInfo.getTPProdID().equals("SUN"))) {			
			LinearLayout llayout_a2 = (LinearLayout)v.findViewById(R.id.LinearLayout02);
			((ViewGroup)llayout_a2.getParent()).removeView(llayout_a2);
		}else{		
			if(TPParameters.getInstance().getCAPWD() != 0){				
				
				TextView TV_TPWD = (TextView)v.findViewById(R.id.TV_TPWD);
				TV_TPWD.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
				pwd.setHint(ACCInfo.getMessage("CA_MP"));
				// Auto paste password
				if (!userInfo.getCAPWD().equals("")) {				
					pwd.setText(userInfo.getCAPWD());
					CB_TPWD.setChecked(true);
					// 隱藏憑證密碼輸入欄位 
					if (TPParameters.getInstance().getCAPWD() == 2){
						LinearLayout linearLayout02 = (LinearLayout)v.findViewById(R.id.LinearLayout02); 
						linearLayout02.setVisibility(View.GONE);
					}
				}				
			}			
		}
		
		getDialogStyle(mActivity).setTitle("取消申購資訊")
		.setView(v)
		.setPositiveButton(ACCInfo.getMessage("OK"), 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				TradeInfo tradeInfo = new TradeInfo();
				String before_signData = "";
				// CA password mode takes priority over trade password mode. The typed value must
				// match the stored password, or the dialog closes without sending. The remember
				// box decides whether the value stays in userInfo or is cleared.
				if (TPParameters.getInstance().getCAPWD() != 0 && !accInfo.getTPProdID().equals("SUN")) {
					String insertPassword = pwd.getText().toString();
					String savedPassword = DB_Utility.getPassword(mActivity, mTpProdId, userInfo.getID());
					if(!insertPassword.equals(savedPassword)){
						Toast.makeText(mActivity, ACCInfo.getMessage("O_CAPWD_W"), Toast.LENGTH_SHORT).show();
						return;
					}
					if (CB_TPWD != null && CB_TPWD.isChecked()) {
						userInfo.setCAPWD(insertPassword);
					}else{
						userInfo.setCAPWD("");
					}
				}else if(TPParameters.getInstance().getTPWD() == 1 && !accInfo.getTPProdID().equals("SUN")){
					// An empty trade password is reported through handler message 2, and the order
					// is not sent.
					if (pwd.length() == 0) {
						handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("O_TPPWD_W")));
						return;
					}
					tradeInfo.setTPpwd(pwd.getText().toString());
					if (CB_TPWD != null && CB_TPWD.isChecked()) {
						userInfo.setTPWD(pwd.getText().toString());
					} else {
						userInfo.setTPWD("");
					}
				}
				
				// Optional fields are set only when present, so a one-element array still produces
				// a request without these fields.
				if (data.length > 1)    tradeInfo.setStockID(data[1]);
				if (data.length > 2)    tradeInfo.setORDERNO(data[2]);
				if (data.length > 3)    tradeInfo.setONO(data[3]);
				
				if (TPParameters.getInstance().isCERT64()) {
					tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
				}
				
				String OU = FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID());
				tradeInfo.setOU(OU);
				
				// raw data
				if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
					// Signing only runs when the selected securities account needs a certificate.
					// A false result from any branch aborts before keepPage or publishing.
					// Unlisted products fall through to true and send unsigned.
					boolean isRawAD;		// raw data whether succeed
					if( TPParameters.getInstance().getRAWAD() != null){
						//取RAW資料步驟 01
						Hashtable<String, String> ht = TPParameters.getInstance().getRAWAD();
						Hashtable<String, String> hst = TPUtil.setupRAWDATA(mActivity, ht, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
						
						//取RAW資料步驟 02
						try {
							// If building the raw string fails, the error goes to handler message
							// 1, but signing still runs with the empty before_signData.
							before_signData = TPParameters.getInstance().getRAWAD_String(hst);
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
							e.printStackTrace();
						}
						
						isRawAD = formatSign(tradeInfo, before_signData);
					} else if (mTpProdId.equals("TCS") ||
							mTpProdId.equals("SLS")) {
						RawDataObj rdo = new RawDataObj();
						UserInfo info = group.getMapUserInfo();
						rdo.setAccount_BID(info.getSelectSCUserDetailInfo().getBID());
						rdo.setAccount_AC(info.getSelectSCUserDetailInfo().getAC());
						if (mTpProdId.equals("TCS")) {
							// TCS signs with the sub-account's ID, while SLS uses the login user's
							// ID. SLS also takes its date from data[2], the order number slot,
							// rather than data[4].
							rdo.setAccount_ID(info.getSelectSCUserDetailInfo().getID());
						} else {
							rdo.setAccount_ID(info.getID());
						}
						rdo.setAccount_ip(info.getIP());
						rdo.setStock_id(data[1]);
						if (mTpProdId.equals("TCS")) {
							rdo.setsdate(data[4]);
							rdo.setpdate(data[5]);
						} else if (mTpProdId.equals("SLS")) {
							rdo.setsdate(data[2]);
						}
						
						// The raw data object is handed over through a static field that
						// getRawData reads. It must be assigned immediately before the call, and
						// concurrent callers would overwrite each other.
						RawDataExceptions.raw_data = rdo;
						// Code "10" selects the TCS/SLS raw format; HNS, DCN and SKIS use "11".
						String []rawDatas = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
						isRawAD = formatSign2(tradeInfo, rawDatas);
					}else if(mTpProdId.equals("HNS")){
						RawDataObj rdo = new RawDataObj();
						UserInfo info = group.getMapUserInfo();
						rdo.setAccount_BID(info.getSelectSCUserDetailInfo().getBID());
						rdo.setAccount_AC(info.getSelectSCUserDetailInfo().getAC());
						rdo.setAccount_ID(info.getID());
						rdo.setStock_id(data[1]);
						rdo.setsdate(data[4]);
						rdo.setpdate(data[5]);
						RawDataExceptions.raw_data = rdo;
						String []rawDatas = RawDataExceptions.getRawData(mActivity, mTpProdId, "11", mTimeMargin);
						isRawAD = formatSign2(tradeInfo, rawDatas);
					}else if(mTpProdId.equals("DCN")){
						RawDataObj rdo = new RawDataObj();
						// DCN also needs the certificate serial in the request, taken for the
						// current user.
						tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
						UserInfo info = group.getMapUserInfo();
						rdo.setTrade_date(data[4]);
						rdo.setFo_OdoSerial(data[5]);
						rdo.setFo_Odo(data[6]);
						rdo.setAccount_BID(info.getSelectSCUserDetailInfo().getBID());
						rdo.setAccount_AC(info.getSelectSCUserDetailInfo().getAC());
						RawDataExceptions.raw_data = rdo;
						String []rawDatas = RawDataExceptions.getRawData(mActivity, mTpProdId, "11", mTimeMargin);
						isRawAD = formatSign2(tradeInfo, rawDatas);
					}else if (mTpProdId.equals("SKIS")){
						RawDataObj rdo = new RawDataObj();
						UserInfo info = group.getMapUserInfo();
						rdo.setAccount_BID(info.getSelectSCUserDetailInfo().getBID());
						rdo.setAccount_AC(info.getSelectSCUserDetailInfo().getAC());
						rdo.setStock_id(data[1]);
						RawDataExceptions.raw_data = rdo;
						String []rawDatas = RawDataExceptions.getRawData(mActivity, mTpProdId, "11", mTimeMargin);
						isRawAD = formatSign2(tradeInfo, rawDatas);
					}else{
						isRawAD = true;
					}
					if (!isRawAD) {
						return;
					}
				}										
			
				// keepPage is set only after validation and signing succeed, right before the
				// command is published.
				keepPage = true;
				String cmd = TPTelegram.W9102ORDER(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
				publishTPCommand(filterTag(cmd), null);
			}
		})
		.setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
		.show();
	}

	/**
	 * Cancels a fund subscription. The password row is always removed, so no password is asked
	 * for. data must hold at least four elements because indices 1 to 3 are read unconditionally.
	 */
	private void delete_IS(final String[] data) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View v = inflater.inflate(R.layout.accounts_web_check, null);
		TextView TV_Data = (TextView)v.findViewById(R.id.TV_Data);
		TV_Data.setText(data[0]);
		// 交易密碼輸入   --  Start
		LinearLayout llayout_a2 = (LinearLayout)v.findViewById(R.id.LinearLayout02);
		((ViewGroup)llayout_a2.getParent()).removeView(llayout_a2); 
		// 交易密碼輸入   --  End
		getDialogStyle(mActivity).setTitle("取消基金申購")
		.setView(v)
		.setPositiveButton(ACCInfo.getMessage("OK"), 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final TradeInfo tradeInfo = new TradeInfo();
				String before_signData = "";
				tradeInfo.setStockID(data[1]);
				tradeInfo.setORDERNO(data[2]);
				tradeInfo.setONO(data[3]);
				
				if (TPParameters.getInstance().isCERT64()) {
					tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
				}
				
				String OU = FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID());
				tradeInfo.setOU(OU);

				// raw data
				if (group.getMapUserInfo().getSelectICUserDetailInfo().isNeedCA()
						&& TPParameters.getInstance().getRAWID() != null) {
					//取RAW資料步驟 01
					Hashtable<String, String> ht = TPParameters.getInstance().getRAWID();
					Hashtable<String, String> hst = TPUtil.setupRAWDATA(mActivity, ht, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
					
					//取RAW資料步驟 02
					try {
						before_signData = TPParameters.getInstance().getRAWID_String(hst);
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
						e.printStackTrace();
					}
					
					if (!formatSign(tradeInfo, before_signData)) {
						return;
					}
				}
				
				keepPage = true;
				String cmd = TPTelegram.W12001ORDER(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
				publishTPCommand(filterTag(cmd), null);
			}
		})
		.setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
		.show();
	}
	
	/**
	 * Cancels a subscription with the password row removed but still read. data must hold at least
	 * six elements because indices 1 to 5 are read unconditionally. For ESUN the field is limited
	 * to 10 characters, and checkPWDInput is wired to the TWPD storage key.
	 */
	private void delete_NAS(final String[] data) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View v = inflater.inflate(R.layout.accounts_web_check, null);
		TextView TV_Data = (TextView)v.findViewById(R.id.TV_Data);
		TV_Data.setText(data[0]);
		// The key is derived from the user ID, so each user's remembered trade password is stored
		// separately.
		final String to_db_key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final EditText pwd;
		if (accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwd = (EditText)v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwd = (EditText)v.findViewById(R.id.ET_TPWD);
		}
		// 交易密碼長度限制
		if (mTpProdId.equals("ESUN")) {
			pwd.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(10)
			});
			checkPWDInput(v, to_db_key, true);
		}
		final CheckBox CB_TPWD = (CheckBox)v.findViewById(R.id.CB_TPWD);
		
		// 交易密碼輸入   --  Start
		LinearLayout llayout_a2 = (LinearLayout)v.findViewById(R.id.LinearLayout02);
		if (llayout_a2 != null) ((ViewGroup)llayout_a2.getParent()).removeView(llayout_a2); 
		// 交易密碼輸入   --  End
		getDialogStyle(mActivity).setTitle("取消申購資訊")
		.setView(v)
		.setPositiveButton(ACCInfo.getMessage("OK"), 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {							
				
				if (mTpProdId.equals("ESUN")) {
					if (TPParameters.getInstance().getCAPWD() != 0) {
						// This only posts a warning and does not return, so the flow continues
						// with an empty password.
						if (pwd.getText().length() <= 0) {
							handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
						}
					}
					
					// When the trade password dialog is marked hidden for this user, the
					// trade-password save is skipped and the CA password check below applies
					// instead.
					boolean isETFTrade = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
					if (TPParameters.getInstance().getTPWD() != 0 && !isETFTrade) {
						if (CB_TPWD != null && CB_TPWD.isChecked()) {
							// A ticked box persists the trade password bytes under to_db_key, and
							// an unticked box deletes any stored copy.
							DB_Utility.setPreference(mActivity, 
									to_db_key, 
											pwd.getText().toString().getBytes());
						} else {
							DB_Utility.deletePreference(mActivity, 
									to_db_key);
						}
					} else if (TPParameters.getInstance().getCAPWD() != 0) {
						String insertPassword = pwd.getText().toString();
						String savedPassword = DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID());
						if(!insertPassword.equals(savedPassword)){
							handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));							
							return;
						}
						// Unlike delete_AS, an unticked box here leaves any previously remembered
						// CA password in place.
						if (CB_TPWD != null && CB_TPWD.isChecked()) {
							group.getMapUserInfo().setCAPWD(insertPassword);
						}
					}
				}
				
				TradeInfo tradeInfo = new TradeInfo();
				String before_signData = "";
				tradeInfo.setStockID(data[1]);
				tradeInfo.setORDERNO(data[2]);
				tradeInfo.setONO(data[3]);
				tradeInfo.setBID(data[4]);
				tradeInfo.setAC(data[5]);
				
				if (TPParameters.getInstance().isCERT64()) {
					tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
				}
				
				String OU = FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID());
				tradeInfo.setOU(OU);
				
				// raw data
				if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
					boolean isRawAD;		// raw data whether succeed
					if( TPParameters.getInstance().getRAWAD() != null){
						//取RAW資料步驟 01
						Hashtable<String, String> ht = TPParameters.getInstance().getRAWAD();
						Hashtable<String, String> hst = TPUtil.setupRAWDATA(mActivity, ht, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
						
						//取RAW資料步驟 02
						try {
							before_signData = TPParameters.getInstance().getRAWAD_String(hst);
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
							e.printStackTrace();
						}
						
						isRawAD = formatSign(tradeInfo, before_signData);
					} else if (mTpProdId.equals("TCS") ||
							mTpProdId.equals("SLS")) {
						RawDataObj rdo = new RawDataObj();
						UserInfo info = group.getMapUserInfo();
						rdo.setAccount_BID(info.getSelectSCUserDetailInfo().getBID());
						rdo.setAccount_AC(info.getSelectSCUserDetailInfo().getAC());
						if (mTpProdId.equals("TCS")) {
							rdo.setAccount_ID(info.getSelectSCUserDetailInfo().getID());
						} else {
							rdo.setAccount_ID(info.getID());
						}
						rdo.setAccount_ip(info.getIP());
						rdo.setStock_id(data[1]);
						if (mTpProdId.equals("TCS")) {
							rdo.setsdate(data[4]);
							rdo.setpdate(data[5]);
						} else if (mTpProdId.equals("SLS")) {
							rdo.setsdate(data[2]);
						}
						
						RawDataExceptions.raw_data = rdo;
						String []rawDatas = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
						isRawAD = formatSign2(tradeInfo, rawDatas);
					} else {
						isRawAD = true;
					}
					if (!isRawAD) {
						return;
					}
				}
				
				keepPage = true;
				String cmd = TPTelegram.W9102ORDER(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
				publishTPCommand(filterTag(cmd), null);
			}
		})
		.setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
		.show();
	}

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
                          View mDialogView = checkConfirmDialog4Esun(source,true);
                          if(mDialogView != null)
                              deleteFOSTOCKOK(source, mDialogView);
                          else
                              deleteFOSTOCK(source, true);
                        } else if (temp.equals("S")) {
                          AlterFOSTOCK(source);
                        } else if (temp.equals("P")) {
                          ChangeFOSTOCK(source);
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

	/**
	 * Routes a page request by its first character. Only a plain command changes
	 * mCurrentPageCommand, and only that path returns a non-empty string.
	 */
	private String executeQueryDialog(String type, String params) {
		String rtn = "";
		if (params.startsWith("[") || params.startsWith("{")) {
			// 看起來像是 JSON 的格式則丟到外面做 LIVE QUERY
			mCallback.executeQuery(type, params, null, params);
		} else if (params.startsWith("$")) {
			// doAction 執行預設的 action
			doAction(params, false);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			rtn = processCommand(params, map);
			mCurrentPageCommand = rtn;
		}
		return rtn;
	}

	/**
	 * Drops the leading tag from a telegram: "[AB]XYZ" gives "XYZ". The "{" branch cuts at the
	 * first "}", and if there is none, indexOf gives -1 and the whole string is kept.
	 */
	private String filterTag(String str) {
		int startIndex;
		if (str.indexOf("]") != -1) {
			startIndex = str.indexOf("]");
			str = str.substring(startIndex + 1);
		} else if (str.indexOf("{") != -1) {
			startIndex = str.indexOf("}");
			str = str.substring(startIndex + 1);
		}
		return str;
	}

	/**
	 * Signs the raw data built from arrText and stores the signature in tInfo.
	 * @param tInfo	        TradeInfo
	 * @param arrText       sign data, arrText[0] receives the formatted raw data
	 */
	private boolean formatSign2(TradeInfo tInfo, String[] arrText) {
		new Base64();

		// Certificate serial, CN and OU go into tInfo before setupRawData, because the raw data is
		// built from tInfo.
		tInfo.setCertID(CertificateUtility.getCertSerial ( mActivity , mTpProdId , group.getMapUserInfo().getID() ));
		tInfo.setCACN(CertificateUtility.getCN ( mActivity , mTpProdId , group.getMapUserInfo().getID() ));
		tInfo.setOU(FS_DB_Utility.getFSOU(mActivity , mTpProdId , group.getMapUserInfo().getID() ));

		// When CAZERO is set, the signed text carries a trailing NUL. It must be added before the
		// raw data is built, or the NUL is not signed.
		if (TPParameters.getInstance().getCAZERO() != 0)
			arrText[1] += '\0';

		arrText[0] = TradeHelper.setupRawData(tInfo, arrText);
		// This runs before signing, so it takes effect even if the signature then fails.
		FS_DB_Utility.setOldGCCAbyID( mActivity, mTpProdId, group.getMapUserInfo().getID() ); 

		 	try {
				// The P7 parameter selects the signature form; a value of 1 requests it.
				String rawsign = CertificateUtility.signIn( mActivity , mTpProdId , group.getMapUserInfo().getID() , arrText[0] , TPParameters.getInstance().getP7() == 1);
				tInfo.setSignCA( rawsign);
				return true;
			} catch (Exception ex) {
				handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
				return false;
			}

	}

	/**
	 * Converts an order volume into the number of units that can still be changed, keeping one
	 * unit back for most products. Below one unit (unit 1000, volume 500) the result is 499, or
	 * 500 for TSS. Otherwise unit 1000 and volume 2500 give 2500/1000 - 1 = 1, or 2 for SUN, MLS
	 * and TSS.
	 */
	private int getChangableVolume(int volume, int unit) {
		String tpProdID = ACCInfo.getInstance().getTPProdID();
		if (unit > 0 && volume < unit) {
			if (!tpProdID.equals("TSS")) {
				volume--;
			}
		} else {
			// A unit of zero or less counts as 1 so the division below cannot divide by zero.
			if (unit <= 0) {
				unit = 1;
			}
			Locale locale = Locale.US;
			// SUN and MLS are compared case-insensitively, but TSS must match exactly.
			if (!tpProdID.toUpperCase(locale).equals("SUN") && !tpProdID.toUpperCase(locale).equals("MLS")
					&& !tpProdID.equals("TSS")) {
				volume = volume / unit - 1;
			} else {
				volume /= unit;
			}
		}
		return volume;
	}

	/**
	 * A custom dialog provider, when one is set, decides the style of every dialog here.
	 */
	private AlertDialog.Builder getDialogStyle(Context context) {
		AccountWebView.CustomDialogInterface customDialogInterface = this.mCustomDialogInterface;
		if (customDialogInterface != null) {
			return customDialogInterface.getCustomDialog(context);
		}
		return new AlertDialog.Builder(context);
	}

	// 查詢 params[1] 的商品資料，成功後記錄為目前商品
	private void getStkSOActionPopUpWindow(String[] params) {
		currentIdCode = null;
		PublishTelegram publish = PublishTelegram.getInstance();
		publish.send(publish.getServerName(params[1], true), FunctionTelegram.getInstance().getSTKFull(params[1]),
				new ICallback() {
			@Override
			public void callback(TelegramData data) {
				if (data.isSuccess()) {
					if ("GETSTK".equals(TPParse.parseTelegram(WebViewFragment.this.activity, data).funcID)) {
						STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
								CommonUtility.copyByteArray(data.content)).list.get(0);
						if (item != null && item.error == null) {
							if (item.marketType != null) {
								String type = item.type;
								if (type != null && !type.equals("ZZ")) {
									WebViewFragment.this.stkItem = item;
									WebViewFragment.this.currentIdCode = item.code;
									WebViewFragment.this.handler.sendEmptyMessage(34);
									return;
								}
							}
							WebViewFragment.this.handler.sendMessage(WebViewFragment.this.handler.obtainMessage(1,
									ACCInfo.getMessage("O_STOCK_UNAVAILBLE")));
						} else {
							WebViewFragment.this.handler.sendMessage(WebViewFragment.this.handler.obtainMessage(1,
									item.error));
						}
					} else {
						WebViewFragment.this.handler.sendMessage(WebViewFragment.this.handler.obtainMessage(1,
								"\u67e5\u7121\u6b64\u5546\u54c1!"));
					}
				} else {
					WebViewFragment.this.handler.sendMessage(WebViewFragment.this.handler.obtainMessage(1, data.message));
				}
			}

			@Override
			public void callbackTimeout() {
				WebViewFragment.this.handler.sendMessage(WebViewFragment.this.handler.obtainMessage(1,
						"\u767c\u9001\u5e33\u52d9\u96fb\u6587\u903e\u6642!"));
			}
		});
	}

	/**
	 * data[0] is the text shown in the dialog and data[1] the stock id. Later indexes depend on
	 * the product: TCS uses 2 and 3, MLS and HNS use 2, DCN uses 2 and 3, FUL uses 2 to 5, and FSC
	 * uses 3 to 6.
	 */
	private void new_AO(final String[] data) {
		final UserInfo userInfo = group.getMapUserInfo();

		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View textEntryView = factory
				.inflate(R.layout.accounts_web_check, null);

		((TextView) textEntryView.findViewById(R.id.TV_Data))
				.setText(data[0]);

		final CheckBox cb = (CheckBox) textEntryView.findViewById(R.id.CB_TPWD);

		EditText passwordView;
		// With long-touch display enabled, the ET_TPWD field is hidden and the password is read
		// from et_show_mp instead. All later checks use pwdField, whichever field was chosen.
		if (accInfo.isLongTouchShowPw) {
			// 使用可顯示密碼的輸入框
			textEntryView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			textEntryView.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			passwordView = (EditText) textEntryView.findViewById(R.id.et_show_mp);
			layoutShowPW(textEntryView);
		} else {
			passwordView = (EditText) textEntryView.findViewById(R.id.ET_TPWD);
		}
		final EditText pwdField = passwordView;

		if (mTpProdId.equals("ESUN")) {
			pwdField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			// ESUN凭证密码只限于十码
		}

		// The password row is hidden only when no CA password is required and either no trade
		// password is required or the product is SUN.
		if (TPParameters.getInstance().getCAPWD() == 0
				&& (TPParameters.getInstance().getTPWD() == 0 || this.accInfo
						.getTPProdID().equals("SUN"))) {
			((LinearLayout) textEntryView.findViewById(R.id.LinearLayout02))
					.setVisibility(View.GONE);
		} else if (TPParameters.getInstance().getTPWD() == 1) {
			if (!userInfo.getCAPWD().equals("")) {
				pwdField.setText(userInfo.getCAPWD());
				cb.setChecked(true);
			}
		} else if (TPParameters.getInstance().getCAPWD() != 0) {
			((TextView) textEntryView.findViewById(R.id.TV_TPWD)).setText(ACCInfo
					.getMessage("CA_DIALOG_PW_TITLE"));

			pwdField.setHint(ACCInfo.getMessage("CA_MP"));
			if (!userInfo.getCAPWD().equals("")) {
				pwdField.setText(userInfo.getCAPWD());
				cb.setChecked(true);
				// In mode 2 a saved CA password is filled in and the row is hidden, so the user is
				// not asked again.
				if (TPParameters.getInstance().getCAPWD() == 2) {
					((LinearLayout) textEntryView.findViewById(R.id.LinearLayout02))
							.setVisibility(View.GONE);
				}
			}
		}

		// This runs after the view is built but before the dialog is shown, so a failed check
		// shows nothing.
		if (!checkCACODE()) {
			return;
		}

		getDialogStyle(mActivity)
				.setTitle(ACCInfo.getMessage("AO_TITLE"))
				.setView(textEntryView)
				.setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 需要輸入密碼但未輸入
								if ((!accInfo.getTPProdID().equals("SUN")
										&& TPParameters.getInstance().getTPWD() != 0
										|| TPParameters.getInstance().getCAPWD() != 0)
										&& pwdField.getText().length() <= 0) {
									Toast.makeText(
											mActivity,
											ACCInfo.getMessage("O_TPPWD_W"),
											Toast.LENGTH_SHORT).show();
									return;
								}
								// The CA password must match the stored one before anything is
								// saved or signed. The checkbox decides whether it is remembered;
								// unchecked clears the saved copy.
								if (TPParameters.getInstance().getCAPWD() != 0) {
									// must be set password.
									if (!pwdField
											.getText()
											.toString()
											.equals(DB_Utility
													.getPassword(
															mActivity,
															mTpProdId,
															userInfo.getID()))) {
										Toast.makeText(
												mActivity,
												ACCInfo.getMessage("O_CAPWD_W"),
												Toast.LENGTH_SHORT).show();
										return;
									}
									if (cb != null && cb.isChecked()) {
										userInfo.setCAPWD(pwdField
												.getText().toString());
									} else {
										userInfo.setCAPWD("");
									}
								} else if (TPParameters.getInstance().getTPWD() != 0) {
									if (cb != null && cb.isChecked()) {
										userInfo.setTPWD(pwdField.getText()
												.toString());
									} else {
										userInfo.setTPWD("");
									}
								}

								TradeInfo info = new TradeInfo();
								info.setStockID(data[1]);

								if (TPParameters.getInstance().isCERT64()) {
									info.setCERT64(AccountUtility
											.getCERT64(mActivity, group
													.getMapUserInfo()));
								}
								info.setOU(FS_DB_Utility.getFSOU(
										mActivity, mTpProdId, group.getMapUserInfo().getID()));

								// Signing happens only when the selected sub-account needs a CA.
								// Products with no matching branch leave re true and send
								// unsigned.
								if (group.getMapUserInfo().getSelectSCUserDetailInfo()
										.isNeedCA()) {
									boolean re = true;
									if (TPParameters.getInstance()
											.getRAWAO() != null) {
										Hashtable<String, String> rAOtranAct = TPParameters
												.getInstance().getRAWAO();
										Hashtable<String, String> rAOAct = TPUtil
												.setupRAWDATA(mActivity,
														rAOtranAct, info, group.getMapUserInfo(),
														mTpProdId, mPid, mSN, mOS,
														mIMEI, mTimeMargin);
										String rawAo = "";
										// If building the RAWAO string fails, the error is posted
										// but signing still runs, with an empty rawAo.
										try {
											rawAo = TPParameters
													.getInstance()
													.getRAWAO_String(
															rAOAct);

										} catch (Exception e) {
											handler.sendMessage(handler.obtainMessage(1,
													e.getMessage()));
											e.printStackTrace();
										}
										re = formatSign(info, rawAo);
									} else if (mTpProdId.equals("TCS")
											|| mTpProdId.equals("SLS")) {
										RawDataObj rawdata = new RawDataObj();

										UserInfo mapUserInfo = group.getMapUserInfo();
										rawdata.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										rawdata.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										// TCS signs with the sub-account ID, while SLS signs with
										// the login ID.
										if (mTpProdId.equals("TCS")) {
											rawdata.setAccount_ID(mapUserInfo
													.getSelectSCUserDetailInfo()
													.getID());
										} else {
											rawdata.setAccount_ID(mapUserInfo
													.getID());
										}
										rawdata.setAccount_ip(mapUserInfo.getIP());
										rawdata.setStock_id(data[1]);
										rawdata.setsdate(data[2]);
										if (mTpProdId.equals("TCS"))
											rawdata.setpdate(data[3]);
										// The raw data is handed over through a static field, so
										// it must be set just before getRawData.
										RawDataExceptions.raw_data = rawdata;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"9",
														mTimeMargin);
										re = formatSign2(info, aa);
									} else if (mTpProdId.equals("SKIS")) {
										RawDataObj raw = new RawDataObj();
										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										raw.setStock_id(data[1]);
										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"9",
														mTimeMargin);
										re = formatSign2(info, aa);
									} else if (mTpProdId.equals("MLS")) {
										RawDataObj raw = new RawDataObj();
										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										raw.setAccount_ID(mapUserInfo
												.getID());
										raw.setAccount_ip(mapUserInfo
												.getIP());
										raw.setStock_id(data[1]);
										raw.setTrade_date(data[2]);

										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"9",
														mTimeMargin);
										re = formatSign2(info, aa);
									} else if (mTpProdId.equals("HNS")) {
										RawDataObj raw = new RawDataObj();
										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo.getSelectSCUserDetailInfo()
												.getAC());
										raw.setAccount_ID(mapUserInfo.getID());
										raw.setStock_id(data[1]);
										raw.setsdate(data[2]);
										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"10", mTimeMargin);
										re = formatSign2(info, aa);
									} else if (mTpProdId.equals("DCN")) {
										RawDataObj raw = new RawDataObj();
										info.setCASN(CertificateUtility
												.getCertSerial(
														mActivity,
														mTpProdId,
														group.getMapUserInfo().getID()));
										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										raw.setStock_id(data[1]);
										// A non-numeric data[2] throws NumberFormatException here.
										raw.setStock_ordersum(Integer
												.parseInt(data[2]));
										raw.setTrade_date(data[3]);
										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"10", mTimeMargin);
										re = formatSign2(info, aa);

									} else if (mTpProdId.equals("FUL")) {
										RawDataObj raw = new RawDataObj();

										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										raw.setAccount_ID(mapUserInfo.getID());
										raw.setAccount_ip(mapUserInfo.getIP());
										raw.setStock_id(data[1]);
										raw.setsdate(data[2]);
										raw.setMarket(data[3]);

										raw.setStock_ordersum(Integer
												.valueOf(data[4]));
										raw.setStock_pricce(data[5]);

										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"10", mTimeMargin);
										re = formatSign2(info, aa);
									} else if (mTpProdId.equals("FSC")) {
										RawDataObj raw = new RawDataObj();

										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										raw.setAccount_ID(mapUserInfo.getID());
										raw.setAccount_ip(mapUserInfo.getIP());
										raw.setStock_id(data[1]);
										// FSC takes its date from data[6], not data[2] as the
										// other products do.
										raw.setsdate(data[6]);
										raw.setMarket(data[3]);

										raw.setStock_ordersum(Integer
												.valueOf(data[4]));
										raw.setStock_pricce(data[5]);

										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"10", mTimeMargin);
										re = formatSign2(info, aa);
									}

									// A failed signature ends the click before keepPage is set or
									// anything is sent.
									if (re == false)
										return;
								}

								// keepPage is set before the order is published.
								keepPage = true;

								String telgram = TPTelegram
										.W9101ORDER(group.getMapUserInfo(),
												info, mSN, mIMEI,
												mTimeMargin, mPid);

								// The tag prefix is removed before the telegram is sent.
								publishTPCommand(filterTag(telgram), null);

								// The progress bar is started only once; isNewAO records that this
								// order has begun.
								if (mProgress != null
										&& (!mProgress.isShown())) {
									isNewAO = false;
									showProgress();
								}
							}
						})
				.setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/**
	 * Asks for an account, then opens NAO_Dialog with "BID-AC". With a single account the picker
	 * is skipped. A null or empty list posts ERR_SULIST_NULL instead.
	 */
	private void new_NAO(final String[] data) {
		if (!checkCACODE()) {
			return;
		}
		List<UserDetailInfo> userList = group.getMapUserInfo().getSCUserList();
		if (userList != null && userList.size() != 0) {
			int ucount = userList.size();
			final String[] strList = new String[ucount];
			for (int i = 0; i < userList.size(); ++i) {
				strList[i] = userList.get(i).getBID() + "-"
						+ userList.get(i).getAC();
			}
			if (ucount == 1) {
				NAO_Dialog(strList[0], data);
			} else {
				getDialogStyle(mActivity).setTitle("\u5e33\u865f\u9078\u64c7")
						.setItems(strList,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String strName = strList[which];
								NAO_Dialog(strName, data);
							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
			}
			return;
		}
		handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("ERR_SULIST_NULL")));
	}

	/**
	 * Does nothing when no callback is attached.
	 */
	private void onForward(ForwardId forwardId, Object object) {
		NewOrderFrame.MyAccountWebViewCallback callback = this.mCallback;
		if (callback != null) {
			callback.onForward(forwardId, object);
		}
	}
    /**
     * 將命令字串中以 0x02 包夾的參數名稱替換為對應的值。
     *
     * @param paramString 輸入一個命令字串。
     * @param param 參數名稱與值的對照表。
     * @return 回傳替換後的命令字串。
     */
    private String processCommand(String paramString, HashMap<String, String> param)
    {
        String keyIn = "";
        queryKind = AccountHelper.extractQueryKind(paramString);
        // Placeholders are names wrapped in a pair of characters with code 2. Scanning starts at
        // the first one, and text before it is copied as it stands.
        int nIndex = paramString.indexOf(2);
        String[] temp = new String[2];
        StringBuffer sb = new StringBuffer();
        int nStart = 0, nEnd = paramString.length(), nTemp = 0;
        boolean bValue = false;
        // With KPPARAM 2, a missing SDATE, EDATE or STKID becomes an empty string. Otherwise
        // StringBuffer.append writes a null value as the text "null".
        if (TPParameters.getInstance().getKPPARAM() == 2)
            bValue = true;
        while (nIndex != -1)
        {
            nTemp = paramString.indexOf(2, nIndex + 1);
            // A closing delimiter was found, so temp[0] holds the literal text before the
            // placeholder and temp[1] holds its name. The name is replaced in place by its value.
            if (nTemp != -1)
            {
                temp[0] = paramString.substring(nStart, nIndex);
                temp[1] = paramString.substring(nIndex + 1, nTemp);
                // A name that matches no branch keeps its own text. It is then written out without
                // its delimiters.
                if (temp[1].equals("ID"))
                {
                    temp[1] = group.getMapUserInfo().getID();
                }
                else if (temp[1].equals("PWD"))
                {
                    temp[1] = group.getMapUserInfo().getPWD();
                }
                else if (temp[1].equals("PWDU"))
                { // URL encode 密碼
                    temp[1] = java.net.URLEncoder.encode(group.getMapUserInfo().getPWD());
                }
                else if (temp[1].equals("BID"))
                {
                    temp[1] = group.getMapUserInfo().getSelectSCUserDetailInfo().getBID();
                }
                else if (temp[1].equals("FBID"))
                {
                    temp[1] = group.getMapUserInfo().getSelectFCUserDetailInfo().getBID();
                }
                else if (temp[1].equals("GBID"))
                {
                    temp[1] = group.getMapUserInfo().getSelectGCUserDetailInfo().getBID();
                }
                else if (temp[1].equals("EBID"))
                {
                    temp[1] = group.getMapUserInfo().getSelectECUserDetailInfo().getBID();
                }
                else if (temp[1].equals("IBID"))
                {
                    temp[1] = group.getMapUserInfo().getSelectICUserDetailInfo().getBID();
                }
                else if (temp[1].equals("AC"))
                {
                    temp[1] = group.getMapUserInfo().getSelectSCUserDetailInfo().getAC();
                }
                else if (temp[1].equals("FAC"))
                {
                    temp[1] = group.getMapUserInfo().getSelectFCUserDetailInfo().getAC();
                }
                else if (temp[1].equals("GAC"))
                {
                    temp[1] = group.getMapUserInfo().getSelectGCUserDetailInfo().getAC();
                }
                else if (temp[1].equals("EAC"))
                {
                    temp[1] = group.getMapUserInfo().getSelectECUserDetailInfo().getAC();
                }
                else if (temp[1].equals("IAC"))
                {
                    temp[1] = group.getMapUserInfo().getSelectICUserDetailInfo().getAC();
                }
                else if (temp[1].equals("MID"))
                {
                    temp[1] = group.getUser(0).getID();
                }
                else if (temp[1].equals("QTYPE"))
                {
                    if (param.get("QTYPE") == null)
                        temp[1] = "";
                    else
                    {
                        keyIn = "0";
                        if (queryKind.indexOf(".") != -1)
                            keyIn = queryKind.substring(queryKind.indexOf(".") + 1);
                        // The table is chosen by the part of queryKind after its first "." and
                        // falls back to "0" when there is no dot. For example, "Q.5" selects table
                        // "5", and the QTYPE value from param is then looked up in it.
                        keyIn = TPParameters.getInstance().getQTYPE(keyIn).get(param.get("QTYPE").toString());
                        temp[1] = keyIn;
                    }
                }
                else if (temp[1].equals("QDATA"))
                {
                    if (param.get("QDATA") == null)
                        temp[1] = "00";
                    else
                    {
                        keyIn = "0";
                        if (queryKind.indexOf(".") != -1)
                            keyIn = queryKind.substring(queryKind.indexOf(".") + 1);
                        // Same table choice as QTYPE. A missing QDATA param yields "00" instead of
                        // an empty string.
                        keyIn = TPParameters.getInstance().getQDATA(keyIn).get(param.get("QDATA").toString());
                        temp[1] = keyIn;
                    }
                }
                else if (temp[1].equals("EMARK"))
                {
                    temp[1] = TPParameters.getInstance().getEMARKCODE();
                }
                else if (temp[1].equals("_BID"))
                {
                    // The _BID, _AC and ACTYPE values always come from the first entry of the
                    // combined SC/FC list, whatever account is selected.
                    temp[1] = group.getMapUserInfo().getAllScFcUserList().get(0).getBID();
                }
                else if (temp[1].equals("_AC"))
                {
                    temp[1] = group.getMapUserInfo().getAllScFcUserList().get(0).getAC();
                }
                else if (temp[1].equals("ACTYPE"))
                {
                    temp[1] = group.getMapUserInfo().getAllScFcUserList().get(0).getTYPE();
                }
                else if (temp[1].equals("SDATE"))
                {
                    temp[1] = param.get("SDATE");
                    if (bValue && temp[1] == null)
                    {
                        temp[1] = "";
                    }
                }
                else if (temp[1].equals("EDATE"))
                {
                    temp[1] = param.get("EDATE");
                    if (bValue && temp[1] == null)
                    {
                        temp[1] = "";
                    }
                }
                else if (temp[1].equals("STKID"))
                {
                    temp[1] = param.get("STKID");
                    if (bValue && temp[1] == null)
                    {
                        temp[1] = "";
                    }
                }
                else if (temp[1].equals("STYPE"))
                {
                    temp[1] = param.get("STYPE");
                }
                else if (temp[1].equals("MT"))
                {
                    temp[1] = param.get("MT");
                }
                else if (temp[1].equals("STKTYPE"))
                {
                    temp[1] = param.get("STKTYPE");
                }
                else if (temp[1].equals("MARK"))
                {
                    temp[1] = param.get("MARK");
                }
                else if (temp[1].equals("VOL"))
                {
                    temp[1] = param.get("VOL");
                }
                else if (temp[1].equals("SUBVOL"))
                {
                    temp[1] = param.get("SUBVOL");
                }
                else if (temp[1].equals("ONO"))
                {
                    temp[1] = param.get("ONO");
                }
                else if (temp[1].equals("ORDERNO"))
                {
                    temp[1] = param.get("ORDERNO");
                }
                else if (temp[1].equals("CASRC"))
                {
                    temp[1] = group.getMapUserInfo().getCATYPE();
                }
                else if (temp[1].equals("BS"))
                {
                    temp[1] = param.get("BS");
                }
                else if (temp[1].equals("BS2"))
                {
                    temp[1] = param.get("BS2");
                }
                else if (temp[1].equals("TRADEUNIT"))
                {
                    temp[1] = param.get("TRADEUNIT");
                }
                else if (temp[1].equals("MARKET"))
                {
                    temp[1] = param.get("MARKET");
                }
                else if (temp[1].equals("ORDERPRICE"))
                {
                    temp[1] = param.get("ORDERPRICE");
                }
                else if (temp[1].equals("CN"))
                {
                    // W3333 takes the certificate serial. Every other function takes CN from param
                    // first and falls back to the stored certificate CN.
                    boolean isTempSt = false;
                    String funPart = paramString.substring(paramString.indexOf("FUN="));
                    if (funPart.substring(4, funPart.indexOf(",")).equals("W3333"))
                        isTempSt = true;
                    if (isTempSt)
                    {
                        temp[1] = CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID());
                    }
                    else
                    {
                        if (param.get("CN") != null)
                            temp[1] = param.get("CN").toString();
                        else
                            temp[1] = CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID());
                    }
                }
                else if (temp[1].equals("RAWDATA"))
                {
                    temp[1] = param.get("RAWDATA");
                }
                else if (temp[1].equals("SIGN"))
                {
                    temp[1] = param.get("SIGN");
                }
                else if (temp[1].equals("ORG"))
                {
                    temp[1] = "GPHONE";
                }
                else if (temp[1].equals("VER"))
                {
                    temp[1] = mSN;
                }
                else if (temp[1].equals("UCODE"))
                {
                    temp[1] = mIMEI;
                }
                else if (temp[1].equals("OSVER"))
                {
                    temp[1] = mOS;
                }
                else if (temp[1].equals("SDATE"))
                {
                    temp[1] = param.get("SDATE");
                }
                else if (temp[1].equals("EDATE"))
                {
                    temp[1] = param.get("EDATE");
                }
                else if (temp[1].equals("TIME"))
                {
                    temp[1] = TPUtil.getPhoneDateTime(mTimeMargin);
                }
                else if (temp[1].equals("TPWD")) // Transaction password
                {
                    temp[1] = param.get("TPWD");
                }
                else if (temp[1].equals("PID"))
                {
                    temp[1] = mPid;
                }
                else if (temp[1].equals("IP"))
                {
                    temp[1] = group.getMapUserInfo().getIP();
                }
                else if (temp[1].equals("STOCKID"))
                {
                    temp[1] = param.get("STOCKID");
                }
                else if (temp[1].equals("GSTOCKID"))
                {
                    temp[1] = param.get("GSTOCKID");
                }
                else if (temp[1].equals("ESTOCKID"))
                {
                    temp[1] = param.get("ESTOCKID");
                }
                else if (temp[1].equals("POS"))
                {
                    temp[1] = param.get("POS");
                }
                else if (temp[1].equals("OTRADE"))
                {
                    temp[1] = param.get("OTRADE");
                }
                else if (temp[1].equals("DATE"))
                {
                    temp[1] = param.get("DATE");
                }
                else if (temp[1].equals("DATE2"))
                {
                    temp[1] = param.get("DATE2");
                }
                else if (temp[1].equals("STPRICE"))
                {
                    temp[1] = param.get("STPRICE");
                }
                else if (temp[1].equals("STPRICE2"))
                {
                    temp[1] = param.get("STPRICE2");
                }
                else if (temp[1].equals("CAPU"))
                {
                    temp[1] = param.get("CAPU");
                }
                else if (temp[1].equals("CAPU2"))
                {
                    temp[1] = param.get("CAPU2");
                }
                else if (temp[1].equals("ORCN"))
                {
                    temp[1] = param.get("ORCN");
                }
                else if (temp[1].equals("DAYTRADE"))
                {
                    temp[1] = param.get("DAYTRADE");
                }
                else if (temp[1].equals("CURRTPWD"))
                { // the current password;
                    temp[1] = param.get("CURRTPWD");
                }
                else if (temp[1].equals("CURR"))
                {
                    temp[1] = param.get("CURR");
                }
                else if (temp[1].equals("AMT"))
                {
                    temp[1] = param.get("AMT");
                }
                else if (temp[1].equals("KEY"))
                {
                    // An empty KEY on the mapped user falls back to user 0 of the shared UserGroup
                    // instance. If both are empty, temp[1] stays "KEY" and the name itself is
                    // written.
                    UserInfo mapUserInfo = group.getMapUserInfo();
                    if (!mapUserInfo.getKEY().equals(""))
                        temp[1] = mapUserInfo.getKEY();
                    else if (mapUserInfo.getKEY().equals(""))
                    {
                        mapUserInfo = UserGroup.getInstance().getUser(0);
                        if (!mapUserInfo.getKEY().equals(""))
                        {
                            temp[1] = mapUserInfo.getKEY();
                        }
                    }
                }
                else if (temp[1].contains("{"))
                {
                    temp[1] = param.get(temp[1]);
                }
                else if (temp[1].equals("DATA"))
                {
                    temp[1] = param.get("DATA");
                }
                else if (temp[1].equals("FTIME"))
                {
                    temp[1] = ACCInfo.getInstance().getFTIME();
                }
                else if (temp[1].equals("CSKEY"))
                {
                    temp[1] = group.getMapUserInfo().getSelectICUserDetailInfo().CSKEY;
                }
                else if (temp[1].equals("MKEY"))
                {
                    temp[1] = group.getMKEY();
                }
                else if (temp[1].equals("CERT")) // the certificate, URL-encoded
                {
                    String strCert = "";
                    // Without a stored PFX, CERT becomes an empty string.
                    byte[] pfx = FS_DB_Utility.getPFX(mActivity, mTpProdId, group.getMapUserInfo().getID());
                    if (pfx != null)
                    {
                        // FSCA certificates are binary and are Base64-encoded first. Other types
                        // are read as text. Either form is then URL-encoded as UTF-8.
                        if (FS_DB_Utility.getCATYPE(mActivity, mTpProdId, group.getMapUserInfo().getID()).equals("FSCA"))
                        {
                            Base64 base64 = new Base64();
                            strCert = base64.encode(pfx);
                        }
                        else
                            strCert = IOUtility.readString(pfx);

                        try
                        {
                            strCert = java.net.URLEncoder.encode(strCert, "utf-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                            // If encoding fails, an empty string is sent instead of a half-encoded
                            // certificate.
                            strCert = "";
                        }
                    }
                    temp[1] = strCert;
                }

                sb.append(temp[0]);
                sb.append(temp[1]);
                // Scanning resumes after the closing delimiter. A new pair must start at or after
                // nStart.
                nStart = nTemp + 1;
                nIndex = paramString.indexOf(2, nStart);
            }
            else
            {
                // A lone delimiter with no partner: the text on both sides is kept, the delimiter
                // is dropped, and scanning ends.
                sb.append(paramString.substring(nStart, nIndex));
                sb.append(paramString.substring(nIndex + 1));
                nStart = paramString.length();
                nIndex = paramString.indexOf(2, nStart);
            }
        }

        if (nStart < nEnd)
            sb.append(paramString.substring(nStart)); // Cover last command(s)
        return sb.toString();
    }

    /**
     * 顯示進度並透過 callback 發布 TP 命令.
     * @param commandObject 要發布的命令參數
     */
    private boolean publishTPCommand(AccountWebView.AccountWebViewCallback.TPCommandParameter commandObject)
    {
        // Without a callback, nothing is sent, no progress is shown, and false is returned.
        if (mCallback != null)
        {
            showProgress();
            return mCallback.onPublishTPCommand(commandObject);
        }
        return false;
    }

    /**
     * Updates the cached stock item and asks the handler to refresh.
     */
    private void pushStockData(STKItem iItem) {
        // The cached item is created once and then updated in place. This lets the best-five views
        // that hold this same reference see the new data.
        if (stkItem == null)
            stkItem = new STKItem();

        STKItemUtility.updateItem(stkItem, iItem);

        // The refresh runs through the handler and does not redraw here directly.
        handler.sendEmptyMessage(33);
    }

    /** The function for best five view **/
    private void refreshBestFiveView() {
        // Each view is optional because it exists only after its setup method ran with an adapter
        // present.
        if (bestFiveViewForDeleteStock != null) {
            bestFiveViewForDeleteStock.setItemData(stkItem);
            bestFiveViewForDeleteStock.invalidate();
        }

        if (bestFiveViewForChangeVol != null) {
            bestFiveViewForChangeVol.setItemData(stkItem);
            bestFiveViewForChangeVol.invalidate();
        }

        if (bestFiveViewForChangePrice != null) {
            bestFiveViewForChangePrice.setItemData(stkItem);
            bestFiveViewForChangePrice.invalidate();
        }
    }

    private void resetBestFiveView() {
        if (bestFiveViewForDeleteStock != null) {
            // Each view gets its own empty STKItem, so the cached stkItem stays untouched and is
            // not shared with the cleared views.
            bestFiveViewForDeleteStock.setItemData(new STKItem());
            bestFiveViewForDeleteStock.invalidate();
        }

        if (bestFiveViewForChangeVol != null) {
            bestFiveViewForChangeVol.setItemData(new STKItem());
            bestFiveViewForChangeVol.invalidate();
        }

        if (bestFiveViewForChangePrice != null) {
            bestFiveViewForChangePrice.setItemData(new STKItem());
            bestFiveViewForChangePrice.invalidate();
        }
    }

    /**
     * Unlike setSOActionPopUpWindow, this builds no action views. An empty list is passed, and the
     * stock-matching fetch is requested every time.
     */
    private void setNewSOActionPopUpWindow(String[] stockInfo, String[] newStockInfo) {
        ArrayList<View> actionViewArray = new ArrayList<View>();
        mCallback.showSOActionPopUpWindow(newStockInfo, actionViewArray, stockInfo, Boolean.TRUE);
        mCallback.getStkSOActionPopUpWindow(stockInfo);
    }

    /**
     * Builds one page per recognised action in the order given. Unknown actions add no page, so
     * the page list can be shorter than actions.
     */
    private void setSOActionPopUpWindow(String[] stockInfo, String[] actions, boolean volAlter) {
        List<View> actionViewArray = new ArrayList<View>();
        ArrayList<String> btnNameArray = new ArrayList<String>();
        boolean notifyShow = false;
        for (String action : actions) {
            // Delete gets volAlter itself. Change-volume instead gets stockInfo converted by
            // formatSPtoSS when volAlter is true.
            if (action.equals("刪單")) {
                View v = deleteStock(stockInfo, volAlter);
                actionViewArray.add(v);
            } else if (action.equals("改量")) {
                if (volAlter)
                    actionViewArray.add(AlterSTOCK(formatSPtoSS(stockInfo)));
                else
                    actionViewArray.add(AlterSTOCK(stockInfo));
            } else if (action.equals(ACCInfo.getMessage("ORDER_ALERTPRICE_MENU"))) {
                // The alert-price action adds no page. It only makes onChangeSOSTOCK and the
                // matching fetch run after the popup is shown.
                notifyShow = true;
            }
        }

        // The popup must be shown before the follow-up calls, which act on it.
        showSoActionPopup(actions, actionViewArray, stockInfo);

        if (notifyShow) {
            onChangeSOSTOCK(stockInfo);
            getStkSOActionPopUpWindow(stockInfo);
        } else if (accInfo.isOpenStockMatching()) {
            getStkSOActionPopUpWindow(stockInfo);
        }
    }

    private void setupBestFiveViewForDeleteStock(View view) {
        // With no pager adapter, nothing is set up and the field stays null, so refresh and reset
        // skip this view.
        if (actionViewPagerAdapter != null) {
            view.findViewById(com.drateto.trade.R.id.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveViewForDeleteStock = (BestFiveOrderView) view.findViewById(com.drateto.trade.R.id.BestFive);
            // This view is configured as a real order-page view, not a virtual one. It starts with
            // the current cached stkItem, which may still be null at this point.
            bestFiveViewForDeleteStock.setStageMode(2);
            bestFiveViewForDeleteStock.setItemData(stkItem);
            bestFiveViewForDeleteStock.setVirtual(false);
            bestFiveViewForDeleteStock.setIsOrderPage(true);
            bestFiveViewForDeleteStock.setVisibility(View.VISIBLE);
            // Text size and top height are scaled from the host activity's width ratio, with 20
            // and 18 as the base values.
            bestFiveViewForDeleteStock.setTextSize(UICalculator.getRatioWidth(activity, 20));
            bestFiveViewForDeleteStock.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveViewForDeleteStock.setTopHeight(UICalculator.getRatioWidth(activity, 20));
            bestFiveViewForDeleteStock.invalidate();
        }
    }

    private void setupBestFiveViewForChangeVol(View view) {
        // Same setup as the delete-stock view. This view is looked up by the same ids inside the
        // change-volume page's own layout.
        if (actionViewPagerAdapter != null) {
            view.findViewById(com.drateto.trade.R.id.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveViewForChangeVol = (BestFiveOrderView) view.findViewById(com.drateto.trade.R.id.BestFive);
            bestFiveViewForChangeVol.setStageMode(2);
            bestFiveViewForChangeVol.setItemData(stkItem);
            bestFiveViewForChangeVol.setVirtual(false);
            bestFiveViewForChangeVol.setIsOrderPage(true);
            bestFiveViewForChangeVol.setVisibility(View.VISIBLE);
            bestFiveViewForChangeVol.setTextSize(UICalculator.getRatioWidth(activity, 20));
            bestFiveViewForChangeVol.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveViewForChangeVol.setTopHeight(UICalculator.getRatioWidth(activity, 20));
            bestFiveViewForChangeVol.invalidate();
        }
    }

    /**
     * The best-five quote panel is shown only when an action pager adapter exists; otherwise the
     * layout is left as it is.
     */
    protected void setupBestFiveView(final View view) {
        if (actionViewPagerAdapter != null) {
            view.findViewById(com.drateto.trade.R.id.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveViewForChangePrice = (BestFiveOrderView) view.findViewById(com.drateto.trade.R.id.BestFive);
            bestFiveViewForChangePrice.setStageMode(2);
            bestFiveViewForChangePrice.setItemData(stkItem);
            bestFiveViewForChangePrice.setVirtual(false);
            bestFiveViewForChangePrice.setIsOrderPage(true);
            bestFiveViewForChangePrice.setVisibility(View.VISIBLE);
            bestFiveViewForChangePrice.setTextSize(UICalculator.getRatioWidth(activity, 20));
            bestFiveViewForChangePrice.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveViewForChangePrice.setTopHeight(UICalculator.getRatioWidth(activity, 20));
            bestFiveViewForChangePrice.invalidate();
            bestFiveViewForChangePrice.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
                @Override
                public void clickBuy(STKItem item, int value, String price) {
                    // Only a real limit price is copied into the change-price field. Market-price
                    // labels, "--", "0" and empty values are skipped.
                    if (!TextUtils.isEmpty(price) && !price.contains("市價") && !price.equals("--") && !price.equals("0")) {
                        ((EditText) view.findViewById(com.drateto.trade.R.id.ET_ChangePrice)).setText(price);
                    }
                }

                @Override
                public void clickSell(STKItem item, int value, String price) {
                    if (!TextUtils.isEmpty(price) && !price.contains("市價") && !price.equals("--") && !price.equals("0")) {
                        ((EditText) view.findViewById(com.drateto.trade.R.id.ET_ChangePrice)).setText(price);
                    }
                }
            });
        }
    }

    public void addPageInfo(AccountsObject object, String str) {
        pageInfoHelper.add(new AccountPageInfoHelper.PageInfo(object, str));
    }

    protected void showAlterPriceConfirmDialog(final Context context, final View view, final String[] STRs) {
        new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("ORDER_ALERTPRICE_TITLE")).setView(view).setPositiveButton(ACCInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        // Confirming hands the same view and order fields to doChangeSOStock;
                        // cancelling does nothing.
                        doChangeSOStock(context, view, STRs);
                    }
                }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    private void showChangeFOStockDialog(final Context context, final View view, final String[] STRs) {
        final String pwdKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        final CheckBox pwCheckBox = (CheckBox) view.findViewById(R.id.CB_TPWD);
        final EditText password = getFOAlterPricePassword(view);
        getDialogStyle(mActivity).setTitle("改價資訊").setView(view).setPositiveButton(ACCInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        final boolean needTPpwd = DB_Utility.checkTradePwDialogHide(context, group.getMapUserInfo().getID());
                        // Reject with message 2 when a password is required but the field is
                        // empty: a trade password is required unless the saved-password setting
                        // hides its prompt, and a CA password is always required when enabled.
                        if (((TPParameters.getInstance().getTPWD() != 0 && !needTPpwd) || TPParameters.getInstance().getCAPWD() != 0) && password.getText()
                                .length() <= 0) {
                            handler.sendMessage(handler.obtainMessage(2, accInfo.getMessage("A_TPPWD_W")));
                        } else {
                            // The trade-password branch is checked first, so when both TPWD and
                            // CAPWD are on, the CA password is neither compared with the stored
                            // one nor cached.
                            if (TPParameters.getInstance().getTPWD() != 0 && !needTPpwd) {
                                if (pwCheckBox != null && pwCheckBox.isChecked()) {
                                    // Saving the password only when the box is ticked, and
                                    // deleting it otherwise, keeps the stored preference in step
                                    // with the user's latest choice.
                                    DB_Utility.setPreference(mActivity, pwdKey, password.getText().toString().getBytes());
                                } else {
                                    DB_Utility.deletePreference(mActivity, pwdKey);
                                }
                            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                // A wrong CA password posts message 1 and returns, so no telegram
                                // is sent.
                                if (!password.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
                                    handler.sendMessage(handler.obtainMessage(1, accInfo.getMessage("A_CAPWD_W")));
                                    return;
                                }
                                // The CA password is kept on the user info only when the box is
                                // ticked and the password has already matched.
                                if (pwCheckBox != null && pwCheckBox.isChecked()) {
                                    group.getMapUserInfo().setCAPWD(password.getText().toString());
                                }
                            }
                            // Market price and range market price are sent as the codes "M" and "N"
                            String priceStr = ((EditText) view.findViewById(R.id.ET_AlterPrice)).getText().toString().trim();
                            if (priceStr.equals("市價")) {
                                priceStr = "M";
                            } else if (priceStr.equals("範圍市價")) {
                                priceStr = "N";
                            } else {
                                // Any other text is passed through unchanged; only an empty price
                                // is rejected.
                                if (priceStr.length() <= 0) {
                                    handler.sendMessage(handler.obtainMessage(2, accInfo.getMessage("FO_ALERTPRICE_W")));
                                    return;
                                }
                            }
                            // ROD is the default and is sent as an empty code; FOK is "1" and IOC
                            // is "2". If no button is checked, the code stays empty, which is the
                            // same as ROD.
                            String orcn = "";
                            if (((RadioButton) view.findViewById(R.id.RB_ROD)).isChecked()) {
                                orcn = "";
                            } else if (((RadioButton) view.findViewById(R.id.RB_FOK)).isChecked()) {
                                orcn = "1";
                            } else if (((RadioButton) view.findViewById(R.id.RB_IOC)).isChecked()) {
                                orcn = "2";
                            }
                            TradeInfo info = new TradeInfo();
                            // Positions 1, 2, 4 and 5 of STRs are read, so the array needs at
                            // least six entries.
                            info.setOriginalVol(STRs[1]);
                            info.setChangeVol(STRs[2]);
                            info.setORDERNO(STRs[4]);
                            info.setONO(STRs[5]);
                            info.setORDERPRICE(priceStr);
                            info.setPrice(priceStr);
                            info.setORCN(orcn);
                            if (password != null) {
                                info.setTPpwd(password.getText().toString().trim());
                            }
                            // When the prompt is hidden, the stored password replaces whatever was
                            // typed, so this must stay after the setTPpwd call above.
                            if (needTPpwd) {
                                info.setTPpwd(IOUtility.readString(DB_Utility.getPreference(context, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
                            }
                            if (TPParameters.getInstance().isCERT64()) {
                                info.setCERT64(AccountUtility.getCERT64(context, group.getMapUserInfo()));
                            }
                            info.setOU(FS_DB_Utility.getFSOU(context, mTpProdId, group.getMapUserInfo().getID()));
                            // The raw data for CA signing is filled in only when the selected
                            // account needs CA, and only after every field it may read has been
                            // set on info.
                            if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {
                                setupFOTradeChangeRawData(context, info, STRs, priceStr, orcn);
                            }
                            String telegram = TPTelegram.doFOTradeChange(group.getMapUserInfo(), info, mSN, mIMEI, mTimeMargin, mPid);
                            // The telegram goes through filterTag before it is published.
                            publishTPCommand(filterTag(telegram), null);
                        }
                    }
                }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    private void soActionConfirmDialog(String title, String message, final String[] arr, final int position, final String action) {
        DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A quick second tap on OK is ignored, so the same delete or alter command is not
                // sent twice.
                if (TPLoginDialog.isFastDoubleClick()) {
                    return;
                }
                // The action is matched against fixed labels for delete and change volume, and
                // against the localized menu text for change price. Any other action does nothing.
                if ("刪單".equals(action)) {
                    // position indexes the adapter's view list, so it must be within that list,
                    // and the adapter must be set.
                    startDeleteStock(arr, actionViewPagerAdapter.viewList.get(position));
                } else if ("改量".equals(action)) {
                    doAlterSTOCK(actionViewPagerAdapter.viewList.get(position), arr);
                } else if (accInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(action)) {
                    doChangeSOStock(activity, actionViewPagerAdapter.viewList.get(position), arr);
                }
            }
        });
        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void ShowURLData(String[] paramArrayOfString) {
        // Only "N" in the first field means the URL loads in this page's web view; any other
        // value, including an empty string, asks the callback to open a new page.
        boolean type = paramArrayOfString[0].equals("N") ? false : true;
        // Field 1 must parse as an integer after trimming. A non-numeric value throws, because it
        // is read outside every try block.
        int tag = Integer.valueOf(TPUtil.trim(paramArrayOfString[1])).intValue();
        String action = paramArrayOfString[2];
        String tmpURL = paramArrayOfString[3];
        // Tags 0 and 1 open the URL in an external viewer, and tag 1 then asks the app to exit.
        // Tags 2 and 3 behave the same, and unknown tags are ignored.
        switch (tag) {
            case 0:
                try {
                    Intent localIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpURL));
                    mActivity.startActivity(localIntent2);
                } catch (Exception localException3) {
                    localException3.printStackTrace();
                    this.handler.sendMessage(this.handler.obtainMessage(1, this.accInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
                break;
            case 1:
                try {
                    Intent localIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpURL));
                    mActivity.startActivity(localIntent1);
                    // The exit request runs only after startActivity returns; if launching fails,
                    // the catch shows an error and the app stays open.
                    if (this.mCallback != null)
                        this.mCallback.onExitApp();
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                    this.handler.sendMessage(this.handler.obtainMessage(1, this.accInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
                break;
            case 2:
                try {
                    if (type) {
                        if (this.mCallback != null)
                            this.mCallback.showNewWebPage(paramArrayOfString);
                    } else {
                        this.wv.loadUrl(tmpURL);
                    }
                } catch (Exception localException1) {
                    localException1.printStackTrace();
                    this.handler.sendMessage(this.handler.obtainMessage(1, this.accInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                    break;
                }
                break;
            case 3:
                try {
                    if (type) {
                        if (this.mCallback != null)
                            this.mCallback.showNewWebPage(paramArrayOfString);
                    } else {
                        this.wv.loadUrl(tmpURL);
                    }
                } catch (Exception localException4) {
                    localException4.printStackTrace();
                    this.handler.sendMessage(this.handler.obtainMessage(1, this.accInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
                break;
            default:
                break;
        }
    }

    public void WVLoadUrl(final String url) {
        // Posting to the view runs loadUrl on the view's thread, so this method can be called from
        // any thread.
        wv.post(new Runnable() {
            public void run() {
                wv.loadUrl(url);
            }
        });
    }
    protected void setupChangePriceView(final String[] message, final STKItem stkItem) {
        View v = LayoutInflater.from(activity).inflate(com.drateto.trade.R.layout.accounts_web_so_change, null);
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_ChangePrice)).setText( ACCInfo.getMessage("ORDER_ALERTPRICE_TEXTVIEW"));
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_change_msg1)).setText( ACCInfo.getMessage("ORDER_ALERTPRICE_MSG1"));
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_change_msg2)).setText( ACCInfo.getMessage("ORDER_ALERTPRICE_MSG2"));
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_change_msg4)).setText( ACCInfo.getMessage("ORDER_ALERTPRICE_MSG4"));

        float reSize = UICalculator.getRatioWidth(activity, 18);
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_ChangePrice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_change_msg1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_change_msg2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_change_msg3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_change_msg4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);

        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_change_msg3)).setVisibility(View.GONE);
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_change_msg4)).setVisibility(View.GONE);

        if (accInfo.getTPProdID().equals("MEGA")) {
            //顯示訊息文字
            if (message[0] != null && message[0].length() > 0) {
                ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_Notice)).setText(message[0]);
                ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_Notice)).setVisibility(View.VISIBLE);
            } else {
                ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_Notice)).setText("");
                ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_Notice)).setVisibility(View.GONE);
            }
        }
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_Notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);

        //顯示交易密碼
        final EditText etTpwd = getFOAlterPricePassword(v);
        if (accInfo.isLongTouchShowPw) {
            v.findViewById(com.drateto.trade.R.id.ET_TPWD).setVisibility(View.GONE);
            v.findViewById(com.drateto.trade.R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            layoutShowPW(v);
        }
        final EditText price = (EditText) v.findViewById(com.drateto.trade.R.id.ET_ChangePrice);
        // message[8] is the original order price; the codes #1, #3, #5 and #9 mean limit-down,
        // after-hours fixed price, previous close and limit-up, and they are replaced by the
        // matching STKItem price so that the field always starts with a number.
        if (message[8].equals("#1")) {
            ((TextView) v.findViewById(com.drateto.trade.R.id.TV_Data)).setText( "原委託價：跌停");
            price.setText(stkItem.downPrice);
        } else if (message[8].equals("#3")) {
            ((TextView) v.findViewById(com.drateto.trade.R.id.TV_Data)).setText( "原委託價：盤後定價");
            price.setText(stkItem.deal);
        } else if (message[8].equals("#5")) {
            ((TextView) v.findViewById(com.drateto.trade.R.id.TV_Data)).setText( "原委託價：平盤");
            price.setText(stkItem.yClose);
        } else if (message[8].equals("#9")) {
            ((TextView) v.findViewById(com.drateto.trade.R.id.TV_Data)).setText( "原委託價：漲停");
            price.setText(stkItem.upPrice);
        } else {
            ((TextView) v.findViewById(com.drateto.trade.R.id.TV_Data)).setText( "原委託價：" + message[8]);
            price.setText(message[8]);
        }

        price.setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);

        ((TextView) v.findViewById(com.drateto.trade.R.id.TV_Data)).setVisibility(View.GONE);
        ((TextView) v.findViewById(com.drateto.trade.R.id.TV_Data)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);
        ((TextView) v.findViewById(com.drateto.trade.R.id.TV_change_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);
        ((TextView) v.findViewById(com.drateto.trade.R.id.btn_price_down)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);
        ((TextView) v.findViewById(com.drateto.trade.R.id.btn_price_up)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);
        String unit;//單位
        String type;
        if (stkItem.type.toUpperCase().equals("GD")) {
            unit = "台錢";
            type = "台兩";
        } else {
            unit = "張";
            type = "股";
        }
        // message[2] and message[3] are quantities in shares and message[4] is the lot size; when
        // the quantity reaches one lot it is shown as whole lots using integer division, so 2500
        // shares with a lot of 1000 shows as 2 lots and the remainder is dropped. Any of these
        // fields that is not an integer throws NumberFormatException here.
        if (Integer.valueOf(message[2]) >= Integer.valueOf(message[4])) {
            // When message[2] and message[3] match, message[2] is shown; otherwise message[3] is
            // shown, in both the lot and the share branch.
            if (message[2].equals(message[3])) {
                ((TextView) v.findViewById(com.drateto.trade.R.id.TV_change_value)).setText(String
                        .valueOf(Integer.valueOf(message[2]) / Integer.valueOf(message[4]))
                        + unit);
            } else {
                ((TextView) v.findViewById(com.drateto.trade.R.id.TV_change_value)).setText(String
                        .valueOf(Integer.valueOf(message[3]) / Integer.valueOf(message[4]))
                        + unit);
            }
        } else {
            if (message[2].equals(message[3])) {
                ((TextView) v.findViewById(com.drateto.trade.R.id.TV_change_value)).setText(
                        message[2] + type);
            } else {
                ((TextView) v.findViewById(com.drateto.trade.R.id.TV_change_value)).setText(
                        message[3] + type);
            }
        }
        //price down
        v.findViewById(com.drateto.trade.R.id.btn_price_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String curPrice = price.getText().toString();
                // A code or limit keyword in the field is turned into a number before stepping;
                // empty text, and #3 or #5, leave the price as it is because those have no tick
                // base here.
                if (TextUtils.isEmpty(curPrice) ||
                        curPrice.equals("#1") ||
                        curPrice.equals("#3") ||
                        curPrice.equals("#5") ||
                        curPrice.equals("#9") ||
                        curPrice.equals("跌停") ||
                        curPrice.equals("漲停")) {

                    if (TextUtils.isEmpty(curPrice)) {
                        return;
                    } else if (curPrice.equals("#1") || curPrice.equals("跌停")) {
                        curPrice = stkItem.downPrice;
                    } else if (curPrice.equals("#9") || curPrice.equals("漲停")) {
                        curPrice = stkItem.upPrice;
                    } else {
                        return;
                    }
                }
                TickInfoUtil util = TickInfoUtil.getInstance();
                // The last argument asks for the tick size going down, since the tick can differ
                // on either side of a price band boundary.
                TickInfo tickInfo = util.getCurrentTick(stkItem.code, stkItem.marketType, stkItem.marketType + stkItem.type, curPrice, false);
                // With no limit-down price the button does nothing. Otherwise the price moves one
                // tick down and is clamped at the limit, so 10.02 with a tick of 0.05 and a limit
                // of 10.00 becomes 10.00 rather than 9.97.
                if (!TextUtils.isEmpty(stkItem.downPrice)) {
                    double downPrice = Double.parseDouble(stkItem.downPrice);
                    double curValue = Double.parseDouble(curPrice);
                    if (curValue > downPrice) {
                        // TPUtil.Math_Sub works on the decimal strings, so the tick is subtracted
                        // without binary floating-point drift; only the result is parsed to
                        // double.
                        double changedPrice = Double.parseDouble(TPUtil.Math_Sub(curPrice, tickInfo.tick));
                        if (changedPrice < downPrice) {
                            changedPrice = downPrice;
                        }
                        price.setText(String.valueOf(changedPrice));

                    } else if (curValue <= downPrice) {
                        price.setText(String.valueOf(downPrice));
                    }
                }
            }
        });

        //price up
        v.findViewById(com.drateto.trade.R.id.btn_price_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String curPrice = price.getText().toString();
                // Same normalisation as for the price-down button.
                if (TextUtils.isEmpty(curPrice) ||
                        curPrice.equals("#1") ||
                        curPrice.equals("#3") ||
                        curPrice.equals("#5") ||
                        curPrice.equals("#9") ||
                        curPrice.equals("跌停") ||
                        curPrice.equals("漲停")) {

                    if (TextUtils.isEmpty(curPrice)) {
                        return;
                    } else if (curPrice.equals("#1") || curPrice.equals("跌停")) {
                        curPrice = stkItem.downPrice;
                    } else if (curPrice.equals("#9") || curPrice.equals("漲停")) {
                        curPrice = stkItem.upPrice;
                    } else {
                        return;
                    }
                }

                TickInfoUtil util = TickInfoUtil.getInstance();
                // The true flag asks for the tick size going up.
                TickInfo tickInfo = util.getCurrentTick(stkItem.code, stkItem.marketType, stkItem.marketType + stkItem.type, curPrice, true);
                // With no limit-up price the button does nothing. Otherwise the price moves one
                // tick up and is clamped at the limit-up price.
                if (!TextUtils.isEmpty(stkItem.upPrice)) {
                    double upPrice = Double.parseDouble(stkItem.upPrice);
                    double curValue = Double.parseDouble(curPrice);
                    if (curValue < upPrice) {
                        double changedPrice = Double.parseDouble(TPUtil.Math_Add(curPrice, tickInfo.tick));
                        if (changedPrice > upPrice) {
                            changedPrice = upPrice;
                        }
                        price.setText(String.valueOf(changedPrice));

                    } else if (curValue >= upPrice) {
                        price.setText(String.valueOf(upPrice));
                    }
                }

            }
        });

        // Preference key under which a saved trade password for this user ID may be stored;
        // checkPWDInput reads it back.
        String tpwd = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        if (ACCInfo.getInstance().getTPProdID().equals("ESUN")) {
            etTpwd.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
        }

        checkPWDInput(v, tpwd, true);
        // With stock matching on, the view becomes a page of the action pager and is shown inside
        // the popup. Otherwise it is shown as a separate confirm dialog. If the pager adapter has
        // not been created yet, the view is built but never shown.
        if (accInfo.isOpenStockMatching()) {
            if (actionViewPagerAdapter != null) {
                ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_Notice)).setVisibility(View.GONE);
                if (accInfo.isOpenStockMatching()) {
                    setupBestFiveView(v);
                }
                View view = v;
                actionViewPagerAdapter.setViewToViewList(view);
                actionViewPagerAdapter.notifyDataSetChanged();
            }
        } else {
            showAlterPriceConfirmDialog(activity, v, message);
        }

        // isShown is only true once the view is attached and visible, so the length limit is
        // applied only when the dialog or page is already on screen.
        if (price != null && price.isShown()) {
            price.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TradeInfo.foOrderPriceLength)});
        }
    }
    /**
     * Builds the full-screen popup that holds one pager page per action. The tab that is selected
     * when OK is pressed decides which action runs. message[1] becomes the current ID code.
     */
    protected void showSoActionPopup(final String[] actions, List<View> views, final String[] message) {
        View v = LayoutInflater.from(activity).inflate(com.drateto.trade.R.layout.accounts_web_action_popup, null);
        v.setBackgroundColor( Color.BLACK);
        CustomSoActionViewPager vp = (CustomSoActionViewPager) v.findViewById(com.drateto.trade.R.id.action_viewpager);
        actionViewPagerAdapter = new ActionViewPagerAdapter(activity, actions, views, message);
        vp.setAdapter(actionViewPagerAdapter);
        // Swiping is disabled, so pages change only through the tabs.
        vp.setPagingEnabled(false);
        int length = actionViewPagerAdapter.getCount();
        // The best-five quote views are attached to the delete and change-quantity pages by their
        // tab titles, so the titles must match these strings exactly.
        if (accInfo.isOpenStockMatching()) {
            for (int i = 0; i < length; i++) {
                if (actionViewPagerAdapter.getPageTitle(i).equals("刪單") ) {
                    setupBestFiveViewForDeleteStock(actionViewPagerAdapter.getViewList().get(i));
                } else if (actionViewPagerAdapter.getPageTitle(i).equals("改量") ) {
                    setupBestFiveViewForChangeVol(actionViewPagerAdapter.getViewList().get(i));
                }
            }
        }
        currentIdCode = message[1];

        tabLayout = (TabLayout) v.findViewById(com.drateto.trade.R.id.tabs);
        tabLayout.setupWithViewPager(vp);
        ( (TextView) v.findViewById(com.drateto.trade.R.id.tv_title)).setText(mCallback.getPopUpWindowTitle());
        ( (TextView) v.findViewById(com.drateto.trade.R.id.tv_acc)).setText( "帳號：" + mCallback.getPopUpWindowAccount());
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_Notice)).setText(((TextView) actionViewPagerAdapter.getViewList().get(0).findViewById(com.drateto.trade.R.id.TV_Data)).getText().toString());
        ( (LinearLayout) v.findViewById(com.drateto.trade.R.id.bottomLayout)).setVisibility(View.VISIBLE);

        float reSize = UICalculator.getRatioWidth(activity, 18);
        ( (TextView) v.findViewById(com.drateto.trade.R.id.tv_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);
        ( (TextView) v.findViewById(com.drateto.trade.R.id.tv_acc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);
        ( (TextView) v.findViewById(com.drateto.trade.R.id.TV_Notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, reSize);

        ((Button) v.findViewById(com.drateto.trade.R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int index = tabLayout.getSelectedTabPosition();
                // A page without a price field passes a null price to doSOAction.
                EditText et = ((EditText) actionViewPagerAdapter.getViewList().get(index).findViewById(com.drateto.trade.R.id.ET_ChangePrice));
                String price = null;
                if (et != null)
                    price = et.getText().toString();

                actionViewPagerAdapter.doSOAction(index, price);
                soActionWindow.dismiss();
            }
        });

        ((Button) v.findViewById(com.drateto.trade.R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                soActionWindow.dismiss();
            }
        });

        soActionWindow = new PopupWindow(activity);
        soActionWindow.setContentView(v);
        soActionWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        soActionWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        soActionWindow.setFocusable(true);
        // When the popup closes, the quote push observer is removed and the current code and item
        // are cleared, but only if the observer is still registered.
        soActionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (NetworkManager.getInstance().hasObserver(pushStock)) {
                    NetworkManager.getInstance().removeObserver(pushStock);
                    currentIdCode = null;
                    stkItem = null;
                }
            }
        });
        // main_layout must already be attached to a window for showAtLocation to work.
        soActionWindow.showAtLocation(main_layout, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Builds the confirm view that asks for the CA password. It returns null unless the product ID
     * is ESUN, the order box confirm status is off, and a CA password is stored. The extra
     * question is added only when a daily order is being deleted.
     */
    public View checkConfirmDialog4Esun(String[] msg, boolean isDeleteDaily) {
        String messageDialog = msg[0];

        if (isDeleteDaily) {
            messageDialog = msg[0] + " 是否要刪單?";
        }

        if (mTpProdId.equals("ESUN")) {
            OrderBoxV2 orderBox2 = new OrderBoxV2(mActivity, mTpProdId);
            boolean needCAPWD = false;
            // getCAPWD must not return null here, because equals is called on its result.
            needCAPWD = group.getMapUserInfo().getCAPWD().equals("") ? false : true;
            if (!orderBox2.getComfirmStatu() && needCAPWD) {
                View v = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
                ((TextView) v.findViewById(R.id.TV_Data)).setText(messageDialog);
                String tpwd = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
                checkPWDInput(v, tpwd, true);
                return v;
            }
        }

        return null;
    }
    /**
     * Sets up the password row of view v. The whole row is removed when neither a trade password
     * nor a CA password is required. The trade password takes priority over the CA password. tpwd
     * is the preference key of the saved trade password, and isJSONPrefix must be true for a trade
     * password to be required.
     */
    public void checkPWDInput(View v,String tpwd,boolean isJSONPrefix){

        boolean longClickPref = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
        int TWPD = TPParameters.getInstance().getTPWD();
        // A trade password is not needed when the user has chosen to hide the trade password
        // dialog.
        boolean needTWPD = TWPD == 0 ? false : !longClickPref;
        boolean needCAPWD = TPParameters.getInstance().getCAPWD() == 0 ? false : true;
        EditText etTpwd;
        // In the long-press show-password layout the plain ET_TPWD field is hidden, and the eye
        // field becomes the input.
        if (accInfo.isLongTouchShowPw) {
            v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            etTpwd = (EditText) v.findViewById(R.id.et_show_mp);
            layoutShowPW(v);
        } else {
            etTpwd = (EditText) v.findViewById(R.id.ET_TPWD);
        }
        TextView tvTpWd = (TextView) v.findViewById(R.id.TV_TPWD);
        needTWPD = isJSONPrefix && needTWPD;
        if (!needTWPD && !needCAPWD) {
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.LinearLayout02);
            ViewGroup parent = (ViewGroup) ll.getParent();
            parent.removeView(ll);
        } else if (needTWPD) { // 如果有短長按切換顯示交易密碼時隱藏勾選框整層
            if (DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID())) {
                LinearLayout ll = (LinearLayout) v.findViewById(R.id.LinearLayout02);
                ViewGroup parent = (ViewGroup) ll.getParent();
                parent.removeView(ll);
            } else if (TPParameters.getInstance().getKPTPWD() == 0) {
                CheckBox cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
                ViewGroup parent = (ViewGroup) cb.getParent();
                parent.removeView(cb);
            } else if (TPParameters.getInstance().getKPTPWD() == 1) {
                tvTpWd.setText( ACCInfo.getMessage("TPWD_TITLE"));
                byte[] pw = DB_Utility.getPreference(mActivity, tpwd);
                if (pw != null) {
                    etTpwd.setText(IOUtility.readString(pw));
                    ((CheckBox) v.findViewById(R.id.CB_TPWD)).setChecked(true);
                }
            }
        } else if (needCAPWD) {
            tvTpWd.setText( ACCInfo.getMessage("CAPWD_TITLE"));
            int KPCAPWD = TPParameters.getInstance().getCAPWD();
            boolean CA = TextUtils.isEmpty(group.getMapUserInfo().getCAPWD()) ? false : true;
            // A CAPWD setting of 0 leaves the field empty. Any other value pre-fills the stored CA
            // password, and the value 2 also hides the whole row once it is filled.
            if (KPCAPWD != 0) {
                etTpwd.setHint( ACCInfo.getMessage("CA_MP"));
                if (CA) {
                    etTpwd.setText(group.getMapUserInfo().getCAPWD());
                    ((CheckBox) v.findViewById(R.id.CB_TPWD)).setChecked(true);
                    if (KPCAPWD == 2) {
                        ((LinearLayout) v.findViewById(R.id.LinearLayout02)).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void clearQueue() {
        pageInfoHelper.clear();
    }

    public void deleteFOSTOCKOK(String[] data, View ok) {

        String TrandPw = null;
        String accountId = null;
        accountId = group.getMapUserInfo().getID();
        TrandPw = TPUtil.getSQLiteKey("TWPD", accountId);

        CheckBox CBTPwd = (CheckBox) ok.findViewById(R.id.CB_TPWD);// 顯示交易密碼
        EditText ET_tpwd = null;
        if (accInfo.isLongTouchShowPw)
            ET_tpwd = (EditText) ok.findViewById(R.id.et_show_mp);
        else
            ET_tpwd = (EditText) ok.findViewById(R.id.ET_TPWD);// 交易密碼

        // The 10-character limit is only attached for ESUN; it is set here, after the view is
        // found, so it applies to whatever the user types next in this dialog.
        if (mTpProdId.equals("ESUN")) {
            ET_tpwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        boolean testHideTradePW = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
        // A password is required either when a trade password is configured and the dialog is not
        // set to hide it, or when a certificate password is configured; a hidden dialog still
        // requires input if CAPWD is non-zero.
        boolean needT = ((TPParameters.getInstance().getTPWD() != 0) && !testHideTradePW) || (TPParameters.getInstance().getCAPWD() != 0);
        // Empty input when a password is needed stops here with message 2; nothing is stored and
        // no request is sent.
        if (needT && ET_tpwd.getText().length() <= 0) {
            handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
        } else {
            // The trade password check takes priority over the certificate password; when both are
            // configured, the certificate password branch is never reached.
            if ((TPParameters.getInstance().getTPWD() != 0) && !testHideTradePW) {
                if (CBTPwd != null && CBTPwd.isChecked()) {
                    // The trade password is kept under the per-account TWPD key only while the
                    // checkbox is ticked; unticking removes any copy stored earlier.
                    DB_Utility.setPreference(mActivity, TrandPw, ET_tpwd.getText().toString().getBytes());
                } else {
                    DB_Utility.deletePreference(mActivity, TrandPw);
                }
            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                String strCAPWD = ET_tpwd.getText().toString();
                String pd = DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID());
                // A certificate password that does not match the stored one aborts the whole
                // delete with message 1 before any trade data is built.
                if (strCAPWD.equals(pd)) {
                    if (CBTPwd != null && CBTPwd.isChecked()) {
                        group.getMapUserInfo().setCAPWD(ET_tpwd.getText().toString());
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
                    return;
                }
            }

            // Index layout for futures/options rows: 1 original volume, 2 volume to cancel, 4
            // order number, 5 ONO; later product branches read up to index 17.
            TradeInfo tradeInfo = new TradeInfo();
            tradeInfo.setOriginalVol(data[1]);
            tradeInfo.setSubvol(data[2]);
            tradeInfo.setORDERNO(data[4]);
            tradeInfo.setONO(data[5]);

            if (ET_tpwd != null) {
                tradeInfo.setTPpwd(ET_tpwd.getText().toString().trim());
            }
            // With the dialog hidden, the stored TWPD value replaces whatever was typed, so it
            // must be read after the field value is set.
            if (testHideTradePW) {
                byte[] tpw = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
                tradeInfo.setTPpwd(IOUtility.readString(tpw));
            }
            if (TPParameters.getInstance().isCERT64()) {
                tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
            }

            tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

            String RawData = "";


            // Signing only happens when the selected futures account needs a certificate;
            // otherwise the request goes out unsigned.
            if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {
                // A configured RAWFD template takes precedence over the per-product raw data built
                // below.
                if (TPParameters.getInstance().getRAWFD() != null) {
                    Hashtable<String, String> htSET = TPUtil.setupRAWDATA(mActivity, TPParameters.getInstance().getRAWFD(),
                            tradeInfo, group.getMapUserInfo(),
                            mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                    try {
                        // If building the string fails, RawData stays empty and formatSign still
                        // runs on it; the error is only reported through message 1.
                        RawData = TPParameters.getInstance().getRAWFD_String(htSET);
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                        e.printStackTrace();
                    }
                    // A false result from formatSign ends the delete without sending anything.
                    if (!formatSign(tradeInfo, RawData)) {
                        return;
                    }
                } else {
                    RawDataObj raw_data = new RawDataObj();
                    raw_data.setAccount_type(group.getMapUserInfo().getSelectFCUserDetailInfo().getTYPE());
                    raw_data.setAccount_BID(group.getMapUserInfo().getSelectFCUserDetailInfo().getBID());
                    raw_data.setAccount_AC(group.getMapUserInfo().getSelectFCUserDetailInfo().getAC());
                    raw_data.setAccount_ID(group.getMapUserInfo().getID());
                    // Each product expects different fields and a different pairing of ONO and
                    // ORDERNO; DCN and TCS put ORDERNO in Fo_Odo, while CSC and HNS put ONO there.
                    if (mTpProdId.toUpperCase(Locale.US).equals("CSC")) {
                        raw_data.setAccount_ip(group.getMapUserInfo().getIP());
                        raw_data.setFo_Odo(tradeInfo.getONO());
                        raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("HNS")) {
                        raw_data.setFo_Vol(data[2]);
                        raw_data.setFo_Odo(tradeInfo.getONO());
                        raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("DCN")) {
                        raw_data.setFo_Odo(tradeInfo.getORDERNO());
                        raw_data.setFo_OdoSerial(tradeInfo.getONO());
                        raw_data.setAccount_type(data[10]);
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                        raw_data.setAccount_ip(group.getMapUserInfo().getIP());
                        raw_data.setFo_Odo(tradeInfo.getORDERNO());
                        raw_data.setFo_OdoSerial(tradeInfo.getONO());
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                        raw_data.setFo_Odo(data[4]);
                        raw_data.setFo_OdoSerial(data[10]);
                        raw_data.setAccount_type(data[11]);
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("PLS")) {
                        raw_data.setAccount_Combination(group.getMapUserInfo().getSelectFCUserDetailInfo().getFTemp());
                        raw_data.setStock_action(3);
                        raw_data.setFo_Item(data[10]);
                        raw_data.setFo_Vol(data[2]);
                        // Each leg string is underscore-separated as CP_Date_Price_BS; the first
                        // leg is read whenever split returns any element, so fewer than four parts
                        // throws.
                        String[] flag = data[12].split("_");
                        if (flag.length > 0) {
                            raw_data.setFo_CP1(flag[0]);
                            raw_data.setFo_Date1(flag[1]);
                            raw_data.setFo_Price1(flag[2]);
                            raw_data.setFo_BS1(flag[3]);
                        }
                        flag = data[13].split("_");
                        // A second leg without an underscore is treated as absent and all its
                        // fields are set to empty strings.
                        if (flag.length > 1) {
                            raw_data.setFo_CP2(flag[0]);
                            raw_data.setFo_Date2(flag[1]);
                            raw_data.setFo_Price2(flag[2]);
                            raw_data.setFo_BS2(flag[3]);
                        } else {
                            raw_data.setFo_CP2("");
                            raw_data.setFo_Date2("");
                            raw_data.setFo_Price2("");
                            raw_data.setFo_BS2("");
                        }
                        raw_data.setFo_Kind(data[14]);
                        raw_data.setFo_Mark(data[15]);
                        raw_data.setFo_Price(data[7]);
                        raw_data.setFo_PriceType(data[16]);
                        raw_data.setFo_TradeDate(data[17]);
                        raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
                        raw_data.setFo_Odo(tradeInfo.getONO());
                        // Order conditions other than ROD, FOK or IOC leave Fo_Orcn unset.
                        if (data[6].equals("ROD")) {
                            raw_data.setFo_Orcn(" ");
                        } else if (data[6].equals("FOK")) {
                            raw_data.setFo_Orcn("1");
                        } else if (data[6].equals("IOC")) {
                            raw_data.setFo_Orcn("2");
                        }
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                        raw_data.setAccount_PW(group.getMapUserInfo().getPWD());
                        // An "N" in data[9] marks the order as double for MLS.
                        if (data[9].equals("N"))
                            raw_data.setfo_Double(true);
                        raw_data.setFo_Odo(data[10]);
                        raw_data.setAccount_ip(group.getMapUserInfo().getIP());
                        raw_data.setFo_Vol(data[2]);
                    }

                    // The raw data is passed through a static field, so it must be assigned
                    // immediately before getRawData reads it.
                    RawDataExceptions.raw_data = raw_data;

                    // Action code "5" selects the futures/options delete layout; signData[0] is
                    // the string to sign and signData[1] the raw form.
                    String[] signData = RawDataExceptions.getRawData(mActivity, mTpProdId, "5", mTimeMargin);

                    Base64 base64 = new Base64();
                    tradeInfo.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    tradeInfo.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    // DCN swaps roles: the cert ID takes the CN and CASN takes the serial, and the
                    // raw data sent is the Base64 of signData[1]; MD5 is switched off globally for
                    // later requests.
                    if (mTpProdId.equals("DCN")) {
                        TPParameters.getInstance().setMD5(0);
                        tradeInfo.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                        tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                        tradeInfo.setRawData(base64.encode(IOUtility.readBytes(signData[1])));
                    } else {
                        signData[0] = TradeHelper.setupRawData(tradeInfo, signData);
                    }
                    FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
                    try {
                        // The final flag asks for a PKCS#7 signature when P7 is configured as 1.
                        tradeInfo.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(),
                                signData[0], TPParameters.getInstance().getP7() == 1));
                    } catch (Exception e) {
                        // On a signing failure the inputs are logged and the user sees the signing
                        // error; no request is sent.
                        Logger.debug("S2=pid==" + mTpProdId + "\n" +
                                "uid==" + group.getMapUserInfo().getID() + "\n" +
                                "data==" + signData[0] + "\n" + mTimeMargin + "\n" + e.getMessage());
                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }
                }
            }

            String tp_data = TPTelegram.doFOTradeDelete(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
            // Tags are filtered after the telegram is built and before it is published.
            tp_data = filterTag(tp_data);
            publishTPCommand(tp_data, null);
        }
    }

    /**
     * Same flow as deleteFOSTOCKOK, but for the GC account; index layout: 1 stock ID, 2 original
     * volume, 3 volume, 5 order number, 6 ONO, 7 order serial.
     */
    public void deleteGOSTOCKOK(String[] data, View ok) {
        String TrandPw = null;
        String accountId = null;
        accountId = group.getMapUserInfo().getID();
        TrandPw = TPUtil.getSQLiteKey("TWPD", accountId);

        CheckBox CBTPwd = (CheckBox) ok.findViewById(R.id.CB_TPWD);//顯示交易
        // 密碼
        EditText ET_tpwd = null;
        if (accInfo.isLongTouchShowPw)
            ET_tpwd = (EditText) ok.findViewById(R.id.et_show_mp);
        else
            ET_tpwd = (EditText) ok.findViewById(R.id.ET_TPWD);//交易密碼

        // As in the futures/options path, the 10-character limit is attached only for ESUN.
        if (mTpProdId.equals("ESUN")) {
            ET_tpwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        boolean testHideTradePW = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
        // Same password rule as the futures/options path: trade password when configured and not
        // hidden, or certificate password when configured.
        boolean needT = ((TPParameters.getInstance().getTPWD() != 0) && !testHideTradePW) || (TPParameters.getInstance().getCAPWD() != 0);
        if (needT && ET_tpwd.getText().length() <= 0) {
            handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
        } else {
            if ((TPParameters.getInstance().getTPWD() != 0) && !testHideTradePW) {
                if (CBTPwd != null && CBTPwd.isChecked()) {
                    DB_Utility.setPreference(mActivity, TrandPw, ET_tpwd.getText().toString().getBytes());
                } else {
                    DB_Utility.deletePreference(mActivity, TrandPw);
                }
            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                String strCAPWD = ET_tpwd.getText().toString();
                String pd = DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID());
                if (strCAPWD.equals(pd)) {
                    if (CBTPwd != null && CBTPwd.isChecked()) {
                        group.getMapUserInfo().setCAPWD(ET_tpwd.getText().toString());
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
                    return;
                }
            }

            TradeInfo tradeInfo = new TradeInfo();
            tradeInfo.setStockID(data[1]);
            tradeInfo.setOriginalVol(data[2]);
            tradeInfo.setSubvol(data[3]);
            tradeInfo.setONO(data[6]);
            tradeInfo.setORDERNO(data[5]);
            tradeInfo.setVol(data[3]);

            //add for 交易密碼輸入
            if (ET_tpwd != null) {
                tradeInfo.setTPpwd(ET_tpwd.getText().toString().trim());
            }
            if (testHideTradePW) {
                byte[] tpw = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
                tradeInfo.setTPpwd(IOUtility.readString(tpw));
            }

            if (TPParameters.getInstance().isCERT64()) {
                tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
            }

            tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

            String RawData = "";

            // Signing depends on the selected GC account, not the futures account.
            if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA()) {
                if (TPParameters.getInstance().getRAWGD() != null) {
                    Hashtable<String, String> htSET = TPUtil.setupRAWDATA(mActivity, TPParameters.getInstance().getRAWGD(),
                            tradeInfo, group.getMapUserInfo(),
                            mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                    try {
                        RawData = TPParameters.getInstance().getRAWGD_String(htSET);
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                        e.printStackTrace();
                    }
                    // As in the futures/options path, a false result from formatSign ends the
                    // delete without sending anything.
                    if (!formatSign(tradeInfo, RawData)) {
                        return;
                    }
                } else {
                    RawDataObj raw_data = new RawDataObj();
                    raw_data.setAccount_type(group.getMapUserInfo().getSelectGCUserDetailInfo().getTYPE());
                    raw_data.setAccount_BID(group.getMapUserInfo().getSelectGCUserDetailInfo().getBID());
                    raw_data.setAccount_AC(group.getMapUserInfo().getSelectGCUserDetailInfo().getAC());
                    raw_data.setAccount_ID(group.getMapUserInfo().getID());
                    raw_data.setAccount_ip(group.getMapUserInfo().getIP());
                    raw_data.setStock_odo(data[6]);
                    raw_data.setStock_odoserial(data[7]);
                    RawDataExceptions.raw_data = raw_data;
                    String[] signdata = new String[2];
                    // MLS signs the order number from data[5] directly instead of generated raw
                    // data; action code "15" is used for the others.
                    if (accInfo.getTPProdID().equals("MLS"))
                        signdata[0] = signdata[1] = data[5];
                    else
                        signdata = RawDataExceptions.getRawData(mActivity, mTpProdId, "15", mTimeMargin);
                    Base64 base64 = new Base64();

                    tradeInfo.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    tradeInfo.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    if (mTpProdId.equals("DCN")) {
                        tradeInfo.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                        tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                        tradeInfo.setRawData(base64.encode(IOUtility.readBytes(signdata[1])));
                    } else {
                        // The formatted raw data is written into signdata[0], which is what
                        // gets signed.
                        signdata[0] = TradeHelper.setupRawData(tradeInfo, signdata);
                    }
                    try {
                        // As in the futures/options path, a signing failure shows the signing
                        // error and sends no request.
                        tradeInfo.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), signdata[0]));
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }
                }
            }

            String tp_data = TPTelegram.doGOTradeDelete(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);

            tp_data = filterTag(tp_data);
            publishTPCommand(tp_data, null);
        }
    }

    /**
     * Removes the push observer only if it is registered, so repeated calls are harmless.
     */
    public void disregestpush() {
        if (wv != null && NetworkManager.getInstance().hasObserver(wv.pushStock))
            NetworkManager.getInstance().removeObserver(wv.pushStock);
    }

    public void doActionOnPage(String includCmd, String commandFromListner) {
        // run TP FUN -> Request
        if (commandFromListner.startsWith("FUN=")) {
            HashMap<String, String> temp = new HashMap<>();
            // The processed command is kept in poc_command so the last request sent is still
            // available after this call returns.
            poc_command = processCommand(commandFromListner, temp);
            mCallback.onPublishTPCommand(poc_command, "處理中...");
        } else if (commandFromListner.startsWith("$")) {
            doAction(commandFromListner, !(commandFromListner.startsWith("$INFO")));
        } else if (!TextUtils.isEmpty(includCmd)) {
            executeQueryDialog(includCmd, commandFromListner);
        }
    }

	
	public void doAlterSTOCK(final View v, String alter[])
	{
		int nDir = 0;
		
		// alter[3] and alter[4] are parsed as ints here and again below; a non-numeric or missing
		// entry throws NumberFormatException before any check runs. nDir is 1 only when alter[3]
		// is strictly less than alter[4].
		if ( Integer.parseInt(alter[3]) < Integer.parseInt(alter[4])) {
			nDir = 1;
		}
		
		int maxVol = this.getChangableVolume(Integer.parseInt(alter[3]), Integer.parseInt(alter[4]));
		
		String prefKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.CB_TPWD);
		
		EditText etPw = null;
		
		if (accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			etPw = (EditText) v.findViewById(R.id.et_show_mp);
			
			layoutShowPW(v);
		}
		else {
			etPw = (EditText) v.findViewById(R.id.ET_TPWD);
		}
				
		boolean isPwDialogHide = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
		
		// A password is required when TPWD is on and the dialog is not hidden, or whenever CAPWD
		// is on; an empty field stops here with message 2 before any branch below runs.
		if ( 
				(
						(TPParameters.getInstance().getTPWD() != 0 && !isPwDialogHide)
						|| TPParameters.getInstance().getCAPWD() != 0
						) 
				&& etPw.getText().length() <= 0
				) {
			handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W"))); // 交易密碼 欄位，輸入錯誤
			return;
		}
		else if ((TPParameters.getInstance().getTPWD() != 0 && !isPwDialogHide)) {
			if (checkBox != null && checkBox.isChecked()) {
				DB_Utility.setPreference(mActivity, prefKey, etPw.getText().toString().getBytes());
			}
			else {
				DB_Utility.deletePreference(mActivity, prefKey);
			}				
		}
		else if (TPParameters.getInstance().getCAPWD() != 0) {
			if (!etPw.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID())))
			{
				handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W"))); //憑證密碼 欄位，輸入錯誤
				return;
			}

			if (checkBox != null && checkBox.isChecked()) {
				group.getMapUserInfo().setCAPWD(etPw.getText().toString());
			}
		}
		
		String sChangeVol = ((EditText)v.findViewById(R.id.ET_Alter)).getText().toString().trim();
		// The quantity must be a positive integer no larger than maxVol; empty text is rejected,
		// but non-numeric text throws instead of showing the toast.
		if (!sChangeVol.equals("") && Integer.parseInt(sChangeVol) > 0 && Integer.parseInt(sChangeVol) <= maxVol) { //委託數量
		}
		else {
			Toast.makeText(mActivity, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),Toast.LENGTH_SHORT).show();
			return;
		}
			
		TradeInfo tradeInfo = new TradeInfo();
		tradeInfo.setStockID(alter[1]); //證券代碼
		tradeInfo.setOriginalVol(alter[2]);//帶出原始委託量
		tradeInfo.setChangeVol(alter[3]);
		tradeInfo.setUnit(alter[4]);

		tradeInfo.setORDERNO(alter[6]);
		tradeInfo.setONO(alter[7]);
		
		if (etPw != null) {
			tradeInfo.setTPpwd(etPw.getText().toString().trim());
		}
		
		// With the dialog hidden, the stored password replaces whatever was typed, so the
		// preference must already exist under the same TWPD key.
		if (isPwDialogHide) {
            byte temp[] = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
            
            tradeInfo.setTPpwd(IOUtility.readString(temp));
		}
		
		// When nDir is 1 the entered quantity goes out unchanged; otherwise it is multiplied by
		// alter[4] if UNIT is 0, e.g. 3 entered with alter[4] of 1000 sends 3000.
		if (nDir == 1) {
			tradeInfo.setVol(String.valueOf(Integer.parseInt(sChangeVol)));
			tradeInfo.setSubvol(String.valueOf(Integer.parseInt(sChangeVol)));
		}
		else {
			int sub = Integer.parseInt(sChangeVol);
			
			if (TPParameters.getInstance().getUNIT() == 0) {
				sub = sub * Integer.parseInt(alter[4]);
			}
			tradeInfo.setVol(String.valueOf(sub));
			tradeInfo.setSubvol(String.valueOf(sub));
		}

		if (TPParameters.getInstance().isCERT64() ) {
			tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
		}

		tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID())); 

		
		//憑證交易時，才需要簽章
		if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
			
			String signIn = "";
					
			if (TPParameters.getInstance().getRAWSS() != null) {
				
				Hashtable<String, String> rawss = TPParameters.getInstance().getRAWSS();
				
				Hashtable<String, String> htRawData = TPUtil.setupRAWDATA(mActivity,
						rawss, 
						tradeInfo,
						group.getMapUserInfo(), 
						mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
				
				// If building the RAWSS string fails, the error is posted but signIn stays empty
				// and is still passed to formatSign, which decides whether to stop.
				try {
					signIn = TPParameters.getInstance().getRAWSS_String(htRawData);
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
					e.printStackTrace();
				}
				
				if (!formatSign(tradeInfo, signIn)) return;
			}
			else {
				RawDataObj raw_data = new RawDataObj();

				raw_data.setAccount_type(group.getMapUserInfo().getSelectSCUserDetailInfo().getTYPE());
				raw_data.setAccount_BID(group.getMapUserInfo().getSelectSCUserDetailInfo().getBID());
				raw_data.setAccount_AC(group.getMapUserInfo().getSelectSCUserDetailInfo().getAC());				
				raw_data.setAccount_ID(group.getMapUserInfo().getID());
				raw_data.setAccount_ip(group.getMapUserInfo().getIP());

				raw_data.setStock_odo(alter[6]);
				raw_data.setStock_odoserial(alter[7]);
			
				// Each product id reads different alter positions; the array must be at least as
				// long as the highest index its branch uses, up to 13 for PLS and MLS.
				if (mTpProdId.toUpperCase(Locale.US).equals("PLS")) {
					
					raw_data.setStock_action(2);
					raw_data.setStock_id(tradeInfo.getStockID());
					// Any side other than "B" is coded as 66, so an unexpected value becomes the
					// second side.
					raw_data.setStock_bs(alter[12].equals("B") ? 65 : 66);
						
					int tradetype = 33;
					
					// Trade type 33 for "0", 34 for "3", and 35 for any other value.
					if (alter[9].equals("0")) tradetype = 33;
					else if (alter[9].equals("3")) tradetype = 34;
					else tradetype = 35;
					raw_data.setStock_tradetype(tradetype);
							
					raw_data.setStock_market(alter[8]); 
					
					raw_data.setTrade_date(alter[13]);


					String tempOrdtype = alter[10];
					// An empty order type sends the price from alter[11] with type 52; L, "-" and
					// H send price "0". Any other letter also sends "0" but leaves the price type
					// unset.
					if (tempOrdtype.equals("")) {
						raw_data.setStock_pricetype(52);
						raw_data.setStock_pricce(alter[11]);
					}
					else {
						if (tempOrdtype.equals("L")) {
							raw_data.setStock_pricetype(51);
						}
						else if (tempOrdtype.equals("-")) {
							raw_data.setStock_pricetype(50);
						}
						else if (tempOrdtype.equals("H")) {
							raw_data.setStock_pricetype(49);
						}
						
						raw_data.setStock_pricce("0");
					}
						
					//如果是零股, 就改放 Account_ENumber
					if (raw_data.getStock_market().equals("S_MARKET_SHARE")) {
						raw_data.setAccount_ENumber(tradeInfo.getOriginalVol());
						raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
					}
					else {
						raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
					}
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
					raw_data.setStock_market(alter[8]);
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
					raw_data.setstock_unit(alter[4]);
					
					raw_data.setAccount_ENumber(group.getMapUserInfo().getSelectSCUserDetailInfo().getENumber());
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("CSC")) {
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("DCN")) {
					// DCN replaces the volume with alter[3] minus the entered volume plus
					// alter[10], e.g. 10 - 3 + 2 = 9, and this new value is also what the telegram
					// carries later.
					tradeInfo.setVol(String.valueOf(Integer.parseInt(alter[3]) - Integer.parseInt(tradeInfo.getVol()) + Integer.parseInt(alter[10])));
					
					raw_data.setStock_market(alter[8]);
					raw_data.setTrade_date(alter[9]);
					
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
					raw_data.setAccount_PW(group.getMapUserInfo().getPWD());
					raw_data.setCNT(alter[8]);
					raw_data.setSEQNO_F(alter[9]);
					raw_data.setSEQNO_L(alter[10]);
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
					
				
					if (alter[12].equals("3")) {
						raw_data.setMarket("06");
					}
					else {
						raw_data.setMarket("01");
					}
					
                    // Values other than 1, 2 or 3 leave the stock market unset.
                    if (alter[13].equals("1")) {
                        raw_data.setStock_market("S_MARKET_NORMAL");
                    } else if (alter[13].equals("2")) {
                        raw_data.setStock_market("S_MARKET_SHARE");
                    } else if (alter[13].equals("3")) {
                        raw_data.setStock_market("S_MARKET_AFTER");
                    }
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
					raw_data.setStock_odo(alter[6]); //回報單號一
					raw_data.setStock_odoserial(alter[8]); //回報單號二					
					raw_data.setStock_pricce(alter[9]);					
					// SKIS sends the volume plus alter[10] as the order sum.
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()) + Integer.parseInt(alter[10]));
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("SLS")) {
					raw_data.setStock_odo(alter[8]);
					raw_data.setStock_odoserial(alter[9]);
					raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("FUL")) {
					raw_data.setStock_market(alter[8]);
					raw_data.setTrade_date(alter[9]);

					raw_data.setStock_odoserial(alter[10]);
					raw_data.setStock_odo(alter[11]);
					// FUL and FSC compute the same total into the raw data only, alter[3] minus
					// volume plus alter[12]; tradeInfo keeps the entered volume.
					raw_data.setStock_ordersum(Integer.parseInt(alter[3]) - Integer.parseInt(tradeInfo.getVol()) + Integer.parseInt(alter[12])); //修改合約總量
				}
				
				else if (mTpProdId.toUpperCase(Locale.US).equals("FSC")) {
					raw_data.setStock_market(alter[8]);
					raw_data.setTrade_date(alter[9]);

					raw_data.setStock_odoserial(alter[10]);
					raw_data.setStock_odo(alter[11]);
					raw_data.setStock_ordersum(Integer.parseInt(alter[3]) - Integer.parseInt(tradeInfo.getVol()) + Integer.parseInt(alter[12]));
				}

				// The raw data is handed over through a static field, so it must be set right
				// before getRawData reads it.
				RawDataExceptions.raw_data = raw_data;
				
				String [] raw = RawDataExceptions.getRawData(mActivity, mTpProdId, "3", mTimeMargin);
				
				Base64 base64 = new Base64();
				tradeInfo.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
				

                // DCN signs raw[0] and sends raw[1] base64 encoded, with CN and serial swapped
                // between CertID and CASN compared with the lines above.
                if (mTpProdId.equals("DCN")) {
                    // DCN signs the raw data with MD5 turned off and sends it base64 encoded
                    TPParameters.getInstance().setMD5(0);
                    tradeInfo.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                    tradeInfo.setRawData(base64.encode(IOUtility.readBytes(raw[1])));
					FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
					try {
                        signIn = CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), raw[0]);
                        tradeInfo.setSignCA(signIn);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("S2=pid==" + mTpProdId
                                +"\nuid=="
                                +"\nrawData=="+raw[0]
                                +"\r\n"+mTimeMargin+"\r\n"+e.getMessage());

                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }
                }
				else {
					// alter[0] is overwritten with the text to sign, so the caller's array is
					// changed by this call.
					alter[0] = TradeHelper.setupRawData(tradeInfo, alter);

					FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
					
					String tempPw = null;
					try {
						// P7 equal to 1 selects the second signing mode; any other value uses the
						// first.
						if (TPParameters.getInstance().getP7() == 1) {		
							signIn = CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), alter[0], true);
						}
						else {
							signIn = CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), alter[0], false);
						}
						
						tradeInfo.setSignCA(signIn);
						Logger.debug("S2=pid=="
			  			 				+ mTpProdId
						   				+"\nuid=="
									 + group.getMapUserInfo().getID()
									 +"\nrawData=="+alter[0]
									 +"\nsign=="+tradeInfo.getSignCA()
									 +"\r\n"+mTimeMargin+"\r\n"+tempPw);
					}
					catch (Exception e) {
						
						e.printStackTrace();
						Logger.debug("S2=pid=="
			  			 				+ mTpProdId
						   				+"\nuid=="
									 + group.getMapUserInfo().getID()
									 +"\nrawData=="+alter[0]
									 +"\r\n"+mTimeMargin+"\r\n"+e.getMessage());
						
						handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
						return;
					}
				}
			}
	   	}
		// 進行交易
	   	publishTPCommand(filterTag(TPTelegram.doTradeAlter(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid)), null);
	}
	public void init (String url , int accountType , IFunction function){
		currentURL = url;
		this.accountType = accountType;
		this.function = function;
	}
	
	public void onActivePopMsgReload() {
		isReload = true;
		publishTPCommand(getReloadCommand(), "重新整理頁面中...");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TPLib = TPLibAdapter.getInstance(activity);
		group = UserGroup.getInstance();
		AccountVariable accountVariable = TradeUtility.createAccountVariable();
		accountVariable.sn = "G:" + ACCInfo.getInstance().getTPProdID() +CommonInfo.getSimpleSN();
		accountVariable.os = "G:" + CommonInfo.getUserAgent();
		accountVariable.imei = PhoneInfo.imei;
		accountVariable.margin = CommonInfo.margin;
		dialog = new AccountDialog(TPLib.TLHelper, group.getACO(), accountVariable);
		mTpProdId = (accInfo = ACCInfo.getInstance()).getTPProdID();
		mProdId = accountVariable.getProdId(AccountVariable.ProdType.TP);
		mPid = accountVariable.getPid(AccountVariable.ProdType.DRATETO);
		mSN = accountVariable.sn;
		mIMEI = accountVariable.imei;
		mOS = accountVariable.os;
		mTimeMargin = accountVariable.margin;
		mActivity = getActivity();
		pageInfoHelper = new AccountPageInfoHelper();
	}
	public AccountPageInfoHelper.PageInfo getPageInfo() {
		return pageInfoHelper.get();
	}
	
	/** 價格不是數字或小於 0 時回傳 true */
	private static boolean isNegativeOrInvalidPrice(String price) {
		try {
			return Double.parseDouble(price) < 0.0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public void doChangeSOStock(final Context context ,final View v ,final String data[]){
		final String checkKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
    	final CheckBox checkTPWD = (CheckBox) v.findViewById(com.drateto.trade.R.id.CB_TPWD);
		final EditText tpwd = getFOAlterPricePassword(v);
		final boolean isTradePwDialogHID = DB_Utility.checkTradePwDialogHide(context, group.getMapUserInfo().getID());
		if ((TPParameters.getInstance().getTPWD() != 0 && !isTradePwDialogHID) || TPParameters.getInstance().getCAPWD() != 0) {
			if (tpwd.getText().length() <= 0) {
				handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
				return;
			}
		}
		if (TPParameters.getInstance().getTPWD() != 0 && !isTradePwDialogHID) {
			if(checkTPWD != null && checkTPWD.isChecked()){
				DB_Utility.setPreference(activity, checkKey, tpwd.getText().toString().getBytes());
	    	}else{
	    		DB_Utility.deletePreference(activity, checkKey);
	    	}
		}else if(TPParameters.getInstance().getCAPWD() != 0){
			if(!tpwd.getText().toString().equals(DB_Utility.getPassword(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID()))){
				handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_CAPWD_W")));
				return;
			}
			if(checkTPWD != null && checkTPWD.isChecked()){
				group.getMapUserInfo().setCAPWD(tpwd.getText().toString());
			}
		}	
		String alterPrice = ((EditText)v.findViewById(com.drateto.trade.R.id.ET_ChangePrice)).getText().toString().trim();
		if (alterPrice.equals("市價"))
			alterPrice = "M";
		else if(alterPrice.equals("範圍市價"))
			alterPrice = "N";
		else if(alterPrice.equals("跌停"))
			alterPrice = "#1";
		else if(alterPrice.equals("平盤"))
			alterPrice = "#5";
		else if(alterPrice.equals("漲停"))
			alterPrice = "#9";
		else {
			if (alterPrice.length() <= 0 || isNegativeOrInvalidPrice(alterPrice)){
				handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("FO_ALERTPRICE_W")));
				return;
			}
		}
		String signString = "";
		if (!alterPrice.equals("")){
			TradeInfo tInfo = new TradeInfo();
			tInfo.setStockID(data[1]);
			tInfo.setOriginalVol(data[2]);
			tInfo.setChangeVol(data[3]);
			tInfo.setUnit(data[4]);
			tInfo.setPrice(data[8]);
			tInfo.setORDERNO(data[9]);
			tInfo.setONO(data[10]);
			tInfo.setORDERPRICE(alterPrice);
			if(tpwd != null)tInfo.setTPpwd(tpwd.getText().toString().trim());
			if(isTradePwDialogHID){
				tInfo.setTPpwd(IOUtility.readString(DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
			}
			if (TPParameters.getInstance().isCERT64()){
				tInfo.setCERT64(AccountUtility.getCERT64(activity , group.getMapUserInfo()));
			}
			tInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID()));
			String mDeviceID = "G:" + ACCInfo.getInstance().getTPProdID() +CommonInfo.getSimpleSN();
			if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()){
				if(TPParameters.getInstance().getRAWSP()!= null){
					Hashtable _raw = TPParameters.getInstance().getRAWSP();
					Hashtable<String, String> _data = TPUtil.setupRAWDATA(activity, _raw, tInfo, group.getMapUserInfo(), accInfo.getTPProdID(), "G:" + accInfo.getTPProdID(), mDeviceID, CommonInfo.getUserAgent(), PhoneInfo.imei, CommonInfo.margin);
					try {
						signString = TPParameters.getInstance().getRAWSP_String(_data);
					}catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
						e.printStackTrace();
					}
					if (!formatSign(tInfo, signString)) return;
				}
				else{
					RawDataObj obj = new RawDataObj();
					obj.setAccount_type(group.getMapUserInfo().getSelectSCUserDetailInfo().getTYPE());
					obj.setAccount_BID(group.getMapUserInfo().getSelectSCUserDetailInfo().getBID());
					obj.setAccount_AC(group.getMapUserInfo().getSelectSCUserDetailInfo().getAC());
					obj.setAccount_ID(group.getMapUserInfo().getID());
					obj.setAccount_ip(group.getMapUserInfo().getIP());
					obj.setStock_odo(data[9]);
					obj.setStock_odoserial(data[10]);
					obj.setStock_pricce(alterPrice);
					obj.setAccount_PW(group.getMapUserInfo().getPWD());
					obj.setCNT(data[8]);
					obj.setSEQNO_F(data[9]);
					obj.setSEQNO_L(data[10]);
					if (data[12].equals("3")){
						obj.setMarket("06");//興櫃
					}
					else{
						obj.setMarket("01");//非興櫃
					}
					if (data[13].equals("1")){
						obj.setStock_market("S_MARKET_NORMAL");
					}else if(data[13].equals("2")){
						obj.setStock_market("S_MARKET_SHARE");
					}
					else if(data[13].equals("3")) {
						obj.setStock_market("S_MARKET_AFTER");
					}
					else {
						obj.setStock_market("S_MARKET_NORMAL");
					}
					RawDataExceptions.raw_data = obj;
					String[] pData = RawDataExceptions.getRawData(activity ,  accInfo.getTPProdID() ,   "3", CommonInfo.margin);
					new Base64();
					tInfo.setCertID(CertificateUtility.getCertSerial(activity,accInfo.getTPProdID(), group.getMapUserInfo().getID()));
					tInfo.setCACN(CertificateUtility.getCN(activity,accInfo.getTPProdID(), group.getMapUserInfo().getID()));
					tInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID()));
					pData[0] = TradeHelper.setupRawData(tInfo, pData);
					FS_DB_Utility.setOldGCCAbyID(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID());
					try {
						tInfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID(), pData[0], (TPParameters.getInstance().getP7() == 1 ? true:false)));
						Logger.debug("S2=pid=="+accInfo.getTPProdID()+"\r\n" +CommonInfo.margin);
					}catch (Exception e2) {
						e2.printStackTrace();
						Logger.debug("S2=pid=="+accInfo.getTPProdID()+"\r\n" +mTimeMargin+"\r\n" + e2.getMessage());
						handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
						return;
					}
				}
			}
			String telegram = TPTelegram.doTradeAlterPrice(group.getMapUserInfo() , tInfo , mSN , mIMEI , mTimeMargin ,mPid , group.getUser(0).getID());
			telegram = filterTag(telegram);
			publishTPCommand(telegram,null);
		}
		else {
			handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("FO_ALERTPRICE_W")));
		}
	}
	
	public void focusView(int startAt) {
		wv.dratetoLibFocus(startAt);
	}
	
	public String[] formatSPtoSS(String[] content) {
		String[] result = new String[content.length - 3];
		// fields 6 to 8 of the source are dropped
		result[0] = content[0];
		result[1] = content[1];
		result[2] = content[2];
		result[3] = content[3];
		result[4] = content[4];
		result[5] = content[5];
		result[6] = content[9];
		result[7] = content[10];
		if (content.length > 11) 
			for (int i=11; i<content.length; i++) 
				result[i - 3] = content[i];
		return result;
	}
	
	public boolean formatSign(TradeInfo tInfo , String signString) {
		new Base64();
		tInfo.setCertID(CertificateUtility.getCertSerial(mActivity,mTpProdId, group.getMapUserInfo().getID()));
		tInfo.setCACN(CertificateUtility.getCN(mActivity,mTpProdId, group.getMapUserInfo().getID()));
		tInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
		if(TPParameters.getInstance().getCAZERO() != 0)
			signString += '\u0000';
		signString = TradeHelper.setupRawDataFromString(tInfo, signString);
		FS_DB_Utility.setOldGCCAbyID(mActivity,mTpProdId, group.getMapUserInfo().getID());
		try {
			tInfo.setSignCA(CertificateUtility.signIn(mActivity,mTpProdId, group.getMapUserInfo().getID(), signString, (TPParameters.getInstance().getP7() == 1 ? true:false)));
		}catch (Exception e2) {
			handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
			return false;
		}
		return true;
	}
	
	public EditText getFOAlterPricePassword(View view) {
		if(accInfo.isLongTouchShowPw) 
			return (EditText) view.findViewById(R.id.et_show_mp);
		else 
			return (EditText) view.findViewById(R.id.ET_TPWD);
	}
	
	public String getFilterContext() {
		return wv.getFilterData();
	}
	
	public void getFilterView() {
		dialog.setFilterData(wv.getFilterData());
		if (wv.isResetFilter())
			dialog.resetDefaultItem();
		dialog.showFilterDialog(new AccountDialog.IAccountV2Action() {
			@Override
			public void reloadByFilterData(String filterData) {
				if (wv != null) {
					LinkedHashMap<String, String> filterResult = wv.getFilterResult();
					wv.setFilterResetData(filterData.split("@"));
					String[] data = filterData.split("@");
					for (int i = 0; i < data.length; i++) {
						String[] item = data[i].split(":");
						if (item.length > 1) {
							if (item[0].startsWith("AccountList")) {
								int selectedPosition = Integer.parseInt(item[1]);
								String[] accounts = group.getUserAccount(mActivity , accountType);
								String accountNames[] = group.getUserAccountName(mActivity , accountType);
								String[] accountParts = accounts[selectedPosition].split("-");
								group.mapUser(accountType,accountParts[0], accountParts[1]);
								group.getMapUserInfo().mapAccount(group.getTotalUnhideenAccountList(mActivity , accountType).get(selectedPosition));
								String value = accounts[selectedPosition];
								String name = accountNames[selectedPosition];
								mOrderAccountTitle.setText(name);
								mOrderAccountTitle.setTag(value);
								if(mSecOrderAccountTitle != null){
									mSecOrderAccountTitle.setText(name);
									mSecOrderAccountTitle.setTag(value);
								}
								UICalculator.setAutoText(mFrameAccountTitle, group.getMapUserInfo().getCurrentAccount(accountType).getBID() + "-" + group.getMapUserInfo().getCurrentAccount(accountType).getAC() +
										" " + group.getMapUserInfo().getCurrentAccount(accountType).getUSERNAME(),mFrameAccountTitle.getWidth(),(int) UICalculator.getRatioWidth(mActivity, 15));
							}
							else {
								filterResult.put(item[0], item[1]);
							}		
						}
						else
							filterResult.put(item[0], "");
					}
					filterResult.put("IDNO",group.getMapUserInfo().getID());
					filterResult.put("BID",group.getMapUserInfo().getCurrentAccount(accountType).getBID());
					filterResult.put("ACC", group.getMapUserInfo().getCurrentAccount(accountType).getAC());
					filterResult.put("PWD",group.getMapUserInfo().getPWD());
					wv.setFilterResult(filterResult);
					wv.dratetoLibReload();
				}
			}
			
		});
	}
	public String getReloadCommand() {
		AccountPageInfoHelper.PageInfo info= pageInfoHelper.get();
		if (info == null)
			return mCurrentPageCommand;
		else
			return info.command;
	}
	
	public DratetoWebViewExtImpl getWebView() {
		return wv;
	}
	
	public boolean isKeepPage() {
		return keepPage;
	}
	
	public View layoutShowPW(View view) {
		View view1 = view;
		ImageView imageView = (ImageView) view1.findViewById(R.id.imv_show_mp);
		final EditText ed = (EditText) view1.findViewById(R.id.et_show_mp);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int index = ed.getSelectionStart();
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				ed.setSelection(index);
				return true;
			}
		});
		return view1;
	}
	public void onChangeSOSTOCK(final String[] data){
			currentIdCode = null;
			PublishTelegram pubTel = PublishTelegram.getInstance();
			String serverName = pubTel.getServerName(data[1], true);
			
			String content = FunctionTelegram.getInstance().getSTKFull(data[1]);
			pubTel.send(serverName, content, new ICallback() {
				
				@Override
				public void callbackTimeout() {
					handler.sendMessage(handler.obtainMessage(1, "發送帳務電文逾時!"));			
				}
				
				@Override
				public void callback(TelegramData telegramData) {
					if (telegramData.isSuccess()) {
						String funcID = TPParse.parseTelegram(activity, telegramData).funcID;
						if ("GETSTK".equals(funcID)) {
							byte[] b = CommonUtility.copyByteArray(telegramData.content);
							STKItem si = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY , b).list.get(0);
							if (si != null && si.error == null){
								if(si.marketType == null || si.type == null || si.type.equals("ZZ")){
									handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("O_STOCK_UNAVAILBLE")));
								}
								else {
									stkItem = si;
									currentIdCode = si.code;
									ArrayList<Object> l = new ArrayList<Object>();
									l.add(data);
									l.add(si);
									handler.sendMessage(handler.obtainMessage(27, l));		
								}
							}
							else {
								handler.sendMessage(handler.obtainMessage(1, si.error));
							}
							
						} else {
							handler.sendMessage(handler.obtainMessage(1,"查無此商品!"));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(1, telegramData.message));
					}
				}
					
			});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.drateto.trade.R.layout.fragment_webview_layout,
				container, false);

		main_layout = (LinearLayout) view.findViewById(com.drateto.trade.R.id.main_layout);
		mProgress = (ProgressBar) view.findViewById(R.id.webview_progressbar);

		if (TextUtils.isEmpty(currentURL)) {
			if (savedInstanceState != null)
				currentURL = savedInstanceState.getString("URL", currentURL);

		}
		if (currentURL != null) {
			wv = new DratetoWebViewForAccountsV2(getActivity());

			wv.setBackgroundColor(Color.TRANSPARENT);

			wv.setProgressBar(mProgress);

			// setup the javascript to android hook
			wv.setTpCommandAction(new TpCommandAction() {

				@Override
				public void showNewWebPage(String[] params) {

				}

				@Override
				public void onSendEddaTelegram(String url,
						IWebViewClientTelegram webViewTelegram) {

				}

				@Override
				public void onSendScanTelegram(String url,
						IWebViewClientTelegram webViewTelegram) {

				}

				@Override
				public void onForward(ForwardId id, Object data) {
					if (orderActionListener != null) {
						orderActionListener.onForward(id,  (String)data);
					}

				}

				@Override
				public void do$Action(String command) {

				}

				@Override
				public void doTpCommandAction(String command) {

				}

				@Override
				public void dialPhone(String phoneNo) {

				}

				@Override
				public void onExitApp() {

				}

				@Override
				public void sendTelegramCommand(AccountWebView.AccountWebViewCallback.TPCommandParameter command) {

				}
			});

			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					wv.shouldSkipPageFinished(wv, currentURL);

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					String traderRoot = mActivity.getFilesDir().getPath()
							+ "/billing/";
					int offset = url.indexOf(traderRoot);
					String uri = offset < 0 ? "" : url.substring(offset
							+ traderRoot.length());
					
					boolean isTP = false;
					if(uri.startsWith("$")){
					    isTP = !uri.startsWith("$INFO");
						isTP = doAction(uri, isTP);
				}
					if(isTP){	
						return true;	
					}else{

						return super.shouldOverrideUrlLoading(view, url);	
						
					
					}
				}
				
			});

			main_layout.addView(wv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

		}

		// 由於filter不會reset所以要每次這裡才給它帶入預設值吧
		LinkedHashMap<String, String> tmp = wv.getFilterResult();
		tmp.put("IDNO", group.getMapUserInfo().getID());
		tmp.put("BID", group.getMapUserInfo().getCurrentAccount(accountType)
				.getBID());
		tmp.put("ACC", group.getMapUserInfo().getCurrentAccount(accountType)
				.getAC());
		tmp.put("PWD", group.getMapUserInfo().getPWD());
		
		return view;
	}
	
	@Override
	  public void onDestroyView() {
		if (NetworkManager.getInstance().hasObserver(wv.pushStock)) {
			NetworkManager.getInstance().removeObserver(wv.pushStock);
		}
		if (NetworkManager.getInstance().hasObserver(pushStock)) {
			NetworkManager.getInstance().removeObserver(pushStock);
		}
	    super.onDestroyView();
	  }

	@Override
	public void onPause() {
		if (wv != null) {
			wv.dratetoLibClose();
			 if(NetworkManager.getInstance().hasObserver(wv.pushStock)){
				   NetworkManager.getInstance().removeObserver(wv.pushStock);
			    }
			
		}
		super.onPause();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("URL", currentURL);
	}

	public void reloadView() {
		if (wv.isResetFilter()) {
			LinkedHashMap<String, String> resetvalue = wv.getFilterResult();
			wv.setFilterResetData(dialog.resetDefaultItem().split("@"));
			String[] paramArray = dialog.resetDefaultItem().split("@");
			dialog.resetDefaultItem();
			for (int i = 0; i < paramArray.length; i++) {
				String[] strArray = paramArray[i].split(":");
				if (strArray.length > 1) {
					resetvalue.put(strArray[0], strArray[1]);
				} else {
					resetvalue.put(strArray[0], "");
				}
				
			}
			resetvalue.put("IDNO", group.getMapUserInfo().getID());
			resetvalue.put("BID", group.getMapUserInfo().getCurrentAccount(accountType).getBID());
			resetvalue.put("ACC", group.getMapUserInfo().getCurrentAccount(accountType).getAC());
			resetvalue.put("PWD", group.getMapUserInfo().getPWD());
			wv.setFilterResult(resetvalue);
			
		}

		 if(NetworkManager.getInstance().hasObserver(wv.pushStock)){
			   NetworkManager.getInstance().removeObserver(wv.pushStock);
		    }
		if (filterBtn != null) {
			wv.setFilterBtn(filterBtn);
			filterBtn = null;
		}

		if (wv.getisAleadyTag()) {
			wv.dratetoLibFocus(1);
			wv.dratetoLibReload();
		} else {
			wv.loadUrl(currentURL);
		}
	
	}

	public void resetDefaultItem() {
		dialog.resetDefaultItem();
	}

	public void setAccountUI(TextView orderAccountTitle,
			TextView secOrderAccountTitle, TextView frameAccountTitle) {
		mOrderAccountTitle = orderAccountTitle;
		mFrameAccountTitle = frameAccountTitle;
		mSecOrderAccountTitle = secOrderAccountTitle;
	}

	public void setActivation() {
		if (wv != null) {
			wv.setActivation();
		}
	}

	public void setCallback(NewOrderFrame.MyAccountWebViewCallback callback) {
		mCallback = callback;
	}

	public void setFilterBtn(ImageView imageView) {
		filterBtn = imageView;
	}

	public void setOrderActionListener(IOrderActionListener listener){
		this.orderActionListener = listener;
	}

	public void setRELOAD(boolean isReload) {
		this.isReload = isReload;
	}

	
	public TradeInfo setupFOTradeChangeRawData(Context context, TradeInfo tradeInfo,
			String[] tags, String price, String orcn) {
		String strTradKind = "";
		if (TPParameters.getInstance().getRAWFP() != null) {
			
			Hashtable<String, String> rawData = TPUtil.setupRAWDATA(
					context, TPParameters.getInstance().getRAWFP(),
					tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN,
					mOS, mIMEI, mTimeMargin);

			try {
				strTradKind = TPParameters.getInstance().getRAWFP_String(rawData);

			} catch (Exception e) {
				Message msg = handler.obtainMessage(1, e.getMessage());
				handler.sendMessage(msg);
				e.printStackTrace();
			}

			boolean isChangePlace = formatSign(tradeInfo, strTradKind);
			if (isChangePlace) {
				return tradeInfo;
			}

		} else {

			RawDataObj raw_data = new RawDataObj();
			raw_data.setAccount_type(group.getMapUserInfo()
					.getSelectFCUserDetailInfo().getTYPE());
			raw_data.setAccount_BID(group.getMapUserInfo()
					.getSelectFCUserDetailInfo().getBID());
			raw_data.setAccount_AC(group.getMapUserInfo()
					.getSelectFCUserDetailInfo().getAC());
			raw_data.setAccount_ID(group.getMapUserInfo().getID());

			if (mTpProdId.toUpperCase(java.util.Locale.US).equals("DCN")) {
				raw_data.setFo_Price(price);
				raw_data.setFo_Orcn(orcn);
				raw_data.setFo_Vol(tags[2]);
				raw_data.setFo_Odo(tradeInfo.getORDERNO());
				raw_data.setFo_OdoSerial(tradeInfo.getONO());
				raw_data.setAccount_type(tags[10]);
			}else if(mTpProdId.toUpperCase(java.util.Locale.US).equals("HNS")){
				raw_data.setFo_Odo(tradeInfo.getONO());
				raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
				raw_data.setFo_Orcn(orcn);
				raw_data.setFo_Price(price);
				
				String[] str_orderno = tradeInfo.getORDERNO().split("_");
				raw_data.setAccount_type(str_orderno[3]);
			}else if (mTpProdId.toUpperCase(java.util.Locale.US).equals("CSC")) {
				raw_data.setFo_Price(price);
				raw_data.setAccount_ip(group.getMapUserInfo().getIP());
				raw_data.setFo_Odo(tradeInfo.getONO());
				raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
				raw_data.setFo_Vol(tags[2]);
				raw_data.setFo_Orcn(orcn);
			}  else if (mTpProdId.toUpperCase(java.util.Locale.US).equals("PLS")) {

				raw_data.setAccount_Combination(group.getMapUserInfo()
						.getSelectFCUserDetailInfo().getFTemp());
				raw_data.setStock_action(4);
				raw_data.setFo_Item(tags[10]);
				raw_data.setFo_Vol(tags[2]);

				String[] selectedArray = null;

				selectedArray = tags[12].split("_");
				if (selectedArray.length > 0) {
					raw_data.setFo_CP1(selectedArray[0]);
					raw_data.setFo_Date1(selectedArray[1]);
					raw_data.setFo_Price1(selectedArray[2]);
					raw_data.setFo_BS1(selectedArray[3]);
				}

				String select = tags[13];
				selectedArray = select.split("_");
				if (selectedArray.length > 1) {
					raw_data.setFo_CP2(selectedArray[0]);
					raw_data.setFo_Date2(selectedArray[1]);
					raw_data.setFo_Price2(selectedArray[2]);
					raw_data.setFo_BS2(selectedArray[3]);
				} else {
					raw_data.setFo_CP2("");
					raw_data.setFo_Date2("");
					raw_data.setFo_Price2("");
					raw_data.setFo_BS2("");
				}

				raw_data.setFo_Kind(tags[14]);
				raw_data.setFo_Mark(tags[15]);

				raw_data.setFo_Price(price);
				 raw_data.setFo_PriceType(tags[16]);
				raw_data.setFo_TradeDate(tags[17]);
				raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
				raw_data.setFo_Orcn(orcn);

			} else if (mTpProdId.toUpperCase(java.util.Locale.US).equals("SKIS")) {
				raw_data.setFo_Orcn(orcn);
				raw_data.setFo_Odo(tradeInfo.getORDERNO());
				raw_data.setFo_OdoSerial(tags[10]);
				raw_data.setFo_Price(price);
				raw_data.setAccount_type(tags[11]);
			} else if (mTpProdId.toUpperCase(java.util.Locale.US).equals("MLS")) {
				raw_data.setAccount_PW(group.getMapUserInfo().getPWD());
				if (tags[9].equals("N")) {
					raw_data.setfo_Double(true);
				}
				raw_data.setFo_Odo(tags[10]);
				raw_data.setAccount_ip(group.getMapUserInfo().getIP());
				raw_data.setFo_Vol(tags[2]);
				raw_data.setFo_Price(price);
				if (price.equals("M")) {
					raw_data.setFo_Mark("1");
				} else {
					raw_data.setFo_Mark("2");
				}
				raw_data.setFo_Orcn(orcn);

			} 

			String cmdType = "7";
			if (mTpProdId.toUpperCase(java.util.Locale.US).equals("MLS")
					|| mTpProdId.equals("SKIS")) {
				cmdType = "10";
			}

			RawDataExceptions.raw_data = raw_data;

			String[] retSign = RawDataExceptions
					.getRawData(mActivity, mTpProdId, cmdType,
							mTimeMargin);
			Base64 base = new Base64();

			
			tradeInfo
					.setCertID(CertificateUtility.getCertSerial(context,
							mTpProdId, group.getMapUserInfo().getID()));
			tradeInfo.setCACN(CertificateUtility.getCN(context, mTpProdId,
					group.getMapUserInfo().getID()));
			tradeInfo.setOU(FS_DB_Utility.getFSOU(context,
					mTpProdId, group.getMapUserInfo().getID()));


				if (mTpProdId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);
					tradeInfo.setCertID(CertificateUtility.getCN(context,
							mTpProdId, group.getMapUserInfo().getID()));
					tradeInfo.setCASN(CertificateUtility.getCertSerial(
							context, mTpProdId, group.getMapUserInfo().getID()));
					
					tradeInfo.setRawData(base.encode(IOUtility.readBytes(retSign[1])));
				} else {
					retSign[0] = TradeHelper.setupRawData(tradeInfo,
							retSign);
				}


			FS_DB_Utility.setOldGCCAbyID(context, mTpProdId,
					group.getMapUserInfo().getID());
			try {
				tradeInfo
						.setSignCA(CertificateUtility.signIn(
								context,
								mTpProdId,
								group.getMapUserInfo().getID(),
								retSign[0],
								(TPParameters.getInstance().getP7() == 1) ? true
										: false));
				return tradeInfo;
			} catch (Exception e1) {
				e1.printStackTrace();
				Logger.debug("S2=pid=="
						+ mTpProdId
						+ "\nuid=="
						+ group.getMapUserInfo()
								.getID()
						+ "\n" + mTimeMargin + "\n"
						+ e1.getMessage());
				Message msg = handler.obtainMessage(1,
						ACCInfo.getMessage("SNP_CASIGN_MSG"));
				handler.sendMessage(msg);
				return null;
			}

		}
		return null;
	}

	public void showProgress(){
		if(mProgress != null && !mProgress.isShown()){
			mProgress.setVisibility(ViewGroup.VISIBLE);
		}
	}

    /**
     * Builds and sends a delete telegram for one order. The command array carries stock ID at 1,
     * original volume at 2, volume to delete at 3, unit size at 4, order numbers at 6 and 7, and
     * product-specific fields from 8 on.
     */
    public void startDeleteStock(final String[] command, final View parent) {
        String pid = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());

        EditText tpwd;
        CheckBox chk_tpwd;
        String tpw = null;

        if (accInfo.isLongTouchShowPw) {
            tpwd = parent.findViewById(R.id.et_show_mp);
        } else {
            tpwd = parent.findViewById(R.id.ET_TPWD);
        }
        chk_tpwd = parent.findViewById(R.id.CB_TPWD);

        boolean checkHide = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());

        // A trade password the user chose to hide counts as not required here; its stored value is
        // loaded further down instead of the typed one.
        boolean checkTP = TPParameters.getInstance().getTPWD() != 0 && !checkHide;
        boolean checkCATP = TPParameters.getInstance().getCAPWD() != 0;

        // Any enabled password check needs a non-empty field; message 2 reports the missing
        // password and no telegram is built.
        if ((checkTP || checkCATP) && tpwd.getText().length() <= 0) {
            handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
            return;
        }

        // The two password modes are exclusive: with the trade password on, the CA password is
        // never compared, even if CAPWD is also set.
        if (checkTP) {
            if (chk_tpwd != null && chk_tpwd.isChecked()) {
                // Checking the box stores the typed trade password under the per-user TWPD key;
                // unchecking removes any stored copy.
                DB_Utility.setPreference(mActivity, pid, tpwd.getText().toString().getBytes());
            } else {
                DB_Utility.deletePreference(mActivity, pid);
            }
        } else if (checkCATP) {
            tpw = DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID());

            // The typed CA password must equal the one stored for this product and user, otherwise
            // the delete is aborted with message 1.
            if (!tpwd.getText().toString().equals(tpw)) {
                handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
                return;
            }

            if (chk_tpwd != null && chk_tpwd.isChecked()) {
                group.getMapUserInfo().setCAPWD(tpwd.getText().toString());
            }
        }

        TradeInfo mTradeObj = new TradeInfo();
        mTradeObj.setStockID(command[1]);
        mTradeObj.setOriginalVol(command[2]);
        mTradeObj.setChangeVol(command[3]);
        mTradeObj.setSubvol(command[3]);

        mTradeObj.setUnit(command[4]);

        mTradeObj.setORDERNO(command[6]);
        mTradeObj.setONO(command[7]);

        // The unit size in command[4] must be non-zero when UNIT is on, or the division throws.
        if (TPParameters.getInstance().getUNIT() == 0) {
            mTradeObj.setVol(command[3]);
        } else {
            // volume smaller than one unit is sent as is, otherwise as a count of units
            if (Integer.parseInt(command[3]) < Integer.parseInt(command[4])) {
                mTradeObj.setVol(command[3]);
            } else {
                // Integer division drops any remainder: 2500 with a unit of 1000 is sent as 2.
                mTradeObj.setVol(String.valueOf(Integer.parseInt(command[3]) / Integer.parseInt(command[4])));
            }
        }

        if (tpwd != null) {
            mTradeObj.setTPpwd(tpwd.getText().toString().trim());
        }

        // With a hidden password, the stored value replaces whatever was typed into the field.
        if (checkHide) {
            mTradeObj.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
        }

        if (TPParameters.getInstance().isCERT64()) {
            mTradeObj.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
        }

        mTradeObj.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

        // SC CA
        if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
            FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());

            String raw_data = "";

            // A configured RAWSD map takes priority over the per-product field layouts below.
            if (TPParameters.getInstance().getRAWSD() != null) {
                // setup rawData
                Hashtable<String, String> rawDataMap = TPParameters.getInstance().getRAWSD();
                rawDataMap = TPUtil.setupRAWDATA(mActivity, rawDataMap, mTradeObj, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);

                // add rawData
                try {
                    // If building the string fails, the error is reported but signing still runs
                    // with an empty raw_data; formatSign decides whether to go on.
                    raw_data = TPParameters.getInstance().getRAWSD_String(rawDataMap);
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                    e.printStackTrace();
                }

                if (!formatSign(mTradeObj, raw_data)) {
                    return;
                }
            } else {
                RawDataObj rawData_obj = new RawDataObj();
                rawData_obj.setAccount_type(group.getMapUserInfo().getSelectSCUserDetailInfo().getTYPE());
                rawData_obj.setAccount_BID(group.getMapUserInfo().getSelectSCUserDetailInfo().getBID());
                rawData_obj.setAccount_AC(group.getMapUserInfo().getSelectSCUserDetailInfo().getAC());
                rawData_obj.setAccount_ID(group.getMapUserInfo().getID());
                rawData_obj.setAccount_ip(group.getMapUserInfo().getIP());

                rawData_obj.setStock_odo(command[6]);
                rawData_obj.setStock_odoserial(command[7]);

                // Each product reads its own positions from command, so one index, such as
                // command[9], means different things per product.
                if (mTpProdId.toUpperCase(Locale.US).equals("PLS")) {
                    rawData_obj.setStock_action(3);
                    rawData_obj.setStock_id(mTradeObj.getStockID());
                    // A buy order maps to 'A' and anything else to 'B'.
                    rawData_obj.setStock_bs((command[12].equals("B") ? (int) 'A' : (int) 'B')); // A==買
                    // B==賣
                    rawData_obj.setStock_tradetype(command[9].equals("0") ? (int) '!' : (command[9].equals("3") ? (int) '\"' : (int) '#'));
                    rawData_obj.setStock_market(command[8]);
                    rawData_obj.setTrade_date(command[13]);
                    String pricetype = command[10];
                    // An empty price type means a limit price taken from command[11]; the L, - and
                    // H types send price "0".
                    if (pricetype.equals("")) {
                        rawData_obj.setStock_pricetype(52);
                        rawData_obj.setStock_pricce(command[11]);
                    } else {
                        if (pricetype.equals("L"))
                            rawData_obj.setStock_pricetype(51);
                        else if (pricetype.equals("-"))
                            rawData_obj.setStock_pricetype(50);
                        else if (pricetype.equals("H"))
                            rawData_obj.setStock_pricetype(49);
                        rawData_obj.setStock_pricce("0");
                    }
                    if (rawData_obj.getStock_market().equals("S_MARKET_SHARE")) {
                        rawData_obj.setStock_ordersum(Integer.parseInt(mTradeObj.getVol()));
                    } else {
                        rawData_obj.setStock_ordersum(Integer.parseInt(mTradeObj.getVol()));
                    }
                } else if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                    rawData_obj.setStock_market(command[8]);
                    rawData_obj.setStock_ordersum(Integer.parseInt(mTradeObj.getVol()));
                    rawData_obj.setstock_unit(command[4]);
                    rawData_obj.setAccount_ENumber(group.getMapUserInfo().getSelectSCUserDetailInfo().getENumber());
                } else if (mTpProdId.toUpperCase(Locale.US).equals("DCN")) {
                    rawData_obj.setStock_market(command[8]);
                    rawData_obj.setTrade_date(command[9]);
                } else if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                    rawData_obj.setAccount_PW(group.getMapUserInfo().getPWD());
                    rawData_obj.setCNT(command[8]);
                    rawData_obj.setSEQNO_F(command[9]);
                    rawData_obj.setSEQNO_L(command[10]);
                    if (command[12].equals("3"))
                        rawData_obj.setMarket("06");
                    else
                        rawData_obj.setMarket("01");
                    if (command[13].equals("1")) {
                        rawData_obj.setStock_market("S_MARKET_NORMAL");
                    } else if (command[13].equals("2")) {
                        rawData_obj.setStock_market("S_MARKET_SHARE");
                    } else if (command[13].equals("3")) {
                        rawData_obj.setStock_market("S_MARKET_AFTER");
                    }
                } else if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                    rawData_obj.setStock_pricce(command[9]);
                    rawData_obj.setStock_odo(command[6]);
                    rawData_obj.setStock_odoserial(command[8]);
                    // SKIS signs the sum of the deleted volume and command[10].
                    rawData_obj.setStock_ordersum(Integer.parseInt(mTradeObj.getVol()) + Integer.parseInt(command[10]));
                } else if (mTpProdId.toUpperCase(Locale.US).equals("SLS")) {
                    rawData_obj.setStock_odo(command[8]);
                    rawData_obj.setStock_odoserial(command[9]);
                } else if (mTpProdId.toUpperCase(Locale.US).equals("FUL")) {
                    rawData_obj.setStock_market(command[8]);
                    rawData_obj.setTrade_date(command[9]);
                    rawData_obj.setStock_odoserial(command[10]);
                    rawData_obj.setStock_odo(command[11]);
                } else if (mTpProdId.toUpperCase(Locale.US).equals("FSC")) {
                    rawData_obj.setStock_market(command[8]);
                    rawData_obj.setTrade_date(command[9]);
                    rawData_obj.setStock_odoserial(command[10]);
                    rawData_obj.setStock_odo(command[11]);
                }

                // The shared static raw_data must be set before getRawData on the next line, which
                // reads the order fields from it; it is overwritten on every delete.
                RawDataExceptions.raw_data = rawData_obj;

                String[] rawData = RawDataExceptions.getRawData(mActivity, mTpProdId, "2", mTimeMargin);

                Base64 base64Helper = new Base64();

                mTradeObj.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                mTradeObj.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                mTradeObj.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                // DCN uses the CN as the cert ID, moves the serial to CASN, turns MD5 off globally
                // and signs rawData[0] without the P7 flag.
                if (mTpProdId.equals("DCN")) {
                    TPParameters.getInstance().setMD5(0);
                    mTradeObj.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                    mTradeObj.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                    mTradeObj.setRawData(base64Helper.encode(IOUtility.readBytes(rawData[1])));

                    FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());

                    try {
                        mTradeObj.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), rawData[0]));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("S2=pid==" + mTpProdId + "\n" + "uid==" + "\n" + "data==" + rawData[0] + "\n" + mTimeMargin + "\n" + e.getMessage());
                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }
                } else {
                    // setup raw data
                    String[] rawDataTradeTag = rawData;
                    rawDataTradeTag[0] = TradeHelper.setupRawData(mTradeObj, rawDataTradeTag);

                    FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());

                    try {
                        // The P7 parameter being 1 picks the other signing form; a failure stops
                        // the delete with a signing message.
                        mTradeObj.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), rawData[0], TPParameters.getInstance().getP7() == 1));
                        Logger.debug("S2=pid==" + mTpProdId + "\n" + "uid==" + group.getMapUserInfo().getID() + "\n" + "data==" + rawData[0] + "\n" + "sign==" + mTradeObj.getSignCA() + "\n" + mTimeMargin);
                    } catch (Exception e) {
                        Logger.debug("S2=pid==" + mTpProdId + "\n" + "uid==" + group.getMapUserInfo().getID() + "\n" + "data==" + rawData[0] + "\n" + mTimeMargin + "\n" + e.getMessage());

                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));

                        return;
                    }
                }
            }
        }

        String commandDelete = TPTelegram.doTradeDelete(group.getMapUserInfo(), mTradeObj, mSN, mIMEI, mTimeMargin, mPid);
        // filterTag runs on the telegram before it is published, with no title.
        publishTPCommand(filterTag(commandDelete), null);
    }

    public void stopProgress() {
        if (mProgress != null && mProgress.isShown()) {
            mProgress.setVisibility(View.INVISIBLE);
        }
    }

    private boolean publishTPCommand(String tpTelegram, String title) {
        AccountWebView.AccountWebViewCallback.TPCommandParameter parameter = new AccountWebView.AccountWebViewCallback.TPCommandParameter(tpTelegram, title);

        // The reload flag is only ever turned on here, never cleared for a single command.
        if (isReload) {
            parameter.isReload = true;
        }

        return publishTPCommand(parameter);
    }

    /**
     * Pages are views built in advance; the order of the menu entries must match the view list,
     * since one position indexes both.
     */
    public class ActionViewPagerAdapter extends PagerAdapter {

        private String[] menu;
        private List<View> viewList;
        private String[] command;
        private Context context;

        public ActionViewPagerAdapter(Context context, String[] menu, List<View> list, String[] command) {
            super();
            this.context = context;
            this.menu = menu;
            this.viewList = list;
            this.command = command;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        public void doSOAction(int position, String message) {
            String[] commandSS = command;
            // Commands longer than 10 fields are converted by formatSPtoSS, except for the
            // price-change action, which keeps the original layout.
            if (command.length > 10) {
                if (!accInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(menu[position])) {
                    commandSS = formatSPtoSS(command);
                }
            }

            if (("刪單").equals(menu[position])) {
                // delete
                soActionConfirmDialog(accInfo.getMessage("DIALOG_DELETEVOL_TITLE"), commandSS[0], commandSS, position, menu[position]);
            } else if (("改量").equals(menu[position])) {
                // alter
                int qty = Integer.parseInt(commandSS[4]);
                int oldQty = Integer.parseInt(commandSS[3]);
                // isCNS is true when the quantity at index 4 is greater than the one at index 3.
                boolean isCNS = oldQty < qty;
                String note = "";
                // SUBVOL chooses whether the entered number is labelled as the amount to reduce or
                // the amount to keep; 2 and 3 flip the label on isCNS, and 0 always means keep.
                if (TPParameters.getInstance().getSUBVOL() != 0) {
                    switch (TPParameters.getInstance().getSUBVOL()) {
                        case 1:
                            note = "欲減量:";
                            break;
                        case 2:
                            if (isCNS) {
                                note = "欲減量:";
                            } else {
                                note = "保留量:";
                            }
                            break;
                        case 3:
                            if (isCNS) {
                                note = "保留量:";
                            } else {
                                note = "欲減量:";
                            }
                            break;
                    }
                } else {
                    note = "保留量:";
                }
                // This reads the alter field through the fragment's adapter, not this instance, so
                // both must be the same adapter.
                String alterQty = ((EditText) actionViewPagerAdapter.viewList.get(position).findViewById(com.drateto.trade.R.id.ET_Alter)).getText().toString().trim();
                String orderNum = commandSS[0];
                String dialogMsg = orderNum + '\n' + note + alterQty + '\n' + "確定修改此筆委託?";
                soActionConfirmDialog(accInfo.getMessage("DIALOG_ALTER_TITLE"), dialogMsg, commandSS, position, menu[position]);
            } else if (accInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(menu[position])) {
                // alter Price
                String orderNum = commandSS[0];
                if (message == null)
                    message = "";
                String dialogMsg = orderNum + '\n' + "改後價:" + message + '\n' + "確定修改此筆委託?";
                soActionConfirmDialog(accInfo.getMessage("DIALOG_CHANGE_PRICE_TITLE", "改價確認"), dialogMsg, commandSS, position, menu[position]);
            }
        }

        public String getCurrentTab() {
            // With no tab selected the position is -1 and the array access throws.
            int pos = tabLayout.getSelectedTabPosition();
            return menu[pos];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menu[position];
        }

        public List<View> getViewList() {
            return viewList;
        }

        public void setViewToViewList(View view) {
            if (viewList != null) {
                // With three pages the third is replaced in place; otherwise the view is appended,
                // so the list never grows past three through this path once it holds three.
                if (viewList.size() == 3) {
                    viewList.remove(2);
                    viewList.add(2, view);
                } else {
                    viewList.add(view);
                }
            }

        }
    }

}
