package com.drateto.trade.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.securities.R;
import com.drateto.securities.accounts.AccountPageInfoHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.CustomSoActionViewPager;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import java.util.List;

public class WebViewFragment extends BaseFragment {
    private UserGroup group;
    private PopupWindow soActionWindow;
    protected ActionViewPagerAdapter actionViewPagerAdapter;
    private TabLayout tabLayout;
    private String currentIdCode;
    private ACCInfo accInfo;
    public AccountPageInfoHelper pageInfoHelper;
    private LinearLayout main_layout;
    private Activity mActivity;
    private String mTpProdId;

    private NewOrderFrame.MyAccountWebViewCallback mCallback;
    private IObserver pushStock;
    private STKItem stkItem;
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
                    ((EditText) v.findViewById(R.id.ET_TPWD)).setText(IOUtility.readString(pw));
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
}
