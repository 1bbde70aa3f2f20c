package com.drateto.trade.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.accounts.AccountPageInfoHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.vote.widget.DratetoDialog;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;

public class WebViewFragment extends BaseFragment {
    private Activity mActivity;
    private Handler handler;
    protected ActionViewPagerAdapter actionViewPagerAdapter;
    private String mSN;
    private String mIMEI;
    private long mTimeMargin;

    private String mPid;
    private String mTpProdId;

    private NewOrderFrame.MyAccountWebViewCallback mCallback;

    private BestFiveOrderView bestFiveViewForChangePrice;
    private UserGroup group;
    private ACCInfo accInfo;
    private DratetoWebViewForAccountsV2 wv;

    private STKItem stkItem;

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

    public AccountPageInfoHelper pageInfoHelper;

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
}
