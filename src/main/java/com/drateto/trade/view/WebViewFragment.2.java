package com.drateto.trade.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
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
import com.drateto.trade.account.BaseFragment;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Trade screen fragment; this part builds the dialog that changes the volume of a futures or
 * options order and sends the alter telegram.
 */
public class WebViewFragment extends BaseFragment {
    private ACCInfo accInfo;
    private UserGroup group;
    private Activity mActivity;

    private long mTimeMargin;
    private String mOS;
    private String mIMEI;
    private String mSN;
    private String mPid;
    private String mTpProdId;

    private Handler handler;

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
}
