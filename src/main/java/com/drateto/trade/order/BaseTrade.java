package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.exception.CustomSimpleException;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.INetworkListener;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.message.IActivePopMsgListener;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.RegularEx;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.ActiveBackNew;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.classic.Utility;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.setup.Order_setup;
import com.drateto.trade.setup.Order_setup.Listener;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IBestQuote;
import com.drateto.trade.widget.PopMenu;
import com.drateto.trade.widget.PopMenuFive;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.trade.ITradeFragmentEvent;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.SelectAccountsDialog;
import com.drateto.widget.SelectAccountsDialog.Builder;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseTrade extends Fragment implements ITradeFragmentEvent {

    public static final int HANDLE_ACTIVE_MSG = 99;
    public static final int SHOW_DIALOG = 1;
    public static final int SHOW_TOAST = 2;
    private static final int SHOW_PROGRESS = 0;
    private static final int STOP_PROGRESS = 1;
    protected static final int backgroundBuyColor = R.color.order_page_background_buy;
    protected static final int backgroundSellColor = R.color.order_page_background_sell;
    protected static final int backgroundNoneColor = R.color.order_page_background_none;
    protected TickData tickData;
    protected TPLibAdapter tpLibAdapter;
    protected PriceDetailViewAdapter priceDetailAdapter;
    protected RecyclerView priceView;
    protected TextView accountTitleView;
    protected EditText itemIdInput;
    protected TextView stockNameView;
    protected EditText quantityInput;
    protected EditText priceInput;
    protected Button confirmButton;
    protected View headerView;
    protected View actionBarView;
    protected DratetoDialog caDialog;
    protected ProgressDialog progressDialog;
    protected java.util.Properties messageProperties;
    protected TextView dayTradeTextView;
    protected java.util.Properties configProperties;
    protected ImageView dayTradeImageView;
    protected java.util.Properties tradeConfigProperties;
    protected String tpProdId = "MTK";
    protected ActionBar actionBar = null;
    protected int unsetValue = -999;
    protected CertificateUtility certificateUtility = new CertificateUtility();
    /**
     * for account title
     */
    protected String[] accountCodes = {""};
    protected String[] accountNames = {""};
    /**
     * for best quote view
     */
    protected IBestQuote bestQuote = null;
    protected PriceSeekBar priceSeekBar = null;
    protected int boundaryMode = 0;
    protected View orderView = null;
    protected boolean spareFlag0 = false;
    protected boolean spareFlag1 = false;
    protected boolean defaultVisible = true;
    protected boolean orderSetupEnabled = false;
    protected OrderBoxV2 orderBox = null;
    protected boolean sending = false;
    protected boolean confirming = false;
    protected boolean firstLoad = true;
    protected int spareIndex = 0;
    protected WindowManager windowManager = null;
    protected WindowManager.LayoutParams windowParams = null;
    protected ImageView bestFiveIcon = null;
    protected ImageView orderBoxIcon = null;
    protected boolean dayTradeShown = false;
    protected int accountType = 0;
    protected boolean spareFlag2 = false;
    protected String spareText4 = "";
    protected INetworkListener networkListener;
    protected String registrationId;
    protected List<UserDetailInfo> userDetailList;
    protected BestFiveOrderView bestFiveView;
    protected boolean spareFlag3 = false;
    protected boolean spareFlag4 = false;
    public boolean doNotSettingActionbar = false;
    protected boolean spareFlag5 = false;
    protected String[] spareNames;
    protected String[] spareValues;
    protected boolean detached;
    protected boolean viewDestroyed = false;
    protected boolean pendingFlag;
    protected String spareText;
    protected String spareText2;
    protected String spareText3;
    protected boolean animating = false;
    protected LinearLayout nameAnimationLayout;
    protected boolean oddLot = false;
    protected int tickRowLimit = 2;
    protected TPParameters tpParameters;
    protected UserGroup userGroup;
    protected int accountIndex;
    protected TradeUtility tradeUtility;
    protected ACCInfo accInfo;
    protected Activity activity;
    protected STKItem stockItem;
    protected STKItem secondStockItem;
    protected PopMenu accountPopMenu;
    protected PopMenuFive bestFivePopMenu;
    protected PopMenuFive secondBestFivePopMenu;
    protected Order_setup orderSetup;
    protected UserInfo userInfo;
    protected TradeInfo tradeInfo;
    protected IFunction functionHost;
    protected boolean keyboardListenerAdded = false;
    protected TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            BaseTrade.this.SetupPrePrice();
            BaseTrade.this.setEstimate();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before,
                                      int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    protected TextWatcher emptyWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    protected View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final InputMethodManager iManager = (InputMethodManager) BaseTrade.this.activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // 如果鍵盤開啟,點選確認按鈕,就先關閉鍵盤
            if (iManager.isActive(v)) {
                BaseTrade.this.showAlert("請再次執行動作!\n程式關閉虛擬鍵盤,避免系統錯誤");
                iManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } else {
                BaseTrade.this.doConfirm();
            }
        }
    };
    protected View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            doCancel();
        }
    };
    protected IObserver telegramObserver = new IObserver() {
        @Override
        public void pushAlarm(String id, String telegramId, byte[] content) {
            if (Logger.getMode() > 0) {
                Logger.debug(IOUtility.readString(content));
            }
            STKItem stkItem = ParserTelegram
                    .parseSTK(ParserTelegram.ParserType.PUSH, content).list.get(0);
            if (BaseTrade.this.stockItem != null) {
                if (stkItem != null) {
                    if (BaseTrade.this.stockItem.code.equals(stkItem.code)) {
                        BaseTrade.this.pushStockData(stkItem);
                    } else if (stkItem.code.endsWith(".OD")) {
                        if (BaseTrade.this.stockItem.code.equals(stkItem.code.substring(0, stkItem.code.length() - 3))) {
                            BaseTrade.this.pushStockData(stkItem);
                        }
                    }
                }
            }
            if (BaseTrade.this.secondStockItem != null && stkItem != null) {
                if (BaseTrade.this.secondStockItem.code.equals(stkItem.code)) {
                    BaseTrade.this.pushStockData(stkItem);
                }
            }
        }

        @Override
        public void pushMessage(String id, String msg) {

        }
    };
    private boolean isCancelOrder;
    private long lastClickTime;
    private Timer timer;
    private NewOrderFrame.BackFuncCallBack newOrderFrameCallback;
    private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            BaseTrade.this.selectAccount(position);

        }
    };
    private SelectAccountsDialog mSelectAccountsDialog;
    @SuppressLint("HandlerLeak")
    private Handler progress_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PROGRESS) {
                if (BaseTrade.this.progressDialog == null) {
                    BaseTrade.this.progressDialog = new ProgressDialog(BaseTrade.this.activity);
                    BaseTrade.this.progressDialog.setIndeterminate(true);
                    BaseTrade.this.progressDialog.setCancelable(true);
                    BaseTrade.this.progressDialog.setCanceledOnTouchOutside(false);
                }

                BaseTrade.this.progressDialog.setMessage(msg.obj.toString());
                BaseTrade.this.progressDialog.show();

            } else if (msg.what == STOP_PROGRESS) {
                if (BaseTrade.this.progressDialog != null && BaseTrade.this.progressDialog.isShowing()) {
                    BaseTrade.this.progressDialog.dismiss();
                }
            }

        }
    };
    private Handler msg_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (BaseTrade.this.isCancelOrder()) {
                return false;
            }
            switch (msg.what) {
                case SHOW_DIALOG: {
                    DialogUtility
                            .showSimpleAlertDialog(BaseTrade.this.activity, msg.obj.toString()).show();
                }
                break;
                case SHOW_TOAST: {
                    Toast.makeText(BaseTrade.this.activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            return true;
        }

    });
    private Handler active_msg_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_ACTIVE_MSG: {
                    BaseTrade.this.stopProgressDialog();
                    AccountsObject obj = (AccountsObject) (msg.obj);
                    String message = "";
                    if (TextUtils.isEmpty(obj.getMSG())) {
                        message = ACCInfo.getMessage("O_DONE");
                    } else {
                        message = obj.getMSG();
                    }
                    if (BaseTrade.this.activity instanceof IActivePopMsgListener) {
                        ((IActivePopMsgListener) BaseTrade.this.activity).setOrderMsgToActivePopMsg(message);
                    }
                }

            }
            return true;
        }
    });
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (BaseTrade.this.orderView.getViewTreeObserver().isAlive()) {
                if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN) {
                    BaseTrade.this.orderView.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(BaseTrade.this.keyboardLayoutListener);
                } else {
                    BaseTrade.this.orderView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(BaseTrade.this.keyboardLayoutListener);
                }
            }

            final LinearLayout comfirmLayout = (LinearLayout) BaseTrade.this.orderView.findViewById(R.id.layout_comfirm);
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BaseTrade.this.activity);
            final InputMethodManager imm = (InputMethodManager) BaseTrade.this.activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean priceFocused = imm.isActive(BaseTrade.this.priceInput);
            boolean quantityFocused = imm.isActive(BaseTrade.this.quantityInput);
            Rect rect = new Rect();
            comfirmLayout.getWindowVisibleDisplayFrame(rect);

            int heightDifference = comfirmLayout
                    .getRootView().getHeight() - rect.bottom;
            if (heightDifference > comfirmLayout.getRootView().getHeight() * 0.15 && //Keyboard is shown
                    (priceFocused || quantityFocused)) {
                if (priceFocused) {
                    Intent intent = new Intent("KeyboardWillShow");
                    intent.putExtra("KeyboardHeight", heightDifference);
                    broadcastManager.sendBroadcast(intent);
                }
            } else {
                showConfirmLayout();
                broadcastManager.sendBroadcast(new Intent("KeyboardWillHide"));
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    BaseTrade.this.buttonEventPriceAdd();
                    break;
                case 2:
                    BaseTrade.this.buttonEventPriceDec();
                    break;
                case 3:
                    BaseTrade.this.buttonEventVolAdd();
                    break;
                case 4:
                    BaseTrade.this.buttonEventVolDec();
                    break;
                case 5:
                    BaseTrade.this.buttonEventPriceAdd2();
                    break;
                case 6:
                    BaseTrade.this.buttonEventPriceDec2();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private ICallback TransactioDrtailCallback = new ICallback() {

        @Override
        public void callbackTimeout() {
        }

        @Override
        public void callback(TelegramData data) {
            if (data.gatewayCode == 0 && data.peterCode == 0) {
                if (data.telegramID.equals("GETTICK")) {
                    TickData tickData = ParserTelegram.parseGETTICK(data.content, false);

                    for (int i = 0; i < tickData.tick.size(); i++) {
                        String[] detail = tickData.tick.get(i);
                        if (!detail[4].equals("0")) {
                            detail[4] += "000000";
                        }

                        tickData.tick.set(i, detail);
                    }
                    BaseTrade.this.stockItem.tick = ((ArrayList<String[]>) tickData.tick.clone());
                    BaseTrade.this.pushStockData(BaseTrade.this.stockItem);
                }
            }
        }
    };

    private String addLineBreakToStockName(String stockName) {
        char[] charArray = stockName.toCharArray();
        int len = 0;
        int offset = 0;
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] >= '\u0391' && charArray[i] <= '\uffe5') { //中文字符
                len += 2;
                offset += 1;
            } else if (charArray[i] >= '\u0000' && charArray[i] <= '\u00ff') { //英文字符
                len += 2;
                offset += 2;
            }
            if (len >= 6) {
                break;
            }
        }
        StringBuilder stringBuilder = new StringBuilder(stockName);
        stringBuilder.insert(offset, System.getProperty("line.separator"));
        return stringBuilder.toString();
    }

    private String getNextTick(TickInfo tick, String result, int offset) {
        String marketTypeAndStkType = stockItem.marketType + stockItem.type;
        return getNextTick(tick, result, offset, marketTypeAndStkType);
    }

    private int getProductLen(String text) {
        char[] charArray = text.toCharArray();
        int len = 0;
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] >= '\u0391' && charArray[i] <= '\uffe5') { //中文字符
                len += 2;
            } else if (charArray[i] >= '\u0000' && charArray[i] <= '\u00ff') { //英文字符
                len += 1;
            }
        }
        return len;
    }

    private boolean hasLimitUpDown(Item item, boolean isUp) {
        if (item == null || item.limitType == null) return false;
        if (item.limitType.equals("01") || item.limitType.equals("02")) {
            String upDownPrice = isUp ? item.upPrice : item.downPrice;
            //有些產品圖息資料錯誤，以價格來判斷比較準確
            if (Float.parseFloat(upDownPrice) >= 9990 || Float.parseFloat(upDownPrice) <= 0.01) {
                return false;
            } else {
                return true;
            }
        } else if (item.limitType.equals("06")) {
            return false;
        } else if (item.limitType.equals("03") || item.limitType.equals("04")) { //參考價|權證參考價
            return true;
        }
        return false;
    }

    private boolean isExceedMaxTick(String price, String marketTypeAndStkType) {
        if (TextUtils.isEmpty(price)) {
            return false;
        }
        TickInfo maxTickInfo = TickInfoUtil.getInstance()
                .getMaxTickInfo(stockItem.marketType, marketTypeAndStkType);
        float maxTickNumber = Float.parseFloat(maxTickInfo.max);
        if (Float.parseFloat(price) > maxTickNumber) {
            return true;
        }
        return false;
    }

    private boolean isLimiteBoundaryPrice(TickInfo tick, String result, int offset, String marketTypeAndStkType) {
        /**
         * 如果是上下界，就不做處理
         */
        if (offset == 1) {
            TickInfo maxTickInfo = TickInfoUtil.getInstance()
                    .getMaxTickInfo(stockItem.marketType, marketTypeAndStkType);
            if (tick.equals(maxTickInfo)) {
                return true;
            }
        } else {
            TickInfo minTickInfo = TickInfoUtil.getInstance()
                    .getMinTickInfo(stockItem.marketType, marketTypeAndStkType);
            if (tick.equals(minTickInfo)) {

                return true;
            }
        }
        return false;
    }

    private void setActionBarDefault(ActionBar actionBar) {
        // 將標題列的標題關閉, 之後用自訂的取代
        actionBar.setDisplayShowTitleEnabled(false);
    }

    protected void selectAccount(int position) {
        accountIndex = position;
        String code = accountCodes[accountIndex].split("-")[0];
        String branch = accountCodes[accountIndex].split("-")[1];
        this.userGroup.mapUser(this.accountType, code, branch);
        this.userGroup.mapCurrentAccount(this.accountType, this.userDetailList.get(accountIndex));
        this.userInfo = this.userGroup.getMapUserInfo();
        this.userInfo.mapAccount(this.userDetailList.get(accountIndex));
        
        String accountCode = accountCodes[accountIndex];
        String accountName = accountNames[accountIndex];
        
        this.accountTitleView.setText(accountName);
        this.accountTitleView.setTag(accountCode);
        if (this.accountPopMenu != null) {
            this.accountPopMenu.dismiss();
        } else if (mSelectAccountsDialog != null) {
            mSelectAccountsDialog.dismiss();
        }
        this.updateDayTradeMsg();
    }

    protected void showConfirmLayout() {
        this.activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.orderView.findViewById(R.id.layout_comfirm).setVisibility(View.VISIBLE);
    }

    /**
     * popup certificate password dialog
     */
    @SuppressLint("InflateParams")
    protected void CAPWD_Dialog() {
        final View view = LayoutInflater.from(this.activity).inflate(R.layout.order_tppwd, null);
        TextView tv_tpwd = (TextView) view.findViewById(R.id.TV_TPWD);

        if (TPParameters.getInstance().getCAPWD() == 1) {
            tv_tpwd.setText(this.accInfo
                    .getMessage("CA_DIALOG_PW_TITLE"));
            EditText et_tpwd = (EditText) view.findViewById(R.id.ET_TPWD);
            et_tpwd.setHint(this.accInfo.getMessage("CA_MP"));
            if (!this.userInfo.getCAPWD().equals("")) {
                et_tpwd.setText(this.userInfo.getCAPWD());
                ((CheckBox) view.findViewById(R.id.CB_TPWD)).setChecked(true);
            }
        }

        final EditText passwordInput = (EditText) view.findViewById(R.id.ET_TPWD);
        final CheckBox savePasswordBox = (CheckBox) view.findViewById(R.id.CB_TPWD);

        DialogUtility.showCustomAlertDialog(this.activity).setTitle("輸入憑證密碼")
                .setView(view).setCancelable(false).setPositiveButton(this.accInfo
                .getMessage("OK"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (TPParameters.getInstance().getCAPWD() != 0
                                && passwordInput.getText().length() <= 0) {
                            ToastUtility.showMessage(BaseTrade.this.activity, BaseTrade.this.accInfo.getMessage("O_CAPWD_W"));
                            BaseTrade.this.clearflag();
                        } else {
                            String tppwd = passwordInput.getText()
                                    .toString();
                            if (!tppwd
                                    .equals(DB_Utility.getPassword(
                                            BaseTrade.this.activity,
                                            BaseTrade.this.tpProdId, BaseTrade.this.userInfo.getID()))) {
                                ToastUtility.showMessage(BaseTrade.this.activity, BaseTrade.this.accInfo.getMessage("O_CAPWD_W"));
                                BaseTrade.this.clearflag();
                            } else {
                                if (savePasswordBox != null
                                        && savePasswordBox.isChecked()) {
                                    BaseTrade.this.userInfo
                                            .setCAPWD(passwordInput
                                                    .getText()
                                                    .toString());
                                }
                                BaseTrade.this.SendOrder();
                            }
                        }
                    }
                }).setNegativeButton(this.messageProperties.getProperty(
                "BACK",
                ""),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //按"返回"則取消本次,並允許下次執行動作
                        BaseTrade.this.clearflag();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //按"返回"則取消本次,並允許下次執行動作
                    BaseTrade.this.clearflag();
                }
                return false;
            }
        }).show();
    }

    protected void removeFloatingViews() {
        if (this.windowManager != null) {
            if (this.bestFiveIcon != null)
                this.windowManager.removeView(this.bestFiveIcon);
            if (this.orderBoxIcon != null)
                this.windowManager.removeView(this.orderBoxIcon);
        }
    }

    protected void updateDayTradeMsg() {
        if (this.accInfo.getShowDayTradeMsg()) {
            if (this.accInfo.getShowMsgBySymbol()) { //依商品決定是否顯示當沖訊息文字
                ShowDayTradeMsg(true);
            } else {
                ShowDayTradeMsg(false);
            }
        }

        displayOrHideSellDayTradeCheckBox();
    }

    protected boolean canShowAccountInfo(View headerView, TradeInfo header) {
        return false;
    }

    protected void sendActiveMsg(AccountsObject obj) {
        this.active_msg_handler.sendMessage(this.active_msg_handler.obtainMessage(HANDLE_ACTIVE_MSG, obj));
    }

    protected void initAccountTitle() {
        final String accountCode = this.accountCodes[this.accountIndex].trim();
        final String accountName = this.accountNames[this.accountIndex].trim();

        // 多帳號時可點選切換帳號
        View actionbarTitleLayoutView = this.actionBarView.findViewById(R.id.order_layout_title);
        actionbarTitleLayoutView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BaseTrade.this.accountCodes.length > 1) {
                    if (BaseTrade.this.mSelectAccountsDialog != null) {
                        Builder builder = new Builder(BaseTrade.this.activity);
                        if (ACCInfo.getInstance().isUseCustomFonts() == true) {
                            builder.setUseCustomFonts(true);
                        }
                        builder.setTitle("請選擇");
                        builder.setItems(BaseTrade.this.accountNames, BaseTrade.this.popmenuItemClickListener);
                        mSelectAccountsDialog = (SelectAccountsDialog) builder.create();
                        mSelectAccountsDialog.show();
                    } else {
                        BaseTrade.this.accountPopMenu.showAsDropDown(v);
                    }
                }
            }
        });
        View iconView = this.actionBarView.findViewById(R.id.ic_multi_account);
        if (this.accountCodes.length == 1) {
            actionbarTitleLayoutView.setBackgroundColor(Color.TRANSPARENT);
            actionbarTitleLayoutView.setOnClickListener(null);
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
        } else {
            if (iconView != null) {
                iconView.setVisibility(View.VISIBLE);
            }
        }

        this.accountTitleView = (TextView) this.actionBarView.findViewById(R.id.tv_account_title);

        this.accountTitleView.setText(accountName);
        this.accountTitleView.setTag(accountCode);
        AccountUtility.setCustomTypeface(this.activity, this.accountTitleView);
        if (CommonInfo.isUsingOrderScreenV2) {
            Builder builder = new Builder(this.activity);
            if (ACCInfo.getInstance().isUseCustomFonts() == true) {
                builder.setUseCustomFonts(true);
            }
            builder.setTitle("請選擇");
            builder.setItems(this.accountNames, this.popmenuItemClickListener);
            mSelectAccountsDialog = (SelectAccountsDialog) builder.create();
        } else {
            this.accountPopMenu = new PopMenu(this.activity, this.accountNames.length);
            this.accountPopMenu.addItems(this.accountNames);
            this.accountPopMenu.setOnItemClickListener(this.popmenuItemClickListener);
        }

        this.updateDayTradeMsg();
    }

    protected void loadAccountType() {
        int ac = getAccountType();
        if (ac <= -1) {
            ac = 0;
        }
        this.accountType = ac;
    }

    protected void initConfirmButtons() {
        this.confirmButton = (Button) this.orderView.findViewById(R.id.But_Confirm);
        this.confirmButton.setOnClickListener(this.confirmClickListener);
        this.orderView.findViewById(R.id.But_Cancel)
                .setOnClickListener(this.cancelClickListener);

    }

    protected void showAccountInfo(View headerView) {
        this.setAccountText(headerView, this.tradeInfo);

    }

    protected void setAccountText(View headerView, TradeInfo header) {

        String CPText = "帳號：";
        String info = CPText
                + header.getText_Account();
        SpannableStringBuilder builder = new SpannableStringBuilder(info);

        if (ACCInfo.getInstance().getTPProdID().equals("WLS")) {
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
                    Color.RED);
            builder.setSpan(foregroundSpan, 3, info.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
                    Color.BLACK);
            builder.setSpan(foregroundSpan, 3, info.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        }
        ((TextView) headerView.findViewById(R.id.account))
                .setText(builder);
        AccountUtility.setCustomTypeface(this.activity, ((TextView) headerView.findViewById(R.id.account)));

    }

    protected void initFloatingWindow() {
        final float title_height = this.activity.getResources().getDimension(R.dimen.actionbar_height);
        final int stock_price_height = (int) this.activity.getResources().getDimension(R.dimen.Order_Stock_Price_Height);
        //40dp是圖示的大小
        final int offset = 2;
        final int y = (int) (title_height * 2) + (stock_price_height - UICalculator.getDimensionPixelSize(this.activity, 40)) + offset;
        this.createFloatingWindow(y);
    }

    protected void setPriceText(boolean canChange, CharSequence text) {
        this.priceInput.setFilters(new InputFilter[]{new LengthFilter(15)});
        if (canChange) {
            this.priceInput.setText(text, BufferType.EDITABLE);
            this.priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.priceInput.setEnabled(false);
        } else {
            this.priceInput.setText(text, BufferType.EDITABLE);
            this.priceInput.setEnabled(true);
            this.priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL); //number with decimal
            this.priceInput.postInvalidate();

        }
    }

    protected void refreshStockView() {
        updateStockView(oddLot);
    }

    protected void updateStockView(boolean oddLot) {
        this.itemIdInput = (EditText) this.orderView.findViewById(R.id.ET_ITEMID_INPUT);
        if (this.stockItem != null) {
            try {
                this.itemIdInput.setText(this.stockItem.code);
                this.stockNameView.setText(this.stockItem.name);

                TextView stock_name = (TextView) this.orderView.findViewById(R.id.tv_stock_name_for_calculate);
                stock_name.setText(this.stockItem.name);
                // 跑馬燈功能
                if (CommonInfo.tradeMode == 2 ||
                        CommonInfo.tradeMode == 4) {
                    this.stockNameView.setGravity(Gravity.CENTER);
                    this.stockNameView.setVisibility(View.GONE);
                    stock_name.setGravity(Gravity.CENTER);
                    stock_name.setVisibility(View.INVISIBLE);
                    final TextView animationName1 = (TextView) this.orderView.findViewById(R.id.tv_item_name_animation1);
                    animationName1.setText(this.stockItem.name);
                    animationName1.setGravity(Gravity.LEFT);
                    final TextView animationName2 = (TextView) this.orderView.findViewById(R.id.tv_item_name_animation2);
                    animationName2.setText(this.stockItem.name);
                    animationName2.setGravity(Gravity.LEFT);
                    this.nameAnimationLayout = (LinearLayout) this.orderView.findViewById(R.id.item_name_animation_layout);
                    this.nameAnimationLayout.setVisibility(View.GONE);
                    final TextView finalStock_name = stock_name;
                    animationName1.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN) {
                                animationName1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                animationName1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            if (finalStock_name.getWidth() > BaseTrade.this.orderView.findViewById(R.id.hsv_item_name).getWidth()) {
                                BaseTrade.this.nameAnimationLayout.setVisibility(View.VISIBLE);
                                animationName2.setVisibility(View.VISIBLE);
                                BaseTrade.this.nameAnimationLayout.clearAnimation();
                                float distance = BaseTrade.this.nameAnimationLayout.getX() - finalStock_name.getWidth() - 25; //最終停留點
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        Animation.ABSOLUTE,
                                        BaseTrade.this.nameAnimationLayout.getX(), //原始位置X
                                        Animation.ABSOLUTE,
                                        distance, //x位移距離
                                        Animation.ABSOLUTE,
                                        0, //原始位置Y
                                        Animation.ABSOLUTE,
                                        0);//y位移距離

                                distance = Math.abs(distance);
                                if (distance <= 30) {
                                    translateAnimation.setDuration(1000);
                                } else if (distance > 30 && distance < 100) {
                                    translateAnimation.setDuration(2000);
                                } else if (distance >= 100) {
                                    int intervals = (int) Math.floor(distance / 100);
                                    translateAnimation.setDuration((intervals + 2) * 1000);
                                }
                                if (!BaseTrade.this.animating) {
                                    BaseTrade.this.nameAnimationLayout.startAnimation(translateAnimation);
                                    BaseTrade.this.nameAnimationLayout.getAnimation().setAnimationListener(new AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            BaseTrade.this.animating = true;
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            BaseTrade.this.activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    BaseTrade.this.nameAnimationLayout.setOnTouchListener(null);
                                                    animationName2.setVisibility(View.GONE);
                                                    BaseTrade.this.animating = false;
                                                }
                                            });

                                        }
                                    });
                                    BaseTrade.this.nameAnimationLayout.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                BaseTrade.this.nameAnimationLayout.clearAnimation();
                                                BaseTrade.this.activity.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {

                                                        animationName2.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                            return true;
                                        }
                                    });
                                }
                            } else {
                                BaseTrade.this.nameAnimationLayout.setVisibility(View.GONE);
                                BaseTrade.this.stockNameView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                this.itemIdInput.setTag(this.stockItem.code);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.dayTradeImageView != null) {
                this.dayTradeImageView.setVisibility(View.GONE);
            }

            String flag = (oddLot) ? this.stockItem.oddIntraProductStatus : this.stockItem.productStatus;
            if (oddLot && !CommonInfo.enableOddLotDayTrading) {
                this.orderView.findViewById(R.id.binst).setVisibility(View.GONE);
                this.orderView.findViewById(R.id.bsinst).setVisibility(View.GONE);
                this.orderView.findViewById(R.id.nobuynosell).setVisibility(View.VISIBLE);
            } else if (flag != null && (Long.parseLong(flag) & 0x80L) > 0) {
                if ((Long.parseLong(flag) & 0x200L) > 0) {
                    this.dayTradeImageView = (ImageView) this.orderView.findViewById(R.id.bsinst);
                    if (this.dayTradeImageView != null) {
                        int resID = this.activity.getResources()
                                .getIdentifier(this.activity.getPackageName() + ":drawable/" + this.accInfo.getDayTradeFirstSellPic(), null, null);
                        this.dayTradeImageView.setImageResource(resID);
                    }
                    if (this.accInfo.getDayTradeAnotherTextFlag()) {
                        if (this.dayTradeTextView != null) {
                            this.dayTradeShown = true;
                            RadioGroup buyRadio = (RadioGroup) this.orderView.findViewById(R.id.SO_SRG_TRADETYPE);
                            if (buyRadio.getCheckedRadioButtonId() == R.id.RB_PayAll) {
                                this.setDayTradeMessage(true, ACCInfo.getMessage("DAY_TRADE_BOTH"));
                            }
                        }
                    }
                } else {
                    this.dayTradeImageView = (ImageView) this.orderView.findViewById(R.id.binst);
                    if (this.dayTradeImageView != null) {
                        int resID = this.activity.getResources()
                                .getIdentifier(this.activity.getPackageName() + ":drawable/" + this.accInfo.getDayTradePic(), null, null);
                        this.dayTradeImageView.setImageResource(resID);
                    }
                    if (this.accInfo.getDayTradeAnotherTextFlag()) {
                        if (this.dayTradeTextView != null) {
                            this.dayTradeShown = true;
                            this.dayTradeTextView.setText(ACCInfo.getMessage("DAT_TRADE_ONLY_FIRST_BUY"));
                            RadioGroup buyRadio = (RadioGroup) this.orderView.findViewById(R.id.SO_SRG_TRADETYPE);
                            if (buyRadio.getCheckedRadioButtonId() == R.id.RB_PayAll) {
                                this.setDayTradeMessage(true, ACCInfo.getMessage("DAT_TRADE_ONLY_FIRST_BUY"));
                            }
                        }
                    }
                }

                if (this.dayTradeImageView != null) {
                    this.dayTradeImageView.setVisibility(View.VISIBLE);
                }
                if (this.orderView.findViewById(R.id.nobuynosell) != null) {
                    this.orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);
                }
            } else {
                if (flag != null && (Long.parseLong(flag) & 0x200L) > 0) {
                    this.dayTradeImageView = (ImageView) this.orderView.findViewById(R.id.bsinst);
                    if (this.dayTradeImageView != null) {
                        int resID = this.activity.getResources()
                                .getIdentifier(this.activity.getPackageName() + ":drawable/" + this.accInfo.getDayTradeFirstSellPic(), null, null);
                        this.dayTradeImageView.setImageResource(resID);
                    }
                } else {
                    this.dayTradeImageView = (ImageView) this.orderView.findViewById(R.id.binst);
                    if (this.dayTradeImageView != null) {
                        int resID = this.activity.getResources()
                                .getIdentifier(this.activity.getPackageName() + ":drawable/" + this.accInfo.getDayTradePic(), null, null);
                        this.dayTradeImageView.setImageResource(resID);
                    }
                }

                if (this.dayTradeImageView != null) {
                    this.dayTradeImageView.setVisibility(View.GONE);
                }
                // 如果跳 QUOTE error訊息，隱藏交易相關資訊
                if (this.orderView.findViewById(R.id.nobuynosell) != null
                        && this.stockItem.error == null) {
                    this.orderView.findViewById(R.id.nobuynosell).setVisibility(View.VISIBLE);
                }
            }

        }
        if (this.itemIdInput != null) {
            this.itemIdInput.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseTrade.this.itemIdInput.setText("");
                }
            });
        }
    }

    protected void setDealPrice(EditText priceInput, STKItem item) {
        if (item != null) {
            priceInput.setText(item.deal);
            if (item.deal == null || item.deal.equals("") || item.deal.equals("0")) {
                if (item.yClose != null) {
                    priceInput.setText(item.yClose);
                }
            }
        }
    }

    protected void initPriceView() {
        this.priceView = (RecyclerView) this.orderView.findViewById(R.id.PriceView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        this.priceView.setLayoutManager(layoutManager);
        this.priceDetailAdapter = new PriceDetailViewAdapter(this.activity, this.tickData);
        this.priceDetailAdapter.setTickRowLimit(this.tickRowLimit);
        if (this.stockItem != null) {
            this.priceDetailAdapter.setStkitem(this.stockItem);
            this.updateTickRows(this.stockItem.tick);
        } else {
            this.priceDetailAdapter.setDefaultTick();
        }
        this.priceView.setAdapter(this.priceDetailAdapter);
    }

    public void initView() {
        //初始化背景色
        this.orderView.setBackgroundColor(this.getResources().getColor(backgroundNoneColor));
        //返回上一頁
        ((ImageView) this.actionBarView.findViewById(R.id.iv_order_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTrade.this.isCancelOrder = true;
                if (BaseTrade.this.windowManager != null) {
                    BaseTrade.this.windowManager.removeView(BaseTrade.this.bestFiveIcon);
                    if (BaseTrade.this.orderBoxIcon != null) //訂單狀態浮動點，在點擊取消時，並不會主動消失，因此需手動移除
                        BaseTrade.this.windowManager.removeView(BaseTrade.this.orderBoxIcon);
                }
                //傳遞編號值
                FragmentManager fragmentManager = BaseTrade.this.getFragmentManager();
                if (fragmentManager != null) {
                    if (fragmentManager.getBackStackEntryCount() >= 2) {
                        String tag = fragmentManager
                                .getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2)
                                .getName();
                        //第二層帳務明細也需判斷前一頁傳入字串；例如：由自選股推擠的商品，無前頁字串(NULL)。
                        if (!TextUtils.isEmpty(tag) && tag.equals("ACCOUNTS_DETAIL")) {
                            AccountsDetail.popbackstackTag = true;
                        } else {
                            AccountsDetail.popbackstackTag = false;
                        }
                    }
                }
                doBackFunction();
                BaseTrade.this.onBack();

            }
        });

        final View menuBtn = this.actionBarView.findViewById(R.id.iv_order_menu);

        if (this.configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
            // 強制關閉，所有商品都不顯示 OrderBox
            menuBtn.setVisibility(View.GONE);
        } else
            if (!this.isOrderBoxEnabled() || (!this.accInfo.getORDER_SETUP_FLAG() && this.tpProdId.equals("TCB"))) {
                menuBtn.setVisibility(View.GONE);
            } else {
                menuBtn.setVisibility(View.VISIBLE);

                menuBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        if (BaseTrade.this.orderSetup != null && BaseTrade.this.orderSetup.isShow())
                            return;

                        CommonUtility.hiddenKeyboard(BaseTrade.this.activity);

                        BaseTrade.this.orderSetup = new Order_setup(BaseTrade.this.activity);
                        BaseTrade.this.orderSetup.setOrderView(true);
                        BaseTrade.this.orderSetup.showAsDropDown(BaseTrade.this.orderView);
                        BaseTrade.this.orderSetup.setListener(new Listener() {

                            @Override
                            public void dismiss() {
                                BaseTrade.this.orderBox = new OrderBoxV2(BaseTrade.this.activity, BaseTrade.this.tpProdId);
                            }

                        });
                    }
                });
            }

        this.initAccountTitle();
        this.refreshStockView();
        TextView vol_Price = ((TextView) this.orderView.findViewById(R.id.order_amuount_vale));
        this.initConfirmButtons();
        this.addKeyboardListener();
    }

    public void querryTick() {
        PublishTelegram.getInstance().send(
                PublishTelegram.getInstance().getServerName(this.stockItem.code, true) //
                ,
                FunctionTelegram.getInstance().getTick("GETTICK", this.stockItem.marketType, this.stockItem.code, -1, 2) //
                ,
                this.TransactioDrtailCallback);
    }

    protected String ReadCSS() {
        String cssContent = "";
        byte[] bs = CommonUtility.loadFile(this.activity,
                "ACCOUNTS.css");
        if (bs != null) {
            cssContent = new String(bs);
        }
        return cssContent;

    }

    protected String wrapHtml(String head, String content) {
        String html = "<html>";
        html += head;
        html += content;
        html += "</body></html>";

        return html;
    }

    protected ArrayAdapter<Object> createAdapter(Object[] objs) {
        ArrayAdapter<Object> adapter;
        adapter = new ArrayAdapter<Object>(this.activity, R.layout.spinner_style_text, objs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    }

    protected ArrayAdapter<String> createWhiteAdapter(String[] items) {
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this.activity, R.layout.spinner_textview_white, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    }

    protected ArrayAdapter<String> setupAdapter(String[] items) {
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this.activity, R.layout.spinner_style_text, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    }

    @SuppressLint("InflateParams")
    protected void TPPWD_Dialog() {
        final View view = LayoutInflater.from(this.activity).inflate(R.layout.order_tppwd, null);
        String account = this.tradeUtility.getSQLiteKey("TWPD", this.userInfo.getID());
        if (TPParameters.getInstance().getTPWD() == 1) {
            if (TPParameters.getInstance().getKPTPWD() == 0) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.CB_TPWD);
                ((ViewGroup) checkBox.getParent()).removeView(checkBox);
            } else if (TPParameters.getInstance().getKPTPWD() == 1) {
                byte[] bytes = DB_Utility.getPreference(this.activity, account);
                if (bytes != null) {
                    ((EditText) view.findViewById(R.id.ET_TPWD))
                            .setText(CommonUtility.readString(bytes));
                    ((CheckBox) view.findViewById(R.id.CB_TPWD)).setChecked(true);
                }
            }
        }
        DialogUtility.showCustomAlertDialog(this.activity).setTitle("輸入交易密碼")
                .setView(view).setCancelable(false).setPositiveButton(this.accInfo
                .getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText passwordInput = (EditText) view.findViewById(R.id.ET_TPWD);
                        CheckBox savePasswordBox = (CheckBox) view.findViewById(R.id.CB_TPWD);
                        if (passwordInput == null || TextUtils.isEmpty(passwordInput.getText())) {
                            ToastUtility.showMessage(BaseTrade.this.activity, "交易密碼未輸入");
                            BaseTrade.this.clearflag();
                        } else {
                            BaseTrade.this.tradeInfo.setTPpwd(passwordInput.getText()
                                    .toString().trim());

                            if (TPParameters.getInstance().getTPWD() != 0
                                    && passwordInput != null) {
                                if (savePasswordBox != null
                                        && savePasswordBox.isChecked()) {
                                    DB_Utility.setPreference(BaseTrade.this.activity, account, passwordInput.getText().toString().getBytes());
                                } else {
                                    DB_Utility.deletePreference(BaseTrade.this.activity, account);
                                }
                            }
                            BaseTrade.this.SendOrder();
                        }
                    }
                }).setNegativeButton(this.messageProperties.getProperty(
                "BACK",
                ""),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //按"返回"則取消本次,並允許下次執行動作
                        BaseTrade.this.clearflag();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //按"返回"則取消本次,並允許下次執行動作
                    BaseTrade.this.clearflag();
                }
                return false;
            }
        }).create().show();
    }

    /**
     * 交易密碼驗證對話框，密碼與登入密碼相符時送出委託
     */
    @SuppressLint("InflateParams")
    protected void showOrderPasswordDialog() {
        final View view = LayoutInflater.from(this.activity).inflate(R.layout.order_tppwd, null, false);
        view.findViewById(R.id.CB_TPWD).setVisibility(View.GONE);
        TextView labelView = (TextView) view.findViewById(R.id.TV_TPWD);
        labelView.setText(ACCInfo.getMessage("TRANSACTION_PWD_TEXT"));
        labelView.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 10, 0);
        labelView.setLayoutParams(params);
        ((EditText) view.findViewById(R.id.ET_TPWD)).setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));
        if (this.accInfo.isOrderPwShow) {
            CheckBox showPasswordBox = new CheckBox(this.activity);
            showPasswordBox.setTextColor(Color.WHITE);
            showPasswordBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getDimensionPixelSize(this.activity, 16));
            showPasswordBox.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
            showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    EditText passwordInput = (EditText) view.findViewById(R.id.ET_TPWD);
                    int selectionStart = passwordInput.getSelectionStart();
                    if (isChecked) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); //visible password
                    } else {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //hidden password
                    }
                    passwordInput.setSelection(selectionStart);
                }
            });
            LinearLayout checkBoxLayout = new LinearLayout(this.activity);
            checkBoxLayout.addView(showPasswordBox);
            ((LinearLayout) view.findViewById(R.id.order_tppwd)).addView(checkBoxLayout);
        }
        TextView explanationView = new TextView(this.activity);
        explanationView.setTextAppearance(this.activity, android.R.style.TextAppearance_Medium);
        explanationView.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
        explanationView.setTextColor(Color.YELLOW);
        explanationView.setGravity(Gravity.CENTER);
        ((LinearLayout) view.findViewById(R.id.order_tppwd)).addView(explanationView);
        ((LinearLayout) view.findViewById(R.id.order_tppwd)).setPadding(10, 10, 10, 10);
        final String account = Utility.getSQLiteKey("TWPD", this.userInfo.getID());
        TextView titleView = new TextView(this.activity);
        titleView.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
        titleView.setTextAppearance(this.activity, android.R.style.TextAppearance_Large);
        titleView.setGravity(Gravity.CENTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setCustomTitle(titleView);
        builder.setView(view);
        builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText passwordInput = (EditText) view.findViewById(R.id.ET_TPWD);
                CheckBox savePasswordBox = (CheckBox) view.findViewById(R.id.CB_TPWD);
                if (passwordInput != null) {
                    BaseTrade.this.tradeInfo.setTPpwd(passwordInput.getText().toString().trim());
                }
                if (TPParameters.getInstance().getTPWD() != 0 && passwordInput != null) {
                    if (savePasswordBox != null && savePasswordBox.isChecked()) {
                        DB_Utility.setPreference(BaseTrade.this.activity, account, passwordInput.getText().toString().getBytes());
                    } else {
                        DB_Utility.deletePreference(BaseTrade.this.activity, account);
                    }
                }
                if (BaseTrade.this.userInfo.getPWD().equals("")) {
                    BaseTrade.this.showToast(ACCInfo.getMessage("O_TPPWD_W"));
                    BaseTrade.this.showOrderPasswordDialog();
                } else if (passwordInput != null && !BaseTrade.this.userInfo.getPWD().equals(passwordInput.getText().toString().trim())) {
                    BaseTrade.this.showToast("交易密碼錯誤");
                    BaseTrade.this.showOrderPasswordDialog();
                } else if (passwordInput != null && BaseTrade.this.userInfo.getPWD().equals(passwordInput.getText().toString().trim())) {
                    if (OrderBoxV2.isORDER_PASSWORD_STATUS_one && BaseTrade.this.orderBox.getOrderPasswordStatus().equals("3")) {
                        OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;
                    }
                    BaseTrade.this.SendOrder();
                }
            }
        });
        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                BaseTrade.this.clearflag();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    BaseTrade.this.clearflag();
                }
                return false;
            }
        });
        builder.show();
    }

    protected void setDayTradeMessage(boolean show, String message) {
        LinearLayout loanLayout = (LinearLayout) this.orderView.findViewById(R.id.so_layout_loan);
        this.dayTradeTextView = (TextView) this.orderView.findViewById(R.id.TV_DATTRADE);
        if (show) {
            loanLayout.setVisibility(View.VISIBLE);
            this.dayTradeTextView.setVisibility(View.VISIBLE);
        } else {
            loanLayout.setVisibility(View.GONE);
            this.dayTradeTextView.setVisibility(View.GONE);
        }
        if (show && !message.equals("")) {
            this.dayTradeTextView.setText(message);
        }
    }

    /*
     * 如果需要使用keyboard 或alert dialog,就需要改用此method
     */
    protected void showAlert(String msg) {
        this.msg_handler.sendMessage(this.msg_handler.obtainMessage(SHOW_DIALOG, msg));
    }

    /*
     * 如果需要使用keyboard 或alert dialog,就需要改用此method
     */
    protected void showToast(String msg) {
        this.msg_handler.sendMessage(this.msg_handler.obtainMessage(SHOW_TOAST, msg));
    }

    protected String toDisplayValue(String value) {
        if (value == null || value.length() == 0 || value.equals("0") || value.equals("-")) {
            return "--";
        }
        return value;
    }

    protected void addticktoData(ArrayList<String[]> tickbase) {
        int priceIndex = 4;

        if (this.stockItem != null) {
            if (this.stockItem.type.equals("ZZ") && !this.stockItem.marketType.equals("01") && !this.stockItem.marketType.equals("02")) {
                priceIndex = 1;
            }
        }

        long oldPrice = 0;
        if (this.tickData.tick.size() > 0) {
            String[] tempString = this.tickData.tick.get(0);
            try {
                if (tempString != null) {
                    if (!"--".equals(tempString[priceIndex])) {
                        oldPrice = Long.parseLong(tempString[priceIndex]);
                    }
                }
            } catch (Exception e) {
                StringBuilder data = new StringBuilder();
                for (String tmp : tempString) {
                    data.append(tmp).append(",");
                }

                CustomSimpleException.uncaughtException(e, "Data :" + data.toString() + "stk :" + this.stockItem.toSTKString());
            }
        }

        int newStartIndex = -1;
        if (!tickbase.isEmpty()) {
            for (int i = tickbase.size() - 1; i >= 0; i--) {
                try {
                    String[] tmp = tickbase.get(i);
                    // 推進盤沒有成交價，由此處開始加入並跳出
                    if ("--".equals(tmp[priceIndex])) {
                        newStartIndex = i;
                        break;
                    }
                    long newPrice = Long.parseLong(tmp[priceIndex]);
                    // 發現元素成交價需要更新，設新啟始點，跳出
                    if (newPrice > oldPrice) {
                        newStartIndex = i;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }

        // 需要更新，將上升內容加入
        if (newStartIndex >= 0) {
            for (int i = newStartIndex; i >= 0; i--) {
                if (i < tickbase.size()) {
                    String newTick[] = tickbase.get(i);
                    this.tickData.tick.add(0, newTick);
                }
            }
        }
        // 若大於限制數量，從後面開始移除相差數量
        if (this.tickData.tick.size() > this.tickRowLimit) {
            for (int i = this.tickData.tick.size() - 1; i >= this.tickRowLimit; i--) {
                this.tickData.tick.remove(i);
            }
        }
    }

    protected boolean checkCACODE() {

        if (CertificateUtility.checkCertSerialExit(this.activity, this.tpProdId, this.accInfo
                .getTPUniqueID())) {
            final UserInfo userInfo = this.userGroup.getUser(0);
            if (!userInfo.getCACODE().equals("")) {
                String certSerial = CertificateUtility.getCertSerial(
                        this.activity, this.tpProdId, this.accInfo.getTPUniqueID());
                certSerial = TradeUtility.getInstance().trimLeft(certSerial, '0').toUpperCase(Locale.US);
                String strCACODE = TradeUtility.getInstance().trimLeft(userInfo.getCACODE(), '0').toUpperCase(Locale.US);

                if (this.tpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                    if (!strCACODE.equals(certSerial)) {
                        this.showAlert(ACCInfo.getMessage("CA_STOP2"));
                        return false;
                    }
                } else {
                    if (!strCACODE.toUpperCase(Locale.US).equals(certSerial)) {

                        this.showAlert(ACCInfo.getMessage("CA_STOP2"));
                        return false;
                    }
                }

            }

        }

        return true;

    }

    public boolean clearDataAfterOrder() {
        return (this.orderBox != null && this.orderBox.getClearStatu()) || (!this.accInfo.getORDER_SETUP_FLAG() && this.tpProdId.equals("TCB"));


    }

    public boolean clearDataAfterSwitchItem() {
        return (this.orderBox != null && this.orderBox.getSwitchStatu()) || (!this.accInfo.getORDER_SETUP_FLAG() && this.tpProdId.equals("TCB"));
    }

    protected void clearflag() {
        this.sending = false;
        this.confirming = false;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseTrade.this.confirmButton.setEnabled(true);
            }
        });
    }

    public void doBackFunction() {
        if (NetworkManager.getInstance().hasObserver(this.telegramObserver)) {
            NetworkManager.getInstance().removeObserver(this.telegramObserver);
        }
    }

    public void doCancel() {
        this.isCancelOrder = true;
        this.removeFloatingViews();
        //傳遞編號值
        FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() >= 2) {
            String tag = fragmentManager
                    .getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2)
                    .getName();
            //第二層帳務明細也需判斷前一頁傳入字串；例如：由自選股推擠的商品，無前頁字串(NULL)。
            if (!TextUtils.isEmpty(tag) && tag.equals("ACCOUNTS_DETAIL")) {
                AccountsDetail.popbackstackTag = true;
            } else {
                AccountsDetail.popbackstackTag = false;

            }
        }

        this.doBackFunction();
        this.onBack();
    }

    protected void registerNetworkListener() {
        this.removeNetworkStatusListener();

        this.networkListener = new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus status) {
                BaseTrade.this.onNetworkStatusChanged2(status);
            }

        };
        NetworkManager.getInstance().appendNetworkListener(this.toString(),
                this.networkListener);
    }

    public PageOrderType getCurrentPageOrderType() {
        String marketType = this.getMarketType();
        PageOrderType pageOrderType = this.getPageOrderType();
        if (pageOrderType == null) {
            if (this instanceof SoTradeV2 || MarketType.isTWStock(marketType)) {
                pageOrderType = PageOrderType.Stock;
            } else if (this instanceof FoTradeFutureV2 || MarketType.isTWFutures(marketType)) {
                pageOrderType = PageOrderType.Futures;
            } else if (this instanceof FoTradeOptionV2 || MarketType.isTWOption(marketType)) {
                pageOrderType = PageOrderType.Options;
            } else if (this instanceof GoTradeV2) {
                pageOrderType = PageOrderType.SubBrokerage;
            } else if (MarketType.isUSA(marketType)) {
                pageOrderType = PageOrderType.SubBrokerage;
            } else if (MarketType.isHongKang(marketType)) {
                pageOrderType = PageOrderType.SubBrokerage;
            } else if (MarketType.isChina(marketType)) {
                pageOrderType = PageOrderType.SubBrokerage;
            } else if (this instanceof EoTradeFutureV2 || MarketType.isOSF(marketType)) {
                pageOrderType = PageOrderType.OverSeasFutures;
            }
        }
        return pageOrderType;
    }

    public String getMarketType() {
        return this.stockItem != null ? this.stockItem.marketType : "";
    }

    public String getNextTickPrice(String price, int offset) {
        return getNextTickPrice(price, offset, this.stockItem.marketType + this.stockItem.type);
    }

    public String getPriceValidateErrorString(String price) {
        if (TextUtils.isEmpty(price)) {
            return null;
        }
        PageOrderType pageOrderType = this.getCurrentPageOrderType();
        String pattern;
        String message;
        switch (pageOrderType) {
            case Stock:
                pattern = RegularEx.STOCK_ORDER_PRICE_RESTRICT;
                message = com.drateto.securities.object.Message.getInstance().getMessage("STOCK_P_FORMAT_ERROR");
                break;
            case Futures:
            case Options:
            case FuturesOptions:
                pattern = RegularEx.FUTURES_OPTION_ORDER_PRICE_RESTRICT;
                message = com.drateto.securities.object.Message.getInstance().getMessage("FO_P_FORMAT_ERROR");
                break;
            case SubBrokerage:
                pattern = RegularEx.GO_ORDER_PRICE_RESTRICT;
                message = com.drateto.securities.object.Message.getInstance().getMessage("US_P_FORMAT_ERROR");
                break;
            case OverSeasFutures:
                if (TradeUtility.isShowFractionNumber(this.stockItem.cBuy)) {
                    pattern = RegularEx.OSF_ORDER_PRICE_RESTRICT2;
                    message = com.drateto.securities.object.Message.getInstance().getMessage("OSF_P_FORMAT_ERROR2");
                } else {
                    pattern = RegularEx.OSF_ORDER_PRICE_RESTRICT1;
                    message = com.drateto.securities.object.Message.getInstance().getMessage("OSF_P_FORMAT_ERROR1");
                }
                break;
            default:
                pattern = null;
                message = null;
                break;
        }
        if (!TextUtils.isEmpty(pattern) && !price.matches(pattern)) {
            return message;
        }
        return null;
    }

    protected void addKeyboardListener() {
        if (this.keyboardListenerAdded) {
            return;
        }
        this.orderView.getViewTreeObserver().addOnGlobalLayoutListener(this.keyboardLayoutListener);
        this.keyboardListenerAdded = true;
    }

    public void hideSoftKeyboard() {
        if (this.activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    this.activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public boolean isCancelOrder() {
        return this.isCancelOrder;
    }

    protected SpannableStringBuilder highlightOrderText(String text) {
        int orderStart = text.indexOf("委託：") + 3;
        int volumeEnd = text.indexOf("數量：") + 3 + this.tradeInfo.getText_Vol().length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan orderSpan = new ForegroundColorSpan(Color.parseColor("#0C8BCF"));
        ForegroundColorSpan volumeSpan = new ForegroundColorSpan(Color.parseColor("#0C8BCF"));
        builder.setSpan(orderSpan, orderStart, orderStart + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(volumeSpan, volumeEnd, volumeEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    protected void checkOrderPasswordAndSend() {
        if (this.orderBox.getOrderPasswordStatus().equals("1")) {
            this.SendOrder();
        } else if (this.orderBox.getOrderPasswordStatus().equals("2")) {
            this.showOrderPasswordDialog();
        } else if (this.orderBox.getOrderPasswordStatus().equals("3")) {
            if (OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
                this.showOrderPasswordDialog();
            } else {
                this.SendOrder();
            }
        }
    }

    protected void resetDefaultTick() {
        this.priceDetailAdapter.setDefaultTick();
        this.priceDetailAdapter.notifyDataSetChanged();
    }

    @SuppressLint("RtlHardcoded")
    protected void addFloatingIcon() {
        this.bestFiveIcon = new ImageView(this.activity);
        this.bestFiveIcon.setImageResource(R.drawable.best_big);
        this.bestFivePopMenu.setImageBest5(this.bestFiveIcon);
        this.bestFiveIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTrade.this.bestFivePopMenu.showAsDropDown(v);
            }
        });

        this.windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
        this.windowManager.addView(this.bestFiveIcon, this.windowParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.accInfo.isActiveBackNew) {
            if (this.activity instanceof ITradeDrateto) {
                ActiveBackNew activeback = ((ITradeDrateto) this.activity).getActiveBack(this.activity);
                if (activeback.isShowing()) {

                    int pxY = 0; //target location Y
                    int pxX = -1; //target location X

                    LinearLayout comfirmLayout = ((LinearLayout) this.orderView.findViewById(R.id.layout_comfirm));
                    if (comfirmLayout != null) {
                        if (comfirmLayout.getVisibility() != View.GONE) {
                            pxY = this.getResources().getDimensionPixelSize(R.dimen.actionbar_height) + 10;
                        }

                    }

                    activeback.movePopupWindow(pxX, pxY, -1, -1);
                }
            }
        }
    }

    public void onBack() {
        this.hideSoftKeyboard();
        this.onDestroy(); // 一般頁面畫面離開後時會跑onDestroy()，但多by-step因和一般頁面分離，所以需手動執行onDestroy()，否則會產生畫面對應異常問題。
        if (this.newOrderFrameCallback != null) {
            this.newOrderFrameCallback.doBack();
        } else if (this.getFragmentManager().getBackStackEntryCount() == 0) {
            ((IFunction) this.activity).intoMenu(this.activity);
        } else {
            this.getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this.getActivity();
        TradeUtility.getSharedPreferences(this.activity);
        this.configProperties = CommonUtility
                .getConfigProperties(this.activity);

        this.messageProperties = CommonUtility
                .getMessageProperties(this.activity);

        this.tradeConfigProperties = CommonUtility
                .getTradeConfigProperties(this.activity);
        CommonUtility.getTradeIconProperties(this.activity);
        this.tpParameters = TPParameters.getInstance();
        this.userGroup = UserGroup.getInstance();
        this.tradeUtility = TradeUtility.getInstance();

        this.tpLibAdapter = TPLibAdapter.getInstance(this.activity);
        this.accInfo = ACCInfo.getInstance();
        this.tpProdId = this.accInfo.getTPProdID();
        this.loadAccountType();
        try {
            this.functionHost = (IFunction) this.activity;
            this.functionHost.setBottomMenuEnable(false);
        } catch (ClassCastException e) {
            this.functionHost = null;
        }
        if (savedInstanceState != null) {
            this.tpLibAdapter.setActivity(this.activity);
            StrategyInfo.getInstance().restoreData(savedInstanceState.getBundle("StrategyInfo"));
            this.accountIndex = savedInstanceState.getInt("ACCOUNT_INDEX", 0);
        }
        if (this.accInfo.getORDER_SETUP_FLAG()) {
            this.orderSetupEnabled = true;
            this.orderBox = new OrderBoxV2(this.activity, this.tpProdId);
        }
        this.stockItem = null;
        this.registerNetworkListener();

        this.tickData = new TickData();
        this.tickRowLimit = 2;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.isCancelOrder = false;
        this.functionHost.setBottomMenuEnable(false);
        this.actionBar = this.initActionBar();
        this.actionBar.setDisplayShowCustomEnabled(true);    //使用自訂的actionBar
        this.actionBar.setDisplayShowHomeEnabled(false); //隱藏Home & Up   預設為true
        this.actionBar.setBackgroundDrawable(null);
        this.actionBarView = this.inflateActionBarView(inflater, container);
        if (!this.doNotSettingActionbar) {
            this.actionBar.setCustomView(this.actionBarView); //actionbar設成自訂view
        }
        this.orderView = this.createOrderView(inflater, container);
        this.viewDestroyed = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.bestFiveView != null) {
            this.bestFiveView.setIsOrderPage(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.viewDestroyed = true;
        if (!TextUtils.isEmpty(this.registrationId)) {
            PublishTelegram.getInstance().deregister(this.registrationId);
            this.registrationId = null;
        }
        if (NetworkManager.getInstance().hasObserver(this.telegramObserver)) {
            NetworkManager.getInstance().removeObserver(this.telegramObserver);
        }

        removeNetworkStatusListener();
    }

    @Override
    public void onDetach() {
        this.detached = true;
        super.onDetach();
        this.messageProperties = null;
        this.configProperties = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = this.getFragmentManager();
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() >= 2) {
                String tag = fragmentManager
                        .getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2)
                        .getName();
                AccountsDetail.popbackstackTag = !TextUtils.isEmpty(tag) && tag.equals("ACCOUNTS_DETAIL");
            }
            this.onDestroy();
            this.removeFloatingViews();
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("StrategyInfo", StrategyInfo.getInstance().createBundle());
        outState.putInt("ACCOUNT_INDEX", this.accountIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.viewDestroyed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected View inflateActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.actionbar_trade_accounts, container, false);
    }

    public boolean priceValidateAndToastMessage(String price) {
        if (TextUtils.isEmpty(price)) {
            return true;
        }
        if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤") || price.contains("市價")) {
            return true;
        }
        boolean valid = price.matches("^[-]?\\d+(\\.\\d+)?$");
        if (!valid) {
            Toast.makeText(this.activity, "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            this.priceInput.setText("");
        } else {
            String errorString = this.getPriceValidateErrorString(price);
            valid = TextUtils.isEmpty(errorString);
            if (!valid) {
                DialogUtility.showSimpleAlertDialog(this.activity, errorString).show();
            }
        }
        return valid;
    }

    protected String getBuyPrice(STKItem item) {
        String buyPrice = item.buy;
        if (item.buyPrice5 != null && item.buyPrice5.length > 0) {
            buyPrice = item.buyPrice5[0];
        }
        return buyPrice;
    }

    protected String getSellPrice(STKItem item) {
        String sellPrice = item.sell;
        if (item.sellPrice5 != null && item.sellPrice5.length > 0) {
            sellPrice = item.sellPrice5[0];
        }
        return sellPrice;
    }

    public boolean removeNetworkStatusListener() {
        boolean result = false;
        if (this.networkListener != null) {
            NetworkManager.getInstance().removeNetworkListener(this.toString());
            this.networkListener = null;
            result = true;
        }
        return result;
    }

    public void resetBestFiveView() {
        if (this.bestFiveView != null) {
            STKItem stockItem = new STKItem();
            this.bestFiveView.setItemData(stockItem);
            this.bestFiveView.invalidate();
        }
    }

    public void setBest5View() {
        this.bestFivePopMenu = new PopMenuFive(this.activity);
        this.initFloatingWindow();

    }

    public void setFM(NewOrderFrame.BackFuncCallBack back) {
        this.newOrderFrameCallback = back;
    }

    protected void setTabPreference(String valueOfThi) {
        final SharePreferenceManager sp = new SharePreferenceManager(this.activity);
        sp.loadPreference("thi", 0);
        sp.putString("thi", valueOfThi);
    }

    public void settingUpData(STKItem item, int mode) {
        int widthPixels = this.activity.getResources().getDisplayMetrics().widthPixels;
        if (this.bestQuote != null) {
            this.bestQuote.settingUpData(item, widthPixels, mode);
        }
    }

    public void setupBestFiveView() {
        if (this.bestFiveView != null) {
            this.bestFiveView.setVisibility(View.VISIBLE);
            this.bestFiveView.setIsOrderPage(true);
            this.bestFiveView.setItemData(this.stockItem);
            this.bestFiveView.setVirtual(false);
            this.bestFiveView.setTextSize(UICalculator.getRatioWidth(this.activity, 20));
            this.bestFiveView.setTopTextSize(UICalculator.getRatioWidth(this.activity, 18));
            this.bestFiveView.setTopHeight(UICalculator.getRatioWidth(this.activity, 20));
            this.bestFiveView.invalidate();
        }
    }

    public void showDownloadCADialog() {
        this.caDialog = DialogUtility.showOneButtonAlertDialog(this.activity, -999, ACCInfo.getMessage("MSG_NOTIFICATION"),
                ACCInfo.getMessage("CA_NOT_EXIT"), ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (BaseTrade.this.accInfo.isAutoGetCA()) {
                            DialogUtility.showOneButtonAlertDialog(BaseTrade.this.activity, -999, "下載行動憑證訊息",
                                    ACCInfo.getMessage("CA_DL_FORWARD_W"), ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            BaseTrade.this.tpLibAdapter.TLHelper.getCA(BaseTrade.this.userInfo.getID(),
                                                    BaseTrade.this.userInfo.getPWD(), BaseTrade.this.tpProdId);
                                        }
                                    }, true).show();
                        }
                    }
                }, true);
        this.caDialog.show();
    }

    public void showProgressDialog(String text) {
        Message message = new Message();
        message.obj = text;
        message.what = SHOW_PROGRESS;
        this.progress_handler.sendMessage(message);
    }

    public void stopProgressDialog() {
        this.progress_handler.sendEmptyMessage(STOP_PROGRESS);
    }

    protected ActionBar initActionBar() {
        if (this.actionBar == null) {
            try {
                this.actionBar = ((AppCompatActivity) this.activity).getSupportActionBar();
                this.setActionBarDefault(this.actionBar);
            } catch (Exception e) {
                this.actionBar = null;
            }
        }
        return this.actionBar;
    }

    protected String buildRawData(int orderKind, Hashtable<String, String> table) {
        Hashtable<String, String> rawTable = TPUtil.setupRAWDATA(this.activity, table, this.tradeInfo, this.userInfo,
                this.tpProdId, this.tpProdId, CommonInfo.getSN(), CommonInfo.getUserAgent(), PhoneInfo.imei,
                CommonUtility.getMargin());
        String rawData = "";
        try {
            if (orderKind == 0) {
                rawData = TPParameters.getInstance().getRAWSO_String(rawTable);
            } else if (orderKind == 1) {
                rawData = TPParameters.getInstance().getRAWFO_String(rawTable);
            } else if (orderKind == 2) {
                rawData = TPParameters.getInstance().getRAWGO_String(rawTable);
            } else if (orderKind == 3) {
                rawData = TPParameters.getInstance().getRAWEO_String(rawTable);
            }
        } catch (Exception e) {
            this.showAlert(e.getMessage());
            e.printStackTrace();
        }
        Logger.debug("rawData =" + rawData);
        return rawData;
    }

    protected void updateTickData(ArrayList<String[]> tickbase) {
        if (tickbase != null) {
            if (tickbase.size() > this.tickRowLimit) {
                this.tickData.tick.clear();
                for (int i = 0; i < this.tickRowLimit; i++) {
                    this.tickData.tick.add(tickbase.get(i));
                }
            } else {
                this.addticktoData(tickbase);
            }
        }
        if (this.priceDetailAdapter != null) {
            this.priceDetailAdapter.setStkitem(this.stockItem);
            this.priceDetailAdapter.notifyDataSetChanged();
        }
    }

    protected boolean hasPriceLimit(STKItem item) {
        if (item == null || TextUtils.isEmpty(item.marketType)) {
            return false;
        }
        if (item.marketType.equals("01") || item.marketType.equals("02")) {
            return !item.upPrice.equals("0") || !item.downPrice.equals("0");
        } else if (item.marketType.equals("06")) {
            return false;
        }
        return item.marketType.equals("03") || item.marketType.equals("04");
    }

    protected void createFloatingWindow(int y) {
        this.windowManager = (WindowManager) this.activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.windowParams = new WindowManager.LayoutParams();
        this.windowParams.type = 2002; // TYPE_PHONE
        this.windowParams.format = 1;
        this.windowParams.flags = 40; // FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL
        this.windowParams.x = 0;
        this.windowParams.y = y;
        int iconSize = UICalculator.getDimensionPixelSize(this.activity, 40);
        this.windowParams.width = iconSize;
        this.windowParams.height = iconSize;
        this.addFloatingIcon();
    }

    protected UserInfo loadAccountInfo(boolean shouldExecute, int accountType) {
        if (!shouldExecute) return null;
        this.accountCodes = this.userGroup.getUserAccount(this.activity, accountType);
        if (this.accountCodes == null) {
            return null;
        }
        this.accountNames = this.userGroup.getUserAccountName(this.activity, accountType);
        this.userDetailList = this.userGroup.getTotalUnhideenAccountList(this.activity, accountType);
        UserDetailInfo item = this.userGroup.getLastMapAccount(accountType);
        if (item != null) {
            boolean found = false;
            int i = 0;
            for (UserDetailInfo ui : this.userDetailList) {
                if (ui.isEqual(item)) {
                    this.accountIndex = i;
                    found = true;
                    break;
                }
                i++;
            }
            if (!found) {
                try {
                    this.accountIndex = this.userGroup.getSelectedAccountIndex(this.activity, accountType);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.accountIndex = 0;
                }
                item = this.userDetailList.get(this.accountIndex);
            }
        } else {
            this.accountIndex = 0;
            item = this.userDetailList.get(0);
            this.userGroup.mapCurrentAccount(accountType, item);
        }
        if (this.tpProdId.equals("PSC")) {
            this.userGroup.mapUser(accountType, item.getBID(), item.getAC());
        } else {
            this.userGroup.mapUser(accountType, item.getID());
        }

        return this.userGroup.getMapUserInfo();
    }

    private String getNextTick(TickInfo tick, String price, int offset, String marketTypeAndStkType) {
        return getNextTick(tick, price, offset, marketTypeAndStkType, false);
    }

    public String getNextTickPrice(String price, int offset, String marketTypeAndStkType) {
        return getNextTickPrice(price, offset, marketTypeAndStkType, false);
    }

    private String getNextTick(TickInfo tick, String price, int offset, String marketTypeAndStkType, boolean keepZero) {
        boolean isBoundary = offset == 1 ? tick.isMaxBoundaryValue(price) : tick.isMinBoundaryValue(price);
        BigDecimal current = new BigDecimal(price);
        BigDecimal tickSize = new BigDecimal(tick.tick);
        if (isBoundary) {
            if (isLimiteBoundaryPrice(tick, price, offset, marketTypeAndStkType)) {
                return price;
            }
            String boundaryPrice = (offset == 1 ? current.add(tickSize) : current.subtract(tickSize))
                    .stripTrailingZeros().toPlainString();
            tick = TickInfoUtil.getInstance().getCurrentTick(this.stockItem.marketType, marketTypeAndStkType, boundaryPrice);
            if (tick != null) {
                tickSize = new BigDecimal(tick.tick);
            }
        }
        if (tick == null) {
            return price;
        }
        String result = (offset == 1 ? current.add(tickSize) : current.subtract(tickSize)).stripTrailingZeros().toPlainString();
        return (offset != 2 || keepZero) && result.matches("^[0]+(\\.[0]+)?$") ? "0" : result;
    }

    public String getNextTickPrice(String price, int offset, String marketTypeAndStkType, boolean keepZero) {
        if (this.stockItem == null || TextUtils.isEmpty(price)) {
            return price;
        }
        TickInfo tickInfo;
        if (price.matches("^[0]+(\\.[0]+)?$")) {
            tickInfo = TickInfoUtil.getInstance().getMinTickInfo(this.stockItem.marketType, marketTypeAndStkType);
        } else {
            if (isExceedMaxTick(price, marketTypeAndStkType)) {
                return price;
            }
            tickInfo = TickInfoUtil.getInstance().getCurrentTick(this.stockItem.marketType, marketTypeAndStkType, price);
        }
        if (tickInfo == null) {
            if (this.boundaryMode == 1) {
                tickInfo = TickInfoUtil.getInstance().getMaxTickInfo(this.stockItem.marketType, marketTypeAndStkType);
            } else if (this.boundaryMode == 2) {
                tickInfo = TickInfoUtil.getInstance().getMinTickInfo(this.stockItem.marketType, marketTypeAndStkType);
            } else {
                tickInfo = TickInfoUtil.getInstance().getMaxTickInfo(this.stockItem.marketType, marketTypeAndStkType);
            }
        }
        BigDecimal current = new BigDecimal(price);
        BigDecimal tickSize = new BigDecimal(tickInfo.tick);
        BigDecimal remainder = current.remainder(tickSize);
        String nextTick;
        if (remainder.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$")) {
            nextTick = getNextTick(tickInfo, price, offset, marketTypeAndStkType, keepZero);
        } else {
            // 價格不在檔位上，先對齊檔位
            String alignedPrice = current.subtract(remainder).stripTrailingZeros().toPlainString();
            nextTick = offset == 1 ? getNextTick(tickInfo, alignedPrice, offset, marketTypeAndStkType, keepZero) : alignedPrice;
        }
        return nextTick;
    }

    protected abstract View createOrderView(LayoutInflater inflater, ViewGroup container);

    public void CheckStockData(String stockCode) {
    }

    protected void updateTickRows(ArrayList<String[]> ticks) {
    }

    public void RunSignData() {
    }

    protected void handleStockFields(String[] fields) {
    }

    public void SendOrder() {
    }

    /** 收到一筆成交明細（tick）列時呼叫 */
    protected void onTickRow(String[] row) {
    }

    /** 委託送出後呼叫 */
    protected void onAfterSend() {
    }

    /** 切換帳號後呼叫 */
    protected void onAccountChanged() {
    }

    public void SetupPrePrice() {
    }

    protected void ShowDayTradeMsg(Boolean show) {
    }

    public void buttonEventPriceAdd() {
    }

    public void buttonEventPriceAdd2() {
    }

    public void buttonEventPriceDec() {
    }

    public void buttonEventPriceDec2() {
    }

    public void buttonEventVolAdd() {
    }

    public void buttonEventVolDec() {
    }

    public boolean customizationRawDataAndSignCA() {
        return false;
    }

    protected void displayOrHideSellDayTradeCheckBox() {
    }

    public void doConfirm() {
    }

    public abstract int getAccountType();

    public abstract PageOrderType getPageOrderType();

    protected void onBackgroundTap() {
    }

    protected void initExtraViews() {
    }

    protected void updateExtraViews() {
    }

    public void pushStockData(STKItem item) {
    }

    @Override
    public void refreshAll(String data) {
    }

    protected void setEstimate() {
    }

    protected boolean isOrderBoxEnabled() {
        return true;
    }

    protected void onNetworkStatusChanged2(NetworkStatus status) {
    }

    public enum PageOrderType {
        Stock,
        FuturesOptions,
        Futures,
        Options,
        SubBrokerage,
        OverSeasFutures,
        Fund,
    }

    protected class Item {
        String limitType, upPrice, downPrice;
    }

    protected class PriceDecOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.cancel();
                    }
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.purge();
                    }
                    BaseTrade.this.timer = null;
                    BaseTrade.this.timer = new Timer(true);
                    BaseTrade.this.timer.schedule(new MyTask(2), 500, 250);
                    BaseTrade.this.lastClickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.cancel();
                    }
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.purge();
                    }
                    BaseTrade.this.timer = null;
                    if (System.currentTimeMillis() - BaseTrade.this.lastClickTime < 250) {
                        BaseTrade.this.buttonEventPriceDec();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    BaseTrade.this.timer.cancel();
                    BaseTrade.this.timer.purge();
                    BaseTrade.this.timer = null;
                    break;
            }

            return false;
        }
    }

    protected class PriceAddOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.cancel();
                    }
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.purge();
                    }
                    BaseTrade.this.timer = null;
                    BaseTrade.this.timer = new Timer(true);
                    BaseTrade.this.timer.schedule(new MyTask(1), 500, 250);
                    BaseTrade.this.lastClickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.cancel();
                    }
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.purge();
                    }
                    BaseTrade.this.timer = null;
                    if (System.currentTimeMillis() - BaseTrade.this.lastClickTime < 250) {
                        BaseTrade.this.buttonEventPriceAdd();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    BaseTrade.this.timer.cancel();
                    BaseTrade.this.timer.purge();
                    BaseTrade.this.timer = null;
                    break;
            }

            return false;
        }
    }

    class ButtonListener implements OnClickListener, OnTouchListener {

        @Override
        public void onClick(final View v) {
            if (v.getTag().toString().equals("add")) {
                BaseTrade.this.buttonEventPriceAdd();
            } else if (v.getTag().toString().equals("dec")) {
                BaseTrade.this.buttonEventPriceDec();
            } else if (v.getTag().toString().equals("VolAdd")) {
                BaseTrade.this.buttonEventVolAdd();
            } else if (v.getTag().toString().equals("VolDec")) {
                BaseTrade.this.buttonEventVolDec();
            } else if (v.getTag().toString().equals("add2")) {
                BaseTrade.this.buttonEventPriceAdd2();
            } else if (v.getTag().toString().equals("dec2")) {
                BaseTrade.this.buttonEventPriceDec2();
            }else if(v.getTag().toString().equals("background")){
                BaseTrade.this.onBackgroundTap();
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.cancel();
                    }
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.purge();
                    }
                    BaseTrade.this.timer = null;
                    BaseTrade.this.timer = new Timer(true);
                    String tag = view.getTag().toString();
                    switch (tag) {
                        case "add":
                            BaseTrade.this.timer.schedule(new MyTask(1), 500, 250);
                            break;
                        case "dec":
                            BaseTrade.this.timer.schedule(new MyTask(2), 500, 250);
                            break;
                        case "VolAdd":
                            BaseTrade.this.timer.schedule(new MyTask(3), 500, 250);
                            break;
                        case "VolDec":
                            BaseTrade.this.timer.schedule(new MyTask(4), 500, 250);
                            break;
                        case "add2":
                            BaseTrade.this.timer.schedule(new MyTask(5), 500, 250);
                            break;
                        case "dec2":
                            BaseTrade.this.timer.schedule(new MyTask(6), 500, 250);
                            break;
                    }
                    BaseTrade.this.lastClickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.cancel();
                    }
                    if (BaseTrade.this.timer != null) {
                        BaseTrade.this.timer.purge();
                    }
                    BaseTrade.this.timer = null;
                    if (System.currentTimeMillis() - BaseTrade.this.lastClickTime < 250) {
                        this.onClick(view);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    BaseTrade.this.timer.cancel();
                    BaseTrade.this.timer.purge();
                    BaseTrade.this.timer = null;
                    break;
            }
            return true;
        }

    }

    class MyTask extends TimerTask {
        int taskid = 0;

        public MyTask(int taskid) {
            super();
            this.taskid = taskid;
        }

        @Override
        public void run() {
            android.os.Message m = new android.os.Message();
            m.what = this.taskid;
            BaseTrade.this.mHandler.sendMessage(m);
        }
    }


}
