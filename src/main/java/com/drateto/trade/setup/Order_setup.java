/*
 * Shows a full-screen popup of order-entry preferences and loads each stored value from an
 * OrderBoxV2 into its radio buttons and text fields. When the OK button is tapped, it writes the
 * user's choices back. showAsDropDown drives the sequence: ViewSetup hides every section orderBox
 * or the account does not enable, loadDatafromDB fills the remaining widgets, and save_listener
 * copies the widgets back into orderBox, then stores or deletes the remembered trade password. The
 * order-confirmation switch is the only setting sent to the server at once, and a rejected, failed
 * or timed-out reply flips the radio back. A Listener, if set, is told when the popup is closed by
 * its button.
 */
package com.drateto.trade.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.widget.DratetoDialog;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;

/**
 * One instance keeps one inflated view tree and one OrderBoxV2 for the product ID read at
 * construction, and reuses both on every show. Any widget state left from an earlier show stays
 * until loadDatafromDB overwrites it.
 */
public class Order_setup {
    protected Context context;
    protected View rootView;
    private PopupWindow popupWindow;
    private Button back, save;

    /**
     * The only message code the handler acts on. Any other code is consumed with no effect.
     */
    public static final int SHOW_DIALOG = 0x01;

    /**
     * Read once from ACCInfo in the constructor. It picks the "MLS" branches of the confirm switch
     * and its label.
     */
    protected String prodId;
    protected ACCInfo accInfo;
    /**
     * Holds every setting under a numeric type key (0 to 21 in this class), plus the
     * stock-matching order condition, margin-type values and confirm-view state. isEnable(key)
     * decides both whether a section is shown and whether save_listener reads it.
     */
    protected OrderBoxV2 orderBox;
    /**
     * Created lazily by showTextToast and then reused, so a new message replaces the text of the
     * toast on screen instead of queuing another.
     */
    private Toast toast;
    /* 是否開啟記住交易密碼之狀態  */
    private boolean SaveTradePWCB_Flag = false, SaveTradePWTCB_Flag = false;

    private boolean isOrderView = false;

    /**
     * Closes the popup without copying any widget into orderBox, then notifies the owner if a
     * listener is set.
     */
    private View.OnClickListener back_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();

            if (listener != null) {
                listener.dismiss();
            }
        }
    };

    /**
     * Copies every enabled widget into orderBox, calls saveSettings, updates the two
     * trade-password preferences, then closes the popup. Each radio group is read through an
     * if-else chain that writes only on a match, so a group with nothing checked leaves its stored
     * value unchanged.
     */
    private View.OnClickListener save_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 預設買賣別
            if (orderBox.isEnable(0)) {
                // Codes "1", "2" and "3" are the same codes loadDatafromDB tests, so a saved code
                // restores the same button on the next show.
                if (((RadioButton) rootView.findViewById(R.id.RB_DefaultBS_NO)).isChecked())
                    orderBox.setResult(0, "1");
                else if (((RadioButton) rootView.findViewById(R.id.RB_DefaultBS_BUY)).isChecked())
                    orderBox.setResult(0, "2");
                else if (((RadioButton) rootView.findViewById(R.id.RB_DefaultBS_SELL)).isChecked())
                    orderBox.setResult(0, "3");
            }

            // 預設成交價
            if (orderBox.isEnable(1)) {
                // Same three-code scheme as the buy/sell group: DEAL "1", BUY "2", SELL "3".
                if (((RadioButton) rootView.findViewById(R.id.RB_DefaultPrice_DEAL)).isChecked())
                    orderBox.setResult(1, "1");
                else if (((RadioButton) rootView.findViewById(R.id.RB_DefaultPrice_BUY)).isChecked())
                    orderBox.setResult(1, "2");
                else if (((RadioButton) rootView.findViewById(R.id.RB_DefaultPrice_SELL)).isChecked())
                    orderBox.setResult(1, "3");
            }

            // 觸價買賣
            if (orderBox.isEnable(2)) {
                // Touch-price group: NO "1", SAME "2", DIFF "3", read back by loadDatafromDB in
                // the same order.
                if (((RadioButton) rootView.findViewById(R.id.RB_TouchBS_NO)).isChecked())
                    orderBox.setResult(2, "1");
                else if (((RadioButton) rootView.findViewById(R.id.RB_TouchBS_SAME)).isChecked())
                    orderBox.setResult(2, "2");
                else if (((RadioButton) rootView.findViewById(R.id.RB_TouchBS_DIFF)).isChecked())
                    orderBox.setResult(2, "3");
            }

            // 下單確認
            if (orderBox.isEnable(3)) {
                // Two-way switches store "0" for the Close button and "1" otherwise. A group with
                // neither button checked is therefore saved as "1", which loadDatafromDB shows as
                // Open.
                if (true == ((RadioButton)rootView.findViewById(R.id.ComfirmClose)).isChecked()) {
                    orderBox.setResult(3, "0");
                } else {
                    orderBox.setResult(3, "1");
                }
            }

            // 是否要顯示清除按鈕
            if (orderBox.isEnable(4)) {
                // Same "0" Close / "1" otherwise rule as the confirm switch above.
                if (true == ((RadioButton)rootView.findViewById(R.id.RB_ClearClose)).isChecked()) {
                    orderBox.setResult(4, "0");
                } else {
                    orderBox.setResult(4, "1");
                }
            }

            // 切換商品時清除輸入資訊
            if (orderBox.isEnable(5)) {
                // Same "0" Close / "1" otherwise rule; loadDatafromDB checks RB_SwitchItemOpen for
                // any stored value other than "0".
                if (true == ((RadioButton)rootView.findViewById(R.id.RB_SwitchItemClose)).isChecked()) {
                    orderBox.setResult(5, "0");
                } else {
                    orderBox.setResult(5, "1");
                }
            }

            // 預設商品類別
            if(orderBox.isEnable(6)) {
                // Product type uses codes "1", "2", "3" for RadioButton01 to 03. With none
                // checked, key 6 keeps its old value.
                if(true == ((RadioButton)rootView.findViewById(R.id.RadioButton01)).isChecked()) {
                    orderBox.setResult(6, "1");
                } else if (true == ((RadioButton)rootView.findViewById(R.id.RadioButton02)).isChecked()) {
                    orderBox.setResult(6, "2");
                } else if (true == ((RadioButton)rootView.findViewById(R.id.RadioButton03)).isChecked()) {
                    orderBox.setResult(6, "3");
                }

            }

            // 複委託交易 - 集保 - 預設委託是否開啟
            if(accInfo.isOpenStockMatching()){
                if(true == ((RadioButton)rootView.findViewById(R.id.RB_SO_ROD)).isChecked()){
                    orderBox.saveSOORCNResult("1");
                } else if (true == ((RadioButton)rootView.findViewById(R.id.RB_SO_IOC)).isChecked()){
                    orderBox.saveSOORCNResult("2");
                } else if (true == ((RadioButton)rootView.findViewById(R.id.RB_SO_FOK)).isChecked()){
                    orderBox.saveSOORCNResult("3");
                }
            }

            // 複委託交易 - 預設市場
            if (orderBox.isEnable(21)) {
                // Only US ("1") and HK ("2") are mapped. If neither is checked, key 21 keeps its
                // stored value.
                if (true == ((RadioButton) rootView.findViewById(R.id.RB_GO_US)).isChecked()) {
                    orderBox.setResult(21, "1");
                } else if (true == ((RadioButton) rootView.findViewById(R.id.RB_GO_HK)).isChecked()) {
                    orderBox.setResult(21, "2");
                }
            }

            // 預設委託種類
            if(orderBox.isEnable(7)) {
                // ROD, IOC and FOK map to "1", "2" and "3", the same codes used for the
                // stock-matching group above but stored under key 7.
                if(true == ((RadioButton)rootView.findViewById(R.id.RB_ROD)).isChecked()) {
                    orderBox.setResult(7, "1");
                } else if (true == ((RadioButton)rootView.findViewById(R.id.RB_IOC)).isChecked()) {
                    orderBox.setResult(7, "2");
                } else if (true == ((RadioButton)rootView.findViewById(R.id.RB_FOK)).isChecked()) {
                    orderBox.setResult(7, "3");
                }
            }

            // 即時保證金
            if(orderBox.isEnable(19)) {
                // Real-time margin follows the "0" Close / "1" otherwise rule under key 19.
                if(true == ((RadioButton)rootView.findViewById(R.id.RB_RealTimeMarginItemClose)).isChecked()) {
                    orderBox.setResult(19, "0");
                } else {
                    orderBox.setResult(19, "1");
                }
            }

            // 預設單位數
            saveDefaultVol(R.id.ET_STOCK_VOL, 8);
            saveDefaultVol(R.id.ET_STOCK_ZERO_VOL, 9);
            saveDefaultVol(R.id.ET_FUTURE_VOL, 10);
            saveDefaultVol(R.id.ET_OPTION_VOL, 11);
            saveDefaultVol(R.id.ET_GO_VOL, 12);
            saveDefaultVol(R.id.ET_EO_VOL, 13);

            // 下單密碼與保證金設定
            saveOrderPasswordStatus();
            saveResult3();
            // 下單安全照護設定
            saveOrderSaftyResult();

            // Called after every setResult and save call above, so orderBox holds all of this
            // tap's choices when it runs. The trade-password preferences below are written
            // separately through DB_Utility.
            orderBox.saveSettings();

            // 是否開啟記住交易密碼功能
            EditText tpassword = rootView.findViewById(R.id.SaveTradePWFET);
            UserGroup UserGroup = com.drateto.securities.object.UserGroup.getInstance();
            // Both keys are built from the logged-in user's ID, so each user has a separate saved
            // password and hide-dialog marker. ViewSetup builds the same two keys to read them
            // back.
            String SaveTradePW_SQLKey = TPUtil.getSQLiteKey("TWPD", UserGroup.getMapUserInfo().getID());
            String HideTradePW_SQLKey = TPUtil.getSQLiteKey("HideTradeDialog", UserGroup.getMapUserInfo().getID());
            // SaveTradePWCB_Flag is set when ViewSetup finds a stored password and by the save
            // checkbox listener. When true, the field's current text is written as bytes under the
            // TWPD key, even if it was edited after the box was checked.
            if (true == SaveTradePWCB_Flag) {
                // 有勾選要記住交易密碼
                DB_Utility.setPreference(context, SaveTradePW_SQLKey, tpassword.getText().toString().getBytes());
            } else {
                // 沒有勾選，所以把記住的密碼rm掉
                DB_Utility.deletePreference(context, SaveTradePW_SQLKey);
            }

            // SaveTradePWTCB_Flag is true when the hide checkbox is unchecked, meaning the
            // trade-password dialog should not show before an order. Only then is the "true"
            // marker stored.
            if (true == SaveTradePWTCB_Flag) {
                // 有勾選要記住交易密碼，所以也把下單前不在顯示的資料存進去
                DB_Utility.setPreference(context, HideTradePW_SQLKey, "true".getBytes());
            } else {
                // 沒有勾選，所以把下單前不顯示視窗的設定rm掉
                DB_Utility.deletePreference(context, HideTradePW_SQLKey);
            }

            // The popup closes only after everything is saved. Dismissing it by an outside touch
            // bypasses this listener, so nothing is saved and the owner is not notified.
            popupWindow.dismiss();

            if (listener != null) {
                listener.dismiss();
            }
        }

    };

    /**
     * Handles the order-confirmation switch. For "MLS", both directions go straight to the server
     * as "ordercomfirm=ON" or "ordercomfirm=OFF". For other products, "Open" is sent directly,
     * while switching to Close first asks the user through the handler's dialog.
     */
    private RadioGroup.OnCheckedChangeListener rg_ConfirmView = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(prodId.equals("MLS")) {
                if(checkedId == R.id.RB_OrderConfirmView_OPEN){
                    sendConfirmViewEnableStatus("ordercomfirm=ON");
                } else if(checkedId == R.id.RB_OrderConfirmView_CLOSE) {
                    sendConfirmViewEnableStatus("ordercomfirm=OFF");
                }
            } else {
                if(checkedId == R.id.RB_OrderConfirmView_OPEN){
                    sendConfirmViewEnableStatus("Open");
                } else if(checkedId == R.id.RB_OrderConfirmView_CLOSE) {
                    // The radio already shows Close at this point. The dialog either confirms it
                    // by sending "Close" or, on cancel, flips the radio back through
                    // resetConfirmViewGroup.
                    handler.sendEmptyMessage(SHOW_DIALOG);
                }
            }
        }
    };

    /**
     * Bound to the main looper, so the dialog is built on the UI thread whichever thread posts
     * SHOW_DIALOG.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Builds a two-button dialog. Only the positive button contacts the server; both
            // cancel paths only restore the switch.
            if ( msg.what == SHOW_DIALOG ) {

                DratetoDialog.Builder builder = new DratetoDialog.Builder(context);
                builder.setTitle(accInfo.getMessage("MSG_NOTIFICATION"));
                builder.setMessage("是否關閉委託確認視窗並瞭解交易風險?");
                // Cancel restores the previous switch position without any request.
                // resetConfirmViewGroup detaches the group listener first, so the restore does not
                // reopen this dialog.
                builder.setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetConfirmViewGroup();
                        dialog.dismiss();
                    }
                });

                // OK sends "Close". The switch then stays on Close only if the server replies with
                // code "0" (see sendConfirmViewEnableStatus).
                builder.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendConfirmViewEnableStatus("Close");
                        dialog.dismiss();
                    }
                });

                // Back key or outside touch on the dialog behaves like Cancel, so the switch never
                // stays on Close without an answer from the user.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        resetConfirmViewGroup();
                        dialog.dismiss();
                    }
                });

                builder.show();
            }

            // Every message is reported as handled, including codes other than SHOW_DIALOG.
            return true;
        }
    });

    private Listener listener;

    /**
     * Owner callback. dismiss() runs after save_listener or back_listener close the popup. The
     * PopupWindow has no dismiss listener, so closing it by an outside touch does not call it.
     */
    public interface Listener {
        void dismiss();
    }

    /**
     * Inflates the layout once without a parent and wraps it in a popup that fills the screen.
     * Nothing is shown or filled until showAsDropDown.
     */
    public Order_setup(Context context) {
        this.context = context;
        accInfo = ACCInfo.getInstance();
        rootView = LayoutInflater.from(context).inflate(R.layout.order_setup_item, null);
        popupWindow = new PopupWindow(rootView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Slide-in animation style for the popup.
        popupWindow.setAnimationStyle(R.style.PopupAnimation_Right);
        prodId = accInfo.getTPProdID();
        // orderBox is bound to the product ID captured here. A later change of product in ACCInfo
        // is not picked up by this instance.
        orderBox = new OrderBoxV2(context,prodId);

        // Opaque black backdrop behind the settings list.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    /**
     * Hides each section whose key orderBox reports disabled, shows the margin, real-time margin
     * and safety sections when enabled, and wires the remember-password controls. It only changes
     * visibility and listeners; values are filled by loadDatafromDB, which showAsDropDown calls
     * right after. The null checks let a layout without a section pass without a crash.
     */
    private void ViewSetup() {
        if (!orderBox.isEnable(0)) {
            LinearLayout layout = rootView.findViewById(R.id.DefaultBSLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(1)) {
            LinearLayout layout = rootView.findViewById(R.id.DefaultPriceLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(2)) {
            LinearLayout layout = rootView.findViewById(R.id.TouchBSLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(3)) {
            LinearLayout layout = rootView.findViewById(R.id.ComfirmLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(4)) {
            LinearLayout layout = rootView.findViewById(R.id.ClearLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(5)) {
            LinearLayout layout = rootView.findViewById(R.id.SwitchItemLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(6)) {
            LinearLayout layout = rootView.findViewById(R.id.StockTypeLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        // 複委託交易 - 集保 - 預設委託是否開啟
        if(!accInfo.isOpenStockMatching()){
            LinearLayout layout = rootView.findViewById(R.id.SO_OrcnLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(7)) {
            LinearLayout layout = rootView.findViewById(R.id.OrcnLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }


        if (!orderBox.isEnable(8)) {
            LinearLayout layout = rootView.findViewById(R.id.StockVolLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(9)) {
            LinearLayout layout = rootView.findViewById(R.id.StockVolZeroLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(10)) {
            LinearLayout layout = rootView.findViewById(R.id.FutureVolLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(11)) {
            LinearLayout layout = rootView.findViewById(R.id.OptionVolLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(12)) {
            LinearLayout layout = rootView.findViewById(R.id.GOVolLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(13)) {
            LinearLayout layout = rootView.findViewById(R.id.EOVolLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(21)) {
            LinearLayout layout = rootView.findViewById(R.id.GO_MarketLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        // The outer volume section is hidden only when all six volume keys (8 to 13) are off. One
        // enabled key keeps it, with just that key's row visible.
        if (!orderBox.isEnable(8)
                && !orderBox.isEnable(9)
                && !orderBox.isEnable(10)
                && !orderBox.isEnable(11)
                && !orderBox.isEnable(12)
                && !orderBox.isEnable(13)) {
            LinearLayout layout = rootView.findViewById(R.id.VolLayout);
            if ( layout != null )
                layout.setVisibility(View.GONE);
        }

        if (!orderBox.isEnable(14))  {
            LinearLayout layout = rootView.findViewById(R.id.OrderMPLayout);
            if (layout != null)
                layout.setVisibility(View.GONE);
        }

        // One pass per entry in getMARGIN_TYPE_ENABLE. A disabled index hides its radio through
        // setResult3Layout; an enabled index makes the whole MarginTypeLayout visible. The section
        // therefore appears when at least one index is enabled.
        for (int i = 0; i < accInfo.getMARGIN_TYPE_ENABLE().length; i++) {
            if (!orderBox.isEnableResult3(i)) {
                setResult3Layout(i);
            } else {
                LinearLayout layout = rootView.findViewById(R.id.MarginTypeLayout);
                layout.setVisibility(View.VISIBLE);
            }
        }

        // This section is only ever made visible here, never hidden.
        if (orderBox.isEnable(19)) {
            LinearLayout layout = rootView.findViewById(R.id.RealTimeMarginLayout);
            layout.setVisibility(View.VISIBLE);
        }

        TPParameters tpParameters = TPParameters.getInstance();
        // The remember-password controls need both getTPWD() == 1 and getKPTPWD() == 1. Otherwise
        // both password layouts are hidden and the two flags stay false.
        if (tpParameters.getTPWD() == 1) {
            RelativeLayout layout;
            CheckBox saveCheckBox;
            CheckBox hideCheckBox;
            final EditText tpassword;
            TextView tipTextView;
            if (tpParameters.getKPTPWD() == 1) {
                layout = rootView.findViewById(R.id.SaveTradePWFL);
                saveCheckBox = rootView.findViewById(R.id.SaveTradePWSCB);
                hideCheckBox = rootView.findViewById(R.id.SaveTradePWTCB);
                tpassword = rootView.findViewById(R.id.SaveTradePWFET);
                tipTextView = rootView.findViewById(R.id.SaveTradePWTTXHint);
                com.drateto.securities.object.UserGroup UserGroup = com.drateto.securities.object.UserGroup.getInstance();
                String SaveTradePW_SQLKey = TPUtil.getSQLiteKey("TWPD", UserGroup.getMapUserInfo().getID());
                String HideTradePW_SQLKey = TPUtil.getSQLiteKey("HideTradeDialog", UserGroup.getMapUserInfo().getID());
                // A stored password fills the field and pre-checks the save box. The flag is set
                // directly because the checkbox listeners are attached only further down, so these
                // initial setChecked calls fire no listener.
                byte [] TPWD = DB_Utility.getPreference(context, SaveTradePW_SQLKey);
                if ( TPWD != null ) {
                    tpassword.setText( IOUtility.readString(TPWD));
                    saveCheckBox.setChecked(true);
                    SaveTradePWCB_Flag = true;
                }

                // DB 有資料時表示下單前不顯示交易密碼確認視窗，checkbox 為反向邏輯
                byte [] HideTradeDialog = DB_Utility.getPreference(context, HideTradePW_SQLKey);
                // Example: marker present gives box unchecked and flag true (dialog hidden);
                // marker absent gives box checked and flag false (dialog shown).
                if ( HideTradeDialog != null ) {
                    hideCheckBox.setChecked(false);
                    SaveTradePWTCB_Flag = true;
                } else {
                    hideCheckBox.setChecked(true);
                    SaveTradePWTCB_Flag = false;
                }

                // For "SLS", the input row and its hint are hidden, but the checkbox listeners
                // below are still attached.
                if (accInfo.getTPProdID().equals("SLS")) {
                    layout.setVisibility(View.GONE);
                    tipTextView.setVisibility(View.GONE);
                }

                // Clearing the field while the save box is checked unchecks that box. Its listener
                // then re-checks the hide box, whose listener sets SaveTradePWTCB_Flag false. An
                // empty password is therefore neither stored nor allowed to hide the dialog.
                tpassword.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() == 0 && saveCheckBox.isChecked()) {
                            saveCheckBox.setChecked(false);
                            showTextToast("交易密碼不得為空");
                        }
                    }
                });

                // Checking with an empty field is undone at once with a toast. The
                // setChecked(false) re-enters this listener on the unchecked branch, which
                // re-checks the hide box and clears SaveTradePWCB_Flag.
                saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if ( isChecked ) {
                            // 有打勾時，選擇把下單時無法跳出視窗，並且要檢查密碼是否輸入，以免打勾儲存密碼但下單時沒有密碼的問題
                            if ( tpassword.length() > 0 ) {
                                // 代表使用者有輸入下單密碼，並且這邊要把這個flag打開表示要把密碼存到db
                                SaveTradePWCB_Flag = true;
                            } else {
                                showTextToast("交易密碼不得為空");
                                saveCheckBox.setChecked(false);
                            }
                        } else {
                            // 沒有打勾時，同時把下單時無法跳出視窗的checkbox取消打勾
                            hideCheckBox.setChecked(true);

                            // 取消打勾，於是下次下單就不存密碼
                            SaveTradePWCB_Flag = false;
                        }
                    }
                });

                // Unchecking is allowed only while the save box is checked. Otherwise the box is
                // re-checked, which re-enters this listener on the checked branch and leaves the
                // flag false. On the allowed path, setChecked(false) matches the current state and
                // fires nothing.
                hideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if ( !isChecked ) {
                            // 沒有打勾代表，表示要下單前不在提示下單密碼確認視窗，reverse邏輯
                            // 但也要確認上面的密碼有否存進去
                            if ( saveCheckBox.isChecked() ) {
                                // 是有打勾的，表示密碼輸入的地方有資料
                                SaveTradePWTCB_Flag = true;
                                hideCheckBox.setChecked(false);
                            } else {
                                SaveTradePWTCB_Flag = false;
                                hideCheckBox.setChecked(true);
                                showTextToast("下單時若不顯示交易密碼確認視窗，請輸入正確交易密碼並儲存方可啟用。");
                            }
                        } else {
                            // 有打勾
                            SaveTradePWTCB_Flag = false;
                        }
                    }
                });
            } else {
                // Remember-password is off for this configuration, so both the password setting
                // and the save rows are hidden.
                rootView.findViewById(R.id.TradePWSettingLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.SaveTradePWLayout).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.TradePWSettingLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.SaveTradePWLayout).setVisibility(View.GONE);
        }

        // 下單安全照護設定
        if (orderBox.isOrderSaftyEnabled()) {
            rootView.findViewById(R.id.order_safty_care).setVisibility(View.VISIBLE);

            if (!orderBox.isEnable(15) && !orderBox.isEnable(16)) {
                rootView.findViewById(R.id.order_safty_care_stock_title).setVisibility(View.GONE);
                rootView.findViewById(R.id.order_safty_care_stock_single_order_unit_restrict).setVisibility(View.GONE);
                rootView.findViewById(R.id.order_safty_care_stock_single_order_money_restrict).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.order_safty_care_stock_title).setVisibility(View.VISIBLE);

                if (orderBox.isEnable(15) ) {
                    rootView.findViewById(R.id.order_safty_care_stock_single_order_unit_restrict).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.order_safty_care_stock_single_order_unit_restrict).setVisibility(View.GONE);
                }

                if (orderBox.isEnable(16) ) {
                    rootView.findViewById(R.id.order_safty_care_stock_single_order_money_restrict).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.order_safty_care_stock_single_order_money_restrict).setVisibility(View.GONE);
                }
            }

            if (!orderBox.isEnable(17) && !orderBox.isEnable(18)) {
                rootView.findViewById(R.id.order_safty_care_futures_options_title).setVisibility(View.GONE);
                rootView.findViewById(R.id.order_safty_care_futures_options_unit_restrict).setVisibility(View.GONE);
                rootView.findViewById(R.id.order_safty_care_futures_option_order_condition).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.order_safty_care_futures_options_title).setVisibility(View.VISIBLE);

                if (orderBox.isEnable(17)) {
                    rootView.findViewById(R.id.order_safty_care_futures_options_unit_restrict).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.order_safty_care_futures_options_unit_restrict).setVisibility(View.GONE);
                }

                if (orderBox.isEnable(18)) {
                    rootView.findViewById(R.id.order_safty_care_futures_option_order_condition).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.order_safty_care_futures_option_order_condition).setVisibility(View.GONE);
                }
            }
        } else {
            rootView.findViewById(R.id.order_safty_care).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the radio for margin-type index 0, 1 or 2 (CheckAfterButton, CheckAfterChange,
     * CheckAfterType). Any other index changes nothing.
     */
    private void setResult3Layout(int index) {
        switch (index) {
            case 0:
                RadioButton RB_CheckAfterButton = rootView.findViewById(R.id.RB_CheckAfterButton);
                RB_CheckAfterButton.setVisibility(View.GONE);
                break;

            case 1:
                RadioButton RB_CheckAfterChange = rootView.findViewById(R.id.RB_CheckAfterChange);
                RB_CheckAfterChange.setVisibility(View.GONE);
                break;

            case 2:
                RadioButton RB_CheckAfterType = rootView.findViewById(R.id.RB_CheckAfterType);
                RB_CheckAfterType.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Adds a watcher that clamps the field on every edit. A leading 0 turns the whole text into
     * "1", and a value above the limit becomes the limit. Example with limit 100: "05" becomes
     * "1", and "250" becomes "100". The setText call re-runs the watcher, which then finds a valid
     * value and stops.
     */
    private void VolumeLimit(EditText et, Integer str) {
        final EditText VolumeET = et;
        final Integer VolumeLimit = str;
        VolumeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!VolumeET.getText().toString().equals("")) {
                    if(Integer.parseInt(String.valueOf(VolumeET.getText().charAt(0))) == 0) {
                        VolumeET.setText("1");
                    } else if(Integer.parseInt(VolumeET.getText().toString()) > VolumeLimit) {
                        VolumeET.setText(VolumeLimit.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Same as VolumeLimit but without the leading-zero rule, so the stock fields may hold "0".
     * Example with limit 499: "600" becomes "499", while "0" stays.
     */
    private void VolumeLimitForStock(EditText et, Integer str){
        final EditText VolumeET = et;
        final Integer VolumeLimit = str;
        VolumeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!VolumeET.getText().toString().equals("")) {
                    if(Integer.parseInt(VolumeET.getText().toString()) > VolumeLimit) {
                        VolumeET.setText(VolumeLimit.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Checks the radio that matches key 14: "1" NO, "2" ALL, "3" ONE. saveOrderPasswordStatus
     * writes the same codes back.
     */
    private void changeOrderPasswordStatusRadioGroup(){
        if (orderBox.isEnable(14)) {
            String type =  orderBox.getResultByType(14);
            if(type.equals("1")) {
                ((RadioButton) rootView.findViewById(R.id.RB_OrderMP_NO)).setChecked(true);
            } else if(type.equals("2")) {
                ((RadioButton) rootView.findViewById(R.id.RB_OrderMP_ALL)).setChecked(true);
            } else if(type.equals("3")) {
                ((RadioButton) rootView.findViewById(R.id.RB_OrderMP_ONE)).setChecked(true);
            }
        }
    }

    /**
     * Strips leading zeros from a safety-limit input and maps empty text to "0", so it never
     * returns an empty string. Examples: "007" becomes "7"; "000" goes to "00", then "0", then
     * returns "0"; "" becomes "0".
     */
    private String formatNumber(String str) {
        if (TextUtils.isEmpty(str) ||
                str.equals("0")) {
            return "0";
        }

        // The loop ends either at the first character that is not '0' or when only a single "0" is
        // left.
        do {
            if ( str.startsWith("0") ) {
                if (str.length() > 1){
                    str = str.substring(1);
                } else {
                    return "0";
                }
            } else {
                break;
            }
        } while(true);

        return str;
    }

    /**
     * Fills every enabled section from orderBox using the same codes save_listener writes. Volume
     * clamps are attached before stored volumes are set, and the confirm switch is wired last.
     */
    private void loadDatafromDB() {
        // 預設買賣別
        if (orderBox.isEnable(0)) {
            String index = orderBox.getResultByType(0);
            if (index.equals("1"))
                ((RadioButton) rootView.findViewById(R.id.RB_DefaultBS_NO)).setChecked(true);
            else if (index.equals("2"))
                ((RadioButton) rootView.findViewById(R.id.RB_DefaultBS_BUY)).setChecked(true);
            else if (index.equals("3"))
                ((RadioButton) rootView.findViewById(R.id.RB_DefaultBS_SELL)).setChecked(true);
        }

        // 預設成交價
        if (orderBox.isEnable(1)) {
            String index = orderBox.getResultByType(1);
            if (index.equals("1"))
                ((RadioButton) rootView.findViewById(R.id.RB_DefaultPrice_DEAL)).setChecked(true);
            else if (index.equals("2"))
                ((RadioButton) rootView.findViewById(R.id.RB_DefaultPrice_BUY)).setChecked(true);
            else if (index.equals("3"))
                ((RadioButton) rootView.findViewById(R.id.RB_DefaultPrice_SELL)).setChecked(true);
        }

        // 觸價買賣
        if (orderBox.isEnable(2)) {
            String index = orderBox.getResultByType(2);
            if (index.equals("1"))
                ((RadioButton) rootView.findViewById(R.id.RB_TouchBS_NO)).setChecked(true);
            else if (index.equals("2"))
                ((RadioButton) rootView.findViewById(R.id.RB_TouchBS_SAME)).setChecked(true);
            else if (index.equals("3"))
                ((RadioButton) rootView.findViewById(R.id.RB_TouchBS_DIFF)).setChecked(true);
        }

        // 下單確認
        if (orderBox.isEnable(3)) {
            String index = orderBox.getResultByType(3);
            if (index.equals("0"))
                ((RadioButton) rootView.findViewById(R.id.ComfirmClose)).setChecked(true);
            else
                ((RadioButton) rootView.findViewById(R.id.ComfirmOpen)).setChecked(true);
        }

        // 是否要顯示清除按鈕
        if (orderBox.isEnable(4)) {
            String index = orderBox.getResultByType(4);
            if (index.equals("0"))
                ((RadioButton) rootView.findViewById(R.id.RB_ClearClose)).setChecked(true);
            else
                ((RadioButton) rootView.findViewById(R.id.RB_ClearOpen)).setChecked(true);
        }

        // 切換商品時清除輸入資訊
        if (orderBox.isEnable(5)) {
            String index = orderBox.getResultByType(5);
            if (index.equals("0"))
                ((RadioButton) rootView.findViewById(R.id.RB_SwitchItemClose)).setChecked(true);
            else
                ((RadioButton) rootView.findViewById(R.id.RB_SwitchItemOpen)).setChecked(true);
        }

        // 預設商品類別
        if (orderBox.isEnable(6)) {
            String stocktype = orderBox.getResultByType(6);
            if (stocktype.equals("1")) {
                ((RadioButton) rootView.findViewById(R.id.RadioButton01)).setChecked(true);
            } else if (stocktype.equals("2")){
                ((RadioButton) rootView.findViewById(R.id.RadioButton02)).setChecked(true);
            } else if (stocktype.equals("3")){
                ((RadioButton) rootView.findViewById(R.id.RadioButton03)).setChecked(true);
            }
        }

        // 複委託交易 - 集保 - 預設委託是否開啟
        if(accInfo.isOpenStockMatching()){
            String soOrcn = orderBox.getSOORCNResult();
            if(soOrcn.equals("1")){
                ((RadioButton) rootView.findViewById(R.id.RB_SO_ROD)).setChecked(true);
            } else if(soOrcn.equals("2")){
                ((RadioButton) rootView.findViewById(R.id.RB_SO_IOC)).setChecked(true);
            } else if(soOrcn.equals("3")){
                ((RadioButton) rootView.findViewById(R.id.RB_SO_FOK)).setChecked(true);
            }
        }

        // 複委託交易 - 預設市場
        if (orderBox.isEnable(21)) {
            String orcn = orderBox.getResultByType(21);
            if (orcn.equals("1")) {
                ((RadioButton) rootView.findViewById(R.id.RB_GO_US)).setChecked(true);
            } else if (orcn.equals("2")) {
                ((RadioButton) rootView.findViewById(R.id.RB_GO_HK)).setChecked(true);
            }
        }

        // 預設委託
        if (orderBox.isEnable(7)) {
            String orcn = orderBox.getResultByType(7);
            if (orcn.equals("1")) {
                ((RadioButton) rootView.findViewById(R.id.RB_ROD)).setChecked(true);
            } else if (orcn.equals("2")) {
                ((RadioButton) rootView.findViewById(R.id.RB_IOC)).setChecked(true);
            } else if (orcn.equals("3")) {
                ((RadioButton) rootView.findViewById(R.id.RB_FOK)).setChecked(true);
            }
        }

        // 預設數量
        if (orderBox.isEnable(8)) {
            // The clamp is attached before setText, so a stored stock volume above 499 is shown as
            // 499.
            EditText et = rootView.findViewById(R.id.ET_STOCK_VOL);
            VolumeLimitForStock(et, 499);
            et.setText(orderBox.getResultByType(8));
        }
        if (orderBox.isEnable(9)) {
            EditText et = rootView.findViewById(R.id.ET_STOCK_ZERO_VOL);
            VolumeLimitForStock(et, 999);
            et.setText(orderBox.getResultByType(9));
        }
        if (orderBox.isEnable(10)) {
            EditText et = rootView.findViewById(R.id.ET_FUTURE_VOL);
            // Futures volumes are limited to 100, and a stored value starting with 0 is shown as
            // "1".
            VolumeLimit(et, 100);
            et.setText(orderBox.getResultByType(10));
        }
        if (orderBox.isEnable(11)) {
            EditText et = rootView.findViewById(R.id.ET_OPTION_VOL);
            // Option volumes are limited to 200 under the same rules as futures.
            VolumeLimit(et, 200);
            et.setText(orderBox.getResultByType(11));
        }
        if (orderBox.isEnable(12)) {
            EditText et = rootView.findViewById(R.id.ET_GO_VOL);
            // Keys 12 and 13 get no clamp watcher, so any stored text is shown as is.
            et.setText(orderBox.getResultByType(12));
        }
        if (orderBox.isEnable(13)) {
            EditText et = rootView.findViewById(R.id.ET_EO_VOL);
            et.setText(orderBox.getResultByType(13));
        }

        // 下單密碼
        changeOrderPasswordStatusRadioGroup();

        // 保證金設定
        for (int i = 0; i < accInfo.getMARGIN_TYPE_ENABLE().length; i++) {
            if (orderBox.isEnableResult3(i)) {
                String index = orderBox.getResult3Value(i);
                if (index.equals("1")) {
                    // With a stored "1", product "MEGA" checks CheckAfterChange instead of
                    // CheckAfterButton. CheckAfterChange is also the button for "2".
                    if (accInfo.getTPProdID().equalsIgnoreCase("MEGA"))
                        ((RadioButton) rootView.findViewById(R.id.RB_CheckAfterChange)).setChecked(true);
                    else
                        ((RadioButton) rootView.findViewById(R.id.RB_CheckAfterButton)).setChecked(true);
                }
                else if (index.equals("2"))
                    ((RadioButton) rootView.findViewById(R.id.RB_CheckAfterChange)).setChecked(true);
                else if (index.equals("3"))
                    ((RadioButton) rootView.findViewById(R.id.RB_CheckAfterType)).setChecked(true);
            } else {
                setResult3Layout(i);
            }
        }

        // 下單安全照護設定
        if (orderBox.isOrderSaftyEnabled()) {
            if (orderBox.isEnable(15)) {
                // A stored "0", which is also the default passed for an unset key, is shown as an
                // empty field. Saving an empty field writes "0" through formatNumber, so the value
                // round-trips unchanged.
                String stockSingleOrderUnitRestrictValue = orderBox.getResultByType(15, "0");
                ((EditText)rootView.findViewById(R.id.order_safty_care_stock_single_order_unit_restrict_input)).setText(stockSingleOrderUnitRestrictValue.equals("0") ? "" : stockSingleOrderUnitRestrictValue);
            }

            if (orderBox.isEnable(16)) {
                String stockSingleOrderMoneyRestrictValue = orderBox.getResultByType(16, "0");
                ((EditText)rootView.findViewById(R.id.order_safty_care_stock_single_order_money_restrict_input)).setText(stockSingleOrderMoneyRestrictValue.equals("0") ? "" : stockSingleOrderMoneyRestrictValue);
            }

            if (orderBox.isEnable(17)) {
                String futuresOptionsSingleOrderUnitRestrictValue = orderBox.getResultByType(17, "0");
                ((EditText)rootView.findViewById(R.id.order_safty_care_futures_options_unit_restrict_input)).setText(futuresOptionsSingleOrderUnitRestrictValue.equals("0") ? "" : futuresOptionsSingleOrderUnitRestrictValue);
            }

            if (orderBox.isEnable(18)) {
                String futuresOptionOrderConditionValue = orderBox.getResultByType(18);
                RadioGroup futuresOptionOrderConditionRadioGroup = ((RadioGroup)rootView.findViewById(R.id.order_safty_care_futures_option_order_condition_rediogroup));
                // "0" checks the open radio and any other value checks close. saveOrderSaftyResult
                // writes "0" for open and "1" otherwise.
                if (futuresOptionOrderConditionValue.equals("0")) {
                    futuresOptionOrderConditionRadioGroup.check(R.id.radiobutton_open);
                } else {
                    futuresOptionOrderConditionRadioGroup.check(R.id.radiobutton_close);
                }
            }
        }

        // 即時保證金
        if (orderBox.isEnable(19)) {
            String index = orderBox.getResultByType(19);
            if (index.equals("0"))
                ((RadioButton) rootView.findViewById(R.id.RB_RealTimeMarginItemClose)).setChecked(true);
            else
                ((RadioButton) rootView.findViewById(R.id.RB_RealTimeMarginItemOpen)).setChecked(true);
        }

        // The stored state is checked before the group listener is attached, so loading the switch
        // sends nothing to the server and opens no dialog.
        if ( ACCInfo.getInstance().isShowConfirmViewSwitch() ) {
            // "MLS" only relabels the switch. Its ON/OFF requests are chosen in rg_ConfirmView.
            if(prodId.equals("MLS")) {
                ((TextView)rootView.findViewById(R.id.tv_OrderConfirmView)).setText("下單保險");
            }

            rootView.findViewById(R.id.OrderConfirmViewLayout).setVisibility(View.VISIBLE);
            if (orderBox.isOrderConfrimViewEnable()) {
                ((RadioButton) rootView.findViewById(R.id.RB_OrderConfirmView_OPEN)).setChecked(true);
            } else {
                ((RadioButton) rootView.findViewById(R.id.RB_OrderConfirmView_CLOSE)).setChecked(true);
            }

            RadioGroup radioGroup = ((RadioGroup) rootView.findViewById(R.id.OrderConfirmViewGroup));
            radioGroup.setOnCheckedChangeListener(rg_ConfirmView);
        }
    }

    /**
     * Flips the confirm switch to the other button with the group listener detached, so the flip
     * neither sends a request nor opens the dialog, then reattaches the listener. Callers use it
     * to undo a change the user cancelled or the server did not accept. Example: the user moved
     * Open to Close and pressed Cancel, so the radio now shows Close and is flipped to Open.
     */
    private void resetConfirmViewGroup() {
        ((RadioGroup) rootView.findViewById(R.id.OrderConfirmViewGroup)).setOnCheckedChangeListener(null);
        if(((RadioButton) rootView.findViewById(R.id.RB_OrderConfirmView_OPEN)).isChecked()){
            ((RadioButton) rootView.findViewById(R.id.RB_OrderConfirmView_CLOSE)).setChecked(true);
            ((RadioButton) rootView.findViewById(R.id.RB_OrderConfirmView_OPEN)).setChecked(false);
        } else if(((RadioButton) rootView.findViewById(R.id.RB_OrderConfirmView_CLOSE)).isChecked()){
            ((RadioButton) rootView.findViewById(R.id.RB_OrderConfirmView_OPEN)).setChecked(true);
            ((RadioButton) rootView.findViewById(R.id.RB_OrderConfirmView_CLOSE)).setChecked(false);
        }

        ((RadioGroup) rootView.findViewById(R.id.OrderConfirmViewGroup)).setOnCheckedChangeListener(rg_ConfirmView);
    }

    /**
     * Writes a volume field under its key when that key is enabled. Empty text is skipped for keys
     * 10 to 13, keeping the stored value, but written for keys 8 and 9. Example: an empty futures
     * field (key 10) keeps its old value, while an empty stock field (key 8) stores "".
     */
    private void saveDefaultVol(int resid, int key) {
        String Value = ((EditText) rootView.findViewById(resid)).getText().toString();

        if(orderBox.isEnable(key) && (!Value.equals("") || key == 8 || key == 9)) // 整股與零股數量空白時也要存
            orderBox.setResult(key, Value);
    }

    /**
     * Maps the password-status radios to "1", "2" or "3" under key 14. With none checked, nothing
     * is written.
     */
    private void saveOrderPasswordStatus() {
        if (orderBox.isEnable(14)) {
            if (((RadioButton) rootView.findViewById(R.id.RB_OrderMP_NO)).isChecked()) {
                orderBox.setResult(14, "1");
            } else if (((RadioButton) rootView.findViewById(R.id.RB_OrderMP_ALL)).isChecked()) {
                orderBox.setResult(14, "2");
            } else if (((RadioButton) rootView.findViewById(R.id.RB_OrderMP_ONE)).isChecked()) {
                orderBox.setResult(14, "3");
            }
        }
    }

    /**
     * Stores the three limit inputs through formatNumber, so an empty or all-zero entry is saved
     * as "0" and leading zeros are dropped. Example: "0150" is stored as "150".
     */
    private void saveOrderSaftyResult() {
        if (orderBox.isOrderSaftyEnabled()) {
            String value = "0";
            if (orderBox.isEnable(15)) {
                value = formatNumber(((EditText)rootView.findViewById(R.id.order_safty_care_stock_single_order_unit_restrict_input)).getText().toString());
                orderBox.setResult(15, TextUtils.isEmpty(value) ? "0": value);
            }

            if (orderBox.isEnable(16)) {
                value = formatNumber(((EditText)rootView.findViewById(R.id.order_safty_care_stock_single_order_money_restrict_input)).getText().toString());
                orderBox.setResult(16, TextUtils.isEmpty(value) ? "0": value);
            }

            if (orderBox.isEnable(17)) {
                value = formatNumber(((EditText)rootView.findViewById(R.id.order_safty_care_futures_options_unit_restrict_input)).getText().toString());
                orderBox.setResult(17, TextUtils.isEmpty(value) ? "0": value);
            }

            if (orderBox.isEnable(18)) {
                // getCheckedRadioButtonId returns -1 when nothing is checked, which falls to the
                // else branch and stores "1".
                int id = ((RadioGroup)rootView.findViewById(R.id.order_safty_care_futures_option_order_condition_rediogroup)).getCheckedRadioButtonId();
                if (id == R.id.radiobutton_open) {
                    value = "0";
                } else {
                    value = "1";
                }
                orderBox.setResult(18, value);
            }
        }
    }

    /**
     * Converts the checked margin-check radio to "1", "2" or "3" for each enabled margin index.
     * When none of the three is checked, nothing is written.
     */
    private void saveResult3() {
        for (int i = 0; i < accInfo.getMARGIN_TYPE_ENABLE().length; i++) {
            if (orderBox.isEnableResult3(i)) {
                if (true == ((RadioButton) rootView.findViewById(R.id.RB_CheckAfterButton)).isChecked()) {
                    orderBox.setResult3Value(0, "1");
                } else if (true == ((RadioButton) rootView.findViewById(R.id.RB_CheckAfterChange)).isChecked()) {
                    orderBox.setResult3Value(0, "2");
                } else if (true == ((RadioButton) rootView.findViewById(R.id.RB_CheckAfterType)).isChecked()) {
                    orderBox.setResult3Value(0, "3");
                }
            }
        }
    }

    /**
     * Builds a W9000 request from the user's ID, account, branch, password, IP, serial, device
     * IMEI, the new state string and margin, and sends it to TP_SERVER. A reply with CODE "0"
     * records the state in orderBox. A non-"0" code, a failed telegram or a timeout calls
     * resetConfirmViewGroup to undo the radio change. A null parse result does neither, so the
     * radio keeps the user's choice.
     */
    private void sendConfirmViewEnableStatus(final String type) {
        UserInfo userInfo = com.drateto.securities.object.UserGroup.getInstance().getMapUserInfo();
        String spRequestStr = null; // TP send

        // Uses the selected securities account when one is set; otherwise it uses the selected
        // futures account.
        if (userInfo.getSelectSCUserDetailInfo() != null) {
            spRequestStr = TPTelegram.W9000(userInfo.getID(), userInfo.getSelectSCUserDetailInfo().getAC(), userInfo.getSelectSCUserDetailInfo().getBID(), userInfo.getPWD(), userInfo.getIP(), CommonInfo.getSN(), PhoneInfo.imei, type, CommonUtility.getMargin());
        } else {
            // 沒有證券帳號時使用期貨帳號
            spRequestStr = TPTelegram.W9000(userInfo.getID(), userInfo.getSelectFCUserDetailInfo().getAC(), userInfo.getSelectFCUserDetailInfo().getBID(), userInfo.getPWD(), userInfo.getIP(), CommonInfo.getSN(), PhoneInfo.imei, type, CommonUtility.getMargin());
        }

        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(),
                spRequestStr, new ICallback() {

                    @Override
                    public void callback(TelegramData telegramData) {
                        if (telegramData.isSuccess()) {
                            // The parsed payload is cast to AccountsObject, and only its CODE is
                            // inspected.
                            Object temp = TPParse.parseTelegram(context, telegramData).tp;

                            if(temp != null)
                                if ( ((AccountsObject)temp).getCODE().equals("0") ) {
                                    orderBox.setConfirmViewEnable(type);
                                } else {
                                    resetConfirmViewGroup();
                                }
                        } else {
                            resetConfirmViewGroup();
                        }
                    }
                    @Override
                    public void callbackTimeout() {
                        resetConfirmViewGroup();
                    }
                });
    }

    /**
     * Shows a long toast. Because the single Toast is reused, rapid messages update one toast
     * instead of stacking.
     */
    private void showTextToast(String str) {
        if ( toast == null ) {
            toast = Toast.makeText(context,str,Toast.LENGTH_LONG);
        } else {
            toast.setText(str);
        }

        toast.show();
    }


    /**
     * True only while the popup is on screen. popupWindow is assigned in the constructor, so the
     * null check matters only for subclasses.
     */
    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOrderView(boolean orderView) {
        isOrderView = orderView;
    }

    /**
     * Shows the popup at the top centre of v's window rather than below v. ViewSetup must run
     * before loadDatafromDB so that hiding and password wiring happen before values are filled.
     * The back button, labelled with the "OK" message, runs save_listener, and the save button is
     * made invisible, so the visible button saves and closes.
     */
    public void showAsDropDown(View v) {
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ViewSetup();
        loadDatafromDB();

        back = rootView.findViewById(R.id.back_ordersetup);
        back.setText(accInfo.getMessage("OK"));
        save = rootView.findViewById(R.id.save_ordersetup);
        save.setVisibility(View.INVISIBLE);
        back.setOnClickListener(save_listener);
        // update() applies the focusable and outside-touch flags that were set after the popup was
        // already shown.
        popupWindow.update();
    }
}
