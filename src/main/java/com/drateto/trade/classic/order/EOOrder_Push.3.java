package com.drateto.trade.classic.order;

import android.view.View;
import android.widget.EditText;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.EOItem;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.utility.FinanceFormat;

import java.math.BigDecimal;

public class EOOrder_Push extends BaseFragment implements ICallback, IObserver {
    private EOItem EItem;
    private static View OrderEOView;
    private EditText ETPRICE;
    private EditText ET_TOUCH_PRICE;
    private EditText ETPRICE_M;
    private EditText ET_TOUCH_PRICE_M;
    private boolean MCHECK = false;
    private TradeUtility tu;

    //點擊自動增加(買進/賣出)數量
    private View.OnClickListener listen_increase = new View.OnClickListener() {

        public void onClick(View v) {

            // The field is looked up on the static OrderEOView on each click, so the view must
            // already be inflated.
            EditText ETUnit = (EditText) OrderEOView.findViewById(R.id.ET_UNIT);
            // 檢查EditText欄位內容
            if (ETUnit.getText() != null) {
                // An empty quantity starts at 1. Values below 1 are also reset to 1 instead of
                // being incremented.
                if (ETUnit.getText().toString().trim().equals("")) {
                    ETUnit.setText("1");
                } else {
                    String strNUM = ETUnit.getText().toString();
                    // A non-numeric or overflowing quantity throws NumberFormatException here.
                    int NUM = Integer.parseInt(strNUM);
                    if (NUM < 1) {
                        ETUnit.setText("1");
                    } else {
                        NUM = NUM + 1;
                        ETUnit.setText(String.valueOf(NUM));
                    }
                }


            }

        }

    };

    //點擊自動遞減(觸發)價格
    private View.OnClickListener listen_decrease_touchprice = new View.OnClickListener() {

        public void onClick(View v) {

            // With MCHECK set, the price is split into a whole part in ET_TOUCH_PRICE and a
            // fractional part in ET_TOUCH_PRICE_M, and only the fractional field is stepped by
            // JPOS. Without it, the single field is stepped with BigDecimal arithmetic.
            if (MCHECK == true) {
                if (ET_TOUCH_PRICE.getText() != null) {
                    String OrderPrice2 = "";
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        // An empty fractional field is treated as "0", so the zero-borrow path
                        // applies.
                        if (ET_TOUCH_PRICE_M.getText().toString().equals(""))
                            ET_TOUCH_PRICE_M.setText("0");
                        long preOrderPrice = FinanceFormat.converLong(ET_TOUCH_PRICE_M.getText().toString());
                        int decimal = 2;
                        if (preOrderPrice >= 0) {
                            if (EItem.JPOS != null) {
                                long orderPrice = FinanceFormat.converLong(EItem.JPOS);
                                // The output decimals depend on the step size: under 10 gives 4
                                // places, under 100 gives 3 places, otherwise 2 places.
                                if (orderPrice < 10)
                                    decimal = 4;
                                else if (orderPrice < 100)
                                    decimal = 3;

                                // 小數部分為0時以MPRICE為基準遞減
                                long newPrice = ((preOrderPrice == 0) ? FinanceFormat.converLong(EItem.MPRICE) : preOrderPrice) - orderPrice;

                                // At zero the step borrows from the whole part: the integer field
                                // drops by one and the fractional field becomes MPRICE minus the
                                // step. Example with MPRICE 100 and JPOS 5: whole 12, fraction 0
                                // becomes whole 11, fraction 95.
                                if (preOrderPrice == 0) {
                                    String strNUM = ET_TOUCH_PRICE.getText().toString().trim();
                                    // The whole field is cut at the dot before parsing, because
                                    // Integer.parseInt throws on a decimal string.
                                    if (strNUM.indexOf(".") > -1)
                                        ET_TOUCH_PRICE.setText(strNUM.substring(0, strNUM.indexOf(".")));

                                    int i = Integer.parseInt(ET_TOUCH_PRICE.getText().toString().trim());
                                    i = i - 1;
                                    OrderPrice2 = FinanceFormat.converString(newPrice);
                                    ET_TOUCH_PRICE.setText(String.valueOf(i));
                                } else {
                                    OrderPrice2 = FinanceFormat.converString(newPrice);
                                }
                            } else {
                                // With no JPOS the fraction steps by one. decimal stays 2.
                                OrderPrice2 = String.valueOf(preOrderPrice - 1);
                            }
                        }
                        // If preOrderPrice was negative, OrderPrice2 is still "" at this point and
                        // is formatted as it is.
                        OrderPrice2 = tu.formatStringFloat(decimal, OrderPrice2);
                        // A result like "5.00" is shortened to "5". Values with a nonzero fraction
                        // keep their padding.
                        if (OrderPrice2.matches("^\\d+\\.[0]+$"))
                            OrderPrice2 = OrderPrice2.substring(0, OrderPrice2.indexOf("."));
                        ET_TOUCH_PRICE_M.setText(OrderPrice2);
                    }
                }
            } else {
                if (ET_TOUCH_PRICE.getText() != null) {

                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        String OrderPrice2 = ET_TOUCH_PRICE.getText().toString();
                        // Without EItem the text is written back unchanged. With EItem, the null
                        // check after the call covers a null result from Math_BigDecimal.
                        if (EItem != null) {
                            OrderPrice2 = tu.Math_BigDecimal("-", OrderPrice2, EItem.JPOS);
                        }

                        if (OrderPrice2 != null) {
                            // Trailing zeros are stripped only from decimal strings, so whole
                            // numbers like "10" keep their zero.
                            if (OrderPrice2.contains(".")) {
                                if (OrderPrice2.endsWith("0"))
                                    OrderPrice2 = tu.removeTailZero(OrderPrice2);

                            }
                        }
                        ET_TOUCH_PRICE.setText(OrderPrice2);
                    }
                }
            }

        }

    };


    //點擊自動遞增(觸發)價格
    private View.OnClickListener listen_increase_touchprice = new View.OnClickListener() {

        public void onClick(View v) {

            if (MCHECK == true) {
                if (ET_TOUCH_PRICE.getText() != null) {
                    String OrderPrice2 = "";
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        if (ET_TOUCH_PRICE_M.getText().toString().equals(""))
                            ET_TOUCH_PRICE_M.setText("0");
                        long preOrderPrice = FinanceFormat.converLong(ET_TOUCH_PRICE_M.getText().toString());
                        int decimal = 2;
                        if (preOrderPrice >= 0) {
                            if (EItem.JPOS != null) {
                                long orderPrice = FinanceFormat.converLong(EItem.JPOS);
                                if (orderPrice < 10)
                                    decimal = 4;
                                else if (orderPrice < 100)
                                    decimal = 3;

                                preOrderPrice = preOrderPrice + orderPrice;

                                // When fraction plus step reaches MPRICE exactly, the whole part
                                // carries up by one and the fraction resets to "0". Only exact
                                // equality carries, so a step that jumps past MPRICE leaves the
                                // fraction at or above it.
                                if (preOrderPrice == FinanceFormat.converLong(EItem.MPRICE)) {
                                    String strNUM = ET_TOUCH_PRICE.getText().toString().trim();
                                    if (strNUM.indexOf(".") > -1)
                                        ET_TOUCH_PRICE.setText(strNUM.substring(0, strNUM.indexOf(".")));

                                    int i = Integer.parseInt(ET_TOUCH_PRICE.getText().toString().trim());
                                    i = i + 1;
                                    ET_TOUCH_PRICE.setText(String.valueOf(i));
                                    OrderPrice2 = "0";
                                } else {
                                    OrderPrice2 = FinanceFormat.converString(preOrderPrice);
                                }
                            } else {
                                OrderPrice2 = String.valueOf(preOrderPrice + 1);
                            }
                        }
                        OrderPrice2 = tu.formatStringFloat(decimal, OrderPrice2);
                        if (OrderPrice2.matches("^\\d+\\.[0]+$"))
                            OrderPrice2 = OrderPrice2.substring(0, OrderPrice2.indexOf("."));
                        ET_TOUCH_PRICE_M.setText(OrderPrice2);
                    }
                }
            } else {
                if (ET_TOUCH_PRICE.getText() != null) {
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        String OrderPrice2 = ET_TOUCH_PRICE.getText().toString();
                        if (EItem != null) {
                            OrderPrice2 = tu.Math_BigDecimal("+", OrderPrice2, EItem.JPOS);
                        }

                        if (OrderPrice2 != null) {
                            if (OrderPrice2.contains(".")) {
                                if (OrderPrice2.endsWith("0"))
                                    OrderPrice2 = tu.removeTailZero(OrderPrice2);

                            }
                        }

                        ET_TOUCH_PRICE.setText(OrderPrice2);
                    }
                }
            }


        }

    };

    //點擊自動遞增(買進/賣出)價格
    private View.OnClickListener listen_increase_price = new View.OnClickListener() {

        public void onClick(View v) {

            if (MCHECK == true) {
                if (ETPRICE.getText() != null) {
                    String OrderPrice2 = "";
                    if (ETPRICE.getText().toString().trim().equals("")) {
                        ETPRICE.setText("1");
                    } else {
                        // "市價" is a non-numeric market-price label and cannot be stepped, so
                        // clicks leave it untouched.
                        if (!ETPRICE.getText().toString().equals("市價")) {
                            if (ETPRICE_M.getText().toString().equals(""))
                                ETPRICE_M.setText("0");
                            OrderPrice2 = ETPRICE_M.getText().toString();

                            // new BigDecimal throws NumberFormatException on non-numeric text in
                            // ETPRICE_M.
                            if (new BigDecimal(OrderPrice2).floatValue() >= 0) {
                                if (EItem != null && EItem.JPOS != null) {
                                    OrderPrice2 = tu.Math_BigDecimal("+", OrderPrice2, EItem.JPOS);

                                    // This carries into the whole price in the same way as the
                                    // touch-price increase: reaching MPRICE adds one to ETPRICE
                                    // and clears the fraction to "0".
                                    if (FinanceFormat.converLong(OrderPrice2) == FinanceFormat.converLong(EItem.MPRICE)) {
                                        String strNUM = ETPRICE.getText().toString().trim();
                                        if (strNUM.indexOf(".") > -1)
                                            ETPRICE.setText(strNUM.substring(0, strNUM.indexOf(".")));

                                        int i = Integer.parseInt(ETPRICE.getText().toString().trim()) + 1;
                                        ETPRICE.setText(String.valueOf(i));
                                        OrderPrice2 = "0";
                                    }
                                } else {
                                    // Without a step size the fractional field is cleared instead
                                    // of being changed.
                                    OrderPrice2 = "";
                                }

                            }
                            if (OrderPrice2.matches("^\\d+\\.[0]+$"))
                                OrderPrice2 = OrderPrice2.substring(0, OrderPrice2.indexOf("."));
                            ETPRICE_M.setText(OrderPrice2);
                        }
                    }
                }
            } else {
                if (ETPRICE.getText() != null) {

                    if (ETPRICE.getText().toString().trim().equals("")) {
                        ETPRICE.setText("1");
                    } else {
                        // The market-price label is skipped here as well, because adding JPOS to
                        // it cannot produce a number.
                        if (!ETPRICE.getText().toString().equals("市價")) {
                            String OrderPrice2 = ETPRICE.getText().toString();
                            if (EItem != null) {
                                OrderPrice2 = tu.Math_BigDecimal("+", OrderPrice2, EItem.JPOS);
                            }

                            if (OrderPrice2 != null) {
                                if (OrderPrice2.contains(".")) {
                                    if (OrderPrice2.endsWith("0"))
                                        OrderPrice2 = tu.removeTailZero(OrderPrice2);

                                }
                            }

                            ETPRICE.setText(OrderPrice2);
                        }
                    }
                }
            }

        }

    };





}
