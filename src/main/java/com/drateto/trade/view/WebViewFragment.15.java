package com.drateto.trade.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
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
import com.drateto.trade.account.BaseFragment;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class WebViewFragment extends BaseFragment {
    private long mTimeMargin;
    private boolean isReload;
    private Activity mActivity;
    private TabLayout tabLayout;
    private UserGroup group;
    private Handler handler;
    private ACCInfo accInfo;

    private String mIMEI;
    private String mSN;
    private String mOS;
    private String mTpProdId;
    private String mPid;
    private ProgressBar mProgress;

    protected ActionViewPagerAdapter actionViewPagerAdapter;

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

    public interface IOrderActionListener {
        void onForward(ForwardId forwardId, String orderNum);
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
