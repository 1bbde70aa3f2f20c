/*
 * Main trading activity that plugs app-specific behaviour into the base TradeMainActivity and
 * registers itself in onCreate as the static certificate helper used by CHimpl. Each certificate
 * method builds a Chtcalib object, logs in with a password, and then signs data, generates a CSR
 * or PFX, or copies certificate fields into a CaInfo. Apply and renew only send a telegram; the
 * result comes back through the given callback. getCustomFragment remembers the fragment it built
 * so onBackPressed can ask it first. onCreate and reLogin both clear the stored user data and log
 * the trade session out so the login flow starts again.
 */
package com.dorteren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dorteren.otp.DCNPersonalInfo;
import com.dorteren.otp.DCN_OTPAuth;
import com.dorteren.otp.DoubleAuthHelper;
import com.dorteren.otp.FragmentWithBackPressed;
import com.drateto.finance.sqlite.IPermissionCallback;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.EventCenter;
import com.drateto.function.Public_Note_Add;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.object.AppInfo;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowState;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.certificate.ICAHelper;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.certificate.ICHCAHelper;
import com.drateto.securities.impl.CHimpl;
import com.drateto.securities.message.IActivePopMsgListener;
import com.drateto.securities.model.INetCommand;
import com.drateto.securities.model.IUpLoadPicture;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.security.Certs;
import com.drateto.trade.account.AccountEditor;
import com.drateto.trade.account.AccountManager;
import com.drateto.trade.account.ActiveBackNew;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPMessage;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.helper.ActivePopMsgHelper;
import com.drateto.trade.helper.FinanceSwitcher;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.order.BaseTrade;
import com.drateto.trade.view.FingerTouch;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.IDratetoLoginListener;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;

import java.io.UnsupportedEncodingException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Properties;

import org.spongycastle.asn1.x509.Certificate;

import tw.com.norvato.Base64;
import tw.com.norvato.P7Utility;
import tw.com.norvato.TokenException;
import tw.com.norvato.chtcalib.Chtcalib;

public class MyDrateto extends TradeMainActivity implements ITradeDrateto,IActivePopMsgListener,ICHCAHelper, IDratetoLoginListener {

    /**
     * Last fragment returned by getCustomFragment. It is overwritten on every call, including with
     * null for an unknown name, so onBackPressed always consults the most recently requested one.
     */
    private Fragment dcn_fragment;
    /**
     * One object serves three roles: CA order callback, CA order status and TP login action. It is
     * only assigned at the end of onCreate, so those three getters return null before then.
     */
    private DoubleAuthHelper doubleAuthHelper;

    @Override
    public String CHTsignIn(String C, String pwd, String data) {
        // The token is opened with C and pwd, and login is checked with pwd again. A failed login
        // skips signing and falls through to return null.
        Chtcalib ca = new Chtcalib(C, pwd);
        if (ca.login(pwd)) {
            try {
                // data.getBytes() uses the platform default charset, so the signed bytes depend on
                // the device encoding. The raw PKCS#1 signature is Base64-encoded and then turned
                // into a String.
                byte[] signData = ca.PKCS1Sign(data.getBytes());
                return (IOUtility.readString(Base64.encode(signData)));
            } catch (TokenException e) {
                // Token errors are only logged by their hex code, and any failure yields null
                // instead of an exception.
                Logger.debug(e.getCodeInHexString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String CHTsignInP7(Context context, String C, String pwd, String data) {
        Chtcalib ca = new Chtcalib(C, pwd);
        if (ca.login(pwd)) {
            try {
                // Return the user certificate.
                X509Certificate cert = ca.getCertificate();

                // Prepare signature verification with the user certificate.
                try {
                    // The verifier is initialised and fed the data, but verify() is never called.
                    // Only the PKCS#7 check below produces a log result.
                    Signature s = Signature.getInstance("SHA1withRSA");
                    s.initVerify(cert);
                    s.update(data.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // PKCS#7 Signature
                byte[] p7Data = ca.PKCS7Sign(data.getBytes());

                // Verify signature use this API included in HiSecure Java.
                try {
                    // The outcome of this check is only logged. The Base64 PKCS#7 data is returned
                    // whether verification succeeds or fails.
                    if (true == P7Utility.verifyData(p7Data))
                        Log.d("CHT-HiSecureJava", "PKCS#7 signature verify ok");
                    else
                        Log.e("CHT-HiSecureJava", "PKCS#7 signature verify fail");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Base64 encoded version
                return (IOUtility.readString(Base64.encode(p7Data)));

            } catch (TokenException e) {
                Logger.debug(e.getCodeInHexString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("CHT-HiSecureJava", "Wrong password");
        }

        return null;
    }

    @Override
    public void CaApply(String pin, String GID, CaInfo ca, CAOrderInfo caOrderInfo, UserInfo userInfo, ACCInfo accinfo, ICAHelper helper, INetCommand.INetCommandCallback cmdcallback, Context context) {
        Chtcalib chtCA = new Chtcalib();
        // The CN is resolved in order: an existing ca_cn, then the CN stored for this product ID
        // and user, then the user ID itself. For example, an empty stored CN with user ID "A123"
        // gives the subject "CN=A123".
        if (ca.ca_cn.equals("")) {
            ca.ca_cn = FS_DB_Utility.getCN(context, caOrderInfo.TPProdID, userInfo.getID());
            if (ca.ca_cn.equals(""))
                ca.ca_cn = userInfo.getID();
        }
        // The same fixed password is used again in caUpdate and in CHCAOrder's delivery of the
        // certificate data; changing it here alone would stop those from opening the key.
        ca.ca_passwd = "1234";

        // generateCSR
        String csr = chtCA.generateCSR(accinfo.getCA_KEY_SIZE(), "CN=" + ca.ca_cn, ca.ca_passwd, helper.getMyActivity(), false);
        // The status is set before the telegram is sent, so the CaInfo already reads APPLY while
        // the request is still pending. The PIN is sent upper-cased.
        ca.ca_status = "APPLY";
        helper.publishTPCommand(cmdcallback, TPTelegram.CHCAAPPLY(caOrderInfo.SN, caOrderInfo.PhoneModel, caOrderInfo.PhoneIMEI, GID, caOrderInfo.TimeMargin, pin.toUpperCase(), userInfo.getKEY(), csr, ca.ca_cn));
    }

    @Override
    public boolean GenKey(CHCAOrder order, String pin, String Tppwd, CaInfo ca, ICAHelper helper) {
        Chtcalib chtCA = new Chtcalib();
        try {
            // generatePFX
            String PFX = chtCA.generatePFX(pin, Tppwd, helper.getMyActivity());
            // The PFX text is stored as UTF-8 bytes and the status becomes APPLY DONE before the
            // order validates it. If GetCaInfo fails, false is returned and the CaInfo keeps these
            // values without being saved.
            ca.ca_pfx = PFX.getBytes("UTF-8");
            ca.ca_status = "APPLY DONE";

            if (order.GetCaInfo(PFX, Tppwd)) {
                // The method returns true only when both the certificate read and saveCA succeed.
                return order.saveCA(ca);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean GetCaInfo(String C, String pwd, CaInfo ca) {
        Chtcalib chtCA = new Chtcalib(C, pwd);
        if (chtCA.login(pwd)) {
            // getCertificate is called before the CN, serial, certificate and end-time getters.
            // The same order is used in getCHCAStartDate and saveCHCAData.
            chtCA.getCertificate();
            ca.ca_cn = chtCA.getCN();
            ca.ca_serial = chtCA.getSN();
            ca.ca_cert = chtCA.getCert();
            ca.ca_expiration_date = chtCA.getEndTime();
            return true;
        }
        return false;
    }

    // update
    @Override
    public void caUpdate(String pin, String GID, CaInfo ca, CAOrderInfo caOrderInfo, UserInfo userInfo, ACCInfo accinfo, ICAHelper helper, INetCommand.INetCommandCallback cmdcallback, Context context) {
        IOUtility.readString(FS_DB_Utility.getPFX(context, caOrderInfo.TPProdID, userInfo.getID()));
        Chtcalib chtCA = new Chtcalib();

        // generateCSR
        try {
            ca.ca_passwd = "1234";
            // The new CSR reuses the existing ca_cn, with no lookup or fallback as in CaApply. The
            // CSR is kept in ca_csr so it stays with the CaInfo after the telegram is sent.
            String csr = chtCA.generateCSR(accinfo.getCA_KEY_SIZE(), "CN=" + ca.ca_cn, ca.ca_passwd, helper.getMyActivity(), false);
            ca.ca_csr = csr;
            ca.ca_status = "RENEW";
            // The renew telegram also carries the serial stored for this product ID and user, and
            // the value CHCAOrder.CHTsignIn returns for the CSR.
            helper.publishTPCommand(cmdcallback, TPTelegram.CHCARENEW(caOrderInfo.SN, caOrderInfo.PhoneModel, caOrderInfo.PhoneIMEI, GID, caOrderInfo.TimeMargin, pin, userInfo.getKEY(), csr, ca.ca_cn, FS_DB_Utility.getSerial(context, caOrderInfo.TPProdID, userInfo.getID()), CHCAOrder.CHTsignIn(context, caOrderInfo.TPProdID, userInfo.getID(), csr)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the CSR or the telegram shows GET_CSR_FAIL, and no renew
            // command is sent.
            helper.showDialogMessage(ACCInfo.getMessage("GET_CSR_FAIL"));
        }
    }

    @Override
    public boolean customOnRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, IPermissionCallback callback) {
        return super.customOnRequestPermissionsResult(requestCode, permissions, grantResults, callback);
    }

    @Override
    public void doActivePopMsgEvent(Activity activity, ActiveMessage activeMessage) {
        // The root view is looked up in this activity, even when a different activity is passed
        // in.
        ActivePopMsgHelper.doActivePopMsgEvent(activity, findViewById(R.id.activity_root), activeMessage);
    }

    @Override
    public String fixCHCA(Context context, CaInfo ca, String pin) {
        // The token opens with the PIN and the stored ca_passwd. The subject comes from the stored
        // Base64 certificate, parsed as ASN.1, while the issuer and start date come from the
        // token's certificate.
        Chtcalib chtCA = new Chtcalib(pin, ca.ca_passwd);
        if (chtCA.login(ca.ca_passwd)) {
            try {
                Certificate certificate = Certificate.getInstance(com.drateto.finance.sqlite.util.Base64.decode(ca.ca_cert));
                X509Certificate x509 = chtCA.getCertificate();
                ca.ca_sdate = chtCA.getStartTime();
                ca.ca_subject = IOUtility.readBytes(certificate.getSubject().toString());
                ca.ca_issUser = IOUtility.readBytes(x509.getIssuerDN().toString());
                FS_DB_Utility.saveFSCA(context, ca);
                // "OK" is returned only after the CaInfo has been saved. A failed login or any
                // exception gives null.
                return "OK";
            } catch (TokenException e) {
                Logger.debug(e.getCodeInHexString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void forwardAccountDetail(String action, int position, String transactionUrl) {
        AccountDetailHelper helper = AccountDetailHelper.create(this);
        helper.forward(action, position, transactionUrl);
    }

    @Override
    public String getCHCAStartDate(String pin, String Tppwd) {
        Chtcalib chtCA = new Chtcalib(pin, Tppwd);
        String sd = null;
        if (chtCA.login(Tppwd)) {
            chtCA.getCertificate();
            sd = chtCA.getStartTime();
        }
        return sd;
    }

    @Override
    public ICAOrder.OnCAOrderCallback getCaOrderCallback() {
        return doubleAuthHelper;
    }

    @Override
    public ICAOrder.OnCaOrderStatus getCaOrderStatus() {
        return doubleAuthHelper;
    }

    @Override
    public Fragment getCustomFragment(String fragmentName) {
        Fragment fragment = null;
        // Each known name maps to one new fragment instance. An unmatched name returns null and
        // also clears dcn_fragment.
        if (fragmentName.equals("EO_Order_Future")) {
            fragment = new DCNEoTradeFutureV4(); //EO_Order_Future
        } else if (fragmentName.equals("GO_Order")) {
            fragment = new DCNGoTradeV4(); //GO_Order
        } else if (fragmentName.equals("SO_Order")) {
            fragment = new MySoTradeV2(); //SO_Order
        } else if (fragmentName.equals("ODDLOT_Order")) {
            fragment = new MyOddLotTrade(); //ODDLOT_Order
        } else if (fragmentName.equals("DratetoChannel")) {
            fragment = new DCN_DratetoChannel(); //DratetoChannel
        } else if (fragmentName.equals("OTPAuth")) {
            fragment = new DCN_OTPAuth(); //OTPAuth
        } else if (fragmentName.equals("PersonalInfo")) {
            fragment = new DCNPersonalInfo(); //PersonalInfo
        } else if (fragmentName.equals("FingerTouch")) {
            fragment = new FingerTouch(); //FingerTouch
        } else if (fragmentName.equals("SecArea")) {
            fragment = new DCN_Area(); //SecArea
        } else if (fragmentName.equals("AddNote")) {
            fragment = new Public_Note_Add(); //AddNote
        }

        this.dcn_fragment = fragment;
        return fragment;
    }

    @Override
    public Intent getMainIntent() {
        // The intent targets this same activity class.
        return new Intent(this, MyDrateto.class);
    }

    @Override
    public ITradeMyStockList getMyStockList(ITradeNotification iTNoti) {
        ITradeMyStockList list = FinanceSwitcher.createMyStockListHelper(this, iTNoti);
        return list;
    }

    @Override
    public TPLoginDialog getTPLoginDialog(ITPLoginHelper helper, ITPView view, ITPNotification notification, TPLoginInfo info, IFingerTouchHelper fingerTouchHelper) {
        TPLoginDialog dialog = new MyTPLoginDialog(helper, view, notification, info, fingerTouchHelper);
        return dialog;
    }

    @Override
    public TPLoginAction getTpLoginAction() {
        return doubleAuthHelper;
    }

    @Override
    public void onBackPressed() {
        // A fragment implementing FragmentWithBackPressed decides the outcome: true lets the
        // activity handle back as usual, false consumes the press. Any other fragment, or none,
        // goes straight to the default handling.
        if (this.dcn_fragment != null && this.dcn_fragment instanceof FragmentWithBackPressed) {
            boolean clickBack = ((FragmentWithBackPressed) this.dcn_fragment).onFragmentBackPressed();
            if (clickBack)
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FinanceSwitcher.init(this);
        Certs.build(this);
        // This static field holds this activity as the certificate helper from its creation
        // onward.
        CHimpl.ichcaHelper = this;
        // 同一行程再次開啟，上次已登入或已由 reLogin 回到登入 (startFlow 5) (登入流程走完，停在 66001)：上次的連線與交易登入結束 (如 reLogin)，登入流程從頭再走，
        // 如新的行程 (LoginManager 只在 66002 時啟動流程；留著的連線一恢復就把流程帶離它的步驟；交易仍算登入時不開登入框)
        if (savedInstanceState == null && FlowManager.getInstance().getFlowStatus() == FlowState.THREAD_END && (TradeImpl.login.isLogin() || FlowManager.getInstance().isStartFlow(FlowState.TP_FLOW))) {
            // These reset steps run before super.onCreate, so the base activity is initialised
            // with the flow status already set to the new value.
            NetworkManager.getInstance().finish();
            // 新的 NetworkManager 沒有主動回報的接收者 (TPLibAdapter 只在建立時交給它)：交給這個畫面的 TPMessage
            NetworkManager.getInstance().setReceiver(new TPMessage(this, TPLibAdapter.getInstance(this))::onMessage);
            TradeImpl.account.ClearAllUserAndTPParametersData();
            TPLibAdapter.getInstance(this).tradeLogout();
            FlowManager.getInstance().setFlowStatus(66002);
        }
        super.onCreate(savedInstanceState);
        // The helper is created after the base initialisation, so anything the base class calls
        // during super.onCreate sees a null doubleAuthHelper.
        doubleAuthHelper = new DoubleAuthHelper(this);
    }

    @Override
    public void onDratetoLoginComplete(Bundle bundle) {
        Properties p = CommonUtility.getConfigProperties(this);
        SharePreferenceManager spm = new SharePreferenceManager(this);
        spm.loadPreference();
        // The CA check flag is set after every completed login. The stock-detail flag is set only
        // when the first-entry preference is true. If that preference is unset, the config
        // property SYSTEM_SETTING_IS_FIRST_GO_TO is used as the default, and "false" if that
        // property is missing too.
        spm.putBoolean("CheckCaAfterLogin", true);
        if (spm.getBoolean(SharePreferenceKey.IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING, Boolean.parseBoolean(p.getProperty("SYSTEM_SETTING_IS_FIRST_GO_TO", "false")))) {
            spm.putBoolean("waitStockDetailModeSwitch", true);
        }
    }

    @Override
    public void onMsgClick(ActiveMessage activeMessage) {
        ActivePopMsgHelper.onMsgClick(this, activeMessage);
    }

    public void reLogin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing the data and reading the stored charge run on a worker thread. Only the
                // fragment change and logout are posted back to the UI thread.
                TradeImpl.account.ClearAllUserAndTPParametersData();
                String temp = DBUtility.loadData(MyDrateto.this, "charge");
                try {
                    // A stored "12" sets the charge to 12. A missing value or non-numeric text
                    // such as "abc" makes parseInt throw, and the charge becomes 0.
                    TeleCharge.setCharge(Integer.parseInt(temp));
                } catch (Exception e) {
                    TeleCharge.setCharge(0);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Back", false);
                        bundle.putInt("startFlow", 5);
                        AppInfo.isWaitForDeclaration = false;
                        // The login manager is opened in content_frame with startFlow 5 and Back
                        // false. The trade logout runs after the fragment change.
                        EventCenter.changeFragment(MyDrateto.this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
                        TPLibAdapter.getInstance(MyDrateto.this).tradeLogout();
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean saveCHCAData(Context context, String pin, String Tppwd, CaInfo ca) {
        Chtcalib chtCA = new Chtcalib(pin, Tppwd);
        if (chtCA.login(Tppwd)) {
            chtCA.getCertificate();
            // ca_pfx here holds the PIN's bytes in the default charset, not PFX content as in
            // GenKey. The type is fixed to CHCA before the certificate fields are copied.
            ca.ca_pfx = pin.getBytes();
            ca.ca_type = "CHCA";
            ca.ca_cn = chtCA.getCN();
            ca.ca_serial = chtCA.getSN();
            ca.ca_cert = chtCA.getCert();
            ca.ca_expiration_date = chtCA.getEndTime();
            return FS_DB_Utility.saveFSCA(context, ca);
        }
        return false;
    }

    @Override
    public void setLoginView(LinearLayout linearLayout, String companyName) {
        linearLayout.setBackgroundResource(R.drawable.logo);
        setBottomMenuEnable(false);

        TextView footer = null;
        TextView tv = null;

        tv = new TextView(this);
        // Eleven line breaks form a blank spacer that pushes the footer and version text down the
        // logo background.
        tv.setText("\n\n\n\n\n\n\n\n\n\n\n");
        linearLayout.addView(tv);

        footer = new TextView(this);
        footer.setTextColor(0xFF000000);
        footer.setId(1100);
        // Text sizes are in pixels, scaled from 18 and 12 by the screen-width ratio, so they grow
        // with wider screens.
        footer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(this, 18));
        footer.setText(companyName);
        linearLayout.addView(footer);

        tv = new TextView(this);
        tv.setTextColor(0xFF000000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(this, 12));
        tv.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        String vString = "Version Code/Name:" + CommonInfo.getVersionCode() + "/" + CommonInfo.getVersionName();
        tv.setText(vString);
        // This last view fills the parent, so BOTTOM|RIGHT gravity puts the version text in the
        // bottom-right corner.
        linearLayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }

    @Override
    public void setOrderMsgToActivePopMsg(String buffer) {
        ActivePopMsgHelper.setOrderMsgToActivePopMsg(this, findViewById(R.id.activity_root), buffer);
    }

    @Override
    public boolean showFuturesAgreement() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("Back", false);
        // The agreement screen replaces content_frame with Back false. The method always returns
        // true.
        EventCenter.changeFragment(this, getSupportFragmentManager(), EnumSet.EventType.USAGE_PERMISSION_DESCRIPTION, new UsagePermissionDescription(), bundle, null, 0, R.id.content_frame);
        return true;
    }

    /**
     * From here to the end of the class, each override either does nothing or returns false, null
     * or 0.
     */
    @Override
    public void CheckWatchAccountDoesNotMatchWithPhone(String actNo) {

    }

    @Override
    public boolean AddMultiAccountSuccess(AccountEditor accountEditor) {
        return false;
    }

    @Override
    public boolean LoginMultiAccountSuccess(AccountManager accountManager, int i) {
        return false;
    }

    @Override
    public void doCheckCASuccessAction() {

    }

    @Override
    public boolean customizeTransactionView(View view, String[] strings, STKItem stkItem, Object o, int i) {
        return false;
    }

    @Override
    public List<String> getOrderDialogMenu() {
        return null;
    }

    @Override
    public void setActionbarBack(Object o) {

    }

    @Override
    public int getMaxGroupNameLength(Activity activity) {
        return 0;
    }

    @Override
    public boolean onOrderMenuClickAction(Context context, String s, int i, Bundle bundle) {
        return false;
    }

    @Override
    public Dialog getCustomViewDialog() {
        return null;
    }

    @Override
    public boolean onStartUserFinanceListAction(Bundle bundle) {
        return false;
    }

    @Override
    public void onFinishUserFinanceListAction(Bundle bundle) {

    }

    @Override
    public boolean doMenuAction(String action, String selectedFrom, Bundle nowFlagBundle) {
        return false;
    }

    @Override
    public BaseTrade newOrderCustomizeOrderFragment(EnumSet.EventType type) {
        return null;
    }

    @Override
    public boolean onCustomizeCallbackAction(Bundle bundle) {
        return false;
    }

    @Override
    public boolean doSecuritiesAction(String action, String errorCode, Object saveObj) {
        return false;
    }

    @Override
    public Bundle onStartSendSysLogin(Bundle bundle) {
        return null;
    }

    @Override
    public boolean doIntentPage() {
        return false;
    }

    @Override
    public boolean checkPlugable(String pluginKey) {
        return false;
    }

    @Override
    public Bundle getPluginConfig(String configKey) {
        return null;
    }

    @Override
    public void setUploadPicture(IUpLoadPicture iUpLoadPicture) {

    }

    @Override
    public boolean customOverrideUrlLoad(String url) {
        return false;
    }

    @Override
    public void uploadCustomStocks(String myStockText, String tempStockText) {

    }

    @Override
    public ActiveBackNew getActiveBack(Activity activity) {
        return null;
    }

    @Override
    public Drawable getBackgroundDrawable(String s) {
        return null;
    }

    /**
     * Returning false here means no custom login is offered through this hook.
     */
    @Override
    public boolean isCustomLogin() {
        return false;
    }
}
