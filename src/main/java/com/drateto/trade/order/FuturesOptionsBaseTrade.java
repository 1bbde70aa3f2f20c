/*
 * Base class for futures and options order screens that holds the shared price-step logic, the
 * price-type menu and the trading-session display. Product lists live in CommonInfo.FOE_Bundle:
 * updateFoeFile downloads a file, saveFoeData stores it, loadFoeBundle parses common_FOE.txt into
 * one set per key, and isFullMarketProduct checks a code against those sets. Prices are moved one
 * tick at a time by adjustPriceToTick or getSteppedPrice. The limit, market and range-market menu
 * is chosen from signedPriceMode, sessionFlag and the NPRICEFLAG parameter, both in
 * getAvailablePriceTypes and in refreshPriceButtons. onCreate must run before the price-type
 * arrays are read. Subclasses fill in the empty hooks onPriceTypeSelected, setOrderCondition and
 * onGetPriceChangeFinish, which OnGetPriceClickListener calls in that order.
 */
package com.drateto.trade.order;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.loginflow.DBUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.widget.utility.DialogUtility;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 期權交易畫面
 */
public abstract class FuturesOptionsBaseTrade extends BaseTrade {
    /**
     * Read by showAlertFromInfo, which shows a dialog only when both "TITLE" and "MESSAGE" are
     * non-empty and renders MESSAGE as HTML.
     */
    protected Hashtable<String, String> alertInfo;
    /**
     * getPriceTypeIndex reads only the first entry, so the array must be non-null and non-empty
     * before that call.
     */
    protected String[] priceTypeList;
    /**
     * Together with the next two arrays, filled in onCreate from the localized ACCInfo names;
     * getAvailablePriceTypes returns one of the three.
     */
    protected String[] allPriceTypes;
    protected String[] limitOnlyPriceTypes;
    protected String[] limitAndMarketPriceTypes;
    /**
     * 0 is limit, 1 is market and 2 is range market, as getPriceTypeName and isLimitPrice read it;
     * onCreate and OnGetPriceClickListener set it.
     */
    protected int priceType;
    protected PageOrderType pageOrderType;
    /**
     * When non-null, refreshPriceButtons attaches this single listener to all three price buttons
     * instead of a per-button OnGetPriceClickListener.
     */
    private View.OnClickListener mOnGetPriceClickListener;
    /**
     * "Y" narrows the price menu to limit only, unless signedPriceMode takes precedence.
     */
    protected String sessionFlag = "N";
    protected boolean signedPriceMode = false; // 含正負號價格報價模式
    protected boolean priceValid = true;       // 委託價格 validate 結果
    /**
     * Bit set of the PRICEMENU_FLAG_* values, starting at limit only; refreshPriceButtons rewrites
     * it each time its UI block runs.
     */
    protected int priceMenuFlags = PRICEMENU_FLAG_LIMIT;
    protected int priceButtonEvent = 0;             // 最近按下的價格鍵：1 加價、2 減價
    protected boolean afterHours = false;           // 商品是否在盤後交易時段
    protected boolean quoteServerReady = false;    // 報價主機已連線
    protected boolean pushServerReady = false;     // 推播主機已連線
    protected String[] tradeSessionInfo;            // 交易時段資訊（以逗號分隔的各段）

    /**
     * 加入期貨商品至 FOE 資料並重新下載 FOE 檔案
     */
    public void updateFoeFile(int marketType, String futuresCode) {
        // Adds the code to the in-memory "FOE_F" set at once, so isFullMarketProduct sees it
        // before the download ends; CommonInfo.FOE_Bundle must already hold a "FOE_F" bundle, or
        // this dereferences null.
        CommonInfo.FOE_Bundle.getBundle("FOE_F").putString(futuresCode, futuresCode);
        // On success the callback parses the file, saves it, and reloads; loadFoeBundle then
        // replaces the whole bundle, so the entry added above survives only if the reloaded file
        // lists it.
        unsetValue = PublishTelegram.getInstance()
                .send("S", FunctionTelegram.getInstance().getFile("FOE", "00000000000000", "PCOMS", ".txt"),
                new ICallback() {
            @Override
            public void callback(TelegramData data) {
                if (data.isSuccess()) {
                    Bundle bundle = ParserTelegram.parseFile(data.content);
                    if (saveFoeData(bundle.getString("NAME"), bundle.getByte("STATUS"),
                            bundle.getByteArray("VERSION"), bundle.getByteArray("DATA"))) {
                        loadFoeBundle();
                    }
                }
            }

            // On timeout nothing is reloaded, and the in-memory entry added above stays in place.
            @Override
            public void callbackTimeout() {}
        });
    }

    /**
     * 判斷是否為全盤交易的商品
     * @param code 商品代碼
     * @param marketType BestFive 的期貨或選擇權模式
     * @return 是否為全盤交易的商品
     */
    protected boolean isFullMarketProduct(String code, int marketType) {
        // Any exception, such as a null CommonInfo.FOE_Bundle, is caught, shown to the user as an
        // alert, and reported as false.
        try {
            Bundle dataBundle = CommonInfo.FOE_Bundle;
            Bundle foeBundle = null;
            if (marketType == BestFive.MODE_FO_F) {
                foeBundle = dataBundle.getBundle("FOE_F");
            } else if (marketType == BestFive.MODE_FO_O) {
                foeBundle = dataBundle.getBundle("FOE_O");
            }

            // A missing or empty set for the market, or a marketType other than MODE_FO_F or
            // MODE_FO_O, gives false.
            if (foeBundle != null && !foeBundle.isEmpty()) {
                return foeBundle.containsKey(code);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtility.showSimpleAlertDialog(activity, "無法判斷是否為全盤交易商品，如為交易下單請退出程式重新登入").show();
            return false;
        }
    }

    @Override
    public void buttonEventPriceAdd() {
        // Only records which key was pressed; the price itself is not changed here.
        priceButtonEvent = 1;
    }

    @Override
    public void buttonEventPriceDec() {
        priceButtonEvent = 2;
    }

    /**
     * 移除以 opt* 開頭的月份
     */
    protected OptionData removeOptionMonths(OptionData o) {
        // The filtered months are written back into the same object, so the argument is changed as
        // well as returned; for example {"opt*1","M1","M2"} becomes {"M1","M2"}.
        String monthList[] = o.getMonthList();
        ArrayList<String> na = new ArrayList<String>();
        for (String s : monthList) {
            if (!s.startsWith("opt*")) {
                na.add(s);
            }
        }
        o.setMonthList(na.toArray(new String[0]));

        return o;
    }

    /**
     * Each instance keeps a fixed price type for one button; onClick stores it in the outer
     * priceType before calling the three hooks, so every hook already sees the new value.
     */
    protected class OnGetPriceClickListener implements View.OnClickListener {
        private int priceType;

        public OnGetPriceClickListener(int priceType) {
            this.priceType = priceType;
        }

        @Override
        public void onClick(View v) {
            FuturesOptionsBaseTrade.this.priceType = priceType;
            onPriceTypeSelected(priceType);
            setOrderCondition(priceType);
            FuturesOptionsBaseTrade.this.onGetPriceChangeFinish(priceType);
        }

    }

    /**
     * 設定委託條件
     */
    protected void setOrderCondition(int priceType) {

    }

    /**
     * 取得目前的價格模式
     * @return 價格模式的Index
     */
    protected int getPriceTypeIndex() {
        ACCInfo.getInstance();
        int index = 0;
        String limit = ACCInfo.getMessage("LIMIT_PRICE");
        String market = ACCInfo.getMessage("MARKET_PRICE");
        String rangeMarket = ACCInfo.getMessage("RANGE_MARKET");

        // Maps the first entry of priceTypeList to 0, 1 or 2 by matching it against the localized
        // limit, market and range-market names; an entry that matches none gives 0, so with
        // limitOnlyPriceTypes the result is 0.
        String _limit = priceTypeList[0];

        if (_limit.equals(limit)) {
            index = 0;
        } else if (_limit.equals(market)) {
            index = 1;
        } else if (_limit.equals(rangeMarket)) {
            index = 2;
        }

        return index;
    }


    /**
     * 依照最小升降單位取得加減一檔後的價格
     * @param productType 商品代碼
     * @param price 目前價格
     * @param mode 1=加一檔/2=減一檔
     * @param isTick 是否忽略漲跌停邊界
     * @return 符合最小升降單位的價格
     */
    protected String adjustPriceToTick(String productType, String price, int mode, boolean isTick) {

        // Works in BigDecimal, so tick arithmetic has no float rounding; the tick comes from
        // TickInfoUtil for stockItem.marketType, productType and the current price, and a mode
        // other than 1 or 2 returns price unchanged.
        String out = price;
        TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stockItem.marketType, productType, price);
        BigDecimal bigPrice = new BigDecimal(price);
        BigDecimal bigTick = new BigDecimal(tickInfo.tick);

        // 檢查價格是否為最小升降單位的整數倍
        BigDecimal bigCheckBoundary = bigPrice.remainder(bigTick);
        String checkBoundary = bigCheckBoundary.stripTrailingZeros().toString();
        // A zero remainder at any scale counts as on the grid; with tick 0.05, price 10.25 gives
        // remainder 0 and is on the grid, while 10.27 gives 0.02 and is off it.
        boolean isAtBoundary = checkBoundary.matches("^[0]+(\\.[0]+)?$");

        if (isTick) {
            // 不檢查漲跌停，往上加一檔
            if (mode == 1) {
                if (isAtBoundary) {
                    out = bigPrice.add(bigTick).toPlainString();
                } else {
                    // Off the grid, truncating to the grid line below and then adding a tick gives
                    // the next grid price above; 10.27 with tick 0.05 becomes 10.25 + 0.05 =
                    // 10.30.
                    out = bigPrice.subtract(bigCheckBoundary).add(bigTick).toPlainString();
                }
            } else if (mode == 2) {
                // 不檢查漲跌停，往下減一檔
                if (isAtBoundary) {
                    out = bigPrice.subtract(bigTick).toPlainString();
                } else {
                    // Off the grid, a downward step only truncates to the grid line below, so
                    // 10.27 becomes 10.25 with no further tick taken off.
                    out = bigPrice.subtract(bigCheckBoundary).toPlainString();
                }
            }
        } else {
            // 漲價
            if (mode == 1) {
                // 如果在漲停板上
                if (tickInfo.isMaxBoundaryValue(price)) {
                    // At the upper limit the input string is returned as it is, skipping the
                    // tick-band recheck below.
                    return out;
                }

                // 非漲停板上
                if (isAtBoundary) {
                    out = bigPrice.add(bigTick).toPlainString();
                } else {
                    out = bigPrice.subtract(bigCheckBoundary).add(bigTick).toPlainString();
                }
            }
            // 降價
            else if (mode == 2) {
                // 在跌停板上
                if (tickInfo.isMinBoundaryValue(price)) {
                    // At the lower limit the price is kept, as in the upward case at its
                    // boundary.
                    out = price;
                } else {
                    BigDecimal bigResult;
                    // 不是整數倍時先對齊到下一檔
                    if (!isAtBoundary) {
                        bigResult = bigPrice.subtract(bigCheckBoundary);
                    } else {
                        bigResult = bigPrice.subtract(bigTick);
                    }

                    // A result at or below zero is replaced by one tick so the price stays
                    // positive; price 0.05 with tick 0.05 would give 0 and becomes 0.05. The
                    // comparison goes through floatValue.
                    if (bigResult.floatValue() <= 0) {
                        out = bigTick.toPlainString();
                    } else {
                        out = bigResult.toPlainString();
                    }
                }

                // 跨越不同升降單位區間時，以新區間的單位重算
                TickInfo sTickInfo = TickInfoUtil.getInstance().getCurrentTick(stockItem.marketType, productType, out);
                // The tick is looked up again for the stepped price; if its band has a different
                // tick, the result is redone as the original price minus the new tick, so if 50
                // had tick 1 and 49 fell in a band with tick 0.5, the result would be 49.5.
                BigDecimal sBigTick = new BigDecimal(sTickInfo.tick);

                if (!tickInfo.tick.equals(sTickInfo.tick)) {
                    out = bigPrice.subtract(sBigTick).toPlainString();
                }
            }
        }

        return out;
    }

    /**
     * 取得目前價格模式的名稱
     */
    protected String getPriceTypeName() {
        // Names come from ACCInfo with built-in defaults; any priceType outside 0 to 2 shows "--".
        int type = priceType;
        if (type == 0) {
            return accInfo.getMessage("LIMIT_PRICE", "限價");
        }
        if (type == 1) {
            return accInfo.getMessage("MARKET_PRICE", "市價");
        }
        if (type == 2) {
            return accInfo.getMessage("RANGE_MARKET", "範圍市價");
        }
        return "--";
    }

    /**
     * 依目前設定取得可用的價格模式
     * @return 價格模式名稱列表
     */
    protected String[] getAvailablePriceTypes() {
        // Returns one of the shared arrays built in onCreate, not a copy, so a caller that changes
        // its entries changes them for later calls; before onCreate the result is null.
        TPParameters param = TPParameters.getInstance();

        String types[] = null;

        // The order matters: signed-price mode takes priority over session flag "Y", which takes
        // priority over NPRICEFLAG.
        if (signedPriceMode) {
            types = limitAndMarketPriceTypes;
        } else if (sessionFlag.equals("Y")) {
            types = limitOnlyPriceTypes;
        } else if (param.isNPRICEFLAG()) {
            types = allPriceTypes;
        } else {
            types = limitAndMarketPriceTypes;
        }

        return types;
    }

    /**
     * Only ever clears priceValid: a true argument leaves an earlier false in place, and nothing
     * here sets it back to true. The return value is true in every case.
     */
    protected boolean updatePriceValidFlag(boolean success) {
        if (!success) {
            priceValid = false;
        }
        return true;
    }

    /**
     * 取出STKItem物件裡特定"key"值所對應的內容
     * @param stkItem 股票商品物件
     * @param key 特殊下單需要的資料
     * @return 特殊下單需要的資料
     */
    public String getSTKItemSpecialTagValue(STKItem stkItem, String key) {
        // A null or empty key returns "" without reading stkItem; otherwise stkItem must be
        // non-null, and a stored value that is not a String throws ClassCastException on the cast.
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        Bundle bundle = stkItem.specialTag;
        if (bundle != null && !bundle.isEmpty()) {
            if (stkItem.specialTag.containsKey(key)) {
                return (String) stkItem.specialTag.get(key);
            }
        }
        return "";
    }

    /**
     * 正負號報價模式時去除價格前方的負號
     * @param price 金額字串
     * @return 新的金額字串
     */
    public String getTickPrice(String price) {
        // Null or empty input gives ""; a single leading "-" is removed only in signedPriceMode,
        // so "-3.5" becomes "3.5" in that mode and stays "-3.5" otherwise.
        if (TextUtils.isEmpty(price)) {
            return "";
        }

        if (signedPriceMode && price.startsWith("-")) {
            return price.substring(1);
        } else {
            return price;
        }
    }

    /**
     * 依照最小升降單位取得商品加減一檔後的價格
     * @param stkItem 商品
     * @param productType 商品代碼
     * @param price 目前價格
     * @param mode 1=加一檔/2=減一檔
     * @return 調整後的價格
     */
    protected String getSteppedPrice(STKItem stkItem, String productType, String price, int mode) {
        // If the item, its marketType, productType or price is null or empty, the price is
        // returned unchanged.
        if (stkItem != null && !TextUtils.isEmpty(stkItem.marketType) && !TextUtils.isEmpty(productType)
                && !TextUtils.isEmpty(price)) {
            if (signedPriceMode) {
                String tickPrice = getTickPrice(price);
                // The tick is looked up from the unsigned price, with a flag for an upward step,
                // but the arithmetic below uses the signed price.
                TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stkItem.marketType, productType, tickPrice, mode == 1);
                BigDecimal bigPrice = new BigDecimal(price);
                BigDecimal bigTick = new BigDecimal(tickInfo.tick);
                BigDecimal bigRemainder = bigPrice.remainder(bigTick);
                // BigDecimal.remainder takes the sign of the dividend, so a negative remainder is
                // shifted into the range from zero up to one tick; -1.3 with tick 0.5 gives -0.3,
                // then 0.2, and -1.3 - 0.2 = -1.5, the grid line below.
                if (bigRemainder.signum() < 0) {
                    bigRemainder = bigRemainder.add(bigTick);
                }
                if (!bigRemainder.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$")) {
                    // Off the grid, any mode other than 1 stops at the aligned grid value below,
                    // while mode 1 aligns down and then adds a tick; 1.3 with tick 0.5 goes down
                    // to 1.0 and up to 1.5.
                    if (mode != 1) {
                        return bigPrice.subtract(bigRemainder).stripTrailingZeros().toPlainString();
                    }
                    String alignedPrice = bigPrice.subtract(bigRemainder).stripTrailingZeros().toPlainString();
                    bigPrice = new BigDecimal(alignedPrice);
                }
                // Mode 1 adds a tick and any other mode subtracts one; trailing zeros are
                // stripped, so "2.50" comes out as "2.5".
                price = mode == 1 ? bigPrice.add(bigTick).stripTrailingZeros().toPlainString()
                        : bigPrice.subtract(bigTick).stripTrailingZeros().toPlainString();
            } else {
                TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stkItem.marketType, productType, price);
                // Items with a price limit are stepped by getNextTickPrice; only items without one
                // use the local tick arithmetic below.
                if (hasPriceLimit(stkItem)) {
                    price = getNextTickPrice(price, mode, productType);
                } else {
                    BigDecimal bigPrice = new BigDecimal(price);
                    BigDecimal bigTick = new BigDecimal(tickInfo.tick);
                    BigDecimal bigRemainder = bigPrice.remainder(bigTick);
                    boolean isAtBoundary = bigRemainder.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
                    // With no price limit, an upward step at the upper limit, a downward step at
                    // the lower limit, or any other mode returns price unchanged. Unlike
                    // adjustPriceToTick there is no zero floor and no tick-band recheck, and only
                    // the downward result has trailing zeros stripped.
                    if (mode == 1) {
                        if (tickInfo.isMaxBoundaryValue(price)) {
                            return price;
                        }
                        price = (!isAtBoundary ? bigPrice.subtract(bigRemainder) : bigPrice).add(bigTick).toPlainString();
                    } else if (mode == 2 && !tickInfo.isMinBoundaryValue(price)) {
                        if (!isAtBoundary) {
                            price = bigPrice.subtract(bigRemainder).stripTrailingZeros().toPlainString();
                        } else {
                            price = bigPrice.subtract(bigTick).stripTrailingZeros().toPlainString();
                        }
                    }
                }
            }
        }
        return price;
    }

    public boolean isLimitPrice() {
        return priceType == 0;
    }

    /**
     * 檢查價格是否為最小升降單位的整數倍
     */
    public boolean isPriceMatchTick(String price, String productType, String marketType) {
        // Any empty argument gives false. The tick comes from the unsigned price, but the
        // remainder is taken on the signed one, which still gives zero on the grid; "-1.5" with
        // tick 0.5 is true and "1.3" is false.
        if (!TextUtils.isEmpty(marketType) && !TextUtils.isEmpty(productType) && !TextUtils.isEmpty(price)) {
            String unsignedPrice = getUnsignedPrice(price);
            String tick = TickInfoUtil.getInstance().getCurrentTick(marketType, productType, unsignedPrice).tick;
            BigDecimal bigTick = new BigDecimal(tick);
            return new BigDecimal(price).remainder(bigTick).stripTrailingZeros().toPlainString().matches("^[0]+(\\.[0]+)?$");
        }
        return false;
    }

    private String getUnsignedPrice(String price) {
        return price.startsWith("-") ? price.substring(1) : price;
    }

    /**
     * Bits combined in priceMenuFlags; each has* method below tests a single bit.
     */
    private final static int PRICEMENU_FLAG_LIMIT = 0x0001;
    private final static int PRICEMENU_FLAG_MARKET = 0x0002;
    private final static int PRICEMENU_FLAG_MARKET_RANGE = 0x0004;

    private boolean hasLimitPriceMenu() {
        return (priceMenuFlags & PRICEMENU_FLAG_LIMIT) > 0;
    }

    private boolean hasMarketPrice() {
        return (priceMenuFlags & PRICEMENU_FLAG_MARKET) > 0;
    }

    private boolean hasMarketRangePrice() {
        return (priceMenuFlags & PRICEMENU_FLAG_MARKET_RANGE) > 0;
    }

    /**
     * 更新價格模式按鈕
     * @param mode 為 true 時停用價格模式按鈕
     */
    protected void refreshPriceButtons(final boolean mode) {
        // 僅在 tradeMode 為 4 時處理
        if (CommonInfo.tradeMode != 4) {
            return;
        }

        // The body runs on the UI thread; when the caller is on another thread, the work is posted
        // and runs after this method returns.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The layout must contain all four of these views, because their text and
                // visibility are set directly below.
                Button btnLimit = (Button) orderView.findViewById(R.id.btn_price_limit);
                Button btnMarket = (Button) orderView.findViewById(R.id.btn_price_market);
                Button btnMarketRange = (Button) orderView.findViewById(R.id.btn_price_market_range);
                View dummyView = orderView.findViewById(R.id.btn_Right_dummy_view);

                // All three buttons start visible with every flag set; the chain below then hides
                // buttons and narrows the flags with the same precedence as
                // getAvailablePriceTypes, except that signed mode applies only to
                // PageOrderType.Options.
                int flags = PRICEMENU_FLAG_LIMIT | PRICEMENU_FLAG_MARKET | PRICEMENU_FLAG_MARKET_RANGE;
                priceMenuFlags = flags;

                btnLimit.setText(accInfo.getMessage("LIMIT_PRICE", "限價"));
                btnLimit.setVisibility(View.VISIBLE);
                btnMarket.setText(accInfo.getMessage("MARKET_PRICE", "市價"));
                btnMarket.setVisibility(View.VISIBLE);
                btnMarketRange.setText(accInfo.getMessage("RANGE_MARKET", "範圍市價"));
                btnMarketRange.setVisibility(View.VISIBLE);
                dummyView.setVisibility(View.GONE);

                // 根據正負號報價商品決定要不要顯示
                if (signedPriceMode && pageOrderType == PageOrderType.Options) {
                    btnMarketRange.setVisibility(View.GONE);
                    // The dummy view goes from GONE to INVISIBLE, so it takes up layout space
                    // while the range button is removed.
                    dummyView.setVisibility(View.INVISIBLE);
                    flags = PRICEMENU_FLAG_LIMIT | PRICEMENU_FLAG_MARKET;
                }
                // 若有下單限價旗標
                else if (sessionFlag.equals("Y")) {
                    // In a limit-only session both market buttons become INVISIBLE, keeping their
                    // space, and the dummy view stays GONE.
                    btnMarket.setVisibility(View.INVISIBLE);
                    btnMarketRange.setVisibility(View.INVISIBLE);
                    flags = PRICEMENU_FLAG_LIMIT;
                }
                // 根據NPRICEFLAG決定要不要顯示範圍市價
                else if (tpParameters.isNPRICEFLAG()) {
                    flags = PRICEMENU_FLAG_LIMIT | PRICEMENU_FLAG_MARKET | PRICEMENU_FLAG_MARKET_RANGE;
                } else {
                    btnMarketRange.setVisibility(View.GONE);
                    dummyView.setVisibility(View.INVISIBLE);
                    flags = PRICEMENU_FLAG_LIMIT | PRICEMENU_FLAG_MARKET;
                }
                priceMenuFlags = flags;

                // 停用或尚無商品時取消按鈕點選
                if (mode || stockItem == null) {
                    if (btnLimit != null) {
                        btnLimit.setEnabled(false);
                        btnLimit.setOnClickListener(null);
                    }
                    if (btnMarket != null) {
                        btnMarket.setEnabled(false);
                        btnMarket.setOnClickListener(null);
                    }
                    if (btnMarketRange != null) {
                        btnMarketRange.setEnabled(false);
                        btnMarketRange.setOnClickListener(null);
                    }
                }
                // 更新按鈕狀態
                else {
                    // A button that already has a listener is left untouched, including its
                    // enabled state, so an existing listener is never replaced here.
                    if (btnLimit != null && !btnLimit.hasOnClickListeners()) {
                        btnLimit.setEnabled(true);
                        if (mOnGetPriceClickListener != null) {
                            btnLimit.setOnClickListener(mOnGetPriceClickListener);
                        } else {
                            btnLimit.setOnClickListener(new OnGetPriceClickListener(0));
                        }
                    }
                    if (btnMarket != null && !btnMarket.hasOnClickListeners()) {
                        btnMarket.setEnabled(true);
                        if (mOnGetPriceClickListener != null) {
                            btnMarket.setOnClickListener(mOnGetPriceClickListener);
                        } else {
                            btnMarket.setOnClickListener(new OnGetPriceClickListener(1));
                        }
                    }
                    if (btnMarketRange != null && !btnMarketRange.hasOnClickListeners()) {
                        btnMarketRange.setEnabled(true);
                        if (mOnGetPriceClickListener != null) {
                            btnMarketRange.setOnClickListener(mOnGetPriceClickListener);
                        } else {
                            btnMarketRange.setOnClickListener(new OnGetPriceClickListener(2));
                        }
                    }
                }
            }
        });
    }

    // 價格下單模式切換
    protected void onPriceTypeSelected(int priceType) {

    }

    // 切換報價完成後更新按鈕狀態
    protected void onGetPriceChangeFinish(int priceType) {

    }

    protected void onPrepareTrade() {

    }

    /**
     * 儲存期權基本檔案
     * @param fileName 檔名
     * @param status 檔案狀態
     * @param version FOE檔案版號
     * @param fileData 檔案內容
     * @return 是否已儲存
     */
    protected boolean saveFoeData(String fileName, byte status, byte[] version, byte[] fileData) {
        // Any status other than 0 or 1, or null data, returns false, and updateFoeFile then skips
        // loadFoeBundle.
        if (status != 0 && status != 1) {
            return false;
        }

        if (fileData == null) {
            return false;
        }

        DBUtility.saveFile(getActivity(), fileName, fileData);
        return true;
    }

    /**
     * 載入所有期權基本檔案資料
     */
    protected void loadFoeBundle() {
        // If the file cannot be loaded, CommonInfo.FOE_Bundle keeps its previous contents.
        byte[] foeData = IOUtility.loadFile(getActivity(), "common_FOE.txt");
        if (foeData == null) {
            return;
        }

        // The file is decoded with the platform default charset and read as lines of the form
        // "KEY=v1,v2"; a line that does not split into exactly two parts on "=" is skipped. "F=AB,
        // CD" becomes key "FOE_F" holding AB and CD, and a trailing carriage return is trimmed off
        // the last value.
        String[] foes = new String(foeData).split("\n");

        Bundle foeBundle = new Bundle();
        for (int i = 0; i < foes.length; i++) {
            String[] columns = foes[i].split("=");
            if (columns.length != 2) {
                continue;
            }

            String key = "FOE_" + columns[0];
            String[] values = columns[1].split(",");

            Bundle innerBundle = new Bundle();

            for (int v = 0; v < values.length; v++) {
                // Each value is stored as both key and value, so the inner Bundle works as a set
                // that isFullMarketProduct queries with containsKey.
                innerBundle.putString(values[v].trim(), values[v].trim());

            }
            foeBundle.putBundle(key, innerBundle);

        }

        // The whole bundle is swapped in at once, so codes added only in memory, as updateFoeFile
        // does, are dropped unless the file lists them.
        CommonInfo.FOE_Bundle = foeBundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The three price-type arrays share these localized names; after them priceType resets to
        // limit and pageOrderType comes from getPageOrderType.
        String limit = ACCInfo.getMessage("LIMIT_PRICE");
        String market = ACCInfo.getMessage("MARKET_PRICE");
        String rangeMarket = ACCInfo.getMessage("RANGE_MARKET");

        allPriceTypes = new String[] {
            limit,
            market,
            rangeMarket
        };

        limitOnlyPriceTypes = new String[] {
            limit
        };

        limitAndMarketPriceTypes = new String[] {
            limit,
            market
        };

        priceType = 0;
        pageOrderType = getPageOrderType();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The StrategyInfo singleton is written into the saved state under the key "StrategyInfo".
        StrategyInfo strategyInfo = StrategyInfo.getInstance();
        Bundle bundle = strategyInfo.createBundle();
        outState.putBundle("StrategyInfo", bundle);
    }

    /**
     * 更新交易時段的顯示
     * @param view 畫面
     * @param tradeInfo 委託資料
     */
    protected void updateTradeTimeView(View view, TradeInfo tradeInfo) {

        // With spareFlag4 false the period line is hidden. With after-hours trading enabled,
        // fMarket "0" shows the normal name and any other value the after-hours name, so tradeInfo
        // and its fMarket must be non-null there; otherwise showTradeTimeInfo builds the text from
        // spareValues.
        TextView tvOrderTime = (TextView) view.findViewById(R.id.order_time_period);
        Properties p = Properties.getInstance();
        boolean showAfterTimeTrading = p.enableFOAfterTimeTrading;

        if (!spareFlag4) {
            tvOrderTime.setVisibility(View.GONE);
        } else {
            if (showAfterTimeTrading) {
                tvOrderTime.setVisibility(View.VISIBLE);

                String timeName = tradeInfo.fMarket.equals("0") ?
                    accInfo.getMessageWithDefaultString("FO_DELAYTRADE_TYPE_NORMAL", "一般") :
                    accInfo.getMessageWithDefaultString("FO_DELAYTRADE_TYPE_AFTERHOURS", "盤後");

                tvOrderTime.setText(accInfo.getMessageWithDefaultString("FO_DELAYTRADE_TIME_CONFIRM_TITLE", "時段：") + timeName);
            } else {
                showTradeTimeInfo(view);
            }
        }
    }

    /**
     * 查詢交易時間
     * @param optionInfo 商品資料
     * @param strategyStr 組合商品代碼
     * @param deliverDate 委託條件代碼
     * @param callback 回呼
     */
    public void queryTradeTime(STKItem optionInfo, String strategyStr,
                                  String deliverDate, ICallback callback) {

        // Nothing is sent when spareFlag4 is false, and the callback is then never called.
        if (spareFlag4) {
            // 沒有商品資料時以 * 加組合代碼查詢
            String tmpStrategy = "*" + strategyStr;
            // Without an item, the query code is "*" followed by the strategy code, for example
            // "*XYZ".
            String optionCode = optionInfo != null ? optionInfo.code : tmpStrategy;

            // An empty deliverDate defaults to "03", which selects trNature "3"; any other value
            // selects "4".
            if (TextUtils.isEmpty(deliverDate)) {
                deliverDate = "03";
            }

            String trNature = deliverDate.equals("03") ? "3" : "4";
            String acount = "3";

            String telegramSFSHead = TPTelegram.getFQSSpStkTxInfo(optionCode, trNature, acount);
            unsetValue = PublishTelegram.getInstance().send("S", telegramSFSHead, callback);
        }
    }

    /**
     * Values read from spareValues: "T" in the first column turns the display on; in the second
     * column "N" means outside trading hours, "A" the normal session and "P" after hours.
     */
    private final static String AFTER_TIME_ORDER_FLAG = "T";
    private final static String NOT_TRADE_TIME_FLAG = "N";
    private final static String IS_NORMAL_TRADE_TIME_FLAG = "A";
    private final static String IS_AFTER_TRADE_TIME_FLAG = "P";

    /**
     * spareValues 第一欄為 T 時顯示交易時段資訊
     * @return 是否顯示交易時段資訊
     */
    protected boolean isAfterTimeTradeEnabled() {
        if (spareValues == null || spareValues.length == 0) {
            return false;
        }

        String fqsEndDate = spareValues[0];
        if (TextUtils.isEmpty(fqsEndDate)) {
            return false;
        }

        return fqsEndDate.equals(AFTER_TIME_ORDER_FLAG);
    }

    /**
     * 顯示期權的交易時間資訊
     * @param view 畫面
     */
    protected void showTradeTimeInfo(View view) {

        if (isAfterTimeTradeEnabled()) {
            // A missing second column counts as "N" and shows the not-trading-time notice; with
            // only two columns the date falls back to the literal "YYYYMMDD", which getTradeDate
            // turns into "YYYY/MM/DD".
            String fMarket = spareValues.length > 1 ? spareValues[1] : NOT_TRADE_TIME_FLAG;
            String sValidDate = spareValues.length > 2 ? spareValues[2] : "YYYYMMDD";

            if (fMarket.equals(NOT_TRADE_TIME_FLAG)) {
                setNotTradeTimeMessage(view);
            } else {
                setTradeTimeMessage(view, fMarket, sValidDate);
            }
        } else {
            view.findViewById(R.id.order_time_period).setVisibility(View.GONE);
            view.findViewById(R.id.order_validate_date).setVisibility(View.GONE);
        }
    }

    /**
     * 設定選擇到非交易時段訊息
     */
    private void setNotTradeTimeMessage(View view) {
        // Both the period and the date lines are hidden, and only the notice text is shown.
        TextView tvTradePeriod = (TextView) view.findViewById(R.id.order_time_period);
        TextView tvValidDate = (TextView) view.findViewById(R.id.order_validate_date);

        tvTradePeriod.setVisibility(View.GONE);
        tvValidDate.setVisibility(View.GONE);

        TextView tvNotifyMsg = (TextView) view.findViewById(R.id.order_afterhours_notify_message);
        tvNotifyMsg.setVisibility(View.VISIBLE);
        tvNotifyMsg.setText(accInfo.getMessageWithDefaultString("FO_DELAYTRADE_NOTIFY_MSG", "提醒您，此筆委託單並非於一般/盤後交易時段送出，實際交易日請以期權委託回報為準。"));
    }

    /**
     * 設定存在交易時段訊息
     * @param fMarket
     * @param sValidDate
     */
    private void setTradeTimeMessage(final View view, String fMarket, String sValidDate) {

        TextView tvTradePeriod = (TextView) view.findViewById(R.id.order_time_period);
        TextView tvValidDate = (TextView) view.findViewById(R.id.order_validate_date);
        tvValidDate.setVisibility(View.VISIBLE);
        tvTradePeriod.setVisibility(View.VISIBLE);

        // The period text comes from getTradePeriod and the date from getTradeDate, each prefixed
        // with its localized title.
        String strFMarket = accInfo.getMessageWithDefaultString("FO_DELAYTRADE_TIME_CONFIRM_TITLE2", "交易時段：") + getTradePeriod(fMarket);
        String strValidDate = accInfo.getMessageWithDefaultString("FO_DELAYTRADE_DATE_CONFIRM_TITLE", "有效日期：") + getTradeDate(sValidDate);

        tvTradePeriod.setText(strFMarket);
        tvValidDate.setText(strValidDate);
    }

    /**
     * 取得交易時段名稱
     * @param fMarket
     * @return
     */
    private String getTradePeriod(String fMarket) {
        // An empty flag, or any value other than "A" or "P", gives the non-trading-period name.
        if (TextUtils.isEmpty(fMarket)) {
            return accInfo.getMessageWithDefaultString("FO_DELAYTRADE_TYPE_NONTRADE_PERIOD", "非交易時段");
        }

        if (fMarket.equals(IS_NORMAL_TRADE_TIME_FLAG)) {
            return accInfo.getMessageWithDefaultString("FO_QUERY_DELAYTRADE_TYPE_NORMAL", "一般");
        } else if (fMarket.equals(IS_AFTER_TRADE_TIME_FLAG)) {
            return accInfo.getMessageWithDefaultString("FO_QUERY_DELAYTRADE_TYPE_AFTERHOURS", "盤後");
        }

        return accInfo.getMessageWithDefaultString("FO_DELAYTRADE_TYPE_NONTRADE_PERIOD", "非交易時段");
    }

    /**
     * 將 YYYYMMDD 轉為 YYYY/MM/DD
     * @param sValidDate
     * @return
     */
    private String getTradeDate(String sValidDate) {
        if (TextUtils.isEmpty(sValidDate)) {
            return "";
        }

        // Only an 8-character value is split 4/2/2 with slashes, and its digits are not checked;
        // any other length is returned as it is.
        if (sValidDate.length() != 8) {
            return sValidDate;
        }

        // 年份
        String year = sValidDate.substring(0, 4);
        // 月份
        String month = sValidDate.substring(4, 6);
        // 日期
        String day = sValidDate.substring(6, 8);

        return year + "/" + month + "/" + day;
    }

    /**
     * 將交易時段選擇重設為一般
     */
    void resetTradingTime() {
        // The group is reset to normal only if it exists and isShown is true, meaning it and all
        // its ancestors are visible; a hidden selector keeps its current choice.
        boolean isVisible = false;

        View fo_trading_time_radiogroup = orderView.findViewById(R.id.fo_trading_time_radiogroup);

        if (fo_trading_time_radiogroup != null && ((RadioGroup) orderView.findViewById(R.id.fo_trading_time_radiogroup)).isShown()) {
            isVisible = true;
        }

        if (isVisible) {
            ((RadioGroup) orderView.findViewById(R.id.fo_trading_time_radiogroup)).check(R.id.fo_trading_time_normal);
        }

    }

    /**
     * 顯示或隱藏盤後交易時段選擇
     * @param view
     * @param isVisible
     */
    protected void showAfterHoursSelector(View view, boolean isVisible) {
        // Does nothing unless after-hours trading is enabled in Properties; the labels are
        // reapplied each time the selector is shown.
        if (!Properties.getInstance().enableFOAfterTimeTrading) {
            return;
        }

        View afterHoursTradingSelector = view.findViewById(R.id.afterhours_trading_selector);
        // When the view is not found, nothing is changed.
        if (afterHoursTradingSelector == null) {
            return;
        }
        if (!isVisible) {
            afterHoursTradingSelector.setVisibility(View.GONE);
        } else {
            afterHoursTradingSelector.setVisibility(View.VISIBLE);

            ((TextView) afterHoursTradingSelector.findViewById(R.id.fo_trading_time_title)).setText(accInfo.getMessageWithDefaultString("FO_DELAYTRADE_TIME_TITLE", "時段"));
            ((RadioButton) afterHoursTradingSelector.findViewById(R.id.fo_trading_time_normal)).setText(accInfo.getMessageWithDefaultString("FO_DELAYTRADE_TYPE_NORMAL", "一般"));
            ((RadioButton) afterHoursTradingSelector.findViewById(R.id.fo_trading_time_afterhours)).setText(accInfo.getMessageWithDefaultString("FO_DELAYTRADE_TYPE_AFTERHOURS", "盤後"));

        }
    }

    /**
     * 套用交易時間參數
     * @param tradeInfo
     */
    protected void applyTradingTimeSelection(View view, TradeInfo tradeInfo) {
        // Only a visible selector affects the order. Choosing after hours sets fMarket to "1",
        // while a normal choice writes nothing and leaves fMarket at its earlier value.
        RadioGroup fo_trading_time_radiogroup = (RadioGroup) view.findViewById(R.id.fo_trading_time_radiogroup);
        if (fo_trading_time_radiogroup == null || !fo_trading_time_radiogroup.isShown()) {
            return;
        }

        if (fo_trading_time_radiogroup == null) {
            return;
        }

        if (fo_trading_time_radiogroup.getCheckedRadioButtonId() == R.id.fo_trading_time_afterhours) {
            tradeInfo.fMarket = "1";
        }
    }

    /**
     * 顯示 alertInfo 中的提示視窗
     */
    protected void showAlertFromInfo() {
        if (alertInfo == null || TextUtils.isEmpty(alertInfo.get("TITLE")) ||
            TextUtils.isEmpty(alertInfo.get("MESSAGE"))) {
            return;
        }

        // The message goes through Html.fromHtml, so HTML markup in it is rendered instead of
        // shown as plain text.
        DialogHelper.showAlertDialog(getActivity(), alertInfo.get("TITLE"), Html.fromHtml(alertInfo.get("MESSAGE")));
    }

}
