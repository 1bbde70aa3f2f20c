package com.drateto.trade.classic.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;

public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {
    private View SubFOView = null;
    private String[] fo_data = new String[] { "期貨單式", "期貨價差", "選擇權單式", "選擇權複式"};
    private TradeUtility tu;
    private boolean ORDERCHECK = true;
    private boolean isComfirm = false;
    private TradeInfo FO_TI;
    private LayoutInflater localInflater;
    private STKItem[] stk;
    private Spinner FO_SELECT, FO_KIND, FO_STRATEGY, FO_ORDERKIND, FO_ACCOUNT,FO_PRODUCTS;
    private EditText FO_ED_PRICE, FO_ED_VOL;
    private ScrollView SV_FO;
    private String[] fo_products_code;
    private boolean isOSS = false; // oss資料,option,future
    private OrderBoxV2 oss = null;
    private EditText ET_TPWD = null;
    private TextView TV_S_PRICE, TV_N_PRICE, TV_B_PRICE, TV_EXCHANGE;
    private ViewGroup exchange_parent;

    private void TPPWD_Dialog() {
        View checkDlg = localInflater.inflate(R.layout.order_tppwd, null);
        final UserInfo user = getSelectedUser();

        final String sqlKey = tu.getSQLiteKey("TWPD", user.getID());

        final EditText pwdEdit = (EditText) checkDlg.findViewById(R.id.ET_TPWD);
        final CheckBox checkBox = (CheckBox) checkDlg.findViewById(R.id.CB_TPWD);

        if (TPParameters.getInstance().getTPWD() == 1) { // 需交易密碼設定已勾「是」
            if (TPParameters.getInstance().getKPTPWD() == 0) { // 不自動帶出交易密碼設定「否」
                ((ViewGroup) checkDlg).removeView(checkDlg.findViewById(R.id.CB_TPWD));
            } else if (TPParameters.getInstance().getKPTPWD() == 1) { // 自動帶出已儲存的交易密碼
                byte[] pwdByte = DB_Utility.getPreference(activity, sqlKey);
                if (pwdByte != null) {
                    String old_pwd = IOUtility.readString(pwdByte);
                    ((EditText) checkDlg.findViewById(R.id.ET_TPWD)).setText(old_pwd);
                    ((CheckBox) checkDlg.findViewById(R.id.CB_TPWD)).setChecked(true);
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("輸入交易密碼");
        builder.setView(checkDlg);


        builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (pwdEdit != null)
                    FO_TI.setTPpwd(pwdEdit.getText().toString().trim());
                if (TPParameters.getInstance().getTPWD() != 0) {
                    if (null != checkBox && checkBox.isChecked())
                        DB_Utility.setPreference(activity, sqlKey, pwdEdit.getText().toString().getBytes());
                    else DB_Utility.deletePreference(activity, sqlKey);
                }
                SendOrder();
            }
        });

        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearflag();
            }
        });
        // 監聽點back
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearflag();
                }
                return false;
            }
        });

        builder.show();
    }

    private StringBuffer checkOrder(TradeInfo FO_TI) {
        StringBuffer errorMessage = new StringBuffer();
        int orderkind = FO_ORDERKIND.getSelectedItemPosition();

        {
            if (fo_data[orderkind].equals("期貨單式")) {
                if (((TextView) SubFOView.findViewById(R.id.TV_BS1))
                        .getHint().toString().equals("--")) {

                    return errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                }
                FO_TI.setBS(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getHint().toString());
                FO_TI.setText_FBS1(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getText().toString());
                String order_date = ((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getHint().toString();
                order_date = tu.TransFutureShortDate(false,
                        order_date);
                FO_TI.setFODATE(order_date);
                FO_TI.setText_FDate1(FO_TI.getFODATE());
                FO_TI.setStockID(fo_products_code[FO_PRODUCTS
                        .getSelectedItemPosition()]);

                FO_TI.setORCN(String.valueOf(FO_SELECT
                        .getSelectedItemPosition() == 0 ? "" : FO_SELECT
                        .getSelectedItemPosition() == 1 ? "2" : "1"));
                if(stk[0]!=null){
                    long ProStatus = Long.valueOf(stk[0].productStatus);
                    if ((ProStatus & 1024) > 0 && stk[0].currencyCode!=null)
                        FO_TI.curr = stk[0].currencyCode;
                }
            } else if (fo_data[orderkind].equals("期貨價差")) {
                if (((TextView) SubFOView.findViewById(R.id.TV_BS1))
                        .getHint().toString().equals("--")) {

                    return errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                }
                FO_TI.setBS(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getHint().toString());
                FO_TI.setText_FBS1(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getText().toString());
                FO_TI.setBS2(((TextView) SubFOView
                        .findViewById(R.id.TV_BS2)).getHint().toString());
                FO_TI.setText_FBS2(((TextView) SubFOView
                        .findViewById(R.id.TV_BS2)).getText().toString());
                String order_date = ((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getHint().toString();
                order_date = tu.TransFutureShortDate(false,
                        order_date);
                FO_TI.setFODATE(order_date);
                FO_TI.setText_FDate1(FO_TI.getFODATE());
                order_date = ((TextView) SubFOView
                        .findViewById(R.id.TV_DATE2)).getHint().toString();
                order_date = tu.TransFutureShortDate(false,
                        order_date);
                FO_TI.setFODATE2(order_date);
                FO_TI.setText_FDate2(FO_TI.getFODATE2());
                FO_TI.setStockID(fo_products_code[FO_PRODUCTS
                        .getSelectedItemPosition()]);

                FO_TI.setORCN(String.valueOf(FO_SELECT
                        .getSelectedItemPosition() == 0 ? "" : FO_SELECT
                        .getSelectedItemPosition() == 1 ? "2" : "1"));
                if(stk[0]!=null){
                    long ProStatus = Long.valueOf(stk[0].productStatus);
                    if ((ProStatus & 1024) > 0 && stk[0].currencyCode!=null)
                        FO_TI.curr = stk[0].currencyCode;
                }
            } else if (fo_data[orderkind].equals("選擇權單式")) {
                if (((TextView) SubFOView.findViewById(R.id.TV_BS1))
                        .getHint().toString().equals("--")) {

                    return errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                }
                FO_TI.setBS(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getHint().toString());
                FO_TI.setText_FBS1(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getText().toString());
                FO_TI.setFODATE(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getHint().toString());
                FO_TI.setText_FDate1(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getText().toString());
                FO_TI.setSTPRICE(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY1)).getText().toString());
                FO_TI.setText_FPrice1(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY1)).getText().toString());
                FO_TI.setCAPU(((TextView) SubFOView.findViewById(R.id.TV_CP1))
                        .getHint().toString());
                FO_TI.setText_FCP1(((TextView) SubFOView
                        .findViewById(R.id.TV_CP1)).getText().toString());

                FO_TI.setORCN(String.valueOf(FO_SELECT
                        .getSelectedItemPosition() == 0 ? "" : FO_SELECT
                        .getSelectedItemPosition() == 1 ? "2" : "1"));

                FO_TI.setStockID(fo_products_code[FO_PRODUCTS
                        .getSelectedItemPosition()]);
            } else if (fo_data[orderkind].equals("選擇權複式")) {
                if (((TextView) SubFOView.findViewById(R.id.TV_BS1))
                        .getHint().toString().equals("--")) {

                    return errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                }
                FO_TI.setBS(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getHint().toString());
                FO_TI.setText_FBS1(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getText().toString());
                FO_TI.setBS2(((TextView) SubFOView
                        .findViewById(R.id.TV_BS2)).getHint().toString());
                FO_TI.setText_FBS2(((TextView) SubFOView
                        .findViewById(R.id.TV_BS2)).getText().toString());

                FO_TI.setFODATE(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getHint().toString());
                FO_TI.setText_FDate1(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getText().toString());
                FO_TI.setFODATE2(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE2)).getHint().toString());
                FO_TI.setText_FDate2(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE2)).getText().toString());
                FO_TI.setSTPRICE(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY1)).getText().toString());
                FO_TI.setText_FPrice1(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY1)).getText().toString());
                FO_TI.setSTPRICE2(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY2)).getText().toString());
                FO_TI.setText_FPrice2(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY2)).getText().toString());
                FO_TI.setCAPU(((TextView) SubFOView.findViewById(R.id.TV_CP1))
                        .getHint().toString());
                FO_TI.setText_FCP1(((TextView) SubFOView
                        .findViewById(R.id.TV_CP1)).getText().toString());
                FO_TI.setCAPU2(((TextView) SubFOView.findViewById(R.id.TV_CP2))
                        .getHint().toString());
                FO_TI.setText_FCP2(((TextView) SubFOView
                        .findViewById(R.id.TV_CP2)).getText().toString());
                FO_TI.setORCN(String.valueOf(FO_SELECT
                        .getSelectedItemPosition() == 0 ? "2" : "1"));
                if (FO_STRATEGY != null) {
                    FO_TI.setPLOY(StrategyInfo.getInstance().getDoubleStraegyDetail(FO_STRATEGY.getSelectedItem().toString()).getTYPE());
                }
                FO_TI.setStockID(fo_products_code[FO_PRODUCTS
                        .getSelectedItemPosition()]);
            }
        }

        try {
            if (fo_data[orderkind].equals("期貨單式")) {
                FO_TI.setOTRADE((String) TPParameters.getInstance().getF1OTRADE()
                        .get(FO_KIND.getSelectedItem().toString()));
            } else if (fo_data[orderkind].equals("期貨價差"))
                FO_TI.setOTRADE((String) TPParameters.getInstance().getF2OTRADE()
                        .get(FO_KIND.getSelectedItem().toString()));
            else if (fo_data[orderkind].equals("選擇權單式"))
                FO_TI.setOTRADE((String) TPParameters.getInstance().getO1OTRADE()
                        .get(FO_KIND.getSelectedItem().toString()));
            else if (fo_data[orderkind].equals("選擇權複式"))
                FO_TI.setOTRADE((String) TPParameters.getInstance().getO2OTRADE()
                        .get(FO_KIND.getSelectedItem().toString()));

        } catch (Exception e) {
            // 發生錯誤，改用選項位置
            FO_TI.setOTRADE(String.valueOf(FO_KIND.getSelectedItemPosition()));
            e.printStackTrace();
        }

        if (FO_TI.getStockID().equals("")) {// 商品代碼
            if (errorMessage.length() > 0)
                errorMessage.append("\n");
            errorMessage.append(ACCInfo.getMessage("FO_IDCODE_EMPTY"));
        }
        String tmpstr = ((TextView) SubFOView.findViewById(R.id.ET_FO_PRICE))
                .getText().toString();
        if (!tmpstr.equals("")) {
            if (tmpstr.equals("市價")) {
                FO_TI.setORDERPRICE("M");
            } else if (tmpstr.equals("範圍市價")) {
                FO_TI.setORDERPRICE("N");
            } else {
                try {
                    Float.parseFloat(tmpstr);
                    FO_TI.setORDERPRICE(tmpstr);
                    FO_TI.setPrice(tmpstr);
                } catch (Exception e) {
                    if (errorMessage.length() > 0)
                        errorMessage.append("\n");
                    errorMessage.append(ACCInfo.getMessage("FO_P_EMPTY"));
                }
            }
        } else {
            if (errorMessage.length() > 0)
                errorMessage.append("\n");
            errorMessage.append(ACCInfo.getMessage("FO_P_EMPTY"));
        }
        String tmpVol = ((TextView) SubFOView.findViewById(R.id.ET_FO_VOL)).getText()
                .toString();
        if (!tmpVol.equals("")) {
            if (Integer.parseInt(tmpVol) > 0) {
                FO_TI.setVol(tmpVol);
            } else {
                if (errorMessage.length() > 0)
                    errorMessage.append("\n");
                errorMessage.append(ACCInfo.getMessage("FO_Q_IS_ZERO"));
            }
        } else {
            if (errorMessage.length() > 0)
                errorMessage.append("\n");
            errorMessage.append(ACCInfo.getMessage("FO_Q_EMPTY"));
        }

        // 顯示使用
        FO_TI.setText_Account(FO_ACCOUNT.getSelectedItem().toString());
        FO_TI.setText_Stock(FO_PRODUCTS.getSelectedItem().toString());
        FO_TI.setText_FSELECT(FO_SELECT.getSelectedItem().toString());
        FO_TI.setText_FKIND(FO_KIND.getSelectedItem().toString());
        FO_TI.setText_Price(tmpstr);

        return errorMessage;
    }

    private boolean checkPad() {
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        if (screenInches >= 6.0) {
            return true;
        } else
            return false;
    }

    private void clearflag() {
        ORDERCHECK = true;
        isComfirm = false;
    }

    private void cleanView(int orderkind) {
        switch (orderkind) {
            case 0:
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setHint("--");
                getPrice(-1);
                FO_ED_PRICE.setText("");
                FO_ED_VOL.setText("1");
                if(isOSS) FO_ED_VOL.setText(oss.getFutureDefaultVol());
                TV_B_PRICE.setText("--");
                TV_S_PRICE.setText("--");
                TV_N_PRICE.setText("--");
                SV_FO.setBackgroundColor(0xFFF2F1D7);
                if (TV_EXCHANGE != null&&exchange_parent!=null)
                    exchange_parent.setVisibility(View.GONE);
                break;
            case 1:
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_BS2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2))
                            .setHint("--");
                }
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_DATE2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2))
                            .setHint("--");
                }
                getPrice(-1);
                FO_ED_PRICE.setText("");
                FO_ED_VOL.setText("1");
                if(isOSS) FO_ED_VOL.setText(oss.getFutureDefaultVol());
                TV_B_PRICE.setText("--");
                TV_S_PRICE.setText("--");
                TV_N_PRICE.setText("--");
                SV_FO.setBackgroundColor(0xFFF2F1D7);
                if (TV_EXCHANGE != null&&exchange_parent!=null)
                    exchange_parent.setVisibility(View.GONE);
                break;
            case 2:
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setHint("--");
                ((TextView) SubFOView.findViewById(R.id.TV_MONEY1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_MONEY1))
                        .setHint("--");
                ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("--");
                getPrice(-1);
                FO_ED_PRICE.setText("");
                FO_ED_VOL.setText("1");
                if(isOSS) FO_ED_VOL.setText(oss.getOptionDefaultVol());
                SV_FO.setBackgroundColor(0xFFF2F1D7);
                if (TV_EXCHANGE != null&&exchange_parent!=null)
                    exchange_parent.setVisibility(View.GONE);
                break;
            case 3:
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_BS2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2))
                            .setHint("--");
                }
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_DATE2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2))
                            .setHint("--");
                }
                ((TextView) SubFOView.findViewById(R.id.TV_MONEY1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_MONEY1))
                        .setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_MONEY2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY2))
                            .setHint("--");
                }
                ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_CP2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2))
                            .setHint("--");
                }
                getPrice(-1);
                FO_ED_PRICE.setText("");
                FO_ED_VOL.setText("1");
                if(isOSS) FO_ED_VOL.setText(oss.getOptionDefaultVol());
                SV_FO.setBackgroundColor(0xFFF2F1D7);
                if (TV_EXCHANGE != null&&exchange_parent!=null)
                    exchange_parent.setVisibility(View.GONE);
                break;
        }
        stk = null;
    }
}
