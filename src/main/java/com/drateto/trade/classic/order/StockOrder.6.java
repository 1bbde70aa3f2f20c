package com.drateto.trade.classic.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import java.util.Locale;

public class StockOrder extends BaseFragment implements ICallback, IObserver
{
    private TPLibAdapter TPLib;
    private ACCInfo accInfo;
    private String[] data;
    private UserGroup group;
    private ImageView imageView;
    private LayoutInflater localInflater;
    private STKItem stk;
    private TradeInfo ti;
    private View orderView = null;
    private OrderBoxV2 oss = null;
    private String oldmaraket = "";
    private int orderType = -1;
    private int buyorsell = -1;
    private int payType = -1;
    private String unitNumber = "";
    private EditText ET_TPWD = null;

    private void SwitchViewData()
    {
        saveSwitchData();

        if ((oldmaraket.equals("01") || oldmaraket.equals("02")) && stk.marketType.equals("06"))
            refreshView();
        else if ((stk.marketType.equals("01") || stk.marketType.equals("02")) && oldmaraket.equals("06"))
            refreshView();
        else
        {
            if ((Long.valueOf(stk.productStatus) & 0x80L) > 0L) {
                if (imageView != null) {
                    imageView.setVisibility(8);

                    orderView.findViewById(R.id.bsinst).setVisibility(8);
                    orderView.findViewById(R.id.binst).setVisibility(8);
                }
                if ((Long.valueOf(stk.productStatus) & 0x200L) > 0L) {
                    if ((imageView = (ImageView)orderView.findViewById(R.id.bsinst)) != null) {
                        int resID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradeFirstSellPic(), null, null);
                        imageView.setImageResource(resID);
                    }
                } else if (
                        (imageView = (ImageView)orderView.findViewById(R.id.binst)) != null)
                {
                    int resID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradePic(), null, null);
                    imageView.setImageResource(resID);
                }

                if (imageView != null)
                    imageView.setVisibility(0);
            }
            else
            {
                if ((Long.valueOf(stk.productStatus) & 0x200L) > 0L) {
                    if ((imageView = (ImageView)orderView.findViewById(R.id.bsinst)) != null) {
                        int resID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradeFirstSellPic(), null, null);
                        imageView.setImageResource(resID);
                    }
                } else if (
                        (imageView = (ImageView)orderView.findViewById(R.id.binst)) != null)
                {
                    int resID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradePic(), null, null);
                    imageView.setImageResource(resID);
                }

                if (imageView != null)
                {
                    imageView.setVisibility(8);

                    orderView.findViewById(R.id.bsinst).setVisibility(8);
                    orderView.findViewById(R.id.binst).setVisibility(8);
                }
            }

            if (stk.type.toUpperCase().equals("GD"))
            {
                ((RadioButton)orderView.findViewById(R.id.RB_Share)).setVisibility(8);
                ((RadioButton)orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                ((TextView)orderView.findViewById(R.id.TV_Comment)).setText("1單位=" + Integer.valueOf(stk.unit).intValue() / 10 + "台兩(" + stk.unit + "台錢)");
            }
            else
            {
                ((RadioButton)orderView.findViewById(R.id.RB_Share)).setVisibility(0);
                ((TextView)orderView.findViewById(R.id.TV_Comment)).setText("　(1單位=" + stk.unit + "股)");
            }

            ((TextView)orderView.findViewById(R.id.TV_Stock)).setText(stk.name + "(" + stk.code + ")");
            if (stk != null) {
                ((EditText)orderView.findViewById(R.id.ET_Price)).setText(AccountUtility.SetupDefaulePrice(stk.deal, stk.buy, stk.sell, stk.yClose, oss));
            }
            else {
                ((EditText)orderView.findViewById(R.id.ET_Price)).setText("");
            }

            if ((stk != null) && ((Long.valueOf(stk.productStatus) & 0x400L) > 0L) && (stk.currencyCode != null) && (stk.currencyName != null)) {
                ((TextView)orderView.findViewById(R.id.TV_CURRENCY)).setVisibility(0);
                ((TextView)orderView.findViewById(R.id.TV_EXCHANGE)).setVisibility(0);
                ((TextView)orderView.findViewById(R.id.TV_EXCHANGE)).setText(stk.currencyName + "(" + stk.currencyCode + ")");
            }
            else {
                if ((TextView)orderView.findViewById(R.id.TV_CURRENCY) != null) {
                    ((TextView)orderView.findViewById(R.id.TV_CURRENCY)).setVisibility(8);
                }
                if ((TextView)orderView.findViewById(R.id.TV_EXCHANGE) != null) {
                    ((TextView)orderView.findViewById(R.id.TV_EXCHANGE)).setVisibility(8);
                }
            }
            ((EditText)orderView.findViewById(R.id.ET_Price)).setTextColor(-16777216);
            ((EditText)orderView.findViewById(R.id.ET_Price)).setTag("M1");
            ((EditText)orderView.findViewById(R.id.ET_Price)).setEnabled(true);
            if (orderView.findViewById(R.id.RadioGroup03) != null) {
                ((RadioGroup)orderView.findViewById(R.id.RadioGroup03)).clearCheck();

                if (payType == 0)
                    ((RadioGroup)orderView.findViewById(R.id.RadioGroup03)).check(R.id.RB_PayAll);
                else if (payType == 1)
                    ((RadioGroup)orderView.findViewById(R.id.RadioGroup03)).check(R.id.RB_PayLoan);
                else if (payType == 2) {
                    ((RadioGroup)orderView.findViewById(R.id.RadioGroup03)).check(R.id.RB_PayTicket);
                }
            }

            getPrice();
        }

        orderType = -1;
        buyorsell = -1;
        payType = -1;

        unitNumber = "";
    }

    private void TPPWD_Dialog()
    {
        final View view = localInflater.inflate(R.layout.order_tppwd, null);
        final String key = TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID());
        if (TPParameters.getInstance().getTPWD() == 1)
        {
            if (TPParameters.getInstance().getKPTPWD() == 0)
            {
                CheckBox cb = (CheckBox)view.findViewById(R.id.CB_TPWD);
                ((ViewGroup)cb.getParent()).removeView(cb);
            }
            else if (TPParameters.getInstance().getKPTPWD() == 1)
            {
                byte[] buf = DB_Utility.getPreference(activity, key);
                if (buf != null)
                {
                    ((EditText)view.findViewById(R.id.ET_TPWD)).setText(IOUtility.readString(buf));
                    ((CheckBox)view.findViewById(R.id.CB_TPWD)).setChecked(true);
                }
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("輸入交易密碼");
        builder.setView(view);
        builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                EditText ET_TPWD = (EditText)view.findViewById(R.id.ET_TPWD);
                CheckBox CB_TPWD = (CheckBox)view.findViewById(R.id.CB_TPWD);
                if (ET_TPWD != null)
                    StockOrder.this.ti.setTPpwd(ET_TPWD.getText().toString().trim());
                if (TPParameters.getInstance().getTPWD() != 0) {
                    if ((CB_TPWD != null) && (CB_TPWD.isChecked())) {
                        DB_Utility.setPreference(activity, key, ET_TPWD.getText().toString().getBytes());
                    }
                    else {
                        DB_Utility.deletePreference(activity, key);
                    }

                }

                SendOrder();
            }
        });
        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                StockOrder.this.clearflag();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
                    StockOrder.this.clearflag();
                }
                return false;
            }
        });
        builder.show();
    }

    private void changeLoanData()
    {
        changeLoanData(false);
    }

    private boolean checkCACODE()
    {
        boolean result = true;
        if (CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), accInfo.getTPUniqueID())) {
            UserInfo user = group.getUser(0);
            if (!user.getCACODE().equals(""))
            {
                String serial = TPUtil.trimLeft(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), accInfo.getTPUniqueID()), '0');
                serial = serial.toUpperCase(Locale.US);
                String caCode = TPUtil.trimLeft(user.getCACODE(), '0').toUpperCase(Locale.US);
                if (accInfo.getTPProdID().toUpperCase(Locale.US).equals("SKIS")) {
                    if (!caCode.equals(serial))
                    {
                        result = false;
                        showSimpleAlertDialog(ACCInfo.getMessage("CA_STOP2"));
                    }
                }
                else if (!caCode.toUpperCase(Locale.US).equals(serial))
                {
                    result = false;
                    showSimpleAlertDialog(ACCInfo.getMessage("CA_STOP2"));
                }
            }
        }

        return result;
    }

    private boolean checkInput()
    {
        if (((EditText)orderView.findViewById(R.id.ET_Price)).getTag() == null)
        {
            ((EditText)orderView.findViewById(R.id.ET_Price)).setTag("M1");

            if (((EditText)orderView.findViewById(R.id.ET_Price)).getText().toString().trim().equals(""))
            {
                showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
            if (Float.parseFloat(((EditText)orderView.findViewById(R.id.ET_Price)).getText().toString()) == 0.0F)
            {
                showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
        }
        else
        {
            if (((EditText)orderView.findViewById(R.id.ET_Price)).getText().toString().trim().equals(""))
            {
                showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
            if ((((EditText)orderView.findViewById(R.id.ET_Price)).getTag().toString().equals("M1")) && (Float.parseFloat(((EditText)orderView.findViewById(R.id.ET_Price)).getText().toString()) == 0.0F))
            {
                showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
        }

        if ((!((RadioButton)orderView.findViewById(R.id.RB_BUY)).isChecked()) && (!((RadioButton)orderView.findViewById(R.id.RB_SELL)).isChecked()))
        {
            showSimpleAlertDialog("請選擇買賣別!!");
            return false;
        }
        String quentity = ((EditText)orderView.findViewById(R.id.ET_UNIT)).getText().toString().trim();
        if (quentity.equals(""))
        {
            showSimpleAlertDialog(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }
        if (Integer.parseInt(quentity) <= 0)
        {
            showSimpleAlertDialog(ACCInfo.getMessage("O_Q_IS_ZERO"));

            return false;
        }

        if (((RadioButton)orderView.findViewById(R.id.RB_Share)).isChecked() == true)
        {
            int maxShare = Integer.parseInt(stk.unit) - 1;
            if (Integer.parseInt(quentity) > maxShare)
            {
                String message = accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(maxShare));

                showSimpleAlertDialog(message);
                return false;
            }
            if (Integer.parseInt(quentity) > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT")))
            {
                String message = accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_S_LIMIT"));

                showSimpleAlertDialog(message);
                return false;
            }
        }
        else {
            if (Integer.parseInt(quentity) > Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT")))
            {
                String message = accInfo.getMessage("O_Q_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_LIMIT"));

                showSimpleAlertDialog(message);
                return false;
            }
        }
        UserInfo user = getSelectedUser();

        if (user.getSelectSCUserDetailInfo().isNeedCA()) {
            TradeUtility.getInstance();
            return TradeUtility.checkAndRequestCA(getActivity(), user, TPLib);
        }
        return true;
    }

    private int checkMarginType() {
        String[] result = IOUtility.readString(DB_Utility.getPreference(activity, accInfo.getTPProdID() + "_margin_type")).split(",");

        if (result[0].equals("1"))
            return 1;
        if (result[0].equals("3")) {
            return 3;
        }
        return 2;
    }

    private boolean checkSYVOL(String syvol)
    {
        if ((!data[1].equals("")) && (!data[2].equals("")))
        {
            int maxSYVOL = Integer.parseInt(data[1]) / Integer.parseInt(data[2]);

            if (Integer.parseInt(syvol) > maxSYVOL) {
                showSimpleAlertDialog("下單數量不可大於可沖銷量!");
                return false;
            }
        }
        return true;
    }
}
