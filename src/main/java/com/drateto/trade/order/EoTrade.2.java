package com.drateto.trade.order;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.network.ICallback;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.widget.PopOption;
import com.drateto.variable.object.FractionItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;

/**
 * Order form for a single instrument. Price is held as a whole part in ET_PRICE plus a fractional
 * part in ET_PRICE_MEMBER, and the same holds for the touch price in ET_TOUCH_PRICE and
 * ET_TOUCH_PRICE_MEMBER. MCHECK picks between stepping the fractional member field and stepping
 * the whole price directly.
 */
public class EoTrade extends BaseTrade implements ICallback {

    private EOItem EItem;
    private Spinner SP_PRICETYPE;
    private EditText ET_PRICE;
    private EditText ET_PRICE_MEMBER;
    private EditText ET_TOUCH_PRICE;
    private EditText ET_TOUCH_PRICE_MEMBER;
    private TextView TV_BS;
    private EO_Setup eo;
    private String[] fo_o_list;
    /**
     * When true, the +/- price buttons step the member field by EItem.JPOS and carry into or
     * borrow from the whole-number field at EItem.MPRICE. When false, they step the whole price
     * text by JPOS.
     */
    private boolean MCHECK = false;
    private boolean isClearOrderParams = false;

    /**
     * Quote tap on the buy side. It fills the price fields and, when touch-to-trade is enabled in
     * mode 2, shows the order as a buy. In mode 3 the side is reversed and the order is shown as a
     * sell.
     */
    private View.OnClickListener price_orderB = new View.OnClickListener() {
        public void onClick(View view) {
            if (stockItem != null) {
                String price = ((DratetoTextView) view).getText();
                // "--" marks a quote with no value, so tapping it must leave the form unchanged.
                if (!TextUtils.isEmpty(price) && !price.equals("--")) {
                    FractionItem f = getPrice(stockItem, price);
                    // An empty part is skipped so the user's existing whole or fractional value is
                    // kept.
                    if (!f.left.equals("")) {
                        ET_PRICE.setText(f.left);
                        // The tag records that the price came from a quote tap, not from typing.
                        ET_PRICE.setTag("M1");
                    }
                    if (!f.up.equals(""))
                        ET_PRICE_MEMBER.setText(f.up);
                    changePriceType();

                    if (orderSetupEnabled && touchBsHelper.isEnable(2) && touchBsHelper.getTouchBS() != 1) {
                        if (touchBsHelper.getTouchBS() == 2) {
                            TV_BS.setText(activity.getResources().getString(R.string.option_text_buy));
                            TV_BS.setTextColor(getResources().getColor(backgroundBuyColor));
                            orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                        } else if (touchBsHelper.getTouchBS() == 3) {
                            TV_BS.setText(activity.getResources().getString(R.string.option_text_sell));
                            TV_BS.setTextColor(getResources().getColor(backgroundSellColor));
                            orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                        }
                    }
                }
            }
        }
    };

    /**
     * Mirror of price_orderB: mode 2 shows a sell and mode 3 shows a buy.
     */
    private View.OnClickListener price_orderS = new View.OnClickListener() {
        public void onClick(View view) {
            if (stockItem != null) {
                String price = ((DratetoTextView) view).getText();
                if (!TextUtils.isEmpty(price) && !price.equals("--")) {
                    FractionItem f = getPrice(stockItem, price);
                    if (!f.left.equals("")) {
                        ET_PRICE.setText(f.left);
                        ET_PRICE.setTag("M1");
                    }
                    if (!f.up.equals(""))
                        ET_PRICE_MEMBER.setText(f.up);
                    changePriceType();

                    if (orderSetupEnabled && touchBsHelper.isEnable(2) && touchBsHelper.getTouchBS() != 1) {
                        if (touchBsHelper.getTouchBS() == 2) {
                            TV_BS.setText(activity.getResources().getString(R.string.option_text_sell));
                            TV_BS.setTextColor(getResources().getColor(backgroundSellColor));
                            orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                        } else if (touchBsHelper.getTouchBS() == 3) {
                            TV_BS.setText(activity.getResources().getString(R.string.option_text_buy));
                            TV_BS.setTextColor(getResources().getColor(backgroundBuyColor));
                            orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener btn_vol_add = new View.OnClickListener() {
        public void onClick(View view) {
            // Blank sets the quantity to 1. Values below 1 are reset to 1 rather than incremented.
            // Non-numeric text makes parseInt throw, because nothing is caught here.
            if (quantityInput.getText() != null) {
                int vol = 1;
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else {
                    vol = Integer.parseInt(quantityInput.getText()
                            .toString());
                    if (vol < 1) {
                        quantityInput.setText("1");
                    } else {
                        vol++;
                        quantityInput.setText(String.valueOf(vol));
                    }
                }
            }
        }
    };

    /**
     * Quantity never goes below 1. A value of 1 or less is pinned to 1 instead of decremented.
     */
    private View.OnClickListener btn_vol_dec = new View.OnClickListener() {
        public void onClick(View view) {
            if (quantityInput.getText() != null) {
                int vol = 1;
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else {
                    vol = Integer.parseInt(quantityInput.getText()
                            .toString());
                    if (vol <= 1) {
                        quantityInput.setText("1");
                    } else {
                        vol--;
                        quantityInput.setText(String.valueOf(vol));
                    }
                }
            }
        }
    };
    private View.OnClickListener listen_decrease_price = new View.OnClickListener() {
        public void onClick(View v) {
            String price = ET_PRICE.getText().toString();
            String float_price = "";
            // Market-price labels are not numbers and must not be stepped. Anything else must be a
            // plain signed decimal, or the field is cleared with a warning, so the parsing below
            // never sees junk.
            if (!price.equals("市價") && !price.equals("停損市價")) {
                if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    ET_PRICE.setText("");
                    return;
                }
                if (MCHECK) {
                    if (ET_PRICE.getText() != null) {
                        int vol = 1;
                        if (price.trim().equals("")) {
                            ET_PRICE.setText("1");
                        } else if (price.equals("市價")) {
                        } else {
                            // An empty member field counts as 0 so the BigDecimal constructor
                            // below gets a valid number.
                            if (ET_PRICE_MEMBER.getText().toString()
                                    .equals(""))
                                ET_PRICE_MEMBER.setText("0");
                            // calculate
                            String kPrice = ET_PRICE_MEMBER.getText()
                                    .toString();
                            BigDecimal kPrice_bg = new BigDecimal(kPrice);
                            if (kPrice_bg.doubleValue() >= 0) {
                                if (EItem.JPOS != null) {
                                    // At a fraction of 0 there is nothing to subtract from, so
                                    // JPOS is taken from MPRICE instead. The whole part then
                                    // borrows 1 just below. For example, MPRICE 32 and JPOS 1 with
                                    // price "5" and member 0 gives 4 and 31.
                                    if(Double.parseDouble(kPrice) == 0.0) {
                                        float_price = tradeUtility
                                                .sub_greaterThanO(EItem.MPRICE, EItem.JPOS);
                                    } else {
                                        float_price = tradeUtility
                                                .sub_greaterThanO(kPrice, EItem.JPOS);
                                    }
                                    if (kPrice_bg.doubleValue() == 0) {
                                        // 如果原本的成交除為0，就計算行權價的小數取前一個行權價的整數部分
                                        String callPrice = ET_PRICE.getText().toString().trim();
                                        // Any decimal tail is cut before parseInt, which would
                                        // throw on "5.5".
                                        if(callPrice.contains(".")){
                                            callPrice = callPrice.substring(0, callPrice.indexOf("."));
                                            ET_PRICE.setText(callPrice);
                                        }
                                        vol = Integer.parseInt(ET_PRICE.getText()
                                                .toString().trim());
                                        ET_PRICE.setText(String.valueOf(vol - 1));
                                    }
                                }
                            }
                            // A value with only zero decimals is trimmed, for example "3.00"
                            // becomes "3", so the member field shows a whole number.
                            if(float_price.matches("^\\d+\\.[0]+$")) {
                                int _index = float_price.indexOf(".");
                                float_price = float_price.substring(0, _index);
                            }
                            ET_PRICE_MEMBER.setText(float_price);
                        }
                    }
                } else {
                    if (ET_PRICE.getText() != null) {
                        if (price.trim().equals("")) {
                            ET_PRICE.setText("1");
                        } else if (price.trim().equals("市價")) {
                        } else {
                            float_price = ET_PRICE.getText().toString();
                            // Without EItem there is no step size, so the text is written back
                            // with only its trailing zeros removed.
                            if(EItem != null){
                                float_price = tradeUtility
                                        .sub_greaterThanO(float_price, EItem.JPOS);
                            }
                            float_price = TPUtil.removeTailZero(float_price);
                            ET_PRICE.setText(float_price);
                        }
                    }
                }
            }
        }
    };
    private View.OnClickListener listen_decrease_touchprice = new View.OnClickListener() {
        public void onClick(View v) {
            if (MCHECK) {
                if (ET_TOUCH_PRICE.getText() != null) {
                    int vol = 1;
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        if (ET_TOUCH_PRICE_MEMBER.getText().toString()
                                .equals(""))
                            ET_TOUCH_PRICE_MEMBER.setText("0");
                        // calculate
                        String Price = "";
                        String kPrice = ET_TOUCH_PRICE_MEMBER.getText()
                                .toString();
                        // 整數的取位數為2，只有小數的為3，有一位整數的,小數取4位
                        long kPrice_bg = FinanceFormat.converLong(kPrice);
                        int p = 2;
                        if (kPrice_bg >= 0) {
                            if (EItem.JPOS != null) {
                                long swtprice = FinanceFormat.converLong(EItem.JPOS);
                                if (swtprice < 10) {
                                    p = 4;
                                } else if (swtprice < 100) {
                                    p = 3;
                                }
                                // This is the same borrow as the price field: member 0 becomes
                                // MPRICE minus JPOS, and the whole touch price drops by 1.
                                if (kPrice_bg == 0) {
                                    // 如果原本的成交除為0，就計算行權價的小數取前一個行權價的整數部分
                                    kPrice_bg = FinanceFormat.converLong(EItem.MPRICE) - swtprice;
                                    String callPrice = ET_TOUCH_PRICE.getText().toString().trim();
                                    if(callPrice.contains(".")){
                                        callPrice = callPrice.substring(0, callPrice.indexOf("."));
                                        ET_TOUCH_PRICE.setText(callPrice);
                                    }
                                    vol = Integer.parseInt(ET_TOUCH_PRICE.getText()
                                            .toString().trim());
                                    Price = FinanceFormat.converString(kPrice_bg);
                                    ET_TOUCH_PRICE.setText(String.valueOf(vol - 1));
                                } else {
                                    kPrice_bg -= swtprice;
                                    Price = FinanceFormat.converString(kPrice_bg);
                                }
                            } else {
                                // With no JPOS the fraction steps by exactly 1.
                                kPrice_bg -= 1;
                                Price = String.valueOf(kPrice_bg);
                            }
                        }

                        // When kPrice_bg is negative, no branch above runs and Price stays "",
                        // which is then passed to formatStringFloat unchanged.
                        Price = tradeUtility.formatStringFloat(p, Price);

                        if(Price.matches("^\\d+\\.[0]+$")) {
                            int _index = Price.indexOf(".");
                            Price = Price.substring(0, _index);
                        }
                        // end calculate
                        ET_TOUCH_PRICE_MEMBER.setText(Price);
                    }
                }
            } else {
                if (ET_TOUCH_PRICE.getText() != null) {
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        String Price = ET_TOUCH_PRICE.getText().toString();
                        if(EItem != null){
                            // Unlike the price field, the touch price subtracts with plain
                            // BigDecimal arithmetic, so it is not bounded at zero.
                            Price = tradeUtility.Math_BigDecimal("-", Price, EItem.JPOS);
                        }
                        Price = TPUtil.removeTailZero(Price);
                        ET_TOUCH_PRICE.setText(Price);
                    }
                }

            }
        }
    };

    private View.OnClickListener listen_increase_price = new View.OnClickListener() {
        public void onClick(View v) {
            String price = ET_PRICE.getText().toString();
            String str_price = "";
            if (!price.equals("市價") && !price.equals("停損市價")) {
                if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    ET_PRICE.setText("");
                    return;
                }
                if (MCHECK) {
                    if (ET_PRICE.getText() != null) {
                        int vol = 1;
                        if (price.trim().equals("")) {
                            ET_PRICE.setText("1");
                        } else if (price.equals("市價")) {
                        } else {
                            if (ET_PRICE_MEMBER.getText().toString().equals(""))
                                ET_PRICE_MEMBER.setText("0");
                            // calculate
                            String Price = "";
                            String kPrice = ET_PRICE_MEMBER.getText()
                                    .toString();
                            BigDecimal kPrice_bg = new BigDecimal(kPrice);

                            // A negative fraction is written back as it is, with no step applied.
                            if (kPrice_bg.floatValue() >= 0) {
                                if (EItem.JPOS != null) {
                                    // This is the carry: when the fraction plus JPOS reaches
                                    // MPRICE, the whole price goes up by 1 and the fraction
                                    // restarts at "0". For example, MPRICE 32 and JPOS 1 with "5"
                                    // and 31 gives "6" and 0. The match test compares only the
                                    // long values.
                                    Price = tradeUtility.Math_BigDecimal("+",
                                            kPrice, EItem.JPOS);
                                    // 成交價到揚升價時重製
                                    if (FinanceFormat.converLong(Price) == FinanceFormat.converLong(EItem.MPRICE)) {
                                        str_price = ET_PRICE.getText()
                                                .toString().trim();
                                        if(str_price.contains(".")){
                                            str_price = str_price.substring(0, str_price.indexOf("."));
                                            ET_PRICE.setText(str_price);
                                        }
                                        vol = Integer.parseInt(ET_PRICE
                                                .getText().toString().trim());
                                        vol++;
                                        str_price = String.valueOf(vol);
                                        ET_PRICE.setText(str_price);
                                        Price = "0";
                                    }
                                }
                            } else {
                                Price = kPrice;
                            }
                            if(Price.matches("^\\d+\\.[0]+$")) {
                                int _index = Price.indexOf(".");
                                Price = Price.substring(0, _index);
                            }
                            ET_PRICE_MEMBER.setText(Price);
                        }
                    }
                } else {
                    if (ET_PRICE.getText() != null) {
                        if (price.trim().equals("")) {
                            ET_PRICE.setText("1");
                        } else if (ET_PRICE.getText().toString()
                                .equals("市價")) {
                        } else {
                            str_price = ET_PRICE.getText().toString();
                            if(EItem != null){
                                str_price = tradeUtility
                                        .Math_BigDecimal("+", str_price, EItem.JPOS);
                            }
                            str_price = TPUtil.removeTailZero(str_price);
                            ET_PRICE.setText(str_price);
                        }
                    }
                }
            }
        }
    };
    private View.OnClickListener listen_increase_touchprice = new View.OnClickListener() {
        public void onClick(View v) {
            if (MCHECK) {
                if (ET_TOUCH_PRICE.getText() != null) {
                    int vol = 1;
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        if (ET_TOUCH_PRICE_MEMBER.getText().toString()
                                .equals(""))
                            ET_TOUCH_PRICE_MEMBER.setText("0");
                        // calculate
                        String Price = "";
                        String kPrice = ET_TOUCH_PRICE_MEMBER.getText()
                                .toString();
                        // 整數的取位數為2，只有小數的為3，有一位整數的,小數取4位
                        long kPrice_bg = FinanceFormat.converLong(kPrice);
                        int p = 2;
                        if (kPrice_bg >= 0) {
                            if (EItem.JPOS != null) {
                                long swtprice = FinanceFormat.converLong(EItem.JPOS);
                                if (swtprice < 10) {
                                    p = 4;
                                } else if (swtprice < 100) {
                                    p = 3;
                                }
                                // Same carry as the price field, done in long arithmetic. Only an
                                // exact match with MPRICE triggers it, so a step that passes
                                // MPRICE is not wrapped.
                                long eoPrice = kPrice_bg + swtprice;
                                if (eoPrice == FinanceFormat.converLong(EItem.MPRICE)) {
                                    String str_price = ET_TOUCH_PRICE.getText().toString().trim();
                                    if(str_price.contains(".")){
                                        str_price = str_price.substring(0, str_price.indexOf("."));
                                        ET_TOUCH_PRICE.setText(str_price);
                                    }
                                    vol = Integer.parseInt(ET_TOUCH_PRICE
                                            .getText().toString().trim());
                                    vol++;
                                    ET_TOUCH_PRICE.setText(String.valueOf(vol));
                                    Price = "0";
                                } else {
                                    Price = FinanceFormat.converString(eoPrice);
                                }
                            } else {
                                kPrice_bg += 1;
                                Price = String.valueOf(kPrice_bg);
                            }
                        }

                        Price = tradeUtility.formatStringFloat(p, Price);

                        if(Price.matches("^\\d+\\.[0]+$")) {
                            int _index = Price.indexOf(".");
                            Price = Price.substring(0, _index);
                        }
                        // end calculate
                        ET_TOUCH_PRICE_MEMBER.setText(Price);
                    }
                }
            } else {
                if (ET_TOUCH_PRICE.getText() != null) {
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        String str_price = ET_TOUCH_PRICE.getText().toString();
                        if(EItem != null){
                            str_price = tradeUtility.Math_BigDecimal("+", str_price, EItem.JPOS);
                        }
                        str_price = TPUtil.removeTailZero(str_price);
                        ET_TOUCH_PRICE.setText(str_price);
                    }
                }

            }
        }
    };

    private AdapterView.OnItemSelectedListener listenr_pricetype = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Choosing a price type rewrites the price fields through SetAddMPRICE. The flag is
            // cleared after that call, so the rewrite always sees the earlier value of
            // isClearOrderParams.
            SetAddMPRICE(position);
            isClearOrderParams = false;
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener listenr_click = new View.OnClickListener() {
        public void onClick(View view) {
            // The view's tag names which quote field to read. A view without a tag makes toString
            // throw here.
            String tag = ((DratetoTextView) view).getTag().toString();
            FractionItem fraction = STKItemUtility.getFractionInfo(tag, stockItem);
            String price = fraction.left;
            if (!(price.equals("") || price.equals("--"))) {
                // When a market-price type is selected, the price fields stay as they are, so no
                // numeric price is placed next to a market order.
                if (!SP_PRICETYPE.getSelectedItem().toString().equals("市價")
                        && !SP_PRICETYPE.getSelectedItem().toString().equals("停損市價")) {
                    ET_PRICE.setText(price);
                    ET_PRICE_MEMBER.setText(fraction.up);
                }
            }
        }
    };

    PopOption optionPopup;

    private View.OnClickListener btn_select_date = new View.OnClickListener() {
        public void onClick(View view) {
            // Before the option list is loaded there is nothing to pick from, so the tap is
            // ignored.
            if (fo_o_list == null) {
                return;
            }
            // setStrData is called before the popup is built, so eo.getStrategyData() gives the
            // popup up-to-date data. Each tap builds a new popup and replaces the stored one.
            setStrData();
            optionPopup = new PopOption(activity, fo_o_list, eo.getStrategyData(),
                    data_handler, true, false);
            optionPopup.showAsDropDown(view);
        }
    };
}
