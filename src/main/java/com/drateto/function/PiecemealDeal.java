/*
 * Shows one stock's latest trade snapshot: a timestamp, buy and sell values, a deal price and a
 * deal count, each replaced by - when absent. Data arrives through setSTKItem, which stores it in
 * mStk, or through pushStock, which does not. Every path ends in setDataUpdate, which looks up the
 * views inside rootLayout and writes their text, so it cannot run before onCreateView has set
 * rootLayout. Double taps on the root view are reported to the parent fragment through
 * onActivityResult. In composite multi-window mode the fragment also notifies the parent once its
 * activity is created.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class PiecemealDeal extends BaseFragment {

    /**
     * Inflated root; setDataUpdate finds every view through it, so it stays null until
     * onCreateView runs.
     */
    private View rootLayout;

    private TextView date;
    private TextView leftHead, leftContent, rightHead, rightContent;

    private TextView dealPriceTitle, dealPrice, dealCountTitle, dealCount;

    /**
     * Last stock given by setSTKItem; onCreateView and refreshData redraw from it, while pushStock
     * leaves it unchanged.
     */
    private STKItem mStk;
    private final boolean DEBUG = false;
    private final String TAG = "PiecemealDeal";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.fragment_piecemeal_deal, container, false);// 取得layout
        rootLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        // Touches on the root go to GestureWindow, whose onDown returns true so the detector keeps
        // receiving the later events it needs to recognize a double tap.
        final GestureDetector gestureDetector = new GestureDetector(activity,
                new GestureWindow());
        rootLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        date = (TextView) rootLayout.findViewById(R.id.date);
        date.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        // Draws placeholders when no stock has been set yet (mStk null), or the stored stock when
        // the view is recreated.
        setDataUpdate(mStk);


        return rootLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only in composite multi-window mode with the Medium argument set does it send request
        // code 1, with the FunctionCode argument in the intent, to the parent fragment.
        if(isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Medium")){
            Intent data = new Intent();
            data.putExtra("FunctionCode", arguments.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress dialog shown through the callback when the view is torn down.
        this.functionCallback.dismissProgressDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Both branches give the same views the same backgrounds, sizes and colors; only the text
     * differs. Each text is fitted to half the screen width, with labels at a base size of 16 and
     * the buy and sell values at 24. The views are looked up again on every call, so the fields
     * always point into the current rootLayout.
     */
    private void setDataUpdate(STKItem stk) {

        if (stk == null) {
            // The placeholder keeps the month/day hour:minute shape of the live timestamp.
            String formatDate = "-/- -:-";

            UICalculator.setAutoText(date, formatDate, (int)(UICalculator.getWidth(activity)/2.f),
                    UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

            leftHead = (TextView) rootLayout.findViewById(R.id.left_head);
            leftHead.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
            UICalculator.setAutoText(leftHead, messageProperties.getProperty("PIECEMEAL_DEAL_BUY"), (int)(UICalculator.getWidth(activity)/2.f),
                    UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

            leftContent = (TextView) rootLayout.findViewById(R.id.left_content);
            leftContent.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            UICalculator.setAutoText(leftContent, "-", (int)(UICalculator.getWidth(activity)/2.f),
                    UICalculator.getRatioWidth(activity, 24), SkinUtility.getColor(SkinKey.A00));

            rightHead = (TextView) rootLayout.findViewById(R.id.right_head);
            rightHead.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
            UICalculator.setAutoText(rightHead, messageProperties.getProperty("PIECEMEAL_DEAL_SELL"), (int)(UICalculator.getWidth(activity)/2.f),
                    UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

            rightContent = (TextView) rootLayout.findViewById(R.id.right_content);
            rightContent.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            UICalculator.setAutoText(rightContent, "-", (int)(UICalculator.getWidth(activity)/2.f),
                    UICalculator.getRatioWidth(activity, 24), SkinUtility.getColor(SkinKey.A01));

            dealPriceTitle = (TextView) rootLayout.findViewById(R.id.deal_price_title);
            UICalculator.setAutoText(dealPriceTitle, messageProperties.getProperty("PIECEMEAL_DEAL_PRICE_TITLE"), (int) UICalculator.getWidth(activity) / 2, (int) UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.A04));

            dealPrice = (TextView) rootLayout.findViewById(R.id.deal_price);
            UICalculator.setAutoText(dealPrice, "-", (int) UICalculator.getWidth(activity) / 2, (int) UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

            dealCountTitle = (TextView) rootLayout.findViewById(R.id.deal_count_title);
            UICalculator.setAutoText(dealCountTitle, messageProperties.getProperty("PIECEMEAL_DEAL_COUNT_TITLE"), (int) UICalculator.getWidth(activity) / 2, (int) UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.A04));

            dealCount = (TextView) rootLayout.findViewById(R.id.deal_count);
            UICalculator.setAutoText(dealCount, "-", (int) UICalculator.getWidth(activity) / 2, (int) UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

        } else {
            // Fields are joined as they are, with no padding added here; values 3, 7, 9 and 5
            // would give 3/7 9:5.
            String formatDate = stk.month + "/" + stk.day + " " + stk.hour + ":" + stk.minute;

            UICalculator.setAutoText(date, formatDate, (int)(UICalculator.getWidth(activity)/2.f),
                    UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

            leftHead = (TextView) rootLayout.findViewById(R.id.left_head);
            leftHead.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
            UICalculator.setAutoText(leftHead, messageProperties.getProperty("PIECEMEAL_DEAL_BUY"), (int)(UICalculator.getWidth(activity)/2.f),
                    UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

            String cBuy;
            // A value of 0 or - is shown as -. cBuy has to be non-null, because equals is called
            // on it directly, unlike reckon below.
            if ((stk.cBuy.equals("0") || stk.cBuy.equals("-"))) {
                cBuy = "-";
            } else {
                cBuy = stk.cBuy;
            }
            leftContent = (TextView) rootLayout.findViewById(R.id.left_content);
            leftContent.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            UICalculator.setAutoText(leftContent, cBuy, (int)(UICalculator.getWidth(activity)/2.f),
                    UICalculator.getRatioWidth(activity, 24), SkinUtility.getColor(SkinKey.A00));

            rightHead = (TextView) rootLayout.findViewById(R.id.right_head);
            rightHead.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
            UICalculator.setAutoText(rightHead, messageProperties.getProperty("PIECEMEAL_DEAL_SELL"), (int)(UICalculator.getWidth(activity)/2.f),
                    UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

            String cSell;
            // Same rule as cBuy: 0 or - becomes -, and cSell has to be non-null.
            if ((stk.cSell.equals("0") || stk.cSell.equals("-"))) {
                cSell = "-";
            } else {
                cSell = stk.cSell;
            }
            rightContent = (TextView) rootLayout.findViewById(R.id.right_content);
            rightContent.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            UICalculator.setAutoText(rightContent, cSell, (int)(UICalculator.getWidth(activity)/2.f),
                    UICalculator.getRatioWidth(activity, 24), SkinUtility.getColor(SkinKey.A01));

            dealPriceTitle = (TextView) rootLayout.findViewById(R.id.deal_price_title);
            UICalculator.setAutoText(dealPriceTitle, messageProperties.getProperty("PIECEMEAL_DEAL_PRICE_TITLE"), (int) UICalculator.getWidth(activity) / 2, (int) UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.A04));

            String dealPriceString;
            // reckon is the one value checked for null, so a missing deal price falls back to -
            // instead of failing.
            if (stk.reckon == null || stk.reckon.equals("0") || stk.reckon.equals("-")) {
                dealPriceString = "-";
            } else {
                dealPriceString = stk.reckon;
            }
            dealPrice = (TextView) rootLayout.findViewById(R.id.deal_price);
            UICalculator.setAutoText(dealPrice, dealPriceString, (int) UICalculator.getWidth(activity) / 2, (int) UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

            dealCountTitle = (TextView) rootLayout.findViewById(R.id.deal_count_title);
            UICalculator.setAutoText(dealCountTitle, messageProperties.getProperty("PIECEMEAL_DEAL_COUNT_TITLE"), (int) UICalculator.getWidth(activity) / 2, (int) UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.A04));

            String dealCountString;
            // The deal count comes from nOffset; 0 or - is shown as -, and nOffset has to be
            // non-null.
            if ((stk.nOffset.equals("0") || stk.nOffset.equals("-"))) {
                dealCountString = "-";
            } else {
                dealCountString = stk.nOffset;
            }
            dealCount = (TextView) rootLayout.findViewById(R.id.deal_count);
            UICalculator.setAutoText(dealCount, dealCountString, (int) UICalculator.getWidth(activity) / 2, (int) UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

        }
    }

    @Override
    public void setSTKItem(STKItem mStk) {

        // Stored so refreshData and a recreated view redraw the same stock; the redraw right after
        // needs rootLayout to exist.
        this.mStk = mStk;
        setDataUpdate(mStk);

    }

    /**
     * Returning true from onDown and from the double-tap callbacks marks these events as consumed
     * by the root view.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In Simple mode it sends request code 100 with the Area argument as the result code;
            // otherwise it sends 101 with 0. Both send a null intent.
            if (arguments.getBoolean("Simple")) {
                getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
            } else {
                getParentFragment().onActivityResult(101, 0, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }//手勢偵查-------


    @Override
    public void pushStock(STKItem oldStock, STKItem reflashStock) {

        // Only the new stock is drawn; oldStock is ignored and mStk keeps its earlier value, so a
        // later refreshData redraws the stored stock, not this one.
        setDataUpdate(reflashStock);
    }

    @Override
    public void refreshData() {
        setDataUpdate(mStk);
        // Asks for the root to be redrawn after the texts are rewritten.
        rootLayout.postInvalidate();
    }

}
