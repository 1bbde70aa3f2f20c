/*
 * Builds the speed-order header row, made of an order-type spinner and, depending on whether the
 * account has stock matching open, either an ROD/IOC/FOK condition spinner or an image that calls
 * speedOrderHelper.query3007. The constructor fills orderTypeList from resources before inflating,
 * because the order-type adapter wraps that same list. setOrderTypeData later refills the list in
 * place. Selections on either spinner are forwarded to the listeners registered through the two
 * setters. The widths of the row's parts are derived from half the device's real screen width.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.ArraysUtil;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockConditionView extends LinearLayout {

    /**
     * Looked up in both branches, but when stock matching is off it is hidden and never given an
     * adapter.
     */
    Spinner conditionSpinner;
    Spinner orderTypeSpinner;

    /**
     * Both listeners may be null; every forwarding call checks first, so selection events fired
     * before a listener is set are dropped.
     */
    AdapterView.OnItemClickListener onConditionItemClickListener;
    AdapterView.OnItemClickListener onTypeItemClickListener;

    SpeedOrderHelper speedOrderHelper;

    /**
     * Shared with the order-type ArrayAdapter, which reads this list directly, so it is mutated in
     * place rather than replaced.
     */
    ArrayList<String> orderTypeList;

    public StockConditionView(Context context, SpeedOrderHelper speedOrderHelper) {
        super(context);

        this.speedOrderHelper = speedOrderHelper;

        // Must run before obtainAndSetupLayout, since the adapter built there is handed this list.
        loadOrderTypes();

        obtainAndSetupLayout();
    }

    private void obtainAndSetupLayout() {
        // Passing this as root attaches the inflated children here, so the findViewById calls
        // below resolve against them.
        inflate(getContext(), R.layout.speedorder_top_stock_order_condition, this);

        orderTypeSpinner = findViewById(R.id.speedorder_top_stock_condition_ordertype);
        ArrayAdapter<String> typeArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.speedorder_spinner_item_view, orderTypeList);
        typeArrayAdapter.setDropDownViewResource(R.layout.speedorder_list_item_single_textview);
        orderTypeSpinner.setAdapter(typeArrayAdapter);
        orderTypeSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once the spinner has a measured height, pushing the dropdown down by that
                // height so it opens below the spinner. The listener then removes itself so the
                // offset is not added again on later layouts.
                orderTypeSpinner.setDropDownVerticalOffset(orderTypeSpinner.getDropDownVerticalOffset() + orderTypeSpinner.getHeight());
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        orderTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (onTypeItemClickListener != null) {
                    onTypeItemClickListener.onItemClick(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ImageView selectedImage = findViewById(R.id.speedorder_top_stock_condition_imageview);
        conditionSpinner = findViewById(R.id.speedorder_top_stock_condition_condition);
        // Stock matching open shows the condition spinner and hides the image; otherwise the
        // reverse.
        if (ACCInfo.getInstance().isOpenStockMatching()) {
            selectedImage.setVisibility(View.GONE);
            ArrayAdapter<String> arrayAdapter = new StockConditionAdapter(getContext(),
                    R.layout.speedorder_spinner_item_view);
            arrayAdapter.setDropDownViewResource(R.layout.speedorder_list_item_single_textview);
            conditionSpinner.setAdapter(arrayAdapter);
            conditionSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    conditionSpinner.setDropDownVerticalOffset(conditionSpinner.getDropDownVerticalOffset()
                            + conditionSpinner.getHeight());
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (onConditionItemClickListener != null) {
                        // The id passed is the adapter's remapped id, not the position. Selecting
                        // FOK at position 2 delivers position 2 with id 1.
                        onConditionItemClickListener.onItemClick(parent, view, position,
                                conditionSpinner.getSelectedItemId());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        else {
            conditionSpinner.setVisibility(View.GONE);
            selectedImage.setVisibility(View.VISIBLE);
            if (selectedImage != null) {
                selectedImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is "0" when trade3007 is 1 and type3007 is not 2, and "1" when
                        // trade3007 is 2. Any other combination, such as trade 1 with type 2,
                        // leaves it at its initial value.
                        final TPParameters tpParameters = TPParameters.getInstance();                        String custManagerOpenTag = "";
                        if (tpParameters.getTrade3007() == 1
                                && tpParameters.getType3007() != 2) {
                            custManagerOpenTag = "0";
                        }
                        else if (tpParameters.getTrade3007() == 2) {
                            custManagerOpenTag = "1";
                        }
                        speedOrderHelper.query3007(custManagerOpenTag);
                    }
                });
            }
        }

        // getRealMetrics includes system bars. On a 1080 px wide display, screenWidth is 540 and
        // the order-type spinner gets 270.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels / 2;
        orderTypeSpinner.getLayoutParams().width = (int)(screenWidth * 0.5);
        int spinnerWidth = orderTypeSpinner.getLayoutParams().width;
        if (ACCInfo.getInstance().isOpenStockMatching()) {
            // The condition spinner copies the order-type width, so with the example above both
            // are 270 px.
            conditionSpinner.getLayoutParams().width = spinnerWidth;
        }
        else {
            View unitView = findViewById(R.id.speedorder_top_stock_condition_unit);
            // With the example above, the unit view gets 162 px and the image gets the remaining
            // 540 − 270 − 162 = 108 px.
            unitView.getLayoutParams().width = (int)(screenWidth * 0.3);
            selectedImage.getLayoutParams().width = screenWidth - orderTypeSpinner.getLayoutParams().width - unitView.getLayoutParams().width;
        }
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initializers.
     */
    protected void loadOrderTypes() {
        orderTypeList = new ArrayList<>();
        String[] orderTypes = getResources().getStringArray(R.array.speedorder_stock_order_type);
        for (String index : orderTypes) {
            orderTypeList.add(index);
        }
    }

    public void changeCondition(int select) {
        conditionSpinner.setSelection(select);
    }

    /**
     * Toggling the state always resets the spinner to position 0 (ROD). If that changes the
     * selection, the condition listener is notified.
     */
    public void changeConditionSelectorState(boolean enabled) {
        conditionSpinner.setEnabled(enabled);
        conditionSpinner.setSelection(0);
    }

    public void changeOrderType(int select) {
        orderTypeSpinner.setSelection(select);
    }

    public void setOnConditionItemClickListener(AdapterView.OnItemClickListener onConditionItemClickListener) {
        this.onConditionItemClickListener = onConditionItemClickListener;
    }

    public void setOnTypeItemClickListener(AdapterView.OnItemClickListener onTypeItemClickListener) {
        this.onTypeItemClickListener = onTypeItemClickListener;
    }

    /**
     * Ignores arrays that are null, empty or rejected by ArraysUtil.isNullArray, and ignores calls
     * made before the spinner and its adapter exist. The current list contents are kept in those
     * cases.
     */
    public void setOrderTypeData(String[] typeList) {
        if (typeList == null
                || typeList.length == 0
                || ArraysUtil.isNullArray(typeList)
                || orderTypeSpinner == null
                || orderTypeSpinner.getAdapter() == null) {
            return;
        }

        // Clearing and refilling keeps the adapter's list reference valid, so notifyDataSetChanged
        // is enough to redraw.
        orderTypeList.clear();
        for (String index : typeList) {
            orderTypeList.add(index);
        }

        ((ArrayAdapter)orderTypeSpinner.getAdapter()).notifyDataSetChanged();
    }

    /**
     * No list is passed to super, so getCount and getItem are overridden to serve the three fixed
     * labels.
     */
    class StockConditionAdapter extends ArrayAdapter {

        String[] conditionValues = { "ROD", "IOC", "FOK" };

        public StockConditionAdapter(@NonNull Context context, int i) {
            super(context, i);
        }

        // The ids of IOC and FOK are swapped relative to their list positions
        @Override
        public long getItemId(int position) {
            // For example, IOC at position 1 reports id 2, and ROD at position 0 reports 0.
            if (position == 1) {
                return 2;
            }
            else if (position == 2) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getCount() {
            return conditionValues.length;
        }

        @Override
        public Object getItem(int position) {
            return conditionValues[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates the spinner item layout only
            // when none is available.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.speedorder_spinner_item_view, parent, false);
            }
            TextView text1 = convertView.findViewById(R.id.speedorder_list_item_text1);
            text1.setText((String)getItem(position));
            return convertView;
        }
    }

    /**
     * The type parameter named String hides java.lang.String inside this class. The array
     * constructor wraps the array with Arrays.asList, whose fixed size makes the adapter's add and
     * remove calls throw UnsupportedOperationException.
     */
    class OrderTypeAdapter<String> extends ArrayAdapter {

        public OrderTypeAdapter(@NonNull Context context, int i, @NonNull Object[] objects) {
            this(context, i, Arrays.asList(objects));
        }

        public OrderTypeAdapter(@NonNull Context context, int i, @NonNull List list) {
            super(context, i, list);
        }
    }
}
