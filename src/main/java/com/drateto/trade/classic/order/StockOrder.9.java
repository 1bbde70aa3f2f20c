package com.drateto.trade.classic.order;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;
import java.util.Hashtable;

public class StockOrder extends BaseFragment implements ICallback, IObserver{

    private String[] DLG;
    private TPLibAdapter TPLib;
    private TPParameters param;
    private ACCInfo accInfo;
    private UserGroup group;
    private STKItem stk;
    private Toast toast;
    private LayoutInflater localInflater;
    private String[] data;
    private View orderView=null;
    private Hashtable<String, String> loanData,
            loanData_fstSell;
    private Double loan_percent,margin_percent;
    private TextView TV_LoanTime;
    private TradeInfo ti;
    private boolean isEmergingStock;
    private Hashtable<String, String> TradeWarningTable;//交易警示股票
    private boolean isOrdering = false;
    private boolean isComfirm = false;
    private boolean isAlert = false;
    private boolean isQuery = false;
    private boolean isORDER = false;
    private String OMSG = "";
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;
    private int accindex = 0;
    private String oldmaraket = "";
    private boolean tradeWarningFlag = false;
    private boolean isShowMargin = false;
    private boolean stop_finance = false;
    private boolean stop_bearish = false;
    private boolean isW3007QuerySending = false;

    private void showLoanInfo(final Hashtable<String, String> newLoanData,
                              final boolean isLoanTextClick,
                              String simple) {
        // An empty simple argument falls back to the SIMPLE field of the new loan data; if that is
        // also missing, simple stays null and the GCSC branch throws.
        if(TextUtils.isEmpty(simple)){
            simple = newLoanData.get("SIMPLE");
        }
        // For GCSC the loan time row is shown and SIMPLE is split at the first "(": "ABC(10)" puts
        // "ABC" in the loan text and "(10)" in TV_LoanTime.
        if(accInfo.getTPProdID().equals("GCSC")){
            //調整欄位順序
            ((LinearLayout)TV_LoanTime.getParent()).setVisibility(View.VISIBLE);
            if (simple.indexOf("(") > -1) {
                setLoanInfoText(simple.substring(0, simple.indexOf("(")));
                TV_LoanTime.setText(simple.substring(simple.indexOf("("),simple.length()));
            } else {
                setLoanInfoText(simple);
            }
        }else{
            setLoanInfoText(simple);
        }
        setupLoanInfoTextOnClickListener(newLoanData, isLoanTextClick);
    }

    /**
     * Dialogs and toasts are posted to the UI thread because network callbacks may arrive on
     * another thread.
     */
    private void showSimpleAlertDialog(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }

    private void showToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One Toast is reused so quick repeated messages replace the text instead of
                // stacking.
                if(toast == null){
                    toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                }else{
                    toast.setText(message);
                }
                toast.show();
            }
        });
    }

    /**
     * True only when the finance item SHOW_STOCK_MSG exists and its first value is "Y".
     */
    private boolean show_stock_msg(){
        return true == TPLib.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG") && ((String[]) TPLib.TLHelper.getFinanceItem("SHOW_STOCK_MSG"))[0].equals("Y");
    }

    /**
     * Maps the price codes #9, #1 and #3/#5 to the up limit, down limit and previous close of the
     * current stock; other strings, empty input, or no stock return unchanged.
     */
    private String transcodingOfPrice(String str){
        if(stk == null){
            return str;
        }
        if(str.equals("")){
            return str;
        }
        if(str.equals("#9")||str.equals("#1")||str.equals("#3")||str.equals("#5")){
            if(str.equals("#9")){
                str=stk.upPrice;
            }else if(str.equals("#1")){
                str=stk.downPrice;
            }else if(str.equals("#3")||str.equals("#5")){
                str=stk.yClose;
            }
        }else{
            return str;
        }
        return str;
    }

    @Override
    public void callback(TelegramData telegramData) {
        stopProgressDialog();
        TPParse parser = new TPParse();
        TPTelegramData tpTelegramData = parser.parseTelegram(activity,telegramData);
        if(telegramData.gatewayCode == 0){
            STKItemArray stks;
			if(telegramData.peterCode == 0){
				if(tpTelegramData.parse_funcID.equals("W3007")){
                    if (!TextUtils.isEmpty(tpTelegramData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)) {
                        if (!tpTelegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
                            accInfo.ServerCHKCODE = "";//初始化ServerCHKCODE
                            isOrdering = false;
                            handler.sendEmptyMessage(18);
                            isW3007QuerySending = false;
                            if ((tpTelegramData.funcID == null || !tpTelegramData.funcID.equals("W3007")) && !accInfo.getTPProdID().equals("FTSI")) {
                                activity.onBackPressed();
                            }
                            return;
                        }
                    }
                    isW3007QuerySending = false;
                    // With type 3007 set to 3 and the sell day-trade box checked, the reply fills
                    // loanData_fstSell instead of loanData and goes to message 9, so the estimate
                    // fields below are left as they were.
                    if( param.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
                        loanData_fstSell = (Hashtable<String, String>) tpTelegramData.tp;
                        handler.sendEmptyMessage(9);
                    }else{
                        loanData = (Hashtable<String, String>) tpTelegramData.tp;
                        if(accInfo.isEstimateCost) {
                            if (loanData.get("FINANCE") != null && !loanData.get("FINANCE").equals("")) {
                                // Double.parseDouble throws on a non-numeric value, so a malformed
                                // FINANCE or BEARISH aborts the whole callback.
                                loan_percent = Double.parseDouble(loanData.get("FINANCE"));
                            } else {
                                stop_finance = true;
                            }
                            if (loanData.get("BEARISH") != null && !loanData.get("BEARISH").equals("")) {
                                margin_percent = Double.parseDouble(loanData.get("BEARISH"));
                            } else {
                                stop_bearish = true;
                            }
                            // STOP_FINANCE and STOP_BEARISH override the flags set from empty
                            // FINANCE or BEARISH just above; an empty FINANCE with no STOP_FINANCE
                            // key ends with stop_finance false.
                            if (loanData.get("STOP_FINANCE") != null) {
                                stop_finance = loanData.get("STOP_FINANCE").contains("Y");
                            } else {
                                stop_finance = false;
                            }

                            if (loanData.get("STOP_BEARISH") != null) {
                                stop_bearish = loanData.get("STOP_BEARISH").contains("Y");
                            } else {
                                stop_bearish = false;
                            }

                            // A SIMPLE text containing 查無資券 forces both stops on, whatever the
                            // earlier fields said.
                            if (loanData.get("SIMPLE") != null && loanData.get("SIMPLE").contains("查無資券")) {
                                stop_finance = true;
                                stop_bearish = true;
                            }
                        }
                        if (isQuery) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
				}else if(tpTelegramData.parse_funcID.equals("W4001")){
				    //交易警示股票
                    if (!TextUtils.isEmpty(tpTelegramData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)) {
                        if (!tpTelegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
                            accInfo.ServerCHKCODE = "";//初始化ServerCHKCODE
                            handler.sendEmptyMessage(18);
                            isOrdering = false;
                            if ((tpTelegramData.funcID == null || !tpTelegramData.funcID.equals("W3007")) && !accInfo.getTPProdID().equals("FTSI")) {
                                activity.onBackPressed();
                            }
                            return;
                        }
                    }
                    TradeWarningTable = (Hashtable<String, String>)tpTelegramData.tp;
					handler.sendEmptyMessage(11);
				}else if(tpTelegramData.parse_funcID.startsWith("W")){//下單回文
                    AccountsObject accountsObject = (AccountsObject) tpTelegramData.tp;
                    isOrdering = false;
                    isComfirm = false;
                    if(accountsObject.getMSG() != null){
                        // While isORDER is set the message goes to handler case 5 instead of a
                        // dialog, and the screen is not reset here.
                        if(isORDER){
                            OMSG = accountsObject.getMSG();
                            handler.sendEmptyMessage(5);
                        }else{
                            showSimpleAlertDialog(accountsObject.getMSG());
                            resetScreen();
                        }

                    }else if(accountsObject.getDLG() != null){
                        DLG = accountsObject.getDLG();
                        handler.sendMessage(handler.obtainMessage(3, accountsObject));
                    }else if(!TextUtils.isEmpty(accountsObject.getHTML())){
                        handler.sendMessage(handler.obtainMessage(13, accountsObject.getHTML()));
                        resetScreen();
                    }else{
                        showSimpleAlertDialog(ACCInfo.getMessage("O_DONE"));
                        resetScreen();
                    }
                }else{            //詢價回文
					stks = ParserTelegram.parseSTK(
							ParserTelegram.ParserType.QUERY,
							CommonUtility.copyByteArray(telegramData.content));
                    if (stks != null && stks.list.size() > 0) {
                        // With the order box on, the previous market type is kept before stk is
                        // replaced.
                        if(isOSS && stk!=null){
                            oldmaraket = stk.marketType;
                        }
						stk = stks.list.get(0);
                        if(stk.error==null) {
                            if(stk.alarmProductExplain!=null)
                                isAlert = true;

                            // tradeWarningFlag is recomputed on every quote, so a later stock
                            // outside LST4001 clears it.
                            if(TPParameters.getInstance().getLST4001() != null && TPParameters.getInstance().getLST4001().containsKey(stk.marketType)) {
                                tradeWarningFlag = true;
                            }else {
                                tradeWarningFlag = false;
                            }

                            // A missing market type or type, or type ZZ, makes the stock
                            // unorderable and closes the screen.
                            if (stk.marketType != null && stk.type != null && !stk.type.equals("ZZ")) {
                                isEmergingStock = isRTYPE();
                                isShowMargin = isShowMargin();

                                if (param.getTradeList().contains(stk.marketType)) {
                                    Message message = new Message();
                                    message.what = 15;
                                    message.obj = stk.code;
                                    handler.sendMessage(message);
                                    // Message 15 carrying the code is queued before 8 or 2, so it
                                    // is handled first on the same handler.
                                    if (CheckSwitch()) {
                                        handler.sendEmptyMessage(8);
                                    } else {
                                        handler.sendEmptyMessage(2);
                                    }
                                } else {
                                    showSimpleAlertDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                    activity.onBackPressed();
                                }
                                // This stop check runs even when the trade list check has already
                                // closed the screen, so the unavailable dialog may show twice.
                                if (accInfo.getORDER_STOP_MARKETTYPE() != null && AccountUtility.Check_Order_Stop(stk.marketType + stk.type)) {
                                    showSimpleAlertDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                    activity.onBackPressed();
                                }

                                if (!isEmergingStock) {
                                    handler.sendEmptyMessage(10);
                                }

                                // Emerging stocks get neither the margin message 12 nor the stock
                                // message 17.
                                if (isShowMargin && !isEmergingStock) {
                                    handler.sendEmptyMessage(12);
                                } else {
                                    if (!isEmergingStock && show_stock_msg()) {
                                        handler.sendEmptyMessage(17);
                                    }
                                }
                            } else {
                                showSimpleAlertDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                activity.onBackPressed();
                            }
                        }else{
                            showSimpleAlertDialog(stk.error);
                            stopProgressDialog();
                        }
					} else {
						showSimpleAlertDialog("查無此商品!");
						activity.onBackPressed();
					}
				}
			}else{		//失敗
				isOrdering = false;
				showSimpleAlertDialog(tpTelegramData.message);
                // For failures, W3007 replies and the FTSI product keep the screen open;
                // everything else backs out.
                if((tpTelegramData.funcID == null || !tpTelegramData.funcID.equals("W3007")) && !accInfo.getTPProdID().equals("FTSI")){
                    activity.onBackPressed();
                }
			}
		}else{//error
			isOrdering = false;
			showSimpleAlertDialog(tpTelegramData.message);
            if((tpTelegramData.funcID == null || !tpTelegramData.funcID.equals("W3007")) && !accInfo.getTPProdID().equals("FTSI")){
                activity.onBackPressed();
            }
		}
		// Queued on every path that reaches the end, success or failure, but not on the check-code
		// early returns.
		handler.sendEmptyMessageDelayed(6, 1000);
	}

	@Override
	public void callbackTimeout() {
        // Clears the sending flag so another W3007 query can go out after a timeout.
        isW3007QuerySending = false;
		stopProgressDialog();
		showSimpleAlertDialog("伺服器回應逾時,請重新確認您設定的股票。");
	}

	//密碼輸入框，按住眼睛圖示時顯示明碼
	public View createLayoutShowPW(){
		View view = localInflater.inflate(R.layout.et_show_mp_eye, null);
		ImageView v=(ImageView)view.findViewById(R.id.imv_show_mp);
		final EditText editText =(EditText)view.findViewById(R.id.et_show_mp);
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The cursor position is saved and restored because changing the input type moves
				// the selection.
				int x=editText.getSelectionStart();
				// The password shows only while the eye icon is held and is masked again on
				// release.
				if(arg1.getAction()==MotionEvent.ACTION_DOWN){
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}else if(arg1.getAction()==MotionEvent.ACTION_UP){
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
				editText.setSelection(x);
				return true;
			}
		});
		return view;
	}

    /**
     * Estimated order value truncated to int. #3 uses the last deal, falling back to the previous
     * close when deal is "0" or empty.
     */
    public String getCostPrice() {

        View view = orderView;

        double cost;

        if (ti.getPrice().equals("#1")) {
            cost = Double.parseDouble(stk.downPrice);
        } else if (ti.getPrice().equals("#3")) {
            if (!stk.deal.equals("0") && !stk.deal.equals("")) {
                cost = Double.parseDouble(stk.deal);
            } else {
                cost = Double.parseDouble(stk.yClose);
            }
        } else if (ti.getPrice().equals("#5")) {
            cost = Double.parseDouble(stk.yClose);
        } else if (ti.getPrice().equals("#9")) {
            cost = Double.parseDouble(stk.upPrice);
        } else {
            cost = Double.parseDouble(ti.getPrice());
        }

        int unit;
        // In shares, price times volume; in lots, price times volume times the lot unit, e.g. 50 ×
        // 2 lots × 1000 = 100000.
        if (((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
            unit = Integer.parseInt(ti.getVol());
        } else {
            cost = cost * Integer.parseInt(ti.getVol());
            unit = Integer.valueOf(stk.unit);
        }

        cost = cost * unit;

        return String.valueOf((int) (cost));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        accInfo = ACCInfo.getInstance();
        group = UserGroup.getInstance();
        param = TPParameters.getInstance();
        TPLib = TPLibAdapter.getInstance(activity);
        // Saved state takes precedence over the arguments bundle so a recreated fragment keeps its
        // stock.
        if (savedInstanceState != null) {
            data = savedInstanceState.getStringArray("SODATA");
        } else {
            //為了把外面的資訊帶進來
            data = configBundle.getStringArray("SODATA");
        }
        if (CommonInfo.showMultiMode.length > 1) {
            ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.DratetoClassicTradeTheme); // Additional Styles you wish to override
            localInflater = LayoutInflater.from(activity).cloneInContext(cw);
        } else {
            localInflater = LayoutInflater.from(activity);
        }

        // Removes any earlier registration of this fragment so it is not observed twice.
        if(NetworkManager.getInstance().hasObserver(this)){
            NetworkManager.getInstance().removeObserver(this);
        }

        accindex = group.getSelectedAccountIndex(activity, 0);

        isEmergingStock = false;

        if(group.getUserAccount(0) != null){

            if(param.isOpenTrade()){
                // The order box is used only when the account enables it and
                // FORCE_DISABLE_ORDERBOX is not "Y".
                if(accInfo.getORDER_SETUP_FLAG() && !configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")){
                    isOSS = true;
                    oss = new OrderBoxV2(activity, accInfo.getTPProdID());
                }
                // With no stock passed in, the input dialog opens only if neither the order box
                // nor hidden input is in use.
                if(data == null ){
                    if(!isOSS && !accInfo.getSTOCK_HIDE_INPUT()){
                        openInputDialog();
                    }
                }else{
                    getStockData(data[0]);
                }
            }else{
                showSimpleAlertDialog(ACCInfo.getMessage("O_UNAVAILBLE"));
            }

        }else{
            showSimpleAlertDialog(ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
            getFragmentManager().popBackStack();
        }
    }
}
