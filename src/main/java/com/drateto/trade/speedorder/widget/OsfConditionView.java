/*
 * Shows the price type spinner and a day-trade checkbox for an overseas futures order. A spinner
 * selection goes to the listener the caller has set, and callers turn the selected index back into
 * a name with getSelectedPriceTypeName. isDayTrade reads the checkbox state directly, so it
 * reflects the box's state at the moment of the call.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drateto.trade.R;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;

public class OsfConditionView extends LinearLayout {

    private String[] priceTypeArray;
    private OnOrderPriceTypeSelectListener priceTypeSelectListener;
    private SpeedOrderHelper presenter;
    private View contentView;
    private Spinner priceSpinner;
    private CheckBox dayTrade;
    private Context context;


    public interface OnOrderPriceTypeSelectListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    public OsfConditionView(Context context, SpeedOrderHelper presenter) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        // The spinner offers only this one price type, so position 0 is the only selection it can
        // make.
        priceTypeArray = new String[]{"限價"};
        initial(context);
    }

    private void initial(Context ctx){
        // Inflates into this view. The spinner and the checkbox are then found inside that layout.
        inflate(getContext(), R.layout.speedorder_top_osf_order_condition, this);
        priceSpinner = findViewById(R.id.speedorder_top_osf_condition_price_type);
        dayTrade = findViewById(R.id.speedorder_top_osf_condition_daytrade);

        ArrayAdapter priceAdapter = new ArrayAdapter(getContext(), R.layout.speedorder_spinner_item_view, priceTypeArray);
        priceAdapter.setDropDownViewResource(R.layout.speedorder_list_item_single_textview);
        priceSpinner.setAdapter(priceAdapter);
        priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Pushes the drop-down down by the spinner's height so it opens below the spinner.
                // The listener then unregisters itself through this view's observer.
                priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset() + priceSpinner.getHeight());
                OsfConditionView.this.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
        });

        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection made before setOrderPriceTypeSelectListener is called is not
                // forwarded.
                if (priceTypeSelectListener != null) {
                    priceTypeSelectListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public OnOrderPriceTypeSelectListener getPriceTypeSelectListener() {
        return priceTypeSelectListener;
    }

    /**
     * Returns "" for an index at or past the array's end instead of throwing an exception.
     */
    public String getSelectedPriceTypeName(int index){
        if(priceTypeArray != null && index < priceTypeArray.length){
            return priceTypeArray[index];
        }
        return "";
    }

    public boolean isDayTrade(){
        // Counts as a day trade only if the checkbox exists, is shown on screen along with its
        // ancestors, and is checked. A hidden box that is still checked returns false.
        return dayTrade != null && dayTrade.isShown() && dayTrade.isChecked();
    }

    public void setOrderPriceTypeSelectListener(OnOrderPriceTypeSelectListener priceTypeSelectListener) {
        this.priceTypeSelectListener = priceTypeSelectListener;
    }
}
