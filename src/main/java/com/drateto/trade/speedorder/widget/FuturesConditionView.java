/*
 * Shows the trade type and order type spinners for a futures order and forwards each selection to
 * a listener supplied by the caller. TradeTypeAdapter chooses its display names and its
 * name-to-code map from TPParameters, depending on whether the presenter's market is TW_FUTURES. A
 * trade type selection is packed into an FOOrderExecutor.OrderKind holding the name, code and
 * position. An order type selection is passed on as its raw position. Listeners can be set at any
 * time after construction, and a selection made while no listener is set is dropped.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.order.executor.FOOrderExecutor;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.LinkedHashMap;

public class FuturesConditionView extends LinearLayout {

    private SpeedOrderHelper presenter;
    /**
     * Order type positions 0, 1 and 2 map to ROD, IOC and FOK, the indices changeOrderType
     * expects.
     */
    private String[] orderType = {"ROD" ,"IOC", "FOK"};
    private Spinner orderTypeSelector;
    private Spinner tradeTypeSelecor;
    private OnTradeTypeSelectListener tradeTypeSelectListener;
    private OnOrderTypeSelectListener orderTypeSelectListener;


    /**
     * Inflation and spinner setup run here, so the presenter must already return its market when
     * TradeTypeAdapter is built.
     */
    public FuturesConditionView(Context context, SpeedOrderHelper presenter) {
        super(context);
        this.presenter = presenter;
        obtainAndSetupLayout();
    }

    private void obtainAndSetupLayout() {
        // Inflates into this view, so the findViewById lookups below search the inflated layout.
        inflate(getContext(), R.layout.speedorder_top_futures_order_condition, this);
        TradeTypeAdapter tradeTypeAdapter = new TradeTypeAdapter(getContext(), R.layout.speedorder_spinner_item_view);
        tradeTypeAdapter.setDropDownViewResource(R.layout.speedorder_list_item_single_textview);

        tradeTypeSelecor = findViewById(R.id.speedorder_top_futures_condition_tradetype);
        tradeTypeSelecor.setAdapter(tradeTypeAdapter);
        tradeTypeSelecor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Pushes the drop-down down by the spinner's own height after layout, so the list
                // opens below the spinner instead of covering it. The listener is then
                // unregistered through this container's observer.
                tradeTypeSelecor.setDropDownVerticalOffset(tradeTypeSelecor.getDropDownVerticalOffset() + tradeTypeSelecor.getHeight());
                FuturesConditionView.this.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
        });
        tradeTypeSelecor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(tradeTypeSelectListener != null){
                    // The code comes from the adapter's name-to-code map and is "" when that map
                    // is empty.
                    String itemCode = tradeTypeAdapter.getItemCode(position);
                    String itemName = tradeTypeAdapter.getItem(position);
                    // Bundles the displayed name, its code and its position so the listener needs
                    // no access to the adapter.
                    FOOrderExecutor.OrderKind orderKind = new FOOrderExecutor.OrderKind(itemName,itemCode,position);
                    tradeTypeSelectListener.onItemSelected(parent, view, position, id, orderKind);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        orderTypeSelector = findViewById(R.id.speedorder_top_futures_condition_ordertype);
        ArrayAdapter orderTypeAdapter = new ArrayAdapter(getContext(), R.layout.speedorder_spinner_item_view, orderType);
        orderTypeAdapter.setDropDownViewResource(R.layout.speedorder_list_item_single_textview);
        orderTypeSelector.setAdapter(orderTypeAdapter);
        orderTypeSelector.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Applies the same drop-down offset as the trade type spinner.
                orderTypeSelector.setDropDownVerticalOffset(orderTypeSelector.getDropDownVerticalOffset() + orderTypeSelector.getHeight());
                FuturesConditionView.this.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
        });
        orderTypeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(orderTypeSelectListener != null){
                    orderTypeSelectListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Moves the spinner to the given index. A real change in selection reaches the order type
     * listener through onItemSelected.
     */
    public void changeOrderType(int position){
        orderTypeSelector.setSelection(position);
    }

    public void changeTradeType(int position){
        tradeTypeSelecor.setSelection(position);
    }

    public void setOnOrderTypeSelectListener(OnOrderTypeSelectListener orderTypeSelectListener) {
        this.orderTypeSelectListener = orderTypeSelectListener;
    }

    public void setOnTradeTypeSelectListener(OnTradeTypeSelectListener tradeTypeSelectListener) {
        this.tradeTypeSelectListener = tradeTypeSelectListener;
    }

    public interface OnTradeTypeSelectListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id, FOOrderExecutor.OrderKind orderKind);
    }

    public interface OnOrderTypeSelectListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Reads its item list and code map from TPParameters once, at construction, so it does not
     * update if those parameters change later.
     */
    class TradeTypeAdapter extends ArrayAdapter<String> {

        private String[] tradeType;
        private LinkedHashMap<String, String> name2CodeMap;

        public TradeTypeAdapter(@NonNull Context context, int resource) {
            super(context, resource);

            // TW_FUTURES uses the F1O lists, and every other market uses the O1O lists.
            boolean isTW = presenter.getMarket() == SpeedOrderMarket.TW_FUTURES;

            if(isTW){
                tradeType = TPParameters.getInstance().getF1OTRADE_SHOW();
                name2CodeMap = TPParameters.getInstance().getF1OTRADE();
            }else{
                tradeType = TPParameters.getInstance().getO1OTRADE_SHOW();
                name2CodeMap = TPParameters.getInstance().getO1OTRADE();
            }

            addAll(tradeType);
        }

        /**
         * Looks up the display name at the position and maps it to its code. It returns "" when
         * the map is null or empty, and null when the name has no entry.
         */
        public String getItemCode(int position){

            if(name2CodeMap == null || name2CodeMap.isEmpty()){
                return "";
            }

            String tradeTypeName = tradeType[position];
            return name2CodeMap.get(tradeTypeName);
        }
    }

}
