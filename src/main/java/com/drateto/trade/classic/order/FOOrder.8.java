package com.drateto.trade.classic.order;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.STKItem;

/**
 * Order-entry fragment for futures and options. fo_data holds the four order kinds, and its index
 * lines up with FO_ORDERKIND's spinner position.
 */
public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {
    private EditText FO_ED_PRICE;
    private EditText FO_ED_VOL;
    private Spinner FO_ORDERKIND;
    private Spinner FO_SELECT;
    /**
     * Price-mode flag. The quote click handler calls getPrice(0) whenever this is not 0 before it
     * fills in a price.
     */
    private int PRICE = -1;
    private View SubFOView = null;
    private STKItem[] stk;
    private String[] fo_data = {"期貨單式", "期貨價差", "選擇權單式", "選擇權複式"};

    private Handler data_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showProgressDialog("取得商品資料中...");
                    break;
                case 1:
                    // Message 1 does not act right away. It posts message 10 to the shared handler
                    // after a 1.5 second delay.
                    handler.sendEmptyMessageDelayed(10, 1500);
                    break;
            }
        }

    };

    private View.OnClickListener listenr_cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(13);
            // The five-price value is cleared before going back, so it does not carry over into
            // the next order screen.
            TPParameters.getInstance().setFivePrice("");
            activity.onBackPressed();
        }
    };


    private CompoundButton.OnCheckedChangeListener listenr_tog_price = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            if (isChecked) {
                StringBuffer marketPrice = new StringBuffer("市價");
                FO_ED_PRICE.setText(marketPrice,
                        EditText.BufferType.EDITABLE);
                FO_ED_PRICE.getEditableText().setSpan(
                        new ForegroundColorSpan(Color.MAGENTA), 0,
                        marketPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                FO_ED_PRICE.setEnabled(false);
                // Input type 0 stops the keyboard from editing the "市價" text while market price is
                // on.
                FO_ED_PRICE.setInputType(0);
                FO_ED_PRICE.postInvalidate();
                // ROD is not left selected with a market price. When ROD is chosen, the second
                // time-in-force entry is selected instead.
                if (FO_SELECT.getSelectedItem().toString().equals("ROD")) {
                    FO_SELECT.setSelection(1);
                }

            } else {
                int position = FO_ORDERKIND.getSelectedItemPosition();

                StringBuffer orderPrice = new StringBuffer("");
                if (stk != null) {
                    // Only single-leg kinds get the last deal price as a default. For the complex
                    // option kind ("選擇權複式", index 3) the price field starts empty.
                    if (!fo_data[position].equals("選擇權複式")) {
                        orderPrice.append(stk[0].deal);
                    }
                }

                FO_ED_PRICE.setText(orderPrice,
                        EditText.BufferType.EDITABLE);
                FO_ED_PRICE.setEnabled(true);
                FO_ED_PRICE.setInputType(1);
                FO_ED_PRICE.postInvalidate();
                // IOC or FOK is reset to the first entry when a limit price comes back, but only
                // for kinds below index 3. The complex option kind keeps its selection.
                if ((FO_SELECT.getSelectedItem().toString().equals("IOC") || FO_SELECT
                        .getSelectedItem().toString().equals("FOK"))
                        && FO_ORDERKIND.getSelectedItemPosition() < 3) {
                    FO_SELECT.setSelection(0);
                }
            }
        }
    };

    private View.OnClickListener listenr_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView ET_FO_PRICE = (TextView) SubFOView
                    .findViewById(R.id.ET_FO_PRICE);
            String text = ET_FO_PRICE.getText().toString();
            TextView info = (TextView) v;
            // A quote cell showing "--" has no price. The copy also only happens when the current
            // price text is numeric.
            if (!info.getText().equals("--") && isNumeric(text)) {
                if (PRICE != 0) {
                    getPrice(0);
                }
                FO_ED_PRICE.setText(info.getText());
            }

        }

    };

    private View.OnClickListener listen_decrease = new View.OnClickListener() {//點擊減少數量

        @Override
        public void onClick(View v) {
            if (FO_ED_VOL.getText() != null) {
                if (FO_ED_VOL.getText().toString().trim().equals("")) {
                    FO_ED_VOL.setText("1");
                    return;
                }
                // Integer.parseInt throws if the field holds non-digit text. Only blank text is
                // handled before this point.
                int count = Integer.parseInt(FO_ED_VOL.getText().toString());
                // Quantity never goes below 1. At 1 or less, a press sets the field to 1 instead
                // of counting down.
                if (count <= 1) {
                    FO_ED_VOL.setText("1");
                    return;
                } else {
                    FO_ED_VOL.setText(String.valueOf(count - 1));
                }
            }

        }
    };

    private View.OnClickListener listen_increase = new View.OnClickListener() {//點擊增加數量

        @Override
        public void onClick(View v) {
            if (FO_ED_VOL.getText() != null) {
                if (FO_ED_VOL.getText().toString().trim().equals("")) {
                    FO_ED_VOL.setText("1");
                    return;
                }
                int count = Integer.parseInt(FO_ED_VOL.getText().toString());
                // A zero or negative quantity jumps straight to 1. It is not incremented from that
                // value.
                if (count < 1) {
                    FO_ED_VOL.setText("1");
                } else {
                    FO_ED_VOL.setText(String.valueOf(count + 1));
                }
            }

        }
    };

}
